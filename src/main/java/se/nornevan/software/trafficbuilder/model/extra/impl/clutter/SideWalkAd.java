package se.nornevan.software.trafficbuilder.model.extra.impl.clutter;

import com.badlogic.gdx.graphics.Color;

import se.nornevan.software.trafficbuilder.model.WorldRenderer;
import se.nornevan.software.trafficbuilder.model.extra.ExtraEffectType;
import se.nornevan.software.trafficbuilder.model.extra.impl.SpecificTextureBlock3D;
import se.nornevan.software.trafficbuilder.view.render.assets.Assets;

public class SideWalkAd extends SpecificTextureBlock3D {

    public SideWalkAd(ExtraEffectType type) {
        super(type,
                Assets.get().sideWalkAdTop,
                Assets.mirror(Assets.get().sideWalkAdSide),
                Assets.mirror(Assets.get().sideWalkAdSide),
                Assets.get().sideWalkAdEnd,
                Assets.get().sideWalkAdEnd,
                7f,
                13f,
                1f,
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
        // Selection shows the base-class preview instead of the floor and block.
        drawPreview(render);
    }
}
