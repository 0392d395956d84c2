/*
 * Selectable button that draws an icon and a decoration region at fixed offsets on its left and a
 * shrink-to-fit label to their right. Behind them is a background image, tinted one colour when
 * selected and another when not, inside a frame of four thin border images. refresh lays out the
 * children from the current size, and the constructor's markReady makes every later resize run it
 * again. Press and click start screen effects through EffectActor only while enabled, while
 * release always stops the highlight.
 */
package app.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import app.assets.GameAssets;
import app.ingame.EffectActor;
import app.game.GameMath;

public class IconLabelButton extends SelectableButton {

    private final Actor background;
    private final Actor leftBorder;
    private final Actor rightBorder;
    private final Actor bottomBorder;
    private final Actor topBorder;
    private final FittingLabel label;
    private final TextureRegion icon;
    private final Color normalColor;
    private final Color hoverColor;
    /**
     * Default tints for the short constructor: no visible background when idle, a 40% white wash
     * when selected.
     */
    private static final Color TRANSPARENT = new Color(0, 0, 0, 0);
    private static final Color HIGHLIGHT = new Color(1, 1, 1, 0.4f);
    private boolean enabled = true;

    public IconLabelButton(TextureRegion icon, String text) {
        this(icon, text, GameAssets.getInstance().labelLarge, TRANSPARENT, HIGHLIGHT);
    }

    private void tintBackground(Color color) {
        background.setColor(color);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        Color color = getColor();
        // The icon and decoration are drawn after super.draw, so they sit on top of the background
        // and borders. The batch takes this actor's colour, with alpha multiplied by the parent's.
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        batch.draw(icon, getX()+5, getY()+5);
        // Decoration between the icon and the label
        batch.draw(GameAssets.getInstance().decorationRegion, getX()+39, getY()+3);
    }

    @Override
    public void refresh() {
        background.setSize(getWidth(), getHeight());
        // With the background already as wide as the button, this x works out to 0.
        background.setPosition(getWidth()-background.getWidth(), 0f);

        // The label starts at x 45 from the constructor and fills the rest: a 200-wide button
        // gives a 155-wide label and a target text width of 155 - 4 - 10 = 141.
        label.setSize(getWidth()-label.getX(), getHeight());
        label.setTargetWidth(label.getWidth() -4f-10f);

        // Each border is 2 thick and inset 2 from the edges, so the four form a frame inside the
        // button.
        leftBorder.setSize(2f, getHeight()-4f);
        leftBorder.setPosition(2f, 2f);

        rightBorder.setSize(leftBorder.getWidth(), leftBorder.getHeight());
        rightBorder.setPosition(getWidth()-2f-rightBorder.getWidth(), 2f);

        bottomBorder.setSize(getWidth()-4f, 2f);
        bottomBorder.setPosition(2f, 2f);

        topBorder.setSize(bottomBorder.getWidth(), bottomBorder.getHeight());
        // Top border y is height - 4: the 2 inset plus its own 2 thickness.
        topBorder.setPosition(bottomBorder.getX(), getHeight()-2f-2f);
    }

    @Override
    protected void onSelect() {
        tintBackground(hoverColor);
    }

    @Override
    protected void onClick() {
        super.onClick();
        // Only an enabled button flashes; the effect gets this actor's position through
        // GameMath.absoluteX/Y and its full size.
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
        // The highlight is stopped regardless of enabled, so one started before setEnabled(false)
        // is still ended.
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
        // Disabling greys the label and borders but not the background or icon. It also stops
        // touch input from reaching the listeners.
        Color color = enabled ? Color.WHITE : GameAssets.grayMid;
        label.setColor(color);
        leftBorder.setColor(color);
        rightBorder.setColor(color);
        topBorder.setColor(color);
        bottomBorder.setColor(color);
        setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
    }

    public IconLabelButton(TextureRegion icon, String text, Label.LabelStyle style, Color normalColor, Color hoverColor) {
        super();
        this.normalColor = normalColor;
        this.hoverColor = hoverColor;
        // With layout off, the table does not place its children, and they keep the positions
        // refresh gives them.
        setLayoutEnabled(false);

        this.icon = icon;

        background = new Image(GameAssets.getInstance().knobRegion);
        add(background);

        label = new FittingLabel(text, style);
        label.setPosition(45, 3);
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

        // Applies the normal tint before the first layout, so the button starts unselected.
        onDeselect();

        // markReady must come after every child field is set, because from then on size changes
        // call refresh, which touches all of them. The explicit refresh then lays out at the
        // current size.
        markReady();
        refresh();
    }

}
