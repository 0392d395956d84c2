/*
 * Draws a looping jet of water as a fixed pool of twenty particles reused in ring order. update
 * emits one particle every 0.09 seconds at the spray origin, moving at 160 units per second along
 * the set angle, and advances each active particle; addPathNodes pre-fills the stream so it
 * appears already flowing. mScale scales speed, progress rate, offsets and the bounding box, and
 * setEnabled stops new emission so the stream drains.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.Color;

import java.util.List;

import se.nornevan.software.trafficbuilder.MathUtil;
import se.nornevan.software.trafficbuilder.model.LevelContext;
import se.nornevan.software.trafficbuilder.model.RenderContext;
import se.nornevan.software.trafficbuilder.model.extra.EffectWorldObject;
import se.nornevan.software.trafficbuilder.model.extra.ExtraEffectType;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathSegment;

public class WaterSpray extends EffectWorldObject {

	private float mMoveX = 160;
	private float mMoveY = 0;
	private float mAngle = 0;
	private float mScale = 1;
	
	/**
	 * Next ring slot to overwrite; mTick gathers time toward the next emission.
	 */
	int mPointer = 0;
	float mTick = 0;

	private boolean mEnabled = true;
	
	private final Color mColor = new Color(1, 1, 1, 1);

	final WaterParticle mParticles[] = new WaterParticle[20];
	
	public WaterSpray(ExtraEffectType pEffectType) {
		super(pEffectType);

		for(int a = 0; a < mParticles.length; a++) {
			mParticles[a] = new WaterParticle(this);
			mParticles[a].active = false;
		}
		
		setRenderMask(16);
	}
	
	@Override
	public void setPlaying(boolean pPlaying) {
		// Whenever play starts or stops, emission is re-enabled and every particle cleared; the
		// stream refills through update or the next addPathNodes.
		mEnabled = true;
		for(int a = 0; a < mParticles.length; a++) {
			mParticles[a].active = false;
		}
	}
	
	private void layoutParticles() {
		// Slot 0 holds the oldest, farthest particle, so it is the first one overwritten.
		mPointer = 0;
		// 0.09 s times 20 particles is 1.8 s, the life of one ring cycle. Particle a is placed as
		// if emitted (1 - a/20) * 1.8 s ago: a = 0 at 1.8 s, 288 units out at scale 1, a = 19 at
		// 0.09 s, 14.4 units out.
		float vTimediff = 0.09f * mParticles.length;
		for(int a = 0; a < mParticles.length; a++) {
			WaterParticle vParticle = mParticles[a];
			
			float vTemporalDistanceFromOrigin = (1.0f-(a/(float)mParticles.length)) * vTimediff;
			
			vParticle.posX = this.x + mMoveX*mScale*vTemporalDistanceFromOrigin;
			vParticle.posY = this.y + mMoveY*mScale*vTemporalDistanceFromOrigin;
			vParticle.velX = mMoveX;
			vParticle.velY = mMoveY;
			vParticle.rotation = 360.0f * MathUtil.random();
			// Uses the same 0.6 * mScale per second rate as update, so pre-filled particles match
			// ones that aged naturally.
			vParticle.progress = vTemporalDistanceFromOrigin * (0.6f*mScale) + randomOffset();
			vParticle.active = true;
		}
	}
	
	@Override
	public void addPathNodes(LevelContext levelContext, List<PathNode> pNodeList, List<PathSegment> pEdgeList) {
		super.addPathNodes(levelContext, pNodeList, pEdgeList);
		
		layoutParticles();
	}

	@Override
	public void update(float pDelta) {
		int vProgessAndRemove = 0;
		mTick += pDelta;
		// mTick is set to 0 rather than reduced by 0.09, so at most one particle is emitted per
		// update, even after a long frame.
		if(mTick >= 0.09f) {
			// Add one every 0.09 seconds
			WaterParticle vParticle = mParticles[mPointer];
			
			if (mEnabled) {
				vParticle.progress = randomOffset();
				vParticle.posX = x;
				vParticle.posY = y;
				vParticle.velX = mMoveX;
				vParticle.velY = mMoveY;
				vParticle.rotation = 360.0f * MathUtil.random();
				vParticle.active = true;
			} else {
				// While disabled each tick clears one slot, so the whole stream is gone after 20
				// ticks, about 1.8 s.
				vParticle.active = false;
			}
			
			mPointer = (mPointer+1) % mParticles.length;
			
			mTick = 0;
		}
		
		for(; vProgessAndRemove < mParticles.length; vProgessAndRemove++) {
			WaterParticle vParticle = mParticles[vProgessAndRemove];
			if(vParticle.active) {
				// Progress the life of the particles
				vParticle.progress += 0.6f * pDelta * mScale;
				vParticle.posX += vParticle.velX * pDelta * mScale;
				vParticle.posY += vParticle.velY * pDelta * mScale;
				// Velocity is stored unscaled and scaled here; larger scales move faster but
				// rotate slower.
				vParticle.rotation += 50.0f * pDelta / mScale;
			}
		}
	}

	private float randomOffset() {
		// 0.1 plus 0.03 times MathUtil.random(), all multiplied by mScale.
		return (0.1f + (MathUtil.random() * 0.03f)) * mScale;
	}
	
	public void setScale(float pScale) {
		mScale = pScale;
		updateBounds();
	}
	
	public void setAngle(float pAngle) {
		mAngle = pAngle;
		// Angle in radians; 0 gives velocity (160, 0), the initial defaults.
		mMoveX = (float)Math.cos(pAngle) * 160;
		mMoveY = (float)Math.sin(pAngle) * 160;
	}
	
	public float getAngle3() {
		return mAngle;
	}
	
	public void draw(RenderContext pRenderContext) {
		pRenderContext.setColor(mColor);
		
		for(int a = 0; a < mParticles.length; a++) {
			WaterParticle vParticle = mParticles[a];
			if(vParticle.active) {
				// The particle's slot index is passed along with the context.
				vParticle.draw(pRenderContext, a);
			}
		}
	}
	
	@Override
	public void drawMain(RenderContext pRenderContext) {
		draw(pRenderContext);
	}
	
	@Override
	public void updateBounds() {
		super.updateBounds();
		
		// At scale 1 the box spans x-20 to x+140 and y-50 to y+50; it is fixed and does not follow
		// mAngle.
		mBoundingBox.set(getX()-20*mScale, getY()-50*mScale, 160*mScale, 100*mScale);
	}

	public void setEnabled(boolean pEnabled) {
		mEnabled = pEnabled;
	}
}
