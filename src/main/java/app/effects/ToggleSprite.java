/*
 * Shows a 4 by 8 arrow that switches drawable with activation: setActive(true) selects the up
 * arrow and setActive(false) the down arrow. The constructor starts it inactive, and update and
 * reset do nothing.
 */
package app.effects;

import app.assets.GameAssets;
import app.game.GameMath;
import app.traffic.DrawContext;
import app.ui.SpriteActor;

public class ToggleSprite extends Effect {

    private final SpriteActor sprite;
    private final int variant;


    public ToggleSprite(int offset) {
        variant = (int) (GameMath.nextRandomA() * 2f);
        sprite = new SpriteActor();
        sprite.setSize(4, 8);
        sprite.setOrigin((sprite.getWidth() / 2) - offset, sprite.getHeight() / 2);
        sprite.setPosition(-(sprite.getWidth() / 2) + offset, -(sprite.getHeight() / 2));
        addActor(sprite);
        // Sets the down arrow before the first draw, since the SpriteActor is made with no region
        // argument.
        setActive(false);
    }

    @Override
    public void setActive(boolean active) {
        if (active) {
            this.sprite.setDrawable(GameAssets.getInstance().arrowDrawableUp);
            // The sprite's own setActive receives the opposite of this effect's state: false when
            // active, true when inactive.
            this.sprite.setActive(false);
        } else {
            this.sprite.setDrawable(GameAssets.getInstance().arrowDrawableDown);
            this.sprite.setActive(true);
        }
    }

    @Override
    public void update(float deltaTime) {

    }

    @Override
    public void draw4(DrawContext dc) {
        this.sprite.draw(dc.getBatch(), 1f);
    }

    @Override
    public void reset() {

    }

    public static class ToggleSpriteFactory extends Effect.EffectFactory {
        private final int offset;
        public ToggleSpriteFactory(int offset) {
            this.offset = offset;
        }

        @Override
        public Effect create() {
            return new ToggleSprite(offset);
        }
    }
}
