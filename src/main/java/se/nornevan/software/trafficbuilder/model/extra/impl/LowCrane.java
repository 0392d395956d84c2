/*
 * Defines a crane prop made of four textured side faces around its position, one CraneArm top and
 * four shadow segments, with no per-frame behavior or play state. drawMain draws the sides and
 * drawOverlay the shadows, and updateBounds replaces the base box with a fixed square.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import se.nornevan.software.trafficbuilder.model.RenderContext;
import se.nornevan.software.trafficbuilder.model.extra.ExtraEffectType;
import se.nornevan.software.trafficbuilder.model.extra.SpecificVertObject;
import se.nornevan.software.trafficbuilder.model.extra.ShadowSegment;
import se.nornevan.software.trafficbuilder.model.extra.SideFace;
import se.nornevan.software.trafficbuilder.model.extra.CraneArm;
import se.nornevan.software.trafficbuilder.model.pathing.base.BoundingBox;
import se.nornevan.software.trafficbuilder.view.render.assets.Assets;

/**
 * Low crane.
 */
public class LowCrane extends SpecificVertObject {
    
    public LowCrane(ExtraEffectType ofType) {
        super(ofType);
        setSides(new SideFace[] { 
            new SideFace(this, Assets.getInstance().lowCraneLongSide, Assets.getInstance().lowCraneLongSideShadow, -91, 27, 91, 27, 21), 
            new SideFace(this, Assets.getInstance().lowCraneShortSide, Assets.getInstance().lowCraneShortSideShadow, 91, 27, 91, -27, 21), 
            new SideFace(this, Assets.getInstance().lowCraneLongSide, Assets.getInstance().lowCraneLongSideShadow, 91, -27, -91, -27, 21), 
            new SideFace(this, Assets.getInstance().lowCraneShortSide, Assets.getInstance().lowCraneShortSideShadow, -91, -27, -91, 27, 21) 
        });
        // Tops
        setTops(new CraneArm[] {
            new CraneArm(this, Assets.getInstance().lowCraneTop, Assets.getInstance().lowCraneTopShadow, -113, -27, 113, 27, 21)
        });
        setShadows(new ShadowSegment[] { new ShadowSegment(this), new ShadowSegment(this), new ShadowSegment(this), new ShadowSegment(this) });
        setRenderMask(24);
    }

    @Override
    public void updateBounds() {
        super.updateBounds();
        // Replaces the box the base class computed with a 400 by 400 square centered on the
        // position; at (100, 50) it spans x -100..300 and y -150..250.
        mBoundingBox.set(getX() - 200f, getY() - 200f, 400f, 400f);
    }
    
    @Override
    public void update(float dt) {
    }
    
    @Override
    public void setPlaying(boolean isPlaying) {
    }
    
    @Override
    public void drawMain(RenderContext context) {
        context.beginDefault();
        drawSides(context);
    }

    @Override
    public void drawOverlay(RenderContext context) {
        context.beginShadows();
        // Shadows go in the overlay pass, while the sides are drawn in drawMain.
        drawShadows(context);
    }

    @Override
    public BoundingBox getBoundingBox() {
        return mBoundingBox;
    }

}
