/*
 * Draws a square textured decal that can be rotated freely. The texture, tint and side length all
 * come from a numeric variant. Turning the angle handle adds its change to mAngle and calls
 * updateBounds. updateBounds re-syncs the handle and rebuilds a square bounding box around the
 * position. The angle and variant are saved under the keys "a" and "v", and attaching to another
 * decal copies both values.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import se.ralnora.marcal.mixed.DefaultMap;
import se.ralnora.marcal.mixed.DynamicMap;
import se.nornevan.software.trafficbuilder.model.RenderContext;
import se.nornevan.software.trafficbuilder.model.extra.AnglePoint;
import se.nornevan.software.trafficbuilder.model.extra.EffectWorldObject;
import se.nornevan.software.trafficbuilder.model.extra.ExtraEffectType;
import se.nornevan.software.trafficbuilder.model.logic.ColorUtil;
import se.nornevan.software.trafficbuilder.model.pathing.base.BoundingBox;
import se.nornevan.software.trafficbuilder.view.render.assets.Assets;

/** Represents a simple free rotatable decal. */
public class DecorativeDecal extends EffectWorldObject {
	
	/**
	 * Side length in world units and its half; mHalfSize uses integer division, so a size of 25
	 * gives 12.
	 */
	private int mSize, mHalfSize;

	float mAngle = 0.0f;
	private final Color mColor = new Color();
	private final AnglePoint mAngleVector = new AnglePoint(this) {
		@Override
		protected void onAngleChanged(float lastRadians) {
			// lastRadians is the change in angle, so mAngle builds up in degrees with no wrapping;
			// for example 90 then 45 gives 135.
			mAngle += Math.toDegrees(lastRadians);
			DecorativeDecal.this.updateBounds();
		}
	};

	private TextureRegion mTexture;
	private int mVariant;

	public DecorativeDecal(ExtraEffectType effect) {
		super(effect);
		setEditorPoints(this, mAngleVector);
		setVariant(1);
		setRenderMask(2);
	}

	@Override
	public void update(float delta) {
		// Nothing
	}

	@Override
	public void drawAbove(RenderContext context) {
		context.begin();
		context.setColor(mColor);
		// The position is shifted by mHalfSize, the same offset updateBounds uses, so the drawn
		// decal and its bounding box line up.
		context.getBatch().a(mTexture, x - mHalfSize, y - mHalfSize, mHalfSize, mHalfSize, mSize, mSize, 1, 1, mAngle);
	}

	@Override
	public void updateBounds() {
		super.updateBounds();

		// Keeps the angle handle following the decal after the decal moves.
		mAngleVector.updateVector();

		// A square with side mSize, from (x - mHalfSize, y - mHalfSize); at (0, 0) with variant 1
		// this starts at (-60, -60) with size 120.
		mBoundingBox.set(x - mHalfSize, y - mHalfSize, mSize, mSize);
	}

	@Override
	public BoundingBox getBoundingBox() {
		return mBoundingBox;
	}

	@Override
	public void setPlaying(boolean playing) {
		// Nothing
	}

	@Override
	public void loadState(DynamicMap<Integer> version, DefaultMap map) {
		super.loadState(version, map);

		// Missing keys keep the current variant and angle, so older saves still load.
		setVariant(map.getIntOrDefault("v", mVariant));
		mAngle = map.getFloatOrDefault("a", mAngle);
		// Rotates the handle by the loaded angle so it matches the drawn rotation.
		mAngleVector.rotate((float) Math.toRadians(mAngle));
		updateBounds();
	}

	@Override
	public void saveState(DefaultMap map) {
		super.saveState(map);

		map.putWarnOnOverwrite("a", mAngle);
		map.putWarnOnOverwrite("v", mVariant);
	}

	@Override
	public void attachTo(EffectWorldObject object) {
		super.attachTo(object);

		if (object instanceof DecorativeDecal) {
			mAngle = ((DecorativeDecal) object).mAngle;
			mAngleVector.rotate((float) Math.toRadians(mAngle));

			setVariant(((DecorativeDecal) object).mVariant);
		}
	}

	/** Changes the variant of the decal. */
	public void setVariant(int variant) {
		mVariant = variant;

		// Any other variant number leaves the texture, colour and size unchanged but still stores
		// mVariant.
		switch (mVariant) {
		case 1:
			mTexture = Assets.get().decal1;
			ColorUtil.mix(DecorativeTree.FOLIAGE_AMBER, 0.1f, mColor);
			mSize = 120;
			break;
		case 2:
			mTexture = Assets.get().decal2;
			mColor.a(0.0f, 0.0f, 0.0f, 0.3f);
			mSize = 60;
			break;
		case 3:
			mTexture = Assets.get().decal3;
			mColor.a(0.0f, 0.0f, 0.0f, 0.3f);
			mSize = 60;
			break;
		case 4:
			mTexture = Assets.get().decal4;
			mColor.a(0.0f, 0.0f, 0.0f, 0.3f);
			mSize = 100;
			break;
		case 5:
			mTexture = Assets.get().decal5;
			mColor.a(1.0f, 1.0f, 1.0f, 1.0f);
			mSize = 20;
			break;
		case 6:
			mTexture = Assets.get().decal6;
			mColor.a(1.0f, 1.0f, 1.0f, 1.0f);
			mSize = 25;
			break;
		}

		mHalfSize = mSize / 2;
	}

	public int getVariant() {
		return mVariant;
	}
	
}
