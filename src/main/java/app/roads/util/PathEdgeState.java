/*
 * Holds a candidate road edge between start and final nodes: its polyline points, lane, layer
 * indices, control point and neighbour nodes. isValid checks the geometry lazily. checkValid runs
 * once and its verdict is cached in valid until reset() clears checked or setFailReason forces a
 * failure. When validation fails, failReason keeps the key of the failed rule. init copies a path
 * element's points and indices into the state. The other setters are expected to be called before
 * isValid, because checkValid reads settings and the points array directly.
 */
package app.roads.util;

import com.badlogic.gdx.math.Vector2;

import se.nornevan.software.trafficbuilder.GameSettings;
import app.trafficlight.GeometryUtils;
import se.nornevan.software.trafficbuilder.model.pathing.PathType;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

public class PathEdgeState {
	
	private static final Vector2 scratch = new Vector2();
	
	private float[][] points;
	private float[] pointDistances;
	private float minCtrl;
	private PathElement segment;
	private PathNode startNode, finalNode;
	private boolean reverse, startReverse, finalReverse;
	private Vector2 controlPoint;
	private float totalLength;
	private int fromIndex, toIndex;
	private boolean computed, valid, forced;
	private boolean checked;
	private int lane;
	private PathNode prevNode;
	private PathNode nextNode;
	private PathType settings;
	private Vector2 startVec, endVec;
	private String failReason;
	
	/**
	 * Requires at least two points and a non-null settings. Rules are checked in order, and the
	 * first one that fails records its reason key.
	 */
	private boolean checkValid() {
		// With reverse set, the polyline is read from its last point, so first, second, prev and
		// last swap ends.
		boolean reversed = reverse;
		float[] first = reversed ? points[points.length-1] : points[0];
		float[] second = reversed ? points[points.length-2] : points[1];
		float[] last = reversed ? points[0] : points[points.length-1];
		float[] prev = reversed ? points[1] : points[points.length-2];
		
		if (GameSettings.isHelpEnabled) {
			return true;
		}
		// Endpoints may differ by at most one layer index.
		if (Math.abs(fromIndex - toIndex) > 1) {
			failReason = "qBELayer";
			return false;
		}
		if (prevNode != null && nextNode != null && RoadUtils.findSharedNeighbour(prevNode,nextNode) != null) {
			failReason = "qBEExist";
			return false;
		}
		
		// End direction angles: angA points from the first point toward the second, and angB
		// points from the second-to-last point toward the last.
		float angA = scratch.set(second[0], second[1]).sub(first[0], first[1]).angleRad();
		float angB = scratch.set(last[0], last[1]).sub(prev[0], prev[1]).angleRad();
		// Fails when the two directions differ by more than 2.513 radians (about 144 degrees); for
		// example, a U-turn from 0 to π is rejected.
		if (Math.abs(GeometryUtils.shortestAngleRad(angA,angB)) > 2.5132742f) {
			failReason = "qBEAngle";
			return false;
		}
		
		if (settings.isStrictConnect()) {
			// In strict mode, each end must also be within 1.037 radians (about 59 degrees) of its
			// neighbour node's angle.
			if (prevNode != null && Math.abs(GeometryUtils.shortestAngleRad(angA,RoadUtils.computeNodeAngle(prevNode))) > 1.0367256f) {
				failReason = "qBEAngle";
				return false;
			}
			if (nextNode != null && Math.abs(GeometryUtils.shortestAngleRad(angB,RoadUtils.computeNodeAngle(nextNode))) > 1.0367256f) {
				failReason = "qBEAngle";
				return false;
			}
		}

		// The control point distance rule applies only to new curves, where no existing segment is
		// set.
		if (controlPoint != null && segment == null) {
			float a = scratch.set(controlPoint).sub(first[0],first[1]).angleRad();
			float dA = scratch.len();
			float b = scratch.set(last[0],last[1]).sub(controlPoint).angleRad();
			float dB = scratch.len();
			
			if (dA < settings.getMinimumCtrlDst()) {
				failReason = "qBECtrlDst";
				return false;
			}
			if (dB < settings.getMinimumCtrlDst()) {
				failReason = "qBECtrlDst";
				return false;
			}
		}
		
		// Total polyline length. Example: (0,0), (3,4), (3,10) gives 5 + 6 = 11. That passes a
		// minimum of 10 on one layer, but fails a layer change, which needs four times the minimum
		// (40).
		float total = 0, sum;
		for (int i = 0; i < points.length-1; i++) {
			float[] p = points[i];
			float[] n = points[i+1];
			sum = scratch.set(p[0],p[1]).sub(n[0],n[1]).len();
			
			total += sum;
		}
		if (total < settings.getMinimumDst()) {
			failReason = "qBEDst";
			return false;
		}
		if (fromIndex != toIndex && total < settings.getMinimumDst() * 4) {
			failReason = "qBERampDst";
			return false;
		}
		return true;
	}

	public void setIndexRange(int from, int to) {
		this.fromIndex = from;
		this.toIndex = to;
	}

	public void setSegment(PathElement segment, boolean reverse) {
		this.segment = segment;
		this.reverse = reverse;
	}

	public void setPoints(float[][] points, float[] pointDistances) {
		this.points = points;
		this.pointDistances = pointDistances;
	}

	public void setSettings(PathType settings) {
		this.settings = settings;
	}

	public void setStart(PathNode startNode, boolean startReverse) {
		this.startNode = startNode;
		this.startReverse = startReverse;
	}

	public void setLane(int lane) {
		this.lane = lane;
	}

	/**
	 * points, pointDistances, failReason, valid, forced, minCtrl, totalLength and finalReverse
	 * survive a reset.
	 */
	public void reset() {
		segment = null;
		startNode = finalNode = null;
		checked = false;
		lane = 0;
		controlPoint = null;
		prevNode = nextNode = null;
		fromIndex = toIndex = 0;
		computed = false;
		settings = null;
		reverse = false;
		startVec = endVec = null;
	}

	/**
	 * Starts from a clean state and copies the element's points. pointDistances is allocated but
	 * left at zeros. The layer indices come from the first and last points' rotation length. The
	 * two node angles are passed to setLengths, which also marks the state computed.
	 */
	public void init(PathElement path) {
		reset();
		
		points = new float[path.getPointCount()][2];
		pointDistances = new float[path.getPointCount()];
		for (int i = 0; i < path.getPointCount(); i++) {
			points[i][0] = path.getPoint(i).x;
			points[i][1] = path.getPoint(i).y;
		}
		fromIndex = path.getFirstPoint().getRotationLength();
		toIndex = path.getLastPoint().getRotationLength();
		settings = path.getModel();
		setLengths(RoadUtils.getNodeAngle(path.getFirstPoint()), RoadUtils.getNodeAngle(path.getLastPoint()));
		lane = path.getWidth();
	}

	// Marks the state as checked and invalid with the given reason
	public void setFailReason(String failReason) {
		this.failReason = failReason;
		checked = true;
		valid = false;
	}

	public float getTotalLength() {
		return totalLength;
	}

	public PathNode getFinalNode() {
		return finalNode;
	}

	public int getToIndex() {
		return toIndex;
	}

	public String getFailReason() {
		return failReason;
	}

	public float[] getPointDistances() {
		return pointDistances;
	}

	public PathElement getSegment() {
		return segment;
	}

	public float[][] getPoints() {
		return points;
	}

	public float getMinCtrl() {
		return minCtrl;
	}

	public PathNode getStartNode() {
		return startNode;
	}

	public int getFromIndex() {
		return fromIndex;
	}

	public boolean isComputed() {
		return computed;
	}

	/**
	 * After the first call the cached verdict is returned, even if setters change the inputs,
	 * until reset() runs.
	 */
	public boolean isValid() {
		if (!checked) {
			valid = checkValid();
			checked = true;
		}
		return valid;
	}

	public boolean isForced() {
		return forced;
	}

	public boolean isFinalReversed() {
		return finalReverse;
	}

	public boolean isReverse() {
		return reverse;
	}

	public boolean isStartReversed() {
		return startReverse;
	}

	public void setForced(boolean forced) {
		this.forced = forced;
	}

	/**
	 * Besides storing both values, this marks the state computed.
	 */
	public void setLengths(float minCtrl, float totalLength) {
		this.minCtrl = minCtrl;
		this.totalLength = totalLength;
		this.computed = true;
	}

	public void setControlPoint(Vector2 ctrlPoint) {
		this.controlPoint = ctrlPoint;
	}

	public void setEndpoints(Vector2 startVec, Vector2 endVec) {
		this.startVec = startVec;
		this.endVec = endVec;
	}

	public void setFinal(PathNode finalNode, boolean finalReverse) {
		this.finalNode = finalNode;
		this.finalReverse = finalReverse;
	}

	public void setNeighbours(PathNode from, PathNode to) {
		this.prevNode = from;
		this.nextNode = to;
	}
}
