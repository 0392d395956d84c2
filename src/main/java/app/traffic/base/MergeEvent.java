/*
 * Plans a lane merge or split on the path graph and temporarily zeroes routing costs along the
 * planned stretch. planMerge and planSplit inspect a node's neighbouring segments, check lane
 * coverage with coversLanes and cost compatibility with isClear, and return a Plan or null.
 * collectWidths walks from plan.node to plan.road, zeroing positive costs on qualifying incoming
 * segments and saving every cost it reads in visited. restoreWidths repeats the same walk to write
 * the saved values back, so the graph and selection must not change between the two calls.
 */
package app.traffic.base;

import java.util.ArrayList;
import java.util.List;

import app.game.GameMath;
import app.roads.util.RoadUtils;
import app.traffic.TrafficModel;
import app.traffic.lanes.CostTable;
import app.traffic.lanes.TrafficRouter;
import app.vehicle.RoadPathActor;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;
import se.nornevan.software.trafficbuilder.model.pathing.base.Lockable;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

public abstract class MergeEvent extends Event {
	public static class Plan {
		// node at which the walk along the planned path ends
		public PathNode road;

		// element the walk starts from
		public PathElement node;

		// side of the merge:
		// - 1 = previous side
		// - 2 = next side
		// - 3 = both sides
		public int type;

		public Object payload;
	}

	/**
	 * The shortest incoming segment planMerge accepts, in scaled-down units from
	 * GameMath.scaleDown.
	 */
	private static final int minLength = (int) GameMath.scaleDown(1000);

	private final TrafficModel context;

	/**
	 * Costs read by collectWidths, stored in visit order. restoreWidths reads them back in that
	 * same order, so both walks must meet the entries identically.
	 */
	private final List visited = new ArrayList();

	public MergeEvent(float minDuration, float maxDuration, TrafficModel context) {
		super(minDuration, maxDuration);

		this.context = context;
	}

	/**
	 * Passes when, for every enabled lane type and road index where the element's own cost is
	 * positive, the back or front table has a positive cost below that cost plus 1.2 ×
	 * SIGNAL_PENALTY. For example, if that penalty came to 6, a source cost of 10 is matched by a
	 * back cost of 15 (15 − 6 = 9 < 10) but not by 16. An element with no cost table fails, and
	 * one with no positive costs passes.
	 */
	private boolean isClear(PathElement element, CostTable backLane, CostTable frontLane) {
		final VehicleSpawner.VehicleType[] laneTypes = element.getLaneTypes();

		CostTable costTable = element.getAttachment();

		if (costTable == null) {
			return false;
		}

		final float signalPenalty = TrafficRouter.SIGNAL_PENALTY * 1.2f;

		for (int i = 0; i < laneTypes.length; i ++) {
			if (element.isEnabledFor(laneTypes[i])) {
				for (int j = 0; j < context.getRoads().size(); j ++) {
					float sourceCost = costTable.getCost(j, laneTypes[i]);

					if (sourceCost > 0) {
						boolean backClear = false;
						boolean frontClear = false;

						if (backLane != null) {
							float backCost = backLane.getCost(j, laneTypes[i]);

							if (backCost > 0) {
								if (backCost - signalPenalty < sourceCost) {
									backClear = true;
								}
							}
						}

						if (frontLane != null) {
							float frontCost = frontLane.getCost(j, laneTypes[i]);

							if (frontCost > 0) {
								if (frontCost - signalPenalty < sourceCost) {
									frontClear = true;
								}
							}
						}

						if (!(backClear || frontClear)) {
							return false;
						}
					}
				}
			}
		}

		return true;
	}

	/**
	 * Returns true if every lane flag set on the source is also set on the target
	 */
	private boolean coversLanes(PathElement source, PathElement target) {
		boolean[] frontLane = target.getLaneFlags();
		boolean[] backLane = source.getLaneFlags();

		for (int i = 0; i < backLane.length; i ++) {
			// if this lane is found in back and not in front lane, return false
			if (backLane[i] && !frontLane[i]) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Reads the node's first incoming and first outgoing connections, so the node needs at least
	 * one of each. A segment leaving the incoming segment's start counts only if it covers that
	 * segment's lanes, and it sets backResume or frontResume by whether it ends at the node's
	 * previous or next node.
	 */
	protected Plan planMerge(PathNode currentEvent) {
		PathElement current = currentEvent.getIncomingRef(0).getNode().resolveSegment();
		PathElement target = currentEvent.getOutgoing(0).getNode().resolveSegment();
		PathNode firstPoint = currentEvent.getOriginalOrSelf();

		if (current.getLength() < minLength) {
			return null;
		}

		boolean backResume = false;
		boolean frontResume = false;

		for (int i = 0; i < current.getFirstPoint().countOutgoing(); i ++) {
			PathElement candidate = current.getFirstPoint().getOutgoing(i).getNode().resolveSegment();
			PathNode candidateNode = candidate.getLastPoint().getOriginalOrSelf();

			if (coversLanes(current, candidate)) {
				if (candidateNode == firstPoint.getPrevious()) {
					backResume = true;

				} else if (candidateNode == firstPoint.getNext()) {
					frontResume = true;
				}
			}
		}

		if (!(backResume || frontResume)) {
			return null;
		}

		// Both neighbours must exist and, when they are PathNodes, have an outgoing connection,
		// even if only one side resumes. The cost-table lookups below read getOutgoing(0) on them.
		if (firstPoint.getPrevious() == null || firstPoint.getPrevious() instanceof PathNode && ((PathNode) firstPoint.getPrevious()).getSimulationNode().countOutgoing() == 0) {
			return null;
		}

		if (firstPoint.getNext() == null || firstPoint.getNext() instanceof PathNode && ((PathNode) firstPoint.getNext()).getSimulationNode().countOutgoing() == 0) {
			return null;
		}

		// Each side that resumes contributes the cost table of the segment following its
		// neighbour. A side that does not resume gives null, which isClear cannot use as a match.
		PathElement callingBack = backResume ? ((PathNode) firstPoint.getPrevious()).getSimulationNode().getOutgoing(0).getNode().resolveSegment() : null;
		PathElement callingFront = frontResume ? ((PathNode) firstPoint.getNext()).getSimulationNode().getOutgoing(0).getNode().resolveSegment() : null;

		CostTable backLane = callingBack != null ? callingBack.getAttachment() : null;
		CostTable frontLane = callingFront != null ? callingFront.getAttachment() : null;

		if (!isClear(target, backLane, frontLane)) {
			return null;
		}

		Plan plan = new Plan();
		plan.road = currentEvent;
		plan.node = current;
		plan.type = 1;

		if (backResume && frontResume) {
			plan.type = 3;
		} else if (frontResume) {
			plan.type = 2;
		}

		return plan;
	}

	/**
	 * Accepts only a segment whose first point has exactly one incoming and one outgoing
	 * connection. The target checked for cost compatibility is the first segment after the
	 * segment's last point.
	 */
	protected Plan planSplit(PathElement currentEvent) {
		PathElement target = currentEvent.getLastPoint().getSimulationNode().getOutgoing(0).getNode().resolveSegment();

		if (currentEvent.getFirstPoint().countOutgoing() != 1 || currentEvent.getFirstPoint().countIncoming() != 1) {
			return null;
		}

		PathElement lanePath = RoadUtils.findSharedLeftAtPath(currentEvent);
		PathElement rightLane = RoadUtils.findSharedRightAtPath(currentEvent);

		// only RoadPathActor neighbours count
		if (!(lanePath instanceof RoadPathActor)) {
			lanePath = null;
		}

		if (!(rightLane instanceof RoadPathActor)) {
			rightLane = null;
		}

		// with neighbours on both sides, skip a path that is both open and reserved
		if (lanePath != null && rightLane != null) {
			// Casts the segment to Lockable, so when both neighbours are RoadPathActors the
			// segment must implement Lockable.
			boolean leftBlocked = ((Lockable) currentEvent).isOpen() && ((Lockable) currentEvent).isReserved();

			if (leftBlocked) {
				return null;
			}
		}

		// if no shared paths, return null
		if (lanePath == null && rightLane == null) {
			return null;
		}

		// The single unselected segment feeding the split becomes plan.node, and the merge walk
		// later starts there.
		PathElement callingBack = findSoleIncoming(currentEvent.getFirstPoint().getSimulationNode());

		if (callingBack == null) {
			return null;
		}

		boolean incomingSuccess = false;

		for (int i = 0; i < callingBack.getFirstPoint().countOutgoing(); i ++) {
			PathElement candidate = callingBack.getFirstPoint().getOutgoing(i).getNode().resolveSegment();
			PathNode candidateNode = candidate.getLastPoint().getOriginalOrSelf();

			// Only the first segment leaving callingBack's start that ends at this segment's
			// previous or next node is used. Its lane coverage decides incomingSuccess. On the
			// previous side the left neighbour replaces the right one, which makes the plan type 1
			// below; on the next side the right neighbour stays and the type is 2.
			if (candidateNode == currentEvent.getFirstPoint().getPrevious() || candidateNode == currentEvent.getFirstPoint().getNext()) {
				incomingSuccess = coversLanes(currentEvent, candidate);

				// on the previous side the left neighbour is used
				if (candidateNode == currentEvent.getFirstPoint().getPrevious()) {
					rightLane = lanePath;
				}
				break;
			}
		}

		if (!incomingSuccess) {
			return null;
		}

		// For example, a match on the previous side with no left RoadPathActor leaves rightLane
		// null, and no plan is made.
		if (rightLane == null || !coversLanes(currentEvent, rightLane)) {
			return null;
		}

		if (rightLane.getLastPoint().getSimulationNode().countOutgoing() == 0) {
			return null;
		}

		// cost table of the path following the chosen neighbour
		CostTable frontLane = rightLane.getLastPoint().getSimulationNode().getOutgoing(0).getNode().resolveSegment().getAttachment();

		// The only comparison table is the cost table of the segment after the chosen neighbour.
		if (!isClear(target, frontLane, null)) {
			return null;
		}

		Plan plan = new Plan();
		plan.road = currentEvent.getLastPoint().getSimulationNode();
		plan.node = callingBack;
		plan.type = rightLane != lanePath ? 2 : 1;

		return plan;
	}

	/**
	 * For each step, looks at segments entering the current segment's last point, keeping only
	 * plan.node or selected segments that have a cost table. It records every lane-type × road
	 * cost and zeroes the positive ones. The walk ends when a last point equals plan.road;
	 * otherwise it continues with the sole outgoing segment, so that chain must lead to plan.road.
	 */
	protected void collectWidths(Plan plan) {
		visited.clear();

		PathElement current = plan.node;

		for(;;) {
			for (int i = 0; i < current.getLastPoint().countIncoming(); i++) {
				PathElement back = current.getLastPoint().getIncomingRef(i).getNode().resolveSegment();

				// only the plan's start element or selected elements
				if (back != plan.node && !back.isSelected()) {
					continue;
				}

				CostTable costTable = back.getAttachment();

				if (costTable == null) {
					continue;
				}

				final VehicleSpawner.VehicleType[] laneTypes = back.getLaneTypes();

				for (int j = 0; j < laneTypes.length; j ++) {
					for (int r = 0; r < context.getRoads().size(); r ++) {
						float cost = costTable.getCost(r, laneTypes[j]);

						// Zero costs are recorded too, so visited has exactly one entry per lane
						// type and road index, in the order restoreWidths reads them back.
						visited.add(cost);

						if (cost > 0) {

							// zero the cost, keeping the old value for restoreWidths
							costTable.setCost(r, laneTypes[j], 0);
						}
					}
				}
			}

			if (current.getLastPoint() == plan.road) {
				return;
			}

			current = findSoleOutgoing(current.getLastPoint());
		}
	}

	protected void restoreWidths(Plan plan) {
		// An empty list means collectWidths has not run or the costs were already restored, and
		// restoreWidths clears the list when it finishes, so a repeated call does nothing.
		if (visited.isEmpty()) {
			return;
		}

		PathElement current = plan.node;

		int index = 0;

		for(;;) {
			for (int i = 0; i < current.getLastPoint().countIncoming(); i ++) {
				PathElement back = current.getLastPoint().getIncomingRef(i).getNode().resolveSegment();

				if (back != plan.node && !back.isSelected()) {
					continue;
				}

				CostTable costTable = back.getAttachment();

				if (costTable == null) {
					continue;
				}

				final VehicleSpawner.VehicleType[] laneTypes = back.getLaneTypes();

				for (int j = 0; j < laneTypes.length; j ++) {
					for (int r = 0; r < context.getRoads().size(); r ++) {
						// Unboxes the Float that autoboxing stored in collectWidths.
						float saved = (float) visited.get(index);
						index++;

						// Writes the saved value back only where the cost is still zero. For
						// example, a saved 7.5 over a current 0 becomes 7.5, but a current 3 set
						// by other code stays 3.
						if (costTable.getCost(r, laneTypes[j]) == 0) {
							costTable.setCost(r, laneTypes[j], saved);
						}
					}
				}
			}

			if (current.getLastPoint() == plan.road) {
				visited.clear();
				return;
			}

			current = findSoleOutgoing(current.getLastPoint());
		}
	}
}
