/*
 * Draws a static tree with a random tint, texture variant and two random angles, plus a shadow for
 * its type when shadows are on. setTreeType picks the tint and texture and then calls setSize.
 * setSize reads mTexture, so the texture must be set first. From it, setSize derives the size, the
 * centred origin, the lift mHeightZ and the shadow offset mShadowHeightZ, then refreshes the
 * bounds. Only size and type are saved, under "s" and "tt"; tint and variant are rolled again
 * whenever the type is set.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import se.ralnora.marcal.mixed.DefaultMap;
import se.ralnora.marcal.mixed.DynamicMap;
import se.nornevan.software.trafficbuilder.model.RenderContext;
import se.nornevan.software.trafficbuilder.model.extra.EffectWorldObject;
import se.nornevan.software.trafficbuilder.model.extra.ExtraEffectType;
import se.nornevan.software.trafficbuilder.model.logic.ColorUtil;
import se.nornevan.software.trafficbuilder.model.pathing.base.BoundingBox;
import se.nornevan.software.trafficbuilder.view.render.assets.Assets;

public class DecorativeTree extends EffectWorldObject {

	private static final long serialVersionUID = -1020007685564602488L;
	
	public static final Color FOLIAGE_OLIVE = new Color(104.0f / 255.0f, 142.0f / 255.0f, 88.0f / 255.0f, 1.0f);
	public static final Color FOLIAGE_TEAL = new Color(32.0f / 255.0f, 65.0f / 255.0f, 50.0f / 255.0f, 1.0f);
	public static final Color FOLIAGE_LIME = new Color(77.0f / 255.0f, 118.0f / 255.0f, 0.0f / 255.0f, 1.0f);
	public static final Color FOLIAGE_AMBER = ColorUtil.fromRgba(0xac, 0x7d, 0x0a, 0xff);
	
	private final float mMainDir;
	private final float mShadowDir;
	
	private TextureRegion mTexture;
	private final Color mColor = new Color();
	
	private int mTreeType;
	
	private float mSize = 0.5f;
	private float mWidth;
	private float mHeight;
	private float mOriginX;
	private float mOriginY;
	private float mHeightZ;
	private float mShadowHeightZ;
	
	public DecorativeTree(ExtraEffectType type) {
		super(type);
		
		// Must come before the setSize call below, because it sets mTexture, which setSize reads;
		// it already calls setSize once with the default 0.5.
		setTreeType(0);
		
		// Both angles are a random value in [0, 360) fixed at construction and not saved, so a
		// reloaded tree gets new ones.
		mMainDir = (float) Math.random() * 360.0f;
		mShadowDir = (float) Math.random() * 360.0f;
		
		setSize(mSize);
		setRenderMask(24);
	}
	
	@Override
	public void update(float duration) {
	}

	@Override
	public void drawMain(RenderContext context) {
		context.resetColor();
		
		context.setColor(mColor);
		context.getBatch().a(mTexture, getX() - mOriginX, getY() - mOriginY - mHeightZ, mOriginX, mOriginY, mWidth, mHeight, 1.0f, 1.0f, mMainDir);
	}
	
	@Override
	public void drawOverlay(RenderContext context) {
		if (context.isShadowsEnabled()) {
			context.setShadowTint();
			context.useShadowBlending();
			
			switch (mTreeType) {
				case 0: {
					// Leafy and amber trees shift the shadow sideways by mShadowHeightZ times the
					// environment's shadow factor and use the separate mShadowDir angle.
					context.getBatch().a(Assets.get().treeLeafyShadow, getX() - mOriginX + mShadowHeightZ * context.getEnvironment().getShadowFactor(), getY() - mOriginY, mOriginX, mOriginY, mWidth, mHeight, 1.0f, 1.0f, mShadowDir);
				} break;
				case 1: {
					// The pine shadow is anchored at the tree's x, scales its width by the shadow
					// factor and uses a fixed angle of 0 instead of mShadowDir.
					context.getBatch().a(Assets.get().treePineShadow, getX(), getY() - mOriginY, mOriginX, mOriginY, 0.5f * mWidth * context.getEnvironment().getShadowFactor(), mHeight, 1.0f, 1.0f, 0.0f);
				} break;
				case 2: {
					context.getBatch().a(Assets.get().treeBushShadow, getX() - mOriginX + mShadowHeightZ * context.getEnvironment().getShadowFactor(), getY() - mOriginY, mOriginX, mOriginY, mWidth, mHeight, 1.0f, 1.0f, mShadowDir);
				} break;
				case 3: {
					context.getBatch().a(Assets.get().treeLeafyShadow, getX() - mOriginX + mShadowHeightZ * context.getEnvironment().getShadowFactor(), getY() - mOriginY, mOriginX, mOriginY, mWidth, mHeight, 1.0f, 1.0f, mShadowDir);
				} break;
			}
		}
	}
	
	@Override
	public void setPlaying(boolean playing) {
	}
	
	@Override
	public void loadState(DynamicMap<Integer> map, DefaultMap defs) {
		super.loadState(map, defs);
		
		// Size is applied before type, so the setSize call inside setTreeType recomputes the
		// dimensions from the newly picked texture.
		setSize(defs.getFloatOrDefault("s", mSize));
		setTreeType(defs.getIntOrDefault("tt", 0));
	}
	
	@Override
	public void saveState(DefaultMap defs) {
		super.saveState(defs);
		defs.putWarnOnOverwrite("s", mSize);
		defs.putWarnOnOverwrite("tt", mTreeType);
	}
	
	public float getSize() {
		return mSize;
	}
	
	public void setSize(float size) {
		mSize = size;
		
		// Exponential scale: size 0 gives 0.4, the default 0.5 gives 1.24^5 × 0.4 ≈ 1.17, and size
		// 1 gives about 3.44.
		float s = (float) Math.pow(1.24f, size * 10.0f) * 0.4f;
		
		mWidth = s * mTexture.r();
		mHeight = s * mTexture.s();
		
		mOriginX = mWidth / 2.0f;
		mOriginY = mHeight / 2.0f;
		
		switch (mTreeType) {
			case 0: {
				mHeightZ = 10.0f * s;
				mShadowHeightZ = mHeightZ;
			} break;
			case 1: {
				// Pines keep the sprite at the base and only offset the shadow; a type outside 0
				// to 3 leaves both heights unchanged.
				mHeightZ = 0.0f;
				mShadowHeightZ = 10.0f * s;
			} break;
			case 2: {
				mHeightZ = s * 10.0f;
				mShadowHeightZ = mHeightZ;
			} break;
			case 3: {
				mHeightZ = 10.0f * s;
				mShadowHeightZ = mHeightZ;
			} break;
		}
		
		updateBounds();
	}
	
	public int getTreeType() {
		return mTreeType;
	}
	
	public void setTreeType(int treeType) {
		mTreeType = treeType;
		
		// Type 3 reuses the leafy texture with an amber tint and a wider 0.15 jitter; any other
		// value outside 0 to 3 keeps the previous tint and texture and gets no shadow.
		switch (mTreeType) {
			case 0: {
				ColorUtil.randomizeColor(FOLIAGE_OLIVE, 0.05f, mColor);
				mTexture = Assets.pickVariant(Assets.get().treeLeafy);
			} break;
			case 1: {
				ColorUtil.randomizeColor(FOLIAGE_TEAL, 0.02f, mColor);
				mTexture = Assets.pickVariant(Assets.get().treePine);
			} break;
			case 2: {
				ColorUtil.randomizeColor(FOLIAGE_LIME, 0.02f, mColor);
				mTexture = Assets.pickVariant(Assets.get().treeBush);
			} break;
			case 3: {
				ColorUtil.randomizeColor(FOLIAGE_AMBER, 0.15f, mColor);
				mTexture = Assets.pickVariant(Assets.get().treeLeafy);
			} break;
		}
		
		setSize(getSize());
	}
	
	@Override
	public void updateBounds() {
		super.updateBounds();
		// The box reaches one full sprite width and height past the drawn sprite on every side, so
		// it spans three times each dimension.
		mBoundingBox.setRect(getX() - mOriginX - mWidth, getY() - mOriginY - mHeight, mWidth * 3.0f, mHeight * 3.0f);
	}
	
	@Override
	public BoundingBox getBoundingBox() {
		return mBoundingBox;
	}

	@Override
	public void attachTo(EffectWorldObject other) {
		super.attachTo(other);
		
		if (other instanceof DecorativeTree) {
			setSize(((DecorativeTree) other).getSize());
			// Copies only size and type; setTreeType rolls a fresh tint and texture variant rather
			// than taking the other tree's.
			setTreeType(((DecorativeTree) other).getTreeType());
		}
	}

}
