/*
 * Fire effect that layers ten flames over the smoke inherited from SmokeEmitter. setPlaying
 * scatters the flames around the current position and sets the smoke scale, colour and mFireAlpha.
 * Update then varies each active flame's size over time, and drawParticles draws the flames
 * additively before the smoke.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.Color;

import se.nornevan.software.trafficbuilder.MathUtil;
import se.nornevan.software.trafficbuilder.model.RenderContext;
import se.nornevan.software.trafficbuilder.model.color.ColorEntry;
import se.nornevan.software.trafficbuilder.model.extra.ExtraEffectType;
import se.nornevan.software.trafficbuilder.model.extra.ExtraUpdatable;

public class Fire extends SmokeEmitter implements ExtraUpdatable {

	private static final long serialVersionUID = -4632710474524939584L;
	
	private static final Color FLAME_COLOR = new Color(1.0f, 0.6f, 0.0f, 1.0f);
	private static final ColorEntry SMOKE_STYLE = new ColorEntry(new Color(0.3f, 0.3f, 0.3f, 1.0f), -1);
	
	private float mFireAlpha;
	private final Flame[] mFlames = new Flame[10];
	
	public Fire(ExtraEffectType type) {
		super(type);
		
		for (int i = 0; i < mFlames.length; ++i) {
			mFlames[i] = new Flame(this);
		}
	}

	@Override
	public void setPlaying(boolean playing) {
		super.setPlaying(playing);
		
		mFireAlpha = 0.0f;
		for (int i = 0; i < mFlames.length; ++i) {
			// If MathUtil.random returns values in [0, 1), each flame lands within 35 units of the
			// position on each axis and starts at size zero.
			mFlames[i].posX = getX() + MathUtil.random() * 70.0f - 35.0f;
			mFlames[i].posY = getY() + MathUtil.random() * 70.0f - 35.0f;
			mFlames[i].size = 0.0f;
			mFlames[i].active = true;
		}
		
		// Replaces the zero alpha set above, so flames use alpha 1 with a smoke scale of 6.
		setFlameParams(6.0f, 1.0f);
		setColor(SMOKE_STYLE);
	}
	
	@Override
	public void update(final float duration) {
		super.update(duration);

		for (int i = 0; i < mFlames.length; ++i) if (mFlames[i].active) {
			mFlames[i].time += duration;
			// Size is 2 plus half the oscillation value for the flame's accumulated time.
			mFlames[i].size = 2.0f + MathUtil.oscillate(mFlames[i].time) * 0.5f;
		}
	}
	
	public void setFlameParams(final float spread, final float alpha) {
		setScale(spread);
		mFireAlpha = alpha;
	}

	@Override
	public void drawParticles(final RenderContext context) {
		context.resetColor();
		context.beginAdditive();
		context.getBatch().a(FLAME_COLOR.I, FLAME_COLOR.J, FLAME_COLOR.K, mFireAlpha);
		
		for (int i = 0; i < mFlames.length; ++i) {
			final Flame f = mFlames[i];
			
			if (f.active) {
				f.draw(context, i);
			}
		}
		
		context.endAdditive();
		
		// Smoke is drawn after the additive pass has ended.
		super.drawParticles(context);
	}
}
