/*
 * Simulates a barrier that vehicles wait at. collectEntities splits the element's segment with
 * RoadUtils.splitAtRouteDistance to make a stop node, and attaches an anonymous Lockable to that
 * node. Agent callbacks on that Lockable drive a five-state machine held in mState. setDepth
 * advances the machine on each update: it raises the gate over one second, holds in state 3 until
 * the passing vehicle moves away, then lowers the gate over one second back to waiting. drawGate
 * and drawShadow build the gate and shadow vertex buffers, and the draw callbacks only blit them.
 * Stop time and visibility are persisted under keys "ti" and "v", together with the linked node
 * id.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import java.util.List;

import app.assets.GameAssets;
import app.ingame.MeshDrawer;
import app.collect2.StrictMap;
import app.collect2.TypedMap;
import app.roads.util.RoadUtils;
import app.traffic.DrawContext;
import app.traffic.TrafficModel;
import app.vehicle.VehicleActor;
import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;
import se.nornevan.software.trafficbuilder.model.extra.ElementLayerRenderer;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.NodeLink;
import se.nornevan.software.trafficbuilder.model.extra.TexturedElement;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.pathing.Lockable;
import se.nornevan.software.trafficbuilder.model.pathing.RoadAgent;
import se.nornevan.software.trafficbuilder.model.pathing.SwitchHolder;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

/**
 * Railway
 */
public class CrossingBarrier extends TexturedElement implements ElementLayerRenderer {
	/**
	 * A single scratch vector shared by every instance; drawGate and drawShadow overwrite it on
	 * each call, so it carries nothing between calls.
	 */
	private static final Vector2 tmpVector = new Vector2();
	private static final Color redColor = Color.RED;
	private static final Color greenColor = Color.GREEN;

	private final NodeLink mSegmentEffectHelper = new NodeLink(this);
	/**
	 * Set false at the start of collectEntities and true only once the stop node and pole
	 * positions exist; setDepth and every play-mode draw path return early while it is false.
	 */
	private boolean mSuccessfulBuild;
	
	private PathNode mVehicleStop; // helper node
	
	private float mStopTime;
	private boolean mVisible;

	private Vector2 mPole1Position = new Vector2();
	private Vector2 mPole2Position = new Vector2();
	private float mAngle;
	
	/**
	 * unlink moves 0 to 1, setDepth moves 1 to 2 after one second, forceUnlock moves any state to
	 * 3, and setDepth moves 3 to 4 once the passer leaves and 4 back to 0 after another second.
	 */
	private int mState = 0; // 0 - WAITING, 1 - RAISING, 2 - RAISED, 3 - TERMINATING, 4 - LOWERING
	/**
	 * Seconds elapsed in the raising or lowering state, clamped to 1.
	 */
	private float mTick = 0;
	/**
	 * Distance from the passer to the stop node on the previous update in state 3; forceUnlock
	 * seeds it with Float.MAX_VALUE so the first check never counts as moving away.
	 */
	private float mLastPasserDst;
	
	/**
	 * Environment captured in drawSelection; drawShadow does nothing until it is set.
	 */
	private WeatherEffect mShadows;
	
	private final SwitchHolder mLastVehiclePasser = new SwitchHolder();
	private final SwitchHolder mLastVehicleStopper = new SwitchHolder();

	/**
	 * Filled by drawGate and drawShadow, then drawn unchanged by drawUnderlay and drawSelection.
	 */
	private final float[] mGate = MeshDrawer.newBatchBuffer();
	private final float[] mGateShadow = MeshDrawer.newBatchBuffer();
	/**
	 * Holds mShadows.getCount() from the last shadow build; drawSelection compares the environment
	 * against it to decide whether to rebuild.
	 */
	private int mShadowId;
	/**
	 * The last tick given to drawGate, reused by drawShadow so the shadow matches the gate pose.
	 */
	private float mProgress;

	/**
	 * True in states 2 and 3; the halo and pole glow are tinted green then, red otherwise.
	 */
	private boolean isGateDown()
	{
		return mState == 2 || mState == 3;
	}

	public CrossingBarrier(ExtraContext context) {
		super(context);
		
		mVisible = true;
		mStopTime = 3f;
	}
	
	/**
	 * Attached to the stop node; it never reports itself occupied, locked or set, and it reacts
	 * only through unlock, tryLock and forceUnlock.
	 */
	private final Lockable mVehicleNodeInjector = new Lockable() {
		@Override
		public boolean isOccupied() {
			return false;
		}

		@Override
		public boolean isLocked() {
			return false;
		}
		
		@Override
		public boolean isSet() {
			return false;
		}

		@Override
		public void lock(RoadAgent agent) {
			
		}

		@Override
		public void unlock(RoadAgent agent) {
			// Remembers the latest agent to reach the stop, replacing it only when a different
			// agent arrives.
			if ( !mLastVehicleStopper.isValid() || mLastVehicleStopper.getTrackSwitch() != agent) {
				mLastVehicleStopper.setTrackSwitch(agent);
			}

			// Only an agent that has waited longer than mStopTime acts: in state 0 it starts
			// raising the gate, and in state 2 it becomes the recorded passer. Other states are
			// left unchanged.
			if ( agent.getWaitTime() > mStopTime ) {
				if ( mState == 0 )
				{
					// start signal and timer
					mTick = 0;
					mState = 1;
				}
				else if ( mState == 2 )
				{
					// mark passed!
					mLastVehiclePasser.setTrackSwitch(agent);
				}
			}

		}

		@Override
		public boolean tryLock(RoadAgent agent) {
			// Returns false only for the agent already recorded as last passer; when no passer is
			// recorded, every agent gets true.
			return !mLastVehiclePasser.isValid() || agent != mLastVehiclePasser.getTrackSwitch();
		}

		@Override
		public void forceUnlock(RoadAgent agent) {
			// Only root agents end the cycle. The root agent becomes the passer, its blinkers are
			// switched off if it is a VehicleActor, and the state jumps to 3 from whatever it was.
			if ( agent.isRoot() )
			{
				mLastVehiclePasser.setTrackSwitch( agent );

				if ( agent instanceof VehicleActor) {
					((VehicleActor)agent).setBlinkState( false, false );
				}

				// terminate
				mLastPasserDst = Float.MAX_VALUE;
				mState = 3;
			}
		}
	};
	
	@Override
	public void onLinked(TrafficElement copyFrom) {
		super.onLinked(copyFrom);
		
		// Only stop time and visibility are copied; the node link and runtime state are not taken
		// from the source.
		if ( copyFrom instanceof CrossingBarrier) {
			final CrossingBarrier barrier = (CrossingBarrier) copyFrom;
			
			setStopTime( barrier.getStopTime() );
			setVisible( barrier.isVisible() );
		}
	}

	@Override
	public void reset2() {
		
	}

	/**
	 * Inject the barrier
	 */
	@Override
	public void collectEntities(TrafficModel model, List all, List lanes) {
		super.collectEntities(model, all, lanes);
		
		// Cleared first so any early return below leaves the barrier inert instead of drawing from
		// an earlier build.
		mSuccessfulBuild = false;

		final PathElement from = getSegment();

		// Segments that are missing, linked, one-way or entering get no barrier.
		if ( from == null ) {
			return;
		}
		
		if ( from.isLinked() ) {
			return;
		}

		if ( from.isOneWay()) {
			return;
		}

		if ( from.isEntering() ) {
			return;
		}
		
		// Insert a stopping point for vehicles
		// somewhere at the start
		mVehicleStop = RoadUtils.splitAtRouteDistance(from, -1f, 30f, true);
		// Routes agent events at this node into the state machine above.
		mVehicleStop.setBehaviourInjector(mVehicleNodeInjector);

		// get gate struct
		mAngle = (float) Math.toDegrees( RoadUtils.computeNodeAngle(mVehicleStop) );
		// Each pole sits half the road width from the stop node, perpendicular to the road. For a
		// road at 0 degrees with width 10, pole 1 lands at (0,5) and pole 2 at (0,-5) relative to
		// the node.
		mPole1Position.set(mVehicleStop.resolveSegment().getWidth() * 0.5f, 0f);
		mPole1Position.rotate(mAngle + 90f);
		mPole1Position.add(mVehicleStop);

		mPole2Position.set(mVehicleStop.resolveSegment().getWidth() * 0.5f, 0f);
		mPole2Position.rotate(mAngle - 90f);
		mPole2Position.add(mVehicleStop);

		// Turned only after both poles are placed, so the rotations above use the road direction.
		mAngle += 90;

        // Builds the closed gate mesh (tick 0) so a gate exists before the first update.
        drawGate(0);

		// everything done here ok
		mState = 0;
		mShadowId = -1;

		mSuccessfulBuild = true;
	}

	@Override
	public void onStart() {
		super.onStart();

		mSegmentEffectHelper.clear();
	}

	@Override
	public void setPlaying(boolean playing) {
		super.setPlaying(playing);

		// Any play-mode change drops recorded agents and returns to a closed gate in state 0, so a
		// cycle never carries across modes.
		mLastVehiclePasser.setTrackSwitch(null);
		mLastVehicleStopper.setTrackSwitch(null);
		mState = 0;
		drawGate(0);
		mShadowId = -1;
	}
	
	@Override
	public boolean acceptsLayer(int layer) {
		return mSegmentEffectHelper.matchesLane(layer);
	}

	@Override
	public void link(StrictMap propertyContext, TypedMap propertyMap) {
		// Node id, visibility and stop time are read before super.link; missing keys keep the
		// current values.
		mSegmentEffectHelper.readNodeId( propertyMap);
		mVisible =  propertyMap.getBoolean("v", mVisible);
		mStopTime =  propertyMap.getFloatOr("ti", mStopTime);

		super.link(propertyContext, propertyMap);
	}

	@Override
	public TextureRegion getTexture() {
		return GameAssets.getInstance().crossingRegion;
	}

	@Override
	public void restore(TypedMap propertyMap) {
		// Writes the same keys that link reads, before super.restore.
		mSegmentEffectHelper.write(propertyMap);
		propertyMap.putLogged("v", mVisible);
		propertyMap.putLogged("ti", mStopTime);

		super.restore(propertyMap);
	}

	@Override
	public void unlink(StrictMap propertyContext) {
		// Resolves the stored node reference against the context before the base class unlinks.
		mSegmentEffectHelper.resolve( propertyContext );
		
		super.unlink(propertyContext);
	}

	@Override
	public void drawLabel(Batch batch, float delta, DrawContext context) {

	}

	@Override
	public void drawUnderlay(Batch batch, float delta, DrawContext drawContext) {
		// In play mode this draws the pole cap and the prebuilt gate mesh; in the editor it draws
		// only the element icon.
		if ( isPlaying() ) {
			if ( !mSuccessfulBuild || !mVisible || mVehicleStop == null) {
				return;
			}

			drawContext.endStencil();

			final TextureRegion post;

			post = GameAssets.getInstance().poleCapRegion;

			// The cap is centred horizontally on pole 1 and spans from 7 units below the pole up
			// to it.
			batch.draw( post, mPole1Position.x - post.getRegionWidth()/2, mPole1Position.y - 4 - 3, post.getRegionWidth(), 7);

			// back to default color mode
			drawContext.applyDefaultStyle();

			MeshDrawer.drawVerticesShifted(batch, 0, 0, mGate, GameAssets.getInstance().gateRegion );

		} else {
			drawTexture(drawContext);
		}
	}
	
	public PathElement getSegment() {
		return mSegmentEffectHelper.getNode();
	}

	@Override
	public void setDepth(float deltaTime) {
		if ( !mSuccessfulBuild ) {
			return;
		}
		
		// States 0 and 2 have no case here: the gate holds its pose until unlink or forceUnlock
		// changes the state.
		switch (mState) {
		case 1:
			// in raising state
			mTick += deltaTime;
			
			// Raising lasts one second of summed deltaTime. With steps of 0.4 the tick goes 0.4,
			// 0.8, then 1.2 clamped to 1, and the state becomes 2 on that third update.
			if ( mTick >= 1f ) {
				// we are done here
				mTick = 1f;
				// raised
				mState = 2;
			}

			drawGate(mTick/1f);

			break;
		case 3:
			// termination  state
			
			// check if vehicle has passed, then end state
			if ( mLastVehiclePasser.isValid() ) {

                // Stays in state 3 while the passer is within its half-width of the stop node or
                // no farther than on the last update; it moves on only when both limits are
                // exceeded. With no valid passer, the gate lowers at once.
                final float dist = mLastVehiclePasser.getTrackSwitch().getCenter().dst(mVehicleStop);
                if ( !(dist > mLastVehiclePasser.getTrackSwitch().getHalfWidth()) || !(dist > mLastPasserDst) ) {
                    mLastPasserDst = dist;
                    break;
                }
			}

			// lower, passed
			mTick = 0;

			// The tick was reset above so lowering animates from the raised pose.
			mState = 4;
			break;
		case 4:
			// in lowering state
			mTick += deltaTime;
			
			// Mirrors raising: drawGate gets 1 - tick, so after one second the gate is back at
			// tick 0, the closed pose.
			if ( mTick >= 1f ) {
				// we are done here
				mTick = 1f;
				// back to waiting
				mState = 0; 
			}
			
			drawGate(1f - (mTick/1f) );
			break;
		}
	}


	@Override
	public void reset() {
		super.reset();
		mSegmentEffectHelper.getAnchor(this);
	}

	@Override
	public void drawSelection(Batch batch, float delta, DrawContext drawContext) {
		// Draws only when playing, built and visible, and only with inner shadows enabled.
		if ( !isPlaying() || !mSuccessfulBuild || mVehicleStop == null || !mVisible) {
			return;
		}

		if ( !drawContext.isInnerShadowEnabled() ) {
			return ;
		}

		drawContext.applyShadowColor();
		drawContext.endStencil();

		batch.draw( GameAssets.getInstance().knobRegion, mPole1Position.x, mPole1Position.y - 3f, drawContext.getEnvironment().getScale() * 4, 3f );

		// Rebuilds the shadow mesh only when the environment reports a change since mShadowId;
		// otherwise the cached mGateShadow is reused.
		if ( drawContext.getEnvironment().isDifferentFrom( mShadowId ) ) {
			mShadows = drawContext.getEnvironment();
			drawShadow();
		}

		MeshDrawer.drawVerticesShifted(batch, 0, 0, mGateShadow, GameAssets.getInstance().gateShadowRegion );

		// This colour stays set for the halo draw below.
		batch.setColor(isGateDown() ? greenColor : redColor);

		batch.draw( GameAssets.getInstance().haloRegion, mPole1Position.x - 25, mPole1Position.y - 25, 50, 50 );
	}

	@Override
	public void drawOverlay(Batch batch, float delta, DrawContext drawContext) {
		if ( !isPlaying() || !mSuccessfulBuild || mVehicleStop == null || !mVisible) {
			return;
		}

		drawContext.endStencil();

		batch.setColor(isGateDown() ? greenColor : redColor);

		batch.draw( GameAssets.getInstance().poleGlowRegion, mPole1Position.x - 10, mPole1Position.y - 10 - 4, 20, 20 );
	}

	private void drawGate(float tick) {
		if ( !mVisible ) {
			return;
		}
		
		// At tick 0, sin is 0 and cos is 0.8, so the gate reaches 80% of the way from pole 1 to
		// pole 2. At tick 1, cos is near 0 and sin is 1, so the tip sits over pole 1, 5 units
		// further down: a short stub. The -4 keeps the base level with the pole cap.
		float sin = (float) Math.sin(Math.PI * tick / 2);
		float cos = (float) Math.cos(Math.PI * tick / 2) * 0.8f;
		final float length = 5f;
		

		tmpVector.set( mPole2Position ).sub( mPole1Position );
		tmpVector.scl(cos );
		tmpVector.add(mPole1Position);
		
		final Color color = Color.BLACK;
		final float[] vertices = mGate;

		MeshDrawer.fillLine(color, mPole1Position.x, mPole1Position.y - 4, tmpVector.x, tmpVector.y - 4 - length *sin, 2, GameAssets.getInstance().gateRegion, vertices);

        // Stored so that drawShadow, now or after a later environment change, builds the shadow at
        // this same pose.
        mProgress = tick;
		drawShadow();
	}
	
	private void drawShadow() {
		if ( mShadows == null || !mVisible) {
			return ;
		}

		// Records the environment count this mesh was built for, which drawSelection checks.
		mShadowId = mShadows.getCount();

		float sin = (float) Math.sin(Math.PI * mProgress / 2);
		float cos = (float) Math.cos(Math.PI * mProgress / 2) * 0.8f;


		tmpVector.set( mPole2Position ).sub( mPole1Position);
		tmpVector.scl(cos );
		tmpVector.add(mPole1Position);

		final Color color = Color.BLACK;
		final float[] vertices = mGateShadow;

		// The shadow is shifted sideways by 4 times the environment scale at the pole, and by up
		// to 8 times at the tip as sin grows, with no vertical shift.
		MeshDrawer.fillLine(color, mPole1Position.x + 4 * mShadows.getScale(), mPole1Position.y, tmpVector.x + (4 * sin + 4) * mShadows.getScale(), tmpVector.y, 2, GameAssets.getInstance().gateShadowRegion, vertices);

	}

	public void setStopTime(float stopTime) {
		mStopTime = stopTime;
	}

	public float getStopTime() {
		return mStopTime;
	}

	/**
	 * Affects the meshes only from the next drawGate on; while false, drawGate and drawShadow
	 * leave the buffers as they are.
	 */
	public void setVisible(boolean visible) {
		mVisible = visible;
	}

	public boolean isVisible() {
		return mVisible;
	}

	@Override
	public void highlightNode(PathElement node) {
		mSegmentEffectHelper.setNode(node);
	}
}
