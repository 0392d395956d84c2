/*
 * Runs a taxi drop-off scene at one signal node picked from those near the view. start() gathers
 * the qualifying SimpleSignal nodes, and restart() picks one at random. changePhase(0) then
 * reserves the node and its neighbours in the shared EventList and hooks three path listeners onto
 * them. Those listeners, fired by moving agents, capture a passing car as the taxi and move the
 * phase on through 2, 3, 4 and 5, while tick() runs the timers, the interpolate() animation and
 * the pedestrian spawns. Phase 10 means idle, and entering it undoes the reservations, speed caps,
 * lockables, blocked branches and the temporary pedestrian path.
 */
package app.emergency;

import com.badlogic.gdx.math.Vector2;

import agents.TrafficLight;
import app.game.GameMath;
import app.map.TrafficSettings;
import app.roads.util.RoadUtils;
import app.traffic.TrafficModel;
import app.traffic.base.Event;
import app.traffic.base.EventList;
import app.traffic.base.SwitchEvent;
import app.traffic.lanes.CostTable;
import app.traffic.spawn.PathSequence;
import app.traffic.spawn.PathWalker;
import app.vehicle.ExhaustVehicle;
import app.vehicle.SensorBoundElement;
import app.vehicle.SimpleSignal;
import app.vehicle.TrafficAgent;

import java.util.ArrayList;
import java.util.List;

import se.nornevan.software.trafficbuilder.model.pathing.Lockable;
import se.nornevan.software.trafficbuilder.model.pathing.PathListenerAdapter;
import se.nornevan.software.trafficbuilder.model.pathing.RoadAgent;
import se.nornevan.software.trafficbuilder.model.pathing.SwitchHolder;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

import static se.nornevan.software.trafficbuilder.model.pathing.PathType.PEDESTRIAN_PATH_ACTUAL;
import static se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner.VehicleType.NORMAL_TRAFFIC;
import static se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner.VehicleType.PEDESTRAIN;
import static se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner.VehicleType.TRAM;

public class TaxiDropOffBehavior extends SwitchEvent {

    /**
     * Shared scratch vector for phase 3; v1 is this same object, so the nearest-point search
     * measures distance to the offset drop-off point.
     */
    private static final Vector2 scratchVector = new Vector2();

    /**
     * 20 km/h converted to internal units; it caps transition A and both end segments while the
     * taxi is handled.
     */
    private static final int cruiseSpeed = (int) GameMath.kmhToInternal(20);

    /**
     * Phase codes: 10 idle, 0 waiting for a taxi, 2 approaching, 3 drop-off, 4 departing, 5 easing
     * back; changePhase and tick switch on these values.
     */
    private int phase = 10;

    private SimpleSignal taxi;
    /**
     * True when a TrafficLight lies on the shared right of the outgoing segment's root; it sets
     * the orientation passed to start() and which blinker side is lit.
     */
    private boolean flipped;

    private final Lockable stateListener, arrivalListener, boardingListener;
    /**
     * Holds the captured taxi vehicle; a non-null track switch means a taxi is being handled, and
     * tick() ends the event once it stops being valid.
     */
    private final SwitchHolder driver = new SwitchHolder();

    private final List candidates = new ArrayList();

    /**
     * Cost table placed on both transitions while a taxi is handled, built for SERVICE_VEHICLES.
     */
    private final RouteCostFilter serviceFilter = new RouteCostFilter(VehicleSpawner.VehicleType.SERVICE_VEHICLES);
    /**
     * Attachments of the start node's other outgoing branches, in outgoing order with transition A
     * skipped; restoreSavedPaths relies on that same order.
     */
    private List savedPaths = new ArrayList();

    private PathWalker pedestrianSpawn;
    private PathElement pedestrianPath;

    /**
     * Limit caps of the start and end segments, read in phase 0 before phase 2 overrides them and
     * reapplied in phases 5 and 10.
     */
    private int savedTaxiSpeed;
    private int savedOtherSpeed;

    private float phaseDuration;
    private float phaseTimer;

    /**
     * Pedestrian spawning in phase 3: a random wait between spawns and a random cap on how many
     * are spawned.
     */
    private float spawnInterval;
    private float spawnTimer;
    private int spawnLimit;
    private int spawnCount;

    private final EventList events;
    private final TrafficModel traffic;

    public TaxiDropOffBehavior(float x, float y, EventList events, TrafficModel s) {
        super(x, y, s);
        // Fires when the taxi leaves the end node; only in phase 4 does this end the departure and
        // start the ease-back.
        this.arrivalListener = new PathListenerAdapter() {
            @Override
            public void onExited(RoadAgent t) {
                if (t == driver.getTrackSwitch()) {
                    if (phase == 4) {
                        changePhase(5);
                    }
                }
            }
        };
        this.boardingListener = new PathListenerAdapter() {
            @Override
            public void onCleared(RoadAgent t) { // restore the original path attachments
                if (t == driver.getTrackSwitch()) {
                    restoreSavedPaths();
                    // Also drops the service filter from transition A once the taxi has cleared
                    // the start node.
                    getTransitionA().setAttachment(null);
                }
            }
            @Override
            public void onExited(RoadAgent t) {
                // Only the first vehicle to leave the start node while waiting in phase 0 can be
                // captured; later exits are ignored.
                if (driver.getTrackSwitch() != null || phase != 0) {
                    return;
                }
                if (t instanceof SensorBoundElement) {
                    PathSequence p = t.getRoute();
                    if (p instanceof PathWalker) {
                        // The vehicle's planned turn index is checked against the cost tables past
                        // the end node, so only a car that can continue through it is taken.
                        int turnIndex = ((PathWalker) p).getTurnIndex();
                        int y;
                        for (y = 0; y < getEnd().getLastPoint().countOutgoing(); y++) {
                            PathElement s = getEnd().getLastPoint().getOutgoing(y).getConnections().resolveSegment();
                            CostTable cost = s.getAttachment();
                            // A vehicle qualifies when some branch has no cost table or gives its
                            // turn a positive NORMAL_TRAFFIC cost. For example, if the first
                            // branch costs 0 and the second has no table, the second qualifies it.
                            if (cost == null || cost.getCost(turnIndex, NORMAL_TRAFFIC) > 0) {
                                savedPaths.clear();
                                // Other branches leaving the start node get CostTable.EMPTY, and
                                // their old tables are saved, so that other traffic is kept to
                                // transition A during the stop.
                                for (int n = 0; n < getStart().getFirstPoint().countOutgoing(); n++) {
                                    s = getStart().getFirstPoint().getOutgoing(n).getConnections().resolveSegment();
                                    if (s == getTransitionA()) {
                                        continue;
                                    }
                                    savedPaths.add(s.getAttachment());
                                    s.setAttachment(CostTable.EMPTY);
                                }
                                getTransitionA().setAttachment(serviceFilter);
                                getTransitionB().setAttachment(serviceFilter);
                                // The car becomes the tracked taxi before the phase change,
                                // because phase 2 and the listeners compare agents against
                                // driver.getTrackSwitch().
                                driver.setTrackSwitchFlagged(t, true);
                                changePhase(2);
                                break;
                            }
                        }
                    }
                }
            }
        };
        this.stateListener = new PathListenerAdapter() {
            @Override
            public void onArrived(RoadAgent t) {
                // Reaching the connector while approaching begins the drop-off.
                if (t == driver.getTrackSwitch()) {
                    if (phase == 2) {
                        changePhase(3);
                    }
                }
            }

            @Override
            public boolean isAllowed(RoadAgent t) {
                // Passage over the connector is refused while idle, departing or easing back, and
                // allowed in phases 0, 2 and 3.
                return phase != 10 && phase != 4 && phase != 5;
            }

            @Override
            public void onExited(RoadAgent t) {
                if (t == driver.getTrackSwitch()) {
                    // Leaving the connector sets the taxi moving again.
                    driver.getTrackSwitch().setStarted(true);
                }
            }
        };
        this.traffic = s;
        this.events = events;
    }

    private void restoreSavedPaths() {
        if (!savedPaths.isEmpty()) {
            // i indexes savedPaths and advances only for branches other than transition A,
            // mirroring the skip in the save loop.
            for (int i = 0, n = 0; n < getStart().getFirstPoint().countOutgoing(); n++) {
                PathElement s = getStart().getFirstPoint().getOutgoing(n).getConnections().resolveSegment();
                if (s == getTransitionA()) {
                    continue;
                }
                s.setAttachment((CostTable) savedPaths.get(i));
                i++;
            }
            savedPaths.clear();
        }
    }

    /**
     * Resets the timer, so each timed phase counts from zero against its own duration.
     */
    private void setPhaseDuration(float n) {
        phaseDuration = n;
        phaseTimer = 0;
    }

    private void changePhase(int idx) {
        this.phase = idx;
        switch (idx) {
            case 10: {
                if (driver.getTrackSwitch() != null) { // properly terminate
                    driver.setTrackSwitch(null);
                }
                if (!savedPaths.isEmpty()) {
                    restoreSavedPaths();
                }
                // Reservations, speed caps and lockables exist only if phase 0 completed with a
                // taxi, so they are undone only then.
                if (taxi != null) {
                    events.remove(getStart().getFirstPoint());
                    events.remove(taxi);
                    events.remove(getEnd().getLastPoint());

                    ((TrafficAgent) getStart()).onSelect(savedTaxiSpeed);
                    ((TrafficAgent) getEnd()).onSelect(savedOtherSpeed);

                    taxi.setLockable(null);
                    getStart().getFirstPoint().setLockable(null);
                    getEnd().getLastPoint().setLockable(null);

                    stop();
                    taxi = null;
                }
                // The temporary pedestrian path is removed from the road network and from the
                // service vehicle list it was added to in phase 3.
                if (this.pedestrianPath != null) {
                    RoadUtils.removePath(traffic, this.pedestrianPath);
                    traffic.getServiceVehicles().getItems().remove(this.pedestrianPath);
                    pedestrianPath = null;
                }
                if (this.pedestrianSpawn != null) {
                    pedestrianSpawn = null;
                }
                break;
            }
            case 0: { // ACTIVATING TASK
                PathElement s, t;
                // The for loop runs its body at most once, acting as an if. When the node before,
                // the taxi node or the node after is already reserved by another event, the run is
                // abandoned.
                for (s = taxi.getIncomingRef(0).getConnections().resolveSegment(),
                            t = taxi.getOutgoing(0).getConnections().resolveSegment();
                     events.contains(s.getFirstPoint()) || events.contains(taxi) || events.contains(t.getLastPoint());
                ) {
                    // Clearing taxi first makes the phase 10 cleanup skip the reservations and
                    // lockables this run never set.
                    taxi = null;
                    changePhase(10);
                    resetElapsed();
                    return;
                }
                // Reserves the three nodes so that another event checking the same EventList will
                // not take them.
                events.add(s.getFirstPoint());
                events.add(taxi);
                events.add(t.getLastPoint());

                flipped = RoadUtils.findSharedRightAtPath(t.getRoot()) instanceof TrafficLight;
                start(s, taxi, t, !flipped);

                // SPEED LIMIT
                ((TrafficAgent)getTransitionA()).onSelect(cruiseSpeed);

                // Connector, start node and end node each get their own listener; together they
                // drive the later phase changes.
                getConnector().setLockable(this.stateListener);
                getStart().getFirstPoint().setLockable(this.boardingListener);
                getEnd().getLastPoint().setLockable(this.arrivalListener);

                savedTaxiSpeed = ((TrafficAgent) getStart()).getLimitCap();
                savedOtherSpeed = ((TrafficAgent) getEnd()).getLimitCap();

                // If no car is captured within 30 of accumulated dt, tick() ends the event.
                setPhaseDuration(30);
                break;
            }
            case 2: { // TAXI APPROACHING
                ((TrafficAgent)getStart()).onSelect(cruiseSpeed);
                ((TrafficAgent)getEnd()).onSelect(cruiseSpeed);

                // Speeds are zeroed after the caps are lowered, presumably so the segments pick up
                // the new limit from rest.
                getStart().setSpeed(0);
                getEnd().setSpeed(0);
                break;
            }
            case 3: { // DROP OFF PASSENGERS
                this.pedestrianPath = null;
                PathElement s = RoadUtils.findSharedRightAtPath(getEnd().getRoot());
                // A pedestrian path is built only when a traffic light shares the right side of
                // the end root; otherwise no pedestrians spawn, but the stop still lasts its full
                // duration.
                if (s instanceof TrafficLight) {
                    Vector2 v0 = getMarker();
                    // v1 is 20 units from the marker, rotated by the taxi node's angle.
                    Vector2 v1 = scratchVector.set(0, 20).rotateRad(RoadUtils.getNodeAngle(taxi)).add(v0);

                    this.pedestrianPath = PEDESTRIAN_PATH_ACTUAL.createController();
                    this.pedestrianPath.setPriority(s.getPriority());
                    this.pedestrianPath.addPoint(PEDESTRIAN_PATH_ACTUAL.createAt(v0.x, v0.y).setMajorNode(true));
                    this.pedestrianPath.addPoint(PEDESTRIAN_PATH_ACTUAL.createAt(v1.x, v1.y).setMajorNode(true));

                    int i, found = -1;
                    float dst = 0;
                    // The search finds the sibling point nearest to v1, and the path then
                    // continues along the sibling from the point after it.
                    s = s.getSibling();
                    for (i = 0; i < s.getPointCount(); i++) {
                        float n0 = s.getPoint(i).dst(scratchVector);
                        if (found < 0 || n0 < dst) {
                            found = i;
                            dst = n0;
                        }
                    }
                    for (i = found + 1; i < s.getPointCount() - 1; i++) {
                        v1 = s.getPoint(i);
                        this.pedestrianPath.addPoint(PEDESTRIAN_PATH_ACTUAL.createAt(v1.x, v1.y).setMajorNode(false));
                    }
                    // The sibling's own last node is added rather than a copy, so the new path
                    // joins the existing network there.
                    this.pedestrianPath.addPoint(s.getLastPoint());

                    // Each node except the last is tied to the new path and linked to the next
                    // node, giving a chain v0, v1, sibling points and the shared end.
                    for (i = 0; i < this.pedestrianPath.getPointCount() - 1; i++) {
                        this.pedestrianPath.getPoint(i).setSegment(pedestrianPath);
                        PathNode.connectNodes(this.pedestrianPath.getPoint(i), this.pedestrianPath.getPoint(i + 1));
                    }

                    RoadUtils.addMidpointIfShort(this.pedestrianPath);

                    // Pedestrians on the new path obey the same cost table as the sibling path.
                    this.pedestrianPath.setAttachment(s.getAttachment());
                    this.traffic.getServiceVehicles().getItems().add(this.pedestrianPath);
                    this.pedestrianSpawn = new PathWalker(this.pedestrianPath, PEDESTRAIN);
                }
                // The first wait is a random value times 2 plus 2. The limit truncates toward
                // zero, so a random 0.2 gives (int)(-0.4)+1 = 1 pedestrian, and 0.8 gives
                // (int)(1.4)+1 = 2.
                spawnInterval = GameMath.nextRandomA() * 2 + 2;
                spawnTimer = 0;
                spawnLimit = (int) (GameMath.nextRandomA() * 3 - 1) + 1;
                spawnCount = 0;

                setPhaseDuration(8);

                // The taxi is halted for the stop, and the blinker faces the side given by
                // flipped.
                driver.getTrackSwitch().setStarted(false);
                var vehicle = (ExhaustVehicle)driver.getTrackSwitch();
                vehicle.setBlinkState(!flipped, flipped);
                interpolate(1);
                break;
            }
            case 4: { // TAXI DEPARTS
                // In active game mode the taxi's follow state is cleared; otherwise it is
                // restarted directly. The blinker then swaps sides, and its sensor is switched on.
                if (traffic.getGameMode().getMode().isActive()) {
                    driver.getTrackSwitch().clearFollow();
                } else {
                    driver.getTrackSwitch().setStarted(true);
                }
                var vehicle = (ExhaustVehicle)driver.getTrackSwitch();
                vehicle.setBlinkState(flipped, !flipped);
                ((SensorBoundElement)driver.getTrackSwitch()).getSensor().setActive(true);
                break;
            }
            case 5: { // CONTINUE
                ((TrafficAgent)getStart()).onSelect(savedTaxiSpeed);
                ((TrafficAgent)getEnd()).onSelect(savedOtherSpeed);
                // The original caps return, and a one-unit fade runs in tick() before the event
                // goes idle.
                setPhaseDuration(1);
                break;
            }
        }
    }

    @Override
    public void start() {
        super.start();
        {
            candidates.clear();
            PathElement s;
            // Builds the candidate list from the weather model entries; each filter below drops an
            // entry with continue.
            for (int i = 0; i < traffic.getWeatherModel().getEntries().size(); i++) {
                s = (PathElement)traffic.getWeatherModel().getEntries().get(i);
                PathNode n = s.getFirstPoint();
                PathElement p = s.getRoot();
                if (!(n instanceof SimpleSignal)) {
                    continue;
                }
                // Only signals within the viewport, with a margin of 100, are used.
                if (!traffic.isInsideViewport(n.x, n.y, 100)) {
                    continue;
                }
                // A node must have exactly one incoming and one outgoing link, must not be
                // selected or linked, and must not have a negative rotation length.
                if (n.countIncoming() == 1 && n.countOutgoing() == 1) {
                    if (s.isSelected() || s.isLinked()) {
                        continue;
                    }
                    if (n.getRotationLength() < 0) {
                        continue;
                    }
                    // A traffic light on either shared side of the root is required.
                    if (RoadUtils.findSharedLeftAtPath(p) instanceof TrafficLight || RoadUtils.findSharedRightAtPath(p) instanceof TrafficLight) {
                        PathElement in = Event.findSoleIncoming(n);
                        if (in == null) {
                            continue;
                        }
                        // The feeding segment must have a sole start branch and allow normal
                        // traffic, and neither it nor the outgoing segment may carry trams.
                        if (in.getFirstPoint().countOutgoing() != 1) {
                            continue;
                        }
                        if (!in.isEnabledFor(NORMAL_TRAFFIC)) {
                            continue;
                        }
                        s = Event.findSoleOutgoing(n);
                        if (s == null) {
                            continue;
                        }
                        if (in.isEnabledFor(TRAM)) {
                            continue;
                        }
                        if (s.isEnabledFor(TRAM)) {
                            continue;
                        }
                        // The outgoing segment's far node must also have a single incoming
                        // segment.
                        s = Event.findSoleIncoming(s.getLastPoint());
                        if (s == null) {
                            continue;
                        }
                        candidates.add((SimpleSignal) n);
                    }
                }
            }
        }
        System.out.println(">>>>>> Taxi drop off potential : "+candidates.size());
    }

    @Override
    public boolean advance(float n) {
        // The event advances only while the ICON_2 setting is enabled.
        return TrafficSettings.ICON_2.isEnabled() && super.advance(n);
    }

    @Override
    public void begin() {
        candidates.clear();
    }

    @Override
    public void finish() {
        changePhase(10);
    }

    @Override
    public boolean isFinished() {
        return phase == 10;
    }

    @Override
    public void restart() {
        // With no candidates the event goes straight to idle; otherwise a random candidate becomes
        // the taxi node for phase 0.
        super.restart();
        if (!candidates.isEmpty()) {
            taxi = (SimpleSignal) GameMath.randomElement(candidates);
        }
        changePhase(candidates.isEmpty() ? 10 : 0);
    }

    @Override
    public void tick(float dt) {
        // A captured taxi that is no longer valid ends the event at once, through the phase 10
        // cleanup.
        if (driver.getTrackSwitch() != null && !driver.isValid()) {
            finish();
            return;
        }
        switch (phase) {
            case 10: {
                return;
            }
            case 0: { // START EVENT
                phaseTimer += dt;
                if (phaseTimer >= phaseDuration) {
                    changePhase(10);
                }
                break;
            }
            case 5: {
                phaseTimer += dt;
                if (phaseTimer >= phaseDuration) {
                    changePhase(10);
                } else {
                    // Interpolation fades from 1 to 0 over the phase; at a timer of 0.25 of the
                    // duration it is 0.75.
                    interpolate(1 - phaseTimer / phaseDuration);
                }
                break;
            }
            case 2: { // TAXI APPROACHING
                // Progress grows as the taxi nears the marker. With transition A 40 long and the
                // taxi 10 away, n = 1 - 10/40 = 0.75; a distance beyond the length gives a
                // negative value, clamped to 0.
                float n = driver.getTrackSwitch().getPosition2().dst(getMarker());
                n = 1 - n / getTransitionA().getLength();
                if (n < 0) {
                    n = 0;
                } else if (n > 1) {
                    n = 1;
                }
                interpolate(n);
                break;
            }
            case 3: { // SPAWN PEDESTRIANS
                if (pedestrianSpawn != null) {
                    spawnTimer += dt;
                    // Later waits lose the +2 offset. Spawning stops at spawnLimit, but the phase
                    // still runs its full 8 before departure.
                    if (spawnTimer >= spawnInterval) {
                        spawnTimer = 0;
                        spawnInterval = GameMath.nextRandomA() * 2;
                        if (spawnCount < spawnLimit) {
                            RoadAgent v = traffic.getModeController().createPathAgent(PEDESTRAIN, pedestrianSpawn);
                            v.reserveTarget();
                            traffic.insertSignal(v);
                            spawnCount++;
                        }
                    }
                }
                phaseTimer += dt;
                if (phaseTimer >= phaseDuration) {
                    changePhase(4);
                }
                break;
            }
        }
    }

}
