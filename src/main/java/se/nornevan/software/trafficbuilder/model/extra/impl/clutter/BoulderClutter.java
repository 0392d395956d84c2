/*
 * Draws a boulder as an AbstractWallBlock in two passes: onDragStart updates the shadow and may
 * draw an inner-shadow pass, and onDragEnd draws the block itself from the boulder textures given
 * to the superclass.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl.clutter;

import com.badlogic.gdx.graphics.Color;

import app.assets.GameAssets;
import app.traffic.DrawContext;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.impl.AbstractWallBlock;

/**
 * Scenery block, like a big stone
 */
public class BoulderClutter extends AbstractWallBlock {

    @Override
    public void onDragStart(DrawContext context) {
        // updateShadow runs on every call, even when the inner-shadow pass below is skipped.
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

    public BoulderClutter(ExtraContext definition) {
        // The three numbers pass to AbstractWallBlock unchanged, and the base color is plain
        // white, so no tint is applied.
        super(definition,
                GameAssets.getInstance().boulderTop,
                GameAssets.getInstance().boulderSideLeft, GameAssets.getInstance().boulderSideRight,
                GameAssets.getInstance().boulderShadowLeft, GameAssets.getInstance().boulderShadowRight,
                7f, 11f, 11f,
                Color.WHITE);
        setRenderMask(6);
    }
}
