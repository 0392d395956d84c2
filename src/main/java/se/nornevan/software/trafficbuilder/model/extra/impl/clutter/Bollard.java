/*
 * A wall block that draws a bollard, with two frames picked at random from bollardFrames each time
 * an instance is constructed and the same shadow region passed twice. onDragStart draws the shadow
 * pass only on inner-shadow passes, and onDragEnd draws the block.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl.clutter;

import com.badlogic.gdx.graphics.Color;

import app.assets.GameAssets;
import app.traffic.DrawContext;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.impl.AbstractWallBlock;

public class Bollard extends AbstractWallBlock {

    @Override
    public void onDragStart (DrawContext context) {
        // The shadow is refreshed before the inner-shadow check, so it updates even on passes that
        // draw nothing.
        this.updateShadow(context);

        if (context.isInnerShadow()) {
            context.applyInnerShadowColor();
            this.drawShadowPass(context, false);
        }
    }

    @Override
    public void onDragEnd (DrawContext context) {
        this.drawBlock(context);
    }


    public Bollard (ExtraContext context) {
        super(context,
                GameAssets.getInstance().bollardRegion,
                GameAssets.pickRandomRegion(GameAssets.getInstance().bollardFrames),
                GameAssets.pickRandomRegion(GameAssets.getInstance().bollardFrames),
                GameAssets.getInstance().bollardShadowRegion,
                GameAssets.getInstance().bollardShadowRegion,
                7, 13, 1,
                Color.WHITE);
        this.setRenderMask(6);
    }
}
