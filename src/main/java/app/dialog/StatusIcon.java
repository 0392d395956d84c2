/*
 * Turns a text input field into one whose button can give way to a status display: normal,
 * loading, error or success. Three overlay images sit over the button area: a faint white backing,
 * a spinner that turns while visible, and a status image switched between red error and green
 * success drawables. Each show method sets all four visibilities, and typing any character returns
 * to the normal state. refresh keeps the backing and spinner aligned to the button.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import app.assets.GameAssets;
import ui.panel.TextInputField;

public class StatusIcon extends TextInputField {

    private final Image baseImage;
    private final Image spinnerImage;
    private final Image statusImage;
    private final Drawable redDrawable;
    private final Drawable greenDrawable;

    public StatusIcon(String text) {
        super(text, true);

        redDrawable = new TextureRegionDrawable(GameAssets.getInstance().errorIcon);
        greenDrawable = new TextureRegionDrawable(GameAssets.getInstance().successIcon);

        baseImage = new Image(GameAssets.getInstance().blankRegion);
        baseImage.setColor(GameAssets.whiteFaint);
        // All overlays start hidden, so the initial state matches showNormal.
        baseImage.setVisible(false);

        addActor(baseImage);

        spinnerImage = new Image(GameAssets.getInstance().spinnerIcon);
        spinnerImage.setVisible(false);
        // Rotates around its centre
        spinnerImage.setOrigin(spinnerImage.getWidth() / 2f, spinnerImage.getHeight() / 2f);

        addActor(spinnerImage);

        statusImage = new Image(greenDrawable);
        statusImage.setVisible(false);

        addActor(statusImage);

        // Any keystroke returns to the normal state, clearing an error or success mark.
        textField.setTextFieldListener(new TextField.TextFieldListener() {
            @Override
            public void keyTyped (TextField textField, char c) {
                showNormal();
            }
        });
    }

    @Override
    public void act (float delta) {
        super.act(delta);

        if (spinnerImage.isVisible()) {
            // Turns at 500 degrees per second; at 60 frames per second, delta is about 0.0167, so
            // about 8.3 degrees a frame.
            spinnerImage.rotateBy(delta * 500f);
        }
    }

    @Override
    public void refresh() {
        super.refresh();

        // These checks matter if refresh runs before this constructor has assigned the fields, as
        // it would when a superclass constructor calls it.
        if (baseImage != null) {
            baseImage.setPosition(button.getX(), button.getY());
            baseImage.setSize(button.getWidth(), button.getHeight());
        }

        if (spinnerImage != null) {
            // Subtracting the origin, half the spinner's size, puts the spinner's centre on the
            // button's centre.
            spinnerImage.setPosition(button.getX() + (button.getWidth() / 2f) - spinnerImage.getOriginX(), button.getY() + (button.getHeight() / 2f) - spinnerImage.getOriginY());
        }
    }

    public void showNormal() {
        button.setVisible(true);
        baseImage.setVisible(false);
        spinnerImage.setVisible(false);
        statusImage.setVisible(false);
    }

    public void showError() {
        button.setVisible(false);
        baseImage.setVisible(true);
        spinnerImage.setVisible(false);
        statusImage.setDrawable(redDrawable);
        // The status image is centred on the current button bounds each time a status is shown;
        // refresh does not move it.
        statusImage.setPosition(button.getX() + (button.getWidth() - statusImage.getWidth()) / 2f, button.getY() + (button.getHeight() - statusImage.getHeight()) / 2f);
        // Tints the icon red on top of its drawable; showSuccess does the same in green.
        statusImage.setColor(Color.RED);
        statusImage.setVisible(true);
    }

    /**
     * Backing and spinner only; act rotates the spinner while it is visible.
     */
    public void showLoading() {
        button.setVisible(false);
        baseImage.setVisible(true);
        spinnerImage.setVisible(true);
        statusImage.setVisible(false);
    }

    public void showSuccess() {
        button.setVisible(false);
        baseImage.setVisible(true);
        spinnerImage.setVisible(false);
        statusImage.setDrawable(greenDrawable);
        statusImage.setPosition(button.getX() + (button.getWidth() - statusImage.getWidth()) / 2f, button.getY() + (button.getHeight() - statusImage.getHeight()) / 2f);
        statusImage.setColor(Color.GREEN);
        statusImage.setVisible(true);
    }
}
