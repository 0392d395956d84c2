/*
 * Builds per-segment cost tables towards a set of road nodes and turns them into weighted route
 * choices that vehicles draw from. route clears the old tables, then walks backwards from each
 * road through incoming segments, recording the cheapest length-plus-penalty cost per road slot.
 * It then prunes entries in three passes and stores normalized option lists on each path node.
 * pickStep later draws one option at random by its weight, or falls back to the cheapest road when
 * a node has no list. Slot indices in every table are positions in the roads list of the last
 * route call.
 */
package app.traffic.lanes;

import java.util.ArrayList;
import java.util.List;

import se.ralnora.marcal.mixed.UniqueArrayList;
import app.game.GameMath;
import app.roads.util.NodeWalker;
import app.roads.util.RoadUtils;
import app.roads.util.StartNodeWalker;
import app.traffic.spawn.Cancelable;
import app.traffic.spawn.PathSequence;
import app.traffic.spawn.PathWalker;
import norverix.ProgressTracker;

import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner.VehicleType;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
import se.nornevan.software.trafficbuilder.model.pathing.base.RouteConfig;

public class TrafficRouter {

    /**
     * Flat costs added on top of segment length: the first for suspended segments, the second for
     * selected segments.
     */
    public static final int SIGNAL_PENALTY = (int) GameMath.scaleDown(8000.0);
    public static final int CROSSING_PENALTY = (int) GameMath.scaleDown(6000.0);

    /**
     * Scratch list reused by computeWeights and cleared for every custom turn target.
     */
    private final List reachable = new UniqueArrayList();
    /**
     * Shared by clearReachable, pruneOne and pruneBack. Each call restarts it, and none of those
     * walks starts another while running.
     */
    private final NodeWalker searchQueue = new NodeWalker();
    /**
     * Used only by computeWeights, to trace from a turn target to its tail and back.
     */
    private final NodeWalker backQueue = new StartNodeWalker();

    /**
     * Both fields are set by route; positions in roadList are the cost-table slot indices that
     * pickStep and createStep rely on.
     */
    private List nodeList;
    private List roadList;

    /**
     * Returns whether propagate should keep walking from this segment's start. For an ordinary
     * segment this means its cost was stored as an improvement; its table is created on first use,
     * sized to listSize road slots.
     */
    private boolean assignCost(PathElement segment, int listSize, int index, float value, VehicleSpawner.VehicleType vehicleType, boolean aroundCurve) {

        boolean crossing = false;

        // Pass-through points get no cost; the walk goes on only while no table exists yet
        if (segment.getRoot().getModel().isTwoWay()) {
            // A two-way pass-through is an unselected segment whose start is not a strict finish
            // node and has at most one way in and one way out.
            if (!segment.isSelected() && (!segment.getFirstPoint().isFinishNodeStrict()) &&
                    segment.getFirstPoint().countIncoming() <= 1 &&
                    segment.getFirstPoint().countOutgoing() <= 1) {
                crossing = true;
            }
        } else {
            // On a one-way root, the start counts as pass-through when its outgoing count matches
            // the model: 1 for simple models, 2 otherwise.
            if (!segment.getFirstPoint().isFinishNodeStrict() &&
                    segment.getFirstPoint().countOutgoing() == (segment.getRoot().getModel().isSimple() ? 1 : 2)) {
                crossing = true;
            }
        }

        if (crossing) {
            return segment.getAttachment() == null;
        }

        CostTable table;

        if (segment.getAttachment() != null) {
            table = segment.getAttachment();
        } else {
            table = new CostTable(listSize, segment.getLaneTypes());
            segment.setAttachment(table);
        }

        // Because setCostIfBetter rejects gains of 10 or less, the recursion stops once no route
        // becomes noticeably cheaper.
        return table.setCostIfBetter(index, vehicleType, value, aroundCurve);
    }

    /**
     * Starts a zero-cost walk for every lane type of the road's own segment, all writing to slot
     * index; processLimit is passed on as the table size.
     */
    private void seedFromNode(PathNode node, int processLimit, int index) {
        PathElement segment = node.resolveSegment();
        VehicleSpawner.VehicleType[] types = segment.getLaneTypes();
        for (int i = 0; i < types.length; i++) {
            propagate(null, node, processLimit, index, 0, types[i], false);
        }
    }

    /**
     * Depth-first walk against the direction of traffic. Each incoming segment adds its length and
     * penalties to value, and the walk continues from that segment's first point only if
     * assignCost accepts.
     */
    private void propagate(PathElement from, PathNode node, int listSize, int index, float value, VehicleType vehicleType, boolean aroundCurve) {
        for (int i = 0; i < node.countIncoming(); i++) {
            PathElement segment = node.getIncomingRef(i).getNode().resolveSegment();
            // from is the root of the segment just left when that root is one-way, so the walk
            // does not step straight back into it. Two-way roots and seeds pass null and set no
            // such limit.
            if (segment.getRoot() != from) {
                boolean mainEnabled = segment.isEnabledFor(vehicleType);
                // Selected segments are closed to types that follow a track.
                boolean subsEnabled = !(segment.isSelected() && vehicleType.followsTrack());

                // Once the walk has passed a selected segment, every cost recorded further back is
                // flagged; the flagged prune passes select on this flag.
                boolean roundCurve = segment.isSelected() || aroundCurve;

                if (mainEnabled && subsEnabled) {
                    // For example, a value of 40 across a suspended segment of length 12 gives 52
                    // + SIGNAL_PENALTY.
                    float newValue = value + segment.getLength();

                    if (segment.isSuspended()) {
                        newValue += SIGNAL_PENALTY;
                    }

                    if (segment.isSelected()) {
                        newValue += CROSSING_PENALTY;
                        PathElement lastPart = segment.getLastPoint().getIncomingRef(0).getNode().resolveSegment();

                        if (lastPart.getWeight() == 0 || lastPart.getWeight() == lastPart.getLaneCount() - 1) {
                            newValue += 0;
                        }
                    }

                    if (assignCost(segment, listSize, index, newValue, vehicleType, roundCurve)) {
                        // Continue the walk from the start of this segment
                        propagate(
                                segment.getRoot().getModel().isTwoWay() ? null : segment.getRoot(),
                                segment.getFirstPoint(), listSize, index, newValue, vehicleType, roundCurve);
                    }
                }
            }
        }
    }

    /**
     * Gives a node that has outgoing segments a NodeListMap and fills it for each lane type. A
     * node whose first outgoing segment has no types or no table gets no map, and pickStep then
     * uses its fallback.
     */
    private void prepareLists(PathNode untriagedPathNode, List srcPaths) {

        if (untriagedPathNode.countOutgoing() == 0) {
            return; // Node without routes can't "hold" a list with routes
        }

        // Only the first outgoing segment decides the types and whether the node gets lists at
        // all.
        PathElement anyOutgoing = untriagedPathNode.getOutgoing(0).getNode().resolveSegment();
        VehicleType[] vehicleTypes = anyOutgoing.getLaneTypes();

        CostTable table = anyOutgoing.getAttachment();

        if (vehicleTypes == null || table == null) {
            return;
        }
        // An existing map is kept, so its types stay those from the first call.
        if (untriagedPathNode.getNodeData() == null) {
            NodeListMap map = new NodeListMap();
            map.reset(vehicleTypes);
            untriagedPathNode.setNodeData(map);
        }
        for (int i = 0; i < vehicleTypes.length; i++) {
            computeWeights(untriagedPathNode, srcPaths, vehicleTypes[i]);
        }
    }

    /**
     * Builds the option list for one type. Each option names a target road, carries that road's
     * index in its lane-count field as a table slot, and ends with a duration equal to its share
     * of the total scale.
     */
    private void computeWeights(PathNode node, List srcPaths, VehicleType vehicleType) {

        NodeListMap map = node.getNodeData();
        List options = new ArrayList();

        // Score all connections from this junction
        PathNode lastPoint = RoadUtils.findLastPoint(node);

        // With a custom turn list, targets come from that list; otherwise every road reachable
        // from any outgoing table becomes a target.
        if (lastPoint.hasCustomList()) {
            // Copy custom list for turns
            if (lastPoint.getTurnList() != null) {
                for (int i = 0; i < lastPoint.getTurnList().size(); i++) {

                    RouteConfig targetConfig = (RouteConfig) lastPoint.getTurnList().get(i);
                    // Turn entries without a profile add no options.
                    if (targetConfig.getProfile() != null) {

                        reachable.clear();

                        // Walks from the target's profile to its tail, then walks back from that
                        // tail, testing each node it passes.
                        PathNode tail = backQueue.start(targetConfig.getProfile(), false, true).getLast();
                        backQueue.start(tail, true, true);

                        // The do-while tests the tail itself before asking the walker for more
                        // nodes.
                        do {
                            int tailIndex = roadList.indexOf(tail.getSimulationNode());

                            if (tailIndex != -1) {

                                // Keep the road if any outgoing segment has a cost towards it
                                for (int j = 0; j < node.countOutgoing(); j++) {
                                    PathElement outNode = node.getOutgoing(j).getNode().resolveSegment();
                                    CostTable table = outNode.getAttachment();
                                    // One outgoing table with a non-negative cost is enough, and
                                    // the break stops the remaining segments from being tested.
                                    if (table != null && table.getCost(tailIndex, vehicleType) >= 0) {
                                        reachable.add(tail.getSimulationNode());
                                        break;
                                    }
                                }
                            }
                            tail = backQueue.next();
                        } while (tail != null);

                        // For each reachable road, add it to the options
                        for (int j = 0; j < reachable.size(); j++) {
                            RouteConfig config = new RouteConfig();
                            // Provide equal distribution
                            config.setScale(targetConfig.getScale() / reachable.size());

                            config.setProfile((PathNode) reachable.get(j));

                            config.setLaneCount(roadList.indexOf(reachable.get(j)));
                            options.add(config);
                        }

                    }
                }
            }

        } else {

            // An option is added for each outgoing segment that reaches a road, so a road reached
            // by two segments appears twice. Options for roads 3, 3 and 5 give road 3 two thirds
            // of the draws.
            for (int a = 0; a < node.countOutgoing(); a++) {
                PathElement subNode = node.getOutgoing(a).getNode().resolveSegment();
                CostTable table = subNode.getAttachment();

                if (table != null) {
                    for (int j = 0; j < srcPaths.size(); j++) {
                        // Make sure path end-point is reachable :)
                        PathNode endPoint = (PathNode) srcPaths.get(j);
                        // A node is never offered as its own target.
                        if ((endPoint != node) && (table.getCost(j, vehicleType) >= 0)) {
                            RouteConfig config = new RouteConfig();
                            config.setScale(1); // Each target gets an equal cut of the cake
                            config.setProfile(endPoint);
                            config.setLaneCount(j);
                            options.add(config);
                        }
                    }
                }
            }
        }

        float total = 0;

        // For example, scales of 1, 1 and 2 sum to 4, giving durations of 0.25, 0.25 and 0.5. With
        // no options, the list is stored empty and pickStep returns null.
        for (int a = 0; a < options.size(); a++) {
            total += ((RouteConfig) options.get(a)).getScale();
        }

        for (int a = 0; a < options.size(); a++) {
            float bonus = ((RouteConfig) options.get(a)).getScale() / total;
            ((RouteConfig) options.get(a)).setDuration(bonus);
        }

        map.setList(options, vehicleType);
    }

    /**
     * Chooses the first outgoing segment of lastPoint that is not selected and has a positive cost
     * for the option's slot; if none does, lastPoint's own segment is used. A cost of exactly 0
     * does not qualify.
     */
    private PathSequence createStep(VehicleType vehicleType, PathNode lastPoint, int optionIndex, PathNode option) {
        // Construct a sequence from last point travelling towards option
        PathElement selected = lastPoint.resolveSegment();

        for (int i = 0; i < lastPoint.countOutgoing(); i++) {
            PathElement candidate = lastPoint.getOutgoing(i).getNode().resolveSegment();
            CostTable cost = candidate.getAttachment();

            if (cost != null && cost.getCost(optionIndex, vehicleType) > 0 && !candidate.isSelected()) {
                selected = candidate;
                break;
            }
        }

        return new PathWalker(selected, vehicleType, option, optionIndex);
    }

    private PathSequence findBestStep(VehicleType vehicleType, PathNode lastPoint, CostTable table) {
        // Pick the road with the lowest positive cost

        int lowIndex = -1;
        // Because the comparison is strict, ties keep the lowest road index; the method returns
        // null when no slot holds a positive cost.
        float lowCost = Float.MAX_VALUE;

        for (int i = 0; i < roadList.size(); i++) {
            float cost = table.getCost(i, vehicleType);
            if (cost > 0 && cost < lowCost) {
                lowCost = cost;
                lowIndex = i;
            }
        }
        if (lowIndex != -1) {
            return createStep(vehicleType, lastPoint, lowIndex, (PathNode) roadList.get(lowIndex));
        }
        return null;
    }

    /**
     * Removes positive costs in key's slot across the given types and clears their flags. Zero
     * costs, and keys not found in list, are left unchanged.
     */
    private void clearCost(List list, VehicleType[] vehicleTypes, PathNode key, CostTable table) {
        int i = list.indexOf(key);

        if (i != -1) {
            for (int j = 0; j < vehicleTypes.length; j++) {
                if (table.getCost(i, vehicleTypes[j]) > 0) {
                    table.setCostAndFlag(i, vehicleTypes[j], -1, false);
                }
            }
        }
    }

    /**
     * Runs pruneOne in both walk directions for every flagged, non-negative cost in each outgoing
     * table of the given nodes.
     */
    private void pruneForward(List pathNodes, List roads) {
        // Drop flagged costs where a road met on the walk from the target is cheaper
        for (int a = 0; a < pathNodes.size(); a++) {
            PathNode node = (PathNode) pathNodes.get(a);
            for (int j = 0; j < node.countOutgoing(); j++) {
                PathElement subNode = node.getOutgoing(j).getNode().resolveSegment();
                CostTable table = subNode.getAttachment();
                VehicleType[] vehicleTypes = subNode.getLaneTypes();

                if (table != null) {
                    for (int i = 0; i < roads.size(); i++) {
                        PathNode road = (PathNode) roads.get(i);
                        for (int k = 0; k < vehicleTypes.length; k++) {

                            float cost = table.getCost(i, vehicleTypes[k]);
                            boolean flag = table.getFlag(i, vehicleTypes[k]);

                            // cost is read once, so the second walk compares against the original
                            // value even if the first walk dropped the entry.
                            if (cost >= 0 && flag) {
                                pruneOne(node, table, road, true, vehicleTypes[k], cost, i, roads);
                                pruneOne(node, table, road, false, vehicleTypes[k], cost, i, roads);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks from the target road in the direction given by goUp. If the walker runs out, nothing
     * changes. The slot is dropped only when the walk meets another road whose cost in the same
     * table is non-negative and below cost.
     */
    private void pruneOne(PathNode node, CostTable table, PathNode road, boolean goUp, VehicleType k, float cost, int index, List roads) {
        searchQueue.start(road.getOriginalOrSelf(), goUp, true);
        while (true) {
            PathNode junction = searchQueue.next();
            if (junction == null) {
                return;
            }
            // Nodes without a simulation node, or whose simulation node is not a road, have no
            // slot to compare.
            if (junction.getSimulationNode() == null) {
                continue;
            }
            int roadIndex = roads.indexOf(junction.getSimulationNode());
            if (roadIndex == -1) {
                continue;
            }
            float otherCost = table.getCost(roadIndex, k);
            if (otherCost >= 0 && otherCost < cost) {
                break;
            }
        }

        // A cheaper road lies on the way, so this cost is dropped
        table.setCostAndFlag(index, k, -1, false);
    }

    /**
     * Like pruneOne, but compares against other segments' tables. It walks from roadHead and drops
     * slot myCost when a table met on the way holds a non-negative cost below value for the same
     * slot and type.
     */
    private void pruneBack(CostTable table, PathNode roadHead, boolean goUp, VehicleType vehicleType, float value, int myCost) {

        searchQueue.start(roadHead.getOriginalOrSelf(), goUp, true);
        while (true) {
            PathNode target = searchQueue.next();
            if (target == null) {
                return;
            }
            // Only nodes whose simulation node resolves to a segment with a table can be compared.
            if (target.getSimulationNode() == null || target.getSimulationNode().resolveSegment() == null) {
                continue;
            }
            CostTable otherTable = target.getSimulationNode().resolveSegment().getAttachment();
            if (otherTable == null) {
                continue;
            }
            float value2 = otherTable.getCost(myCost, vehicleType);

            if (value2 >= 0 && value2 < value) {
                break;
            }
        }

        // There is a shorter route than this one -- drop this cost
        table.setCostAndFlag(myCost, vehicleType, -1, false);
    }

    /**
     * Selects flagged costs as pruneForward does, but checks each one with pruneBack, walking from
     * the owning node rather than from the target road.
     */
    private void pruneBackward(List pathNodes, List roads) {
        for (int a = 0; a < pathNodes.size(); a++) {
            PathNode node = (PathNode) pathNodes.get(a);
            for (int j = 0; j < node.countOutgoing(); j++) {
                PathElement sub = node.getOutgoing(j).getNode().resolveSegment();
                CostTable table = sub.getAttachment();
                VehicleType[] vehicleTypes = sub.getLaneTypes();

                if (table != null) {
                    for (int k = 0; k < vehicleTypes.length; k++) {
                        for (int i = 0; i < roads.size(); i++) {
                            float cost = table.getCost(i, vehicleTypes[k]);
                            boolean flag = table.getFlag(i, vehicleTypes[k]);

                            if (cost >= 0 && flag) {
                                pruneBack(table, node, true, vehicleTypes[k], cost, i);
                                pruneBack(table, node, false, vehicleTypes[k], cost, i);
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * First prune pass: for each outgoing table it drops the cost towards the node's own slot and
     * towards every node the walker meets going up and down from it.
     */
    private void pruneAll(List pathNodes, List roads) {
        for (int a = 0; a < pathNodes.size(); a++) {
            PathNode node = (PathNode) pathNodes.get(a);
            for (int j = 0; j < node.countOutgoing(); j++) {
                PathElement sub = node.getOutgoing(j).getNode().resolveSegment();
                CostTable table = sub.getAttachment();
                VehicleType[] vehicleTypes = sub.getLaneTypes();

                if (table != null) {
                    clearCost(roads, vehicleTypes, node, table);
                    clearReachable(roads, vehicleTypes, node, table, true);
                    clearReachable(roads, vehicleTypes, node, table, false);
                }
            }
        }
    }

    private void clearReachable(List roads, VehicleType[] nodes, PathNode node, CostTable table, boolean up) {
        searchQueue.start(node.getOriginalOrSelf(), up, true);
        while (true) {
            PathNode junction = searchQueue.next();
            if (junction == null) {
                return;
            }

            // Both the junction's simulation node and the junction itself are tried as keys, since
            // either may appear in roads.
            clearCost(roads, nodes, junction.getSimulationNode(), table);
            clearCost(roads, nodes, junction, table);
        }
    }

    /**
     * The steps must run in this order: tables are cleared, filled, pruned and then turned into
     * lists, and pickStep reads only what this produced. A cancel returns early and leaves the
     * work done so far in place.
     */
    public void route(List pathNodes, List nodeList, List roads, List allPathNodes,
                      Cancelable cancelable, ProgressTracker tracker) {

        this.nodeList = nodeList;
        this.roadList = roads;
        // The counter is static, so resetting it here makes it total only the tables built in this
        // run.
        CostTable.bytesAllocated = 0;

        // Clearing every attachment first gives assignCost fresh tables; otherwise old costs would
        // stay as the bar to beat.
        for (int i = 0; i < nodeList.size(); i++) {
            ((PathElement) nodeList.get(i)).setAttachment(null);
        }

        // Each table gets one slot per road.
        int processLimit = roads.size();

        // List<PathNode> -- roads
        for (int i = 0; i < roads.size(); i++) {
            seedFromNode((PathNode) roads.get(i), processLimit, i);
            if (cancelable.isCancelled()) {
                return;
            }
            tracker.advance(i, roads.size(), 3);
        }

        // Prune the cost tables
        pruneAll(allPathNodes, roads);
        // pruneAll runs first, so the flagged passes only see the costs it left.
        pruneForward(allPathNodes, roads);
        pruneBackward(allPathNodes, roads);

        // Lists must be built after pruning, because computeWeights keeps any non-negative cost
        // that survives.
        for (int i = 0; i < allPathNodes.size(); i++) {
            prepareLists((PathNode) allPathNodes.get(i), roads);
            if (cancelable.isCancelled()) {
                return;
            }
        }

        System.out.println(">>>>>>> BYTES: " + CostTable.bytesAllocated);
    }

    /**
     * Picks the next step for a vehicle at lastPoint. A node without a NodeListMap falls back to
     * the cheapest road in its own segment's table, or returns null if that segment has no table.
     */
    public PathSequence pickStep(VehicleType vehicleType, PathNode lastPoint) {
        NodeListMap map = lastPoint.getNodeData();
        if (map == null) {
            if (lastPoint.resolveSegment().getAttachment() != null) {
                return findBestStep(vehicleType, lastPoint, lastPoint.resolveSegment().getAttachment());
            }
            return null;
        }
        List list = map.getList(vehicleType);
        if ((list == null) || (list.isEmpty())) {
            return null;
        }
        // Subtracts each duration until the selector falls inside one. With durations of 0.25,
        // 0.25 and 0.5, a selector of 0.6 leaves 0.35 and then 0.1, choosing the third option. A
        // selector at or above the sum chooses nothing and returns null.
        float selector = GameMath.nextRandomA();
        RouteConfig option = null;
        // Weighted random choice over the options
        for (int k = 0; k < list.size(); k++) {
            if (selector < ((RouteConfig) list.get(k)).getDuration()) {
                option = (RouteConfig) list.get(k);
                break;
            }
            selector -= ((RouteConfig) list.get(k)).getDuration();
        }
        if (option == null) {
            return null;
        }

        // The option's lane-count field holds the road index set in computeWeights.
        return createStep(vehicleType, lastPoint, option.getLaneCount(), option.getProfile());
    }

    /**
     * Null until route has run; getNodes, getElements, getItems and getEntries return this same
     * list.
     */
    public List getNodeList() {
        return nodeList;
    }

    /*
     * The names the simulation builder, the events and the board use for the above.
     */
    public void findPaths(List pathNodes, List nodeList, List starts, List ends,
                          Cancelable cancelable, ProgressTracker tracker) {
        // The builder passes the start nodes, then the end nodes; route seeds its tables from the ends.
        route(pathNodes, nodeList, ends, starts, cancelable, tracker);
    }

    /**
     * findSequence, findServicePath and findTemplate all pass their arguments to pickStep
     * unchanged.
     */
    public PathSequence findSequence(VehicleType vehicleType, PathNode lastPoint) {
        return pickStep(vehicleType, lastPoint);
    }

    public PathSequence findServicePath(VehicleType vehicleType, PathNode lastPoint) {
        return pickStep(vehicleType, lastPoint);
    }

    public PathSequence findTemplate(VehicleType vehicleType, PathNode lastPoint) {
        return pickStep(vehicleType, lastPoint);
    }

    public List getNodes() {
        return nodeList;
    }

    public List getElements() {
        return nodeList;
    }

    public List getItems() {
        return nodeList;
    }

    public List getEntries() {
        return nodeList;
    }
}
