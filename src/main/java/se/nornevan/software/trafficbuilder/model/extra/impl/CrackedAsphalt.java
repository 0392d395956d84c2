package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

import se.nornevan.software.trafficbuilder.controlled.geometry.AngleCalc;
import se.nornevan.software.trafficbuilder.controlled.geometry.PathResult;
import se.nornevan.software.trafficbuilder.model.RenderContext;
import se.nornevan.software.trafficbuilder.model.extra.ExtraEffectType;
import se.nornevan.software.trafficbuilder.model.extra.LogicEffectWorldObject;
import se.nornevan.software.trafficbuilder.model.extra.PathSegmentHolder;
import se.nornevan.software.trafficbuilder.model.extra.SegmentEffectHelper;
import se.nornevan.software.trafficbuilder.model.extra.impl.clutter.TrafficCone;
import se.nornevan.software.trafficbuilder.model.logic.ColorUtil;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathSegment;
import se.nornevan.software.trafficbuilder.view.render.MeshUtil;
import se.nornevan.software.trafficbuilder.view.render.assets.Assets;

/**
 * This effect draws an area of asphalt over the current path by overlaying it
 * with darker textures. 
 */
public class CrackedAsphalt extends LogicEffectWorldObject implements PathSegmentHolder {

	private final SegmentEffectHelper mSegmentEffectHelper;

	/**
	 * One entry per pair of consecutive nodes. Entries stay null until growth reaches them, and
	 * null entries are skipped when drawing.
	 */
	private float[][] mRenderData;
	private float mAsphaltAlpha;
	private float mCrackedAlpha;
	
	private float mFadeOutMax;
	private float mFadeOutTick;
	private final List<TrafficCone> mCones;
	
	private static final Color asphaltColor = ColorUtil.fromRgba(70, 70, 70, 255);

	public CrackedAsphalt(ExtraEffectType type) {
		super(type);
		
		mSegmentEffectHelper = new SegmentEffectHelper(this);
		mCones = new ArrayList<>();
	}
	
	@Override
	public void updateEffect(float delta) {
		for(int i=0; i < mCones.size(); i++) {
			TrafficCone tc = mCones.get(i);
			tc.updateEffect(delta);
		}
		
		// The fade runs only while mFadeOutMax > 0. Example: with max 2, after 0.5 the asphalt
		// alpha is 0.75. On completion, max becomes -1 and the path is released.
		if(mFadeOutMax > 0) {
			mFadeOutTick += delta;
			if(mFadeOutTick > mFadeOutMax) {
				mFadeOutTick = mFadeOutMax;
				mFadeOutMax = -1;
				
				if(getPathSegment() != null) {
					getPathSegment().setHolder(null);
					setPathSegment(null);
				}
			}
			
			// A finished fade leaves the asphalt fully transparent
			mAsphaltAlpha = mFadeOutMax > 0 ? 1 - mFadeOutTick / mFadeOutMax : 0;
		}
	}
	
	/**
	 * Static scratch objects are shared by every instance. Their values are only valid within one
	 * updateRenderData call.
	 */
	private static final Vector2 tmpOffset = new Vector2();
	private static final PathResult tmpPathPoint = new PathResult();

	@Override
	public void drawGround(Batch batch, float delta, RenderContext rc) {
		if(mCrackedAlpha > 0 && getPathSegment() != null) {
			rc.setAlpha(mCrackedAlpha);
			getPathSegment().drawTexture(Assets.get().crackedShadowTexture, rc);
		}
		
		if(mAsphaltAlpha > 0) {
			rc.setColor(asphaltColor);
			rc.setAlpha(mAsphaltAlpha);
			
			TextureRegion crackTex = Assets.get().crackTexture;
			
			for(int i=0; i < mRenderData.length; i++) {
				float[] segData = mRenderData[i];
				
				if(segData != null) {
					MeshUtil.drawPath(rc.getBatch(), segData, crackTex);
				}
			}
		}		
	}
	
	@Override
	public void drawConesBack(Batch batch, float delta, RenderContext rc) {
		for(int i=0; i < mCones.size(); i++) {
			TrafficCone tc = mCones.get(i);
			tc.drawBody(rc);
		}
	}
	
	@Override
	public void drawConesFront(Batch batch, float delta, RenderContext rc) {
		for(int i=0; i < mCones.size(); i++) {
			TrafficCone tc = mCones.get(i);
			tc.drawBase(rc);
		}
	}
	
	@Override
	public void drawShadowPass(Batch batch, float delta, RenderContext rc) {
	}
	
	@Override
	public TextureRegion getTexture() {
		return null;
	}
	
	@Override
	public void updateBounds() {
		super.updateBounds();
		
		// Attempt to attach this effect to a path
		mSegmentEffectHelper.attachHolder(this);
	}
	
	public PathSegment getPathSegment() {
		return mSegmentEffectHelper.getSegment();
	}
	
	@Override
	public void setPathSegment(PathSegment segment) {
		mSegmentEffectHelper.setSegment(segment);
		
		// One render data entry per pair of consecutive nodes
		if(segment != null) {
			// For example, 4 nodes give 3 entries. A new segment discards all earlier growth, and
			// the segment needs at least one node.
			mRenderData = new float[segment.getNodeCount() - 1][];
		}
	}
	
	@Override
	public void onRemoved() {
		super.onRemoved();

		// Detach from the path
		mSegmentEffectHelper.detach();
	}

	@Override
	public void onRelease() {
	}
	
	/**
	 * Setting alphas directly cancels any running fade.
	 */
	public void setAlphas(float cracked, float asphalt) {
		mFadeOutMax = -1;
		mCrackedAlpha = cracked;
		mAsphaltAlpha = asphalt;
	}
	
	/**
	 * Recalculate the segment vertices based on the specified growth length along
	 * the segment. This draws the asphalt area forward as progress is made.
	 *  
	 * @param growLength the length along the segment that is covered
	 */
	public void updateRenderData(float growLength) {
		// Attempt to add extra renderdata by looping through the segment
		// and drawing off from left and right.
		
		if(growLength <= 0)
			return;
		
		PathNode node, next;
		float nodeLength = 0;
		float length = 0;
		
		// If growLength exceeds the total path length, every piece is copied whole and nothing is
		// clipped.
		for(int i=0; i < getPathSegment().getNodeCount() - 1; i++) {
			node = getPathSegment().getNode(i);
			next = getPathSegment().getNode(i + 1);
			
			nodeLength = node.e(next);
			
			// Growth ends inside piece i. Earlier pieces are copied whole, and later pieces are
			// left as they were, including any drawn by a longer earlier call.
			if(length + nodeLength > growLength) {
				// We clip the point within the segment and update that one only
				if(mRenderData[i] == null) { // But we must create one if it does not exist
					mRenderData[i] = MeshUtil.newPathVerts();
					
					// Copy the vertex data from the segment
					copyFloats(node.getNext(0).getVertexData(), mRenderData[i]);
				}
				
				// The far edge is moved to the point at growLength, offset by half the path width
				// to each side. Indices 6, 7 and 9, 10 hold those two vertices.
				PathResult result = AngleCalc.findPoint(getPathSegment(), growLength, -1f, tmpPathPoint);
				if(result != null) {
					// Move the far edge to the clipped point
					float offX = getPathSegment().getWidth() / 2;
					tmpOffset.a(0, offX);
					tmpOffset.f(result.angle);
				
					mRenderData[i][6] = result.point.x + tmpOffset.x;
					mRenderData[i][7] = result.point.y + tmpOffset.y;
					mRenderData[i][9] = result.point.x - tmpOffset.x;
					mRenderData[i][10] = result.point.y - tmpOffset.y;
				}
				
				// And finish
				return;
			}
			
			// Update whole segment by copying 			
			if(mRenderData[i] == null) // But we must create one if it does not exist
				mRenderData[i] = MeshUtil.newPathVerts();
			
			copyFloats(node.getNext(0).getVertexData(), mRenderData[i]);
			
			// Move to next node
			length += nodeLength;
		}
	}

	/**
	 * Copy all the values from <code>from</code> to the same indices of <code>to</code>.
	 * @param from the source values
	 * @param to the destination array
	 */
	private void copyFloats(float[] from, float[] to) {
		// to must be at least as long as from.
		for(int i=0; i < from.length; i++) {
			to[i] = from[i];
		}
	}
	
	/**
	 * Adds a cone at the position of the node, to be displayed when we draw cones.
	 */
	public void addCone(PathNode node) {
		// Cones are kept in insertion order, so removeLastCone drops the newest one.
		TrafficCone tc = (TrafficCone) ExtraEffectType.TRAFFIC_CONE.createAt(node.x, node.y);
		tc.setPlaying(true);
		mCones.add(tc);
	}
	
	public void removeLastCone() {
		if(!mCones.isEmpty()) {
			mCones.remove(mCones.size() - 1);
		}
	}
	
	public void clearCones() {
		mCones.clear();
	}
	
	/**
	 * max must be above 0 for the fade to run. Otherwise updateEffect ignores it.
	 */
	public void startFade(float max) {
		mFadeOutMax = max;
		mFadeOutTick = 0;
	}
}
