/*
 * A toggle icon whose sprite child is centered on the actor, shifted by offset along x and row
 * units down. When enabled it draws in white with the active drawable; otherwise it applies the
 * disabled style to the plain drawable. Factory builds new instances with fixed arguments.
 */
package render.actors;

import com.badlogic.gdx.graphics.Color;

import app.assets.GameAssets;
import app.traffic.DrawContext;
import app.ui.SpriteActor;

public class StatusIconActor extends ToggleActor {

    private final SpriteActor sign = new SpriteActor(GameAssets.getInstance().statusIconDrawable);

    public StatusIconActor(float offset, int row) {
        // The x origin cancels the x shift, so rotation pivots on the actor's own x origin, while
        // y pivots on the sprite's vertical center.
        sign.setOrigin(sign.getWidth() / 2 - offset, sign.getHeight() / 2);
        sign.setPosition(-sign.getWidth() / 2 + offset, -sign.getHeight() / 2 - row);
        addActor(sign);
    }

   @Override
   public void drawSign(DrawContext ctx) {
        if (this.enabledB) {
            ctx.getBatch().setColor(Color.WHITE);
            sign.drawDrawable(ctx.getBatch(), false, GameAssets.getInstance().statusIconActiveDrawable);
        } else {
            ctx.applyStyle(DrawContext.disabledStyle);
            sign.drawDrawable(ctx.getBatch(), false, GameAssets.getInstance().statusIconDrawable);
        }

    }

    public static class Factory extends ToggleActor.ActorFactory {

        private final float x;
        private final int offsetY;

        public Factory(float x, int offsetY) {
            this.x = x;
            this.offsetY = offsetY;
        }

        @Override
        public ToggleActor create() {
            return new StatusIconActor(x, offsetY);
        }
    }

}
