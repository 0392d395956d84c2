/*
 * Edits one selected PathNode. onEnter shows a PathPropertyPanel for strict finish nodes and a
 * NodePropertiesPanel otherwise. The panel callbacks can merge the two segments meeting at the
 * node, delete every path touching it, or open PathDrawState. Pressing within 50 units of the node
 * and dragging more than 50 units away hands the node and its segment to RoadBuildState. The
 * modified flag, set only by deletion, makes onLeave refresh the node.
 */
package se.nornevan.software.trafficbuilder.controlled.state.ingame.sub;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import ingame.input.IngameInputHandler;
import app.roads.util.RoadUtils;
import app.traffic.TrafficModel;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;
import se.nornevan.software.trafficbuilder.view.ingame.prop.NodePropertiesPanel;
import se.nornevan.software.trafficbuilder.view.ingame.prop.PathPropertyPanel;

public class SegmentEditState extends IngameInputHandler {

	/**
	 * Static and reused for every drag hand-off, with fields overwritten before each openFlag.
	 */
	private static final RoadBuildState.RoadSelection reusableMoveArgs = new RoadBuildState.RoadSelection();
	/**
	 * Single-slot array so the node can be passed to findNearestVertex; it keeps the node from the
	 * most recent entry.
	 */
	private static final PathNode[] selectedRouteHolder = new PathNode[1];

	private PathNode pressedSegment;
	private boolean modified;
	private PathNode currentSegment;
	private NodePropertiesPanel segmentPanel;
	private PathPropertyPanel junctionPanel;

	private final NodePropertiesPanel.NodeActionHandler segmentListener = new NodePropertiesPanel.NodeActionHandler() {
		@Override
		public void onMerge(PathNode segment) {
			// A merge needs exactly one path in and one path out; otherwise the state just leaves
			// unchanged.
			if (segment.countOutgoing() == 1 && segment.countIncoming() == 1) {
				segment.setMajorNode(false);
				owner.getSelectedNodes().remove(segment);
				owner.clearSelection();

				PathElement segIn = segment.getIncomingRef(0).getPoint().resolveSegment();
				PathElement segOut = segment.getOutgoing(0).getPoint().resolveSegment();

				// Worked case: segOut has points [A,B,C] with A the merged node. A and B are
				// reassigned to segIn, B and C are appended to segIn, and C, the last point, keeps
				// its segment.
				for (int loop = 0; loop < segOut.getPointCount(); loop++) {
					PathNode point = segOut.getPoint(loop);
					if (loop < (segOut.getPointCount() - 1)) point.setSegment(segIn);
					if (loop > 0) segIn.addPoint(point);
				}

				// segOut is dropped from both the road list and its priority bucket, and segIn
				// takes over segOut's end offset.
				owner.getRoads().remove(segOut);
				owner.getRoadsByPriority(segOut.getPriority()).remove(segOut);
				segIn.setOffsets(segIn.getStartOffset(), segOut.getEndOffset());
			}

			openFlag(null,null, false);
		}

		@Override
		public void onEdit(PathNode node) {
			// Like onSelect of the other panel, this callback deletes the node's paths.
			deleteSegment(node);
		}
	};

	private final PathPropertyPanel.FlowListener junctionListener = new PathPropertyPanel.FlowListener() {
		@Override
		public void onEditFlow(PathNode node) {
			openFlag(PathDrawState.class, node, false);
		}

		@Override
		public void onSelect(PathNode node) {
			deleteSegment(node);
		}
	};

	public SegmentEditState(AbstractMapView view, TrafficModel eng) {
		super(view, eng);
	}

	/**
	 * Removes every path into and out of the node. Each loop ends only once removePath has
	 * detached the link at index 0.
	 */
	private void deleteSegment(PathNode node) {
		modified = true;
		owner.clearSelection();
		while (node.countIncoming() > 0) {
			RoadUtils.removePath(owner, node.getIncomingRef(0).getPoint().resolveSegment());
		}
		while (node.countOutgoing() > 0) {
			RoadUtils.removePath(owner, node.getOutgoing(0).getPoint().resolveSegment());
		}

		openFlag(null,null, false);
	}

	@Override
	public void onEnter(Object params) {
		// Cleared on each entry, so a refresh happens only after a deletion during this visit.
		modified = false;
		if(owner.getSelectedItems().isEmpty()) {
			openFlag(null, null, false);
			return;
		}

		if(segmentPanel == null) {
			segmentPanel = view.panel().findOrCreate(NodePropertiesPanel.class);
		}

		if(junctionPanel == null) {
			junctionPanel = view.panel().findOrCreate(PathPropertyPanel.class);
		}


		// Only the first selected item is examined; if it is not a PathNode, the state leaves.
		if(owner.getSelectedItems().size() > 0 && owner.getSelectedItems().get(0) instanceof PathNode) {
			PathNode selected = (PathNode) owner.getSelectedItems().get(0);
			selectedRouteHolder[0] = currentSegment = selected;
			if(selected.isFinishNodeStrict()) {
				junctionPanel.setListener(junctionListener);
				junctionPanel.bind(currentSegment);
				view.panel().show(junctionPanel);
			} else {
				segmentPanel.setHandler(segmentListener);
				segmentPanel.setPathNode(currentSegment);
				view.panel().show(segmentPanel);
			}
		} else {
			currentSegment = null;
			openFlag(null, null, false);
		}
	}

	@Override
	public void onLeave() {
		// Both panels are hidden and both listeners cleared, whichever panel was shown.
		if(currentSegment != null) {
			view.panel().hide(segmentPanel);
			segmentPanel.setHandler(null);
			junctionPanel.setListener(null);
			view.panel().hide(junctionPanel);
			if(modified) {
				owner.refreshNode(currentSegment);
			}
		}
	}

	@Override
	public boolean canTap(float x, float y) {

		if(!super.canTap(x, y)) {
			openFlag(null,null, false);
		} else {
			return false;
		}

		return true;
	}

	@Override
	public boolean onTouchStart(InputEvent event, float x, float y, int pointer, int button) {
		// Tests the press against the node saved in selectedRouteHolder; the press is re-evaluated
		// on every touch start, so a miss clears it.
		if ((pressedSegment = (PathNode) findNearestVertex(view.getProjection().toLocalXFlipped(x, y), view.getProjection().toLocalYFlipped(x, y), selectedRouteHolder, 50)) != null) {
			return true;
		}

		return super.onTouchStart(event, x, y, pointer, button);
	}

	@Override
	public void onTouchDragged(InputEvent event, float x, float y, int pointer) {

		if(pressedSegment != null) {
			float wx = view.getProjection().toLocalXFlipped(x, y);
			float wy = view.getProjection().toLocalYFlipped(x, y);

			// Uses the same 50 units as the press radius: the node must be dragged clear of its
			// press circle before the hand-off.
			if(Vector2.dst(wx, wy, pressedSegment.x, pressedSegment.y) > 50) {
				reusableMoveArgs.segment = pressedSegment;
				reusableMoveArgs.road = pressedSegment.resolveSegment();
				openFlag(RoadBuildState.class, reusableMoveArgs, false);
			}
		} else {
			super.onTouchDragged(event, x, y, pointer);
		}

	}

	@Override
	public boolean isBlocked() {
		return true;
	}

	@Override
	protected void panView(float delX, float delY, float nx, float ny) {
		// While the node is held, drags do not pan the view.
		if(pressedSegment != null) return;
		super.panView(delX, delY, nx, ny);
	}

}
