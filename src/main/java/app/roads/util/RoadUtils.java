/*
 * Edits and queries a road network made of paths (PathElement). Each path holds ordered PathNodes
 * chained by connectNodes and disconnectNodes, and separate previous/next side links tie the nodes
 * of parallel paths together. The helpers split paths into lane-length pieces and insert points.
 * They find the parallel path beside a pair of nodes and read positions and headings at a distance
 * along a path. They build curve shapes, turn a curve into a registered path, create crossing
 * connectors between two paths and tear a path out again. The curve builders fill and return one
 * shared PathEdgeState that buildPath consumes, and connectWithLinks fills a two-slot RoadSegment
 * array that connectPair attaches to both paths. Every method draws on the same static scratch
 * vectors, lists and curve object, so a value left in them lasts only until the next call that
 * writes it.
 */
package app.roads.util;

import app.audio.SoundManager;
import app.traffic.TrafficModel;
import app.trafficlight.GeometryUtils;
import app.trafficlight.MapEntity;
import app.vehicle.TrafficAgent;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

import se.nornevan.software.trafficbuilder.model.extra.ElementListener;
import se.nornevan.software.trafficbuilder.model.extra.RenderCache;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.pathing.ParentOffsetVector;
import se.nornevan.software.trafficbuilder.model.pathing.PathType;
import se.nornevan.software.trafficbuilder.model.pathing.RoadSegment;
import se.nornevan.software.trafficbuilder.model.pathing.base.Bounds;
import se.nornevan.software.trafficbuilder.model.pathing.base.Lockable;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
import se.nornevan.software.trafficbuilder.model.pathing.base.RouteConfig;
import se.nornevan.software.trafficbuilder.model.pathing.base.SelectionListener;

/**
 * Declared abstract and holding only static members, so it acts as a namespace of helpers rather
 * than a type to instantiate.
 */
public abstract class RoadUtils {

    /**
     * Reused result array for connectPair: slot 0 receives the same-direction connector and slot 1
     * the opposite-direction one, and connectWithLinksAt nulls both before each search.
     */
    private static final RoadSegment[] connectors = new RoadSegment[2];
    /**
     * The single curve object returned by createCubicCurve, createQuadraticCurve,
     * createSplineCurve and createOffsetCurve; each call resets it, so a caller must finish with
     * one curve, for example by passing it to buildPath, before asking for another.
     */
    private static final PathEdgeState sharedCurve = new PathEdgeState();

    /**
     * General scratch vector overwritten by most methods below; nothing relies on its value
     * surviving a call to another helper.
     */
    private static final Vector2 tmpPoint = new Vector2();
    private static final Vector2 tmpStart = new Vector2();
    private static final Vector2 tmpEnd = new Vector2();
    /**
     * Collects the paths around a removed path whose connections removePath must refresh; cleared
     * before each gathering pass.
     */
    private static final List pathNodesBuffer = new ArrayList();
    /**
     * Filled by buildPath with the other side ports lying within 0.5 of a port start point;
     * cleared before each fill.
     */
    private static final List affectedNodes = new ArrayList();

    /**
     * Side normals at the four ends of the two segments under test: createConnector writes them
     * and createCrossConnector reads them, so the two calls must follow each other with no other
     * connector work in between.
     */
    private static final Vector2 tmpTangentA = new Vector2();
    private static final Vector2 tmpTangentB = new Vector2();
    private static final Vector2 tmpTangentC = new Vector2();
    private static final Vector2 tmpTangentD = new Vector2();
    /**
     * Receives the crossing point of the two offset lines in createCrossConnector.
     */
    private static final Vector2 tmpCrossA = new Vector2();
    /**
     * Scratch for computeNodeAngle, which is synchronized because of it.
     */
    private static final Vector2 tmpAngleDir = new Vector2();
    /**
     * Scratch for getEndpointAngle.
     */
    private static final Vector2 tmpAngleVec = new Vector2();
    /**
     * Chord directions used by angleBetween.
     */
    private static final Vector2 tmpAngleA = new Vector2();
    private static final Vector2 tmpAngleB = new Vector2();
    /**
     * Walker reused by findLastPoint; each start call rewinds it onto a new node.
     */
    private static final NodeWalker pathTraversal = new EndNodeWalker();

    /**
     * Cuts node inside its edge from point i to point i+1, dist units past point i, and returns a
     * new path holding everything after the cut. Both halves share one new major node, which
     * becomes the last point of node and the first of the copy, and the copy takes over node's
     * previous and next neighbours, priority and lane count. Example: with five points and i = 1,
     * the copy gets the new node plus points 2, 3 and 4, while node keeps points 0 and 1 and then
     * ends at the new node.
     */
    private static PathElement splitPath(PathElement node, final int i, float dist) {

        // The copy belongs to the same root as node, so all pieces of one split road share an
        // owner.
        PathElement pathCopy = cloneNode(node);
        pathCopy.setOwner(node.getRoot());
        pathCopy.setLaneCount(node.getLaneCount());

        float d = dist;

        PathNode cur = node.getPoint(i);
        PathNode next = node.getPoint(i + 1);

        tmpPoint.set(next).sub(cur);

        // When the cut would land within 0.1 of the far point, it is pulled back to 80% so the new
        // node never coincides with next; for example a cut at 9.95 on a 10-unit edge moves to
        // 7.96.
        if (GeometryUtils.isWithin(tmpPoint.len(), d, 0.1f)) {
            d = d * 0.8f;
        }

        tmpPoint.setLength(d).add(cur);

        // Major, so later copying through resolveTargetPoint shares one node where the two halves
        // meet.
        PathNode newNode = node.getModel().createAt(tmpPoint.x, tmpPoint.y).setMajorNode(true);

        // The new node's angle lies halfway along the shortest turn from cur's angle to next's;
        // for example angles 0 and 1 rad give 0.5 rad, which becomes the end offset of node and
        // the start offset of the copy.
        float offsetStart = getNodeAngle(cur);
        float offsetEnd = offsetStart + ((float) GeometryUtils.shortestAngleRad(offsetStart, getNodeAngle(next))) / 2f;

        // The new node is owned by the copy, whose first point it is.
        newNode.setSegment(pathCopy);
        pathCopy.addPoint(newNode);

        pathCopy.setOffsets(offsetEnd, node.getEndOffset());
        node.setOffsets(node.getStartOffset(), offsetEnd);

        // Squeeze a new point in between
        PathNode.disconnectNodes(cur, next);
        PathNode.connectNodes(cur, newNode);
        PathNode.connectNodes(newNode, next);

        // Moves every point after i to the copy, reassigning ownership only of points that node
        // itself owned, so an end point owned by a neighbouring path keeps its owner.
        for (int k = i + 1; k < node.getPointCount(); k++) {

            final PathNode n = node.getPoint(k);

            final PathElement p = n.resolveSegment();
            if (p == node)
                n.setSegment(pathCopy);

            pathCopy.addPoint(n);
        }

        // Drops the points just moved, from the end inward; with five points and i = 1 this
        // removes three, leaving points 0 and 1.
        final int removeCount = ((node.getPointCount() - 1) - i);
        for (int j = 0; j < removeCount; j++) {
            node.removePointAt(node.getPointCount() - 1);
        }

        // node now ends at the shared new node, so both halves stay joined through it.
        node.addPoint(newNode);

        // Distances are recomputed because node's point list changed.
        node.updateDistances();

        // The copy inherits node's previous and next neighbours, so both halves still sit beside
        // the same parallel paths.
        pathCopy.setPrevious(node.getPrevious());
        pathCopy.setNext(node.getNext());

        // A half left with only two points gets a chord midpoint, so each half ends with at least
        // three points.
        addMidpointIfShort(pathCopy);
        addMidpointIfShort(node);

        // Only the copy's connections are refreshed here.
        pathCopy.refreshConnections(false);

        pathCopy.setPriority(node.getPriority());

        return pathCopy;
    }

    /**
     * Splits startNode into pieces of about its length divided by the root's lane count, appending
     * each new piece to extra; returns false without change when the root has one lane or fewer.
     * After splitting it walks the chain and stores on each piece's end point the length still
     * lying ahead of it. Example: a 90-unit path with three lanes gets 30-unit pieces, their end
     * points get 60 and 30, and the walk stops at the piece ending at the original last node.
     */
    public static boolean splitIntoSegments(PathElement startNode, final List extra) {
        if (startNode.getRoot().getLaneCount() <= 1) {
            return false;
        }

        final float length = startNode.getLength() / startNode.getRoot().getLaneCount();
        // Compared through getOriginalOrSelf so copied nodes still match the original end node.
        final PathNode lastNode = startNode.getLastPoint().getOriginalOrSelf();
        float lengthLeft = startNode.getLength();

        splitRecursively(startNode, extra, length);

        PathElement lastSegment = startNode;
        // Stops at the piece whose last point is the original end; each step relies on splitPath
        // having made the first outgoing link of a piece's last point lead into the next piece.
        while (lastSegment.getLastPoint().getOriginalOrSelf() != lastNode) {
            lengthLeft -= lastSegment.getLength();
            lastSegment.getLastPoint().setDistanceToMajorOriginal(lengthLeft);

            // Advance to the next path in the chain
            lastSegment = lastSegment.getLastPoint().getOutgoing(0).getNode().resolveSegment();
        }

        return true;
    }

    /**
     * Cuts the first length units off startNode and recurses on the remainder until what is left
     * is no longer than 1.5 times length, so the last piece can reach one and a half pieces.
     * Example: length 30 on a 100-unit path cuts at 30 and 60, leaving pieces of 30, 30 and 40,
     * while a 90-unit path ends with 30, 30 and 30.
     */
    private static void splitRecursively(PathElement startNode, final List extra, final float length) {

        if (startNode.getLength() <= length * 1.5f) {
            return;
        }

        float totalLength = 0f;

        // Walks segments accumulating length until the running total passes length minus 0.1, then
        // cuts inside that segment at the distance still missing.
        for (int i = 0; i < startNode.getPointCount() - 1; i++) {
            Vector2 tmp = tmpPoint.set(startNode.getPoint(i));
            float newLength = tmp.sub(startNode.getPoint(i + 1)).len() + totalLength;

            if (newLength > length - 0.1f) {
                // Split at this point
                PathElement newStart = splitPath(startNode, i, length - totalLength);

                // Add to list of new nodes
                extra.add(newStart);

                // Increase weight
                newStart.setWeight(startNode.getWeight() + 1);
                // Each piece also gets the next weight, set just above, so weight counts the
                // pieces from the start of the chain; addSideNodes advances that many pieces along
                // a neighbouring chain.
                newStart.setLaneCount(startNode.getLaneCount());
                newStart.setOwner(startNode.getRoot());
                newStart.setPriority(startNode.getPriority());

                // Recurses on the new tail; startNode is now about length long, so returning
                // avoids scanning its changed point list.
                splitRecursively(newStart, extra, length);
                return;
            }

            totalLength = newLength;
        }
    }

    /**
     * Adds points on the straight chord between the first and last point until the path has
     * numPoints, spaced at equal fractions of the chord. New points are inserted at indices 1 to
     * splitCount, ahead of any existing middle points, and afterwards every consecutive pair is
     * connected. Example: two points and numPoints 4 insert points at one third and two thirds of
     * the chord.
     */
    public static void ensureMinPoints(final PathElement node, final int numPoints) {
        if (node.getPointCount() >= numPoints)
            return;

        // Removes a direct first-to-last link before points are inserted between them.
        PathNode.disconnectNodes(node.getFirstPoint(), node.getLastPoint());

        for (int i = 0, splitCount = numPoints - node.getPointCount(); i < splitCount; i++) {

            // Inject mid point
            float t = ((float) (i + 1)) / (splitCount + 1);
            // First and last are read on each pass, but insertions at i + 1 never move them, so t
            // always applies to the same chord.
            PathNode startPoint = node.getFirstPoint();
            PathNode endPoint = node.getLastPoint();

            tmpPoint.set(endPoint).sub(startPoint).scl(t).add(startPoint);

            // Inserted points are minor, so copying later gives each its own node instead of
            // sharing one.
            PathNode midpoint = node.getModel().createAt(tmpPoint.x, tmpPoint.y).setMajorNode(false);
            midpoint.setSegment(node);
            node.insertPoint(i + 1, midpoint);

        }

        // Relink
        for (int i = 0; i < node.getPointCount() - 1; i++) {
            PathNode p1 = node.getPoint(i);
            PathNode p2 = node.getPoint(i + 1);

            PathNode.connectNodes(p1, p2);
        }
    }

    /**
     * Returns the point that stands for n inside the copy target. A major node gets one shared
     * copy, made on first request and stored as its simulation node, so all copies of paths
     * meeting at that node use the same node; a minor node gets a fresh copy every time.
     */
    private static PathNode resolveTargetPoint(PathElement target, PathNode n) {
        if (n.isMajorNode()) {
            if (n.getSimulationNode() == null) {
                PathNode k = createNodeCopy(target, n);
                n.setSimulationNode(k);
                k.setOriginalNode(n);
            } else if (target.getPointCount() == 0) {
                // The shared copy belongs to the path that starts at it, as its original does.
                n.getSimulationNode().setSegment(target);
            }

            return n.getSimulationNode();
        }

        PathNode m = createNodeCopy(target, n);
        return m;
    }

    /**
     * Gives a path with fewer than three points a minor point at the midpoint of its chord,
     * inserted at index 1 and linked between the two ends in place of their direct link; paths
     * with three or more points are left as they are.
     */
    public static void addMidpointIfShort(final PathElement node) {
        if (node.getPointCount() >= 3) {
            return;
        }

        // Inject mid point
        PathNode startPoint = node.getFirstPoint();
        PathNode endPoint = node.getLastPoint();

        tmpPoint.set(endPoint).sub(startPoint).scl(0.5f).add(startPoint);

        PathNode newNode = node.getModel().createAt(tmpPoint.x, tmpPoint.y).setMajorNode(false);
        newNode.setSegment(node);
        node.insertPoint(1, newNode);

        // Relink
        PathNode.disconnectNodes(startPoint, endPoint);
        PathNode.connectNodes(startPoint, newNode);
        PathNode.connectNodes(newNode, endPoint);
    }

    /**
     * Returns the path that owns both a node reached from node1 by an outgoing link and a node
     * that reaches node2 by an incoming link; failing that, the same test with the directions
     * swapped. Returns null when either node is null or no such path exists.
     */
    public static PathElement findSharedNeighbour(PathNode node1, PathNode node2) {

        if (node1 == null || node2 == null)
            return null;

        int i, j;

        for (i = 0; i < node1.countOutgoing(); i++) {
            for (j = 0; j < node2.countIncoming(); j++) {
                // On a failure while comparing, prints node1 and its i-th outgoing link and node
                // before rethrowing, so the exception still reaches the caller.
                try {
                    if (node1.getOutgoing(i).getNode().resolveSegment() == node2.getIncomingRef(j).getNode().resolveSegment())
                        return node1.getOutgoing(i).getNode().resolveSegment();
                } catch (final RuntimeException e) {
                    System.out.println(">> node1 " + node1);
                    System.out.println(">> getNextData " + node1.getOutgoing(i));
                    System.out.println(">> getNextData.getNode " + node1.getOutgoing(i).getNode());
                    throw e;
                }
            }
        }

        for (i = 0; i < node1.countIncoming(); i++) {
            for (j = 0; j < node2.countOutgoing(); j++) {
                if (node1.getIncomingRef(i).getNode().resolveSegment() == node2.getOutgoing(j).getNode().resolveSegment())
                    return node1.getIncomingRef(i).getNode().resolveSegment();
            }
        }

        return null;
    }

    public static PathElement findSharedLeftNode(PathNode node1, PathNode node2) {

        // instanceof is false for null, so a missing previous link on either node also gives null.
        if (!(node1.getPrevious() instanceof PathNode) || !(node2.getPrevious() instanceof PathNode))
            return null;

        final PathNode prev1 = (PathNode) node1.getPrevious();
        final PathNode prev2 = (PathNode) node2.getPrevious();

        return findSharedNeighbour(prev1, prev2);
    }

    /**
     * Applies findSharedLeftNode to the path's first and last points, giving the parallel path on
     * its previous side, or null.
     */
    public static PathElement findSharedLeftAtPath(final PathElement path) {

        return findSharedLeftNode(path.getFirstPoint(), path.getLastPoint());
    }

    /**
     * Mirror of findSharedLeftNode using the next side links; the locals named prev hold the next
     * nodes.
     */
    public static PathElement findSharedRightNode(PathNode node1, PathNode node2) {

        if (!(node1.getNext() instanceof PathNode) || !(node2.getNext() instanceof PathNode))
            return null;

        final PathNode prev1 = (PathNode) node1.getNext();
        final PathNode prev2 = (PathNode) node2.getNext();

        return findSharedNeighbour(prev1, prev2);
    }

    /**
     * Parallel path on the next side of path, or null.
     */
    public static PathElement findSharedRightAtPath(final PathElement path) {

        return findSharedRightNode(path.getFirstPoint(), path.getLastPoint());
    }

    /**
     * Angle for a curve endpoint: a PathNode uses its own angle, a side port uses its parent
     * node's angle, and any other vector gives 0.
     */
    public static float getVectorAngle(Vector2 v) {
        PathNode node;
        if (v instanceof PathNode) {
            node = (PathNode) v;
        } else if (v instanceof ParentOffsetVector) {
            node = ((ParentOffsetVector) v).getParent();
        } else {
            return 0;
        }

        return getNodeAngle(node);
    }

    /**
     * Angle of n within its owning path: the path's start offset at its first point, its end
     * offset at its last point, the blended in/out direction at an interior node linked both ways,
     * and 0 otherwise, including a node with no owning path.
     */
    public static float getNodeAngle(PathNode n) {

        if (n.resolveSegment() != null) {

            if (n.resolveSegment().getFirstPoint() == n) {
                return n.resolveSegment().getStartOffset();
            }

            if (n.resolveSegment().getLastPoint() == n) {
                return n.resolveSegment().getEndOffset();
            }

            if (n.countIncoming() > 0 && n.countOutgoing() > 0) {
                return computeNodeAngle(n);
            }
        }

        return 0;
    }

    /*
     * The names the simulation builder uses for the operations below.
     */
    public static PathElement getLeftNeighbour(final PathElement path) {
        return findSharedLeftAtPath(path);
    }

    public static PathElement getRightNeighbour(final PathElement path) {
        return findSharedRightAtPath(path);
    }

    public static PathElement createOpposite(final PathElement other) {
        return createReversedCopy(other);
    }

    public static PathElement createSimulated(final PathElement other) {
        return createForwardCopy(other);
    }

    public static boolean divide(PathElement startNode, final List extra) {
        return splitIntoSegments(startNode, extra);
    }

    public static void addLaneChanges(final PathElement dst, final List addedNodes) {
        addSideNodes(dst, addedNodes);
    }

    /**
     * Uses its own fresh array, so unlike connectPair the connectors found are not attached to
     * either path or the model; returns whether either was reserved.
     */
    public static boolean createIntersection(final TrafficModel state, final PathElement node1, final PathElement node2) {
        return connectWithLinks(state, node1, node2, new RoadSegment[2]);
    }

    /**
     * The angle of a point along the given path: the path's own start or end offset at its ends,
     * else the node angle.
     */
    public static float getPointAngle(PathElement path, PathNode n) {
        if (path.getFirstPoint() == n) {
            return path.getStartOffset();
        }

        if (path.getLastPoint() == n) {
            return path.getEndOffset();
        }

        return getNodeAngle(n);
    }

    /**
     * Signed angle in radians between the two paths' chords, last point minus first point,
     * ignoring any bends; synchronized because the scratch vectors are shared.
     */
    public static synchronized float angleBetween(PathElement node1, PathElement node2) {

        tmpAngleA.set(node1.getLastPoint()).sub(node1.getFirstPoint());
        tmpAngleB.set(node2.getLastPoint()).sub(node2.getFirstPoint());

        return tmpAngleA.angleRad(tmpAngleB);
    }

    /**
     * Follows the walker from the node's original and returns the last node it yields, or that
     * original node when the walker yields nothing.
     */
    public static PathNode findLastPoint(final PathNode node) {
        PathNode endPoint = node.getOriginalOrSelf();
        pathTraversal.start(endPoint, false, true);

        do {
            PathNode candidate = pathTraversal.next();
            if (candidate == null) {
                break;
            }

            endPoint = candidate;
        } while (true);

        return endPoint;
    }

    /**
     * New controller of the same actual path type carrying width, lane flags, priority and limit
     * cap, but no points, offsets or links; a controller that listens for selection is told the
     * limit cap first.
     */
    private static PathElement cloneNode(final PathElement node) {
        PathElement ret = node.getModel().getActualType().createController();
        ret.setWidth(node.getWidth());

        ret.copyLaneFlags(node.getLaneFlags());
        ret.setPriority(node.getPriority());

        if (ret instanceof SelectionListener) {
            ((SelectionListener) ret).onSelect(node.getLimitCap());
        }

        ret.setMaxPriority(node.getLimitCap());
        return ret;
    }

    /**
     * Puts into ret the position at a given distance along path and, in ret.length, the heading
     * there in degrees. distance counts from the start and invDistance from the end; a negative
     * value means unset, and when both are set they are read as a ratio. Returns null when both
     * are negative, the path is empty, or the distance is not inside the path.
     */
    public static ArcPoint getPointAtDistance(final PathElement path, float distance, float invDistance, final ArcPoint ret) {
        float totalLength = 0;

        if (distance < 0 && invDistance < 0) {
            // Both are negative, something went wrong
            return null;
        }

        if (path.getPointCount() == 0) {
            return null;
        }

        final float pathLength = path.getLength();

        // Only invDistance is set and it counts from the end, so 30 on a 100-unit path means 70
        // from the start.
        if (distance < 0) {
            // We don't have a valid distance, calculate it
            distance = pathLength - invDistance;

            if (GeometryUtils.isWithin(distance, 0, 0.1f)) {
                ret.length = (float) Math.toDegrees(path.getStartOffset());
                ret.position.set(path.getFirstPoint());
            }
        } else if (!(invDistance < 0)) {
            // We have both invDistance and Distance, so scale them to a distance
            distance = distance * (pathLength / (invDistance + distance));
        } else if (GeometryUtils.isWithin(pathLength - distance, 0, 0.1f)) {
            ret.length = (float) Math.toDegrees(path.getEndOffset());
            ret.position.set(path.getLastPoint());
        }

        // With both distances set they were scaled above, so distance 1 and invDistance 3 on a
        // 100-unit path became 25, a quarter of the way along.
        for (int i = 0; i < path.getPointCount() - 1; i++) {
            final PathNode n1 = path.getPoint(i);
            final PathNode n2 = path.getPoint(i + 1);

            float dist = GeometryUtils.distance(n1, n2);

            // Only a segment whose far end lies beyond the distance matches, so a distance at or
            // past the total length finds none and null is returned.
            if ((totalLength + dist) > distance) {
                tmpPoint.set(n2).sub(n1);
                tmpPoint.setLength(distance - totalLength);

                ret.position.set(n1).add(tmpPoint);

                // Set rotation
                float m1, m2;
                // End segments use the path's stored offsets instead of node angles, so headings
                // at the path ends follow those offsets.
                if (i == 0) {
                    m1 = path.getStartOffset();
                } else {
                    m1 = getNodeAngle(n1);
                }

                if (i == path.getPointCount() - 2) {
                    m2 = path.getEndOffset();
                } else {
                    m2 = getNodeAngle(n2);
                }

                // The heading turns linearly along the shortest way between the two end angles;
                // with angles 0 and π/2, the segment midpoint gets π/4, stored as 45 degrees.
                float totalAngle = (float) GeometryUtils.shortestAngleRad(m1, m2);
                float partialAngle = m1 + totalAngle * (distance - totalLength) / dist;

                ret.length = (float) Math.toDegrees(partialAngle);

                return ret;
            }

            totalLength += dist;
        }

        return null;
    }

    /**
     * Direction of travel at point within self: a one-way model uses the node angle, the first
     * point the direction toward the second point, the last point the direction from the
     * second-to-last, and any other point its node angle. Needs at least two points; synchronized
     * for the shared scratch vector.
     */
    public static synchronized float getEndpointAngle(final PathElement self, final PathNode point) {
        if (self.getModel().isOneWay()) {
            return getNodeAngle(point);
        }

        if (self.getFirstPoint() == point) {
            return tmpAngleVec.set(self.getPoint(1)).sub(point).angleRad();
        } else if (self.getLastPoint() == point) {
            return tmpAngleVec.set(point).sub(self.getPoint(self.getPointCount() - 2)).angleRad();
        }

        return getNodeAngle(point);
    }

    /**
     * Tests segment i of node1 against segment j of node2 and returns a connector where their
     * side-offset lines cross, or null. Two paths that start at the same node, or within 0.1 of
     * each other when distorted connection is on, are both marked as entering and get no
     * connector. sameDirection selects which sides of the two roads the offset lines are drawn on.
     */
    private static RoadSegment createConnector(final TrafficModel state, final PathElement node1, final PathElement node2, final int i, final int j, final
    float angle, final float absAngle, final boolean sameDirection, boolean distortedConnect) {

        final PathNode prev1 = node1.getPoint(i);
        final PathNode next1 = node1.getPoint(i + 1);

        final PathNode prev2 = node2.getPoint(j);
        final PathNode next2 = node2.getPoint(j + 1);

        boolean entering = false;

        if (node1.getFirstPoint() == node2.getFirstPoint() || (distortedConnect && GeometryUtils.isNear(node1.getFirstPoint(), node2.getFirstPoint(), 0.1f))) {
            node1.setEntering(true);
            node2.setEntering(true);
            entering = true;
        }

        if (next1 == null || next2 == null || entering)
            return null;

        // (0, 1) rotated by a heading is the unit normal on the left of travel, so A and B are the
        // normals at the ends of node1's segment and C and D those at node2's.
        tmpTangentA.set(0, 1).rotateRad(getEndpointAngle(node1, prev1));
        tmpTangentB.set(0, 1).rotateRad(getEndpointAngle(node1, next1));

        tmpTangentC.set(0, 1).rotateRad(getEndpointAngle(node2, prev2));
        tmpTangentD.set(0, 1).rotateRad(getEndpointAngle(node2, next2));

        boolean side1, side2;

        // Nearly parallel paths, under 90 degrees apart or meeting at the same end, get offsets on
        // opposite sides; crossing paths get both offsets on the side chosen by sameDirection.
        // Example: sameDirection true on near-parallel paths puts node1's line on the positive
        // side and node2's on the negative.
        if (absAngle < MathUtils.HALF_PI || node1.getLastPoint() == node2.getLastPoint() || (distortedConnect && GeometryUtils.isNear(node1.getLastPoint(), node2.getLastPoint(), 0.1f))) {
            // Parallel, sort of
            if (!sameDirection) {
                side1 = false;
                side2 = true;
            } else {
                side1 = true;
                side2 = false;
            }
        } else {
            // Roughly 90 degrees
            side1 = sameDirection;
            side2 = sameDirection;
        }

        return createCrossConnector(state, node1, node2, prev1, next1, prev2, next2, side1, side2, angle, absAngle);
    }

    /**
     * Follows the first outgoing link of the last point length times, moving one piece along a
     * split chain per step; length 0 returns node itself.
     */
    private static PathElement advanceNodes(PathElement node, int length) {
        for (int i = 0; i < length; i++) {
            node = node.getLastPoint().getOutgoing(0).getNode().resolveSegment();
        }

        return node;
    }

    /**
     * Writes into r the position at a distance along e, reading distance and invDistance as
     * getPointAtDistance does; r is left untouched when both are negative or the distance is not
     * inside the path.
     */
    public static void getPointAlongPath(final PathElement e, float distance, float invDistance, final Vector2 r) {
        float totalLength = 0;

        if (distance < 0 && invDistance < 0) {
            // Both are negative, something went wrong
            return;
        }

        final float pathLength = e.getLength();

        if (distance < 0) {
            distance = pathLength - invDistance;
        } else if (!(invDistance < 0)) {
            distance = distance * (pathLength / (invDistance + distance));
        }

        for (int i = 0; i < e.getPointCount() - 1; i++) {
            final PathNode n1 = e.getPoint(i);
            final PathNode n2 = e.getPoint(i + 1);

            float dist = GeometryUtils.distance(n1, n2);

            if ((totalLength + dist) > distance) {
                r.set(n2).sub(n1);
                r.setLength(distance - totalLength);
                r.add(n1);
                return;
            }

            totalLength += dist;
        }
    }

    /**
     * Base for the reverse and forward copy builders: same controller data and offsets plus the
     * source's lock state, owned by the source, and registered as its sibling so
     * splitAtRouteDistance can start from it. No points are added here.
     */
    private static PathElement cloneWithoutLinks(final PathElement node) {

        final PathElement newPath = cloneNode(node);

        newPath.setOffsets(node.getStartOffset(), node.getEndOffset());
        newPath.setOwner(node);
        newPath.setLocked(node.isLocked());

        node.setSibling(newPath);

        return newPath;
    }

    /**
     * Decides the order of two connectors' paths in createCrossConnector, where true keeps the
     * existing one first. Different endpoint kinds give true when the existing kind is smaller, so
     * kinds 1 and 2 give true. Same kinds but different tie-breakers give true when the existing
     * tie-breaker is larger. With both equal, a reflex-turn test on the two chords decides,
     * inverted for right-hand traffic.
     */
    public static boolean shouldSwapOrder(final TrafficModel state, final PathElement existingConnector, final PathElement newConnector) {
        if (existingConnector.getEndpointKind() == newConnector.getEndpointKind()) {
            if (existingConnector.getModel().getPriorityTieBreaker() == newConnector.getModel().getPriorityTieBreaker()) {
                if (!state.getViewport().isRightHandTraffic())
                    return GeometryUtils.isReflexTurn(existingConnector.getFirstPoint(), existingConnector.getLastPoint(),
                            newConnector.getFirstPoint(), newConnector.getLastPoint());

                return !GeometryUtils.isReflexTurn(existingConnector.getFirstPoint(), existingConnector.getLastPoint(),
                        newConnector.getFirstPoint(), newConnector.getLastPoint());
            } else

                return existingConnector.getModel().getPriorityTieBreaker() > newConnector.getModel().getPriorityTieBreaker();
        } else {
            return existingConnector.getEndpointKind() < newConnector.getEndpointKind();
        }
    }

    /**
     * Inserts a new node at a distance along e, linked between the two points around it and placed
     * in e's point list, and returns it; null when both distances are negative or the distance is
     * not inside the path. Example: segments of 4 and 6 units with distance 7 put the node 3 units
     * into the second segment, at index 2.
     */
    public static PathNode splitAtDistance(final PathElement e, float distance, float invDistance, final boolean majorNode) {
        float totalLength = 0;

        if (distance < 0 && invDistance < 0) {
            // Both are negative, something went wrong
            return null;
        }

        // The node is created before the search, from the path's own model type.
        final PathNode ret = e.getModel().createPath().setMajorNode(majorNode);
        final float pathLength = e.getLength();

        if (distance < 0) {
            // We don't have a valid distance, calculate it
            distance = pathLength - invDistance;
        } else if (!(invDistance < 0)) {
            // We have both invDistance and Distance, so scale them to a distance
            distance = distance * (pathLength / (invDistance + distance));
        }

        for (int i = 0; i < e.getPointCount() - 1; i++) {
            final PathNode n1 = e.getPoint(i);
            final PathNode n2 = e.getPoint(i + 1);

            float dist = GeometryUtils.distance(n1, n2);

            if ((totalLength + dist) > distance) {

                // Found point at distance, insert spline point here
                tmpPoint.set(n2).sub(n1);
                tmpPoint.setLength(distance - totalLength);
                ret.set(n1).add(tmpPoint);

                ret.setSegment(e);

                // Add new point
                PathNode.disconnectNodes(n1, n2);
                PathNode.connectNodes(n1, ret);
                PathNode.connectNodes(ret, n2);
                e.insertPoint(i + 1, ret);

                return ret;
            }

            totalLength += dist;
        }

        return null;
    }

    /**
     * Splits the chain of pieces that starts at e's sibling, with distance measured along the
     * whole chain of up to laneCount pieces, and returns the new node, or null when the distance
     * lies beyond them. Expects e to have a sibling. Example: three 30-unit pieces and distance 45
     * lead to the second piece with 15 units on each side, which splitAtDistance scales back to
     * 15.
     */
    public static PathNode splitAtRouteDistance(final PathElement e, float distance, float invDistance, final boolean majorNode) {
        float totalLength = 0;

        final float pathLength = e.getLength();

        if (distance < 0) {
            // We don't have a valid distance, calculate it
            distance = pathLength - invDistance;
        } else if (!(invDistance < 0)) {
            // We have both invDistance and Distance, so scale them to a distance
            distance = distance * (pathLength / (invDistance + distance));
        }

        int laneCount = e.getLaneCount();
        int counter = 0;
        PathElement sibling = e.getSibling();
        while (counter < laneCount) {
            final float newLength = totalLength + sibling.getLength();
            if (newLength > distance) {
                float dist = distance - totalLength;
                final float distLeft =
                        sibling.getLength() - (distance - totalLength);


                return splitAtDistance(sibling, dist, distLeft, majorNode);
            }

            totalLength = newLength;

            // Advance to the next path in the chain
            sibling = sibling.getLastPoint().getOutgoing(0).getNode().resolveSegment();
            counter++;
        }

        return null;
    }

    /**
     * True when the line from (x1, y1) to (x2, y2) crosses any segment of e; the bounds test first
     * rejects paths whose bounds do not overlap b. The crossing point written to tmpPoint is not
     * read.
     */
    public static boolean crossesArea(float x1, float y1, float x2, float y2, final Bounds b, final PathElement e) {

        if (!b.overlapsBounds(e.getBounds()))
            return false;

        for (int i = 0; i < e.getPointCount() - 1; i++) {
            final Vector2 n1 = e.getPoint(i);
            final Vector2 n2 = e.getPoint(i + 1);

            if (GeometryUtils.segmentIntersection(tmpPoint, x1, y1, x2, y2, n1.x, n1.y, n2.x, n2.y)) {
                return true;
            }
        }

        return false;
    }


    /**
     * Fills the edge's per-point distances by linear interpolation from length1 at the first point
     * to length2 at the last, in proportion to arc length along the points. Both zero leaves the
     * distances as they were. Example: three evenly spaced points with 0 and 10 give 0, 5 and 10;
     * buildPath later adds these values to each point's y.
     */
    private static void distributeLengths(final PathEdgeState edge, float length1, float length2) {

        float totalLength = 0, curLength = 0;

        if (length1 == 0 && length2 == 0)
            return;

        for (int i = 0; i < edge.getPoints().length - 1; i++) {
            final float[] n1 = edge.getPoints()[i];
            final float[] n2 = edge.getPoints()[i + 1];

            float dist = tmpPoint.set(n1[0], n1[1]).dst(n2[0], n2[1]);
            totalLength += dist;
        }

        final float lengthdif = length2 - length1;

        for (int i = 0; i < edge.getPoints().length - 1; i++) {
            final float[] n1 = edge.getPoints()[i];
            final float[] n2 = edge.getPoints()[i + 1];

            float dist = tmpPoint.set(n1[0], n1[1]).dst(n2[0], n2[1]);

            // Only the first pass writes index 0, which equals length1 because curLength is still
            // 0.
            if (i == 0)
                edge.getPointDistances()[i] = length1 + (curLength / totalLength) * lengthdif;

            curLength += dist;
            edge.getPointDistances()[i + 1] = length1 + (curLength / totalLength) * lengthdif;

        }
    }

    /**
     * Tries to shape a curve by following an existing path that runs beside both endpoints, chosen
     * by whether each end is a node or a side port; returns null for any other combination or when
     * no such path is found, and the curve builders then fall back to a free shape.
     */
    public static PathEdgeState createCurveBetween(Vector2 start, Vector2 end, int laneCount) {
        if (start instanceof PathNode && end instanceof PathNode) {
            return createCurveBetweenNodes((PathNode) start, (PathNode) end, laneCount);
        } else if (start instanceof ParentOffsetVector && end instanceof ParentOffsetVector) {
            return createCurveBetweenPorts((ParentOffsetVector) start, (ParentOffsetVector) end, laneCount);
        } else if (start instanceof ParentOffsetVector && end instanceof PathNode) {
            return createCurveToNode((ParentOffsetVector) start, (PathNode) end, laneCount);
        } else if (start instanceof PathNode && end instanceof ParentOffsetVector) {
            return createCurveFromNode((PathNode) start, (ParentOffsetVector) end, laneCount);
        }

        return null;
    }

    /**
     * Shifts each segment sideways by 0.45 of (width minus 6) along its normal, on the side given
     * by side1 or side2, and intersects the two shifted lines; width 16 gives a shift of 4.5
     * units. On a crossing it builds a connector between two points stepped back from the crossing
     * toward each path, orders its ends with shouldSwapOrder and sets per-path flags from the
     * angle and sides. Without a crossing it returns null.
     */
    private static synchronized RoadSegment createCrossConnector(final TrafficModel state, final PathElement node1, final PathElement node2, final PathNode prev1, final PathNode next1, final PathNode prev2, final PathNode next2, final boolean side1, final boolean side2, final float angle, final float absAngle) {

        final int offsetO1 = (node1.getWidth() - 6);
        final int offsetO2 = (node1.getWidth() - 6);
        final int offsetO3 = (node2.getWidth() - 6);
        final int offsetD = (node2.getWidth() - 6);

        final Vector2 intersection = tmpCrossA;

        final float q1x = prev1.x + tmpTangentA.x * offsetO1 * 0.45f * ((side1) ? 1 : -1);
        final float q1y = prev1.y + tmpTangentA.y * offsetO1 * 0.45f * ((side1) ? 1 : -1);
        final float q2x = next1.x + tmpTangentB.x * offsetO2 * 0.45f * ((side1) ? 1 : -1);
        final float q2y = next1.y + tmpTangentB.y * offsetO2 * 0.45f * ((side1) ? 1 : -1);
        final float q3x = prev2.x + tmpTangentC.x * offsetO3 * 0.45f * ((side2) ? 1 : -1);
        final float q3y = prev2.y + tmpTangentC.y * offsetO3 * 0.45f * ((side2) ? 1 : -1);
        final float q4x = next2.x + tmpTangentD.x * offsetD * 0.45f * ((side2) ? 1 : -1);
        final float q4y = next2.y + tmpTangentD.y * offsetD * 0.45f * ((side2) ? 1 : -1);

        if (GeometryUtils.segmentIntersection(intersection, q1x, q1y, q2x, q2y, q3x, q3y, q4x, q4y)) {

            // Build connections
            RoadSegment planeD = null;

            PathElement actualNode1, actualNode2;

            // Decide which of the two nodes comes first
            if (shouldSwapOrder(state, node1, node2)) {
                actualNode1 = node1;
                actualNode2 = node2;
            } else {
                actualNode1 = node2;
                actualNode2 = node1;
            }

            // The connector starts toward the path that comes first, so swapping the order swaps
            // its two end points.
            if (node1 == actualNode1) {
                planeD = new RoadSegment(
                        intersection.x + tmpTangentA.x * offsetO1 * 0.45f * ((side1) ? -1 : 1),
                        intersection.y + tmpTangentA.y * offsetO1 * 0.45f * ((side1) ? -1 : 1),

                        intersection.x + tmpTangentC.x * offsetO3 * 0.45f * ((side2) ? -1 : 1),
                        intersection.y + tmpTangentC.y * offsetO3 * 0.45f * ((side2) ? -1 : 1)
                );
            } else {
                planeD = new RoadSegment(
                        intersection.x + tmpTangentC.x * offsetO3 * 0.45f * ((side2) ? -1 : 1),
                        intersection.y + tmpTangentC.y * offsetO3 * 0.45f * ((side2) ? -1 : 1),

                        intersection.x + tmpTangentA.x * offsetO1 * 0.45f * ((side1) ? -1 : 1),
                        intersection.y + tmpTangentA.y * offsetO1 * 0.45f * ((side1) ? -1 : 1)
                );
            }

            boolean flag1, flag2;

            // Near-parallel pairs set both flags from the turn sign and the side combination;
            // crossing pairs set flag1 when both offsets are negative and flag2 when both are
            // positive.
            if (absAngle < MathUtils.HALF_PI) {
                if (angle < 0) {
                    flag1 = side1 && !side2;
                    flag2 = side1 && !side2;
                } else {
                    flag1 = !side1 && side2;
                    flag2 = !side1 && side2;
                }
            } else {
                flag1 = !side1 && !side2;
                flag2 = side1 && side2;
            }

            planeD.setFlagsFor(node1, flag1, node2, flag2);
            planeD.setNodes(actualNode1, actualNode2);

            return planeD;
        }

        return null;
    }

    /**
     * Follows a path beside both ports' parent nodes; ports on different sides give null. The
     * curve runs backwards along that path unless v1 is side-linked to its first point.
     */
    private static PathEdgeState createCurveBetweenPorts(final ParentOffsetVector v1, final ParentOffsetVector v2, int laneCount) {
        if (v1.isLeft() != v2.isLeft()) {
            return null;
        }

        PathElement path = null;

        if ((path = findSharedNeighbour(v1.getParent(), v2.getParent())) != null) {
            final boolean matchPathStart1 = path.getFirstPoint().getPrevious() == v1 || path.getFirstPoint().getNext() == v1;
            return createOffsetCurve(path, v1, v2, v1.isLeft(), !matchPathStart1, laneCount);
        }

        return null;
    }

    /**
     * Tries connectPair between node and each listed path, continuing after a success, and returns
     * true if any pair connected.
     */
    public static boolean connectToAll(TrafficModel state, PathElement node, List paths, boolean reconnect) {

        boolean ret = false;

        for (int j = 0; j < paths.size(); j++) {
            PathElement pathToConnect = (PathElement) paths.get(j);

            if (connectPair(state, node, pathToConnect)) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Picks the node side-linked to n2 on the port's side (next for a left port, previous
     * otherwise), falling back to the other side when that link is not a PathNode. It then looks
     * for a path beside the port's parent and that node, retrying once with the other side if none
     * is found. The curve is reversed unless v1 is side-linked to the path's first point.
     */
    private static PathEdgeState createCurveToNode(final ParentOffsetVector v1, final PathNode n2, int laneCount) {
        MapEntity e;

        PathElement path = null;

        if (v1.isLeft()) {
            e = n2.getNext();
        } else {
            e = n2.getPrevious();
        }

        if (!(e instanceof PathNode)) {
            if (v1.isLeft()) {
                e = n2.getPrevious();
            } else {
                e = n2.getNext();
            }

            if (!(e instanceof PathNode))
                return null;
        }

        PathNode nextToNode2 = (PathNode) e;

        if ((path = findSharedNeighbour(v1.getParent(), nextToNode2)) == null) {
            if (v1.isLeft()) {
                e = n2.getPrevious();
            } else {
                e = n2.getNext();
            }

            if (!(e instanceof PathNode))
                return null;
            nextToNode2 = (PathNode) e;

            path = findSharedNeighbour(v1.getParent(), nextToNode2);
        }

        if (path != null) {
            final boolean matchPathStart = path.getFirstPoint().getPrevious() == v1 || path.getFirstPoint().getNext() == v1;
            return createOffsetCurve(path, v1, n2, v1.isLeft(), !matchPathStart, laneCount);
        }

        return null;
    }

    /**
     * Searches for connectors between the two paths and attaches each one found to both paths and
     * to the model's idle items, even when none was reserved and the result is false; connections
     * are refreshed only on true.
     */
    public static boolean connectPair(TrafficModel state, PathElement e1, PathElement e2) {
        final boolean ret = connectWithLinks(state, e1, e2, connectors);

        for (int i = 0; i < connectors.length; i++) {
            if (connectors[i] != null) {
                e1.addConnection(connectors[i]);
                e2.addConnection(connectors[i]);
                state.getIdleItems().add(connectors[i]);
            }
        }

        if (ret) {
            e1.refreshConnections(true);
            e2.refreshConnections(true);
        }

        return ret;
    }

    /**
     * Mirror of createCurveToNode with the node at the start: the side link is taken from n1
     * according to v2's side, and the reverse test checks n1 against the found path's first point.
     */
    private static PathEdgeState createCurveFromNode(final PathNode n1, final ParentOffsetVector v2, int laneCount) {
        MapEntity e;

        PathElement path = null;

        if (v2.isLeft()) {
            e = n1.getNext();
        } else {
            e = n1.getPrevious();
        }

        if (!(e instanceof PathNode)) {
            if (v2.isLeft()) {
                e = n1.getPrevious();
            } else {
                e = n1.getNext();
            }

            if (!(e instanceof PathNode))
                return null;
        }

        PathNode nextToNode2 = (PathNode) e;

        path = findSharedNeighbour(nextToNode2, v2.getParent());

        if (path == null) {
            if (v2.isLeft()) {
                e = n1.getPrevious();
            } else {
                e = n1.getNext();
            }

            if (!(e instanceof PathNode))
                return null;
            nextToNode2 = (PathNode) e;

            path = findSharedNeighbour(nextToNode2, v2.getParent());
        }

        if (path != null) {
            final boolean matchPathStart = path.getFirstPoint().getPrevious() == n1 || path.getFirstPoint().getNext() == n1;
            return createOffsetCurve(path, n1, v2, v2.isLeft(), !matchPathStart, laneCount);
        }

        return null;
    }

    /**
     * Refreshes node's cost and then tries to connect it to every path in the lane bucket of its
     * priority.
     */
    public static boolean relinkNode(TrafficModel state, PathElement node, boolean reconnect) {

        // Update costs
        node.updateCost();

        return connectToAll(state, node, state.laneBucketFor(node.getPriority()), reconnect);
    }

    /**
     * Looks for a path beside both nodes, first through their previous side links and then through
     * their next links, noting which side matched. When n1 lies beside that path's first point the
     * curve keeps that side; otherwise it runs reversed on the opposite side.
     */
    private static PathEdgeState createCurveBetweenNodes(final PathNode n1, final PathNode n2, int laneCount) {
        PathElement path = null;

        boolean directionFlag = true;

        if (n1.getPrevious() instanceof PathNode && n2.getPrevious() instanceof PathNode) {
            path = findSharedNeighbour((PathNode) n1.getPrevious(), (PathNode) n2.getPrevious());
            directionFlag = false;
        }

        if (path == null) {
            if (n1.getNext() instanceof PathNode && n2.getNext() instanceof PathNode) {
                path = findSharedNeighbour((PathNode) n1.getNext(), (PathNode) n2.getNext());
                directionFlag = true;
            }
        }

        if (path != null) {
            // Whether n1 lies beside the first point of the shared path
            final boolean fromStart = path.getFirstPoint().getPrevious() == n1 || path.getFirstPoint().getNext() == n1;

            return createOffsetCurve(path, n1, n2,
                    (fromStart) ? directionFlag : !directionFlag,
                    !fromStart,
                    laneCount);
        }

        return null;
    }

    /**
     * Builds a three-point path from path1's first point through the chord midpoint to path2's
     * last point, copying path2's controller data, then side-links the two paths' ends. The end
     * points are shared with path1 and path2, not copied, and keep their owners. With direction
     * true, path2's ends become the next neighbours of path1's ends and path1's ends the previous
     * neighbours of path2's; false does the opposite.
     */
    private static PathElement createConnectingNode(final PathElement path1, final PathElement path2, final boolean direction) {
        PathElement newNode = cloneNode(path2);
        newNode.setOffsets(path1.getStartOffset(), path2.getEndOffset());
        newNode.setSelected(true);

        newNode.addPoint(path1.getFirstPoint());

        newNode.setPriority(path1.getPriority());

        tmpPoint.set(path2.getLastPoint()).sub(path1.getFirstPoint());
        tmpPoint.set(tmpPoint.x / 2, tmpPoint.y / 2).add(path1.getFirstPoint());
        final PathNode mid = path1.getModel().createAt(tmpPoint.x, tmpPoint.y);
        final PathNode n = mid.setMajorNode(false);
        n.setSegment(newNode);

        newNode.addPoint(n);
        newNode.addPoint(path2.getLastPoint());

        for (int i = 0; i < newNode.getPointCount() - 1; i++) {
            PathNode n1 = newNode.getPoint(i);
            PathNode n2 = newNode.getPoint(i + 1);
            PathNode.connectNodes(n1, n2);
        }

        if (direction) {
            path1.getFirstPoint().setNext(path2.getFirstPoint());
            path1.getLastPoint().setNext(path2.getLastPoint());

            path2.getFirstPoint().setPrevious(path1.getFirstPoint());
            path2.getLastPoint().setPrevious(path1.getLastPoint());
        } else {
            path1.getFirstPoint().setPrevious(path2.getFirstPoint());
            path1.getLastPoint().setPrevious(path2.getLastPoint());

            path2.getFirstPoint().setNext(path1.getFirstPoint());
            path2.getLastPoint().setNext(path1.getLastPoint());
        }

        return newNode;
    }

    /**
     * Places a new element on a layer of the model: links its render template, adds it, registers
     * its editor points as active and queued overlays and any extra points as overlay items, plays
     * the placement sound, resets it, notifies it if it listens for events, and ends with onStop.
     * Editor points must not be null; extra points may be.
     */
    public static void addExtraItem(TrafficModel state, int layer, final TrafficElement element) {

        element.onLinked(RenderCache.getInstance().getTemplate(element.getType()));

        element.setLayer(layer);
        state.addExtra(element);
        state.clearPending();

        final MapEntity[] items = element.getEditorPoints();
        for (int i = 0; i < items.length; i++) {
            state.getActiveOverlays().add(items[i]);
            state.queueOverlay(items[i]);
        }

        final MapEntity[] extra = element.getExtraPoints();
        if (extra != null) {
            for (int i = 0; i < extra.length; i++) {
                state.addOverlayItem(extra[i]);
                state.queueOverlay(extra[i]);
            }
        }

        SoundManager.getInstance().playDefaultEffect(SoundManager.plop);

        element.reset();

        if (element instanceof ElementListener) {
            ((ElementListener) element).onEvent(state);
        }

        element.onStop();
    }

    /**
     * Copies other with its points in reverse order through resolveTargetPoint, so major nodes are
     * shared with other copies while minor nodes are new, and chains the copied points. For a
     * locked source a major queue node is inserted width/3 units from the start, aimed at the
     * source's target; width is an int, so width 10 gives 3.
     */
    public static PathElement createReversedCopy(final PathElement other) {
        final PathElement reversedCopy = cloneWithoutLinks(other);

        // Now we have to reverse the points
        for (int i = other.getPointCount() - 1; i >= 0; i--) {
            final PathNode curPoint = resolveTargetPoint(reversedCopy, other.getPoint(i));

            reversedCopy.addPoint(curPoint);
        }

        for (int i = 0; i < reversedCopy.getPointCount() - 1; i++) {
            PathNode n1 = reversedCopy.getPoint(i);
            PathNode n2 = reversedCopy.getPoint(i + 1);

            PathNode.connectNodes(n1, n2);
        }

        if (other.isLocked()) {
            PathNode splitNode = splitAtDistance(reversedCopy, other.getWidth() / 3, -1, true);
            splitNode.setQueue(true, other.findTarget());
        }

        return reversedCopy;
    }

    /**
     * Replaces side links from the port's parent node that pointed at the port itself with links
     * to node.
     */
    private static void replaceEndpoint(final ParentOffsetVector p, final PathNode node) {
        if (p.getParent().getPrevious() == p) {
            p.getParent().setPrevious(node);
        }

        if (p.getParent().getNext() == p) {
            p.getParent().setNext(node);
        }
    }

    /**
     * Builds a path from a curve without a model, so no new node joins a vehicle list and nothing
     * is added to junctions or lane buckets.
     */
    public static PathElement createPath(PathType ownerType, final PathEdgeState edge, final Vector2 startPoint, final Vector2 endPoint, int laneCount) {

        return buildPath(ownerType, null, edge, startPoint, endPoint, laneCount);
    }

    /**
     * Turns a curve into a path of the given type. Ends that are nodes are reused and others are
     * created as major nodes; a port endpoint has its parent's side link moved to the real node.
     * Start and end offsets come from the curve or, for strict-connect models, from existing node
     * angles. Inner curve points become new minor nodes, in reverse order when the curve runs
     * backwards along a segment. With a model, new nodes join its vehicle list, free curve ends
     * are tied to neighbouring nodes, and the path is registered as a junction and in its lane
     * bucket.
     */
    public static PathElement buildPath(PathType ownerType, final TrafficModel trafficModel, final PathEdgeState edge, final Vector2 startPoint, final Vector2 endPoint, int laneCount) {

        final PathElement path = ownerType.createController();

        // Reversed only when the curve follows an existing segment backwards.
        final boolean reverseFlag = edge.getSegment() != null && edge.isReverse();
        final boolean node1Exists = startPoint instanceof PathNode;

        PathNode n1, n2;

        if (node1Exists) {
            // Node exists, build connection
            n1 = (PathNode) startPoint;

            // Remove start node from any agent custom lists
            for (int i = 0; i < trafficModel.getVehicles().size(); i++) {
                // For each strict finish node with a custom turn list, drops the first entry that
                // points at the reused start node.
                PathNode checkNode = (PathNode) trafficModel.getVehicles().get(i);

                if (checkNode.isFinishNodeStrict() && checkNode.hasCustomList()) {
                    if (checkNode.getTurnList() != null) {
                        for (int j = 0; j < checkNode.getTurnList().size(); j++) {
                            final RouteConfig p = (RouteConfig) checkNode.getTurnList().get(j);

                            if (p.getProfile() == n1) {
                                checkNode.getTurnList().remove(j);
                                break;
                            }
                        }
                    }
                }
            }

        } else {
            // New end nodes are major, so later copies share them.
            n1 = ownerType.createAt(startPoint.x, startPoint.y).setMajorNode(true);
            n1.setSegment(path);
            if (trafficModel != null) {
                trafficModel.getVehicles().add(n1);
            }
        }

        if (startPoint instanceof ParentOffsetVector && trafficModel != null) {

            // Gathers the other side ports lying within 0.5 of the start port before the port's
            // link is replaced.
            affectedNodes.clear();
            for (int i = 0; i < trafficModel.getActiveOverlays().size(); i++) {
                MapEntity item = (MapEntity) trafficModel.getActiveOverlays().get(i);

                if (item instanceof ParentOffsetVector && item != startPoint) {
                    ParentOffsetVector v = (ParentOffsetVector) trafficModel.getActiveOverlays().get(i);
                    if (GeometryUtils.isCloseTo(v, startPoint, 0.5f)) {
                        affectedNodes.add(v);
                    }
                }
            }

            replaceEndpoint((ParentOffsetVector) startPoint, n1);
        }

        final boolean node2Exists = endPoint instanceof PathNode;

        if (node2Exists) {
            n2 = (PathNode) endPoint;
        } else {
            n2 = ownerType.createAt(endPoint.x, endPoint.y).setMajorNode(true);
            n2.setSegment(path);
            if (trafficModel != null) {
                trafficModel.getVehicles().add(n2);
            }
        }

        if (endPoint instanceof ParentOffsetVector && trafficModel != null) {
            replaceEndpoint((ParentOffsetVector) endPoint, n2);
        }

        final float[][] points = edge.getPoints();

        float startAngle;
        float endAngle;

        // A computed curve carries its own angles, read here through getMinCtrl and
        // getTotalLength.
        if (edge.isComputed()) {
            startAngle = edge.getMinCtrl();
            endAngle = edge.getTotalLength();
        } else if (reverseFlag) {
            // Points run from end to start here, so the end heading is the direction from the
            // second point toward the end point (the reversed vector plus π), and the start
            // heading comes from the second-to-last point.
            final float[] secondPoint = points[1];
            final float[] penultimatePoint = points[points.length - 2];

            // Strict-connect models take the existing node's angle instead of the curve's
            // direction.
            if (n2.resolveSegment() != null && n2.resolveSegment().getModel().isStrictConnect())
                endAngle = getNodeAngle(n2);
            else
                endAngle = tmpPoint.set(secondPoint[0], secondPoint[1]).sub(endPoint).angleRad() + MathUtils.PI;

            if (n1.resolveSegment() != null && n1.resolveSegment().getModel().isStrictConnect())
                startAngle = getNodeAngle(n1);
            else
                startAngle = tmpPoint.set(startPoint).sub(penultimatePoint[0], penultimatePoint[1]).angleRad() + MathUtils.PI;
        } else {

            // Forward case: start heading toward the second point, end heading from the
            // second-to-last point.
            final float[] secondPoint = points[1];
            final float[] penultimatePoint = points[points.length - 2];

            if (n1.resolveSegment() != null && n1.resolveSegment().getModel().isStrictConnect())
                startAngle = getNodeAngle(n1);
            else
                startAngle = tmpPoint.set(secondPoint[0], secondPoint[1]).sub(startPoint).angleRad();

            if (n2.resolveSegment() != null && n2.resolveSegment().getModel().isStrictConnect())
                endAngle = getNodeAngle(n2);
            else
                endAngle = tmpPoint.set(endPoint).sub(penultimatePoint[0], penultimatePoint[1]).angleRad();
        }

        path.setOffsets(startAngle, endAngle);
        path.setWidth(laneCount);

        path.addPoint(n1);

        // The start node is claimed for the new path only when it has no outgoing links yet, so a
        // node already leading into another path keeps its owner.
        if (n1.countOutgoing() == 0) {
            n1.setSegment(path);
        }

        // Inner points only: index 0 and the last index are the ends handled separately, so a
        // two-point curve adds none.
        for (int i = 1; i < points.length - 1; i++) {
            final float[] cur = points[reverseFlag ? points.length - 1 - i : i];

            PathNode curNode = ownerType.createAt(cur[0], cur[1]).setMajorNode(false);
            curNode.setSegment(path);
            path.addPoint(curNode);

            if (trafficModel != null) {
                // Inner nodes go to the front of the vehicle list.
                trafficModel.getVehicles().add(0, curNode);
            }

            PathNode.connectNodes(n1, curNode);

            n1 = curNode;
        }

        path.addPoint(n2);
        PathNode.connectNodes(n1, n2);
        n2.refreshAll();

        // A free start is tied to the curve's neighbouring start node: when their headings differ
        // by more than 90 degrees the two are side-linked both ways, on the previous side if the
        // start is reversed and the next side otherwise; else transferNode joins them, with the
        // argument order set by the reversal.
        if (trafficModel != null && edge.getStartNode() != null && !node1Exists) {
            float angleFinish = getNodeAngle(edge.getStartNode());
            float angleDiff = GeometryUtils.shortestAngleRad(angleFinish, path.getStartOffset());
            if (angleDiff > MathUtils.HALF_PI || angleDiff < -MathUtils.HALF_PI) {

                if (edge.isStartReversed()) {
                    edge.getStartNode().setPrevious(path.getFirstPoint());
                    path.getFirstPoint().setPrevious(edge.getStartNode());
                } else {
                    edge.getStartNode().setNext(path.getFirstPoint());
                    path.getFirstPoint().setNext(edge.getStartNode());
                }
            } else {
                PathNode node, finish;

                if (edge.isStartReversed()) {
                    node = path.getFirstPoint();
                    finish = edge.getStartNode();
                } else {
                    node = edge.getStartNode();
                    finish = path.getFirstPoint();
                }

                PathNode.transferNode(node, finish);

            }
        }

        // Same treatment for a free end against the curve's final node.
        if (trafficModel != null && edge.getFinalNode() != null && !node2Exists) {
            float angleFinish = getNodeAngle(edge.getFinalNode());
            float angleDiff = GeometryUtils.shortestAngleRad(angleFinish, path.getEndOffset());

            if (angleDiff > MathUtils.HALF_PI || angleDiff < -MathUtils.HALF_PI) {

                if (edge.isFinalReversed()) {
                    edge.getFinalNode().setPrevious(path.getLastPoint());
                    path.getLastPoint().setPrevious(edge.getFinalNode());
                } else {
                    edge.getFinalNode().setNext(path.getLastPoint());
                    path.getLastPoint().setNext(edge.getFinalNode());
                }
            } else {
                PathNode node, finish;

                if (edge.isFinalReversed()) {
                    node = path.getLastPoint();
                    finish = edge.getFinalNode();
                } else {
                    node = edge.getFinalNode();
                    finish = path.getLastPoint();
                }

                PathNode.transferNode(node, finish);
            }
        }

        // Shifts each point's y by its per-point distance from distributeLengths; the path has one
        // node per curve point, so the distances array matches its length.
        for (int i = 0; i < path.getPointCount(); i++) {
            path.getPoint(i).y += edge.getPointDistances()[i];
        }

        // Endpoint rotation lengths come from the curve's index range.
        path.getFirstPoint().setRotationLength(edge.getFromIndex());
        path.getLastPoint().setRotationLength(edge.getToIndex());

        path.updateCost();

        if (trafficModel != null) {
            // The cast requires the controller to be a RoadSegment whenever a model is given.
            final se.nornevan.software.trafficbuilder.model.pathing.base.RoadSegment roadPath = (se.nornevan.software.trafficbuilder.model.pathing.base.RoadSegment) path;
            // Registers the path as a junction and in the lane bucket for its priority, where
            // relinkNode later looks for partners.
            trafficModel.insertJunction(roadPath);
            trafficModel.laneBucketFor(path.getPriority()).add(roadPath);
        }

        return path;
    }

    /**
     * Same as createReversedCopy but keeps the source's point order.
     */
    public static PathElement createForwardCopy(final PathElement other) {
        final PathElement reversedCopy = cloneWithoutLinks(other);

        for (int i = 0; i < other.getPointCount(); i++) {
            final PathNode curPoint = resolveTargetPoint(reversedCopy, other.getPoint(i));

            reversedCopy.addPoint(curPoint);
        }

        for (int i = 0; i < reversedCopy.getPointCount() - 1; i++) {
            PathNode n1 = reversedCopy.getPoint(i);
            PathNode n2 = reversedCopy.getPoint(i + 1);

            PathNode.connectNodes(n1, n2);
        }

        if (other.isLocked()) {
            PathNode splitNode = splitAtDistance(reversedCopy, other.getWidth() / 3, -1, true);
            splitNode.setQueue(true, other.findTarget());
        }

        return reversedCopy;
    }

    /**
     * Heading at node from its first incoming and first outgoing links: with both, jointNormal
     * combines the incoming direction with half the difference between the two, and the result is
     * that vector's angle minus π/2; with only one link, that link's direction; with none, 0.
     * Synchronized for the shared scratch vector.
     */
    public synchronized static float computeNodeAngle(final PathNode node) {

        if (node.countIncoming() > 0 && node.countOutgoing() > 0) {

            float incoming = 0;
            Vector2 a1 = tmpAngleDir;

            incoming = a1.set(node).sub(node.getIncomingRef(0).getNode()).angleRad();
            final float outgoing = a1.set(node.getOutgoing(0).getNode()).sub(node).angleRad();

            final float angle = (incoming - outgoing) / 2;

            GeometryUtils.jointNormal(incoming, angle, a1);

            return a1.angleRad() - (MathUtils.PI / 2);
        } else if (node.countIncoming() > 0) {
            return tmpAngleDir.set(node).sub(node.getIncomingRef(0).getNode()).angleRad();
        } else if (node.countOutgoing() > 0) {
            return tmpAngleDir.set(node.getOutgoing(0).getNode()).sub(node).angleRad();
        }

        return 0f;
    }

    /**
     * Cubic curve whose control points lie half the chord length from each end along its heading,
     * reversed at the end; ends 20 apart get handles 10 units out. A curve following an existing
     * path beside both ends is returned instead when one exists. Otherwise ten points are sampled,
     * the handle directions are stored through setLengths, and per-point distances run from start1
     * to end1.
     */
    public static PathEdgeState createCubicCurve(Vector2 start, Vector2 end, int lane, float start1, float end1, int fromIndex, int toIndex) {

        final Vector2 startTangent = tmpStart;
        final Vector2 endTangent = tmpEnd;

        // getVectorAngle gives 0 for plain vectors, so their handles point along +x at the start
        // and along -x at the end.
        startTangent.set(start.dst(end) / 2, 0).rotateRad(getVectorAngle(start)).add(start);
        endTangent.set(start.dst(end) / 2, 0).rotateRad(getVectorAngle(end) + MathUtils.PI).add(end);

        PathEdgeState edge = createCurveBetween(start, end, lane);
        if (edge != null) {
            return edge;
        }

        final Vector2 tmp = tmpPoint;
        float offsetStart = tmp.set(startTangent.x, startTangent.y).sub(start.x, start.y).angleRad();
        float offsetEnd = tmp.set(end.x, end.y).sub(endTangent.x, endTangent.y).angleRad();

        final float[][] points = new float[10][2];
        final float[] pointDistances = new float[10];
        GeometryUtils.fillCubic(start.x, start.y, startTangent.x, startTangent.y, endTangent.x, endTangent.y, end.x, end.y, points);

        PathEdgeState ret = sharedCurve;
        ret.reset();
        ret.setEndpoints(startTangent, endTangent);
        ret.setPoints(points, pointDistances);
        ret.setLane(lane);
        ret.setNeighbours((start instanceof PathNode) ? (PathNode) start : null, (end instanceof PathNode) ? (PathNode) end : null);

        if (start instanceof ParentOffsetVector) {
            final ParentOffsetVector p = (ParentOffsetVector) start;
            ret.setStart(p.getParent(), p.isLeft());
        }

        if (end instanceof ParentOffsetVector) {
            final ParentOffsetVector p = (ParentOffsetVector) end;
            ret.setFinal(p.getParent(), p.isLeft());
        }

        ret.setIndexRange(start1 > 0 ? fromIndex : fromIndex, toIndex);
        ret.setLengths(offsetStart, offsetEnd);
        RoadUtils.distributeLengths(ret, start1, end1);

        return ret;
    }

    /**
     * Three-point curve from fillQuadratic, given only the two ends; unlike the other builders it
     * neither tries to follow an existing path nor stores end directions.
     */
    public static PathEdgeState createQuadraticCurve(Vector2 start, Vector2 end, int lane, float start1, float end1, int fromIndex, int toIndex) {

        final float[][] points = new float[3][2];
        final float[] pointDistances = new float[3];

        GeometryUtils.fillQuadratic(start.x, start.y, end.x, end.y, points);

        PathEdgeState ret = sharedCurve;
        ret.reset();
        ret.setPoints(points, pointDistances);
        ret.setLane(lane);

        if (start instanceof ParentOffsetVector) {
            final ParentOffsetVector p = (ParentOffsetVector) start;
            ret.setStart(p.getParent(), p.isLeft());
        }

        if (end instanceof ParentOffsetVector) {
            final ParentOffsetVector p = (ParentOffsetVector) end;
            ret.setFinal(p.getParent(), p.isLeft());
        }

        ret.setNeighbours((start instanceof PathNode) ? (PathNode) start : null, (end instanceof PathNode) ? (PathNode) end : null);
        ret.setIndexRange(fromIndex, toIndex);

        RoadUtils.distributeLengths(ret, start1, end1);

        return ret;
    }

    /**
     * Curve through mid whose sample count grows with the turn between the start-to-mid and
     * mid-to-end directions; a curve following an existing path beside both ends is preferred.
     */
    public static PathEdgeState createSplineCurve(Vector2 start, Vector2 mid, Vector2 end, int lane, float start1, float end1, int fromIndex, int toIndex) {

        PathEdgeState edge = createCurveBetween(start, end, lane);
        if (edge != null) {
            return edge;
        }

        final Vector2 tmp = tmpPoint;
        float offsetStart = tmp.set(mid.x, mid.y).sub(start.x, start.y).angleRad();
        float offsetEnd = tmp.set(end.x, end.y).sub(mid.x, mid.y).angleRad();

        double angleDelta = Math.abs(Math.toDegrees(GeometryUtils.shortestAngleRad(offsetStart, offsetEnd)));

        // Sample count is ln(turn in degrees) / 0.3, at least 3: a 10-degree turn gives 7 points,
        // and a straight run gives negative infinity, which the cast and the clamp turn into 3.
        int splineRetries = (int) (Math.log(angleDelta) / 0.3f);

        if (splineRetries < 3) {
            splineRetries = 3;
        }

        final float[][] points = new float[splineRetries][2];
        final float[] pointDistances = new float[splineRetries];
        GeometryUtils.fillSpline(start.x, start.y, mid.x, mid.y, end.x, end.y, points);

        PathEdgeState ret = sharedCurve;
        ret.reset();
        ret.setPoints(points, pointDistances);
        ret.setLane(lane);

        ret.setNeighbours((start instanceof PathNode) ? (PathNode) start : null, (end instanceof PathNode) ? (PathNode) end : null);

        if (start instanceof ParentOffsetVector) {
            final ParentOffsetVector p = (ParentOffsetVector) start;
            ret.setStart(p.getParent(), p.isLeft());
        }

        if (end instanceof ParentOffsetVector) {
            final ParentOffsetVector p = (ParentOffsetVector) end;
            ret.setFinal(p.getParent(), p.isLeft());
        }

        ret.setIndexRange(fromIndex, toIndex);
        ret.setLengths(offsetStart, offsetEnd);
        RoadUtils.distributeLengths(ret, start1, end1);

        return ret;
    }

    /**
     * Builds a curve that runs beside path at a fixed sideways offset, one sample per path point,
     * accepted only if its two ends fall near v1 and v2.
     */
    public static PathEdgeState createOffsetCurve(final PathElement path, final Vector2 v1, final Vector2 v2, final boolean side, final boolean reverseFlag, int laneCount) {
        final float[][] points = new float[path.getPointCount()][2];
        final float[] pointDistances = new float[path.getPointCount()];

        // Visits points forward or backward, but each sample is stored at the path's own index, so
        // the array stays in path order either way.
        for (int i = reverseFlag ? path.getPointCount() - 1 : 0; reverseFlag ? i >= 0 : i < path.getPointCount(); i = i + (reverseFlag ? -1 : 1)) {
            // End points use jointNormal with the stored offset and the end segment's direction;
            // inner points use the bisector of their neighbours.
            if (i == 0) {
                // Along path[0] in a -> b direction
                final float b1 = tmpPoint.set(path.getPoint(i + 1)).sub(path.getPoint(i)).angleRad();
                final float b2 = path.getStartOffset();
                final float angle = (b2 - b1) / 2;

                GeometryUtils.jointNormal(b2, angle, tmpPoint);
            } else if (i == path.getPointCount() - 1) {
                // Along path[last] in b -> a direction
                final float b1 = tmpPoint.set(path.getPoint(i)).sub(path.getPoint(i - 1)).angleRad();
                final float b2 = path.getEndOffset();
                final float angle = (b2 - b1) / 2;

                GeometryUtils.jointNormal(b2, angle, tmpPoint);
            } else {
                final PathNode p = path.getPoint(i);
                GeometryUtils.bisector(path.getPoint(i - 1), p, path.getPoint(i + 1), tmpPoint);
            }

            // The offset is (width + laneCount) / 2 in integer arithmetic, so width 7 with 2 lanes
            // gives 4; side true flips it.
            float a = (path.getWidth() + laneCount) / 2;
            tmpPoint.scl((side) ? -a : a).add(path.getPoint(i));

            points[i][0] = tmpPoint.x;
            points[i][1] = tmpPoint.y;
        }

        // Only accept the curve if both of its ends lie near the given points
        if (((GeometryUtils.isWithin(points[0][0], v1.x, 8) && GeometryUtils.isWithin(points[0][1], v1.y, 8)) || (GeometryUtils.isWithin(points[0][0], v2.x, 8) && GeometryUtils.isWithin(points[0][1], v2.y, 8)))
                &&
                ((GeometryUtils.isWithin(points[points.length - 1][0], v1.x, 8) && GeometryUtils.isWithin(points[points.length - 1][1], v1.y, 8)) || (GeometryUtils.isWithin(points[points.length - 1][0], v2.x, 8) && GeometryUtils.isWithin(points[points.length - 1][1], v2.y, 8)))) {
            // Each end must lie within 8 units on both axes of v1 or of v2, in either order.
            PathEdgeState curve = sharedCurve;
            curve.reset();
            curve.setSegment(path, reverseFlag);
            curve.setStart((reverseFlag ? path.getLastPoint() : path.getFirstPoint()), side);
            curve.setFinal((reverseFlag ? path.getFirstPoint() : path.getLastPoint()), side);
            curve.setNeighbours((v1 instanceof PathNode) ? (PathNode) v1 : null, (v2 instanceof PathNode) ? (PathNode) v2 : null);

            curve.setLane(laneCount);

            curve.setPoints(points, pointDistances);
            // The index range comes from the priorities of the curve's start and end points.
            curve.setIndexRange((reverseFlag ? path.getLastPoint() : path.getFirstPoint()).getPriority(), (reverseFlag ? path.getFirstPoint() : path.getLastPoint()).getPriority());

            return curve;
        }

        return null;
    }

    /**
     * Rejects pairs that are the same path, differ in priority by more than j, have disjoint
     * bounds, have model types not allowed together, or are already joined because one's last
     * point leads straight into the other. With distorted connection on, a pair where an end of
     * one lies within 0.1 of the start of the other is also rejected. Example: priorities 3 and 5
     * with j 1 fail.
     */
    public static boolean canConnect(PathElement node1, PathElement node2, int j, boolean distortedConnect) {
        if (node1 == node2) {
            return false;
        }

        if (Math.abs(node1.getPriority() - node2.getPriority()) > j) {
            return false;
        }

        if (!node1.getBounds().overlapsBounds(node2.getBounds())) {
            return false;
        }

        if (!PathType.areMutuallyAllowed(node1.getModel(), node2.getModel())) {
            return false;
        }

        boolean exists = false;
        for (int k = 0; k < node1.getLastPoint().countOutgoing(); k++) {
            if (node1.getLastPoint().getOutgoing(k).getNode().resolveSegment() == node2) {
                exists = true;
                break;
            }
        }

        if (exists) {
            return false;
        }

        for (int k = 0; k < node2.getLastPoint().countOutgoing(); k++) {
            if (node2.getLastPoint().getOutgoing(k).getNode().resolveSegment() == node1) {
                exists = true;
                break;
            }
        }

        if (exists) {
            return false;
        }

        if (distortedConnect) {
            return !(GeometryUtils.isNear(node1.getFirstPoint(), node2.getLastPoint(), 0.1f) || GeometryUtils.isNear(node1.getLastPoint(), node2.getFirstPoint(), 0.1f));
        }

        return true;
    }

    /**
     * Strict form: priorities must match and no near-endpoint tolerance applies.
     */
    public static boolean connectWithLinks(final TrafficModel state, final PathElement node1, final PathElement node2, final RoadSegment[] result) {
        return connectWithLinksAt(state, node1, node2, result, 0, false);
    }

    /**
     * Tries every segment pair of the two paths for a same-direction and an opposite-direction
     * connector, keeping the last one found of each, stores them in result[0] and result[1], and
     * links them. Returns whether either connector ended up reserved, so result can hold
     * connectors while the return is false.
     */
    public static boolean connectWithLinksAt(final TrafficModel state, final PathElement node1, final PathElement node2, final RoadSegment[] result, int j, boolean distortedConnect) {
        for (int i = 0; i < result.length; i++) {
            result[i] = null;
        }

        if (!canConnect(node1, node2, j, distortedConnect)) {
            return false;
        }

        final float angle = angleBetween(node1, node2);
        final float absAngle = Math.abs(angle);

        RoadSegment plane1 = null;
        RoadSegment plane2 = null;

        for (int i = 0; i < node1.getPointCount() - 1; i++) {
            for (int j1 = 0; j1 < node2.getPointCount() - 1; j1++) {
                RoadSegment candidate1 = createConnector(state, node1, node2, i, j1, angle, absAngle, true, distortedConnect);

                RoadSegment candidate2 = createConnector(state, node1, node2, i, j1, angle, absAngle, false, distortedConnect);

                if (candidate1 != null) {
                    plane1 = candidate1;
                }

                if (candidate2 != null) {
                    plane2 = candidate2;
                }
            }
        }

        boolean ret = (plane1 != null || plane2 != null);

        result[0] = plane1;
        result[1] = plane2;

        if (ret)
            linkConnectors(node1, node2, plane1, plane2, distortedConnect);

        return (plane1 != null && plane1.isReserved()) || (plane2 != null && plane2.isReserved());
    }

    /**
     * Copies element as a new element of the same type offset by 20 on both axes and places it on
     * layer through addExtraItem.
     */
    public static TrafficElement cloneExtraItem(TrafficModel state, int layer, TrafficElement element) {
        state.clearPending();

        RenderCache.getInstance().getTemplate(element.getType()).onLinked(element);
        final TrafficElement copy = element.getType().createAt(element.getX() + 20, element.getY() + 20);
        RoadUtils.addExtraItem(state, layer, copy);

        return copy;
    }

    /**
     * Forwards with the two paths also passed as the extra node arguments.
     */
    private static void linkConnectors(final PathElement node1, final PathElement node2, final RoadSegment plane1, final RoadSegment plane2, boolean distortedConnect) {

        linkLaneConnectors(node1, node2, node1, node2, plane1, plane2, distortedConnect);

    }

    /**
     * Orders the connectors by distance from node1 and links them. When both exist, both are
     * reserved and each path links across starting from the cheaper connector, the near one on a
     * tie. The far one gets priority when both paths are selected, and both yield when both paths
     * start at stop-controlled nodes. Otherwise the near connector gets priority when the paths
     * share their last point or both are selected, and is reserved only then.
     */
    private static void linkLaneConnectors(final PathElement node1, final PathElement node2, final PathElement nodeN1, final PathElement nodeN2, final RoadSegment plane1, final RoadSegment plane2, boolean distortedConnect) {

        final int small1 = node1.getEndpointKind();
        final int small2 = node2.getEndpointKind();

        // Horizontal preference is possible only for paths of the same endpoint kind.
        boolean horizontal = small1 == small2;

        float angle = angleBetween(node1, node2);
        angle = Math.abs(angle);

        RoadSegment nearPlane = plane1;
        RoadSegment farPlane = plane2;

        PathElement.DistanceComparator comparator = PathElement.COMPARATOR;

        comparator.setOrigin(node1);
        // A tie or a greater result puts plane2 nearer.
        if (comparator.compareByDistance(plane1, plane2) >= 0) {
            // Order the two connectors by distance
            farPlane = plane1;
            nearPlane = plane2;
        }

        if (nearPlane != null && farPlane != null) {
            nearPlane.setReserved(true);
            farPlane.setReserved(true);

            if (nearPlane.getCost(node1) > farPlane.getCost(node1))
                farPlane.linkAcross(node1, nearPlane);
            else
                nearPlane.linkAcross(node1, farPlane);

            if (nearPlane.getCost(node2) > farPlane.getCost(node2))
                farPlane.linkAcross(node2, nearPlane);
            else
                nearPlane.linkAcross(node2, farPlane);

            // Enable priority declaration
            if (node1.isSelected() && node2.isSelected()) {
                farPlane.setPriority(true);
                farPlane.setPreferHorizontal(horizontal);
            }

            nearPlane.setYielding(node1.getFirstPoint().isStopControlled() && node2.getFirstPoint().isStopControlled());
            farPlane.setYielding(nearPlane.isYielding());
        } else {

            if (node1.getLastPoint() == node2.getLastPoint() || (distortedConnect && GeometryUtils.isNear(node1.getLastPoint(), node2.getLastPoint(), 0.1f))) {

                nearPlane.setPriority(true);
                // With neither path selected, horizontal preference also needs the first points to
                // be side-linked, or near within 0.1 under distorted connection.
                if (!node1.isSelected() && !node2.isSelected())
                    nearPlane.setPreferHorizontal(horizontal && (node1.getFirstPoint().getOriginalOrSelf().getPrevious() == node2.getFirstPoint().getOriginalOrSelf()
                            || (distortedConnect && GeometryUtils.isNear(node1.getFirstPoint().getOriginalOrSelf().getPrevious(), node2.getFirstPoint().getOriginalOrSelf(), 0.1f))
                            || node1.getFirstPoint().getOriginalOrSelf().getNext() == node2.getFirstPoint().getOriginalOrSelf()
                            || (distortedConnect && GeometryUtils.isNear(node1.getFirstPoint().getOriginalOrSelf().getNext(), node2.getFirstPoint().getOriginalOrSelf(), 0.1f))));
                else
                    nearPlane.setPreferHorizontal(horizontal);
            }

            if (node1.isSelected() && node2.isSelected()) {
                nearPlane.setPriority(true);
                nearPlane.setPreferHorizontal(horizontal);
            }

            nearPlane.setReserved(nearPlane.isPriority());
        }
    }

    /**
     * Adds connecting paths toward parallel neighbours. The previous side needs a neighbour that
     * is not linked, one-way or entering, an open lockable root and both roots one-way; the next
     * side needs a reserved root instead of an open one. The neighbour is first advanced
     * dst.getWeight() pieces along its chain, and the new path is toggled on the previous side and
     * enabled on the next.
     */
    public static void addSideNodes(final PathElement dst, final List addedNodes) {
        if (dst.getPrevious() != null && !dst.getPrevious().isLinked() && !dst.getPrevious().isOneWay() && !dst.getPrevious().isEntering() && dst.getRoot() instanceof Lockable && ((Lockable) dst.getRoot()).isOpen()
                && PathType.bothOneWay(dst.getRoot().getModel(),
                dst.getPrevious().getRoot().getModel())) {

            final PathElement prevPointB = advanceNodes(dst.getPrevious(), dst.getWeight());
            final PathElement insertPoint = RoadUtils.createConnectingNode(dst, prevPointB, false);

            if (insertPoint instanceof TrafficAgent) {
                ((TrafficAgent) insertPoint).setToggled(true);
            }

            addedNodes.add(insertPoint);

        }
        if (dst.getNext() != null && !dst.getNext().isLinked() && !dst.getNext().isOneWay() && !dst.getNext().isEntering() &&
                dst.getRoot() instanceof Lockable && ((Lockable) dst.getRoot()).isReserved() && PathType.bothOneWay(dst.getRoot().getModel(), dst.getNext().getRoot().getModel())) {

            final PathElement nextPointB = advanceNodes(dst.getNext(), dst.getWeight());
            final PathElement insertPoint = RoadUtils.createConnectingNode(dst, nextPointB, true);

            if (insertPoint instanceof TrafficAgent) {
                ((TrafficAgent) insertPoint).setEnabled(true);
            }
            addedNodes.add(insertPoint);

        }
    }

    /**
     * New node of the original's actual type with the original as parent, copying position, major
     * flag and node data, owned by target, pointing back to n as its original, and taking n's
     * priority as its rotation length.
     */
    private static PathNode createNodeCopy(final PathElement target, final PathNode n) {
        PathNode ret = n.getSegmentType().getActualType().createWithParent(n);
        ret.set(n.x, n.y);
        ret.setMajorNode(n.isMajorNode());
        ret.setSegment(target);
        ret.setNodeData(n.getNodeData());
        ret.setOriginalNode(n);
        ret.setRotationLength(n.getPriority());

        return ret;
    }

    /**
     * Undoes addExtraItem: drops the editor points from active overlays, notifies a listening
     * element, calls onStart, removes it from the model and clears pending state.
     */
    public static void removeExtraItem(TrafficModel state, final TrafficElement element) {

        MapEntity[] items = element.getEditorPoints();
        for (int i = 0; i < items.length; i++) {
            state.getActiveOverlays().remove(items[i]);
        }

        if (element instanceof ElementListener) {
            ((ElementListener) element).onEvent(state);
        }

        element.onStart();
        state.removeExtra(element);
        state.clearPending();
    }

    /**
     * Clears every side link on node's previous and next neighbours that points back at node,
     * whichever side of theirs holds it; node's own links stay. Also releases its traffic light
     * and removes it from the vehicle list.
     */
    private static void detachNode(TrafficModel state, final PathNode node) {

        if (node.getPrevious() != null && node.getPrevious() instanceof PathNode && ((PathNode) node.getPrevious()).getPrevious() == node) {
            ((PathNode) node.getPrevious()).setPrevious(null);
        }

        if (node.getPrevious() != null && node.getPrevious() instanceof PathNode && ((PathNode) node.getPrevious()).getNext() == node) {
            ((PathNode) node.getPrevious()).setNext(null);
        }

        if (node.getNext() != null && node.getNext() instanceof PathNode && ((PathNode) node.getNext()).getPrevious() == node) {
            ((PathNode) node.getNext()).setPrevious(null);
        }

        if (node.getNext() != null && node.getNext() instanceof PathNode && ((PathNode) node.getNext()).getNext() == node) {
            ((PathNode) node.getNext()).setNext(null);
        }

        if (node.isLightControlled()) {
            node.setLightControlled(false);
            state.removeLightByTask(node);
        }

        state.getVehicles().remove(node);
    }

    /**
     * Removes path from the model and repairs what pointed at it. Turn-list entries ending at its
     * last point move to the next start node or are dropped, and a custom list on its first point
     * passes to the next end node. Neighbouring paths are gathered before links are cut, then
     * inner nodes are detached, ends only when nothing else uses them, connectors leave their
     * partner paths, and every gathered neighbour except path refreshes its connections. Needs at
     * least two points.
     */
    public static void removePath(TrafficModel state, final PathElement path) {

        // A locked path is unlocked and its background redrawn first.
        if (path.isLocked()) {
            path.setLocked(false);
            path.drawBackground(state);
        }

        for (int i = 0; i < state.getVehicles().size(); i++) {
            PathNode checkNode = (PathNode) state.getVehicles().get(i);

            if (checkNode.isFinishNodeStrict() && checkNode.hasCustomList() && checkNode.getTurnList() != null) {
                for (int j = 0; j < checkNode.getTurnList().size(); j++) {
                    final RouteConfig p = (RouteConfig) checkNode.getTurnList().get(j);

                    if (p.getProfile() == path.getLastPoint()) {
                        // Only the first matching entry per node is handled: it moves to the next
                        // start node found by the walker, or is removed if there is none.
                        PathNode newFinish = StartNodeWalker.INSTANCE.start(path.getLastPoint(), true, true).next();

                        if (newFinish != null) {
                            p.setProfile(newFinish);
                            break;
                        }

                        checkNode.getTurnList().remove(j);
                        break;
                    }
                }
            }
        }

        PathNode node = path.getFirstPoint();


        // A custom turn list on the first point passes to the next end node when the walker finds
        // one.
        if (node.isFinishNodeStrict() && node.hasCustomList()) {
            PathNode finEnd = EndNodeWalker.INSTANCE.start(node, true, true).next();

            if (finEnd != null) {
                finEnd.setTurnList(node.getTurnList());
                node.setTurnList(null);
            }
        }

        // The path's handler is removed as an extra item together with its editor overlays and
        // highlight.
        if (path.getHandler() != null) {
            state.removeExtraItem(path.getHandler());

            final MapEntity[] items = ((TrafficElement) path.getHandler()).getEditorPoints();
            for (int i = 0; i < items.length; i++) {
                state.getActiveOverlays().remove(items[i]);
            }

            path.getHandler().highlightNode(null);
            path.setHandler(null);
        }

        pathNodesBuffer.clear();

        // Collects the owners of every node linked to either end, in both directions, before the
        // links are cut; duplicates only cause repeated refreshes.
        for (int i = 0; i < path.getFirstPoint().countIncoming(); i++) {
            pathNodesBuffer.add(path.getFirstPoint().getIncomingRef(i).getNode().resolveSegment());
        }

        for (int i = 0; i < path.getFirstPoint().countOutgoing(); i++) {
            pathNodesBuffer.add(path.getFirstPoint().getOutgoing(i).getNode().resolveSegment());
        }

        for (int i = 0; i < path.getLastPoint().countIncoming(); i++) {
            pathNodesBuffer.add(path.getLastPoint().getIncomingRef(i).getNode().resolveSegment());
        }

        for (int i = 0; i < path.getLastPoint().countOutgoing(); i++) {
            pathNodesBuffer.add(path.getLastPoint().getOutgoing(i).getNode().resolveSegment());
        }

        // Inner points are detached; end points are handled below because other paths may still
        // use them.
        for (int i = 1; i < path.getPointCount() - 1; i++) {
            detachNode(state, path.getPoint(i));
        }

        // Cuts the links that join the end points to the rest of this path.
        PathNode.disconnectNodes(path.getFirstPoint(), path.getPoint(1));
        PathNode.disconnectNodes(path.getPoint(path.getPointCount() - 2), path.getLastPoint());

        // An end left with no connections is fully detached: neighbours' side links, overlay entry
        // and reciprocal link.
        if (path.getFirstPoint().getConnectionCount() == 0) {
            detachNode(state, path.getFirstPoint());
            state.getActiveOverlays().remove(path.getFirstPoint());
            path.getFirstPoint().unlinkReciprocal();
        }

        if (path.getLastPoint().getConnectionCount() == 0) {
            detachNode(state, path.getLastPoint());
            state.getActiveOverlays().remove(path.getLastPoint());
            path.getLastPoint().unlinkReciprocal();
        }

        path.getFirstPoint().unlinkSegment(path);
        state.getSegments().remove(path);
        state.laneBucketFor(path.getPriority()).remove(path);

        // Each connector is removed from the partner path and the idle items, and the partner is
        // queued for refresh.
        for (int i = 0; i < path.getConnections().size(); i++) {
            final RoadSegment plane = (RoadSegment) path.getConnections().get(i);

            PathElement otherNode = plane.getOppositeNode(path);
            otherNode.removeConnection(plane);

            pathNodesBuffer.add(otherNode);

            state.getIdleItems().remove(plane);
        }

        // Side neighbours are found through path's own end-point links, which detaching did not
        // clear.
        PathElement leftNode = findSharedLeftAtPath(path);

        if (leftNode != null) {
            pathNodesBuffer.add(leftNode);
        }

        PathElement rightNode = findSharedRightAtPath(path);
        if (rightNode != null) {
            pathNodesBuffer.add(rightNode);
        }

        // Reconnect each node
        for (int i = 0; i < pathNodesBuffer.size(); i++) {
            if (pathNodesBuffer.get(i) != path) {
                PathElement otherNode = (PathElement) pathNodesBuffer.get(i);
                otherNode.refreshConnections(true);
            }
        }
    }
}
