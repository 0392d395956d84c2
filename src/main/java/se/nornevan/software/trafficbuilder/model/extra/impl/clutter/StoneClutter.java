/*
 * Draws a stone as an AbstractWallBlock scaled by the constructor's factor, with a light-gray tint
 * picked at random once for each instance. onDragStart updates the shadow and may draw an
 * inner-shadow pass, and onDragEnd draws the block.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl.clutter;

import app.assets.GameAssets;
import app.game.GameMath;
import app.trafficlight.Palette;
import app.traffic.DrawContext;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.impl.AbstractWallBlock;

/**
 * Scenery block, like a solid stone
 */
public class StoneClutter extends AbstractWallBlock {

    @Override
    public void onDragStart(DrawContext context) {
        // Runs on every call, even when the inner-shadow pass below is skipped.
        updateShadow(context);
        if(context.isInnerShadow()) {
            context.applyInnerShadowColor();
            drawShadowPass(context, false);
        }
    }

    @Override
    public void onDragEnd(DrawContext context) {
        drawBlock(context);
    }

    public StoneClutter(ExtraContext definition, float scale) {
        // Each of the three numbers is multiplied by scale, so a scale of 1.5 gives 7.5, 31.5 and
        // 18. A random value of 0.25 gives grayColor(0.85). Both shadow sides share
        // smallBlockShadow.
        super(definition,
                GameAssets.getInstance().stoneTop,
                GameAssets.getInstance().stoneSideLeft, GameAssets.getInstance().stoneSideRight,
                GameAssets.getInstance().smallBlockShadow, GameAssets.getInstance().smallBlockShadow,
                scale * 5, scale * 21, scale * 12,
                Palette.grayColor(0.8f + GameMath.nextRandom() * 0.2f));
        setRenderMask(6);
    }
}
