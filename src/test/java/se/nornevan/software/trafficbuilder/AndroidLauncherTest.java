package se.nornevan.software.trafficbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static se.nornevan.software.trafficbuilder.Player.*;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dialog.MainMenuPanel;
import host.DeviceDriver;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;
import se.nornevan.software.trafficbuilder.controlled.rest.model.Notification;
import se.nornevan.software.trafficbuilder.controlled.rest.model.UploadMapData;
import server.GameServer;

/**
 * The program's start as a user runs it: AndroidLauncher built by its host, the game created and
 * drawn frame by frame, talking to the server stand-in on localhost.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {

    private static final String MAP_MENU = "app.screen.MapMenuScreen";

    private GameServer server;
    private final List<DeviceDriver<AndroidLauncher>> devices = new ArrayList<>();

    /**
     * Started in the test's Android environment: the client's TLS there (Robolectric's Conscrypt)
     * did not get through to a server started before it, in @BeforeClass.
     */
    @Before
    public void startServer() throws Exception {
        GameSettings.isDemoMode = true;
        server = new GameServer();
        server.start();
    }

    /** Closes the app as its user would, so that the game releases what it holds, then the server. */
    @After
    public void closeAppAndServer() {
        for (DeviceDriver<AndroidLauncher> device : devices) device.close();
        server.stop();
    }

    @Test
    public void startLogsInAndOpensTheMainMenu() {
        reachMainMenu(launch(null));
    }

    @Test
    public void notificationLaunchOpensItsMapAfterLogin() {
        DeviceDriver<AndroidLauncher> first = launch(null);
        reachMainMenu(first);
        long mapId = addMap(first, "Ring road");
        first.close();

        DeviceDriver<AndroidLauncher> device = launch(notification(mapId));

        assertEquals(MAP_MENU, runUntilOpen(device, MAP_MENU));
    }

    @Test
    public void notificationWhileRunningOpensItsMap() {
        DeviceDriver<AndroidLauncher> device = launch(null);
        reachMainMenu(device);
        long mapId = addMap(device, "Ring road");

        device.newIntent(notification(mapId));

        assertEquals(MAP_MENU, runUntilOpen(device, MAP_MENU));
    }

    /** Each entry of the main menu opens its screen or dialog, and back returns to the main menu. */
    @Test
    public void mainMenuEntriesOpenAndBackReturns() throws Exception {
        DeviceDriver<AndroidLauncher> device = launch(null);
        reachMainMenu(device);
        String[][] entries = {
                {"playButton", "app.screen.PreviewScreen"},
                {"simulatorButton", "app.screen.PreviewScreen"},
                {"buildButton", "app.screen.MapListScreen"},
                {"firstToolButton", "app.screen2.DebugMenuScreen"},
                {"secondToolButton", "app.screen.ServiceHolderScreen"},
                {"infoPanel", "app.screen.NotificationScreen"},
                {"thirdToolButton", null}};
        for (String[] entry : entries) {
            device.frames(30);
            tap(device, MainMenuPanel.class, entry[0]);
            if (entry[1] != null) assertEquals(entry[0], entry[1], runUntilOpen(device, entry[1]));
            else assertNotNull(entry[0] + ": no bug report dialog", device.textDialog());
            device.back();
            assertEquals(entry[0], MAIN_MENU, runUntilOpen(device, MAIN_MENU));
        }
    }

    private DeviceDriver<AndroidLauncher> launch(Intent intent) {
        DeviceDriver<AndroidLauncher> device = Player.launch(intent);
        devices.add(device);
        return device;
    }

    /** A tapped notification's intent, as the messaging service builds it: extras as strings. */
    private static Intent notification(long mapId) {
        Intent intent = new Intent();
        intent.putExtra("type", String.valueOf(Notification.MESSAGE_TYPE_NEW_COMMENT));
        intent.putExtra("mapId", String.valueOf(mapId));
        intent.putExtra("notificationId", "1");
        return intent;
    }

    /** Stores a map's meta data on the server for the logged-in player, through the game's client. */
    private static long addMap(DeviceDriver<?> device, String name) {
        UploadMapData map = new UploadMapData();
        map.setName(name);
        map.setDesc("");
        final Long[] id = new Long[1];
        ApiService.getInstance().getMapHandler().addMap(ApiService.getInstance().getAuthentication(), map, new Callback<Long>() {
            @Override
            public void success(Long mapId, Response response) {
                id[0] = mapId;
            }

            @Override
            public void failure(RetrofitError error) {
                throw error;
            }
        });
        for (int i = 0; i < FRAMES && id[0] == null; i++) device.frame();
        assertNotNull("the server stored no map", id[0]);
        return id[0];
    }
}
