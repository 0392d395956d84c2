/*
 * Edits a selected road segment. bind stores the segment, registers an overlay that draws two
 * guide lines, works out the curve helper point kept in the segment's owner proxy, and shows a
 * marker. The marker's curve and straight choices flip the segment's straight flag, recompute the
 * helper point and rebuild the segment. update refreshes the guide lines and marker position each
 * time it is called. unbind removes the line overlay and hides the marker. A curved segment gets
 * its helper point either at the midpoint of its ends or from the directions of its point list.
 */
package se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.support;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;

import app.assets.GameAssets;
import app.ingame.MeshDrawer;
import app.trafficlight.GeometryUtils;
import app.ui.hud.MarkerView;
import app.ui.hud.MarkerView.MarkerListener;
import app.traffic.DrawContext;
import app.traffic.TrafficModel;

import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.extra.impl.RoadSegment;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;

/**
 * Support class for road editing
 *
 */
public class RoadSupport implements SupportHandler {
	
	// Scratch vectors
	private static final Vector2 scratchStart 	= new Vector2();
	/**
	 * Static, so these scratch vectors are shared by every instance.
	 */
	private static final Vector2 scratchEnd 	= new Vector2();
	private static final Color highlightColor	= Color.BLUE;
	
	// The current bound object
	private RoadSegment road;
	// The marker
	private MarkerView marker;
	
	// Line vertices
	private float[] startLine	= MeshDrawer.newBatchBuffer();
	/**
	 * Vertex buffers filled by drawLines and drawn by lineOverlay; they hold whatever drawLines
	 * last wrote.
	 */
	private float[] endLine	= MeshDrawer.newBatchBuffer();
	// Line drawer
	private TrafficElement lineOverlay = new TrafficElement(null) {
		private static final long serialVersionUID = -6907222317308674395L;
		// Used only as a drawing hook, so the other element callbacks do nothing.
		@Override public void updateOnScreen(float zoom, float roll, float xOffset, float yOffset) { }

		@Override public void setDepth(float depth) { }
		@Override public void setPlaying(boolean on) { }

		@Override
		public void onTouchUp(DrawContext context) {
			// Drawing happens in onTouchUp with the context batch, and only for curved segments.
			if (road != null && !road.isStraight()) {
				MeshDrawer.drawVerticesTexture(
						context.getBatch(), 
						startLine,
						GameAssets.getInstance().knobRegion
						);
				MeshDrawer.drawVerticesTexture(
						context.getBatch(), 
						endLine,
						GameAssets.getInstance().knobRegion
						);
			}
		}
	};
	

	private final TrafficModel game;
	private final AbstractMapView view;
	
	
	public RoadSupport(AbstractMapView view, TrafficModel game) {
		this.game = game;
		this.view = view;
	}
	
	/**
	 * Both handlers assume a segment is bound.
	 */
	private MarkerListener markerListener = new MarkerListener() {
		@Override
		public void onCurveSelected() {
			// Update road
			road.setStraight(false);
			updateRoadGeometry();
			// The order is: set the flag, then recompute the helper point, then rebuild, so the
			// rebuild sees the new helper point.
			road.rebuild();
		}
		
		@Override
		public void onStraightSelected() {
			// Update road
			road.setStraight(true);
			updateRoadGeometry();
			road.rebuild();
		}
	};
	
	private void drawLines() {
		// The start line runs from the other point to the helper point, and the end line from
		// asPoint to the helper point, both 2 units wide in blue.
		MeshDrawer.fillLine(
				highlightColor,
				road.getOtherPoint().x,
				road.getOtherPoint().y,
				road.getOwnerProxy().x,
				road.getOwnerProxy().y, 2.0f, GameAssets.getInstance().knobRegion,
				startLine);
		MeshDrawer.fillLine(
				highlightColor,
				road.asPoint().x,
				road.asPoint().y,
				road.getOwnerProxy().x,
				road.getOwnerProxy().y, 2.0f, GameAssets.getInstance().knobRegion,
				endLine);
	}
	
	private void placeMarkers() {
		if (marker == null || road == null) return;
			
		// The marker is anchored at the segment's own point in stage coordinates.
		float x1 = view.getProjection().toStageXFlipped(road.asPoint().x, road.asPoint().y);
		float y1 = view.getProjection().toStageYFlipped(road.asPoint().x, road.asPoint().y);
		
		view.panel().placeOn(marker, x1, y1);
		
		// Need to deflect from closest point
		float x2 = view.getProjection().toStageXFlipped(road.getOtherPoint().x, road.getOtherPoint().y);
		float y2 = view.getProjection().toStageYFlipped(road.getOtherPoint().x, road.getOtherPoint().y);
		// If the other end lies within 20 units of the marker, the marker keeps x1 but moves to
		// that end's y.
		if (GeometryUtils.tableContainsPoint(marker, x2, y2, 20)) {
			view.panel().placeOn(marker, x1, y2);
		}
		
		if (!road.isStraight()) {
			x2 = view.getProjection().toStageXFlipped(road.getOwnerProxy().x, road.getOwnerProxy().y);
			y2 = view.getProjection().toStageYFlipped(road.getOwnerProxy().x, road.getOwnerProxy().y);
			// This check uses the marker position after any move above, so the order of the two
			// checks matters.
			if (GeometryUtils.tableContainsPoint(marker, x2, y2, 20)) {
				view.panel().placeOn(marker, x1, y2);
			}
		}
		
	}
	
	private void updateRoadGeometry() {
		// Straight roads need no helper point - else update it
		if (road.isStraight()) {
			// A straight segment needs no helper point, so it is taken out of both overlay lists.
			game.getPendingOverlays().remove(road.getOwnerProxy());
			game.getActiveOverlays().remove(road.getOwnerProxy());
		} else {
			// With no point list the helper point is (asPoint - other) * 0.5 + other, so (10,0)
			// and (0,0) give (5,0). Otherwise the start direction is point 1 minus point 0 and the
			// end direction is the second-to-last point minus the last, which needs at least two
			// points.
			if (road.getPoints() == null) {
				// use center of the line segment
				road.getOwnerProxy().set(road.asPoint()).sub(road.getOtherPoint()).scl(0.5f).add(road.getOtherPoint());
			} else {

				// Start offset
				scratchStart.set(
						road.getPoints()[1][0],
						road.getPoints()[1][1]
						).sub(
								road.getPoints()[0][0], 
								road.getPoints()[0][1]
								);
				
				// End offset
				scratchEnd.set(
						road.getPoints()[road.getPoints().length - 2][0], 
						road.getPoints()[road.getPoints().length - 2][1]
								).sub(
										road.getPoints()[road.getPoints().length - 1][0], 
										road.getPoints()[road.getPoints().length - 1][1]
												);
				
				// Helper point where both end directions meet
				GeometryUtils.segmentsIntersectSided(
						road.getOwnerProxy(), 
						scratchStart, 
						road.getOtherPoint(), 
						true,
						scratchEnd, 
						road.asPoint(),
						true 
						);
			}

		
			// Display helpers
			game.queueOverlay(road.getOwnerProxy());
			// The helper point is final here, so the lines are drawn from it next.
			game.addOverlayItem(road.getOwnerProxy());
			
			drawLines();
		}
		
		placeMarkers();
	}

	@Override
	public void bind(TrafficElement element) {
		// An element that is not a RoadSegment throws ClassCastException, and null leaves no
		// segment bound.
		this.road = (RoadSegment) element;
		
		game.getOverlayItems().add(lineOverlay);
		// Display helpers
		if (road != null) {
			// The segment is made current before its geometry and helpers are refreshed.
			road.makeCurrent();
			updateRoadGeometry();
		}
		
		// Map marker
		if (marker == null)
			marker = (MarkerView) view.panel().find(MarkerView.class);
		
		marker.setListener(markerListener);
		view.panel().show(marker);
		// The marker gets the segment even when it is null.
		marker.setRoad(road);
		
		placeMarkers();
	}

	@Override
	public void unbind() {
		
		// Needs bind to have run first, because the marker is looked up there; the bound segment
		// is kept.
		game.getOverlayItems().remove(lineOverlay);
		view.panel().hide(marker);
		marker.setListener(null);
	}

	@Override
	public void update() {
		// Lines are refilled on every call so they follow the current helper point.
		if (road != null && !road.isStraight()) {
			drawLines();
		}
		placeMarkers();
	}
	

}
