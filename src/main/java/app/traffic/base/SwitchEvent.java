package app.traffic.base;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

import app.emergency.RouteCostFilter;
import app.roads.util.RoadUtils;
import app.traffic.TrafficModel;
import se.nornevan.software.trafficbuilder.model.pathing.PathType;
import se.nornevan.software.trafficbuilder.model.pathing.RoadSegment;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

/**
 * Base for events that push a start path and the end path that follows it sideways by up to 12
 * units. It builds two temporary transition paths meeting at a marker beside viaRoad. stop()
 * removes them and restores the points.
 */
public abstract class SwitchEvent extends Event {
	private final TrafficModel context;

	// original points of both paths and the side offsets applied to them
	private final List originalPoints = new ArrayList();
	private final List offsets = new ArrayList();

	// paths closed by start() that stop() opens again
	private final List closedLanes = new ArrayList();

	// marker beside viaRoad, and the split node of the second transition path
	private PathNode marker;
	private PathNode connector;

	/**
	 * Static and shared by every instance, so start() must not run on several threads at once.
	 */
	private static final Vector2 scratch = new Vector2();
	private PathElement fromNode;
	private PathElement toNode;

	private PathNode viaRoad;

	private final RouteCostFilter laneMarker = new RouteCostFilter(null);

	private PathElement transitionA, transitionB;

	private boolean leftSide;

	private boolean running = false;

	public SwitchEvent(float minTime, float maxTime, final TrafficModel context) {
		super(minTime, maxTime);

		this.context = context;
	}

	/**
	 * Adds a reserved priority connection from the connector to from's first point. It copies the
	 * reservation of from's own link, attaches the connection to both paths and queues it for idle
	 * tracking and building.
	 */
	private void linkLanes(PathElement activeLane, PathElement from) {
		final RoadSegment marking = new RoadSegment(connector.x, connector.y, from.getFirstPoint().x, from.getFirstPoint().y);
		marking.setReserved(true);
		marking.setNodes(activeLane, from);
		marking.setPriority(true);
		marking.setPreferHorizontal(false);
		marking.addReservation(from.getFirstPoint().getOutgoing(from.getFirstPoint().indexOfSegment(from)).getReservation());
		activeLane.addConnection(marking);
		activeLane.sortConnections();
		from.addConnection(marking);
		from.sortConnections();

		context.getIdleItems().add(marking);
		context.getBuildQueue().add(marking);
	}

	/**
	 * Trims the list, or pads it with new vectors, to exactly size entries. Kept entries are
	 * reused.
	 */
	private void resize(List list, int size) {
		while(list.size() > size) {
			list.remove(list.size() - 1);
		}

		while(list.size() < size) {
			list.add(new Vector2());
		}
	}

	/**
	 * Undoes start(). The attachment is cleared only if it still holds laneMarker. With viaRoad
	 * null, only running and that check happen, so a second call changes nothing else.
	 */
	protected void stop() {
		running = false;

		if (fromNode != null) {
			if (fromNode.getAttachment() == laneMarker) {
				fromNode.setAttachment(null);
			}
		}

		if (viaRoad != null) {
			if (transitionA != null) {
				interpolate(0);

				PathNode startNode = getStart().getFirstPoint();
				PathNode endNode = getEnd().getLastPoint();

				getStart().updateSpeed();
				getEnd().updateSpeed();

				// Removes the newest incoming link of the end path's last point and the newest
				// outgoing link of its start path's first point. Nothing else may be linked to
				// those nodes after start().
				PathNode.disconnectNodes(endNode.getIncomingRef(endNode.countIncoming() - 1).getNode(), endNode);
				PathNode.disconnectNodes(startNode, startNode.getOutgoing(startNode.countOutgoing() - 1).getNode());

				context.getServiceVehicles().getNodes().remove(marker);

				for (int i = 0; i < closedLanes.size(); i ++) {
					((PathElement) closedLanes.get(i)).setOpen(true);
				}
				closedLanes.clear();

				// drop transitionB's connections from the build queue
				for (int i = 0; i < transitionB.getConnections().size(); i ++) {
					context.getBuildQueue().remove(transitionB.getConnections().get(i));
				}

				RoadUtils.removePath(context, transitionA);
				RoadUtils.removePath(context, transitionB);

				transitionA = null;
				transitionB = null;
			}

			viaRoad = null;
			fromNode = null;
			toNode = null;
		}
	}

	/**
	 * The end path must begin at the start path's last point, because the two point lists are
	 * merged around one shared junction.
	 */
	protected void start(PathElement from, PathNode viaRoad, PathElement to, boolean leftSide) {
		this.running = true;
		this.fromNode = from;
		this.toNode = to;
		this.viaRoad = viaRoad;
		this.leftSide = leftSide;

		// Claims the attachment slot only if it is empty. stop() clears it only if it still holds
		// laneMarker.
		if (from.getAttachment() == null) {
			fromNode.setAttachment(laneMarker);
		}

		PathElement startNode = getStart();
		PathElement endNode = getEnd();

		// first point of the start path
		PathNode startEntry = startNode.getFirstPoint();

		// last point of the end path
		PathNode endEntry = endNode.getLastPoint();

		// points of both paths, sharing the junction point
		int nodes = startNode.getPointCount() + endNode.getPointCount() - 1;

		// For example, a start path of 4 points and an end path of 3 give 4 + 3 - 1 = 6 entries.
		resize(originalPoints, nodes);
		resize(offsets, nodes);

		// save the original points and their side offsets
		Vector2 previous = null;
		float length = 0f;

		int nodeIndex = 0;

		for (int t = 0; t < startNode.getPointCount(); t ++) {
			PathNode point = startNode.getPoint(t);

			// save the original target point
			((Vector2) originalPoints.get(nodeIndex)).set(point);

			if (previous != null) {
				length += previous.dst(point);
			}

			// the offset grows with the distance along the path
			float percentage = (length / startNode.getLength());
			float distance = this.leftSide ? 12 : -12;

			// The start path ramps from 0 to full offset. Halfway along, the offset is 0.5 * 12 =
			// 6.
			float offset = percentage * distance;

			// rotate the offset with the current direction the node is headed
			Vector2 offsetVector = scratch.set(0, offset).rotateRad(RoadUtils.computeNodeAngle(point));

			// store the computed offset
			((Vector2) offsets.get(nodeIndex)).set(offsetVector);

			previous = point;
			nodeIndex ++;
		}

		// Distance restarts at the junction. The junction keeps the start path's full offset, so
		// the loop begins at point 1.
		previous = endNode.getFirstPoint();

		int start = 1;
		float targetLength = 0f;

		int targetIndex = 0;

		// reset distance, continue on ending node
		for (int t = start; t < endNode.getPointCount(); t ++) {
			targetIndex = startNode.getPointCount() + t - 1;

			PathNode point = endNode.getPoint(t);

			// save the original target point
			((Vector2) originalPoints.get(targetIndex)).set(point);

			if (previous != null) {
				targetLength += previous.dst(point);
			}

			// the offset shrinks with the distance along the path
			float percentage = (targetLength / endNode.getLength());
			// The offset ramps back to 0 at the end. A quarter along, it is 0.75 * 12 = 9.
			float offset = (1f - percentage) * (this.leftSide ? 12 : -12);

			// rotate the offset with the current direction the node is headed
			Vector2 offsetVector = scratch.set(0, offset).rotateRad(RoadUtils.computeNodeAngle(point));

			// store the computed offset
			((Vector2) offsets.get(targetIndex)).set(offsetVector);

			previous = point;
		}

		// The sign is opposite to the path offsets because transition points are original minus
		// offset, so the marker sits on that same side.
		scratch.set(0, this.leftSide ? -12 : 12).rotateRad(RoadUtils.getNodeAngle(viaRoad)).add(viaRoad.x, viaRoad.y);

		// marker node offset to the side of viaRoad, where the two transition paths meet
		marker = PathType.TRAFFIC_LANE_ACTUAL.createAt(scratch.x, scratch.y).setMajorNode(true);

		context.getServiceVehicles().getNodes().add(marker);

		// first transition path: from the start entry to the marker
		PathElement swap = PathType.TRAFFIC_LANE_ACTUAL.createController();
		swap.setPriority(fromNode.getPriority());
		swap.setWidth(fromNode.getWidth());
		swap.setOffsets(RoadUtils.computeNodeAngle(startNode.getFirstPoint()), RoadUtils.computeNodeAngle(startNode.getLastPoint()));

		swap.addPoint(startEntry);
		swap.addPoint(marker);
		swap.setSpeed(0f);

		// Padding to the start path's point count lets point t map straight onto originalPoints
		// index t.
		RoadUtils.ensureMinPoints(swap, startNode.getPointCount());

		for (int t = 0; t < swap.getPointCount(); t ++) {
			swap.getPoint(t).set((Vector2) originalPoints.get(t)).sub((Vector2) offsets.get(t));
		}

		transitionA = swap;

		// and the second copy, use the last points
		swap = PathType.TRAFFIC_LANE_ACTUAL.createController();
		swap.setPriority(toNode.getPriority());
		swap.setWidth(toNode.getWidth());
		swap.setOffsets(RoadUtils.computeNodeAngle(endNode.getFirstPoint()), RoadUtils.computeNodeAngle(endNode.getLastPoint()));

		// we just need to end@ marker, then finish@ endEntry
		swap.addPoint(marker);
		swap.addPoint(endEntry);
		swap.setSpeed(0f);

		RoadUtils.ensureMinPoints(swap, endNode.getPointCount());

		for (int t = 0; t < swap.getPointCount(); t ++) {
			// Point 0 of transition B is the junction, at combined index startCount - 1.
			targetIndex = startNode.getPointCount() + t - 1;

			swap.getPoint(t).set((Vector2) originalPoints.get(targetIndex)).sub((Vector2) offsets.get(targetIndex));
		}

		// The split lands at most 40 units in and 2 short of the chord. For example, a 30-unit
		// chord splits at 28.
		connector = RoadUtils.splitAtDistance(swap, Math.min(40f, swap.getFirstPoint().dst(swap.getLastPoint()) - 2f), -1f, true);

		RoadUtils.addMidpointIfShort(swap);

		transitionB = swap;

		// The links below are made while both paths sit at full offset. interpolate(0) then
		// returns them to their saved points.
		interpolate(1f);

		transitionB.setOpen(false);
		transitionB.setClosed(true);

		// link the other paths entering transitionB's last point
		for (int i = 0; i < transitionB.getLastPoint().countIncoming(); i ++) {
			PathElement other = transitionB.getLastPoint().getIncomingRef(i).getNode().resolveSegment();

			// Every other path entering that point is closed and linked from the connector.
			if (other != transitionB && other != null) {
				other.setOpen(false);
				closedLanes.add(other);

				linkLanes(transitionB, other);
			}
		}

		interpolate(0);
	}

	protected PathElement getEnd() {
		return toNode;
	}

	protected PathElement getStart() {
		return fromNode;
	}

	protected PathElement getTransitionA() {
		return transitionA;
	}

	protected PathElement getTransitionB() {
		return transitionB;
	}

	protected PathNode getConnector() {
		return connector;
	}

	protected PathNode getMarker() {
		return marker;
	}

	protected boolean isRunning() {
		return running;
	}

	/**
	 * alpha 0 restores the saved points and 1 applies the full offset. For example, alpha 0.5
	 * moves a point with offset 6 by 3. End path point 0 is skipped because it is the junction
	 * already set from the start path.
	 */
	protected void interpolate(float alpha) {
		PathElement startNode = getStart();
		PathElement endNode = getEnd();

		for (int t = 0; t < startNode.getPointCount(); t ++) {
			PathNode point = startNode.getPoint(t);
			Vector2 offset = (Vector2) offsets.get(t);

			point.set((Vector2) originalPoints.get(t)).add(offset.x * alpha, offset.y * alpha);
		}

		for (int o = 1; o < endNode.getPointCount(); o ++) {
			int t = startNode.getPointCount() + o - 1;

			PathNode point = endNode.getPoint(o);
			Vector2 offset = (Vector2) offsets.get(t);

			point.set((Vector2) originalPoints.get(t)).add(offset.x * alpha, offset.y * alpha);
		}
	}
}
