/*
 * Draws a pebble as an AbstractWallBlock with a white base color: onDragStart updates the shadow
 * and draws an inner-shadow pass when that mode is on, and onDragEnd draws the block.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl.clutter;

import com.badlogic.gdx.graphics.Color;

import app.assets.GameAssets;
import app.traffic.DrawContext;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.impl.AbstractWallBlock;

/**
 * Scenery block, like a small stone
 */
public class PebbleClutter extends AbstractWallBlock {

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

    public PebbleClutter(ExtraContext definition) {
        // The numbers 3, 30 and 9 pass to AbstractWallBlock unchanged, together with separate left
        // and right pebble shadows.
        super(definition,
                GameAssets.getInstance().pebbleTop,
                GameAssets.getInstance().pebbleSideLeft, GameAssets.getInstance().pebbleSideRight,
                GameAssets.getInstance().pebbleShadowLeft, GameAssets.getInstance().pebbleShadowRight,
                3f, 30f, 9f,
                Color.WHITE);
        setRenderMask(6);
    }
}
