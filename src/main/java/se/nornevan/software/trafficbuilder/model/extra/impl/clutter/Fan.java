/*
 * A fan with a rotatable base and a spinning blade. The base angle mAngle, in degrees, is edited
 * through a direction handle registered as an extra editor point: each handle rotation adds its
 * delta to mAngle and repositions the handle. link reads the angle under "a" and turns the handle
 * to match, while restore writes the handle's angle back. onTouchUp draws the base and the blade,
 * each rotated about the same pivot.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl.clutter;

import app.assets.GameAssets;
import app.collect2.StrictMap;
import app.collect2.TypedMap;
import app.game.GameMath;
import app.traffic.DrawContext;
import app.trafficlight.GeometryUtils;
import se.nornevan.software.trafficbuilder.model.extra.DirectionIndicator;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.Bounds;

public class Fan extends TrafficElement {

    private float mAngle;

    /**
     * Blade degrees added per setDepth call: 1 plus four times nextRandomA, chosen once per
     * instance.
     */
    private final float mFanSpeed =  4f * GameMath.nextRandomA() + 1f;
    private float mFanAngle = 45f;

    private final DirectionIndicator mAngleVector = new DirectionIndicator(this) {
        @Override
        protected void onAngleChanged (float angleRad) {
            // The handle reports radians but mAngle holds degrees, so a 0.5 rad turn adds about
            // 28.6 degrees.
            Fan.this.mAngle+=Math.toDegrees(angleRad);
            Fan.this.mAngleVector.updatePosition();
        }
    };


    @Override
    public void onLinked (TrafficElement target) {
        super.onLinked(target);
        if (target instanceof Fan) {
            this.mAngle = ((Fan) target).mAngle;

            float ta = (float) Math.toRadians(((Fan) target).mAngleVector.getAngle());
            // rotateRad applies a relative turn, so the handle is turned by the signed difference
            // between its direction and the target's.
            float a = GeometryUtils.shortestAngleRad((float) Math.toRadians(this.mAngleVector.getAngle()), ta);

            this.mAngleVector.rotateRad(a);
            this.mAngleVector.reset();

        }
    }

    @Override
    public Bounds getBounds () {
        return this.mBoundingBox;
    }


    @Override
    public void onTouchUp (DrawContext context) {
        context.endStencil();
        // getRegionWidth returns an int, so the halving truncates before the float conversion; a
        // 41-wide region gives r = 20.
        final float r = GameAssets.getInstance().fanBase.getRegionWidth() / 2;


        context.getBatch().draw(GameAssets.getInstance().fanBase,
                this.getX() - r,
                this.getY() - r,
                r, r,
                (float) GameAssets.getInstance().fanBase.getRegionWidth(), (float) GameAssets.getInstance().fanBase.getRegionHeight(),
                1f,
                1f,
                this.mAngle);


        context.getBatch().draw(GameAssets.getInstance().fanBlade,
                this.getX() - r,
                this.getY() - r,
                r, r,
                (float) GameAssets.getInstance().fanBlade.getRegionWidth(), (float) GameAssets.getInstance().fanBlade.getRegionHeight(),
                1f,
                1f,
                this.mFanAngle);


    }


    @Override
    public void setPlaying (boolean playing) {

    }

    @Override
    public void link (StrictMap id, TypedMap map) {
        super.link(id, map);
        this.mAngle = map.getFloatOr("a", this.mAngle);
        // Turns the handle by the stored angle so its direction matches mAngle; reset then
        // repositions the handle and rebuilds the 40 by 40 bounds.
        this.mAngleVector.rotateRad((float) Math.toRadians(this.mAngle));
        this.reset();
    }

    @Override
    public void restore (TypedMap map) {
        super.restore(map);
        map.putLogged("a", this.mAngleVector.getAngle());
    }

    @Override
    public void setDepth (float depth) {
        // The depth argument is ignored; each call spins the blade by mFanSpeed degrees, so the
        // spin rate depends on how often this is called.
        this.mFanAngle+=this.mFanSpeed;
    }


    @Override
    public void reset () {
        super.reset();
        this.mAngleVector.updatePosition();
        this.mBoundingBox.setBounds(x - 20, y - 20, 40, 40);
    }


    public Fan (ExtraContext context) {
        super(context);
        this.setEditorPoints(this);
        this.setExtraPoints(this.mAngleVector);
        this.setRenderMask(2);
    }

}
