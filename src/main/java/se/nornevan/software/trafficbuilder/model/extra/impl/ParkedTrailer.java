/*
 * Places a parked trailer that may appear when play starts, using the same chance roll, editor
 * icon and angle handle as the parked car. It picks from trailerVariants or a random small vehicle
 * and builds lower, middle and over layers plus a shadow, with no second part or roof. Middle and
 * over layers are set to null when the vehicle lacks them, and drawSelection skips null layers.
 * Saved keys match the car: c for chance, a for angle, sc for the variant index.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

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
import se.nornevan.software.trafficbuilder.view.a.VehicleSprite;
import se.nornevan.software.trafficbuilder.view.b.a.Assets;
import se.nornevan.software.trafficbuilder.view.b.a.Vehicle;
import se.nornevan.software.trafficbuilder.view.b.a.VehicleVariant;

public class ParkedTrailer extends EffectWorldObject {

	/**
	 * mMiddleBack and mOverBack are null when the current vehicle has no middle or over part.
	 */
	private VehicleSprite mLowerBack, mMiddleBack, mOverBack;
	private VehicleSprite mShadow;
	
	/**
	 * Rolled in setPlaying. A value of 1 or more always shows a trailer.
	 */
	private float mChance 						= 0.3f;
	private boolean mPlay 						= false;
	private boolean mHasVehicle;
	/**
	 * Per-instance tint, filled by getColor on each successful roll.
	 */
	private final Color mColor 						= new Color();
	
	private boolean mUsesSpecificVehicle 		= false;
	private VehicleVariant mSpecificVehicle;
	
	/**
	 * Editor icon. The degree value from its B() orients every layer and is saved under key a.
	 */
	final Image mLogicEffect;
	
	private final AnglePoint mAngleVector;
	
	public ParkedTrailer(ExtraEffectType type) {
		super(type);
		mLogicEffect = new Image(Assets.getInstance().parkedVehicleIcon);
		mLogicEffect.d(100);
		mLogicEffect.e(mLogicEffect.q()/2, mLogicEffect.r()/2);
		mLogicEffect.a(Color.z);
		
		mAngleVector = new AnglePoint(this){

			@Override
			protected void onAngleChanged(float newAngle) {
				// The handle reports radians; the icon value is kept in degrees.
				mLogicEffect.h((float)Math.toDegrees(newAngle));
			}
		};
		
		super.setEditorPoints(new EditorVector2[]{this,mAngleVector});
		
		setRenderMask(6);
	}
	
	
	
	
	/**
	 * The box is a fixed 160 by 160 square around the point: at (500, 500) it covers 420 to 580 on
	 * both axes.
	 */
	@Override
	public void updateBounds() {
		super.updateBounds();
		mAngleVector.updateVector();
		mLogicEffect.a(getX() - mLogicEffect.x(), getY() - mLogicEffect.y());
		
		mBoundingBox.set(getX() - 80, getY() - 80, 160, 160);
	}
	
	@Override
	public BoundingBox getBoundingBox() {
		return mBoundingBox;
	}
	

	/**
	 * Trailers have nothing to animate.
	 */
	@Override
	public void animate(float delta) {
	}

	/**
	 * Draws only the shadow, shifted by twice the context's shadow offset.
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
	 * While playing, each non-null layer is drawn in order with nextLayer after it. The lower
	 * layer is drawn only in detailed mode. Outside play, only the icon is drawn.
	 */
	@Override
	public void drawSelection(RenderContext context) {
		if(mPlay){
			if(mHasVehicle){
				context.prepareSprites();
				if(mLowerBack != null){
					if(context.isDetailed()){
						mLowerBack.a(context.getBatch(), 1f);
						context.nextLayer();
					}
				}
				if(mMiddleBack != null){
					mMiddleBack.a(context.getBatch(), 1f);
					context.nextLayer();
					
				}
				if(mOverBack != null){
					mOverBack.a(context.getBatch(), 1f);
					context.nextLayer();
				}
				
			}
		}else{
			mLogicEffect.a(context.getBatch(), 1f);	
		}
	}

	@Override
	public void setPlaying(boolean playing) {
		mPlay = playing;
		if(playing){
			// A chance of 1 or more skips the random draw.
			if(mChance >= 1f || MathUtil.random() < mChance){
				
				Vehicle currentVehicle = null;
				
				int whichTextureIndex = -1;
				
				if(usesSpecificVehicle()){
					currentVehicle = getSpecificVehicle().getVehicle();
					whichTextureIndex = getSpecificVehicle().getTextureIndex();
				}else{
					currentVehicle = VehicleFactory.randomSmallTexture();
				}
				
				if(whichTextureIndex < 0){
					whichTextureIndex = (int)(MathUtil.random()*currentVehicle.getOverTextures().length);	
				}
				
				currentVehicle.getColor(mColor);
				
				// The middle layer is raised one less than the over layer: an over height of 12
				// gives offsets of 11 and 12.
				int mlb = currentVehicle.getOverHeight()-1;
				int mob = currentVehicle.getOverHeight();
				
				
				// The lower layer is always built and tinted with mColor.
				if(mLowerBack == null){
					mLowerBack = new VehicleSprite();
				}
				mLowerBack.a(currentVehicle.getLowerTexture());
				mLowerBack.c(currentVehicle.getLowerTexture().h().r(), currentVehicle.getLowerTexture().h().s());
				mLowerBack.e(mLogicEffect.q()/2, mLowerBack.r()/2);
				mLowerBack.g(mLogicEffect.B());
				mLowerBack.a(x - mLowerBack.x(), y - mLowerBack.y());
				mLowerBack.a(mColor);
				
				// Reused or created when the vehicle has a middle part; otherwise dropped so
				// drawing skips it.
				if(currentVehicle.hasMiddle()){
					if(mMiddleBack == null){
						mMiddleBack = new VehicleSprite();
					}
					mMiddleBack.a(currentVehicle.getMiddleTexture());
					mMiddleBack.c(currentVehicle.getMiddleTexture().h().r(), currentVehicle.getMiddleTexture().h().s());
					mMiddleBack.e(mLogicEffect.q()/2, mMiddleBack.r()/2);
					mMiddleBack.g(mLogicEffect.B());
					mMiddleBack.a(x - mMiddleBack.x(), y - mMiddleBack.y() - mlb);
					mMiddleBack.a(mColor);
				}else{
					mMiddleBack = null;
				}
				
				// Reused or created when the vehicle has an over part; otherwise dropped so
				// drawing skips it.
				if(currentVehicle.hasOver()){
					if(mOverBack == null){
						mOverBack = new VehicleSprite();
					}
					mOverBack.a(currentVehicle.getAlternateOverTexture());
					mOverBack.c(currentVehicle.getOverTexture().h().r(), currentVehicle.getOverTexture().h().s());
					mOverBack.e(mLogicEffect.q()/2, mOverBack.r()/2);
					mOverBack.g(mLogicEffect.B());
					mOverBack.a(x - mOverBack.x(), y - mOverBack.y() - mob);
					mOverBack.a(mColor);
				}else{
					mOverBack = null;
				}
				
				
				// The shadow is rebuilt on every successful roll with the same angle and no tint.
				if(mShadow == null){
					mShadow = new VehicleSprite();
				}
				mShadow.a(currentVehicle.getShadowTexture());
				mShadow.c(currentVehicle.getShadowTexture().h().r(), currentVehicle.getShadowTexture().h().s());
				mShadow.e(mLogicEffect.q()/2, mShadow.r()/2);
				mShadow.g(mLogicEffect.B());
				mShadow.a(x - mShadow.x(), y - mShadow.y());
				
				mHasVehicle = true;
				
			}else{
				mHasVehicle = false;
			}
		}else{
			mHasVehicle = false;
		}
	}
	

	@Override
	public void loadState(DynamicMap<Integer> stateMap, DefaultMap objectMap) {
		super.loadState(stateMap, objectMap);
		
		mChance = objectMap.getFloatOrDefault("c", mChance);
		mLogicEffect.g(objectMap.getFloatOrDefault("a", 0f));
		
		int scIndex = objectMap.getIntOrDefault("sc", -1);
		mUsesSpecificVehicle = scIndex >= 0;
		if(mUsesSpecificVehicle){
			mSpecificVehicle = VehicleVariant.fromIndex(Assets.getInstance().trailerVariants, scIndex);
		}
		
		updateBounds();
		
		mAngleVector.rotate((float)Math.toRadians(mLogicEffect.B()));
	}

	@Override
	public void saveState(DefaultMap objectMap) {
		super.saveState(objectMap);
		
		objectMap.putWarnOnOverwrite("a", mLogicEffect.B());
		objectMap.putWarnOnOverwrite("c", mChance);
		// sc is written only for a chosen variant, so loading falls back to random.
		if(mUsesSpecificVehicle)
			objectMap.putWarnOnOverwrite("sc", mSpecificVehicle.getIndex());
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
	 * Passing null turns the chosen variant off.
	 */
	public void setSpecificVehicle(VehicleVariant specificVehicle) {
		mSpecificVehicle = specificVehicle;
		mUsesSpecificVehicle = mSpecificVehicle != null;
	}

	public VehicleVariant getSpecificVehicle() {
		return mSpecificVehicle;
	}

	@Override
	public void attachTo(EffectWorldObject wo) {
		// Copies the chance, the angle and both variant fields only from another ParkedTrailer.
		super.attachTo(wo);
		if(wo instanceof ParkedTrailer){
			setChance(((ParkedTrailer) wo).getChance());
			
			mLogicEffect.g(((ParkedTrailer) wo).mLogicEffect.B());
			mAngleVector.rotate((float)Math.toRadians(mLogicEffect.B()));
			
			mUsesSpecificVehicle 	= ((ParkedTrailer) wo).mUsesSpecificVehicle;
			mSpecificVehicle 		= ((ParkedTrailer) wo).mSpecificVehicle;
		}
	}
	

}
