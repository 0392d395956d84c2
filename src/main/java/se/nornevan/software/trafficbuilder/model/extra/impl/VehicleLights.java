/*
 * Adds brake, parking and indicator lights to a vehicle slot. Four flags, persisted under "bl",
 * "pl", "ll" and "rl", decide in setupVehicle which light images are built from the junction
 * style's drawables. drawExtras then draws the steady lights every frame, and the indicators only
 * during the on phase of a blink timer that setDepth advances. A setter changes blinking at once,
 * but the images only change after setupVehicle runs again.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.assets.Junction;
import app.collect2.StrictMap;
import app.collect2.TypedMap;
import app.traffic.DrawContext;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import app.game.GameMath;

public class VehicleLights extends RandomVehicleSlot {

    private boolean mBraking = false;
    private boolean mParkingLights = false;
    private boolean mRightIndicator = false;
    private boolean mLeftIndicator = false;

    private LightState mLightLogic = new LightState();

    /**
     * Holds the prepared images and the blink state. Each instance starts with a random period and
     * a random point within it, so separate vehicles blink out of step.
     */
    private class LightState {

        private Image brakeLight;
        private Image parkingLight;
        private Image rightIndicator;
        private Image leftIndicator;

        private boolean blinkOn;
        private float blinkTimer;
        private float blinkPeriod;

        {
            blinkPeriod = GameMath.nextRandom() * 0.33f + 0.33f; // 0.33-0.66
            blinkTimer = GameMath.nextRandom() * blinkPeriod;
        }

        LightState() {
        }
    }

    public VehicleLights(ExtraContext p) {
        super(p);
    }

    @Override
    public void link(StrictMap context, TypedMap values) {
        super.link(context, values);

        // Each key falls back to the current flag, so a missing key keeps the value set before
        // link.
        mBraking = values.getBoolean("bl", mBraking);
        mParkingLights = values.getBoolean("pl", mParkingLights);
        mLeftIndicator = values.getBoolean("ll", mLeftIndicator);
        mRightIndicator = values.getBoolean("rl", mRightIndicator);
    }

    @Override
    protected void setupVehicle(Junction n, int rot, boolean flip) {
        super.setupVehicle(n, rot, flip);

        // Same pivot as the body layers in setupVehicle: half the length plus the x offset, half
        // the width plus the y offset.
        float x1 = n.getPadding() / 2.0f + n.getCount();
        float y1 = n.getRow() / 2.0f + n.getMinWidth();
        n.getColumn();

        // An image is prepared only when the flag is on and the style supplies a drawable.
        // Otherwise it is nulled, so drawExtras skips it. The drawables are the ones a driving
        // vehicle uses: parking is the always-lit layer (getSelectedDrawable), brake the stopped
        // layer (getOverDrawable), right and left the blinker halves (getCheckedDrawable,
        // getPressedDrawable).
        if (mParkingLights && n.getSelectedDrawable() != null) {
            mLightLogic.parkingLight = prepareImage(mLightLogic.parkingLight, x1, y1, -1, n.getSelectedDrawable(), Color.WHITE);
        } else {
            mLightLogic.parkingLight = null;
        }

        if (mBraking && n.getOverDrawable() != null) {
            mLightLogic.brakeLight = prepareImage(mLightLogic.brakeLight, x1, y1, -1, n.getOverDrawable(), Color.WHITE);
        } else {
            mLightLogic.brakeLight = null;
        }

        if (mRightIndicator && n.getCheckedDrawable() != null) {
            mLightLogic.rightIndicator = prepareSimpleImage(mLightLogic.rightIndicator, n.getCheckedDrawable());
            // Both indicators are placed so that their origin lands on (getX(), getY() - 1). Right
            // uses origin (x1, 0) at (getX() - x1, getY() - 1); left uses origin (x1, y1) at
            // (getX() - x1, getY() - y1 - 1). Each image turns with the vehicle's rotation about
            // that point.
            mLightLogic.rightIndicator.setOrigin(x1, 0);
            mLightLogic.rightIndicator.setRotation(mLogicEffect.getRotation());
            mLightLogic.rightIndicator.setPosition(getX() - x1, getY() - 1);
            mLightLogic.rightIndicator.setColor(Color.WHITE);
        } else {
            mLightLogic.rightIndicator = null;
        }

        if (mLeftIndicator && n.getPressedDrawable() != null) {
            mLightLogic.leftIndicator = prepareSimpleImage(mLightLogic.leftIndicator, n.getPressedDrawable());
            mLightLogic.leftIndicator.setOrigin(x1, y1);
            mLightLogic.leftIndicator.setRotation(mLogicEffect.getRotation());
            mLightLogic.leftIndicator.setPosition(getX() - x1, getY() - y1 - 1);
            mLightLogic.leftIndicator.setColor(Color.WHITE);
        } else {
            mLightLogic.leftIndicator = null;
        }

        // Only the brake and parking flags reach the additional lights; indicators are drawn only
        // in this class.
        if (getAdditionalLights() != null) {
            getAdditionalLights().setFlags(mBraking, mParkingLights);
        }
    }

    @Override
    public void restore(TypedMap values) {
        super.restore(values);

        // Each flag is written against FALSE, the same value the fields start with.
        values.putIfChanged("bl", mBraking, Boolean.FALSE);
        values.putIfChanged("pl", mParkingLights, Boolean.FALSE);
        values.putIfChanged("ll", mLeftIndicator, Boolean.FALSE);
        values.putIfChanged("rl", mRightIndicator, Boolean.FALSE);
    }

    @Override
    protected void drawExtras(DrawContext rc) {
        super.drawExtras(rc);

        // Parking is drawn before brake, so the brake image lands on top where the two overlap.
        if (mLightLogic.parkingLight != null) {
            mLightLogic.parkingLight.draw(rc.getBatch(), 1.0f);
        }

        if (mLightLogic.brakeLight != null) {
            mLightLogic.brakeLight.draw(rc.getBatch(), 1.0f);
        }

        // Indicators need both blinkOn and a built image, so they stay dark during off phases.
        if (mLightLogic.blinkOn) {
            if (mLightLogic.leftIndicator != null) {
                mLightLogic.leftIndicator.draw(rc.getBatch(), 1.0f);
            }

            if (mLightLogic.rightIndicator != null) {
                mLightLogic.rightIndicator.draw(rc.getBatch(), 1.0f);
            }
        }
    }

    @Override
    public void setDepth(float e) {
        super.setDepth(e);

        // The timer runs only while an indicator is on. It resets to 0 instead of subtracting the
        // period, so any overshoot is dropped. For example, period 0.5 with steps of 0.2 toggles
        // on the third step at 0.6 and then counts from 0 again.
        if (mLeftIndicator || mRightIndicator) {
            mLightLogic.blinkTimer += e;
            if (mLightLogic.blinkTimer > mLightLogic.blinkPeriod) {
                mLightLogic.blinkTimer = 0;
                mLightLogic.blinkOn = !mLightLogic.blinkOn;
            }
        }
    }

    public boolean isBraking() {
        return mBraking;
    }

    public boolean isLeftIndicator() {
        return mLeftIndicator;
    }

    public boolean isRightIndicator() {
        return mRightIndicator;
    }

    public boolean isParkingLights() {
        return mParkingLights;
    }

    /**
     * Setters change only the flag; the light images follow on the next setupVehicle.
     */
    public void setBraking(boolean mBraking) {
        this.mBraking = mBraking;
    }

    public void setLeftIndicator(boolean mLeftIndicator) {
        this.mLeftIndicator = mLeftIndicator;
    }

    public void setRightIndicator(boolean mRightIndicator) {
        this.mRightIndicator = mRightIndicator;
    }

    public void setParkingLights(boolean mParkingLights) {
        this.mParkingLights = mParkingLights;
    }

    @Override
    public void onLinked(TrafficElement src) {
        super.onLinked(src);

        // Copies all four flags from another VehicleLights; any other source leaves them
        // unchanged.
        if (src instanceof VehicleLights) {
            VehicleLights p = (VehicleLights) src;
            setLeftIndicator(p.isLeftIndicator());
            setRightIndicator(p.isRightIndicator());
            setBraking(p.isBraking());
            setParkingLights(p.isParkingLights());
        }
    }

}
