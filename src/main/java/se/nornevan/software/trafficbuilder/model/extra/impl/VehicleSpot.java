/*
 * Models a single spot that may hold a parked vehicle during play and shows a red marker icon
 * while editing. The marker's rotation is the spot's angle: link, onLinked and the direction
 * indicator set it, and setPlaying copies it onto every vehicle sprite. setPlaying rolls for
 * occupancy and builds up to four layered sprites; onDragStart draws the shadow in glow passes and
 * onDragEnd draws the vehicle layers. link and restore share keys a and c, and write sc only when
 * a specific vehicle type is chosen.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.assets.GameAssets;
import app.assets.Junction;
import app.assets.RoadType;
import app.collect2.StrictMap;
import app.collect2.TypedMap;
import app.game.GameMath;
import app.traffic.DrawContext;
import app.ui.SpriteActor;
import se.nornevan.software.trafficbuilder.model.extra.DirectionIndicator;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;
import se.nornevan.software.trafficbuilder.model.pathing.base.Bounds;

public class VehicleSpot extends TrafficElement {
	
	/**
	 * Set by each setPlaying call; true only when play started and the occupancy roll succeeded.
	 */
	private boolean mHasVehicle;
	
	/**
	 * Sprites are created on first use and reused; the middle and over layers are set to null when
	 * the chosen model lacks them.
	 */
	private SpriteActor mLowerBack;
	private SpriteActor mMiddleBack;
	private SpriteActor mOverBack;
	private SpriteActor mShadow;
	
	/**
	 * A chance of 1 or more always occupies the spot without drawing a random number.
	 */
	private float mChance = 0.3f;
	private boolean mPlay = false;
	private final Color mColor = new Color();
	
	private final Image mLogicEffect;
	/**
	 * Column count of the model minus one; scaled by the environment scale to shift the shadow
	 * sideways.
	 */
	private int shadowFactor;
	/**
	 * True exactly when mSpecificVehicle was set from a non-null type or a non-negative saved id.
	 */
	private boolean mUsesSpecificVehicle = false;
	private RoadType mSpecificVehicle;
	private final DirectionIndicator mAngleVector;
	
	
	@Override
	public void onLinked(TrafficElement linked) {
		super.onLinked(linked);
		if (linked instanceof VehicleSpot) {
			VehicleSpot sl = (VehicleSpot) linked;
			setChance(sl.getChance());
			mLogicEffect.setRotation(sl.mLogicEffect.getRotation());
			mAngleVector.rotateRad((float) Math.toRadians(mLogicEffect.getRotation()));
			mUsesSpecificVehicle = sl.mUsesSpecificVehicle;
			mSpecificVehicle = sl.mSpecificVehicle;
		}
	}
	
	
	@Override
	public Bounds getBounds() {
		return mBoundingBox;
	}
	
	
	@Override
	public void onDragStart(DrawContext context) {
		if (mPlay && mHasVehicle) {
			if (context.isGlowing()) {
					context.endStencil();
					context.applyGlowColor();
					mShadow.setX(getX() + context.getEnvironment().getScale()*shadowFactor - mShadow.getOriginX());
					mShadow.draw(context.getBatch(), 1.0f);
			}
		}
	}
	
	
	@Override
	public void onDragEnd(DrawContext context) {
		// The lowest layer is drawn only in stroked passes, and the base colour is reset after
		// each layer. Outside play only the marker is drawn.
		if (mPlay) {
			if (mHasVehicle) {
				
				context.endStencil();
				
				if (null != mLowerBack && context.isStroked()) {
					mLowerBack.draw(context.getBatch(), 1);
					context.resetBaseColor();
				}
				if (null != mMiddleBack) {
					mMiddleBack.draw(context.getBatch(), 1);
					context.resetBaseColor();
				}
				if (null != mOverBack) {
					mOverBack.draw(context.getBatch(), 1);
					context.resetBaseColor();
				}
				
			}
		} else {
			mLogicEffect.draw(context.getBatch(), 1.0f);
		}
	}
	
	@Override
	public void setPlaying(boolean play) {
		mPlay = play;
		if (play && (mChance >= 1.0f || GameMath.nextRandomA() < mChance)) {
			Junction jx;
			int vl;
			if (isUsesSpecificVehicle()) {
				jx = getSpecificVehicle().getJunction();
				vl = getSpecificVehicle().getLanes();
			} else {
				jx = VehicleSpawner.pickTruckModel();
				vl = -1;
			}
			if (vl < 0) {
				if (jx.getRegionLookups() != null) {
					GameMath.nextRandomA();
					int length = jx.getRegionLookups().length;
				}
			}
			jx.setBackColor(mColor);
			
			shadowFactor = jx.getColumn()-1;
			
			final int base = jx.getHeight();
			final int standardBox = jx.getColumn();
			
			if (null == mLowerBack) {
				mLowerBack = new SpriteActor();
			}
			mLowerBack.setDrawable(jx.getHighlightDrawable());
			mLowerBack.setSize(jx.getHighlightDrawable().getRegion().getRegionWidth(),
							   jx.getHighlightDrawable().getRegion().getRegionHeight());
			mLowerBack.setOrigin(mLogicEffect.getWidth() / 2.0f, 
					mLowerBack.getHeight() / 2.0f);
			
			mLowerBack.setRotation(mLogicEffect.getRotation());
			
			mLowerBack.setPosition(x-mLowerBack.getOriginX(),
								   y-mLowerBack.getOriginY());
			mLowerBack.setColor(mColor);
			
			if (jx.isActive()) {
				if (null == mMiddleBack) {
					mMiddleBack = new SpriteActor();
				}
				mMiddleBack.setDrawable(jx.getFocusDrawable());
				mMiddleBack.setSize(jx.getFocusDrawable().getRegion().getRegionWidth(),
								   jx.getFocusDrawable().getRegion().getRegionHeight());
				mMiddleBack.setOrigin(mLogicEffect.getWidth() / 2.0f, 
						mMiddleBack.getHeight() / 2.0f);
				mMiddleBack.setRotation(mLogicEffect.getRotation());
				mMiddleBack.setPosition(x-mMiddleBack.getOriginX(),
									   y-mMiddleBack.getOriginY()-base);
				mMiddleBack.setColor(mColor);
			} else {
				mMiddleBack = null;
			}
			
			if (jx.getAltRegionLookup() != null) {
				if (null == mOverBack) {
					mOverBack = new SpriteActor();
				}
				final Junction.SegmentStyle sst = jx.getAltRegionLookup();
				mOverBack.setDrawable(sst.getBackground());
				mOverBack.setSize(sst.getBackground().getRegion().getRegionWidth(),
								   sst.getBackground().getRegion().getRegionHeight());
				mOverBack.setOrigin(mLogicEffect.getWidth() / 2.0f, 
						mOverBack.getHeight() / 2.0f);
				
				mOverBack.setRotation(mLogicEffect.getRotation());
				mOverBack.setPosition(x-mOverBack.getOriginX(),
									   y-mOverBack.getOriginY()-standardBox);
				mOverBack.setColor(mColor);
			} else {
				mOverBack= null;
			}
			
			if (null == mShadow) {
				mShadow = new SpriteActor();
			}
			mShadow.setDrawable(jx.getUpDrawable());
			mShadow.setSize(jx.getUpDrawable().getRegion().getRegionWidth(),
							jx.getUpDrawable().getRegion().getRegionHeight());
			mShadow.setOrigin(mLogicEffect.getWidth() / 2.0f, 
					mShadow.getHeight() / 2.0f);
			
			mShadow.setRotation(mLogicEffect.getRotation());
			mShadow.setPosition(x-mShadow.getOriginX(),
							   y-mShadow.getOriginY());
			
			mHasVehicle = true;
		} else {
			mHasVehicle = false;
		}
	}
	
	@Override
	public void link(StrictMap loadContext, TypedMap saveArgs) {
		super.link(loadContext, saveArgs);
		mChance = saveArgs.getFloatOr("c", mChance);
		// A missing angle loads as 0; sc of -1 or absent means no specific vehicle. reset runs
		// before the indicator is turned to the loaded rotation.
		mLogicEffect.setRotation(saveArgs.getFloatOr("a", 0.0f));
		int specificId = saveArgs.getIntOr("sc", -1);
		mUsesSpecificVehicle = specificId >= 0;
		if (mUsesSpecificVehicle) {
			mSpecificVehicle = RoadType.findById(GameAssets.getInstance().vehicleTypes, specificId);
		}
		reset();
		mAngleVector.rotateRad((float) Math.toRadians(mLogicEffect.getRotation()));
	}

	public float getChance() {
		return mChance;
	}
	
	/**
	 * Might be null.
	 */
	public RoadType getSpecificVehicle() {
		return mSpecificVehicle;
	}
	
	@Override
	public void restore(TypedMap saveArgs) {
		super.restore(saveArgs);
		saveArgs.putLogged("a", mLogicEffect.getRotation());
		saveArgs.putLogged("c", mChance);
		
		// Omitting sc lets link fall back to -1, which reloads as "no specific vehicle".
		if (mUsesSpecificVehicle) saveArgs.putLogged("sc", mSpecificVehicle.getId()); 
	}

	public boolean isUsesSpecificVehicle() {
		return mUsesSpecificVehicle;
	}

	public void setChance(float chance) {
		mChance = chance;
	}

	/**
	 * Passing null clears the flag, so setPlaying goes back to random models.
	 */
	public void setSpecificVehicle(RoadType rt) {
		mSpecificVehicle = rt;
		mUsesSpecificVehicle = null != mSpecificVehicle;
	}

	public VehicleSpot(ExtraContext ec) {
		super(ec);
		// The marker is 100 wide with a centred origin, so rotation and positioning pivot on the
		// spot itself.
		mLogicEffect = new Image(GameAssets.getInstance().vehicleSpotIcon);
		mLogicEffect.setWidth(100.0f);
		mLogicEffect.setOrigin(mLogicEffect.getWidth() / 2.0f, 
	mLogicEffect.getHeight() / 2.0f);
		mLogicEffect.setColor(Color.RED);
		
		mAngleVector = new DirectionIndicator(this) {
			@Override
			protected void onAngleChanged(float deltaRad) {
				// Only the marker rotates; bounds do not depend on the angle, so no reset is
				// needed.
				Image img = VehicleSpot.getLogicEffect(VehicleSpot.this);
				img.rotateBy((float) Math.toDegrees(deltaRad)); 
			}
		};
		setEditorPoints(this);
		setExtraPoints(mAngleVector);
		setRenderMask(6);
	}

	@Override
	public void setDepth(float depth) {
	}

	@Override
	public void reset() {
		super.reset();
		mAngleVector.updatePosition();
		// Centres the marker on the spot; the bounding box is a fixed 160-pixel square around the
		// same point, whatever the angle.
		mLogicEffect.setPosition(getX()-mLogicEffect.getOriginX(),
				                 getY()-mLogicEffect.getOriginY());
		mBoundingBox.setBounds(getX()-80.0f, getY()-80.0f, 160.0f, 160.0f);
	}

	static Image getLogicEffect(VehicleSpot vs) {
		return vs.mLogicEffect;
	}

}
