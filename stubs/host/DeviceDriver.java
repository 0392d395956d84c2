// Stand-in for the device around a libGDX AndroidApplication under Robolectric: Robolectric builds
// the activity, but it never gives the GLSurfaceView a surface, so the GL thread never calls the
// renderer. The driver does the device's part on the calling (main) thread: it creates the surface
// with the blank GPU (BlankGpu), sizes it, and then, one frame at a time, lets the main looper run
// what is due and calls onDrawFrame as the GL thread would. It also plays the touch screen (taps),
// the back key and the user at the text input dialogs, and the system around the activity: leaving
// and coming back (pause/stop, restart/resume, with the surface coming back), a new intent to the
// running activity, and the end after finish. Where the system waits for the GL thread (pause,
// destroy), the GLSurfaceView's thread runs the event a pause queues, and a thread of the driver
// draws the frame that answers a destroy. A frame moves Robolectric's clock by 16 ms and takes at
// least 16 ms of real time, as at 60 frames a second, so the game's frame times and what runs on
// other threads (network, loaders) keep the pace they have on a device.
// Use it from a Robolectric test, or from a main that runs its work under Robolectric.
package host;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Field;
import java.time.Clock;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

public class DeviceDriver<A extends AndroidApplication> {

    /** A frame at 60 frames per second. */
    public static final long FRAME_MILLIS = 16;
    /** The device's ANDROID_ID. */
    public static final String DEVICE_ID = "3f2a9c41d07e5b68";

    private final ActivityController<A> controller;
    private final A activity;
    private final AndroidGraphics graphics;
    private final GL10 gl10 = BlankGpu.gl10();
    private final int width;
    private final int height;
    private long frames;
    /** Real time of the last frame, read from a clock Robolectric does not move. */
    private long lastFrameMillis;
    private boolean destroyed;
    /** Between leave and coming back the activity has no surface, and the GL thread draws nothing. */
    private boolean away;
    private Runnable frameListener;

    private DeviceDriver(ActivityController<A> controller, int width, int height) {
        this.controller = controller;
        this.activity = controller.get();
        this.graphics = (AndroidGraphics) activity.getGraphics();
        this.width = width;
        this.height = height;
    }

    /**
     * Starts the activity (created, started, resumed and shown, with the given launch intent or
     * none), then gives it a surface of width x height pixels: the GL context is created, the
     * application listener's create and resize run, and the first frame is drawn.
     */
    public static <A extends AndroidApplication> DeviceDriver<A> start(Class<A> activityClass, Intent intent, int width, int height) {
        // Every device has its ANDROID_ID; Robolectric's settings start without one.
        if (Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        }
        // The device's media player plays any sound file it is given; each lasts a second here.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<A> controller = intent == null
                ? Robolectric.buildActivity(activityClass)
                : Robolectric.buildActivity(activityClass, intent);
        controller.setup();
        DeviceDriver<A> driver = new DeviceDriver<>(controller, width, height);
        driver.createSurface();
        driver.frame();
        return driver;
    }

    private void createSurface() {
        graphics.onSurfaceCreated(gl10, null);
        // AndroidGL20 calls android.opengl.GLES20, which draws and answers nothing here.
        GL20 gl20 = BlankGpu.gl20();
        graphics.setGL20(gl20);
        Gdx.gl = gl20;
        Gdx.gl20 = gl20;
        graphics.onSurfaceChanged(gl10, width, height);
    }

    /**
     * One frame: the main looper runs what is due in the frame's time, then the frame is drawn
     * (none while the app is away). When the activity has finished, the system ends it instead
     * (see close) and no frame is drawn.
     */
    public void frame() {
        if (destroyed) return;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MILLIS));
        if (activity.isFinishing()) {
            close();
            return;
        }
        long wait = lastFrameMillis + FRAME_MILLIS - Clock.systemUTC().millis();
        if (wait > 0) LockSupport.parkNanos(wait * 1000000L);
        lastFrameMillis = Clock.systemUTC().millis();
        if (!away) graphics.onDrawFrame(gl10);
        frames++;
        if (frameListener != null) frameListener.run();
    }

    /** Called after every frame drawn, as an observer of the screen. */
    public void onFrame(Runnable listener) {
        frameListener = listener;
    }

    public void frames(int count) {
        for (int i = 0; i < count; i++) frame();
    }

    /** A finger down and up at (x, y) in surface pixels, top left origin, one frame apart. */
    public void tap(float x, float y) {
        long downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, downTime, x, y);
        frame();
        touch(MotionEvent.ACTION_UP, downTime, x, y);
        frame();
    }

    private void touch(int action, long downTime, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        graphics.getView().dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * The back key pressed and released, as the system hands it to the window in front: a shown
     * dialog's (which cancels it), else the activity's. Then a frame.
     */
    public void back() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        frame();
    }

    /**
     * The user leaves the app (home key): the activity is paused, its surface goes away, and it is
     * stopped. The pause waits for the GL thread, as on a device.
     */
    public void leave() {
        if (destroyed || away) return;
        withGlThread(() -> controller.pause());
        controller.stop();
        away = true;
    }

    /**
     * The user comes back: the activity is restarted and resumed, the surface comes back (the GL
     * thread reports its size again) and the next frame resumes the game.
     */
    public void comeBack() {
        if (destroyed || !away) return;
        controller.restart();
        resume();
    }

    /**
     * An intent for the running activity (launch mode singleTop, as from a tapped notification):
     * the activity is paused (or, when the user had left, restarted), gets the intent and is
     * resumed, then a frame.
     */
    public void newIntent(Intent intent) {
        if (destroyed) return;
        if (away) controller.restart();
        else withGlThread(() -> controller.pause());
        controller.newIntent(intent);
        resume();
    }

    /** Resumes the activity; its GL surface, let go by the pause, comes back with the same size. */
    private void resume() {
        controller.resume();
        away = false;
        graphics.onSurfaceChanged(gl10, width, height);
        frame();
    }

    /**
     * The activity finishes (the game's Application.exit, or the driver's caller), and the system
     * pauses, stops and destroys it. The pause of a finishing activity also waits for the GL thread
     * to dispose the application listener.
     */
    public void close() {
        if (destroyed) return;
        destroyed = true;
        if (!activity.isFinishing()) activity.finish();
        withGlThread(() -> controller.pause());
        controller.stop();
        controller.destroy();
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * Runs the system's part on this thread while the GL thread answers what AndroidGraphics waits
     * for. A pause is answered by the event it queues to the GLSurfaceView's own thread; a destroy
     * waits for the next frame, which a thread of the driver draws, as it draws the answer to a
     * pause that the GLSurfaceView's thread has not taken within 200 ms.
     */
    private void withGlThread(Runnable systemPart) {
        final boolean[] done = {false};
        Thread glThread = new Thread(() -> {
            long pauseSeen = -1;
            while (true) {
                synchronized (done) {
                    if (done[0]) return;
                }
                long now = Clock.systemUTC().millis();
                if (!flag("pause")) pauseSeen = -1;
                else if (pauseSeen < 0) pauseSeen = now;
                if (flag("destroy") || (pauseSeen >= 0 && now - pauseSeen > 200)) graphics.onDrawFrame(gl10);
                else LockSupport.parkNanos(1000000L);
            }
        }, "GL frames");
        glThread.start();
        try {
            systemPart.run();
        } finally {
            synchronized (done) {
                done[0] = true;
            }
            try {
                glThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private boolean flag(String name) {
        try {
            Field field = AndroidGraphics.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.getBoolean(graphics);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text input dialog on screen, or null when none is shown. */
    public AlertDialog textDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing() || findEditText(shadowOf(dialog).getView()) == null) return null;
        return dialog;
    }

    /** Types the text into the shown input dialog and presses its positive button, then a frame. */
    public boolean answer(String text) {
        AlertDialog dialog = textDialog();
        if (dialog == null) return false;
        EditText input = findEditText(shadowOf(dialog).getView());
        input.setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frame();
        return true;
    }

    /** Presses the shown input dialog's negative button (cancels it when it has none), then a frame. */
    public boolean cancelDialog() {
        AlertDialog dialog = textDialog();
        if (dialog == null) return false;
        if (dialog.getButton(AlertDialog.BUTTON_NEGATIVE) != null) dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        else dialog.cancel();
        frame();
        return true;
    }

    static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    public A getActivity() {
        return activity;
    }

    public ActivityController<A> getController() {
        return controller;
    }

    public AndroidGraphics getGraphics() {
        return graphics;
    }

    public long getFrames() {
        return frames;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
