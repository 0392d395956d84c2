/*
 * A repeat button drawn as a tinted background image under a centered label that fills it.
 * Pressing switches the background to the down color and releasing restores the up color. The
 * constructor starts in the up tint, and refresh stretches both children to the button's size.
 */
package app.ui;

import app.assets.GameAssets;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

public class TintedLabel extends RepeatButton {

    private final Color upColor;
    private final Color downColor;

    private final Actor background;
    private final Label label;

    /**
     * labelLarge from the assets serves as the style.
     */
    public TintedLabel(String text, Color upColor, Color downColor) {
        this(text, GameAssets.getInstance().labelLarge, upColor, downColor);
    }

    private void applyTint(Color color) {
        this.background.setColor(color);
    }

    @Override
    public void refresh() {

        // The background is exactly the button's width, so this x works out to 0.
        this.background.setSize(this.getWidth(), this.getHeight());
        this.background.setPosition(this.getWidth() - this.background.getWidth(), 0);

        // The label fills the whole button, so its center alignment centers the text on the
        // button.
        this.label.setSize(this.getWidth(), this.getHeight());
    }

    @Override
    protected void onPressEnter() {
        this.applyTint(this.downColor);
    }

    @Override
    protected void onPressExit() {
        this.applyTint(this.upColor);
    }

    /**
     * Layout is disabled so the manual sizes set in refresh stay as they are. onPressExit applies
     * the up tint, and refresh runs once both children exist.
     */
    public TintedLabel(String text, Label.LabelStyle style,
                       Color upColor, Color downColor) {
        this.upColor = upColor;
        this.downColor = downColor;

        this.setLayoutEnabled(false);

        this.background = new Image(GameAssets.getInstance().knobRegion);
        this.add(this.background);

        this.label = new Label(text, style);
        this.label.setAlignment(Align.center);
        this.add(this.label);

        this.onPressExit();

        this.markReady();
        this.refresh();
    }
}
