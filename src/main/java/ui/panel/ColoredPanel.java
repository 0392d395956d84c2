/*
 * A selectable button drawn over a tinted background image that is resized to the button on every
 * refresh. Selecting it switches the tint from the base color to the highlight color, and
 * deselecting switches it back. Click, press and release also start a flash or a highlight effect
 * at the button's absolute position. The drawEnabled flag gates the highlight tint and those
 * effects, and it also skips the superclass click, press and release handling. Deselection is not
 * gated.
 */
package ui.panel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.assets.GameAssets;
import app.game.GameMath;
import app.ingame.EffectActor;
import app.ui.SelectableButton;

public abstract class ColoredPanel extends SelectableButton {
    private final Actor background;
    private final Color baseColor;
    private final Color highlightColor;
    private boolean drawEnabled = true;

    public ColoredPanel() {
        this(GameAssets.whiteSubtle, GameAssets.whiteSoft);
    }

    @Override
    public void refresh() {
        super.refresh();
        // Keeps the background covering the whole button after a size change. The background keeps
        // its default position at the button's origin.
        background.setSize(getWidth(), getHeight());
    }

    @Override
    protected void onSelect() {
        if (drawEnabled) {
            background.setColor(highlightColor);
        }
    }

    @Override
    protected void onClick() {
        // When drawing is off, the superclass click handling is skipped as well as the flash.
        if (drawEnabled) {
            super.onClick();
            EffectActor.startFlash(GameMath.absoluteX(this), GameMath.absoluteY(this), getWidth(), getHeight());
        }
    }

    @Override
    protected void onPress() {
        if (drawEnabled) {
            super.onPress();
            EffectActor.startHighlight(GameMath.absoluteX(this), GameMath.absoluteY(this), getWidth(), getHeight());
        }
    }

    @Override
    protected void onRelease() {
        if (drawEnabled) {
            super.onRelease();
            EffectActor.stopHighlight();
        }
    }

    @Override
    protected void onDeselect() {
        // This is not gated by drawEnabled, so the base tint returns even if drawing was turned
        // off while the button was selected.
        background.setColor(baseColor);
    }

    public boolean isDrawEnabled() {
        return drawEnabled;
    }

    public void setDrawEnabled(boolean enabled) {
        drawEnabled = enabled;
    }

    public ColoredPanel(Color baseColor, Color highlightColor) {
        setLayoutEnabled(false);
        this.baseColor = baseColor;
        this.highlightColor = highlightColor;

        // The background is added before any child a subclass adds, so scene2d draws it underneath
        // them.
        this.background = new Image(GameAssets.getInstance().knobRegion);
        this.background.setColor(baseColor);
        addActor(background);
    }
}
