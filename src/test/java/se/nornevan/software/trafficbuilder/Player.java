package se.nornevan.software.trafficbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.DeviceDriver;
import host.Start;

/**
 * Test helper: the player at the device that runs AndroidLauncher. Finds what the stage shows and
 * taps it, and waits for screens to open.
 */
public final class Player {

    public static final int WIDTH = 1280;
    public static final int HEIGHT = 720;
    /** Ten seconds of frames: time enough for the login round trips to the stand-in. */
    public static final int FRAMES = 600;
    public static final String MAIN_MENU = "app.screen.MainMenuScreen";
    private static final String WELCOME = "app.screen.UsernameScreen";

    private Player() {
    }

    public static DeviceDriver<AndroidLauncher> launch(Intent intent) {
        return DeviceDriver.start(AndroidLauncher.class, intent, WIDTH, HEIGHT);
    }

    /** A new install is welcomed over the main menu, and the back key closes the welcome. */
    public static void reachMainMenu(DeviceDriver<?> device) {
        if (WELCOME.equals(runUntilOpen(device, WELCOME, MAIN_MENU))) device.back();
        assertEquals(MAIN_MENU, runUntilOpen(device, MAIN_MENU));
    }

    /** Draws frames until the innermost open screen is of one of the named classes; returns the one open at the end. */
    public static String runUntilOpen(DeviceDriver<?> device, String... screens) {
        String open = null;
        for (int i = 0; i < FRAMES && !Arrays.asList(screens).contains(open); i++) {
            device.frame();
            List<String> chain = Start.openScreens();
            open = chain.isEmpty() ? null : chain.get(chain.size() - 1);
        }
        return open;
    }

    /** The open screen of the type, or null. */
    public static <T> T openScreen(Class<T> type) {
        for (Object screen : Start.screens()) {
            if (type.isInstance(screen)) return type.cast(screen);
        }
        return null;
    }

    /** The first visible actor of the type on the stage, or null. */
    public static <T extends Actor> T find(Class<T> type) {
        List<T> found = findAll(type);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Every visible actor of the type on the stage, in drawing order. */
    public static <T extends Actor> List<T> findAll(Class<T> type) {
        List<T> found = new ArrayList<>();
        findAll(Start.stage().getRoot(), type, found);
        return found;
    }

    private static <T extends Actor> void findAll(Actor actor, Class<T> type, List<T> found) {
        if (!actor.isVisible()) return;
        if (type.isInstance(actor)) found.add(type.cast(actor));
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) findAll(child, type, found);
        }
    }

    /** The innermost open screen. */
    public static Object openScreen() {
        List<Object> chain = Start.screens();
        return chain.get(chain.size() - 1);
    }

    /** Taps the middle of the actor held in the named field of the first visible actor of the type. */
    public static void tap(DeviceDriver<?> device, Class<? extends Actor> type, String name) {
        Actor owner = find(type);
        assertNotNull(type.getSimpleName() + " is not shown", owner);
        tap(device, (Actor) Start.field(owner, name));
    }

    /** Taps the middle of the first visible label that shows the text. */
    public static void tapText(DeviceDriver<?> device, String text) {
        Actor label = null;
        for (Label shown : findAll(Label.class)) {
            if (label == null && shown.getText().toString().equals(text)) label = shown;
        }
        assertNotNull("\"" + text + "\" is not shown", label);
        tap(device, label);
    }

    /** Taps the middle of the actor. */
    public static void tap(DeviceDriver<?> device, Actor actor) {
        Stage stage = Start.stage();
        Vector2 middle = stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
        device.tap(middle.x, middle.y);
    }

}
