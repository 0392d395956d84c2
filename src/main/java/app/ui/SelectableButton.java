package app.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import app.audio.SoundManager;

/**
 * Base for buttons with hover, press, click and selection feedback
 */
public abstract class SelectableButton extends ReactiveTable {

    private boolean pressed = false;
    private boolean selected = false;
    private boolean soundEnabled = true;

    /**
     * Required for selection state
     */
    abstract protected void onDeselect();

    /**
     * Required for selection state
     */
    abstract protected void onSelect();

    /**
     * Triggered when a single tap is released on this button
     */
    protected void onClick()
    {}

    /**
     * Triggered when the button is pressed, mouse down
     */
    protected void onPress()
    {}

    /**
     * Triggered when the press ends or the pointer leaves the button
     */
    protected void onRelease()
    {}

    public SelectableButton() {
        addListener(
                new ClickListener() {
                    public void enter (InputEvent event, float x, float y, int pointer, Actor fromActor) {
                        // Re-entering while still held restores the hover look and the press
                        // effect.
                        if(pressed){
                            onSelect();
                            onPress();
                        }
                    }

                    public void exit (InputEvent event, float x, float y, int pointer, Actor toActor) {
                        // A checked button keeps its selected look when the pointer leaves.
                        if(!selected)
                            onDeselect();
                        onRelease();
                    }

                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        // Returning true keeps this listener receiving touchUp for the press.
                        pressed = true;
                        onPress();
                        onSelect();
                        return true;
                    }

                    public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                        pressed = false;
                        onRelease();
                        // Same rule as on exit: a checked button stays tinted.
                        if(!selected)
                            onDeselect();
                    }
                }
        );
        // Second listener: plays the click sound and reports the click
        addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // onRelease runs here as well as in touchUp, so overrides must cope with
                        // being called twice per click.
                        if(soundEnabled)
                            SoundManager.getInstance().playEffect(SoundManager.click, 1);
                        onRelease();
                        onClick();
                    }
                }
        );
    }

    /**
     * The look is reapplied even when the state is unchanged.
     */
    public void setChecked(boolean checked) {
        selected = checked;
        if(checked)
            onSelect();
        else
            onDeselect();
    }

    public boolean isChecked() {
        return selected;
    }

    /**
     * The names the in-game panels use for the checked state.
     */
    public void setSelected(boolean selected) {
        setChecked(selected);
    }

    public boolean isSelected() {
        return isChecked();
    }

    public void setToggled(boolean toggled) {
        setChecked(toggled);
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }
}
