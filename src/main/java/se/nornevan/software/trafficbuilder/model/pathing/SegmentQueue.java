/*
 * Tracks the segments an agent passes through in one step and keeps segment occupancy counts and
 * queues in step with them. enqueue records each segment and node pair in FIFO order, raises
 * counts on the segment and its back-linked neighbour, and queues the agent; distinct neighbours
 * are held as pending. popNext and flushAll release pairs, and propagate lowers the counts and
 * removes the agent from the forward-linked segment's queue.
 */
package se.nornevan.software.trafficbuilder.model.pathing;

import app.collect2.SwapRemoveList;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

public class SegmentQueue {
    /**
     * The segment and node deques are filled and popped together, so matching entries form one
     * pair; the pending lists are paired the same way.
     */
    private final Deque segmentQueue = new ArrayDeque();
    private final List pendingSegments = new SwapRemoveList();
    private final Deque nodeQueue = new ArrayDeque();
    private final List pendingNodes = new SwapRemoveList();

    private void propagate(boolean s, RoadAgent agent, RoadSegment nextSegment, se.nornevan.software.trafficbuilder.model.pathing.base.PathElement node) {
        RoadSegment linkedSegment = nextSegment.getLinkBeyond(node);
        // Counts change only when s is set, the node is open, or the far node's model is active;
        // the queue removal below runs regardless.
        boolean isForward = s || !node.isClosed() || nextSegment.getOppositeNode(node).getModel().isActive();

        se.nornevan.software.trafficbuilder.model.pathing.base.PathElement targetNode = nextSegment.getNodeE() == node ? linkedSegment.getNodeE() : linkedSegment.getNodeF();

        if (isForward) nextSegment.decrementCount(node);
        if (isForward) linkedSegment.decrementCount(targetNode);

        linkedSegment.removeVehicleAt(targetNode, agent);
    }

    public void enqueue(boolean s, RoadSegment nextSegment, se.nornevan.software.trafficbuilder.model.pathing.base.PathElement node, RoadAgent agent) {
        segmentQueue.offer(nextSegment);
        nodeQueue.offer(node);

        boolean isForward = s || !node.isClosed() || nextSegment.getOppositeNode(node).getModel().isActive();

        // When no back-reference exists, linkedSegment is nextSegment and targetNode is node, so
        // that side's count is raised twice.
        if (nextSegment.isPairedThrough(node)) {
            RoadSegment linkedSegment = nextSegment.getLinkForNode(node);
            se.nornevan.software.trafficbuilder.model.pathing.base.PathElement targetNode = nextSegment.getNodeE() == node ? linkedSegment.getNodeE() : linkedSegment.getNodeF();

            if (isForward) nextSegment.incrementCount(node);
            if (isForward) linkedSegment.incrementCount(targetNode);
            nextSegment.addVehicleAt(node, agent);

            if (linkedSegment != nextSegment) {
                pendingSegments.add(linkedSegment);
                pendingNodes.add(targetNode);
            }
        }
    }

    /**
     * Popping first removes the pending entries for segments handled there, so the loop below
     * propagates only those never popped.
     */
    public void flushAll(boolean s, RoadAgent agent) {
        while (hasQueued()) popNext(s, agent);

        for (int i = 0; i < pendingSegments.size(); i++) {
            propagate(s, agent, (RoadSegment) pendingSegments.get(i), (se.nornevan.software.trafficbuilder.model.pathing.base.PathElement) pendingNodes.get(i));
        }

        pendingSegments.clear();
        pendingNodes.clear();
    }

    public boolean hasQueued() {
        return !segmentQueue.isEmpty();
    }

    public RoadSegment peekSegment() {
        return (RoadSegment) segmentQueue.peek();
    }

    public se.nornevan.software.trafficbuilder.model.pathing.base.PathElement peekNode() {
        return (se.nornevan.software.trafficbuilder.model.pathing.base.PathElement) nodeQueue.peek();
    }

    /**
     * ArrayDeque.pop throws when nothing is queued, so check hasQueued first.
     */
    public RoadSegment popNext(boolean s, RoadAgent agent) {
        RoadSegment nextSegment = (RoadSegment) segmentQueue.pop();
        se.nornevan.software.trafficbuilder.model.pathing.base.PathElement node = (se.nornevan.software.trafficbuilder.model.pathing.base.PathElement) nodeQueue.pop();

        if (nextSegment.isLinkedThrough(node)) {
            // Removing the same index from both lists keeps the pending pairs aligned.
            int idx = pendingSegments.indexOf(nextSegment);
            if (idx >= 0) {
                pendingSegments.remove(idx);
                pendingNodes.remove(idx);
            }

            propagate(s, agent, nextSegment, node);
        }

        return nextSegment;
    }

    /**
     * Discards everything without propagating, so counts raised by enqueue stay raised.
     */
    public void clear() {
        segmentQueue.clear();
        nodeQueue.clear();
        pendingSegments.clear();
        pendingNodes.clear();
    }
}
