/*
 * A fixed 300×100 pressable banner: a translucent background image fills the button, an icon is
 * drawn at the left edge, and a left-aligned label fills the remaining width. Click and press
 * drive the EffectActor flash and highlight over the banner's absolute bounds.
 */
package app.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

import app.assets.GameAssets;
import app.game.GameMath;
import app.ingame.EffectActor;
import app.ui.FittingLabel;
import app.ui.SelectableButton;

public class MessageBanner extends SelectableButton {
    private final FittingLabel label;
    private final Actor image;
    private final TextureRegion icon;

    public MessageBanner(TextureRegion background, TextureRegion icon, String labelText) {
        super();

        this.setLayoutEnabled(false);

        this.setSize(300, 100);

        this.icon = icon;

        // Create the background image
        image = new Image(background);
        // Only the alpha of the shared translucent black is used, so the background keeps its own
        // colors.
        image.setColor(1, 1, 1, GameAssets.blackTranslucent.a);

        this.add(image);

        // add label
        label = new FittingLabel(labelText, GameAssets.getInstance().labelFull);
        // The label starts 10 pixels past the icon and ends 10 pixels short of the right edge: a
        // 64-wide icon gives x = 74 and a width of 300 − 10 − 74 = 216.
        label.setPosition(10 + icon.getRegionWidth(), (this.getHeight() - label.getHeight()) / 2);
        label.setWidth(this.getWidth() - 10 - label.getX());
        label.setTargetWidth(label.getWidth());
        label.setAlignment(Align.left);
        this.add(label);

        this.markReady();
        this.refresh();

        onDeselect();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // Resetting to white keeps the icon from picking up any tint the children drawn before it
        // left on the batch.
        batch.setColor(Color.WHITE);

        // Icon is drawn on top, vertically centered at the left edge
        batch.draw(icon, getX() + 5, getY() + (this.getHeight() - icon.getRegionHeight()) / 2);
    }

    @Override
    public void refresh() {
        super.refresh();

        // Keeps the background covering the whole banner; the label and icon positions are fixed
        // in the constructor.
        image.setSize(this.getWidth(), this.getHeight());

    }


    @Override
    protected void onSelect() {
    }

    @Override
    protected void onDeselect() {
    }

    @Override
    protected void onClick() {
        super.onClick();
        EffectActor.startFlash(GameMath.absoluteX(this), GameMath.absoluteY(this), this.getWidth(), this.getHeight());
    }

    @Override
    protected void onPress() {
        super.onPress();
        EffectActor.startHighlight(GameMath.absoluteX(this), GameMath.absoluteY(this), this.getWidth(), this.getHeight());
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        EffectActor.stopHighlight();
    }
}
