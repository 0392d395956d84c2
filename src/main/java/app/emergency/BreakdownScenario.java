/*
 * Runs a roadside breakdown event on a numeric phase machine. start() collects suitable signal
 * nodes in view, and restart() picks one at random and enters phase 2. Phase 2 locks three points
 * in the shared EventList and installs four listeners. A car reaching the start point during phase
 * 2 becomes the broken vehicle and the other lanes are blocked. From then on the listeners and
 * tick() share phase, brokenPath and towPath to move through slowing (3), timed waits (4, 5), tow
 * truck spawn (7), pulling (9) and fade (11). Phase 12 is the idle state, and entering it undoes
 * the locks, lanes, speed caps and listeners.
 */
package app.emergency;

import com.badlogic.gdx.math.Vector2;

import app.game.GameMath;
import app.map.TrafficSettings;
import app.roads.util.RoadUtils;
import app.traffic.TrafficModel;
import app.traffic.base.Event;
import app.traffic.base.EventList;
import app.traffic.base.SwitchEvent;
import app.traffic.lanes.CostTable;
import app.traffic.spawn.PathList;
import app.traffic.spawn.PathSequence;
import app.traffic.spawn.PathWalker;
import app.vehicle.ExhaustVehicle;
import app.vehicle.RoadPathActor;
import app.vehicle.SimpleSignal;
import app.vehicle.TrafficAgent;
import app.vehicle.TrailerVehicle;

import java.util.ArrayList;
import java.util.List;

import se.nornevan.software.trafficbuilder.model.pathing.Lockable;
import se.nornevan.software.trafficbuilder.model.pathing.PathListenerAdapter;
import se.nornevan.software.trafficbuilder.model.pathing.RoadAgent;
import se.nornevan.software.trafficbuilder.model.pathing.SwitchHolder;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

public class BreakdownScenario extends SwitchEvent {

    /*
    ** BreakdownScenario flow
    **
    ** Only the broken vehicle is handled here up until the point where the tow truck is dispatched.
    **
    ** Once the broken truck gets attached to the tow truck only the tow truck remains.
    */

    private static final Vector2 scratchVector = new Vector2();
    /**
     * A 20 km/h speed converted by GameMath.kmhToInternal and truncated to int; passed to onSelect
     * on start, end and transitionA in place of the limit caps saved in savedSpeedA and
     * savedSpeedB.
     */
    private static final int safeGap = (int) GameMath.kmhToInternal(20.0);

    /**
     * Shared registry of points held by events; phase 2 checks and fills it, and phase 12 removes
     * the same three entries.
     */
    private final EventList lockManager;
    private final TrafficModel world;
    /**
     * When true, phase 4 jumps straight to phase 7 (tow truck) instead of the timed path through
     * phases 5 and 10.
     */
    private final boolean repeatCycle;

    /**
     * The chosen node where the breakdown happens; a non-null value tells phase 12 that locks and
     * listeners were installed and must be removed.
     */
    private SimpleSignal brokenVehicle;
    /**
     * Inverse of shouldReverse from phase 2; used in phase 10 to choose which side blinks.
     */
    private boolean reversed;

    /**
     * Limit caps of start and end, read in phase 2 before safeGap is applied; written back in
     * phases 11 and 12.
     */
    private int savedSpeedA;
    private int savedSpeedB;

    // state machine
    private float phaseTarget;
    /**
     * Accumulates delta in timed phases; reset by both setPhase and setPhaseTarget.
     */
    private float phaseElapsed;
    /**
     * Starts at 12 so isFinished() is true until restart() picks a vehicle.
     */
    private int phase = 12;

    /**
     * Filled by start(), emptied by begin(); restart() draws from it at random.
     */
    private final List breakdownCandidates = new ArrayList();
    private final RouteCostFilter normalTraffic = new RouteCostFilter(VehicleSpawner.VehicleType.NORMAL_TRAFFIC);
    /**
     * Attachments of the start point's outgoing segments other than transitionA, stored in
     * outgoing-index order; restoreLanes depends on that same order and count.
     */
    private List savedLanes = new ArrayList();

    /**
     * brokenPath holds the car that broke down; towPath holds the spawned tow truck.
     */
    private final SwitchHolder brokenPath = new SwitchHolder();
    private final SwitchHolder towPath = new SwitchHolder();

    public BreakdownScenario(float startX, float startY, EventList lockManager, TrafficModel world, boolean repeatCycle) {
        super( startX,startY, world);
        this.lockManager = lockManager;
        this.world = world;
        this.repeatCycle = repeatCycle;
    }


    /**
     * Restore ALL blocked lanes and clear the save.
     */
    private void restoreLanes() {
        // An empty save means the lanes were never blocked, and the loop would otherwise index an
        // empty list.
        if (savedLanes.isEmpty()) return;

        int idx = 0;
        // Walks the outgoing segments in the same order as the save, skipping transitionA, so idx
        // lines up with the saved entries.
        for (int i = 0; i < this.getStart().getFirstPoint().countOutgoing(); i++) {
            PathElement e = this.getStart().getFirstPoint().getOutgoing(i).getTarget().resolveSegment();
            if (e != this.getTransitionA()) {
                e.setAttachment((CostTable)savedLanes.get(idx));
                idx++;
            }
        }
        savedLanes.clear();
    }

    /**
     * Arms a timed phase; tick compares phaseElapsed against this value.
     */
    private void setPhaseTarget(float phaseTarget) {
        this.phaseTarget = phaseTarget;
        this.phaseElapsed = 0.0f;
    }

    /**
     * Installed on the breakdown node. tryLock is true only for agents other than the tow truck,
     * and only in phases 8 and 9. A forceUnlock by the tow truck moves to phase 8, which
     * deactivates both vehicles.
     */
    private final Lockable stopListener = new PathListenerAdapter() {

        @Override
        public boolean tryLock(RoadAgent road) {
            return road != towPath.getAgent()
                    && (phase == 8 || phase == 9);
        }

        @Override
        public void forceUnlock(RoadAgent road) {
            if (road == towPath.getAgent()) {
                setPhase(8);
            }
        }
    };

    /**
     * Installed on the connector. The broken car unlocking in phase 3 means it has left the area,
     * which moves to phase 4. tryLock is refused in phases 10, 11 and 12.
     */
    private final Lockable towListener = new PathListenerAdapter() {

        @Override
        public void unlock(RoadAgent road) {
            if (road == brokenPath.getAgent() && phase == 3) {
                // broken truck has left the area
                setPhase(4);
            }
        }

        @Override
        public boolean tryLock(RoadAgent vehicle) {
            return phase != 11
                    && phase != 10
                    && phase != 12;
        }

        @Override
        public void forceUnlock(RoadAgent road) {
            if (road == brokenPath.getAgent()) {
                // broken truck is force back into action
                brokenPath.getAgent().setStarted(true);
            }
        }
    };

    /**
     * Installed on the end's last point. The tow truck unlocking in phase 8 starts the pull in
     * phase 9. Only the tow truck passes tryLock, and not in phases 11 or 12. In phase 10 a
     * forceUnlock by the broken car moves to phase 11.
     */
    private final Lockable arrivalListener = new PathListenerAdapter() {

        @Override
        public void unlock(RoadAgent road) {
            if (road == towPath.getAgent() && phase == 8) {
                setPhase(9);
            }
        }

        @Override
        public boolean tryLock(RoadAgent road) {
            return road == towPath.getAgent()
                    && phase != 11
                    && phase != 12;
        }

        @Override
        public void forceUnlock(RoadAgent road) {
            if (road == brokenPath.getAgent()
                    && phase == 10) {
                setPhase(11);
            }
        }
    };

    /**
     * Installed on the start's first point. lock by the broken car undoes the lane blocking.
     * forceUnlock is the trigger that chooses which vehicle breaks down.
     */
    private final Lockable releaseListener = new PathListenerAdapter() {

        @Override
        public void lock(RoadAgent road) {
            if (road == brokenPath.getAgent()) {
                // reopen the blocked lanes and drop the installed table
                restoreLanes();
                getTransitionA().setAttachment(null);
            }
        }

        @Override
        public void forceUnlock(RoadAgent road) {
            // Engages only once (no broken agent yet), only during phase 2, and only for a
            // CAR-configured ExhaustVehicle whose node at index 1 is this event's start.
            if (brokenPath.getAgent() == null
                    && road != null
                    && phase == 2
                    && road.getConfig() == VehicleSpawner.VehicleType.CAR
                    && road instanceof ExhaustVehicle
                    && road.getNodeAt(1) == getStart()) {

                // engage only if one of the end lanes accepts the route's turn
                PathSequence route = road.getRoute();
                if (route instanceof PathWalker) {
                    // An end lane accepts when it has no table or a positive NORMAL_TRAFFIC cost
                    // for this turn index; the first accepting lane triggers the breakdown and the
                    // break stops any repeat.
                    int turnIndex = ((PathWalker)route).getTurnIndex();
                    for (int i = 0; i < getEnd().getLastPoint().countOutgoing(); i++) {
                        CostTable t = (CostTable)getEnd().getLastPoint().getOutgoing(i).getTarget().resolveSegment().getAttachment();
                        if (t == null || t.getCost(turnIndex, VehicleSpawner.VehicleType.NORMAL_TRAFFIC) > 0.0f) {
                            // Cleared so the list holds exactly this save, keeping restoreLanes'
                            // index aligned.
                            savedLanes.clear();
                            for (int a = 0; a < getStart().getFirstPoint().countOutgoing(); a++) {
                                PathElement e = getStart().getFirstPoint().getOutgoing(a).getTarget().resolveSegment();
                                if (e != getTransitionA()) {
                                    savedLanes.add(e.getAttachment());
                                    // blocking ALL other lanes
                                    e.setAttachment(CostTable.EMPTY);
                                }
                            }
                            // install new table
                            getTransitionA().setAttachment(normalTraffic);
                            // Both transitions get the same normalTraffic filter.
                            getTransitionB().setAttachment(normalTraffic);

                            // The triggering car becomes the broken agent and starts smoking.
                            brokenPath.setTrackSwitchFlagged(road, true);
                            ((ExhaustVehicle)brokenPath.getAgent()).setSmoking(true);

                            // Phase 3 stops start and end and caps them at safeGap.
                            setPhase(3);

                            break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Sets phase, resets elapsed time, then runs the entry action. Some entries call setPhase
     * again (2 to 12, 4 to 7), so phase ends up as the last value set.
     */
    private void setPhase(int newPhase) {
        this.phase = newPhase;
        this.phaseElapsed = 0.0f;

        switch (phase) {

            case 2 : {
                // skip if another event already holds these points
                PathElement incoming = brokenVehicle.getIncomingRef(0).getTarget().resolveSegment();
                PathElement outgoing = brokenVehicle.getOutgoing(0).getTarget().resolveSegment();

                // If any of the three points is already held, abandon. brokenVehicle is nulled
                // first so phase 12 does not remove locks this event never took.
                if (lockManager.contains(incoming.getFirstPoint())
                        || lockManager.contains(brokenVehicle)
                        || lockManager.contains(outgoing.getLastPoint())) {
                    brokenVehicle = null;
                    setPhase(12);
                    resetElapsed();
                    break;
                }

                lockManager.add(incoming.getFirstPoint());
                lockManager.add(brokenVehicle);
                lockManager.add(outgoing.getLastPoint());

                // shouldReverse is true when a RoadPathActor shares the right side of the incoming
                // root; it is passed to start() and stored inverted in reversed.
                boolean shouldReverse = RoadUtils.findSharedRightAtPath(incoming.getRoot()) instanceof RoadPathActor;
                this.reversed = !shouldReverse;

                start(incoming, brokenVehicle, outgoing, shouldReverse);
                ((TrafficAgent)this.getTransitionA()).onSelect(safeGap);
                brokenVehicle.setListener(stopListener);
                this.getConnector().setListener(towListener);
                this.getStart().getFirstPoint().setListener(releaseListener);
                this.getEnd().getLastPoint().setListener(arrivalListener);

                // Read after start(...) assigned start and end. Phase 2 then waits at most 30 for
                // a car before tick moves to phase 12.
                savedSpeedA = ((TrafficAgent)this.getStart()).getLimitCap();
                savedSpeedB = ((TrafficAgent)this.getEnd()).getLimitCap();

                setPhaseTarget(30.0f);
                break;
            }
            case 3: {
                ((TrafficAgent)this.getStart()).onSelect(safeGap);
                ((TrafficAgent)this.getEnd()).onSelect(safeGap);

                // Halts both outer segments while the broken car rolls in.
                this.getStart().setSpeed(0.0f);
                this.getEnd().setSpeed(0.0f);
                break;
            }
            case 4: {
                // Stops the broken car with both blinkers on and shows the event fully with
                // interpolate(1).
                brokenPath.getAgent().setStarted(false);
                ((ExhaustVehicle)brokenPath.getAgent()).setBlinkState(true, true);
                interpolate(1.0f);
                // Phase 4's wait; with repeatCycle the nested setPhase(7) overrides it and tick
                // spawns the tow truck.
                setPhaseTarget(7.0f);
                if (repeatCycle) {
                    setPhase(7);
                }
                break;
            }
            // Smoke off, then after 4 tick moves to phase 10.
            case 5: {
                ((ExhaustVehicle)brokenPath.getAgent()).getSmokeEmitter().setEnabled(false);
                setPhaseTarget(4.0f);
                break;
            }
            case 7 : break;
            // Both vehicles are frozen while the tow truck is at the stop.
            case 8 : {
                brokenPath.getAgent().setActive(false);
                towPath.getAgent().setActive(false);
                break;
            }
            case 9 : {
                break;
            }
            // Clears the follow state while the game mode state is active, otherwise restarts the
            // car; smoke off and one-sided blink from reversed.
            case 10 : {
                if (world.getGameMode().getModeState().isActive()) {
                    brokenPath.getAgent().clearFollow();
                } else {
                    brokenPath.getAgent().setStarted(true);
                }
                ((ExhaustVehicle)brokenPath.getAgent()).setSmoking(false);
                ((ExhaustVehicle)brokenPath.getAgent()).setBlinkState(reversed, !reversed);
                break;
            }
            // Reactivates, attaches the broken car as trailer, removes it from the world and bumps
            // its generation; then restores caps and fades over 1.0.
            case 11 : {

                brokenPath.getAgent().setActive(true);

                if (towPath.getAgent() != null) {
                    // make the tow truck active again
                    towPath.getAgent().setActive(true);
                    // tow the broken truck with the tow truck
                    ((TrailerVehicle)towPath.getAgent()).attachTrailer((ExhaustVehicle)brokenPath.getAgent());
                    // dispose broken truck
                    brokenPath.getAgent().setStarted(false);
                    world.removeSignal(brokenPath.getAgent());
                    brokenPath.getAgent().setGeneration( brokenPath.getAgent().getGeneration() + 1 );
                }
                ((TrafficAgent)this.getStart()).onSelect(savedSpeedA);
                ((TrafficAgent)this.getEnd()).onSelect(savedSpeedB);

                setPhaseTarget(1.0f);
                break;
            }
            // Teardown; each step is guarded, so it can run again when already idle, and stop()
            // runs only when brokenVehicle is set.
            case 12: {
                if (brokenPath.getAgent() != null) {
                    brokenPath.setTrackSwitch(null);
                }
                if (towPath.getAgent() != null) {
                    towPath.setTrackSwitch(null);
                }
                if (!savedLanes.isEmpty()) {
                    restoreLanes();
                }
                if (brokenVehicle != null) {
                    lockManager.remove(this.getStart().getFirstPoint());
                    lockManager.remove(brokenVehicle);
                    lockManager.remove(this.getEnd().getLastPoint());

                    ((TrafficAgent)this.getStart()).onSelect(savedSpeedA);
                    ((TrafficAgent)this.getEnd()).onSelect(savedSpeedB);
                    brokenVehicle.setListener(null);

                    this.getStart().getFirstPoint().setListener(null);
                    this.getEnd().getLastPoint().setListener(null);

                    stop();
                    brokenVehicle = null;
                }
                break;
            }
        }
    }

    /**
     * Rejects elements whose first point is not a SimpleSignal, lies outside the viewport by 100,
     * lacks exactly one in and one out path, is selected, linked, has negative rotation length, or
     * has RoadPathActors on both sides. Incoming must be single-outgoing and open to normal
     * traffic; neither side may allow trams; outgoing's end needs a sole incoming.
     */
    @Override
    public void start() {
        super.start();

        // grab all possible candidates
        //
        breakdownCandidates.clear();
        for (int i = 0; i < world.getWeatherModel().getItems().size(); i++) {

            PathElement e = (PathElement) world.getWeatherModel().getItems().get(i);
            PathNode n = e.getFirstPoint();
            PathElement root = e.getRoot();

            if (!(n instanceof SimpleSignal)
                    || !world.isInsideViewport(n.x, n.y, 100.0f)
                    || n.countIncoming() != 1
                    || n.countOutgoing() != 1
                    || e.isSelected()
                    || e.isLinked()
                    || n.getRotationLength() < 0
                    || (RoadUtils.findSharedLeftAtPath(root) instanceof RoadPathActor
                    && RoadUtils.findSharedRightAtPath(root) instanceof RoadPathActor)) {
                continue;
            }

            PathElement incoming = Event.findSoleIncoming(n);
            // check incoming position
            if (incoming == null
                    || incoming.getFirstPoint().countOutgoing() != 1
                    || !incoming.isEnabledFor(VehicleSpawner.VehicleType.NORMAL_TRAFFIC)) {
                continue;
            }

            PathElement outgoing = Event.findSoleOutgoing(n);
            // check outgoing position
            if (outgoing == null
                    || outgoing.isEnabledFor(VehicleSpawner.VehicleType.TRAM)
                    || incoming.isEnabledFor(VehicleSpawner.VehicleType.TRAM)
                    || Event.findSoleIncoming(outgoing.getLastPoint()) == null) {
                continue;
            }

            breakdownCandidates.add((SimpleSignal) n);
        }

        System.out.println(">>>>>> Vehicle break down potential : " + breakdownCandidates.size());
    }

    @Override
    public boolean advance(float delta) {
        // The short circuit skips super.advance entirely while ICON_3 is disabled.
        return TrafficSettings.ICON_3.isEnabled() && super.advance(delta);
    }

    @Override
    public void begin() {
        // With no candidates, the next restart() goes straight to phase 12 unless start() refills
        // the list.
        breakdownCandidates.clear();
    }

    @Override
    public void finish() {
        setPhase(12);
    }

    @Override
    public boolean isFinished() {
        return phase == 12;
    }

    @Override
    public void restart() {
        super.restart();
        if (breakdownCandidates.isEmpty()) {
            setPhase(12);
        } else {
            brokenVehicle = (SimpleSignal) GameMath.randomElement(breakdownCandidates);
            setPhase(2);
        }
    }

    @Override
    public void tick(float delta) {

        // A broken car that is no longer valid ends the event through full teardown.
        if (brokenPath.getAgent() != null && !brokenPath.isAgentValid()) {
            finish();
            return;
        }
        // A lost tow truck before phase 11 is dropped and phase set directly to 7 without an entry
        // action, so the next tick requests a new one.
        if (towPath.getAgent() != null && !towPath.isAgentValid() && phase < 11) {
            towPath.setTrackSwitch(null);
            phase = 7;
            return;
        }

        switch (phase) {
            case 2 : {
                phaseElapsed += delta;

                // No qualifying car arrived within phaseTarget, so the event gives up.
                if (phaseElapsed >= phaseTarget) {
                    // time is up
                    setPhase(12);
                }
                break;
            }
            case 3 : {
                // progress by the broken truck's distance to the marker
                float f = 1.0f - (brokenPath.getAgent().getPosition2().dst(this.getMarker()) / this.getTransitionA().getLength());

                if (f < 0.0f) {
                    f = 0.0f;
                } else if (f > 1.0f) {
                    f = 1.0f;
                }
                interpolate(f);
                break;
            }
            case 4 : {
                phaseElapsed += delta;
                if (phaseElapsed >= phaseTarget) {
                    setPhase(5);
                }
                break;
            }
            case 5 : {
                phaseElapsed += delta;
                if (phaseElapsed >= phaseTarget) {
                    // Completes the non-repeating path 4 to 5 to 10; phase 10 then waits for
                    // arrivalListener.
                    setPhase(10);
                }
                break;
            }
            case 7 : {
                // insert a tow truck unit - one is requested from the "world"
                if (towPath.getAgent() == null) {
                    // Service route keyed by the breakdown node; a null list leaves towPath empty
                    // so the next tick tries again.
                    PathList list = (PathList) world.getServiceVehicles().get(brokenVehicle);
                    if (list != null) {
                        list.setWalker(new PathWalker(this.getEnd(), VehicleSpawner.VehicleType.NORMAL_TRAFFIC));
                        // The walker starts from the end segment; the spawned truck goes into
                        // towPath and is registered with the list's start lane.
                        towPath.setTrackSwitchFlagged(world.getModeController().spawnVehicle(VehicleSpawner.VehicleType.TOW_TRUCK, list), true);
                        world.registerPending(towPath.getAgent(), list.startLane());
                    }
                }
                break;
            }
            case 8 : {
                break;
            }
            case 9 : {

                // pull the broken truck towards the tow truck
                //
                ((ExhaustVehicle)brokenPath.getAgent()).getSmokeEmitter().setEnabled(false);

                // Static scratch vector shared by all instances, valid only within this call.
                Vector2 temp = scratchVector;
                temp.set(towPath.getAgent().getCenter()).sub(brokenPath.getAgent().getPosition2());

                // Threshold is delta times 20, e.g. 0.32 at delta 0.016; farther away the car is
                // steered by a length-10 vector, closer it triggers phase 11.
                if (temp.len() > (delta * 10 * 2)) {
                    // move
                    temp.setLength(10f);
                    ((ExhaustVehicle)brokenPath.getAgent()).setTarget(temp);
                    brokenPath.getAgent().move(delta);
                } else {
                    setPhase(11);
                }
                break;
            }
            case 10 : {
                break;
            }
            case 11 : {
                // fade out
                phaseElapsed += delta;
                if (phaseElapsed >= phaseTarget) {
                    setPhase(12);
                    break;
                }
                interpolate(1.0f - phaseElapsed / phaseTarget);
                break;
            }
        }
    }
}
