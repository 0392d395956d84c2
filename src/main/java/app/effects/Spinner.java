/*
 * Draws one cornerRegionA sprite shifted sideways by an integer offset, with no animation;
 * setActive, update and reset do nothing.
 */
package app.effects;

import app.assets.GameAssets;
import app.traffic.DrawContext;
import app.ui.SpriteActor;
import com.badlogic.gdx.graphics.Color;

public class Spinner extends Effect {

    private final Color tint;
    private final SpriteActor sprite;


    public Spinner(int offset) {
        tint = new Color();
        sprite = new SpriteActor(GameAssets.getInstance().cornerRegionA);
        // Origin and position cancel, so the sprite pivots about local (0, 0); with offset 5 its
        // centre sits 5 units right of the pivot.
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
        // Saves the batch colour in the reused tint and restores it after the draw.
        tint.set(dc.getBatch().getColor());
        this.sprite.draw(dc.getBatch(), 1f);
        dc.getBatch().setColor(tint);
    }

    @Override
    public void reset() {

    }

    public static class SpinnerFactory extends Effect.EffectFactory {
        private final int offset;
        public SpinnerFactory(int offset) {
            this.offset = offset;
        }

        @Override
        public Effect create() {
            return new Spinner(offset);
        }
    }
}
