/*
 * Emits a looping trail of ten drifting, growing, spinning particles from the element's position
 * while playing, and draws the element's texture otherwise. Particles live in a fixed ring:
 * setDepth, fed a time delta, recycles the slot at mPointer every mTickMax seconds and then moves
 * every active particle, while Particle.draw derives each slot's fade from how far it lies behind
 * mPointer. layoutParticles pre-fills the ring so the trail appears already in flight. restore and
 * link store and reload the colour and scale under the keys "sc" and "ss".
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.List;

import app.assets.GameAssets;
import colors.ColorEntry;
import app.collect2.StrictMap;
import app.collect2.TypedMap;
import app.traffic.DrawContext;
import app.traffic.TrafficModel;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.TexturedElement;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import app.game.GameMath;

public class ParticleEmitter extends TexturedElement {

	// ------------------------------------------------------------------------
	// Constants
	// ------------------------------------------------------------------------
	
	private static final int halfWidth = GameAssets.getInstance().particleRegion.getRegionWidth() / 2;
	private static final int halfHeight = GameAssets.getInstance().particleRegion.getRegionHeight() / 2;
	
	// ------------------------------------------------------------------------
	// Color
	// ------------------------------------------------------------------------
	
	public static final ColorEntry defaultColor = new ColorEntry(new Color(0.8f, 0.8f, 0.8f, 1f), 1);
	/**
	 * link resolves the stored "sc" id against this array and falls back to defaultColor's id, so
	 * defaultColor is one of the entries.
	 */
	public static final ColorEntry[] palette = new ColorEntry[] {
		new ColorEntry(new Color(1f, 1f, 1f, 1f), 2),
		defaultColor,
		new ColorEntry(new Color(0.6f, 0.6f, 0.6f, 1f), 3),
		new ColorEntry(new Color(0.4f, 0.4f, 0.4f, 1f), 4),
		new ColorEntry(new Color(0.2f, 0.2f, 0.2f, 1f), 5),
		new ColorEntry(new Color(0.0f, 0.0f, 0.0f, 1f), 6),
	};
	
	// ------------------------------------------------------------------------
	// Particle
	// ------------------------------------------------------------------------
	
	private class Particle {
		private boolean active;
		private float size;

		private float x;
		private float y;

		private float angle;
	
		/**
		 * Alpha comes from the slot's age in emission steps: its ring distance behind mPointer
		 * minus residue, the share of the current tick still to run. The newest slot, one behind
		 * mPointer, fades in as mTick / mTickMax, and older slots fade out as 1 - a / length. With
		 * mTick 0.15 and mTickMax 0.3, residue is 0.5, so a slot five behind gets a = 4.5 and
		 * alpha 0.55.
		 */
		public void draw(DrawContext context, final int index) {
			float residue = (mTickMax - mTick) / mTickMax;
			float a;
			if (mPointer > index) {
				a = (mPointer - index) - residue;
			}
			else {
				// Wraps the distance when the slot index is at or past mPointer; the slot at
				// mPointer itself, next to be recycled, gets length - residue and so the faintest
				// alpha, residue / 10.
				a =  (mPointer - index) - residue + mParticles.length;
			}
			a = a < 1 ? a : 1 - (a / mParticles.length);
			if (a > 0) {
				// The fade is multiplied by the palette colour's own alpha.
				context.setAlpha(a * mColor.getColor().a);
				context.getBatch().draw(GameAssets.getInstance().particleRegion, 
						x - halfWidth, y - halfHeight, 
						halfWidth, halfHeight, 
						70f, 70f, 
						size, size, angle);
			}
		}
	}
	
	// ------------------------------------------------------------------------
	// Fields
	// ------------------------------------------------------------------------
	
	private float mScale = 1f;
	private final Particle[] mParticles;
	private int mPointer = 0;
	private float mTick = 0;
	private float mTickMax = 0.3f;
	private boolean mEnabled = true;
	private boolean mStartOn = false;
	
	private ColorEntry mColor = defaultColor;
	
	// ------------------------------------------------------------------------
	// Inheritance
	// ------------------------------------------------------------------------
	
	@Override protected int defaultLayer(TypedMap props) {
		return 1;
	}
	
	@Override
	public void onTouchUp(DrawContext context) {
		// While playing only the particles are drawn; otherwise the texture is drawn in their
		// place.
		if (isPlaying()) {
			drawParticles(context);
		}
		else {
			drawTexture(context);
		}
	}
	
	@Override
	public void setDepth(float delta) {
		if (isPlaying()) {
			if ((mTick += delta) >= mTickMax) {
				// Recycles the oldest slot: when emitting is enabled it restarts at the current
				// position with a fresh size and angle, otherwise it is switched off, so after
				// setEnabled(false) the trail drains one slot per tick.
				final Particle p = mParticles[mPointer];
				if (mEnabled) {
					p.size = randomSize();
					p.x = x;
					p.y = y;
					p.angle = 360f * GameMath.nextRandomA();
					p.active = true;
				}
				else {
					p.active = false;
				}
				// mPointer moves on even while disabled, and mTick restarts at zero rather than
				// carrying the overshoot into the next tick.
				mPointer = (mPointer + 1) % mParticles.length;
				mTick = 0;
			}
			for (int i = 0; i < mParticles.length; i++) {
				final Particle p = mParticles[i];
				if (p.active) {
					// Growth and rightward drift scale with mScale and spin scales inversely;
					// layoutParticles uses the same 0.6 and 24 rates to fake motion that happened
					// before play began.
					p.size += 0.6f * delta * mScale;
					p.x += 24f * delta * mScale;
					p.angle += 30f * delta / mScale;
				}
			}
		}
	}
	
	private float randomSize() {
		return (0.1f + (0.03f * GameMath.nextRandomA())) * mScale;
	}
	
	@Override
	public void reset() {
		super.reset();
		// All four bounds values scale with mScale, so setScale, which calls reset, keeps the box
		// in step with the trail's size.
		mBoundingBox.setBounds(
					getX() - 20f * mScale, 
					getY() - 50f * mScale,
					160f * mScale, 
					100f * mScale);
	}
	
	@Override
	public void collectEntities(TrafficModel model, List entities, List bodies)
	{
		super.collectEntities(model, entities, bodies);
		// Particles are displayed
		mStartOn = true;
		// Pre-filling here lets the first playing frame show a full trail instead of one that
		// builds up slot by slot.
		layoutParticles();
	}
	
	@Override
	public void setPlaying(boolean playing) 
	{
		super.setPlaying(playing);
		// Playing re-enables emission; mStartOn is set only by collectEntities, and until then
		// every slot is cleared so the trail starts empty.
		mEnabled = true;
		if (!mStartOn) {
			for (int i = 0; i < mParticles.length; i++) {
				final Particle p = mParticles[i];
				p.active = false;
			}
		}
	}
	
	public void drawParticles(DrawContext context) {
		context.endStencil();
		// The tint is set once for all slots, and inactive slots are skipped.
		context.setTintedColor(mColor.getColor());
        for (int i = 0; i < mParticles.length; i++) {
        	final Particle p = mParticles[i];
        	if (p.active) {
        		p.draw(context, i);
        	}
        }
	}

	@Override
	public void restore(TypedMap props) {
		super.restore(props);
		props.putLogged("sc", mColor.getId());
		props.putLogged("ss", mScale);
	}

	@Override
	public void link(final StrictMap context, TypedMap props) {
		super.link(context, props);
		// Colour is set before setScale, which calls reset; layoutParticles runs last so the
		// pre-filled trail uses the loaded scale. A missing "ss" keeps the current scale.
		mColor = ColorEntry.findById(palette, props.getIntOr("sc", defaultColor.getId()));
		setScale(props.getFloatOr("ss", mScale));
		layoutParticles();
	}
	
	@Override
	public void onLinked(TrafficElement source) {
		super.onLinked(source);
		// Only another emitter passes on colour and scale; any other source leaves them unchanged.
		if (source instanceof ParticleEmitter) {
			ParticleEmitter pe = (ParticleEmitter) source;
			setColor8(pe.getColor());
			setScale(pe.getScale());	
		}
	}
	
	@Override
	public TextureRegion getTexture() {
		return GameAssets.getInstance().textureRegion;
	}

	// ------------------------------------------------------------------------
	// Public
	// ------------------------------------------------------------------------
	
	public void setScale(float value) {
		mScale = value;
		reset();
	}
	
	public float getScale() {
		return mScale;
	}
	
	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}
	
	public void setColor8(ColorEntry color) {
		mColor = color;
	}
	
	public ColorEntry getColor() {
		return mColor;
	}
	
	public void setTickMax(float value) {
		// Also sets the ring's total lifetime that layoutParticles spreads the slots across.
		mTickMax = value;
	}

	// ------------------------------------------------------------------------
	// Private
	// ------------------------------------------------------------------------
	
	public ParticleEmitter(ExtraContext context) {
		super(context);
		// Ten slots fix the trail length: with the default mTickMax of 0.3 a slot is reused every
		// 3 seconds.
		mParticles = new Particle[10];
		for (int i = 0; i < mParticles.length; i++) {
			mParticles[i] = new Particle();
		}
		setRenderMask(16);
	}
	
	private void layoutParticles() {
		mPointer = 0;
		// total is the lifetime of a full ring; slot i counts as emitted (1 - i / 10) * total
		// seconds ago, so slot 0 is oldest, matching mPointer 0 as the next slot to recycle. With
		// mTickMax 0.3, slot 0 gets value 3, an x offset of 72 * mScale and extra size 1.8 *
		// mScale.
		float total = mTickMax * mParticles.length;
		for (int i = 0; i < mParticles.length; i++) {
			final Particle p = mParticles[i];
			float offsetY = 1f - ((float) i / (float) mParticles.length);
			float value = offsetY * total;
			p.x = x + (mScale * 24f * value);
			p.y = y;
			p.angle = 360f * GameMath.nextRandomA();
			p.size = randomSize() + (mScale * 0.6f * value);
			p.active = true;
		}
	}

}
