/*
 * Presents a path as a short list of locally held nodes followed by an optional PathWalker that
 * supplies further nodes, with walker indices shifted past the local ones. size, nodeAt and
 * hasNodeAt combine both parts, while truncate and getTurnIndex defer to the walker when one is
 * set.
 */
package app.traffic.spawn;

import java.util.ArrayList;
import java.util.List;

import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

public class PathList implements PathSequence {

    private final List<PathElement> nodes;
    private final int defaultTurnIndex;

    private PathWalker walker;

    public PathList(int turnIndex) {
        this.nodes = new ArrayList<>();
        this.defaultTurnIndex =  turnIndex;
    }

    @Override
    public int size() {
        if (walker != null) {
            return localSize() + walker.size();
        } else {
            return localSize();
        }
    }

    @Override
    public void truncate(int size) {
        if (walker != null) {
            // Converts to a walker index, and a size inside the local list is ignored, so local
            // nodes are never truncated; with 3 local nodes, size 5 truncates the walker to 2.
            int wsize = size - nodes.size();
            if (wsize >= 0) {
                // Only nodes past the local list get truncated
                walker.truncate(wsize);
            }
        }
    }

    @Override
    public PathElement nodeAt(int index) {
        // With 3 local nodes, index 5 maps to walker index 2; past the local list with no walker
        // the result is null.
        if (index >= nodes.size()) {
            if (walker != null) {
                return walker.nodeAt(index - nodes.size());
            }

            return null;
        } else {
            return nodes.get(index);
        }
    }

    @Override
    public boolean hasNodeAt(int index) {
        if (nodes.size() > index) {
            return true;
        } else if (walker != null) {
            return walker.hasNodeAt(index - nodes.size());
        } else {
            return false;
        }
    }

    @Override
    public int getTurnIndex() {
        // Once a walker is attached its turn index wins; otherwise the index given to the
        // constructor is used.
        return walker != null ? walker.getTurnIndex() : defaultTurnIndex;
    }

    public void addNode(PathElement node) {
        this.nodes.add(node);
    }

    public void clearNodes() {
        this.nodes.clear();
    }

    public void setWalker(PathWalker walker) {
        this.walker = walker;
    }

    public int localSize() {
        return nodes.size();
    }

    /**
     * Reads the first point of node 0, which comes from the walker when the local list is empty.
     */
    public PathNode startLane() {
        return nodeAt(0).getFirstPoint();
    }

    /**
     * Removes only local nodes and needs at least one, as ArrayList.remove throws on an empty
     * list.
     */
    public PathElement removeLast() {
        return nodes.remove(nodes.size() - 1);
    }

    public void removeAt(int index) {
        nodes.remove(index);
    }
}
