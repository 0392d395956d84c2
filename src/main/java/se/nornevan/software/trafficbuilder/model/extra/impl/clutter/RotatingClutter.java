/*
 * Draws a rotatable two-layer piece of scenery whose angle, in degrees, is held in mAngle and
 * edited through a DirectionIndicator handle. Turning the handle adds the change to mAngle. link
 * reads the angle from property "a" and turns the handle to match, and restore saves the handle's
 * angle. reset centers a fixed 40 by 40 box on the position, and onDragEnd draws both layers
 * rotated by mAngle with a random gray tint.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl.clutter;

import com.badlogic.gdx.graphics.Color;

import app.assets.GameAssets;
import app.collect2.StrictMap;
import app.collect2.TypedMap;
import app.game.GameMath;
import app.trafficlight.GeometryUtils;
import app.trafficlight.Palette;
import app.traffic.DrawContext;
import se.nornevan.software.trafficbuilder.model.extra.DirectionIndicator;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.Bounds;

/**
 * Scenery clutter bit that can be rotated in the editor.
 */
public class RotatingClutter extends TrafficElement {

    /**
     * A random gray picked once in the constructor; link and restore do not store it.
     */
    private final Color mColor;
    private float mAngle;

    private final DirectionIndicator mAngleVector = new DirectionIndicator(this) {

        @Override
        protected void onAngleChanged(float angle) {
            // The handle reports its change in radians, while mAngle and the draw calls use
            // degrees, so the change is converted and added: a turn of about 1.5708 radians adds
            // 90.
            mAngle += Math.toDegrees(angle);
            mAngleVector.updatePosition();
        }
    };

    @Override
    public void onLinked(TrafficElement element) {
        super.onLinked(element);
        if (element instanceof RotatingClutter) {
            RotatingClutter linked = (RotatingClutter) element;
            // mAngle is copied directly. The handle is then turned by the shortest signed
            // difference so that it points the same way as the linked handle, and is reset after
            // that.
            this.mAngle = linked.mAngle;
            final float linkAngle = (float) Math.toRadians(linked.mAngleVector.getAngle());
            final float thenAngle = (float) Math.toRadians(mAngleVector.getAngle());
            float diff = GeometryUtils.shortestAngleRad(thenAngle, linkAngle);
            mAngleVector.rotateRad(diff);
            mAngleVector.reset();
        }
    }

    @Override
    public Bounds getBounds() {
        return mBoundingBox;
    }

    @Override
    public void setPlaying(boolean playing) {
        // Visual only...
    }

    @Override
    public void onDragEnd(DrawContext context) {
        // Paint clutter
        context.setTintedColor(mColor);
        // The origin 10,10 is the center of the 20 by 20 quad, so the sprite rotates about the
        // element's position. The top layer is drawn one unit lower on y than the base.
        context.getBatch().draw(GameAssets.getInstance().rotatingBase, getX() - 10.0f, getY() - 10.0f, 10, 10, 20, 20, 1, 1, mAngle);
        context.getBatch().draw(GameAssets.getInstance().rotatingTop, getX() - 10.0f, getY() - 10.0f - 1, 10, 10, 20, 20, 1, 1, mAngle);
    }

    @Override
    public void setDepth(float depth) {

    }

    @Override
    public void link(StrictMap map, TypedMap properties) {
        super.link(map, properties);
        mAngle = properties.getFloatOr("a", mAngle);
        // Turns the handle from its current direction by the loaded angle, in radians. reset then
        // updates the handle position and the bounds.
        mAngleVector.rotateRad( (float) Math.toRadians(mAngle));
        reset();
    }

    @Override
    public void restore(TypedMap properties) {
        super.restore(properties);
        // Saves the handle's angle rather than mAngle; link reads this value back into mAngle.
        properties.putLogged("a", mAngleVector.getAngle());
    }

    @Override
    public void reset() {
        super.reset();
        mAngleVector.updatePosition();
        // The box is 40 by 40 and centered on x,y; at 100,50 it spans 80 to 120 on x and 30 to 70
        // on y.
        mBoundingBox.setBounds(x-20, y-20, 40, 40);
    }

    public RotatingClutter(ExtraContext definition) {
        super(definition);
        mColor = Palette.grayColor(0.8f + GameMath.nextRandom() * 0.2f);

        // The element itself is the editor point and the angle handle is an extra point; the
        // render mask here is 4, not the 6 used by the wall-block clutters.
        setEditorPoints(this);
        setExtraPoints(mAngleVector);

        setRenderMask(4);
    }
}
