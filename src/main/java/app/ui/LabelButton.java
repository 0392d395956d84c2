/*
 * Selectable text button: a shrink-to-fit label across its full width, over a background image
 * tinted by selection state and framed by four thin border images. refresh lays out the children
 * from the current size, and the constructor's markReady makes later resizes call it again. Press
 * starts a highlight and click a flash through EffectActor while enabled, and release always stops
 * the highlight. setEnabled greys the label and frame and blocks touch input.
 */
package app.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import app.assets.GameAssets;
import app.ingame.EffectActor;
import app.game.GameMath;

public class LabelButton extends SelectableButton {

    private final Actor background;
    private final Actor leftBorder;
    private final Actor rightBorder;
    private final Actor bottomBorder;
    private final Actor topBorder;
    private final FittingLabel label;
    private final Color normalColor;
    private final Color hoverColor;
    /**
     * Default tints: a fully transparent background when idle and a 40% white wash when selected.
     */
    private static final Color TRANSPARENT = new Color(0, 0, 0, 0);
    private static final Color HIGHLIGHT = new Color(1, 1, 1, 0.4f);
    private boolean enabled = true;

    public LabelButton(String text) {
        this(text, GameAssets.getInstance().labelLarge);
    }

    private void tintBackground(Color color) {
        background.setColor(color);
    }

    @Override
    public void refresh() {
        background.setSize(getWidth(), getHeight());
        background.setPosition(getWidth()-background.getWidth(), 0f);

        // The label spans the whole button from x 0; a 200-wide button gives a target text width
        // of 200 - 4 - 10 = 186.
        label.setSize(getWidth(), getHeight());
        label.setTargetWidth(label.getWidth() -4f-10f);

        // Borders are 2 thick and inset 2 from each edge; the top one sits at height - 4.
        leftBorder.setSize(2f, getHeight()-4f);
        leftBorder.setPosition(2f, 2f);

        rightBorder.setSize(leftBorder.getWidth(), leftBorder.getHeight());
        rightBorder.setPosition(getWidth()-2f-rightBorder.getWidth(), 2f);

        bottomBorder.setSize(getWidth()-4f, 2f);
        bottomBorder.setPosition(2f, 2f);

        topBorder.setSize(bottomBorder.getWidth(), bottomBorder.getHeight());
        topBorder.setPosition(bottomBorder.getX(), getHeight()-2f-2f);
    }

    @Override
    protected void onSelect() {
        tintBackground(hoverColor);
    }

    @Override
    protected void onClick() {
        super.onClick();

        // Flash only when enabled, at this actor's absolute position and full size.
        if(isEnabled())
            EffectActor.startFlash(GameMath.absoluteX(this), GameMath.absoluteY(this), getWidth(), getHeight());
    }

    @Override
    protected void onPress() {
        super.onPress();
        if(isEnabled())
            EffectActor.startHighlight(GameMath.absoluteX(this), GameMath.absoluteY(this), getWidth(), getHeight());
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Always stops the highlight, even if the button was disabled between press and release.
        EffectActor.stopHighlight();
    }

    @Override
    protected void onDeselect() {
        tintBackground(normalColor);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Only the label and borders change colour; the background tint is left to selection.
        Color color = enabled ? Color.WHITE : GameAssets.grayMid;
        label.setColor(color);
        leftBorder.setColor(color);
        rightBorder.setColor(color);
        topBorder.setColor(color);
        bottomBorder.setColor(color);
        setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
    }

    public LabelButton(String text, Label.LabelStyle style) {
        // Uses the transparent idle tint and the white 40% hover tint.
        this(text, style, TRANSPARENT, HIGHLIGHT);
    }

    public LabelButton(String text, Label.LabelStyle style, Color normalColor, Color hoverColor) {
        super();
        this.normalColor = normalColor;
        this.hoverColor = hoverColor;
        // Layout is off, so children keep the positions refresh sets rather than table cell
        // positions.
        setLayoutEnabled(false);

        background = new Image(GameAssets.getInstance().knobRegion);
        add(background);

        label = new FittingLabel(text, style);
        label.setPosition(0, 3);
        label.setAlignment(Align.center);
        add(label);
        
        leftBorder = new Image(GameAssets.getInstance().knobRegion);
        add(leftBorder);

        rightBorder = new Image(GameAssets.getInstance().knobRegion);
        add(rightBorder);

        bottomBorder = new Image(GameAssets.getInstance().knobRegion);
        add(bottomBorder);

        topBorder = new Image(GameAssets.getInstance().knobRegion);
        add(topBorder);
        
        // Sets the idle tint before the first refresh.
        onDeselect();

        // markReady must follow creation of all children, since after it every size change runs
        // refresh over them.
        markReady();
        refresh();
    }

}
