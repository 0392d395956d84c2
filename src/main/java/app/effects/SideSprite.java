/*
 * Draws one barRegion sprite with no animation; setActive, update and reset do nothing, and draw4
 * restores the batch colour after drawing.
 */
package app.effects;

import app.assets.GameAssets;
import app.traffic.DrawContext;
import app.ui.SpriteActor;
import com.badlogic.gdx.graphics.Color;

public class SideSprite extends Effect {

    private final Color tint;
    private final SpriteActor sprite;


    public SideSprite() {
        tint = new Color();
        sprite = new SpriteActor(GameAssets.getInstance().barRegion);
        // Origin and position are both 38 units from the sprite's left edge, so the pivot is local
        // (0, 0) and the sprite starts 38 units to its left.
        sprite.setOrigin(38, sprite.getHeight() / 2);
        sprite.setPosition(-38, -(sprite.getHeight() / 2));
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
        tint.set(dc.getBatch().getColor());
        this.sprite.draw(dc.getBatch(), 1f);
        dc.getBatch().setColor(tint);
    }

    @Override
    public void reset() {

    }

    public static class SideSpriteFactory extends Effect.EffectFactory {
        public SideSpriteFactory() {

        }
        @Override
        public Effect create() {
            return new SideSprite();
        }
    }
}
