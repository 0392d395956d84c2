/*
 * A fixed-look clutter block built from bus stop sign textures. It passes the top region, the same
 * side region twice, the same end region twice, the sizes 8, 5 and 2, and a fixed color to
 * SpecificTextureBlock3D. The above pass always draws the floor and adds the block only when the
 * renderer reports visible; selection shows the base-class preview.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl.clutter;

import com.badlogic.gdx.graphics.Color;

import se.nornevan.software.trafficbuilder.model.WorldRenderer;
import se.nornevan.software.trafficbuilder.model.extra.ExtraEffectType;
import se.nornevan.software.trafficbuilder.model.extra.impl.SpecificTextureBlock3D;
import se.nornevan.software.trafficbuilder.view.render.assets.Assets;

public class BusStopSign extends SpecificTextureBlock3D {

    public BusStopSign(ExtraEffectType type) {
        super(type,
                Assets.get().busStopSignTop,
                Assets.get().busStopSignSide,
                Assets.get().busStopSignSide,
                Assets.get().busStopSignEnd,
                Assets.get().busStopSignEnd,
                8f,
                5f,
                2f,
                Color.c
        );
        setRenderMask(6);
    }

    @Override
    public void drawAbove(WorldRenderer render) {
        drawFloor(render);
        if (render.isVisible()) {
            drawBlock(render, false);
        }
    }

    @Override
    public void drawSelection(WorldRenderer render) {
        drawPreview(render);
    }
}
