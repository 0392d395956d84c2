/*
 * Draws one cornerRegionB sprite shifted sideways by an integer offset, with no animation;
 * setActive, update and reset do nothing.
 */
package app.effects;

import app.assets.GameAssets;
import app.traffic.DrawContext;
import app.ui.SpriteActor;
import com.badlogic.gdx.graphics.Color;

public class PlainSprite extends Effect {

    private final Color tint;
    private final SpriteActor sprite;


    public PlainSprite(int offset) {
        tint = new Color();
        sprite = new SpriteActor(GameAssets.getInstance().cornerRegionB);
        // Origin and position cancel, so the sprite rotates about local (0, 0) while the offset
        // moves it right, or left for a negative offset.
        sprite.setOrigin((sprite.getWidth() / 2) - offset, sprite.getHeight() / 2);
        sprite.setPosition(-(sprite.getWidth() / 2) + offset, -(sprite.getHeight() / 2));
        addActor(sprite);
    }

    @Override
    public void setActive(boolean active) {

    }

    @Override
    public void update(float deltaTime) {

    }

    @Override
    public void draw4(DrawContext dc) {
        // Saves the batch colour into the reused tint and restores it after the sprite draws, so
        // nothing the draw changes carries into later draws.
        tint.set(dc.getBatch().getColor());
        this.sprite.draw(dc.getBatch(), 1f);
        dc.getBatch().setColor(tint);
    }

    @Override
    public void reset() {

    }

    public static class PlainSpriteFactory extends Effect.EffectFactory {
        private final int offset;
        public PlainSpriteFactory(int offset) {
            this.offset = offset;
        }

        @Override
        public Effect create() {
            return new PlainSprite(offset);
        }
    }
}
