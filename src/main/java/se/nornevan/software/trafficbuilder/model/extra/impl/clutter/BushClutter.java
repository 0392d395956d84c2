/*
 * Draws a bush as an AbstractWallBlock: onDragStart updates the shadow and draws a shadow pass
 * only in inner-shadow mode, while onDragEnd draws the block.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl.clutter;

import com.badlogic.gdx.graphics.Color;

import app.assets.GameAssets;
import app.traffic.DrawContext;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.impl.AbstractWallBlock;

/**
 * Scenery block, bush type.
 */
public class BushClutter extends AbstractWallBlock {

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

    public BushClutter(ExtraContext definition) {
        // One bushSide region serves as both the left and right side, and bushShadow as both
        // shadow sides. The numbers 8, 5 and 2 pass to AbstractWallBlock unchanged, with a white
        // base color.
        super(definition,
            GameAssets.getInstance().bushTop,
            GameAssets.getInstance().bushSide, GameAssets.getInstance().bushSide,
            GameAssets.getInstance().bushShadow, GameAssets.getInstance().bushShadow,
            8f, 5f, 2f,
            Color.WHITE);
        setRenderMask(6);
    }
}
