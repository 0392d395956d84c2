/*
 * A fixed-look clutter block built from park bench top, front, back, left and right textures. It
 * passes the sizes 3, 30 and 9 and a fixed color to SpecificTextureBlock3D. The above pass always
 * draws the floor and draws the block only when the renderer is visible; selection uses the
 * base-class preview.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl.clutter;

import com.badlogic.gdx.graphics.Color;

import se.nornevan.software.trafficbuilder.model.WorldRenderer;
import se.nornevan.software.trafficbuilder.model.extra.ExtraEffectType;
import se.nornevan.software.trafficbuilder.model.extra.impl.SpecificTextureBlock3D;
import se.nornevan.software.trafficbuilder.view.render.assets.Assets;

public class ParkBench extends SpecificTextureBlock3D {

    public ParkBench(ExtraEffectType type) {
        super(type,
                Assets.get().parkBenchTop,
                Assets.get().parkBenchFront,
                Assets.get().parkBenchBack,
                Assets.get().parkBenchLeft,
                Assets.get().parkBenchRight,
                3f,
                30f,
                9f,
                Color.c
        );
        setRenderMask(6);
    }

    @Override
    public void drawAbove(WorldRenderer render) {
        drawFloor(render);
        // The block is skipped when not visible, but the floor above is still drawn.
        if (render.isVisible()) {
            drawBlock(render, false);
        }
    }

    @Override
    public void drawSelection(WorldRenderer render) {
        drawPreview(render);
    }
}
