/*
 * Models a road piece between two path nodes, each held in a SideState. The first node given to
 * setNodes is the E side (stateB) and the second is the F side (stateA); every node-taking method
 * picks stateB when the node is identical to the E node and stateA otherwise. enqueueVehicle
 * scores agents, evaluateAgent keeps the best one per side, and isChosenNode caches the winning
 * side until reset clears the round. SegmentQueue updates the per-side counts, the six-slot agent
 * queues and the links to neighbouring segments as agents pass. Each side's cost is computed once,
 * on demand, from the entry or exit point.
 */
package se.nornevan.software.trafficbuilder.model.pathing;

import agents.PhysicsVehicle;
import app.crossing.TrainActor;
import app.trafficlight.GeometryUtils;
import app.vehicle.ActivatableElement;
import com.badlogic.gdx.math.Vector2;

public class RoadSegment {
    /**
     * Scratch vector shared by all instances; computeLength overwrites it on every call.
     */
    private static final Vector2 temp = new Vector2();
    /**
     * Created lazily by addReservation; peekReservation treats a missing or invalid holder as no
     * reservation.
     */
    private SwitchHolder owner;
    private boolean preferHorizontal;
    /**
     * Node of the winning side, cached by isChosenNode; null means not yet decided, and reset sets
     * it back to null.
     */
    private se.nornevan.software.trafficbuilder.model.pathing.base.PathElement decision;
    /**
     * Six-slot arrays created on the first addVehicleAt: the reverse queue serves the E node and
     * the forward queue serves the other node.
     */
    private RoadAgent[] queueForward;
    private RoadAgent[] queueReverse;
    /**
     * The entry point feeds the E-side cost and getEntryXFor for the E node; the exit point serves
     * the F side.
     */
    private float entryX;
    private float entryY;
    private boolean hasPriority;
    private final SideState stateB = new SideState();
    private boolean isLocked = false;
    private final SideState stateA = new SideState();
    private float exitX;
    private float exitY;
    private boolean isBlocked;

    /**
     * Nulls only the first slot holding the same reference; a null array or an absent agent leaves
     * everything unchanged.
     */
    private void purgeAgent(RoadAgent[] agent, RoadAgent source) {
        if (agent == null) return;

        for (int i = 0; i < agent.length; i++) {
            if (agent[i] == source) {
                agent[i] = null;
                return;
            }
        }
    }

    /**
     * Stores the agent in the first empty slot. A finished agent is still stored after the
     * warning. When all six slots are taken, the agent is not stored and only a warning is
     * printed.
     */
    private void attachAgent(RoadAgent[] source, RoadAgent agent) {
        if (agent.isFinished()) {
            System.out.println("WARNING - CRASHED VEHICLE IS ON POINT");
        }
        for (int i = 0; i < source.length; i++) {
            if (source[i] == null) {
                source[i] = agent;
                return;
            }
        }
        System.out.println("WARNING - LOST REFERENCE ON INTERSECTION");
    }

    /**
     * Sets the forward link on this segment's E side and writes a back-reference into the other
     * segment's E side, so both segments must agree on which node is E. assignLinkB does the same
     * on the F sides.
     */
    private void assignLinkA(RoadSegment link) {
        SideState.setLink(stateB, link);
        SideState.setLinkedSegment(link.stateB, this);
    }

    /**
     * Walks consecutive point pairs of the node. At the first pair that straddles (x, y), it
     * returns the distance from the later point to (x, y) plus that point's cost. With fewer than
     * two points, or no straddling pair, it returns the cost at point 0.
     */
    private float computeLength(se.nornevan.software.trafficbuilder.model.pathing.base.PathElement node, float x, float y) {
        temp.set(x, y);

        for (int i = 0; i < node.getPointCount() - 1; i++) {
            Vector2 end = node.getPoint(i + 1);
            se.nornevan.software.trafficbuilder.model.pathing.base.PathNode start = node.getPoint(i);

            if (GeometryUtils.isStraddling(end, start, temp)) {
                return end.dst(temp) + node.getCostAt(i + 1);
            }
        }

        return node.getCostAt(0);
    }

    private void assignLinkB(RoadSegment link) {
        SideState.setLink(stateA, link);
        SideState.setLinkedSegment(link.stateA, this);
    }

    /**
     * Keeps one candidate per side. A new entry replaces the stored one when the side is empty or
     * the new cost is strictly lower: goalCost in horizontal mode, totalCost otherwise, so ties
     * keep the earlier agent. The score s_ becomes the side's index, which isChosenNode reads.
     */
    private void evaluateAgent(se.nornevan.software.trafficbuilder.model.pathing.NodeCostEntry s, RoadAgent agent, se.nornevan.software.trafficbuilder.model.pathing.base.PathElement node, int s_) {
        SideState best = node == SideState.getNode(stateB) ? stateB : stateA;
        if (SideState.getVehicle(best) == null || (preferHorizontal ? s.goalCost < SideState.getPathState(best).goalCost : s.totalCost < SideState.getPathState(best).totalCost)) {
            SideState.setVehicle(best, agent);
            SideState.setPathState(best, s);
            SideState.setIndex(best, s_);
        }
    }

    /**
     * Returns the back-reference stored on the F side, or this when none was set.
     */
    public RoadSegment getLinkOnE() {
        if (SideState.getLinkedSegment(stateA) != null) return SideState.getLinkedSegment(stateA);

        return this;
    }

    /**
     * Returns the F-side count only while one side is empty; with traffic on both sides it reports
     * 0. For counts F=3, E=0 it gives 3; for F=3, E=2 it gives 0.
     */
    public int getCountB() {
        if (SideState.getCount(stateA) == 0 || SideState.getCount(stateB) == 0) {
            return SideState.getCount(stateA);
        }

        return 0;
    }

    public se.nornevan.software.trafficbuilder.model.pathing.base.PathElement getNodeF() {
        return SideState.getNode(stateA);
    }

    /**
     * Returns the forward link of the F side, or this when none was set.
     */
    public RoadSegment getLinkBeyondE() {
        if (SideState.getLink(stateA) != null) return SideState.getLink(stateA);

        return this;
    }

    public float getExitX() {
        return exitX;
    }

    public float getExitY() {
        return exitY;
    }

    public RoadAgent[] getQueueFwd() {
        return queueForward;
    }

    /**
     * Decides once per round and caches the result. In horizontal mode with both indices above
     * zero, the lower goalCost wins and a tie goes to E whichever node is asked about. Both
     * indices must be positive there, because a cleared side has no path state. Otherwise the
     * larger index wins, with a tie going to E: indices F=145, E=80 pick F. Later enqueueVehicle
     * calls do not change the answer until reset.
     */
    public boolean isChosenNode(se.nornevan.software.trafficbuilder.model.pathing.base.PathElement node) {
        if (decision == null) {
            SideState chosen = preferHorizontal && SideState.getIndex(stateB) > 0 && SideState.getIndex(stateA) > 0 ?
                    (node == SideState.getNode(stateB) ? (SideState.getPathState(stateB).goalCost <= SideState.getPathState(stateA).goalCost ? stateB : stateA) :
                            (SideState.getPathState(stateB).goalCost > SideState.getPathState(stateA).goalCost ? stateA : stateB)) :
                    (SideState.getIndex(stateA) > SideState.getIndex(stateB) ? stateA : stateB);

            decision = SideState.getNode(chosen);
        }

        return node == decision;
    }

    /**
     * incrementA and decrementE act on the E side; incrementB and decrementF act on the F side.
     */
    public void incrementA() {
        SideState.setCount(stateB, SideState.getCount(stateB) + 1);
    }

    public void incrementB() {
        SideState.setCount(stateA, SideState.getCount(stateA) + 1);
    }

    public boolean isReserved() {
        return isLocked;
    }

    /**
     * True when the given node's side has no back-reference, since getLinkForNode then falls back
     * to this.
     */
    public boolean isLinkedThrough(se.nornevan.software.trafficbuilder.model.pathing.base.PathElement nod) {
        return getLinkForNode(nod) == this;
    }

    public boolean isPriority() {
        return hasPriority;
    }

    public boolean isYielding() {
        return isBlocked;
    }

    /**
     * True when the given node's side has no forward link.
     */
    public boolean isPairedThrough(se.nornevan.software.trafficbuilder.model.pathing.base.PathElement nod) {
        return getLinkBeyond(nod) == this;
    }

    public boolean isPreferHorizontal() {
        return preferHorizontal;
    }

    /**
     * Agents at the E node are removed from the reverse queue; any other node is treated as the F
     * side.
     */
    public void removeVehicleAt(se.nornevan.software.trafficbuilder.model.pathing.base.PathElement nod, RoadAgent agent) {
        if (queueForward == null && queueReverse == null) return;

        if (nod == SideState.getNode(stateB)) {
            purgeAgent(queueReverse, agent);
        } else {
            purgeAgent(queueForward, agent);
        }
    }

    /**
     * Agents are queued only when at least one of the two nodes is closed; otherwise the call does
     * nothing. Both nodes must have been set through setNodes, since both are dereferenced here.
     */
    public void addVehicleAt(se.nornevan.software.trafficbuilder.model.pathing.base.PathElement nod, RoadAgent agent) {
        if (!SideState.getNode(stateB).isClosed() && !SideState.getNode(stateA).isClosed()) return;

        if (nod == SideState.getNode(stateB)) {
            if (queueReverse == null) {
                queueReverse = new RoadAgent[6];
            }

            attachAgent(queueReverse, agent);
        } else {
            if (queueForward == null) {
                queueForward = new RoadAgent[6];
            }

            attachAgent(queueForward, agent);
        }
    }

    /**
     * Creates the holder on first use and flags the given agent in it.
     */
    public void addReservation(RoadAgent txt1) {
        if (owner == null) {
            owner = new SwitchHolder();
        }

        owner.setTrackSwitchFlagged(txt1, true);
    }

    /**
     * Clears only the per-round candidate, path state, index and cached decision; counts, costs,
     * weights, links and flags persist.
     */
    public void reset() {
        stateB.clear();
        stateA.clear();
        decision = null;
    }

    public void setReserved(boolean b) {
        isLocked = b;
    }

    public void setPriority(boolean b) {
        hasPriority = b;
    }

    public void setEntry(float bx1, float by1) {
        entryX = bx1;
        entryY = by1;
    }

    /**
     * Gives the E side a weight of 15 and the F side 0, so outside horizontal mode an E-side agent
     * scores 15 more in enqueueVehicle.
     */
    public void setNodes(se.nornevan.software.trafficbuilder.model.pathing.base.PathElement bx1, se.nornevan.software.trafficbuilder.model.pathing.base.PathElement by1) {
        SideState.setNode(stateB, bx1);
        SideState.setWeight(stateB, 15);
        SideState.setNode(stateA, by1);
        SideState.setWeight(stateA, 0);
    }

    public void decrementE() {
        SideState.setCount(stateB, SideState.getCount(stateB) - 1);
    }

    public void setYielding(boolean isSelected) {
        isBlocked = isSelected;
    }

    public void decrementF() {
        SideState.setCount(stateA, SideState.getCount(stateA) - 1);
    }

    /**
     * Puts b1 on the side of node b and b2 on the other side; when b is not the E node it is
     * treated as the F node.
     */
    public void setFlagsFor(se.nornevan.software.trafficbuilder.model.pathing.base.PathElement b, boolean b1, se.nornevan.software.trafficbuilder.model.pathing.base.PathElement a, boolean b2) {
        if (b == SideState.getNode(stateB)) {
            setFlags(b2, b1);
        } else {
            setFlags(b1, b2);
        }
    }

    public void decrementCount(se.nornevan.software.trafficbuilder.model.pathing.base.PathElement node) {
        if (node == SideState.getNode(stateB)) {
            decrementE();
        } else {
            decrementF();
        }
    }

    /**
     * b1 goes to the F side and b2 to the E side.
     */
    public void setFlags(boolean b1, boolean b2) {
        SideState.setFlag(stateA, b1);
        SideState.setFlag(stateB, b2);
    }

    public void incrementCount(se.nornevan.software.trafficbuilder.model.pathing.base.PathElement node) {
        if (node == SideState.getNode(stateB)) {
            incrementA();
        } else {
            incrementB();
        }
    }

    /**
     * A node matching neither side leaves all links untouched.
     */
    public void linkAcross(se.nornevan.software.trafficbuilder.model.pathing.base.PathElement node, RoadSegment to) {
        if (node == SideState.getNode(stateB)) {
            assignLinkA(to);
        } else if (node == SideState.getNode(stateA)) {
            assignLinkB(to);
        }
    }

    /**
     * Any node other than the E node yields the E node.
     */
    public se.nornevan.software.trafficbuilder.model.pathing.base.PathElement getOppositeNode(se.nornevan.software.trafficbuilder.model.pathing.base.PathElement node) {
        return SideState.getNode(node == SideState.getNode(stateB) ? stateA : stateB);
    }

    public void setExit(float x, float y) {
        exitX = x;
        exitY = y;
    }

    /**
     * The E-side cost comes from the entry point and any other from the exit point; both are
     * cached after the first call.
     */
    public float getCost(se.nornevan.software.trafficbuilder.model.pathing.base.PathElement nod) {
        return nod == SideState.getNode(stateB) ? getCostSide1() : getCostSide0();
    }

    public boolean isOccupied() {
        return peekReservation() != null;
    }

    public RoadAgent getOccupant() {
        return peekReservation();
    }

    /**
     * Drops the reservation when it is held by the given agent.
     */
    public void leave(RoadAgent agent) {
        // Comparing against the stored agent means a different agent leaving cannot release the
        // holder.
        if (owner != null && owner.getTrackSwitch() == agent) {
            owner.clear();
        }
    }

    /**
     * The agents queued on the forward side (getQueueFwd), checked against the reverse side for
     * crossing collisions.
     */
    public RoadAgent[] getOutgoingAgents() {
        return getQueueFwd();
    }

    /**
     * Returns the reverse queue, the one filled for the E node.
     */
    public RoadAgent[] hasControl() {
        return getQueueRev();
    }

    /**
     * A holder that reports itself not valid counts as empty, so isOccupied and getOccupant see no
     * agent.
     */
    public RoadAgent peekReservation() {
        return owner == null || !owner.isValid() ? null : owner.getTrackSwitch();
    }

    public void setPreferHorizontal(boolean b) {
        preferHorizontal = b;
    }

    /**
     * Returns the back-reference stored on the node's side, or this when none was set.
     */
    public RoadSegment getLinkForNode(se.nornevan.software.trafficbuilder.model.pathing.base.PathElement s) {
        return s == SideState.getNode(stateB) ? getLinkOnF() : getLinkOnE();
    }

    /**
     * Type checks run in order, so the first match sets the base. For example, a waiting
     * TrainActor on the first node, not horizontal, gets 110 + 15 + 20 = 145. The total
     * becomes the stored index.
     */
    public void enqueueVehicle(se.nornevan.software.trafficbuilder.model.pathing.NodeCostEntry s, RoadAgent agent, se.nornevan.software.trafficbuilder.model.pathing.base.PathElement node) {
        // PhysicsVehicle is tested first, so it scores 70 even when it is also activatable. An
        // ActivatableElement that is not activated falls through to the TrainActor test and
        // otherwise to 10.
        int weight = agent instanceof PhysicsVehicle ? 70 : (agent instanceof ActivatableElement && ((ActivatableElement) agent).isActivated() ? 60 : (agent instanceof TrainActor ? 110 : 10));
        // Horizontal mode skips the side weight, leaving only the agent type and the waiting
        // bonus.
        if (!preferHorizontal) {
            weight += SideState.getWeight(node == SideState.getNode(stateB) ? stateB : stateA);
        }

        if (agent.isWaitingAt(node)) weight += 20;

        evaluateAgent(s, agent, node, weight);
    }

    /**
     * Calling isChosenNode fixes the cached decision if it is not yet set, so this and getBestSide
     * name the same side within a round.
     */
    public RoadAgent getBestVehicle() {
        return SideState.getVehicle(isChosenNode(SideState.getNode(stateB)) ? stateB : stateA);
    }

    public se.nornevan.software.trafficbuilder.model.pathing.NodeCostEntry getBestSide() {
        return SideState.getPathState(isChosenNode(SideState.getNode(stateB)) ? stateB : stateA);
    }

    public se.nornevan.software.trafficbuilder.model.pathing.NodeCostEntry getSideE() {
        return SideState.getPathState(stateB);
    }

    /**
     * Moves the 15-point bias to the side of node a when a and b are this segment's two nodes in
     * either order; any other pair changes nothing.
     */
    public void swapSides(se.nornevan.software.trafficbuilder.model.pathing.base.PathElement a, se.nornevan.software.trafficbuilder.model.pathing.base.PathElement b) {
        if (a == SideState.getNode(stateB) && b == SideState.getNode(stateA)) {
            SideState.setWeight(stateB, 15);
            SideState.setWeight(stateA, 0);
            return;
        } else if (a == SideState.getNode(stateA) && b == SideState.getNode(stateB)) {
            SideState.setWeight(stateB, 0);
            SideState.setWeight(stateA, 15);
            return;
        }
    }

    public se.nornevan.software.trafficbuilder.model.pathing.NodeCostEntry getSideF() {
        return SideState.getPathState(stateA);
    }

    /**
     * Returns the count of the opposite side: getCountB reads F for the E node, getCountE reads E
     * otherwise, and either gives 0 while both sides hold traffic. For the E node with E=0, F=2
     * the result is 2.
     */
    public int getCountFor(se.nornevan.software.trafficbuilder.model.pathing.base.PathElement s) {
        return s == SideState.getNode(stateB) ? getCountB() : getCountE();
    }

    /**
     * A negative stored cost means not yet computed; the first call measures from the entry point
     * against the E node and stores the result.
     */
    public float getCostSide1() {
        if (SideState.getCost(stateB) < 0)
            SideState.setCost(stateB, computeLength(SideState.getNode(stateB), entryX, entryY));

        return SideState.getCost(stateB);
    }

    public RoadAgent[] getQueueRev() {
        return queueReverse;
    }

    public RoadSegment getLinkOnF() {
        if (SideState.getLinkedSegment(stateB) != null) return SideState.getLinkedSegment(stateB);

        return this;
    }

    /**
     * The F side is stateA, so this is getCountB under the F name.
     */
    public int getCountF() {
        return getCountB();
    }

    /**
     * Mirror of getCountB that returns the E-side count, again 0 when both sides are non-zero.
     */
    public int getCountE() {
        if (SideState.getCount(stateA) == 0 || SideState.getCount(stateB) == 0) {
            return SideState.getCount(stateB);
        }

        return 0;
    }

    public se.nornevan.software.trafficbuilder.model.pathing.base.PathElement getNodeE() {
        return SideState.getNode(stateB);
    }

    /**
     * Returns the forward link of the E side, or this when none was set.
     */
    public RoadSegment getLinkBeyondF() {
        if (SideState.getLink(stateB) != null) return SideState.getLink(stateB);

        return this;
    }

    public float getEntryX() {
        return entryX;
    }

    public float getEntryY() {
        return entryY;
    }

    /**
     * Returns the forward link on the node's side, falling back to this.
     */
    public RoadSegment getLinkBeyond(se.nornevan.software.trafficbuilder.model.pathing.base.PathElement node) {
        return node == SideState.getNode(stateB) ? getLinkBeyondF() : getLinkBeyondE();
    }

    /**
     * The E node maps to the entry point and every other node to the exit point.
     */
    public float getEntryXFor(se.nornevan.software.trafficbuilder.model.pathing.base.PathElement nod) {
        return nod == SideState.getNode(stateB) ? entryX : exitX;
    }

    public float getEntryYFor(se.nornevan.software.trafficbuilder.model.pathing.base.PathElement nod) {
        return nod == SideState.getNode(stateB) ? entryY : exitY;
    }

    /**
     * Uses the same lazy caching as getCostSide1, with the exit point and the F node.
     */
    public float getCostSide0() {
        if (SideState.getCost(stateA) < 0)
            SideState.setCost(stateA, computeLength(SideState.getNode(stateA), exitX, exitY));

        return SideState.getCost(stateA);
    }

    /**
     * Sets only the coordinates; setNodes must be called before the node-based methods, which read
     * the side nodes.
     */
    public RoadSegment(float bx, float by, float cx, float cy) {
        setEntry(bx, by);
        setExit(cx, cy);
    }

    /**
     * Per-side data of a segment; the accessors are static and take the instance explicitly.
     */
    private static class SideState {
        /**
         * Resets only the per-round selection; cost, count, weight, node and links survive.
         */
        public void clear() {
            vehicle = null;
            pathState = null;
            index = 0;
        }

        /**
         * link is this side's forward link; linkedSegment is the back-reference written by a
         * neighbour's linkAcross.
         */
        private RoadSegment link;
        /**
         * -1 marks the cost as not yet computed, which getCostSide1 and getCostSide0 test for.
         */
        private float cost = -1;
        private boolean flag;
        private int count;
        private RoadAgent vehicle;
        /**
         * Score of the stored vehicle; it is 0 after clear.
         */
        private int index;
        private se.nornevan.software.trafficbuilder.model.pathing.NodeCostEntry pathState;
        private int weight;
        private se.nornevan.software.trafficbuilder.model.pathing.base.PathElement node;
        private RoadSegment linkedSegment;

        static RoadSegment getLink(SideState sideState) {
            return sideState.link;
        }

        static float getCost(SideState sideState) {
            return sideState.cost;
        }

        static RoadSegment getLinkedSegment(SideState sideState) {
            return sideState.linkedSegment;
        }

        static int getCount(SideState sideState) {
            return sideState.count;
        }

        static RoadAgent getVehicle(SideState sideState) {
            return sideState.vehicle;
        }

        static se.nornevan.software.trafficbuilder.model.pathing.NodeCostEntry getPathState(SideState sideState) {
            return sideState.pathState;
        }

        static int getIndex(SideState sideState) {
            return sideState.index;
        }

        static int getWeight(SideState sideState) {
            return sideState.weight;
        }

        static se.nornevan.software.trafficbuilder.model.pathing.base.PathElement getNode(SideState sideState) {
            return sideState.node;
        }

        static void setLink(SideState sideState, RoadSegment roadSegment) {
            sideState.link = roadSegment;
        }

        static void setFlag(SideState sideState, boolean b) {
            sideState.flag = b;
        }

        static void setWeight(SideState sideState, int i) {
            sideState.weight = i;
        }

        static void setNode(SideState sideState, se.nornevan.software.trafficbuilder.model.pathing.base.PathElement bx1) {
            sideState.node = bx1;
        }

        static void setCost(SideState sideState, float length) {
            sideState.cost = length;
        }

        static void setIndex(SideState sideState, int i) {
            sideState.index = i;
        }

        static void setLinkedSegment(SideState sideState, RoadSegment link) {
            sideState.linkedSegment = link;
        }

        static void setCount(SideState sideState, int count) {
            sideState.count = count;
        }

        static void setVehicle(SideState sideState, RoadAgent s) {
            sideState.vehicle = s;
        }

        static void setPathState(SideState sideState, se.nornevan.software.trafficbuilder.model.pathing.NodeCostEntry s) {
            sideState.pathState = s;
        }


    }
}
