/*
 * A rooftop fan drawn as two regions around its position: a base turned by mAngle and blades
 * turned by mFanAngle. mAngle is the placement angle in degrees, changed through the mAngleVector
 * editor handle; each handle change is converted from radians and added. The blade angle grows by
 * a fixed per-instance amount on every update. Saving writes the handle's angle under "a", and
 * loading reads that value into mAngle and rotates the handle to match. attachTo copies the angle
 * from another RoofFan.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl.clutter;

import se.ralnora.marcal.mixed.DefaultMap;
import se.ralnora.marcal.mixed.DynamicMap;
import se.nornevan.software.trafficbuilder.MathUtil;
import se.nornevan.software.trafficbuilder.model.WorldRenderer;
import se.nornevan.software.trafficbuilder.model.extra.AnglePoint;
import se.nornevan.software.trafficbuilder.model.extra.EffectWorldObject;
import se.nornevan.software.trafficbuilder.model.extra.ExtraEffectType;
import se.nornevan.software.trafficbuilder.model.logic.AngleUtil;
import se.nornevan.software.trafficbuilder.model.logic.EditorVector2;
import se.nornevan.software.trafficbuilder.model.pathing.base.BoundingBox;
import se.nornevan.software.trafficbuilder.view.render.assets.Assets;

public class RoofFan extends EffectWorldObject {

    float mAngle;
    /**
     * Computed once per instance as 1 plus four times MathUtil.random(), so neighbouring fans spin
     * at different rates.
     */
    private final float mFanSpeed = 1f + MathUtil.random() * 4f;
    private float mFanAngle = 45f;

    /**
     * Registered through setEditorPoints next to the fan itself, so turning this handle turns the
     * fan base.
     */
    final AnglePoint mAngleVector = new AnglePoint(this) {
        @Override
        protected void onAngleChanged(float angle) {
            // The change arrives in radians and is added in degrees. A change of about 0.785 adds
            // 45 to mAngle.
            mAngle += Math.toDegrees(angle);
            mAngleVector.updateVector();
        }
    };

    public RoofFan(ExtraEffectType type) {
        super(type);
        setEditorPoints(new EditorVector2[] {this, mAngleVector});
        setRenderMask(2);
    }

    @Override
    public void update(float delta) {
        // Adds mFanSpeed once per call and ignores delta, so the spin rate follows how often
        // update is called. The angle is never wrapped.
        mFanAngle += mFanSpeed;
    }

    @Override
    public void drawMain(WorldRenderer render) {
        render.beginDraw();

        // Half of r() serves both as the offset from the position and as the rotation origin
        // arguments for both regions.
        final float imageWidth = Assets.get().roofFanBase.r() / 2;
        render.getBatch().a(Assets.get().roofFanBase, getX() - imageWidth, getY() - imageWidth, imageWidth, imageWidth, Assets.get().roofFanBase.r(), Assets.get().roofFanBase.s(), 1f, 1f, mAngle);
        render.getBatch().a(Assets.get().roofFanBlades, getX() - imageWidth, getY() - imageWidth, imageWidth, imageWidth, Assets.get().roofFanBlades.r(), Assets.get().roofFanBlades.s(), 1f, 1f, mFanAngle);
    }

    @Override
    public void setPlaying(boolean play) {

    }

    @Override
    public void updateBounds() {
        super.updateBounds();
        // The handle vector is refreshed together with the box, so it follows the fan when it
        // moves.
        mAngleVector.updateVector();
        // The box is 40 by 40 around (x, y); for example, (100, 50) gives a corner of (80, 30).
        mBoundingBox.set(x - 20f, y - 20f, 40f, 40f);
    }

    @Override
    public void saveState(DefaultMap properties) {
        super.saveState(properties);
        // Saves the handle's angle rather than mAngle; loadState reads it back into mAngle.
        properties.putWarnOnOverwrite("a", mAngleVector.getAngle());
    }

    @Override
    public void loadState(DynamicMap<Integer> strings, DefaultMap properties) {
        super.loadState(strings, properties);

        // A missing "a" keeps the current mAngle.
        mAngle = properties.getFloatOrDefault("a", mAngle);
        // rotate takes radians, so the stored degree value is converted first.
        mAngleVector.rotate((float) Math.toRadians(mAngle));
        updateBounds();
    }

    @Override
    public BoundingBox getBoundingBox() {
        return mBoundingBox;
    }

    @Override
    public void attachTo(EffectWorldObject origin) {
        super.attachTo(origin);
        if (origin instanceof RoofFan) {
            // The base angle is copied directly. The handle is then turned by the lerpAngle result
            // of its current angle and the origin's angle, both converted to radians.
            mAngle = ((RoofFan) origin).mAngle;

            final float targetAngle = (float) Math.toRadians(((RoofFan) origin).mAngleVector.getAngle());
            final float currentAngle = (float) Math.toRadians(mAngleVector.getAngle());
            final float finalAngle = AngleUtil.lerpAngle(currentAngle, targetAngle);
            mAngleVector.rotate(finalAngle);
            mAngleVector.updateBounds();
        }
    }
}
