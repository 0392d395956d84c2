/*
 * Draws one sprite from a given region, shifted sideways by a float offset, with no animation.
 * setActive, update and reset do nothing, and draw4 puts the batch colour back after drawing.
 */
package app.effects;

import app.traffic.DrawContext;
import app.ui.SpriteActor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class OffsetSprite extends Effect {

    private final Color tint;
    private final SpriteActor sprite;


    public OffsetSprite(TextureRegion region, float offset) {
        tint = new Color();
        sprite = new SpriteActor(region);
        // Origin and position cancel, so the pivot stays at local (0, 0); a 10-wide region with
        // offset 4 sits at x = -1 with origin x 1.
        sprite.setOrigin((sprite.getWidth() / 2) - offset, sprite.getHeight() / 2);
        sprite.setPosition(-(sprite.getWidth() / 2) + offset, -(sprite.getHeight() / 2));
        addActor(sprite);
    }


    @Override
    public void setActive(boolean on) {

    }

    @Override
    public void update(float deltaTime) {

    }

    @Override
    public void draw4(DrawContext dc) {
        // Reuses one Color, so saving the batch colour creates no object per frame.
        tint.set(dc.getBatch().getColor());
        sprite.draw(dc.getBatch(), 1f);
        dc.getBatch().setColor(tint);
    }

    @Override
    public void reset() {

    }

    public static class OffsetSpriteFactory extends Effect.EffectFactory {
        private final TextureRegion region;
        private final float offset;
        public OffsetSpriteFactory(TextureRegion region, float offset) {
            this.offset = offset;
            this.region = region;
        }

        @Override
        public Effect create() {
            return new OffsetSprite(region, offset);
        }
    }
}
