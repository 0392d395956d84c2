/*
 * Button with a text line along the top and a centered icon slot whose content is drawn in one of
 * three modes: a TextureRegion, a caller-supplied Image, or a small Label. useLabel true selects
 * the texture or image path in draw, and false selects the Label path. Each mode draws a
 * translucent copy offset by 2 pixels before the colored copy. refresh places the icon slot and
 * text by hand, since layout is disabled. Select, deselect and enable changes retint the icon, and
 * click, press and release start or stop effects at the icon's center in stage coordinates.
 */
package ui.panel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import app.assets.GameAssets;
import app.game.GameMath;
import app.ingame.EffectActor;
import app.trafficlight.Palette;
import app.ui.FittingLabel;
import app.ui.SelectableButton;

public class LabelButton extends SelectableButton {

    /**
     * Drawn 2 pixels above and to the right of the content as a drop shadow.
     */
    public static final Color shadowColor     = Palette.colorFromBytes(0, 0, 0, 60); // 24%

    public static final Color disabledColor   = Palette.colorFromBytes(255, 255, 255, 30); // 12%
    public static final Color idleColor       = Palette.colorFromBytes(255, 255, 255, 60); // 24%

    /**
     * Icon tint while selected, or while checked when setEnabled runs.
     */
    public static final Color accentColor     = Palette.colorFromBytes(243, 121, 35, 200);

    /**
     * Has no drawable; refresh sizes it to the whole button.
     */
    private final Actor background = new Image();

    private final FittingLabel textLabel;
    /**
     * Drawn only when useLabel is false; until setLabelText or the label constructors change it,
     * it shows the placeholder text.
     */
    private Label label;

    private TextureRegion texture;
    private Image imageOverride;
    /**
     * true makes draw use texture, or imageOverride when texture is null; false makes draw use
     * label.
     */
    private boolean useLabel;
    private boolean enabled = true;

    /**
     * Also tints the drawn content. setTextColor does not recolor textLabel until the next
     * setEnabled call.
     */
    private Color textColor = Color.WHITE;

    /**
     * Shows an empty region, so it acts as the layout slot and selection tint; the texture, image
     * or label is drawn at its position.
     */
    protected final Image icon;


    public TextureRegion getTexture() {
        return this.texture;
    }

    public String getText() {
        return this.textLabel.getText().toString();
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * A disabled button ignores touch and grays its text and content. On enabling, the icon tint
     * follows the checked state: accent when checked, idle otherwise.
     */
    public void setEnabled(boolean value) {
        this.enabled = value;

        this.textLabel.setColor(value ? this.textColor : GameAssets.grayMid);
        this.icon.setColor(value ? (this.isChecked() ? accentColor : idleColor) : disabledColor);
        this.setTouchable(value ? Touchable.enabled : Touchable.disabled);
    }

    /**
     * Switches to texture mode and drops any image, because draw prefers the texture when both are
     * set.
     */
    public void setTexture(TextureRegion value) {
        this.texture = value;
        this.imageOverride = null;
        this.useLabel = true;
    }

    /**
     * Clears the texture because draw uses imageOverride only when texture is null.
     */
    public void setImage(Image image) {
        this.useLabel = true;
        this.imageOverride = image;
        this.texture = null;
    }

    /**
     * Switches to Label mode; texture and image are kept but are not drawn while useLabel is
     * false.
     */
    public void setLabelText(String text) {
        this.label.setText(text);
        this.useLabel = false;
    }

    public void setTextColor(Color value) {
        this.textColor = value;
    }

    public void setLabelStyle(Label.LabelStyle value) {
        this.label.setStyle(value);
    }

    public void setText(String value) {
        this.textLabel.setText(value);
    }

    public LabelButton(TextureRegion texture, String text) {
        // Layout is disabled, so every child position comes from refresh.
        setLayoutEnabled(false);

        add(background);

        // Text label
        textLabel = new FittingLabel(text, GameAssets.getInstance().labelStyleLarge);
        textLabel.setAlignment(Align.center);
        GameMath.applyGlyphAlignment(textLabel.getGlyphLayout());
        textLabel.setText(text);
        add(textLabel);

        // Null or empty text hides the label, and refresh then centers the icon vertically instead
        // of placing it under the text.
        textLabel.setVisible(text != null && text.length() > 0);

        // Button icon
        icon = new Image(GameAssets.getInstance().emptyRegion);
        add(icon);

        this.label = new Label("NA", GameAssets.getInstance().labelSmall);
        this.label.setSize(40, 32);
        this.label.setAlignment(Align.bottom);

        this.texture = texture;
        this.imageOverride = null;

        this.useLabel = true;

        // onDeselect tints the icon, so it must run after the icon has been assigned; refresh then
        // lays out the children with the current size.
        this.markReady();
        this.onDeselect();
        this.refresh();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The superclass draws the background, text label and icon first, so the content below
        // lands on top of them.
        super.draw(batch, parentAlpha);

        if (this.useLabel) {
            if (this.texture != null) {
                final float iconX = getX() + icon.getX();
                final float iconY = getY() + icon.getY();

                // Shadow pass first, then the real draw at the icon position in the text color, or
                // gray when disabled.
                batch.setColor(shadowColor);
                batch.draw(this.texture, iconX + 2, iconY + 2);

                batch.setColor(this.isEnabled() ? this.textColor : GameAssets.grayMid);
                batch.draw(this.texture, iconX, iconY);

            } else {
                if (this.imageOverride != null) {
                    this.imageOverride.setColor(shadowColor);
                    // Centers the image inside the icon slot using its scaled size: a 48-wide slot
                    // and a 32-wide image at scale 1 give an offset of 8.
                    this.imageOverride.setPosition(
                            getX() + icon.getX() + (icon.getWidth() - this.imageOverride.getWidth() * this.imageOverride.getScaleX()) / 2f,
                            getY() + icon.getY() + (icon.getHeight() - this.imageOverride.getHeight() * this.imageOverride.getScaleY()) / 2f
                    );
                    this.imageOverride.draw(batch, parentAlpha);

                    this.imageOverride.setColor(this.isEnabled() ? this.textColor : GameAssets.grayMid);
                    this.imageOverride.draw(batch, parentAlpha);
                }
            }

        } else {
            if (!this.useLabel) {
                // Label mode uses the same shadow-then-color passes, moving the label between
                // them.
                this.label.setColor(shadowColor);
                this.label.setPosition(getX() + icon.getX() + 2, getY() + icon.getY() + 2);
                this.label.draw(batch, parentAlpha);

                this.label.setColor(this.isEnabled() ? this.textColor : GameAssets.grayMid);
                this.label.setPosition(getX() + icon.getX(), getY() + icon.getY());
                this.label.draw(batch, parentAlpha);
            }
        }
    }

    @Override
    public void refresh() {
        super.refresh();

        background.setSize(getWidth(), getHeight());

        // With text shown, the icon sits below it with a 5-pixel gap: height 100, text height 20
        // and icon height 48 give y = 27, truncated to a whole pixel.
        if (textLabel.isVisible()) {
            icon.setPosition((getWidth() - icon.getWidth()) / 2f,
                    (int) (getHeight() - textLabel.getPrefHeight() - icon.getHeight() - 5));

        } else {
            icon.setPosition((getWidth() - icon.getWidth()) / 2f, (int)((getHeight() - icon.getHeight()) / 2f));
        }

        // The text is centered horizontally and pinned to the top edge.
        textLabel.setPosition((getWidth() - textLabel.getWidth()) / 2f,
                (int) (getHeight() - textLabel.getPrefHeight()));

        // Lets the fitting label size its text to the button's full width.
        textLabel.setTargetWidth(getWidth());
    }

    @Override
    protected void onSelect() {
        // A disabled button keeps its disabled tint when selected.
        if (this.isEnabled() && icon != null) {
            icon.setColor(accentColor);
        }
    }

    @Override
    protected void onClick() {
        super.onClick();
        if (this.isEnabled()) {
            // The pulse starts at the icon's center converted to stage coordinates, and only while
            // the button is enabled.
            EffectActor.startPulse(GameMath.absoluteX(this) + icon.getX() + icon.getWidth() / 2f,
                    GameMath.absoluteY(this) + icon.getY() + icon.getHeight() / 2f);
        }
    }

    @Override
    protected void onPress() {
        super.onPress();
        if (this.isEnabled()) {
            EffectActor.startSlideIn(GameMath.absoluteX(this) + icon.getX() + icon.getWidth() / 2f,
                    GameMath.absoluteY(this) + icon.getY() + icon.getHeight() / 2f);
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if (this.isEnabled()) {
            // Ends the slide-in effect started by onPress.
            EffectActor.stopSlideIn();
        }
    }

    @Override
    protected void onDeselect() {
        // Returns the icon to the idle tint unless the button is disabled.
        if (this.isEnabled() && icon != null) {
            icon.setColor(idleColor);
        }
    }

    public Color getTextColor() {
        return this.textColor;
    }

    public Image getImage() {
        return this.imageOverride;
    }

    public String getLabelText() {
        return this.label.getText().toString();
    }

    /**
     * Builds a texture-mode button without a texture, then switches it to image mode.
     */
    public LabelButton(Image image, String text) {
        this((TextureRegion)null, text);
        this.texture = null;
        this.imageOverride = image;
        this.useLabel = true;
    }

    /**
     * Builds the base button, then swaps in the given label text and style and switches to Label
     * mode.
     */
    public LabelButton(Label.LabelStyle labelStyle, String labelText, String text) {
        this((TextureRegion)null, text);

        this.label.setText(labelText);
        this.label.setStyle(labelStyle);
        this.useLabel = false;
    }

    /**
     * Label-mode button using the small label style from the game assets.
     */
    public LabelButton(String labelText, String text) {
        this(GameAssets.getInstance().labelSmall, labelText, text);
    }
}
