/*
 * Keeps a handle point 20 units from its owner element and tracks the direction of that offset as
 * an angle. rotateRad turns the offset vector, adds to the running radians in mOldRad and moves
 * the point. reset works the other way: it re-derives the vector and the absolute angle from
 * wherever the point now sits, then hands the difference to the subclass through onAngleChanged.
 * With offset90 the zero angle points straight up.
 */
package se.nornevan.software.trafficbuilder.model.extra;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import app.assets.GameAssets;
import app.traffic.DrawContext;
import se.nornevan.software.trafficbuilder.model.extra.impl.CornerOwnedPoint;

public abstract  class DirectionIndicator extends CornerOwnedPoint {

    private final boolean mOffset90;
    private float mCurrentAngle;
    private float mOldRad = 0;
    private final TrafficElement mParent;
    private final Vector2 mVector = new Vector2(20, 0);


    @Override
    public TrafficElement getOwner() {
        return mParent;
    }

    public DirectionIndicator( TrafficElement parent){
        this(false, parent);
    }

    public float getAngle() {
        return mCurrentAngle;
    }

    public float getAngleRad() {
        return (float) Math.toRadians(mCurrentAngle);
    }

    /**
     * Rotates by the given degrees relative to the current direction; it does not set an absolute
     * angle.
     */
    public Vector2 setAngle(float angle) {
        return rotateRad( (float) Math.toRadians(angle));
    }

    public void aimAt(float angle) {
        // Rotates by the gap between the target and the vector's current heading, e.g. a heading
        // of 10 and aimAt(30) turns 20 degrees.
        setAngle(angle - (mVector.angle() - (mOffset90 ? 90 : 0)));
    }

    /**
     * Rotate in radians
     */
    public Vector2 rotateRad( float rad ){
        mVector.rotateRad(rad);
        // mCurrentAngle is the running total in degrees, e.g. mOldRad 0 plus rad π/2 gives 90.
        mCurrentAngle= (float) Math.toDegrees(mOldRad+= rad);
        updatePosition();
        return this;
    }

    public Vector2 setAngleRad( float rad ){
        return rotateRad( rad - getAngleRad() );
    }


    public void updatePosition(){
        this.set(getOwner()).add(mVector);
    }

    @Override
    public void reset() {
        // set the vector to the current distance/angle
        mVector.set(this).sub(getOwner());

        // A point sitting on its owner gives a zero vector with no direction, so it falls back to
        // straight up.
        if( mVector.len2() == 0 ){
            mVector.set(0, 20);
        }

        mVector.setLength( 20 );

        float angleRad;

        if( mOffset90 ){
            angleRad = mVector.angleRad() - 1.5707964f;
        }else{
            angleRad = mVector.angleRad();
        }

        // Subtracting π/2 can push an atan2 angle below -π, so it is wrapped, e.g. -170° becomes
        // -260° and then 100°.
        if( angleRad < -3.1415927f ){
            angleRad += 6.2831855f;
        }

        updatePosition();
        mCurrentAngle=(float)Math.toDegrees(angleRad);
        // The subclass sees the change since the last stored angle; mOldRad then becomes the new
        // absolute base for later rotations.
        onAngleChanged( angleRad - mOldRad );
        mOldRad = angleRad;
    }

    /**
     * Hook to modify in coming angle difference
     * @param angleChange
     */
    protected abstract void onAngleChanged(float angleChange);

    @Override
    public void drawShadow(DrawContext context){
        super.drawShadow(context);

        TextureRegion glow= GameAssets.getInstance().glowRegion;

        context.getBatch().draw( glow, getOwner().x - glow.getRegionWidth()/2,
                getOwner().y - glow.getRegionHeight()/2,
                glow.getRegionWidth()/2,
                glow.getRegionHeight()/2,
                glow.getRegionWidth(),
                glow.getRegionHeight(),
                1,
                1,
                mCurrentAngle + (mOffset90 ? 90 : 0));
    }

    /**
     *
     * @param offset90 - if the direction arrow should be offset by 90 degrees
     * @param parent
     */
    public DirectionIndicator(boolean offset90, TrafficElement parent) {
        mOffset90 = offset90;
        mParent = parent;

        // create the vector at the correct angle
        mVector.set(offset90 ? 0 : 20, offset90 ? 20 : 0);
    }



}
