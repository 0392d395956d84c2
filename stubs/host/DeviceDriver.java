// Stand-in for the device around a libGDX AndroidApplication under Robolectric: Robolectric builds
// the activity, but it never gives the GLSurfaceView a surface, so the GL thread never calls the
// renderer. The driver does the device's part on the calling (main) thread: it creates the surface
// with the blank GPU (BlankGpu), sizes it, and then, one frame at a time, lets the main looper run
// what is due and calls onDrawFrame as the GL thread would. It also plays the touch screen (taps),
// the back key and the user at the text input dialogs. Use it from a Robolectric test, or from a
// main that runs its work under Robolectric; the activity's pause is not driven.
package host;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;

import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

public class DeviceDriver<A extends AndroidApplication> {

    /** A frame at 60 frames per second. */
    public static final long FRAME_MILLIS = 16;

    private final ActivityController<A> controller;
    private final A activity;
    private final AndroidGraphics graphics;
    private final GL10 gl10 = BlankGpu.gl10();
    private final int width;
    private final int height;
    private long frames;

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

    /** One frame: the main looper runs what is due in the frame's time, then the frame is drawn. */
    public void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MILLIS));
        graphics.onDrawFrame(gl10);
        frames++;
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

    /** The back key, as the system hands it to the activity, then a frame. */
    public void back() {
        activity.onBackPressed();
        frame();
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

    /** Cancels the shown input dialog, as the back key would, then a frame. */
    public boolean cancelDialog() {
        AlertDialog dialog = textDialog();
        if (dialog == null) return false;
        dialog.cancel();
        frame();
        return true;
    }

    private static EditText findEditText(View view) {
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
