/*
 * Draws one sprite whose frame, tint and visibility are rolled once at construction: a random
 * pointer frame, a colour from the tree palette and a visibility flag. The sprite sits 15 units to
 * the right of the pivot. setActive, update and reset do nothing, so the rolls never change.
 */
package app.effects;

import app.assets.GameAssets;
import app.game.GameMath;
import app.trafficlight.Palette;
import app.traffic.DrawContext;
import app.ui.SpriteActor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class RandomSprite extends Effect {

    private final Color tint;
    private final SpriteActor sprite;


    public RandomSprite() {
        tint = new Color();
        sprite = new SpriteActor((TextureRegion) GameMath.randomArrayElement(GameAssets.getInstance().pointerFrames));
        sprite.setOrigin((sprite.getWidth() / 2) - 15, sprite.getHeight() / 2);
        sprite.setPosition(-(sprite.getWidth() / 2) + 15, -(sprite.getHeight() / 2));
        sprite.setColor(Palette.TREE_PALETTE.pickColor());
        // Visible when the random factor exceeds 0.4.
        sprite.setVisible(GameMath.nextRandomA() > 0.4f);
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
        // Saves and restores the batch colour around the draw using the reused tint.
        tint.set(dc.getBatch().getColor());
        this.sprite.draw(dc.getBatch(), 1f);
        dc.getBatch().setColor(tint);
    }

    @Override
    public void reset() {

    }

    public static class RandomSpriteFactory extends EffectFactory {
        public RandomSpriteFactory() {

        }
        @Override
        public Effect create() {
            return new RandomSprite();
        }
    }
}
