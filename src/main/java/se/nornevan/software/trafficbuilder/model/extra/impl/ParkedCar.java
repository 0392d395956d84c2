/*
 * Places a parked car that may appear when play starts. setPlaying rolls mChance, picks a vehicle
 * (the chosen variant or a random car) and builds every sprite layer and the shadow at the current
 * point. animate and the draw methods only use what that call built. Outside play, only the editor
 * icon mLogicEffect is drawn, and the AnglePoint handle sets its angle. The chance, the angle read
 * from mLogicEffect.B() and the optional variant index move through loadState, saveState and
 * attachTo.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import se.ralnora.marcal.mixed.DefaultMap;
import se.ralnora.marcal.mixed.DynamicMap;
import se.nornevan.software.trafficbuilder.MathUtil;
import se.nornevan.software.trafficbuilder.model.RenderContext;
import se.nornevan.software.trafficbuilder.model.extra.AnglePoint;
import se.nornevan.software.trafficbuilder.model.extra.EffectWorldObject;
import se.nornevan.software.trafficbuilder.model.extra.ExtraEffectType;
import se.nornevan.software.trafficbuilder.model.logic.EditorVector2;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleFactory;
import se.nornevan.software.trafficbuilder.model.pathing.base.BoundingBox;
import se.nornevan.software.trafficbuilder.model.pathing.traffic.a.RoofDetail;
import se.nornevan.software.trafficbuilder.model.pathing.traffic.a.RoofDetailSource;
import se.nornevan.software.trafficbuilder.view.a.VehicleSprite;
import se.nornevan.software.trafficbuilder.view.b.a.Assets;
import se.nornevan.software.trafficbuilder.view.b.a.Vehicle;
import se.nornevan.software.trafficbuilder.view.b.a.VehicleVariant;

public class ParkedCar extends EffectWorldObject {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The B sprites copy the first three layers for vehicles with a second part. They are built
	 * and drawn only when hasSecondPart() is true.
	 */
	private VehicleSprite mLowerBack, mMiddleBack, mOverBack;
	private VehicleSprite mLowerBackB, mMiddleBackB, mOverBackB;
	private VehicleSprite mShadow;
	/**
	 * Null when the current vehicle has no roof detail; animate and drawSelection check for this.
	 */
	private RoofDetail mRoofDetail;
	
	/**
	 * Compared against MathUtil.random() each time play starts. A value of 1 or more always shows
	 * a vehicle without drawing a random number.
	 */
	private float mChance = 0.3f;
	private boolean mPlay = false;
	/**
	 * True only after a successful roll that built the layers. It is cleared whenever play stops
	 * or the roll fails.
	 */
	private boolean mHasVehicle;
	/**
	 * Kept equal to mSpecificVehicle != null by setSpecificVehicle, and set from the saved index
	 * in loadState.
	 */
	private boolean mUsesSpecificVehicle = false;
	private VehicleVariant mSpecificVehicle;
	/**
	 * Vehicle from the last successful roll. drawSelection reads its textures and hasSecondPart,
	 * so it must match the built layers.
	 */
	private Vehicle mCurrentVehicle;
	
	/**
	 * Static scratch objects shared by every instance. setPlaying fills tintColor first with the
	 * vehicle colour, then with the second-part colour.
	 */
	private static final Vector2 offsetVector 	= new Vector2();
	private static final Color tintColor 			= new Color();
	
	/**
	 * Editor icon. The degree value from its B() is the car's angle: it orients every layer and is
	 * saved under key a.
	 */
	final Image mLogicEffect;
	
	private final AnglePoint mAngleVector;
	
	public ParkedCar(ExtraEffectType type) {
		super(type);
		mLogicEffect = new Image(Assets.getInstance().parkedVehicleIcon);
		mLogicEffect.e(mLogicEffect.q()/2, mLogicEffect.r()/2);
		mLogicEffect.a(Color.z);
		
		// The handle reports radians; the conversion here matches the Math.toRadians calls in
		// loadState and attachTo.
		mAngleVector = new AnglePoint(this){

			private static final long serialVersionUID = 1L;

			@Override
			protected void onAngleChanged(float newAngle) {
				mLogicEffect.h((float)Math.toDegrees(newAngle));
			}
		};
		
		// Registers both this point and the angle handle as draggable editor points.
		super.setEditorPoints(new EditorVector2[]{this,mAngleVector});
		
		setRenderMask(6);
	}
	
	/**
	 * Takes degrees directly, unlike the handle callback, which converts from radians.
	 */
	public void setRotation(float angleDegrees) {
		mLogicEffect.g(angleDegrees);
	}
	
	/**
	 * Keeps the handle, the icon and the box on the current point. The box is a fixed 100 by 100
	 * square around it: a car at (200, 300) covers x 150 to 250 and y 250 to 350.
	 */
	@Override
	public void updateBounds() {
		super.updateBounds();
		mAngleVector.updateVector();
		mLogicEffect.a(getX() - mLogicEffect.x(), getY() - mLogicEffect.y());
		
		mBoundingBox.set(getX() - 50, getY() - 50, 100, 100);
	}
	
	@Override
	public BoundingBox getBoundingBox() {
		return mBoundingBox;
	}
	
	
	/**
	 * Only the roof detail animates, and only while playing.
	 */
	@Override
	public void animate(float delta) {
		if(mPlay && mRoofDetail != null){
			mRoofDetail.i(delta);
		}
	}

	/**
	 * Draws only the shadow, and only when the context draws shadows. Its x follows twice the
	 * context's shadow offset.
	 */
	@Override
	public void drawAbove(RenderContext context) {
		if(mPlay && mHasVehicle){
			if(context.drawsShadows()){
				context.prepareSprites();
				context.prepareShadows();
				mShadow.b(getX() + context.getShadow().getOffsetX()*2 - mShadow.x());
				mShadow.a(context.getBatch(), 1f);
			}
		}
	}
	
	/**
	 * While playing, layers are drawn lower, middle, over, with nextLayer after each one. The
	 * lower layers appear only in detailed mode. Outside play, only the icon is drawn.
	 */
	@Override
	public void drawSelection(RenderContext context) {
		if(mPlay){
			if(mHasVehicle){
				context.prepareSprites();
				
				if(context.isDetailed()){
					mLowerBack.a(context.getBatch(), 1f);
					context.nextLayer();
					
					if(mCurrentVehicle.hasSecondPart()){
						mLowerBackB.a(context.getBatch(), 1f);
						context.nextLayer();
					}
				}
				
				// The middle texture is reassigned on every draw because the detailed flag can
				// change between frames.
				mMiddleBack.a(context.isDetailed() ? mCurrentVehicle.getMiddleTexture() : mCurrentVehicle.getAlternateMiddleTexture());
				mMiddleBack.a(context.getBatch(), 1f);
				context.nextLayer();
				if(mCurrentVehicle.hasSecondPart()){
					mMiddleBackB.a(context.getBatch(), 1f);
					context.nextLayer();
				}
				
				mOverBack.a(context.getBatch(), 1f);
				context.nextLayer();	
				if(mCurrentVehicle.hasSecondPart()){
					mOverBackB.a(context.getBatch(), 1f);
					context.nextLayer();
				}
				
				// The roof detail is drawn last, after every over layer.
				if(mRoofDetail != null)
					mRoofDetail.a(context.getBatch(), 1f);
			}
		}else{
			mLogicEffect.a(context.getBatch(), 1f);
		}
	}
	
	@Override
	public void setPlaying(boolean playing) {
		mPlay = playing;
		if(playing){
			// A chance of 1 or more skips the random draw entirely.
			if(mChance >= 1.0f || MathUtil.random() < mChance){
				
				// -1 means no texture index has been chosen yet. A chosen variant may supply one;
				// otherwise one is picked at random below.
				int whichTexIndex = -1;
				boolean horizontalFlip = false;
				
				if(usesSpecificVehicle()){
					mCurrentVehicle = getSpecificVehicle().getVehicle();
					whichTexIndex = getSpecificVehicle().getTextureIndex();
					horizontalFlip = getSpecificVehicle().isFlipped();
				}else{
					mCurrentVehicle = VehicleFactory.randomCarTexture();
				}
				
				// Picks a random over texture: with 3 textures and a random value of 0.7,
				// (int)(0.7*3) gives index 2. If the vehicle has no over textures, the index stays
				// -1 and mOverBack gets b(0,0,0,0) instead.
				if(whichTexIndex < 0 && mCurrentVehicle.getOverTextures() != null){
					whichTexIndex = (int)(MathUtil.random()*mCurrentVehicle.getOverTextures().length);
					
				}
				
				mCurrentVehicle.getColor(tintColor);
				
				// Example: width 40 and offsetX 2 give a shift of 22.
				int shiftX =  (mCurrentVehicle.getWidth()/2) + mCurrentVehicle.getOffsetX();
				int shiftY =  (mCurrentVehicle.getHeight()/2) + mCurrentVehicle.getOffsetY();
				
				// Subtracted from the y placement of the middle and over layers, so each layer
				// sits at its own height.
				int mlb = mCurrentVehicle.getMiddleHeight();
				int mob = mCurrentVehicle.getOverHeight();
				
				mLowerBack 			= buildLayer(mLowerBack, shiftX, shiftY, 0, mCurrentVehicle.getLowerTexture(), 	mCurrentVehicle.isLowerTinted() ? tintColor : Color.c);
				mMiddleBack 		= buildLayer(mMiddleBack, shiftX, shiftY, -mlb, mCurrentVehicle.getMiddleTexture(), 		mCurrentVehicle.isMiddleTinted() ? tintColor : Color.c);
				
				// Created here because the else branch and the roof placement below use it even
				// when buildLayer is skipped.
				if(mOverBack == null){
					mOverBack = new VehicleSprite();
				}
				
				if(whichTexIndex >= 0){
					mOverBack 			= buildLayer(mOverBack, shiftX, shiftY, -mob,  mCurrentVehicle.getOverTextures()[whichTexIndex], 		mCurrentVehicle.isOverTinted() ? tintColor : Color.c);
				}else{
					mOverBack.b(0,0,0,0);
				}
				
				// The shadow uses the same shift as the body but gets no tint.
				if(mShadow == null){
					mShadow = new VehicleSprite();
				}
				mShadow.a(mCurrentVehicle.getShadowTexture());
				mShadow.c(mCurrentVehicle.getShadowTexture().h().r(), mCurrentVehicle.getShadowTexture().h().s());
				mShadow.e(shiftX, shiftY);
				mShadow.g(mLogicEffect.B());
				mShadow.a(x - mShadow.x(), y - mShadow.y());
				
				// Reuses tintColor for the second colour after all first-part layers are built.
				// Example: shiftX 22 and second-part offset 30 give a bShiftX of -8.
				if(mCurrentVehicle.hasSecondPart()){
					
					mCurrentVehicle.getSecondColor(tintColor);
					
					int bShiftX = shiftX - mCurrentVehicle.getSecondPartOffset();
					
					mLowerBackB 		= buildLayer(mLowerBackB, bShiftX, shiftY, 0, mCurrentVehicle.getSecondLowerTexture(), 	mCurrentVehicle.isLowerTinted() ? tintColor : Color.c);
					mMiddleBackB 		= buildLayer(mMiddleBackB, bShiftX, shiftY, -mlb, mCurrentVehicle.getSecondMiddleTexture(), 		mCurrentVehicle.isMiddleTinted() ? tintColor : Color.c);
					
					mOverBackB 			= buildLayer(mOverBackB, bShiftX, shiftY, -mob,  mCurrentVehicle.getSecondOverTexture(), 		mCurrentVehicle.isOverTinted() ? tintColor : Color.c);
					
				}
				
				// offsetVector is reused as scratch. A fresh roof detail is created on every play,
				// raised by mob like the over layer, and given the variant's flip flag. Random
				// cars always get false.
				if(mCurrentVehicle.hasRoofDetail()){
					RoofDetailSource rs = mCurrentVehicle.getRoofDetailSource();
					Vector2 off = offsetVector;
					off.a( ((int)(mOverBack.q()))/2 - mCurrentVehicle.getOffsetX() - mCurrentVehicle.getRoofOffsetX(), 0f);
					
					off.f(mLogicEffect.B());
					
					mRoofDetail = rs.create();
					
					mRoofDetail.e(off.x,off.y);
					mRoofDetail.g(mLogicEffect.B());
					mRoofDetail.a(x - mRoofDetail.x(), y - mRoofDetail.y() - mob);
					
					mRoofDetail.d(horizontalFlip);
				}else{
					mRoofDetail = null;
				}
				
				mHasVehicle = true;
				
			}else{
				mHasVehicle = false;
			}
		}else{
			mHasVehicle = false;
		}
	}
	
	/**
	 * Creates vs if it is null, sets it up from trd, the shift (px, py), the icon angle, the
	 * current x/y moved by rz, and the tint. It returns vs so callers can store a sprite that was
	 * created here.
	 */
	private VehicleSprite buildLayer(VehicleSprite vs, float px, float py, float rz, TextureRegionDrawable trd, Color tint){
		if(vs == null){
			vs = new VehicleSprite();
		}
		vs.a(trd);
		vs.c(trd.h().r(), trd.h().s());
		vs.e(px,py);
		vs.g(mLogicEffect.B());
		vs.a(x - vs.x(), y - vs.y() + rz);
		vs.a(tint);
		return vs;
	}
	
	/**
	 * Keys: c is the chance (the current value is kept if absent), a is the angle (0 if absent),
	 * and sc is a carVariants index (absent or negative means a random car). The bounds are placed
	 * before the handle is rotated to the loaded angle.
	 */
	@Override
	public void loadState(DynamicMap<Integer> stateMap, DefaultMap objectMap) {
		super.loadState(stateMap, objectMap);
		
		mChance = objectMap.getFloatOrDefault("c", mChance);
		mLogicEffect.g(objectMap.getFloatOrDefault("a", 0f));
		
		int scIndex = objectMap.getIntOrDefault("sc", -1);
		mUsesSpecificVehicle = scIndex >= 0;
		if(mUsesSpecificVehicle){
			// Goes through setSpecificVehicle so the icon is sized to the variant.
			setSpecificVehicle(VehicleVariant.fromIndex(Assets.getInstance().carVariants, scIndex));
		}
		
		updateBounds();
		
		mAngleVector.rotate((float)Math.toRadians(mLogicEffect.B()));
	}

	@Override
	public void saveState(DefaultMap objectMap) {
		super.saveState(objectMap);
		
		// sc is written only for a chosen variant, so loading falls back to -1 and a random car.
		objectMap.putWarnOnOverwrite("a", mLogicEffect.B());
		
		objectMap.putWarnOnOverwrite("c", mChance);
		
		if(mUsesSpecificVehicle)
			objectMap.putWarnOnOverwrite("sc", mSpecificVehicle.getIndex());
	}

	public boolean hasVehicle() {
		return mHasVehicle;
	}

	public float getChance() {
		return mChance;
	}

	public void setChance(float chance) {
		this.mChance = chance;
	}
	
	public boolean usesSpecificVehicle(){
		return mUsesSpecificVehicle;
	}

	/**
	 * Passing null clears the chosen variant and restores the default icon size. Otherwise the
	 * icon is sized to the vehicle plus 2: a 40 by 18 vehicle gives 42 by 20. The bounds are
	 * refreshed afterwards.
	 */
	public void setSpecificVehicle(VehicleVariant specificVehicle) {
		mSpecificVehicle 		= specificVehicle;
		mUsesSpecificVehicle 	= mSpecificVehicle != null;
		if(specificVehicle == null){
			mLogicEffect.c(Assets.getInstance().parkedVehicleIcon.r(), Assets.getInstance().parkedVehicleIcon.s());
		}else{
			mLogicEffect.c(specificVehicle.getVehicle().getWidth()+2, specificVehicle.getVehicle().getHeight()+2);	
		}
		mLogicEffect.e(mLogicEffect.q()/2, mLogicEffect.r()/2);
		updateBounds();
	}

	public VehicleVariant getSpecificVehicle() {
		return mSpecificVehicle;
	}

	/**
	 * Copies the chance, the angle and the variant only from another ParkedCar. Any other object
	 * gets just the base attach.
	 */
	@Override
	public void attachTo(EffectWorldObject wo) {
		super.attachTo(wo);
		if(wo instanceof ParkedCar){
			setChance(((ParkedCar) wo).getChance());
			
			mLogicEffect.g(((ParkedCar) wo).mLogicEffect.B());
			mAngleVector.rotate((float)Math.toRadians(mLogicEffect.B()));
			
			setSpecificVehicle(((ParkedCar) wo).getSpecificVehicle());
		}
	}
	

}
