/*
 * Draws a fixed arrow marker. onDragStart paints a shadow body and tip, but only during an
 * inner-shadow pass, and onDragEnd paints the base sprite near the element's position. Its bounds
 * are a 60 by 40 box centred on the position, rebuilt by reset, which link calls after loading so
 * the box follows the stored position.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl.clutter;

import app.assets.GameAssets;
import app.collect2.StrictMap;
import app.collect2.TypedMap;
import app.traffic.DrawContext;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.Bounds;

public class Arrow extends TrafficElement {





    @Override
    public Bounds getBounds () {
        return this.mBoundingBox;
    }


    @Override
    public void onDragStart (DrawContext context) {
        if (context.isInnerShadow()) {
            context.applyInnerShadowColor();
            context.endStencil();
            // The body width is -4 times the scale, so its sign flips the arrow: with scale 2 it
            // spans x+8 back to x, and with scale -2 it spans x-8 to x.
            context.getBatch().draw(GameAssets.getInstance().arrowBody, this.getX() + 4 * context.getEnvironment().getScale(), this.getY() - 10, -4 * context.getEnvironment().getScale(), 20);
            // The tip goes at the far end of the body: scale 2 puts it over x+8 to x+18, and scale
            // -2 mirrors it over x-18 to x-8; a scale of 0 takes the else branch.
            if (context.getEnvironment().getScale() > 0){
                context.getBatch().draw(GameAssets.getInstance().arrowTip, this.getX() + 4 * context.getEnvironment().getScale() + 10, this.getY() - 10, -10, 20);
            }
            else {
                context.getBatch().draw(GameAssets.getInstance().arrowTip, this.getX() + 4 * context.getEnvironment().getScale() - 10, this.getY() - 10, 10, 20);
            }
        }
    }

    @Override
    public void onDragEnd (DrawContext context) {
        context.endStencil();
        context.getBatch().draw(GameAssets.getInstance().arrowBase, this.x - 10, this.y - 14);
    }


    @Override
    public void setPlaying (boolean playing) {

    }

    @Override
    public void link (StrictMap id, TypedMap map) {
        super.link(id, map);
        this.reset();
    }

    @Override
    public void setDepth (float depth) {
        // We don't do animations in this house.
    }

    @Override
    public void reset () {
        super.reset();
        // The box is computed from x and y only here, so after a move it matches the position only
        // once reset runs again.
        this.mBoundingBox.setBounds(x - 30, y - 20, 60, 40);
    }

    public Arrow (ExtraContext context) {
        super(context);
        this.setRenderMask(6);
    }
}
