/*
 * Fire hydrant that, in drawAbove, draws a water decal while its alpha is positive, then a shadow
 * when shadows are enabled; drawSelection draws the hydrant sprite itself. One of two decal
 * textures is picked at random on construction. Callers drive the decal through setWaterAngle and
 * setWaterDecalAlpha, and setPlaying hides it again by zeroing the alpha.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import se.nornevan.software.trafficbuilder.MathUtil;
import se.nornevan.software.trafficbuilder.model.RenderContext;
import se.nornevan.software.trafficbuilder.model.extra.EffectWorldObject;
import se.nornevan.software.trafficbuilder.model.extra.ExtraEffectType;
import se.nornevan.software.trafficbuilder.view.render.assets.Assets;

public class FireHydrant extends EffectWorldObject {
	
	private final TextureRegion mWaterDecal;
	private float mDecalAngle;
	private float mWaterAngleRad;
	private float mWaterDecalAlpha;
	
	public FireHydrant(ExtraEffectType type) {
		super(type);
		
		// If MathUtil.random returns values in [0, 1), this yields 1 or 2 with even odds; any
		// value other than 1 selects the alternate decal.
		switch (((int) (MathUtil.random() * 2.0f)) + 1) {
			case 1: mWaterDecal = Assets.get().waterDecal; break;
			default: mWaterDecal = Assets.get().waterDecalAlt;
		}

		setRenderMask(6);
	}

	@Override
	public void update(float duration) {
	}

	@Override
	public void drawAbove(final RenderContext context) {
		if (mWaterDecalAlpha > 0.0f) {
			context.setAlpha(mWaterDecalAlpha);
			context.getBatch().a(mWaterDecal, x - 30.0f, y - 100.0f, 30.0f, 100.0f, 200.0f, 200.0f, 1.0f, 1.0f, mDecalAngle);
		}
		
		if (context.isShadowsEnabled()) {
			final TextureRegion shadow = Assets.get().blockShadow;
			
			context.useShadowBlending();
			context.resetColor();
			context.getBatch().a(shadow, x, y - 3.0f, 4.0f * context.getEnvironment().getShadowFactor(), 3.0f);
		}
	}

	@Override
	public void drawSelection(RenderContext context) {
		context.resetColor();
		
		final TextureRegion base = Assets.get().fireHydrant;
		context.getBatch().a(base, x - base.r() / 2, y - 4.0f - 3.0f, base.r(), 7.0f);
	}

	@Override
	public void setPlaying(boolean playing) {
		mWaterDecalAlpha = 0.0f;
	}

	@Override
	public void updateBounds() {
		super.updateBounds();
		
		// A fixed 20 by 20 box centred on the hydrant, whatever the decal's size.
		mBoundingBox.setRect(getX() - 10.0f, getY() - 10.0f, 20.0f, 20.0f);
	}

	public void setWaterAngle(final float angleRad) {
		mWaterAngleRad = angleRad;
		// The angle is kept in radians for getWaterAngle and in degrees for drawing the decal.
		mDecalAngle = (float) Math.toDegrees(angleRad);
	}
	
	public float getWaterAngle() {
		return mWaterAngleRad;
	}
	
	public void setWaterDecalAlpha(final float alpha) {
		mWaterDecalAlpha = alpha;
	}
}
