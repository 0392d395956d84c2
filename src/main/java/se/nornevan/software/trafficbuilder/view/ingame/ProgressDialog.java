/*
 * Builds a full-frame overlay with automatic layout turned off. A background image is stretched
 * over the whole frame, a ConcentricRings actor is centered, a percent label lies over the rings,
 * and the message label and cancel button sit above them. Sizes and positions are recomputed from
 * the frame on every update. setTask attaches a ProgressTracker whose progress the percent label
 * shows each frame, and onReady resets the dialog to a black background with no task, no message
 * and no cancel button.
 */
package se.nornevan.software.trafficbuilder.view.ingame;

import app.assets.GameAssets;
import app.ui.ConcentricRings;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import norverix.ProgressTracker;
import norverix.Strings;
import ui.panel.LabelButton;
import ui.panel.ListPanel;

/**
    In-game progress display with cancellation option
 
 */
public class ProgressDialog extends ListPanel {
    public abstract static class CancelListener {
        public abstract void onCancel();
    }

    private final ConcentricRings panel;
    private final Label messageLabel, percentLabel;
    private final LabelButton cancelButton;
    private final Actor background;
    private CancelListener cancelListener;
    private ProgressTracker task;

    /**
     * Only changes visibility; clicks still go to cancelListener only when one is set.
     */
    public void setCancelVisible(boolean visibility) {
        cancelButton.setVisible(visibility);
    }

    public void setBackgroundColor(float r, float g, float b, float a) {
        // The tint lasts until onReady, which resets it to black.
        background.setColor(r, g, b, a);
    }

    public void setMessage(String msg) {
        messageLabel.setText(msg);
        messageLabel.setVisible(true);
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Passing null hides the percent label, and its per-frame update then stops reading progress.
     */
    public void setTask(ProgressTracker task) {
        this.task = task;
        percentLabel.setVisible(task != null);
    }

    @Override
    public void onUpdate(float frameWidth, float frameHeight, float delta) {
        // The dialog covers the whole frame. In a 1280 by 720 frame with 200-wide rings, the rings
        // start at x = 540.
        setSize(frameWidth, frameHeight);
        setContentSize(getWidth(), getHeight());
        background.setSize(getWidth(), getHeight());
        panel.setPosition((getWidth() - panel.getWidth()) / 2f, (getHeight() - panel.getHeight()) / 2f);
        // Placed 20 above the top of the rings, since scene2d y grows upward.
        cancelButton.setPosition((getWidth() - cancelButton.getWidth()) / 2f, panel.getY() + panel.getHeight() + 20);
        percentLabel.setPosition(panel.getX(), panel.getY());
        // The message sits 5 above the rings, with the same x and width as the rings.
        messageLabel.setPosition(panel.getX(), panel.getY() + panel.getHeight() + 5f);
    }

    @Override
    public void onReady() {
        super.onReady();
        cancelButton.setVisible(false);
        background.setColor(Color.BLACK);
        messageLabel.setVisible(false);
        setTask(null);
    }

    public ProgressDialog() {
        setAutoLayout(false);

        // The knob texture tinted black serves as the backdrop; setBackgroundColor changes this
        // tint.
        background = new Image(GameAssets.getInstance().knobRegion);
        background.setColor(Color.BLACK);
        addActor(background);

        panel = new ConcentricRings();
        addActor(panel);


        percentLabel = new Label("0%", GameAssets.getInstance().labelSmall) {
            @Override
            public void act(float delta) {
                if (isVisible() && task != null) // task NPE
                    setText((int) (task.getProgress() * 100) + "%");
                super.act(delta);
            }
        };
        // The label gets the same size as the rings so that centered text lands in the middle of
        // them.
        percentLabel.setSize(panel.getWidth(), panel.getHeight());
        percentLabel.setAlignment(Align.center);
        percentLabel.setVisible(false);

        addActor(percentLabel);

        messageLabel = new Label("NA", GameAssets.getInstance().labelSmall);
        messageLabel.setWidth(panel.getWidth());
        messageLabel.setAlignment(Align.center);
        messageLabel.setVisible(false);
        addActor(messageLabel);

        cancelButton = ListPanel.createIconButton(GameAssets.getInstance().cancelIcon, Strings.get("mm_cancel"), true, false);
        cancelButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (cancelListener != null)
                    cancelListener.onCancel();
            }
        });
        addActor(cancelButton);

        refresh2();
    }
}
