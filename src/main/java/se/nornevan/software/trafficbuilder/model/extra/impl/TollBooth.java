/*
 * A toll gate placed on a path segment. Rebuilding the path graph calls addPathNodes, which finds
 * a stop node on the segment, installs TollBoothNodeInjector on it and places two poles on either
 * side of it; only a build that succeeds here turns on animation and drawing. update runs the gate
 * as a state machine that lifts the barrier over one second, holds it, waits for the last vehicle
 * to move clear and lowers it again. This class never sets states 1 and 3; mState, mTick and the
 * passers are package-private, and the injector holds this instance. applyGateProgress rebuilds
 * the gate mesh and its shadow mesh, which the draw methods then render.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import java.util.List;

import se.ralnora.marcal.mixed.DefaultMap;
import se.ralnora.marcal.mixed.DynamicMap;
import se.nornevan.software.trafficbuilder.controlled.helper.AngleCalc;
import se.nornevan.software.trafficbuilder.model.LevelContext;
import se.nornevan.software.trafficbuilder.model.RenderContext;
import se.nornevan.software.trafficbuilder.model.environment.Environment;
import se.nornevan.software.trafficbuilder.model.extra.EffectWorldObject;
import se.nornevan.software.trafficbuilder.model.extra.ExtraEffectType;
import se.nornevan.software.trafficbuilder.model.extra.LogicEffectWorldObject;
import se.nornevan.software.trafficbuilder.model.extra.PathSegmentHolder;
import se.nornevan.software.trafficbuilder.model.extra.SegmentEffectHelper;
import se.nornevan.software.trafficbuilder.model.pathing.BehaviourInjector;
import se.nornevan.software.trafficbuilder.model.pathing.LastPasser;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathSegment;
import se.nornevan.software.trafficbuilder.view.render.MeshUtil;
import se.nornevan.software.trafficbuilder.view.render.assets.Assets;

public class TollBooth extends LogicEffectWorldObject implements PathSegmentHolder {

    /**
     * One scratch vector shared by every toll booth, so gate geometry needs no new objects; its
     * value only means something within a single call.
     */
    private static final Vector2 scratchPosition = new Vector2();

    /**
     * The booth and its indicator are tinted with activeColor while the gate is open (states 2 and
     * 3) and with inactiveColor otherwise.
     */
    private static final Color inactiveColor = Color.z;
    private static final Color activeColor = Color.n;

    private final SegmentEffectHelper mSegmentEffectHelper = new SegmentEffectHelper(this);
    private float mAngle;
    private Vector2 mPole1Position = new Vector2();
    private Vector2 mPole2Position = new Vector2();

    /**
     * 0 closed and idle, 1 opening, 2 open, 3 waiting for the last vehicle to clear, 4 closing.
     */
    int mState = 0;
    /**
     * Seconds into the current opening or closing animation, clamped at 1.
     */
    float mTick = 0.0f;
    /**
     * The last progress applied, so drawShadow can rebuild the shadow later without it being
     * passed in.
     */
    private float mProgress;
    /**
     * Distance from the last passing vehicle to the stop node on the previous update. State 3
     * needs this distance to keep growing before the gate closes.
     */
    float mLastPasserDst;
    final LastPasser mLastVehiclePasser = new LastPasser();
    final LastPasser mLastVehicleStopper = new LastPasser();

    private PathNode mVehicleStop;
    private boolean mSuccessfulBuild;
    private int mShadowId;
    private Environment mShadows;

    /**
     * Filled by MeshUtil.drawQuad in applyGateProgress and drawShadow, and rendered by
     * MeshUtil.drawGate in the overlay and ground passes.
     */
    private final float[] mGate = MeshUtil.createMesh();
    private final float[] mGateShadow = MeshUtil.createMesh();

    private boolean mVisible = true;
    float mStopTime = 3.0f;

    public TollBooth(ExtraEffectType type) {
        super(type);
    }

    @Override
    public void update(float delta) {
        // Until addPathNodes has found a stop node, the gate neither moves nor changes state.
        if(! mSuccessfulBuild) {
            return;
        }
        switch (mState) {
            case 0:
                break;
            // With delta 0.4 per frame, mTick goes 0.4, 0.8, then 1.2, which is clamped to 1. The
            // state then becomes 2 and the gate is drawn at progress 1.
            case 1:
                mTick += delta;
                if(mTick >= 1) {
                    mTick = 1;
                    mState++;
                }
                applyGateProgress((mTick / 1.0f));
                break;
            case 2:
                break;
            // Example: with a safe distance of 10 and distances of 8 and then 12, the second
            // update finds 12 > 10 and 12 > 8 and starts closing. A vehicle still inside its safe
            // distance, or no longer moving away, only updates mLastPasserDst. With no passer at
            // all, closing starts at once.
            case 3:
                if(mLastVehiclePasser.hasPasser()) {
                    float dst = mLastVehiclePasser.getVehicle().getPosition().distanceTo(mVehicleStop);
                    if(dst > mLastVehiclePasser.getVehicle().getSafeDistance() && dst > mLastPasserDst) {
                        mTick = 0;
                        mState++;
                    } else {
                        mLastPasserDst = dst;
                    }

                } else {
                    mTick = 0;
                    mState ++;
                }
                break;
            // The reverse of case 1: progress goes from 1 down to 0 over one second, then the gate
            // is back to idle.
            case 4:
                mTick += delta;
                if(mTick >= 1) {
                    mTick = 1;
                    mState = 0;
                }
                applyGateProgress(1.0f - (mTick / 1.0f));
                break;

        }
    }

    /**
     * Does nothing while hidden. Progress 0 gives deltaX 0.8 and height 0; progress 1 gives deltaX
     * near 0 and height 1. scratchPosition is derived from both pole positions and deltaX, and the
     * far end of the quad is lowered by height × 5.
     */
    private void applyGateProgress(float progress) {
        if(mVisible) {
            float deltaX = (float) Math.cos(progress * Math.PI / 2.0f) * 0.8f;
            float height = (float) Math.sin(progress * Math.PI / 2.0f);
            scratchPosition.a(mPole2Position).b(mPole1Position);

            scratchPosition.a(deltaX);
            scratchPosition.c(mPole1Position);

            MeshUtil.drawQuad(Color.b, mPole1Position.x, mPole1Position.y - 4, scratchPosition.x, scratchPosition.y - 4 - height * 5.0f, 2.0f, Assets.getInstance().gateTexture, mGate);

            mProgress = progress;
            drawShadow();
        }
    }

    /**
     * Needs an environment, which drawGroundLayer stores the first time it finds this shadow
     * outdated; before that, no shadow mesh is built. Each rebuild registers a new shadow id. The
     * near end moves by 4 × shadow scale and the far end by (4 + height × 4) × shadow scale, so a
     * raised gate casts a longer shadow.
     */
    private void drawShadow() {
        if(mShadows != null && mVisible) {
            mShadowId = mShadows.registerShadow();

            float deltaX = (float) Math.cos(mProgress * Math.PI / 2.0f) * 0.8f;
            float height = (float) Math.sin(mProgress * Math.PI / 2.0f);
            scratchPosition.a(mPole2Position).b(mPole1Position);
            scratchPosition.a(deltaX);
            scratchPosition.c(mPole1Position);
            MeshUtil.drawQuad(Color.b, mPole1Position.x + 4 * mShadows.getShadowScale(), mPole1Position.y, scratchPosition.x + (4 + height * 4) * mShadows.getShadowScale(), scratchPosition.y, 2.0f, Assets.getInstance().gateShadowTexture, mGateShadow);
        }
    }

    @Override
    public boolean matchesType(int mask) {
        return mSegmentEffectHelper.matchesType(mask);
    }

    /**
     * While playing, a successfully built, visible gate draws the bar and the gate mesh. While
     * editing, only the highlight is drawn.
     */
    @Override
    public void drawOverlay(Batch batch, float deltaTime, RenderContext ctx) {
        boolean play = isPlaying();
        if(play) {
            if(mSuccessfulBuild && mVisible && mVehicleStop != null) {
                // Draw bar
                ctx.pushState();
                TextureRegion bar = Assets.getInstance().barTexture;
                batch.draw(bar, mPole1Position.x - bar.r() / 2, mPole1Position.y - 4 - 3, bar.r(), 7);
                ctx.popState();

                // Draw gate
                MeshUtil.drawGate(batch, 0, 0, mGate, Assets.getInstance().gateTexture);
            }
        } else {
            drawHighlight(ctx);
        }
    }

    @Override
    public void drawBase(Batch batch, float deltaTime, RenderContext ctx) {
    }

    @Override
    public void drawGroundLayer(Batch batch, float deltaTime, RenderContext ctx) {
        boolean play = isPlaying();
        if(play) {
            if (mSuccessfulBuild && mVehicleStop != null && mVisible) {
                ctx.resetState();
                ctx.pushState();
                batch.draw(Assets.getInstance().shadowTexture, mPole1Position.x , mPole1Position.y - 3, 4 * ctx.getEnvironment().getShadowScale(), 3);
                // The gate shadow mesh is rebuilt only when the environment reports this id as
                // outdated, and that also hands the environment to drawShadow.
                if (ctx.getEnvironment().isShadowOutdated(mShadowId)) {
                    mShadows = ctx.getEnvironment();
                    drawShadow();
                }

                MeshUtil.drawGate(batch, 0, 0, mGateShadow, Assets.getInstance().gateShadowTexture);

                // Draw booth
                batch.setColor( isGateOpen() ? activeColor : inactiveColor);
                batch.draw(Assets.getInstance().boothBackground, mPole1Position.x - 25, mPole1Position.y - 25, 50, 50);
            }
        }

    }

    private boolean isGateOpen() {
        return mState == 2 || mState == 3;
    }

    @Override
    public void drawIcon(Batch batch, float deltaTime, RenderContext ctx) {
        boolean play = isPlaying();
        if(play) {
            if(mSuccessfulBuild && mVehicleStop != null && mVisible) {
                ctx.pushState();

                batch.setColor(isGateOpen() ? activeColor : inactiveColor);

                batch.draw(Assets.getInstance().boothIndicator, mPole1Position.x - 10, mPole1Position.y - 10 - 4, 20, 20);
                ctx.popState();
            }
        }
    }

    @Override
    public TextureRegion getTexture() {
        return Assets.getInstance().objectTexture;
    }

    /**
     * Every start or stop of play clears both passers, closes the gate, rebuilds the closed mesh
     * and marks the shadow id as unset.
     */
    @Override
    public void setPlaying(boolean playing) {
        super.setPlaying(playing);
        mLastVehiclePasser.setVehicle(null);
        mLastVehicleStopper.setVehicle(null);
        mState = 0;

        applyGateProgress(0);
        mShadowId = -1;
    }

    @Override
    public void addPathNodes(LevelContext level, List<PathNode> result, List<PathSegment> openBranches) {
        super.addPathNodes(level, result, openBranches);
        // The flag is cleared first, so a segment that no longer qualifies turns the booth off
        // instead of leaving an old stop node in use.
        mSuccessfulBuild = false;
        if(getSegment() != null && ! getSegment().isClosed() && ! getSegment().hasInvalidEnd() && ! getSegment().isSpecial()) {
            mVehicleStop = AngleCalc.findStopNode(getSegment(), -1.0f, 30);
            mVehicleStop.setBehaviourInjector(mVehicleNodeInjector);
            mVehicleStop.setMajorNode(true);

            // The poles are derived from half the stop node's segment length and from mAngle + 90
            // and mAngle - 90 respectively. mAngle is raised by 90 only after that, so the poles
            // use the direction before the shift.
            mAngle = (float) Math.toDegrees(AngleCalc.calcAngle(mVehicleStop));

            mPole1Position.a(mVehicleStop.getSegment().getLength() * 0.5f, 0).f(mAngle + 90).c(mVehicleStop);
            mPole2Position.a(mVehicleStop.getSegment().getLength() * 0.5f, 0).f(mAngle - 90).c(mVehicleStop);
            mAngle += 90;
            applyGateProgress(0);
            mState = 0;
            mShadowId = -1;
            mSuccessfulBuild = true;
        }
    }

    /**
     * Saves the helper's segment state first, then "v" and "ti", then the inherited state;
     * loadState reads them back in the same order.
     */
    @Override
    public void saveState(DefaultMap properties) {
        mSegmentEffectHelper.saveState(properties);
        properties.putWarnOnOverwrite("v", mVisible);
        properties.putWarnOnOverwrite("ti", mStopTime);
        super.saveState(properties);
    }

    @Override
    public void loadState(DynamicMap<Integer> map, DefaultMap properties) {
        mSegmentEffectHelper.loadState(properties);
        mVisible = properties.getBooleanOrDefault("v", mVisible);
        mStopTime = properties.getFloatOrDefault("ti", mStopTime);
        super.loadState(map, properties);
    }

    /**
     * The helper resolves its segment reference from the map before the inherited state is read.
     */
    @Override
    public void readState(DynamicMap<Integer> map) {
        mSegmentEffectHelper.readState(map);
        super.readState(map);
    }

    @Override
    public void updateBounds() {
        super.updateBounds();
        mSegmentEffectHelper.updateSegment(this);
    }

    public PathSegment getSegment() {
        return mSegmentEffectHelper.getSegment();
    }

    @Override
    public void setSegment(PathSegment segment) {
        mSegmentEffectHelper.setSegment(segment);
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public float getStopTime() {
        return mStopTime;
    }

    public void setStopTime(float stopTime) {
        mStopTime = stopTime;
    }

    @Override
    public void getAngleRadians() {
        super.getAngleRadians();
        mSegmentEffectHelper.reset();
    }

    /**
     * Attaching to another toll booth copies its stop time and visibility; its segment and state
     * are not copied.
     */
    @Override
    public void attachTo(EffectWorldObject other) {
        super.attachTo(other);
        if(other instanceof TollBooth) {
            setStopTime(((TollBooth) other).getStopTime());
            setVisible(((TollBooth) other).isVisible());
        }
    }

    @Override
    public void onAdded() {
    }

    /**
     * Although declared last, this field is initialised before the constructor body runs, as all
     * instance field initialisers are, so addPathNodes always finds it set.
     */
    private final BehaviourInjector mVehicleNodeInjector = new TollBoothNodeInjector(this);
}
