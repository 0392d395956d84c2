// The host part of the start: stands in for the device and its user around the game. It starts
// the game's server stand-in (server.GameServer) on localhost, then has Robolectric build the
// program's start, se.nornevan.software.trafficbuilder.AndroidLauncher, drives its frames as the
// device's GL thread would (DeviceDriver), and plays the touch screen, the back key, the keyboard
// of the input dialogs and the system (leaving and coming back, notifications) from its
// arguments. As the renderer's output it prints, when the open screen changes, the chain of open
// screens and the texts shown on the stage with their screen positions (where a tap hits them),
// and the dialogs, toasts and started activities. It ends after the given frames.
//
// Arguments, in order (the inputs run one after another, `gap` frames apart):
//   frames=N        frames to run in all, 60 a second (default 600)
//   size=WxH        the screen in pixels (default 1280x720)
//   gap=N           frames after each input (default 30)
//   launch=T:M[:N]  start from a notification: extras type T, mapId M, notificationId N
//   tap@X:Y         a tap at screen pixel X, Y (top left origin)
//   back            the back key (on a shown dialog it cancels the dialog)
//   text=WORDS      types WORDS into the input dialog (waiting for it) and presses OK
//   cancel          presses the input dialog's Cancel
//   wait=N          N more frames
//   leave           the user leaves the app (home key): pause and stop
//   return          the user comes back: restart and resume
//   notify=T:M[:N]  a notification tapped while the app runs or after leave (onNewIntent)
//   open            right after the app has closed: the user opens it again (the same install)
// and the world around the device (given before the first input of the device's own, these hold
// from before the app starts):
//   offline         the device loses its network: the server stand-in stops answering
//   online          the network is back: the server stand-in answers again, with what it held
//   serverversion=N the game version the server reports (its server data) from now on
//   country=CC      the country the device is in (its mobile network's), e.g. SE
//   player=NAME:PASSWORD  another person's account on the server, registered from their phone
//                   and given that name and password
//
// Robolectric runs only under JUnit: main hands the arguments to host.StartSession (test class
// path) through the system property start.args and runs it with JUnit's runner, called by name.
// The device's media player (Robolectric's) closes asset file descriptors through java.io
// internals: the JVM needs --add-opens java.base/java.io=ALL-UNNAMED, or the game's music fails.
package host;

import android.app.AlertDialog;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import se.nornevan.software.trafficbuilder.GameSettings;
import server.GameServer;

import static org.robolectric.Shadows.shadowOf;

public class Start {

    public static final String ARGS = "start.args";
    public static final String LAUNCHER = "se.nornevan.software.trafficbuilder.AndroidLauncher";
    /** Frames a new screen gets to lay out before its texts are printed. */
    private static final int SETTLE = 10;
    /** Frames the `text` input waits for the input dialog. */
    private static final int DIALOG_WAIT = 600;

    private int total = 600;
    private int width = 1280;
    private int height = 720;
    private int gap = 30;
    private String launch;
    private final List<String> inputs = new ArrayList<>();
    private GameServer server;
    private boolean offline;

    private DeviceDriver<? extends AndroidApplication> device;
    /** Frames drawn before the app was last opened. */
    private long before;
    private String screen = "";
    private List<String> printedTexts = new ArrayList<>();
    private long textsDue = -1;
    private int toasts;
    private AlertDialog dialog;

    public static void main(String[] args) throws Exception {
        new Start(args);
        System.setProperty(ARGS, String.join("\n", args));
        System.exit(runSession() ? 0 : 1);
    }

    /** Runs host.StartSession under JUnit, whose Robolectric runner calls session(). */
    private static boolean runSession() throws Exception {
        Class<?> junit = Class.forName("org.junit.runner.JUnitCore");
        Object result = junit.getMethod("runClasses", Class[].class)
                .invoke(null, (Object) new Class<?>[] {Class.forName("host.StartSession")});
        for (Object failure : (List<?>) result.getClass().getMethod("getFailures").invoke(result)) {
            System.out.println(failure.getClass().getMethod("getTrace").invoke(failure));
        }
        return (Boolean) result.getClass().getMethod("wasSuccessful").invoke(result);
    }

    /** The session, in Robolectric's sandbox: the device with the game, driven by the arguments. */
    public static void session(String args) throws Exception {
        new Start(args.isEmpty() ? new String[0] : args.split("\n")).run();
    }

    private Start(String[] args) {
        for (String arg : args) {
            String value = arg.substring(arg.indexOf(arg.startsWith("tap@") ? '@' : '=') + 1);
            if (arg.startsWith("frames=")) {
                total = Integer.parseInt(value);
            } else if (arg.startsWith("size=")) {
                String[] size = value.split("x");
                width = Integer.parseInt(size[0]);
                height = Integer.parseInt(size[1]);
            } else if (arg.startsWith("gap=")) {
                gap = Integer.parseInt(value);
            } else if (arg.startsWith("launch=")) {
                point(value);
                launch = value;
            } else if (arg.startsWith("tap@") || arg.startsWith("text=") || arg.startsWith("wait=")
                    || arg.startsWith("notify=") || Arrays.asList("back", "cancel", "leave", "return", "open").contains(arg) || world(arg)) {
                if (arg.startsWith("notify=") || arg.startsWith("tap@")) point(value);
                if (arg.startsWith("wait=") || arg.startsWith("serverversion=")) Integer.parseInt(value);
                if (arg.startsWith("player=") && value.indexOf(':') < 1) throw new IllegalArgumentException("player=NAME:PASSWORD: " + arg);
                inputs.add(arg);
            } else {
                throw new IllegalArgumentException("unknown argument: " + arg
                        + " (frames=N size=WxH gap=N launch=T:M[:N] tap@X:Y back text=WORDS cancel wait=N leave return notify=T:M[:N] open"
                        + " offline online serverversion=N country=CC player=NAME:PASSWORD)");
            }
        }
    }

    /** An input about the world around the device rather than the device's own. */
    private static boolean world(String arg) {
        return arg.equals("offline") || arg.equals("online") || arg.startsWith("serverversion=")
                || arg.startsWith("country=") || arg.startsWith("player=");
    }

    /** The intent of a tapped notification: extras type, mapId and notificationId, as strings. */
    private static Intent notification(String value) {
        String[] parts = value.split(":");
        Intent intent = new Intent();
        intent.putExtra("type", String.valueOf(Integer.parseInt(parts[0])));
        intent.putExtra("mapId", String.valueOf(Long.parseLong(parts[1])));
        if (parts.length > 2) intent.putExtra("notificationId", String.valueOf(Long.parseLong(parts[2])));
        return intent;
    }

    /** X:Y or T:M[:N], checked to be numbers. */
    private static float[] point(String value) {
        String[] xy = value.split(":");
        return new float[] {Float.parseFloat(xy[0]), Float.parseFloat(xy[1])};
    }

    /**
     * The server stand-in runs beside the device, started here in the sandbox: the client's TLS
     * (Robolectric's Conscrypt) did not get through to a server started outside it.
     */
    private void run() throws Exception {
        server = new GameServer();
        server.start();
        System.out.println("server stand-in on https://localhost:" + GameServer.PORT + GameServer.ROOT);
        try {
            drive();
        } finally {
            server.stop();
        }
    }

    private void drive() throws Exception {
        // The client talks to the stand-in on localhost; set before ApiService reads it.
        GameSettings.isDemoMode = true;
        int first = 0;
        for (; first < inputs.size() && world(inputs.get(first)); first++) {
            System.out.println(stamp() + "> " + inputs.get(first));
            play(inputs.get(first));
        }
        open(launch == null ? null : notification(launch));
        for (String input : inputs.subList(first, inputs.size())) {
            if (frames() >= total || device.isDestroyed() && !input.equals("open")) break;
            report();
            System.out.println(stamp() + "> " + input);
            play(input);
            for (int i = 0; i < gap && !over(); i++) device.frame();
        }
        while (!over()) device.frame();
        report();
        System.out.println(stamp() + (device.isDestroyed() ? "the app has closed" : "end after " + frames() + " frames"));
    }

    /**
     * The user opens the app (with a notification's intent, or from the launcher): its activity
     * starts. Opened again after it has closed, it is the same install, with the files it keeps.
     */
    private void open(Intent intent) throws Exception {
        if (device != null) {
            System.out.println(stamp() + "the app has closed");
            before = frames();
        }
        Class<? extends AndroidApplication> launcher = Class.forName(LAUNCHER).asSubclass(AndroidApplication.class);
        device = DeviceDriver.start(launcher, intent, width, height);
        device.onFrame(this::observe);
        observe();
    }

    /** Frames since the start, over every time the app was opened. */
    private long frames() {
        return before + device.getFrames();
    }

    private boolean over() {
        return frames() >= total || device.isDestroyed();
    }

    private void play(String input) throws Exception {
        String value = input.substring(input.indexOf(input.startsWith("tap@") ? '@' : '=') + 1);
        if (input.startsWith("tap@")) {
            float[] xy = point(value);
            device.tap(xy[0], xy[1]);
        } else if (input.equals("back")) {
            device.back();
        } else if (input.startsWith("text=")) {
            for (int i = 0; device.textDialog() == null && i < DIALOG_WAIT && !over(); i++) device.frame();
            if (!device.answer(value)) System.out.println(stamp() + "no input dialog to answer");
        } else if (input.equals("cancel")) {
            if (!device.cancelDialog()) System.out.println(stamp() + "no input dialog to cancel");
        } else if (input.startsWith("wait=")) {
            for (int i = Integer.parseInt(value); i > 0 && !over(); i--) device.frame();
        } else if (input.equals("leave")) {
            device.leave();
        } else if (input.equals("return")) {
            device.comeBack();
        } else if (input.startsWith("notify=")) {
            device.newIntent(notification(value));
        } else if (input.equals("open")) {
            if (device.isDestroyed()) open(null);
        } else if (input.equals("offline")) {
            if (!offline) server.stop();
            offline = true;
        } else if (input.equals("online")) {
            if (offline) server.start();
            offline = false;
        } else if (input.startsWith("serverversion=")) {
            server.setGameVersion(Integer.parseInt(value));
        } else if (input.startsWith("country=")) {
            TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
            shadowOf(telephony).setNetworkCountryIso(value.toLowerCase(Locale.ROOT));
        } else if (input.startsWith("player=")) {
            String[] player = value.split(":", 2);
            long id = server.addPlayer(player[0], player[1], GameSettings.getBuildNumber());
            System.out.println(stamp() + "player " + player[0] + " has account " + id + " on the server");
        }
    }

    /** After every frame: what the device shows that is new. */
    private void observe() {
        String open = String.join(" > ", openScreens());
        if (!open.equals(screen)) {
            if (textsDue >= 0) report();
            screen = open;
            System.out.println(stamp() + "screen: " + (open.isEmpty() ? "(none)" : open));
            textsDue = frames() + SETTLE;
        } else if (textsDue >= 0 && frames() >= textsDue) {
            report();
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println(stamp() + "toast: " + ShadowToast.getTextOfLatestToast());
        }
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        if (shown != null && shown != dialog && shown.isShowing()) {
            dialog = shown;
            EditText input = DeviceDriver.findEditText(shadowOf(shown).getView());
            System.out.println(stamp() + "dialog: \"" + shadowOf(shown).getTitle() + "\""
                    + (input == null ? "" : " with a text field" + (input.getText().length() > 0 ? " holding \"" + input.getText() + "\"" : "")));
        }
        Intent started = shadowOf(device.getActivity()).getNextStartedActivity();
        if (started != null) System.out.println(stamp() + "opens another app: " + started);
    }

    /** Prints the texts on the stage when they differ from the ones printed last. */
    private void report() {
        textsDue = -1;
        if (device.isDestroyed()) return;
        List<String> texts = stageTexts();
        if (texts.equals(printedTexts)) return;
        printedTexts = texts;
        System.out.println(stamp() + "stage shows " + (texts.isEmpty() ? "no texts" : texts.size() + (texts.size() == 1 ? " text:" : " texts:")));
        for (String text : texts) System.out.println("    " + text);
    }

    private String stamp() {
        long frames = device == null ? 0 : frames();
        return String.format(Locale.ROOT, "[%5d %6.2fs] ", frames, frames * DeviceDriver.FRAME_MILLIS / 1000f);
    }

    /**
     * The open screens, from the game's root screen down the active children: the root is the
     * application listener's `controller`, each screen's open child its `activeChild`.
     */
    public static List<String> openScreens() {
        List<String> chain = new ArrayList<>();
        for (Object screen : screens()) chain.add(screen.getClass().getName());
        return chain;
    }

    /** The open screens themselves, in the order of openScreens. */
    public static List<Object> screens() {
        List<Object> chain = new ArrayList<>();
        Object screen = Gdx.app == null ? null : field(Gdx.app.getApplicationListener(), "controller");
        while (screen != null) {
            chain.add(screen);
            screen = field(screen, "activeChild");
        }
        return chain;
    }

    /** The stage the game draws: the application listener's field holding a Stage. */
    public static Stage stage() {
        ApplicationListener listener = Gdx.app == null ? null : Gdx.app.getApplicationListener();
        if (listener == null) return null;
        for (Field field : listener.getClass().getDeclaredFields()) {
            if (Stage.class.isAssignableFrom(field.getType())) return (Stage) field(listener, field.getName());
        }
        return null;
    }

    /**
     * The texts of the visible labels and text fields on the stage whose middle is on the screen,
     * and the small labels that label buttons (ui.panel.LabelButton) draw themselves in place of
     * their icon, in drawing order, each as "text" @x:y with the screen pixel a tap on it goes to.
     */
    public static List<String> stageTexts() {
        List<String> texts = new ArrayList<>();
        Stage stage = stage();
        if (stage != null) collect(stage, stage.getRoot(), texts);
        return texts;
    }

    private static void collect(Stage stage, Actor actor, List<String> texts) {
        if (!actor.isVisible()) return;
        String text = null;
        if (actor instanceof Label) text = ((Label) actor).getText().toString();
        else if (actor instanceof TextField) text = ((TextField) actor).getText();
        add(stage, actor, text, actor.getWidth() / 2, actor.getHeight() / 2, texts);
        if (actor instanceof ui.panel.LabelButton && !(Boolean) field(actor, "useLabel")) {
            // Drawn at the icon's place, not a child of the button.
            Actor icon = (Actor) field(actor, "icon");
            Label label = (Label) field(actor, "label");
            add(stage, actor, label.getText().toString(), icon.getX() + label.getWidth() / 2, icon.getY() + label.getHeight() / 2, texts);
        }
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) collect(stage, child, texts);
        }
    }

    /** Adds the text with the screen pixel of x, y in the actor when it is on the screen. */
    private static void add(Stage stage, Actor actor, String text, float x, float y, List<String> texts) {
        if (text == null || text.trim().isEmpty()) return;
        Vector2 middle = stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(x, y)));
        if (middle.x >= 0 && middle.y >= 0 && middle.x < Gdx.graphics.getWidth() && middle.y < Gdx.graphics.getHeight()) {
            texts.add("\"" + text.replace("\n", "\\n") + "\" @" + Math.round(middle.x) + ":" + Math.round(middle.y));
        }
    }

    /** The value of the named field, declared in the object's class or above; null when there is none. */
    public static Object field(Object owner, String name) {
        if (owner == null) return null;
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // declared further up
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }
}
