/*
 * Simulates a street lamp failing at night and a repair vehicle fixing it, built on SwitchEvent's
 * path switching. start collects lamp poles on simple one-in, one-out roads that carry normal
 * traffic but no trams, and restart picks one of them to drive a state machine. State 0 flickers
 * the lamp and claims three nodes in the shared physics list, and state 1 starts the switch and
 * has tick spawn a repair vehicle. States 2 to 5 follow that vehicle through three path listeners,
 * state 6 eases the switch back, and state 10 is idle and releases everything. Both listener
 * callbacks and tick change the state.
 */
package app.emergency;

import app.game.GameMath;
import app.map.TrafficSettings;
import app.traffic.TrafficModel;
import app.traffic.base.Event;
import app.traffic.base.EventList;
import app.traffic.base.SwitchEvent;
import app.traffic.spawn.PathList;
import app.traffic.spawn.PathWalker;
import app.vehicle.ControllableElement;
import app.vehicle.ExhaustVehicle;
import app.vehicle.LampPoleSignal;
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

public class BrokenLampEvent extends SwitchEvent {

    private final TrafficModel world;
    private final EventList physics;

    /**
     * Limit cap used while the repair blocks the road: 20 km/h in internal units.
     */
    private final static int SPACING = (int) GameMath.kmhToInternal(20.0);

    /**
     * 10 is idle and is the value isFinished tests.
     */
    private int state = 10;

    private final List lamps = new ArrayList();

    private LampPoleSignal lamp;

    /**
     * The timed phases 0, 4 and 6 count timer up to duration, and setState zeroes timer on every
     * transition.
     */
    private float duration;
    private float timer;

    /**
     * Flicker in state 0: the lamp toggles each time blinkTimer reaches blinkInterval, which is
     * then drawn again as a random value below 0.5 seconds.
     */
    private float blinkInterval;
    private float blinkTimer;

    /**
     * Limit caps of getStart and getEnd taken in state 1, put back in state 6 and again in state
     * 10.
     */
    private int savedLeft;
    private int savedRight;

    /**
     * Holds the spawned repair vehicle. It stays null until state 1's tick finds a path, and is
     * cleared in state 10 or when tick finds it invalid.
     */
    private final SwitchHolder repairer = new SwitchHolder();

    public BrokenLampEvent(float x, float y, EventList physics, TrafficModel model) {
        super(x, y, model);
        this.physics = physics;
        this.world = model;
    }

    private void startTimer(float timerDuration) {
        this.duration = timerDuration;
        this.timer = 0.0F;
    }

    private void setState(int nextState) {
        this.state = nextState;
        this.timer = 0.0F;
        this.blinkTimer = 0.0F;
        switch( nextState ) {

            // Claims the incoming segment's first point, the lamp node and the outgoing segment's
            // last point, but only if none of them is already in physics. Otherwise the run is
            // dropped: lamp is cleared, the state goes idle and resetElapsed is called.
            case 0: {
                PathElement start = this.lamp.getSimulationNode().getIncomingRef(0).getLink().resolveSegment();
                PathElement end = this.lamp.getSimulationNode().getOutgoing(0).getLink().resolveSegment();
                if(!this.physics.contains(start.getFirstPoint())
                        && !this.physics.contains(this.lamp.getSimulationNode())
                        && !this.physics.contains(end.getLastPoint())) {
                    this.physics.add(start.getFirstPoint());
                    this.physics.add(this.lamp.getSimulationNode());
                    this.physics.add(end.getLastPoint());
                    this.startTimer(4.0F);
                    this.blinkInterval = GameMath.randomFloat() * 0.5F;
                } else {
                    this.lamp = null;
                    this.setState(10);
                    this.resetElapsed();
                }
                break;
            }

            // Starts the switch across the lamp node, saves both limit caps, lowers the
            // transition's cap and installs the three listeners that drive states 2 to 6. The
            // repair vehicle is spawned later, from tick.
            case 1: {
                PathElement start = this.lamp.getSimulationNode().getIncomingRef(0).getLink().resolveSegment();
                PathElement end = this.lamp.getSimulationNode().getOutgoing(0).getLink().resolveSegment();
                this.start(start, this.lamp.getSimulationNode(), end, this.lamp.isLampLeft());
                this.savedLeft = ((TrafficAgent) this.getStart()).getLimitCap();
                this.savedRight = ((TrafficAgent) this.getEnd()).getLimitCap();
                ((TrafficAgent) this.getTransitionA()).onSelect(SPACING);
                this.getConnector().setBehaviourInjector(this.flowListener);
                this.getStart().getFirstPoint().setBehaviourInjector(this.approachListener);
                this.getEnd().getLastPoint().setBehaviourInjector(this.exitListener);
                break;
            }

            // Entered through approachListener: both side segments drop to SPACING and their speed
            // is set to 0.
            case 3: {
                TrafficAgent left = (TrafficAgent) this.getStart();
                TrafficAgent right = (TrafficAgent) this.getEnd();

                left.onSelect(SPACING);

                right.onSelect(SPACING);

                left.setSpeed(0.0F);
                right.setSpeed(0.0F);
                break;
            }

            // Entered through flowListener: the repairer halts with both indicators on, the switch
            // is applied fully and a 12 second repair begins.
            case 4: {
                this.repairer.getTrackSwitch().setStarted(false);
                ((ExhaustVehicle) this.repairer.getTrackSwitch()).setIndicators(true, true);
                this.interpolate(1.0F);
                this.startTimer(12.0F);
                break;
            }

            // Repair done: the vehicle has its follow cleared when the game mode is active and is
            // restarted otherwise. It is then disabled, its indicator flags are set from the lamp
            // side, and the lamp is relit.
            case 5: {
                if(this.world.getGameMode().getState().isActive()) {
                    this.repairer.getTrackSwitch().clearFollow();
                } else {
                    this.repairer.getTrackSwitch().setStarted(true);
                }
                ((ControllableElement)this.repairer.getTrackSwitch()).setEnabled2(false);
                ((ExhaustVehicle) this.repairer.getTrackSwitch()).setIndicators(!this.lamp.isLampLeft(), this.lamp.isLampLeft());
                this.lamp.setLampForcedOff(false);
                break;
            }

            // The limits return, and a 1 second timer lets tick ease the switch back to 0.
            case 6: {
                ((TrafficAgent) this.getStart()).onSelect(this.savedLeft);
                ((TrafficAgent) this.getEnd()).onSelect(this.savedRight);
                this.startTimer(1.0F);
                break;
            }

            // Idle and cleanup. With lamp already null, as after an empty restart or a dropped
            // claim, only the repairer is cleared.
            case 10: {
                if(this.repairer.getTrackSwitch() != null) {
                    this.repairer.setTrackSwitch(null);
                }
                // Releases the nodes claimed in state 0 when start has not run yet.
                if(this.lamp != null && !this.isRunning()) {
                    this.physics.remove(this.lamp.getSimulationNode().getIncomingRef(0).getLink().resolveSegment().getFirstPoint());
                    this.physics.remove(this.lamp.getSimulationNode());
                    this.physics.remove(this.lamp.getSimulationNode().getOutgoing(0).getLink().resolveSegment().getLastPoint());
                    this.lamp.setLampForcedOff(false);
                    this.lamp = null;
                }
                // Past this point the switch is running, so the limits, claimed nodes, lamp and
                // all three behaviour injectors are reset before stop.
                if(this.lamp == null || !this.isRunning()) {
                    break;
                }
                ((TrafficAgent) this.getStart()).onSelect(this.savedLeft);
                ((TrafficAgent) this.getEnd()).onSelect(this.savedRight);
                this.physics.remove(this.getStart().getFirstPoint());
                this.physics.remove(this.lamp.getSimulationNode());
                this.physics.remove(this.getEnd().getLastPoint());
                this.lamp.setLampForcedOff(false);
                PathNode toUnlock = this.getStart().getFirstPoint();
                this.getEnd().getLastPoint().setBehaviourInjector(null);
                toUnlock.setBehaviourInjector(null);
                this.getConnector().setBehaviourInjector(null);
                this.stop();
                this.lamp = null;
                break;
            }

        }
    }

    /**
     * Installed on the connector. Only states 2 to 4 let vehicles lock it, and the repairer
     * unlocking it in state 3 starts the repair. A forced unlock of the repairer calls
     * setStarted(true) on it.
     */
    private final Lockable flowListener = new PathListenerAdapter() {
        @Override
        public void unlock(RoadAgent q) {
            if(q == repairer.getTrackSwitch() && state == 3) {
                setState(4);
            }
        }

        @Override
        public boolean tryLock(RoadAgent q) {
            return state == 2 || state == 3 || state == 4;
        }

        @Override
        public void forceUnlock(RoadAgent element) {
            if(element == repairer.getTrackSwitch()) {
                repairer.getTrackSwitch().setStarted(true);
            }
        }
    };

    /**
     * Installed on the end segment's last point: a forced unlock by the repairer in state 5 moves
     * the run to the restore phase.
     */
    private final Lockable exitListener = new PathListenerAdapter() {
        @Override
        public void forceUnlock(RoadAgent q) {
            if(q == repairer.getTrackSwitch() && state == 5) {
                setState(6);
            }
        }
    };

    /**
     * Installed on the start segment's first point: a forced unlock by the repairer in state 2
     * moves the run to the blocking phase.
     */
    private final Lockable approachListener = new PathListenerAdapter() {
        @Override
        public void forceUnlock(RoadAgent q) {
            if(q == repairer.getTrackSwitch() && state == 2) {
                setState(3);
            }
        }
    };

    @Override
    public void start() {
        super.start();
        this.lamps.clear();
        // A lamp qualifies when it is an indexed major node with exactly one way in and one way
        // out, and its simulation node lies within the viewport plus 100 units. The sole incoming
        // segment's first point must have a single exit and allow normal traffic. The sole
        // outgoing segment must end at a node with a sole incoming segment. Neither segment may
        // allow trams.
        for(int i = 0; i < this.world.getVehicles().size(); i++) {
            PathNode element = (PathNode) this.world.getVehicles().get(i);
            if((element instanceof LampPoleSignal)
                    && element.isMajorNode()
                    && element.countOutgoing() == 1
                    && element.countIncoming() == 1) {
                LampPoleSignal lps = (LampPoleSignal)element;
                if(lps.isIndexed() && element.getRotationLength() >= 0) {
                    PathNode simNode = element.getSimulationNode();
                    if(this.world.isInsideViewport( simNode.x, simNode.y, 100.0F )) {
                        PathElement start = Event.findSoleIncoming(simNode);
                        if(start != null
                                && start.getFirstPoint().countOutgoing() == 1
                                && start.isEnabledFor( VehicleSpawner.VehicleType.NORMAL_TRAFFIC )) {
                            PathElement end = Event.findSoleOutgoing(simNode);
                            if(end != null && Event.findSoleIncoming(end.getLastPoint()) != null
                                    && !start.isEnabledFor( VehicleSpawner.VehicleType.TRAM )
                                    && !end.isEnabledFor( VehicleSpawner.VehicleType.TRAM )) {
                                this.lamps.add(lps);
                            }
                        }
                    }
                }
            }
        }
        System.out.println(">>>>>> Broken street lamp potential : " + this.lamps.size());
    }

    @Override
    public boolean advance(float dt) {
        // The hour window wraps midnight: 22.5 and 3.0 pass, while 4.5 and 19.9 do not.
        // super.advance runs only when both earlier checks pass.
        float hr = this.world.getClock().getExactHour();
        // lamps only break while it is dark
        return TrafficSettings.ICON_5.isEnabled()
                && (hr >= 20.0F || hr <= 4.0F)
                && super.advance( dt );
    }

    @Override
    public void begin() {
        this.lamps.clear();
    }

    @Override
    public void finish() {
        this.setState(10);
    }

    @Override
    public boolean isFinished() {
        return this.state == 10;
    }

    @Override
    public void restart() {
        super.restart();
        int nextState;
        if(this.lamps.isEmpty()) {
            nextState = 10;
        } else {
            this.lamp = (LampPoleSignal) GameMath.randomElement(this.lamps);
            nextState = 0;
        }
        this.setState(nextState);
    }

    @Override
    public void tick(float dt) {
        // When the repairer is no longer valid in any state up to 4 other than 1, the switch
        // resets to 0 and state is set to 1 directly. This bypasses setState, so the switch and
        // listeners stay in place and the next tick spawns a new vehicle. In states 5 and 6 the
        // run simply finishes.
        if(this.repairer.getTrackSwitch() != null && !this.repairer.isValid()) {
            if(this.state <= 4 && this.state != 1) {
                this.interpolate(0.0F);
                this.repairer.setTrackSwitch(null);
                this.state = 1;
            } else {
                this.finish();
                return;
            }
        }
        switch( this.state ) {

            case 0: {
                // the lamp flickers at random intervals before going dark
                this.blinkTimer += dt;
                if(this.blinkTimer >= this.blinkInterval) {
                    this.lamp.setLampForcedOff(!this.lamp.isLampForcedOff());
                    this.blinkTimer = 0.0F;
                    this.blinkInterval = GameMath.randomFloat() * 0.5F;
                }
                this.timer += dt;
                if(this.timer >= this.duration) {
                    this.lamp.setLampForcedOff(true);
                    this.setState(1);
                }
                break;
            }

            case 1: {
                // Retries on every tick until a service path to the transition's start exists. The
                // path is then extended over the transition, and the spawned repair vehicle is
                // registered as pending on its start lane.
                PathList flow = (PathList) this.world.getServiceVehicles().findPath(this.getTransitionA().getFirstPoint());
                if(flow != null) {
                    flow.addNode(this.getTransitionA());
                    flow.setWalker(new PathWalker(this.getTransitionB(), VehicleSpawner.VehicleType.SERVICE_VEHICLES));
                    this.repairer.setTrackSwitchFlagged(this.world.getModeController().spawnVehicle(VehicleSpawner.VehicleType.REPAIR_VEHICLE, flow), true);
                    this.world.registerPending(this.repairer.getTrackSwitch(), flow.startLane());
                    this.setState(2);
                    break;
                } else {
                    break;
                }
            }

            case 3: {
                RoadAgent q = this.repairer.getTrackSwitch();
                // Switch progress grows as the repairer nears the marker. For example, a 50 unit
                // transition with the vehicle 20 units away gives 1 - 20/50 = 0.6, clamped to the
                // range 0 to 1.
                float d = 1.0F - (q.getPosition().dst(this.getMarker()) / this.getTransitionA().getLength());
                if(d < 0.0F) {
                    d = 0.0F;
                } else if(d > 1.0F) {
                    d = 1.0F;
                }
                this.interpolate(d);
                break;
            }

            case 4: {
                // Waits out the 12 second repair.
                this.timer += dt;
                if(this.timer >= this.duration) {
                    this.setState(5);
                    break;
                } else {
                    break;
                }
            }

            case 6: {
                this.timer += dt;
                if(this.timer >= this.duration) {
                    this.setState(10);
                    break;
                } else {
                    // Eases the switch back linearly: 0.25 seconds into the 1 second timer gives
                    // 0.75.
                    this.interpolate(1.0F - (this.timer / this.duration));
                    break;
                }
            }

        }
    }
}
