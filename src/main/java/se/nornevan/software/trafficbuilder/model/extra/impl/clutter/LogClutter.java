/*
 * Draws a log as an AbstractWallBlock scaled by the constructor's factor, with a light-gray tint
 * picked at random once for each instance. Drawing is split between a shadow pass in onDragStart
 * and a block pass in onDragEnd.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl.clutter;

import app.assets.GameAssets;
import app.game.GameMath;
import app.trafficlight.Palette;
import app.traffic.DrawContext;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.impl.AbstractWallBlock;

/**
 * Scenery block, like a log
 */
public class LogClutter extends AbstractWallBlock {

    @Override
    public void onDragStart(DrawContext context) {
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

    public LogClutter(ExtraContext definition, float scale) {
        // Each of the three numbers is multiplied by scale, so a scale of 2 gives 10, 42 and 24. A
        // random value of 0.5 gives grayColor(0.9). Both shadow sides use smallBlockShadow, and
        // this class stores no tint in properties.
        super(definition,
                GameAssets.getInstance().logTop,
                GameAssets.getInstance().logSideLeft, GameAssets.getInstance().logSideRight,
                GameAssets.getInstance().smallBlockShadow, GameAssets.getInstance().smallBlockShadow,
                scale * 5, scale * 21, scale * 12,
                Palette.grayColor(0.8f + GameMath.nextRandom() * 0.2f));
        setRenderMask(6);
    }
}
