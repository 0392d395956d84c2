/*
 * A toggle badge whose white sprite child is centered on the actor, shifted by offset along x and
 * 3 units down. It draws in white only while enabled. Factory creates a new badge with the same
 * offset on each call.
 */
package render.actors;

import com.badlogic.gdx.graphics.Color;

import app.assets.GameAssets;
import app.traffic.DrawContext;
import app.ui.SpriteActor;

public class WhiteBadgeActor extends ToggleActor {

    private final SpriteActor sign = new SpriteActor(GameAssets.getInstance().whiteBadgeDrawable);

    public WhiteBadgeActor(float offset) {
        // The x origin cancels the x shift, so rotation pivots on the actor's x origin while y
        // pivots on the sprite's center.
        sign.setOrigin(sign.getWidth() / 2 - offset, sign.getHeight() / 2);
        sign.setPosition(-sign.getWidth() / 2 + offset, -sign.getHeight() / 2 - 3);
        addActor(sign);
    }

   @Override
   public void drawSign(DrawContext ctx) {
        if (this.enabledB) {
            ctx.getBatch().setColor(Color.WHITE);
            sign.drawDrawable(ctx.getBatch(), false, GameAssets.getInstance().whiteBadgeDrawable);
        }
    }

    public static class Factory extends ToggleActor.ActorFactory {

        private final float offset;

        public Factory(float offsetToCenter) {
            this.offset = offsetToCenter;
        }

        @Override
        public ToggleActor create() {
            return new WhiteBadgeActor(offset);
        }
    }

}
