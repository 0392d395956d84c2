/*
 * A selectable button made of a tinted full-size background, a wrapped and centered multi-line
 * label, and four 2-pixel border strips, all placed by hand because layout is disabled. Selecting
 * or deselecting only swaps the background tint. refresh wraps the label to the button width less
 * a 10-pixel margin and grows the button's height to fit the text. It then re-fits the background
 * and borders to that height. An optional minimum height can raise the result.
 */
package app.ui;

import app.assets.GameAssets;
import app.game.GameMath;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.MultiLinedLabel;
import com.badlogic.gdx.utils.Align;

public class HighlightLabel extends SelectableButton {

    /**
     * The default unselected tint is fully transparent, so only the label and borders show until
     * the button is selected.
     */
    private static final Color clearColor = new Color(0, 0, 0, 0);
    /**
     * The default selected tint is white at 40% alpha.
     */
    private static final Color translucentWhite = new Color(1, 1, 1, .4f);

    private final Color normalColor;
    private final Color highlightColor;

    private final Actor background;
    private final MultiLinedLabel label;
    private final Actor leftBorder;
    private final Actor rightBorder;
    private final Actor topBorder;
    private final Actor bottomBorder;

    /**
     * Any negative value means no minimum. refresh then uses the label's preferred height plus
     * padding alone.
     */
    private float minHeight = -1;

    private boolean autoHeight = true;
    /**
     * Guards refresh against re-entry. It is set on entry and cleared at the end, so any refresh
     * triggered from inside the body returns at once.
     */
    private boolean laidOut = false;

    public HighlightLabel(String text, Label.LabelStyle style) {
        this(text, style, clearColor, translucentWhite);
    }

    private void tint(Color color) {
        this.background.setColor(color);
    }

    @Override
    public void refresh() {

        if (this.laidOut) {
            return;
        }
        this.laidOut = true;

        // The width leaves 5 pixels on each side, matching the label's x position of 5. Setting
        // the same text again makes the label recompute its wrapped lines for that width.
        this.label.setWrap(true);
        this.label.setWidth(this.getWidth() - 10);
        this.label.setText(this.label.getText());

        this.label.setWidth(this.getWidth() - 10);

        // The height adds 20 units of padding to the text height. With a preferred height of 30,
        // the result is 50 with no minimum, 60 with a minimum of 60, and still 50 with a minimum
        // of 40.
        if (this.minHeight < 0) {
            this.label.setHeight(this.label.getPrefHeight() + 20);
        }
        else {
            this.label.setHeight( Math.max(this.minHeight, this.label.getPrefHeight() + 20) );
        }

        // The button's height follows the label, so longer text makes a taller button.
        this.setHeight(this.label.getHeight());

        this.background.setSize(this.getWidth(), this.getHeight());
        // The background is exactly the button's width, so this x works out to 0.
        this.background.setPosition(this.getWidth() - this.background.getWidth(), 0);

        // The vertical strips are inset 2 pixels from each edge and are 4 shorter than the button.
        this.leftBorder.setSize(2, this.getHeight() - 4);
        this.leftBorder.setPosition(2, 2);

        this.rightBorder.setSize(this.leftBorder.getWidth(), this.leftBorder.getHeight());
        this.rightBorder.setPosition(this.getWidth() - 2 - this.rightBorder.getWidth(), 2);

        // The horizontal strips span width - 4 from x = 2. One sits at y = 2 and the other at
        // height - 4.
        this.topBorder.setSize(this.getWidth() - 4, 2);
        this.topBorder.setPosition(2, 2);

        this.bottomBorder.setSize(this.topBorder.getWidth(), this.topBorder.getHeight());
        this.bottomBorder.setPosition(this.topBorder.getX(), this.getHeight() - 2 - 2);

        this.laidOut = false;
    }

    @Override
    protected void onSelect() {
        this.tint(this.highlightColor);
    }

    @Override
    protected void onDeselect() {
        this.tint(this.normalColor);
    }

    /**
     * This only stores the value. It takes effect at the next refresh.
     */
    public void setMinHeight(float height) {

        this.minHeight = height;
    }

    /**
     * The background is added first so it draws behind the label and borders. onDeselect applies
     * the normal tint, and refresh runs last, once every child exists.
     */
    public HighlightLabel(String text, Label.LabelStyle style,
                          Color normalColor, Color highlightColor) {
        this.normalColor = normalColor;
        this.highlightColor = highlightColor;

        this.setLayoutEnabled(false);

        this.background = new Image(GameAssets.getInstance().knobRegion);
        this.add(this.background);

        this.label = new MultiLinedLabel(text, style);
        this.label.setPosition(5, 3);
        GameMath.applyGlyphAlignment(this.label.getGlyphLayout());
        this.label.setAlignment(Align.center);
        this.add(this.label);

        this.leftBorder = new Image(GameAssets.getInstance().knobRegion);
        this.add(this.leftBorder);
        this.rightBorder = new Image(GameAssets.getInstance().knobRegion);
        this.add(this.rightBorder);
        this.topBorder = new Image(GameAssets.getInstance().knobRegion);
        this.add(this.topBorder);
        this.bottomBorder = new Image(GameAssets.getInstance().knobRegion);
        this.add(this.bottomBorder);

        this.onDeselect();

        this.markReady();
        this.refresh();
    }

}
