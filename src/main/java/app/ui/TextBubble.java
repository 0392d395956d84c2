/*
 * A bubble built with the transparent asset for both panel colors, holding a FittingLabel inset 7
 * pixels and a thin line image at 80% alpha. The constructor sizes the bubble to the label's
 * preferred size plus 14 wide and 16 tall. wrapText later narrows it to a maximum width, and
 * refresh re-fits the line to the current width.
 */
package app.ui;

import app.assets.GameAssets;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import se.nornevan.software.trafficbuilder.GameSettings;
import ui.panel.ColoredPanel;

public class TextBubble extends ColoredPanel {

    private final FittingLabel text;
    private final Image background3;

    public TextBubble(String text) {
        this(text, GameAssets.getInstance().labelStyleLarge);
    }

    public TextBubble(String text, Label.LabelStyle labelStyle) {
        super(GameAssets.transparent, GameAssets.transparent);

        this.background3 = new Image(GameAssets.getInstance().knobRegion);
        this.background3.setColor(1, 1, 1, .8f);
        this.addActor(this.background3);

        this.text = new FittingLabel(labelStyle);
        this.text.setText(text);
        this.text.setPosition(7, 12);
        this.add(this.text);

        this.markReady();

        // Sizing happens after the label's text is set, so the preferred size reflects it.
        this.setSize(this.text.getPrefWidth() + 14, this.text.getPrefHeight() + 16);
    }

    @Override
    public void refresh() {
        super.refresh();

        // The line keeps the label's 7-pixel inset on both sides.
        this.background3.setPosition(7, 24);

        Actor actor = this.background3;

        // The line's thickness is 1 at a UI scale of 1 or more. Below that it is 1 / scale, so a
        // scale of 0.5 gives 2 units, which comes back to 1 once scaled.
        if (GameSettings.getInstance().getUiScale() >= 1) {
            actor.setSize(this.getWidth() - 14, 1);
        }
        else {
            actor.setSize(this.getWidth() - 14, 1 / GameSettings.getInstance().getUiScale());
        }
    }

    /**
     * Changing the text does not resize the bubble.
     */
    public void setText(String text) {
        this.text.setText(text);
    }

    /**
     * Wrap text to at most maxWidth.
     */
    public void wrapText(String text, float maxWidth) {

        // The width is the label's preferred width plus 14, capped at maxWidth. A 300 preferred
        // width with a 200 maximum gives a 200 bubble and a 186 label, while a 50 preferred width
        // gives 64 and 50. The target width is then reset to the label's actual width. The height
        // is not changed.
        this.text.setTargetWidth(maxWidth);
        this.text.setText(text);
        this.text.layout();
        float width = Math.min(this.text.getPrefWidth() + 14, maxWidth);
        this.setWidth(width);
        this.text.setWidth(width - 14);
        this.text.setTargetWidth(this.text.getWidth());

        this.refresh();
    }
}
