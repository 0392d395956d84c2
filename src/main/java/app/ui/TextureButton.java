/*
 * Selectable button drawn from textures instead of child actors, sized to its idle texture. draw
 * paints the active texture while checked and the idle one otherwise, at half brightness when
 * disabled. onSelect and onDeselect are empty, so the picture follows only the checked state from
 * setChecked. Press starts a sliding effect and click a pulse at the button's absolute centre plus
 * the offsets, only while enabled, and release always stops the slide.
 */
package app.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import app.ingame.EffectActor;
import app.game.GameMath;

public class TextureButton extends SelectableButton {
    private final TextureRegion idleTexture;
    private final TextureRegion activeTexture;
    private final TextureRegion effectTexture;
    private final float offsetX;
    private final float offsetY;
    private boolean enabled = true;
    
    public TextureButton(TextureRegion idleTexture, TextureRegion activeTexture, TextureRegion effectTexture) {
        this(idleTexture, activeTexture, effectTexture, 0f, 0f);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        TextureRegion draw;
        if(isEnabled()) {
            batch.setColor(1, 1, 1, 1);
            // Both branches choose the texture by checked state; only the batch colour differs
            // with enabled.
            draw = isChecked() ? activeTexture : idleTexture;
        } else {
            batch.setColor(0.5f, 0.5f, 0.5f, 1);
            draw = isChecked() ? activeTexture : idleTexture;
        }
        // Either texture is centred using the idle texture's size, so an active texture of another
        // size is shifted by the same amount.
        batch.draw(draw,
                getX() + (getWidth()-idleTexture.getRegionWidth())/2f,
                getY() + (getHeight()-idleTexture.getRegionHeight())/2f);
    }

    @Override
    protected void onSelect() {
    }

    @Override
    protected void onClick() {
        super.onClick();
        // The pulse is placed at the button's absolute centre shifted by offsetX and offsetY;
        // nothing starts when disabled.
        if(isEnabled())
            EffectActor.startRegionPulse(effectTexture, GameMath.absoluteX(this)+getWidth()/2f+offsetX, GameMath.absoluteY(this)+getHeight()/2f+offsetY);
    }

    @Override
    protected void onPress() {
        super.onPress();
        if(isEnabled())
            EffectActor.startRegionSlide(effectTexture, GameMath.absoluteX(this)+getWidth()/2f+offsetX, GameMath.absoluteY(this)+getHeight()/2f+offsetY);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Stops the slide unconditionally, so one begun before disabling still ends.
        EffectActor.stopRegionSlide();
    }

    @Override
    protected void onDeselect() {
    }

    /**
     * Offset of the effect against the middle of the button
     * @param idleTexture icon when idle
     * @param activeTexture icon when active
     * @param effectTexture texture to show as an effect
     * @param offsetX effect offset from the center (X)
     * @param offsetY effect offset from the center (Y)
     */
    public TextureButton(TextureRegion idleTexture, TextureRegion activeTexture, TextureRegion effectTexture, float offsetX, float offsetY) {
        super();
        this.idleTexture = idleTexture;
        this.activeTexture = activeTexture;
        this.effectTexture = effectTexture;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        // ready is still false here, so this setSize does not trigger refresh.
        setSize(idleTexture.getRegionWidth(), idleTexture.getRegionHeight());
        setTouchable(Touchable.enabled);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        // Changes only the draw colour and whether effects start. Touchability is left as is, so
        // input still reaches the SelectableButton listeners and the click sound plays.
        this.enabled = enabled;
    }
}
