/*
 * Button that calls its ActivateListener once on a short tap or repeatedly while held. touchDown
 * starts the timer at minus initialDelay, and act fires whenever the timer reaches zero, then
 * steps it back by repeatInterval. touchUp fires the listener only if no repeat has fired, so a
 * held press gets no extra activation on release. Subclasses hear pointer enter during a press
 * through onPressEnter and every exit through onPressExit.
 */
package app.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import app.audio.SoundManager;

/**
 * A button repeating its action as long as pressed
 */
public abstract class RepeatButton extends ReactiveTable {

    private float initialDelay = 0.5f;
    private float repeatInterval = 0.1f;
    private float timer = 0f;
    private boolean pressed = false;
    private boolean repeated = false;

    protected abstract void onPressEnter();
    protected abstract void onPressExit();

    /**
     * May be null: then nothing is activated, though release still plays the click sound.
     */
    private ActivateListener listener;

    public abstract static class ActivateListener {
       public abstract void onActivate(RepeatButton button);
    }

    public RepeatButton() {
        addListener(
                new ClickListener() {
                    public void enter (InputEvent event, float x, float y, int pointer, Actor fromActor) {
                        if(pressed){
                            onPressEnter();
                        }
                    }

                    public void exit (InputEvent event, float x, float y, int pointer, Actor toActor) {
                        onPressExit();
                    }

                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        pressed = true;
                        // With the defaults, the first repeat fires 0.5 s after touchDown and then
                        // every 0.1 s.
                        timer = -initialDelay;
                        repeated = false;
                        return true;
                    }

                    public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                        SoundManager.getInstance().playEffect(SoundManager.click, 1);
                        pressed = false;
                        // A repeat already counted as this press's action, so release adds no
                        // second activation.
                        if(!repeated && listener!=null) {
                            listener.onActivate(RepeatButton.this);
                        }
                    }
                }
        );
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Without a listener the timer is not advanced at all.
        if(pressed && listener!=null) {
            timer += delta;
            // Fire once per elapsed interval, catching up on long frames
            while (timer >= 0f) {
                listener.onActivate(this);
                timer -= repeatInterval;
                repeated = true;
            }
        }
    }

    public void setListener(ActivateListener listener) {
        this.listener = listener;
    }
}
