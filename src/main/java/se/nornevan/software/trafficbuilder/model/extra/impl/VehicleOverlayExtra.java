/*
 * Places a layered sprite stack, built from a RoadType's Junction, at an element position while
 * playing, and draws a red rotatable marker while editing. link reads the settings from property
 * keys "c", "a", "sc" and "b", and restore writes them back. setPlaying(true) rolls mChance, fills
 * imageGroup with the lower, middle, upper, shadow and roof layers, and sets mHasVehicle. The
 * three drag callbacks draw those layers only while mPlay and mHasVehicle are both set, and
 * setDepth advances the roof effect and the bobbing offset each frame. The marker's rotation in
 * degrees is the one stored angle: every layer and the direction indicator take their rotation
 * from it.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import app.assets.GameAssets;
import app.assets.Junction;
import app.assets.RoadType;
import app.effects.Effect;
import app.game.GameMath;
import app.traffic.DrawContext;
import app.trafficlight.VehicleGroup;
import app.ui.SpriteActor;
import app.collect2.StrictMap;
import app.collect2.TypedMap;
import se.nornevan.software.trafficbuilder.model.extra.DirectionIndicator;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.Bounds;

public class VehicleOverlayExtra extends TrafficElement {

    /**
     * Shared by all instances, so its contents are only meaningful within a single setPlaying
     * call.
     */
    private static final Vector2 tempVector = new Vector2();

    private final Image mLogicEffect;
    private final DirectionIndicator mAngleVector;

    /**
     * Spawn probability for each setPlaying(true). A value of 1 or more always spawns; 0.3 spawns
     * only when GameMath.nextRandomA() returns less than 0.3.
     */
    private float mChance = 0.3f;
    private boolean mPlay = false;
    /**
     * Set only after setPlaying(true) has built the layers, and every playing draw checks it.
     */
    private boolean mHasVehicle;
    /**
     * Handed to junction.setBackColor, then used as the tint of the lower, middle and upper
     * layers; the shadow is not tinted.
     */
    private final Color mColor = new Color();
    /**
     * Decides whether restore writes "sc"; a vehicle filled in by default inside setPlaying leaves
     * it false.
     */
    private boolean mUsesSpecificVehicle = false;
    private boolean simulateBobbing = true;

    /**
     * Layer actors are reused across setPlaying calls and set to null when the junction lacks that
     * layer, which makes onDragEnd skip them.
     */
    private SpriteActor mOverBack;
    private SpriteActor mMiddleBack;
    private SpriteActor mShadow;
    private SpriteActor mLowerBack;

    private Effect mRoofDetail;
    private RoadType mSpecificVehicle;
    private final Group imageGroup = new VehicleGroup();
    private int shadowFactor;

    /**
     * Each axis gets its own period (random value plus 2) and starting phase. For example, a draw
     * of 0.5 gives a period of 2.5, and a second draw of 0.5 starts the tick at 1.25, which is
     * half a cycle.
     */
    private final float waveMaxX = GameMath.nextRandomA() + 2f;
    private float waveTickX = GameMath.nextRandomA() * waveMaxX;

    private final float waveMaxY = GameMath.nextRandomA() + 2f;
    private float waveTickY = GameMath.nextRandomA() * waveMaxY;

    /**
     * True only when the junction is vehicleSprite108; it enables the extra line drawn in onDrag
     * and onDragEnd.
     */
    private boolean hasSail = false;

    public VehicleOverlayExtra(ExtraContext context) {
        super(context);
        // The marker is 80 by 30 and pivots on its centre; layers later reuse its 80 width for
        // their pivot x.
        mLogicEffect = new Image(GameAssets.getInstance().editorMarker);
        mLogicEffect.setSize(80f, 30f);
        mLogicEffect.setOrigin(mLogicEffect.getWidth() / 2f, mLogicEffect.getHeight() / 2f);
        mLogicEffect.setColor(Color.RED);

        // rotateBy is relative, so each angle reported in radians is added to the marker's current
        // rotation after conversion to degrees.
        mAngleVector = new DirectionIndicator(this) {
            @Override
            protected void onAngleChanged(float angle) {
                getLogicEffect(VehicleOverlayExtra.this).rotateBy((float) Math.toDegrees(angle));
            }
        };

        setEditorPoints(this);
        setExtraPoints(mAngleVector);
        setRenderMask(6);
    }

    /**
     * Copies chance, angle, vehicle choice and bobbing from a linked overlay. The indicator is
     * turned by the same angle, converted to radians, so it matches the marker.
     */
    @Override
    public void onLinked(TrafficElement link) {
        super.onLinked(link);

        if (link instanceof VehicleOverlayExtra) {
            VehicleOverlayExtra overlayExtra = (VehicleOverlayExtra) link;
            setChance(overlayExtra.getChance());
            mLogicEffect.setRotation(overlayExtra.mLogicEffect.getRotation());
            mAngleVector.rotateRad((float) Math.toRadians(mLogicEffect.getRotation()));

            mUsesSpecificVehicle = overlayExtra.mUsesSpecificVehicle;
            mSpecificVehicle = overlayExtra.mSpecificVehicle;
            simulateBobbing = overlayExtra.simulateBobbing;
        }
    }

    /**
     * Gives the anonymous indicator subclass access to the marker.
     */
    static Image getLogicEffect(VehicleOverlayExtra me) {
        return me.mLogicEffect;
    }

    /**
     * The box is the 160 by 160 square set in reset.
     */
    @Override
    public Bounds getBounds() {
        return mBoundingBox;
    }

    /**
     * Runs only in the glow pass. The shadow's x is the group x plus scale times shadowFactor,
     * minus its origin; for example, 100 + 2 × 3 − 40 = 66.
     */
    @Override
    public void onDragStart(DrawContext context) {
        if (mPlay && mHasVehicle && context.isGlowing()) {
            context.endStencil();
            context.applyGlowColor();

            mShadow.setX(imageGroup.getX() + context.getEnvironment().getScale() * shadowFactor - mShadow.getOriginX());
            mShadow.draw(context.getBatch(), 1f);
        }
    }

    /**
     * Sail vehicles get a line drawn 3 below the group, 2 high, with a width of the region height
     * times the environment scale.
     */
    @Override
    public void onDrag(DrawContext context) {
        if (mPlay && mHasVehicle && hasSail) {
            context.applyGlowColor();

            context.getBatch().draw(GameAssets.getInstance().lineRegion, imageGroup.getX(), imageGroup.getY() - 3,
                    GameAssets.getInstance().lineRegion.getRegionHeight() * context.getEnvironment().getScale(), 2f);
        }
    }

    /**
     * Layers are drawn bottom to top, and the base colour is reset after each one so a tint does
     * not carry into the next. The lower layer is drawn only in the stroked pass.
     */
    @Override
    public void onDragEnd(DrawContext context) {
        if (mPlay) {

            if (mHasVehicle) {
                context.endStencil();

                if (mLowerBack != null && context.isStroked()) {
                    mLowerBack.draw(context.getBatch(), 1f);
                    context.resetBaseColor();
                }

                if (mMiddleBack != null) {
                    mMiddleBack.draw(context.getBatch(), 1f);
                    context.resetBaseColor();
                }

                if (mOverBack != null) {
                    mOverBack.draw(context.getBatch(), 1f);
                    context.resetBaseColor();
                }

                if (mRoofDetail != null) {
                    mRoofDetail.draw4(context);
                    context.resetBaseColor();
                }

                if (hasSail) {
                    context.getBatch().draw(GameAssets.getInstance().lineRegion, imageGroup.getX() - 1f, imageGroup.getY() - 2
                        - GameAssets.getInstance().lineRegion.getRegionHeight());
                }
            }
        } else {
            // In edit mode only the marker is drawn.
            mLogicEffect.draw(context.getBatch(), 1f);
        }
    }

    @Override
    public void setPlaying(boolean play) {
        mPlay = play;
        if (play) {
            // Clearing first keeps actors from a previous play out of the group.
            imageGroup.clear();
            imageGroup.setPosition(x, y);

            if ((mChance >= 1f || GameMath.nextRandomA() < mChance)) {
                // With no vehicle set, the first definition is used, but mUsesSpecificVehicle
                // stays false.
                if (mSpecificVehicle == null) {
                    mSpecificVehicle = GameAssets.getInstance().seaVehicleDefinitions[0];
                }

                Junction junction = getSpecificVehicle().getJunction();
                hasSail = junction == GameAssets.getInstance().vehicleSprite108;

                int lane = getSpecificVehicle().getLanes();
                // A negative lane count means a random index into the region lookups; with 4
                // lookups and a draw of 0.6, the lane is 2.
                if (lane < 0 && junction.getRegionLookups() != null) {
                    lane = (int) (GameMath.nextRandomA() * junction.getRegionLookups().length);
                }

                junction.setBackColor(mColor);

                shadowFactor = junction.getColumn() - 1;

                // The middle layer is lifted by the junction height, and the upper layer and roof
                // by the column.
                int yOffset = junction.getHeight();
                int xOffset = junction.getColumn();

                // Lower layers
                if (junction.isEnabled()) {
                    if (mLowerBack == null) {
                        mLowerBack = new SpriteActor();
                    }

                    mLowerBack.setDrawable(junction.getHighlightDrawable());
                    mLowerBack
                            .setSize(junction.getHighlightDrawable().getRegion().getRegionWidth(), junction.getHighlightDrawable().getRegion().getRegionHeight());
                    // Pivot x is the marker width rather than the layer's own width, so all layers
                    // turn about the same point. The position of minus the origin puts that pivot
                    // on the group origin.
                    mLowerBack.setOrigin(mLogicEffect.getWidth() / 2f, mLowerBack.getHeight() / 2f);
                    mLowerBack.setRotation(mLogicEffect.getRotation());
                    mLowerBack.setPosition(-mLowerBack.getOriginX(), -mLowerBack.getOriginY());
                    mLowerBack.setColor(mColor);
                    imageGroup.addActor(mLowerBack);
                } else {
                    mLowerBack = null;
                }

                // Middle layer
                if (junction.isActive()) {
                    if (mMiddleBack == null) {
                        mMiddleBack = new SpriteActor();
                    }

                    mMiddleBack.setDrawable(junction.getFocusDrawable());
                    mMiddleBack.setSize(junction.getFocusDrawable().getRegion().getRegionWidth(), junction.getFocusDrawable().getRegion().getRegionHeight());
                    mMiddleBack.setOrigin(mLogicEffect.getWidth() / 2f, mMiddleBack.getHeight() / 2f);
                    mMiddleBack.setRotation(mLogicEffect.getRotation());
                    mMiddleBack.setPosition(-mMiddleBack.getOriginX(), -mMiddleBack.getOriginY() - yOffset);
                    mMiddleBack.setColor(mColor);
                    imageGroup.addActor(mMiddleBack);
                } else {
                    mMiddleBack = null;
                }

                // Upper layer
                if (junction.getAltRegionLookup() != null) {
                    if (mOverBack == null) {
                        mOverBack = new SpriteActor();
                    }

                    Junction.SegmentStyle segmentStyle = junction.getRegionLookups()[lane];
                    mOverBack.setDrawable(segmentStyle.getBackground());
                    mOverBack.setSize(segmentStyle.getBackground().getRegion().getRegionWidth(), segmentStyle.getBackground().getRegion().getRegionHeight());
                    mOverBack.setOrigin(mLogicEffect.getWidth() / 2f, mOverBack.getHeight() / 2f);
                    mOverBack.setRotation(mLogicEffect.getRotation());
                    mOverBack.setPosition(-mOverBack.getOriginX(), -mOverBack.getOriginY() - xOffset);
                    mOverBack.setColor(mColor);
                    imageGroup.addActor(mOverBack);
                } else {
                    mOverBack = null;
                }

                // The shadow is always built, and onDragStart later overrides its x.
                if (mShadow == null) {
                    mShadow = new SpriteActor();
                }

                mShadow.setDrawable(junction.getUpDrawable());
                mShadow.setSize(junction.getUpDrawable().getRegion().getRegionWidth(), junction.getUpDrawable().getRegion().getRegionHeight());
                mShadow.setOrigin(mLogicEffect.getWidth() / 2f, mShadow.getHeight() / 2f);
                mShadow.setRotation(mLogicEffect.getRotation());
                mShadow.setPosition(-mShadow.getOriginX(), -mShadow.getOriginY());

                imageGroup.addActor(mShadow);

                if (junction.isPressed()) {
                    Effect.EffectFactory textStyle = junction.getTextStyle();
                    // The roof origin is half the upper layer's width (integer-divided), minus
                    // count and index, rotated by the marker angle. A width of 60, count 5 and
                    // index 3 give an origin of (22, 0) at angle 0.
                    tempVector.set((int) mOverBack.getWidth() / 2 - junction.getCount() - junction.getIndex(), 0);
                    tempVector.rotate(mLogicEffect.getRotation());
                    // A new roof effect is created on every play; it is active only for one-way
                    // vehicles.
                    mRoofDetail = textStyle.create();
                    mRoofDetail.setOrigin(tempVector.x, tempVector.y);
                    mRoofDetail.setRotation(mLogicEffect.getRotation());
                    mRoofDetail.setPosition(-mRoofDetail.getOriginX(), -mRoofDetail.getOriginY() - xOffset);

                    mRoofDetail.setActive(mSpecificVehicle.isOneWay());
                    imageGroup.addActor(mRoofDetail);
                } else {
                    mRoofDetail = null;
                }

                mHasVehicle = true;

            } else {
                // A failed chance roll leaves no vehicle, so nothing is drawn while playing.
                mHasVehicle = false;
            }
        } else {
            mHasVehicle = false;
        }
    }

    @Override
    public void link(StrictMap cache, TypedMap properties) {
        super.link(cache, properties);
        // A missing "c" keeps the current chance, and a missing "a" resets the angle to 0.
        mChance = properties.getFloatOr("c", mChance);
        mLogicEffect.setRotation(properties.getFloatOr("a", 0));
        // An "sc" of −1 or below means no fixed vehicle and leaves mSpecificVehicle unchanged.
        int specificVehicleId = properties.getIntOr("sc", -1);
        mUsesSpecificVehicle = specificVehicleId >= 0;
        if (mUsesSpecificVehicle) {
            mSpecificVehicle = RoadType.findById(GameAssets.getInstance().seaVehicleDefinitions, specificVehicleId);
        }

        simulateBobbing = properties.getBoolean("b", simulateBobbing);
        // reset repositions the marker and indicator before the indicator is rotated to the loaded
        // angle.
        reset();
        mAngleVector.rotateRad((float) Math.toRadians(mLogicEffect.getRotation()));
    }

    public float getChance() {
        return mChance;
    }

    public RoadType getSpecificVehicle() {
        return mSpecificVehicle;
    }

    @Override
    public void restore(TypedMap properties) {
        super.restore(properties);
        properties.putLogged("a", mLogicEffect.getRotation());
        properties.putLogged("c", mChance);
        // "sc" is written only for an explicitly chosen vehicle, so a default picked during play
        // is not saved.
        if (mUsesSpecificVehicle) {
            properties.putLogged("sc", mSpecificVehicle.getId());
        }
        properties.putLogged("b", simulateBobbing);
    }

    public boolean isSimulateBobbing() {
        return simulateBobbing;
    }

    public void setSimulateBobbing(boolean simulateBobbing) {
        this.simulateBobbing = simulateBobbing;
    }

    public void setChance(float chance) {
        this.mChance = chance;
    }

    /**
     * Passing null clears the fixed-vehicle flag.
     */
    public void setSpecificVehicle(RoadType specificVehicle) {
        this.mSpecificVehicle = specificVehicle;
        mUsesSpecificVehicle = specificVehicle != null;
    }

    /**
     * Runs only while playing. Each tick wraps modulo its period, and the sine of the tick's
     * fraction of 2π offsets the group. A period of 2.5 with a tick of 0.625 gives sin(π/2) = 1,
     * one unit right of x. With bobbing off, the group stays where setPlaying put it.
     */
    @Override
    public void setDepth(float delta) {
        if (mPlay) {
            if (mRoofDetail != null) {
                mRoofDetail.update(delta);
            }

            if (simulateBobbing) {
                waveTickX += delta;
                if (waveTickX >= waveMaxX) {
                    waveTickX -= waveMaxX;
                }

                waveTickY += delta;
                if (waveTickY >= waveMaxY) {
                    waveTickY -= waveMaxY;
                }

                float diffX = GameMath.sinLookup(MathUtils.PI2 * (waveTickX / waveMaxX));
                float diffY = GameMath.sinLookup(MathUtils.PI2 * (waveTickY / waveMaxY));

                imageGroup.setPosition(x + diffX, y + diffY);
            }
        }
    }

    @Override
    public void reset() {
        super.reset();
        mAngleVector.updatePosition();
        // The marker is centred on the element position.
        mLogicEffect.setPosition(getX() - mLogicEffect.getOriginX(), getY() - mLogicEffect.getOriginY());
        // The bounds run from position minus 80 to position plus 80 on each axis.
        this.mBoundingBox.setBounds(getX() - 80f, getY() - 80f, 160f, 160f);
    }
}
