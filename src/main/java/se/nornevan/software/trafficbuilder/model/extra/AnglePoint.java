/*
 * Keeps a handle at an offset from its parent object and turns that offset into an angle. A drag
 * ends in updateBounds, which reads the angle from mVector relative to the parent, stores it in
 * degrees in mCurrentAngle and in radians in mOldRad, and reports the change to onAngleChanged.
 * rotate and setAngleRadians change the angle from code without that callback. drawHandle draws
 * the arrow texture at the parent, turned by the stored angle.
 */
package se.nornevan.software.trafficbuilder.model.extra;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import se.nornevan.software.trafficbuilder.model.RenderContext;
import se.nornevan.software.trafficbuilder.model.extra.impl.ExtraEffectPoint;
import se.nornevan.software.trafficbuilder.view.graphics.assets.Assets;

/**
 * A draggable point that sets the angle of the {@link EffectWorldObject} that it belongs to.
 */
public class AnglePoint extends ExtraEffectPoint {

    private final Vector2 mVector = new Vector2(20, 0);
    /**
     * Angle in degrees; getAngle returns it and getAngleRadians converts it back, so both read the
     * same value.
     */
    private float mCurrentAngle;
    /**
     * Last angle in radians, used to work out the difference passed to onAngleChanged.
     */
    private float mOldRad = 0;

    private final boolean mOffset90;
    private final EffectWorldObject mParent;

    public AnglePoint(final EffectWorldObject obj) {
        this(false, obj);
    }

    public AnglePoint(final boolean offset90, final EffectWorldObject obj) {
        mOffset90 = offset90;
        mParent = obj;
        // Passes 0 and 20 in swapped order when offset90 is set.
        mVector.a(offset90 ? 0 : 20, !offset90 ? 0 : 20);
    }

    public void updateVector() {
        a(getParent()).c(mVector);
    }

    public void rotate(final float rad) {
        mVector.g(rad);
        mOldRad += rad;
        mCurrentAngle = (float)Math.toDegrees(mOldRad);
        updateVector();
    }

    public void setAngleRadians(final float rad) {
        // Rotates by the difference from the current angle; e.g. a current 0.5 rad and a target of
        // 1.2 rad rotate by 0.7. This goes through rotate, so onAngleChanged is not called.
        rotate(rad - getAngleRadians());
    }

    @Override
    public void updateBounds() {
        mVector.a(this).b(getParent()).d(20);
        float angle;
        if (mOffset90) {
            angle = mVector.h() - 1.5707964f;
        } else {
            angle = mVector.h();
        }
        // Wrap the angle back above -PI
        if (angle < -3.1415927f) {
            angle = angle + 6.2831855f;
        }

        updateVector();
        mCurrentAngle = (float)Math.toDegrees(angle);
        // Must run before mOldRad is overwritten, since the difference is taken against the
        // previous angle.
        onAngleChanged(angle - mOldRad);
        mOldRad = angle;
    }


    @Override
    public EffectWorldObject getParent() {
        return mParent;
    }


    @Override
    public void drawHandle(final RenderContext context) {
        super.drawHandle(context);
        final TextureRegion texture = Assets.getInstance().angleArrow;
        // Adds 90 degrees back when offset90 is set, matching the subtraction in updateBounds.
        context.getBatch().a(texture, getParent().x - texture.r() / 2, getParent().y - texture.s() / 2,
                texture.r() / 2, texture.s() / 2,
                texture.r(), texture.s(),
                1, 1, mCurrentAngle + (mOffset90 ? 90 : 0));
    }

    /** Return the current angle in degrees */
    public float getAngle() {
        return mCurrentAngle;
    }

    /** Return the current angle in radians */
    public float getAngleRadians() {
        return (float)Math.toRadians(mCurrentAngle);
    }

    /** An opportunity for subclasses to handle angle changes */
    protected void onAngleChanged(final float radDiff) {}
}
