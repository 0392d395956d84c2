package se.nornevan.software.trafficbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dialog.MainMenuPanel;
import host.DeviceDriver;
import host.Start;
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

    private static final int WIDTH = 1280;
    private static final int HEIGHT = 720;
    /** Ten seconds of frames: time enough for the login round trips to the stand-in. */
    private static final int FRAMES = 600;
    private static final String MAIN_MENU = "app.screen.MainMenuScreen";
    private static final String WELCOME = "app.screen.UsernameScreen";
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
            tapMenuEntry(device, entry[0]);
            if (entry[1] != null) assertEquals(entry[0], entry[1], runUntilOpen(device, entry[1]));
            else assertNotNull(entry[0] + ": no bug report dialog", device.textDialog());
            device.back();
            assertEquals(entry[0], MAIN_MENU, runUntilOpen(device, MAIN_MENU));
        }
    }

    /** Taps the middle of the main menu panel's actor held in the named field. */
    private static void tapMenuEntry(DeviceDriver<?> device, String field) throws Exception {
        Stage stage = Start.stage();
        Actor panel = find(stage.getRoot(), MainMenuPanel.class);
        Field entryField = MainMenuPanel.class.getDeclaredField(field);
        entryField.setAccessible(true);
        Actor entry = (Actor) entryField.get(panel);
        Vector2 middle = stage.stageToScreenCoordinates(entry.localToStageCoordinates(new Vector2(entry.getWidth() / 2, entry.getHeight() / 2)));
        device.tap(middle.x, middle.y);
    }

    /** The first visible actor of the type in the tree under actor, or null. */
    private static Actor find(Actor actor, Class<?> type) {
        if (type.isInstance(actor) && actor.isVisible()) return actor;
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                Actor found = find(child, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private DeviceDriver<AndroidLauncher> launch(Intent intent) {
        DeviceDriver<AndroidLauncher> device = DeviceDriver.start(AndroidLauncher.class, intent, WIDTH, HEIGHT);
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

    /** A new install is welcomed over the main menu, and the back key closes the welcome. */
    private static void reachMainMenu(DeviceDriver<?> device) {
        if (WELCOME.equals(runUntilOpen(device, WELCOME, MAIN_MENU))) device.back();
        assertEquals(MAIN_MENU, runUntilOpen(device, MAIN_MENU));
    }

    /** Draws frames until the innermost open screen is of one of the named classes; returns the one open at the end. */
    private static String runUntilOpen(DeviceDriver<?> device, String... screens) {
        String open = null;
        for (int i = 0; i < FRAMES && !Arrays.asList(screens).contains(open); i++) {
            device.frame();
            List<String> chain = Start.openScreens();
            open = chain.isEmpty() ? null : chain.get(chain.size() - 1);
        }
        return open;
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
