package app.traffic.spawn;

import java.util.ArrayList;
import java.util.List;

import se.nornevan.software.trafficbuilder.model.pathing.IndexedPoint;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

import app.game.GameMath;
import app.traffic.lanes.CostTable;

/**
 * Builds a path lazily from a start element. At each junction it prefers edges whose cost for this
 * turn index and vehicle type is below the last committed cost.
 */
public class PathWalker implements PathSequence {

    // Cost of the last committed node, only cheaper edges become random candidates.
    private float bestCost;
    private PathNode avoidEdge;
    private int turnIndex;
    private final PathNode origin;
    private int lastIndex;
    private final VehicleSpawner.VehicleType vehicleType;
    private final List<PathElement> nodes;

    /**
     * These static scratch lists are shared by every walker and cleared on each step, so nodeAt
     * must run on one thread at a time.
     */
    private final static List primaryIndices = new ArrayList();
    private final static List secondaryIndices = new ArrayList();


    /**
     * No edge to avoid, so truncate does nothing for this walker.
     */
    public PathWalker(PathElement start, VehicleSpawner.VehicleType type) {
        this(start, type, null, -1);
    }

    public PathWalker(PathElement start, VehicleSpawner.VehicleType type, PathNode avoidEdge, int turnIndex) {
        this.nodes = new ArrayList<>();
        this.vehicleType = type;
        this.avoidEdge = avoidEdge;
        this.turnIndex = turnIndex;
        this.origin = start.getFirstPoint();
        this.lastIndex = 0;
        // A turn index of -1 means none has been chosen yet. bestCost then starts at
        // Float.MAX_VALUE, so any positive cost counts as cheaper.
        this.bestCost = this.turnIndex < 0 ? Float.MAX_VALUE : start.getAttachment().getCost(this.turnIndex, type);
        this.nodes.add(start);
    }

    @Override
    public int size() {
        return nodes.size();
    }

    /**
     * Acts only when an edge to avoid is set and size is past lastIndex. Smaller sizes leave the
     * walker unchanged.
     */
    @Override
    public void truncate(int size) {
        if (avoidEdge == null) {
            return;
        }

        if (size > lastIndex) {
            if (nodes.size() > size) {
                // Drop the nodes built beyond the new size when the node there has
                // no restriction or no positive cost.
                final PathElement node = nodeAt(size);
                if (node != null) {
                    final CostTable costTable = node.getAttachment();
                    if (costTable == CostTable.EMPTY || (costTable != null && costTable.getCost(turnIndex, vehicleType) <= 0.0f)) {
                        while (nodes.size() > size) {
                            nodes.remove(nodes.size() - 1);
                        }
                    }
                }
            }
            // From here on, later steps must again be cheaper than the node now at the end.
            lastIndex = size;
            final PathElement last = nodes.get(nodes.size() - 1);
            if (last != null && last.getAttachment() != null) {
                bestCost = last.getAttachment().getCost(turnIndex, vehicleType);
            }
        }
    }

    @Override
    public PathElement nodeAt(int index) {
        if (nodes.size() > index) {
            // Already built
            return nodes.get(index);
        } else {
            // Build the missing nodes one by one, starting from the end of the list.
            final int delta = index - nodes.size() + 1;
            PathElement current = nodes.get(nodes.size() - 1);
            for (int i = 0; i < delta && current != null; i += 1) {
                primaryIndices.clear();
                secondaryIndices.clear();

                final PathNode ifirst = current.getLastPoint();
                // Both a dead end and the edge to avoid end the walk. Nothing is appended and null
                // is returned.
                if (ifirst.countOutgoing() == 0 || ifirst == avoidEdge) {
                    current = null;
                    break;
                }
                IndexedPoint inext = null;
                if (current.getRoot().getModel().isSimple() && ifirst.countOutgoing() == 1) {
                    // lanes with no alternative routes
                    inext = ifirst.getOutgoing(0);
                    current = inext.getPoint().resolveSegment();
                } else if (current.getRoot().getModel().isSimple() || ifirst.countOutgoing() != 2) {
                    // Find a possible edge to follow
                    float minCost = -1.0f;
                    int minIdx = -1;
                    int servIdx = -1;
                    // Reached by simple models with several outgoing edges, and by other models
                    // unless there are exactly two.
                    for (int j = 0; j < ifirst.countOutgoing(); j += 1) {
                        final CostTable costTable = ifirst.getOutgoing(j).getPoint().resolveSegment().getAttachment();
                        // The first edge whose cost table has an index for this vehicle fixes
                        // turnIndex for the rest of the walk.
                        if (costTable != null && (turnIndex >= 0 || (turnIndex = costTable.firstCostIndex(vehicleType)) >= 0)) {
                            final float cost = costTable.getCost(turnIndex, vehicleType);

                            if (cost > 0.0f && cost < bestCost) {
                                // Remember the cheaper edges, split by their flag
                                (costTable.getFlag(turnIndex, vehicleType) ? secondaryIndices : primaryIndices).add(j);
                            }

                            if (cost > 0.0f && (minIdx < 0 || cost < minCost)) {
                                // Also remember the cheapest edge overall
                                minCost = cost;
                                minIdx = j;
                            }

                            if (servIdx < 0 && minIdx < 0 && costTable.getCost(turnIndex, VehicleSpawner.VehicleType.SERVICE_VEHICLES) > 0.0f) {
                                // Use service vehicle paths as a fallback while no
                                // edge with a positive cost has been found.
                                servIdx = j;
                            }
                        }
                    }

                    if (vehicleType == VehicleSpawner.VehicleType.PEDESTRAIN && minIdx != -1) {
                        // Walkers always follow the cheapest route to get to the
                        // destination, they do not stroll about randomly
                        inext = ifirst.getOutgoing(minIdx);
                        current = inext.getPoint().resolveSegment();
                    } else if (!primaryIndices.isEmpty()) {
                        // Pick a random cheaper edge without the flag
                        inext = ifirst.getOutgoing((int) GameMath.randomElement(primaryIndices));
                        current = inext.getPoint().resolveSegment();
                    } else if (!secondaryIndices.isEmpty()) {
                        // Otherwise pick a random cheaper edge with the flag
                        inext = ifirst.getOutgoing((int) GameMath.randomElement(secondaryIndices));
                        current = inext.getPoint().resolveSegment();
                    } else if (minIdx != -1) {
                        // Fall back to the cheapest edge
                        inext = ifirst.getOutgoing(minIdx);
                        current = inext.getPoint().resolveSegment();
                    } else if (servIdx != -1) {
                        // Still nothing? Okay then let's try to find a path for
                        // service vehicles instead of.
                        inext = ifirst.getOutgoing(servIdx);
                        current = inext.getPoint().resolveSegment();
                    } else {
                        // We truly failed, there is no way to serve this path for us.
                        current = null;
                    }
                } else {
                    // There are only two possible options, prefer the one that
                    // leaves the root of the current node.
                    current = ifirst.getOutgoing(0).getPoint().resolveSegment();
                    if (current.getRoot() == nodes.get(nodes.size() - 1).getRoot()) {
                        inext = ifirst.getOutgoing(1);
                        current = inext.getPoint().resolveSegment();
                    }
                }

                // Only a node that is actually appended lowers the bar. While turnIndex is still
                // -1, bestCost keeps its value.
                if (current != null && current.getAttachment() != null && turnIndex >= 0) {
                    bestCost = current.getAttachment().getCost(turnIndex, vehicleType);
                }

                if (current != null) {
                    nodes.add(current);
                }
            }

            // Null when the walk ended before reaching index. Nodes built along the way stay in
            // the list.
            return current;
        }
    }

    @Override
    public boolean hasNodeAt(int index) {
        return nodeAt(index) != null;
    }

    @Override
    public int getTurnIndex() {
        return turnIndex;
    }
}
