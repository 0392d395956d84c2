/*
 * A toggle icon drawn in a fixed tint only while enabled; when disabled it draws nothing. Its
 * sprite child is centered on the actor and shifted by offset along x and lane units up. Factory
 * creates a new instance with the same arguments on each create call.
 */
package render.actors;

import com.badlogic.gdx.graphics.Color;

import app.assets.GameAssets;
import app.traffic.DrawContext;
import app.ui.SpriteActor;

public class TintedIconActor extends ToggleActor {

    private final Color tint;
    private final int lane;

    private final SpriteActor sign;

    public TintedIconActor(float offset, int lane, Color tint) {
        this.tint = tint;
        this.lane = lane;

        sign = new SpriteActor(GameAssets.getInstance().tintedIconDrawable);
        sign.setOrigin(sign.getWidth() / 2 - offset, sign.getHeight() / 2);
        // Lane is added, so positive lanes move the sprite up. The x origin cancels the x shift,
        // so rotation pivots on the actor's x origin while y pivots on the sprite's center.
        sign.setPosition(-sign.getWidth() / 2 + offset, -sign.getHeight() / 2 + lane);
        addActor(sign);
    }

   @Override
   public void drawSign(DrawContext ctx) {
        if (this.enabledB) {
            ctx.getBatch().setColor(this.tint);
            sign.drawDrawable(ctx.getBatch(), false, GameAssets.getInstance().tintedIconDrawable);
        }
    }

    public static class Factory extends ToggleActor.ActorFactory {

        private final float offset;
        private final Color tint;
        private final int lane;

        public Factory(float offsetToCenter, int forLane, Color color) {
            this.offset = offsetToCenter;
            this.tint = color;
            this.lane = forLane;

        }

        @Override
        public ToggleActor create() {
            return new TintedIconActor(offset, lane, tint);
        }
    }

}
