/*
 * Adds drawn-layout state to PathElement. onRefresh, which refreshConnections calls, finds the
 * shared left and right paths and derives the open-end flag and link kinds from them. It runs the
 * points' adjustSpeed chain, lays out lane offsets when an endpoint's rotation length exceeds the
 * zoom level, and keeps or drops the RouteRenderer depending on the priority. The computed flag is
 * set by onRefresh and cleared by updateCost, and validateTexture reruns onRefresh while it is
 * clear. The draw loops stop before the last point and pass this element only to the first point.
 */
package se.nornevan.software.trafficbuilder.model.pathing.base;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import app.map.TrafficSettings;
import app.roads.util.RoadUtils;
import app.traffic.DrawContext;
import app.trafficlight.GeometryUtils;
import se.nornevan.software.trafficbuilder.model.pathing.PathType;

public abstract class RoadSegment extends PathElement {
	
	private RouteRenderer junction;
	private float peak;
	private boolean renderable = true, computed = false, openEnd;

	public RoadSegment(PathType model) {
		super(model);
		
		this.peak = 0;
	}

	private void layoutPoints(){
		int sz = TrafficSettings.getInstance().getZoomLevel();
		// Each endpoint offset is its rotation length above the zoom level, times the model's
		// handle radius.
		float lVel = (getFirstPoint().getRotationLength() - sz) * getModel().getHandleRadius();
		float rVel = (getLastPoint().getRotationLength() - sz) * getModel().getHandleRadius();
		float cost = getLength();
		float covered = 0;
		float d, start;
		
		for(int i = 0; i < getPointCount() - 1; i++){
			// Interpolate the offset linearly along the segment length
			PathNode p1 = getPoint(i);
			PathNode p2 = getPoint(i + 1);
			d = GeometryUtils.distance(p1, p2);
			
			// Linear interpolation by covered length; e.g. lVel 0, rVel 10, length 20 and pieces
			// of 5 and 15 give 0–2.5, then 2.5–10.
			start = covered / cost * (rVel - lVel) + lVel;
			covered += d;
			
			((AbstractPathNode) p1).drawPendingLanes(start, covered / cost * (rVel - lVel) + lVel, p2);
		}
	}
	
	private void notifyOwner(){
		getJunctionInfo().updateRoute(this);
	}
	
	@Override
	public void updateBounds(){
		super.updateBounds();
		
		// While the junction is selected, the bounds also cover its first node (unless that is
		// this segment) and its second node, if one is set.
		if(bounds != null && junction != null && junction.isSelected()){
			if(junction.getFirstNode() != this){
				bounds.includeBounds(junction.getFirstNode().getBounds());
			}
			
			if(junction.getSecondNode() != null){
				bounds.includeBounds(junction.getSecondNode().getBounds());
			}
		}
	}
	
	protected void applyLinkKinds(int leftFace, int rightFace){
	}
	
	public float getMaxOverlap(){
		return peak;
	}
	
	/**
	 * Created lazily, so onRefresh's choice to drop it to null is undone by the next call here.
	 */
	public RouteRenderer getJunctionInfo(){
		if(junction == null){
			junction = new RouteRenderer();
		}
		return junction;
	}

	public void resetComputed(){
		computed = false;
	}
	
	public boolean isRenderable(){
		return renderable;
	}

	public boolean isOpenEnd() {
		return openEnd;
	}

	public boolean isComputed() {
		return computed;
	}
	
	/**
	 * The first point is drawn with this segment and later points with null; the last point is
	 * never drawn.
	 */
	public void drawEach(TextureRegion field, DrawContext drawContext, float inset, float margin) {
		for (int i = 0, l = getPointCount() - 1; i < l; i++) {
			if (i == 0) {
				getPoint(i).drawDetail(field, drawContext, this, inset, margin);
			}
			else {
				getPoint(i).drawDetail(field, drawContext, null, inset, margin);
			}
		}
	}
	
	public void drawJunction(DrawContext drawContext){
		if(junction != null){
			junction.render(drawContext);
		}
	}
	
	public void drawBase(DrawContext drawContext) {
		// Drawn only when the priority exceeds the current zoom level.
		if (getPriority() > TrafficSettings.getInstance().getZoomLevel()) {
			drawContext.applyShadowColor();

			for (int i = 0, l = getPointCount() - 1; i < l; i++) {
				final PathNode p = getPoint(i);
				if (i == 0) {
					p.drawBack(drawContext, this);
				}
				else {
					p.drawBack(drawContext, null);
				}
			}
		}
	}
	
	@Override
	public void onRefresh(){
		computed = true ;
		
		final PathElement outLeft = RoadUtils.findSharedLeftAtPath(this);
		int outFlag = 0;

		if (outLeft != null) {
			// 0 means no shared left path; 1 means the first point's previous node is that path's
			// first point; 2 means any other match.
			outFlag = (( getFirstPoint().getPrevious() == outLeft.getFirstPoint()) ? 1 : 2);
		}

		final PathElement outRight = RoadUtils.findSharedRightAtPath(this);
		int inFlag = 0;

		if (outRight != null) {
			inFlag = (((getFirstPoint().getNext() == outRight.getFirstPoint()) ? 1 : 2));
		}

		float vel = getFirstPoint().getBaseOffset();
		PathNode p;

		for (int i = 0; i < getPointCount(); i++) {
			p = getPoint(i);
			// Each point receives the value returned by the previous one, starting from the first
			// point's base offset.
			vel = p.adjustSpeed(vel, this);
		}
		
		// The end counts as open when either shared side is missing.
		openEnd = outRight == null || outLeft == null;
		applyLinkKinds(outFlag, inFlag);

		final int k = TrafficSettings.getInstance().getZoomLevel();

		if (getFirstPoint().getRotationLength() > k || getLastPoint().getRotationLength() > k) {
			layoutPoints();
		}

		// The renderer is kept only at priority exactly one below the zoom level.
		if (getPriority() == k - 1) {
			notifyOwner();
		}
		else {
			junction = null;
		}
	}

	@Override
	public void updateCost() {
		super.updateCost();
		resetComputed();
	}
	
	public void resetPeak(){
		peak = 0;
	}
	
	/**
	 * Keeps a running maximum until resetPeak sets it back to 0.
	 */
	public void updatePeak(float k){
		if(k > peak){
			peak = k;
		}
	}

	@Override
	public void drawUnder(DrawContext drawContext) {
		if(isOpenEnd()){
			for (int i = 0, l = getPointCount() - 1; i < l; i++) {
				final PathNode p = getPoint(i);
				if (i == 0) {
					p.drawBase(drawContext, this);
				}
				else {
					p.drawBase(drawContext, null);
				}
			}
		}
	}

	public void updateVisibility(float x, float y, float width, float height) {
		// getBounds creates the bounds on first use, so this works before initBounds.
		renderable = getBounds().overlaps(x, y, width, height);
	}

	@Override
	public void drawRegion(TextureRegion field, DrawContext drawContext) {
		for (int i = 0, l = getPointCount() - 1; i < l; i++) {
			final PathNode p = getPoint(i);

			if (i == 0) {
				p.drawStatus(field, drawContext, this);
			}
			else {
				p.drawStatus(field, drawContext, null);
			}
		}
	}

	/**
	 * Brings the drawn layout up to date (onRefresh) unless it already is, and marks the texture
	 * valid.
	 */
	public void validateTexture() {
		if (!isComputed()) {
			onRefresh();
		}
		setTextureValid(true);
	}
}
