/*
 * Runs a roadwork event as a numbered state machine. restart picks a random plan gathered by
 * start, enterState(1) reserves the segment's nodes and fades in an overlay while tick lowers the
 * lane limit, and tick then spawns a truck whose route runs onto the segment. Path listeners on
 * the segment's nodes advance the machine as the truck stops and as a spawned pedestrian walks a
 * path built beside the lanes, placing cones in state 4 and picking them up in state 6. State 7
 * restores truck and limits, and state 10 releases reservations, listeners and spawned vehicles.
 * The state, candidate, nodes and walker fields are shared by tick, enterState and the listeners,
 * so each listener checks the agent and usually the state before acting.
 */
package app.emergency;

import com.badlogic.gdx.math.Vector2;

import app.map.TrafficSettings;
import app.roads.util.RoadUtils;
import app.game.GameMath;
import app.traffic.TrafficModel;
import app.traffic.base.EventList;
import app.traffic.base.MergeEvent;
import app.traffic.spawn.PathList;
import app.traffic.spawn.PathWalker;
import app.vehicle.ExhaustVehicle;
import app.vehicle.RoadPathActor;
import app.vehicle.SmokingSignal;
import app.vehicle.TrafficAgent;

import agents.PedestrianPath;
import agents.PhysicsVehicle;

import java.util.ArrayList;
import java.util.List;

import se.nornevan.software.trafficbuilder.model.extra.impl.RoadworkOverlay;
import se.nornevan.software.trafficbuilder.model.pathing.PathListenerAdapter;
import se.nornevan.software.trafficbuilder.model.pathing.Lockable;
import se.nornevan.software.trafficbuilder.model.pathing.RoadAgent;
import se.nornevan.software.trafficbuilder.model.pathing.PathType;
import se.nornevan.software.trafficbuilder.model.pathing.SwitchHolder;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;

/**
 * The state starts at 10, so isFinished is true until restart selects a plan and enterState(1)
 * succeeds.
 */
public class PedestrianPathTool extends MergeEvent {
	/** Minimum eligible segment length */
	private static final int MIN_LENGTH = (int) GameMath.scaleDown(2000); 
	/** Scratch for vector math */
	private static final Vector2 SCRATCH = new Vector2();
	/** Limit cap the lanes are faded towards while the work is going on */
	private static final int START_OFFSET = (int) GameMath.kmhToInternal(20);
	/** Slowest working speed */
	private static final int CRAWL_SPEED = (int) GameMath.kmhToInternal(10);

	/** One-time duration for fade animations */
	private float duration;
	/** Elapsed time */
	private float elapsed4;
	/** Work candidate */
	private Plan candidate;
	/** Original limit cap of the work segment */
	private int baseOffset;
	/** Saved driver speed */
	private int savedSpeed;
	/** Pedestrian vehicle walking the work path */
	private PhysicsVehicle walker;

	/** Internal state */
	private int state = 10;
	/** Actual driver vehicle */
	private final SwitchHolder driver = new SwitchHolder();
	/** The lanes of the work segment */
	private final List nodes = new ArrayList();
	/** The special pedestrian path */
	private final PedestrianPath pedestrianPath = (PedestrianPath) PathType.PEDESTRIAN_PATH_ACTUAL.createController();
	/** Route handed to the pedestrian spawner */
	private final PathList route = new PathList(-1);
	/** All available work candidates */
	private final List candidates = new ArrayList();
	/** Overlay drawn over the work segment */
	private final RoadworkOverlay marker = new RoadworkOverlay(null);

	/** Where the driver must locate him self exactly */
	private final Lockable waitListener = new PathListenerAdapter() {
		/**
		 * Start the way back
		 */
		@Override
		public void onStopped(RoadAgent agent) {
			// Fires when the truck halts on candidate.road, where shouldStop below makes it halt;
			// only in state 5, while the truck crawls back after the outward walk, does it start
			// the collecting walk.
			if (agent == driver.getTrackSwitch()) {
				if (state == 5) {
					enterState(6);
				}
			}
		}
		/**
		 * Only for the driver
		 */
		@Override
		public boolean shouldStop(RoadAgent agent) {
			// Only the current truck is held here; other traffic passes, and the listener stays
			// until state 7 or 10 clears it.
			return agent == driver.getTrackSwitch() ? true : false;
		}
	};

	/** Driver entered the work segment */
	private final Lockable endListener = new PathListenerAdapter() {
		@Override
		public void onEnter(RoadAgent agent) {
			// Runs when the truck enters candidate.node's first point, with no state check, so a
			// replacement truck spawned after the old one became invalid triggers it again.
			if (agent == driver.getTrackSwitch()) {
				collectWidths(candidate);
				driver.getTrackSwitch().setActive(false);
			}
		}
	};

	/** Where the driver must locate him self exactly */
	private final Lockable reachedListener = new PathListenerAdapter() {
		/**
		 * Driver reached the end of the segment; start the walk
		 */
		@Override
		public void onStopped(RoadAgent agent) {
			// The state check means only the first stop in state 3 starts the walk; state 5 also
			// removes this listener from the segment end.
			if (state == 3 && agent == driver.getTrackSwitch()) {
				enterState(4);
			}
		}
		/**
		 * Only for the driver
		 */
		@Override
		public boolean shouldStop(RoadAgent agent) {
			return agent == driver.getTrackSwitch() ? true : false;
		}
	};
	
	/** Keep the map clean */
	private final Lockable exitListener = new PathListenerAdapter() {
		/**
		 * Add cones as the pedestrian walks out, remove them on the way back.
		 */
		@Override
		public void onPass(RoadAgent agent) {
			// Every lane-side node built in states 4 and 6 carries this listener: going out a cone
			// is put on the segment the pedestrian is heading to, coming back the most recent cone
			// is removed.
			if (agent == walker) {
				if (state == 4) {
					PathNode node = walker.getTargetSegment();
					marker.addCone(node);
				} else if (state == 6) {
					marker.removeLastCone();
				}
			}
		}
	};
		
	/** Handle the pedestrian turn-arounds */
	private final Lockable turnListener = new PathListenerAdapter() {
		@Override
		public void onPass(RoadAgent agent) {
			// Installed only on the last point of each pedestrian path, the truck's position, so
			// reaching it ends the outward walk (4 to 5) or the collecting walk (6 to 7).
			if (agent == walker) {
				if (state == 4) {
					enterState(5);
				} else if (state == 6) {
					enterState(7);
				}
			}
		}
	};
	
	/** Reserved nodes */
	private final EventList reservations;
	/**
	 * Used for viewport checks, lane buckets, service routes, spawning, and adding or removing the
	 * overlay and signals.
	 */
	private final TrafficModel world;
	
	public PedestrianPathTool(float renderX, float renderY, EventList reservations, TrafficModel world) {
		super(renderX, renderY, world);
		
		this.reservations = reservations;
		this.world = world;
	}
	
	/**
	 * Compute the lane point offset from the node
	 */
	private void computeLanePoint(PathNode node, Vector2 pos) {
		// Builds (0, half the segment width), positive when the plan type is 2 and negative
		// otherwise, rotates it by the node angle and adds the node position. Example: width 8,
		// type 2, angle π/2 turns (0,4) into (-4,0), so a node at (10,10) gives (6,10). Callers
		// pass the shared SCRATCH vector and read it at once.
		pos.set(0, (candidate.type == 2 ? node.resolveSegment().getWidth() : -node.resolveSegment().getWidth() ) / 2);
		pos.rotateRad(RoadUtils.getNodeAngle(node)).add(node);
	}
	
	/**
	 * Switch state
	 * @param state New internal state
	 */
	private void enterState(int state) {
		this.state = state;
		switch (state) {
			case 1: {
				PathElement target = (PathElement) candidate.payload;
				nodes.clear();
				// Steps from the simulation node of the target's first point along outgoing link 0
				// and resolves each target to its segment. The loop continues while the segment's
				// root is the target, so nodes holds the target's sub-segments in driving order.
				// The do-while adds the first one before testing.
				PathElement road = target.getFirstPoint().getSimulationNode().getOutgoing(0).getTarget().resolveSegment();
				do {
					nodes.add((TrafficAgent) road);
					road = road.getLastPoint().getOutgoing(0).getTarget().resolveSegment();
				} while (road.getRoot() == target);
				baseOffset = target.getLimitCap();
				
				// Lock intersections and lanes
				boolean configured = !reservations.contains(candidate.node.getFirstPoint());
				if (configured) {
					for (int i = 0; i < nodes.size(); i++) {
						road = (PathElement) nodes.get(i);
						// Precedence makes this (i == 0 && first point reserved) || last point
						// reserved. The checked set is candidate.node's first point, the first
						// lane's first point and every lane's last point, the same set reserved
						// below and released in state 10.
						if (i == 0 && reservations.contains(road.getFirstPoint()) || reservations.contains(road.getLastPoint())) {
							configured = false;
							break;
						}
					}
				}
						
				// On failure we re-schedule
				if (!configured) {
					// candidate is cleared before enterState(10), so the cleanup there does not
					// release reservations this event never took.
					candidate = null;
					enterState(10);
					resetElapsed();
				} else {
					reservations.add(candidate.node.getFirstPoint());
					for (int i = 0; i < nodes.size(); i++) {
						road = (PathElement) nodes.get(i);
						if (i == 0) {
							reservations.add(road.getFirstPoint());
						}
						reservations.add(road.getLastPoint());
					}
					// Any overlay left from a previous run is detached before the marker is bound
					// to the new target; tick then drives the 30-second fade in state 1.
					releaseCandidate(); // Reset the overlay
					
					marker.highlightNode(target);
					target.setHandler(marker);
					world.addExtra(marker);
					beginAnimation(30.f);
				}
				
				break;
			}
			case 2: {
				// Listen for the driver on the segment
				candidate.node.getFirstPoint().setBehaviourInjector(endListener);
				candidate.node.getLastPoint().setBehaviourInjector(reachedListener);
				candidate.road.setBehaviourInjector(waitListener);
				break;
			}
			case 4: {
				// Hide the truck and let the pedestrian walk out along the lane
				driver.getTrackSwitch().setVisible(false);
				((ExhaustVehicle)driver.getTrackSwitch()).setBlinkState(true, true);
				pedestrianPath.clearPoints();
				pedestrianPath.setPriority(((PathElement)candidate.payload).getPriority());
				pedestrianPath.setSpeed(0);
				
				// The walk starts at the hidden truck, runs along the lane side from the first
				// lane's first point through each lane's last point, returns over the lane nodes'
				// first points in reverse, and ends at the truck. With lanes A and B: truck,
				// side(A.first), side(A.last), side(B.last), B.first, A.first, truck.
				PathNode node = PathType.PEDESTRIAN_PATH_ACTUAL.createAt(driver.getTrackSwitch().getPosition2().x, driver.getTrackSwitch().getPosition2().y).setMajorNode(false);
				pedestrianPath.addPoint(node);
				
				for (int i = 0; i < nodes.size(); i++) {
					PathElement road = (PathElement) nodes.get(i);
					if (i == 0) {
						node = road.getFirstPoint();
						computeLanePoint(node, SCRATCH);
						node = PathType.PEDESTRIAN_PATH_ACTUAL.createAt(SCRATCH.x, SCRATCH.y).setMajorNode(false);
						node.setBehaviourInjector(exitListener);
						pedestrianPath.addPoint(node);
					}
					// Last
					node = road.getLastPoint();
					computeLanePoint(node, SCRATCH);
					node = PathType.PEDESTRIAN_PATH_ACTUAL.createAt(SCRATCH.x, SCRATCH.y).setMajorNode(false);
					node.setBehaviourInjector(exitListener);
					pedestrianPath.addPoint(node);
				}
				
				// Build return path
				for (int i = nodes.size() - 1; i >= 0; i--) {
					PathElement road = (PathElement) nodes.get(i);
					node = PathType.PEDESTRIAN_PATH_ACTUAL.createAt(road.getFirstPoint().x, road.getFirstPoint().y).setMajorNode(false);
					pedestrianPath.addPoint(node);
				}
				
				// Last
				node = PathType.PEDESTRIAN_PATH_ACTUAL.createAt(driver.getTrackSwitch().getPosition2().x, driver.getTrackSwitch().getPosition2().y).setMajorNode(false);
				pedestrianPath.addPoint(node);
				
				// Link nodes
				for (int i = 0; i < pedestrianPath.getPointCount() - 1; i++) {
					// Consecutive points are linked, so the path is one chain from index 0 to its
					// last point, where turnListener waits.
					PathNode.connectNodes(pedestrianPath.getPoint(i), pedestrianPath.getPoint(i+1));
				}

				// Set listener
				pedestrianPath.getLastPoint().setBehaviourInjector(turnListener);
				
				route.clearNodes();
				
				// Spawn the pedestrian
				route.addNode(pedestrianPath);
				// The pedestrian gets a one-element route holding only this path; walker is what
				// exitListener and turnListener compare against.
				walker = (PhysicsVehicle) world.getModeController().spawnVehicle(VehicleSpawner.VehicleType.PEDESTRAIN, route);
				walker.setActive(false);
				walker.refreshRange();
				world.addSignal(walker);
				break;
			}
			case 5: {
				// reachedListener is removed so the truck no longer halts at the segment end. It
				// crawls at CRAWL_SPEED toward waitListener on candidate.road while the overlay
				// shows at full alpha.
				walker = null;
				candidate.node.getLastPoint().setBehaviourInjector(null);
				// Overwrites the speed saved in state 2; state 7 and state 10 restore whatever is
				// held here.
				savedSpeed = driver.getTrackSwitch().getMaxSpeed();
				driver.getTrackSwitch().setMaxSpeed(CRAWL_SPEED);
				marker.setAlphas(1.f, 1.f);
				driver.getTrackSwitch().setVisible(true);
				break;
			}
			case 6: {
				// Smoke switched on by tick in state 5 is turned off before the collecting walk.
				if (((SmokingSignal)driver.getTrackSwitch()).getSmoke() != null) {
					((SmokingSignal)driver.getTrackSwitch()).setSmoking2(false);
				}
				pedestrianPath.clearPoints();
				pedestrianPath.setPriority(((PathElement)candidate.payload).getPriority());
				pedestrianPath.setSpeed(0);
				
				// Mirrors state 4 in reverse order. With lanes A and B: truck, side(B.last),
				// side(A.last), side(A.first), A.last, B.last, truck, so cones are removed from
				// the far end backwards.
				PathNode node = PathType.PEDESTRIAN_PATH_ACTUAL.createAt(driver.getTrackSwitch().getPosition2().x, driver.getTrackSwitch().getPosition2().y).setMajorNode(false);
				pedestrianPath.addPoint(node);
				
				// Walk the lane backwards, collecting the cones
				for (int i = nodes.size() - 1; i >= 0; i--) {
					PathElement road = (PathElement) nodes.get(i);
					node = road.getLastPoint();
					computeLanePoint(node, SCRATCH);
					node = PathType.PEDESTRIAN_PATH_ACTUAL.createAt(SCRATCH.x, SCRATCH.y).setMajorNode(false);
					node.setBehaviourInjector(exitListener);
					pedestrianPath.addPoint(node);
					if (i == 0) {
						node = road.getFirstPoint();
						computeLanePoint(node, SCRATCH);
						node = PathType.PEDESTRIAN_PATH_ACTUAL.createAt(SCRATCH.x, SCRATCH.y).setMajorNode(false);
						node.setBehaviourInjector(exitListener);
						pedestrianPath.addPoint(node);
					}
				}
				
				// Build return path
				for (int i = 0; i < nodes.size(); i++) {
					PathElement road = (PathElement) nodes.get(i);
					node = PathType.PEDESTRIAN_PATH_ACTUAL.createAt(road.getLastPoint().x, road.getLastPoint().y).setMajorNode(false);
					pedestrianPath.addPoint(node);
				}
				
				// Last
				node = PathType.PEDESTRIAN_PATH_ACTUAL.createAt(driver.getTrackSwitch().getPosition2().x, driver.getTrackSwitch().getPosition2().y).setMajorNode(false);
				pedestrianPath.addPoint(node);
				
				// Link nodes
				for (int i = 0; i < pedestrianPath.getPointCount() - 1; i++) {
					PathNode.connectNodes(pedestrianPath.getPoint(i), pedestrianPath.getPoint(i+1));
				}
				
				// Set listener
				pedestrianPath.getLastPoint().setBehaviourInjector(turnListener);
				
				// Flush route list
				while (route.size() > 0) {
					// Emptying the route first means the spawned pedestrian follows only the
					// collecting path.
					route.removeAt(0);
				}
				
				// Spawn the pedestrian
				route.addNode(pedestrianPath);
				walker = (PhysicsVehicle) world.getModeController().spawnVehicle(VehicleSpawner.VehicleType.PEDESTRAIN, route);
				walker.setActive(false);
				walker.refreshRange();
				world.addSignal(walker);
				break;
			}
			case 7: {
				// Restore state
				walker = null;
				// Widths, listeners, truck settings and the lane cap are restored here, but
				// candidate and its reservations are kept; the next tick enters state 10, which
				// releases them.
				restoreWidths(candidate);
				candidate.road.setBehaviourInjector(null);
				candidate.node.getFirstPoint().setBehaviourInjector(null);
				candidate.node.getLastPoint().setBehaviourInjector(null);
				
				// Restore truck
				driver.getTrackSwitch().setMaxSpeed(savedSpeed);
				((ExhaustVehicle)driver.getTrackSwitch()).setBlinkState(false, false);
				((SmokingSignal)driver.getTrackSwitch()).setEnabled2(false);
				driver.getTrackSwitch().setActive(true);
				applyOffset(baseOffset);
				
				// Overlay anim
				marker.setAlphas(0, 1.f);
				// The overlay starts at alpha (0, 1) and fades over 70 seconds; advance keeps
				// returning false until it is detached.
				marker.startFadeOut(70f);
				
				break;
			}
			case 10: {
				// Non-null when coming from state 7 or from finish during a run. nodes still holds
				// this plan's lanes, so the released set matches the one reserved in state 1.
				if (candidate != null) {
					restoreWidths(candidate);
					candidate.road.setBehaviourInjector(null);
					candidate.node.getFirstPoint().setBehaviourInjector(null);
					candidate.node.getLastPoint().setBehaviourInjector(null);
					reservations.remove(candidate.node.getFirstPoint());
					for (int i = 0; i < nodes.size(); i++) {
						PathElement road = (PathElement) nodes.get(i);
						if (i == 0) {
							reservations.remove(road.getFirstPoint());
						}
						reservations.remove(road.getLastPoint());
					}
					
					candidate = null;
				}
				// The truck is restored whether or not the job finished, and the holder is cleared
				// so tick stops checking it.
				if (driver.getTrackSwitch() != null) {
					driver.getTrackSwitch().setMaxSpeed(savedSpeed);
					driver.getTrackSwitch().setVisible(true);
					((ExhaustVehicle)driver.getTrackSwitch()).setBlinkState(false, false);
					((SmokingSignal)driver.getTrackSwitch()).setEnabled2(false);
					((SmokingSignal)driver.getTrackSwitch()).setSmoking2(false);
					driver.getTrackSwitch().setActive(true);
					driver.setTrackSwitch(null);
				}
				// A pedestrian still walking, for example after finish mid-walk, is taken out of
				// the world's signals.
				if (walker != null) {
					world.getSignals().remove(walker);
					walker = null;
				}
				
				// If nodes is empty, applyOffset changes nothing.
				marker.clearCones();
				applyOffset(baseOffset);
				break;
			}
		}
	}
	
	/**
	 * Add a single segment to our candidate pool
	 */
	private boolean tryAddCandidate(PathElement path) {
		// We only support basic types
		if (!(path instanceof RoadPathActor)) {
			return false;
		} 
		// Must be in the view port
		if (!world.isInsideViewport(path.getFirstPoint().x, path.getFirstPoint().y, 100)) {
			return false;
		}	
		if (!world.isInsideViewport(path.getLastPoint().x, path.getLastPoint().y, 100)) {
			return false;
		}
		// Verify segment length
		if (path.getLength() < MIN_LENGTH) {
			return false;
		}
		
		// Already used / in repair
		if (path.getHandler() != null) {
			return false;
		}
		// Free nodes
		if (path.getFirstPoint().countOutgoing() != 1 || path.getFirstPoint().countIncoming() != 1 || path.getLastPoint().countOutgoing() != 1 || path.getLastPoint().countIncoming() != 1) {
			return false;
		}
		// No connections allowed
		if (!path.getConnections().isEmpty()) {
			return false;
		}
		
		// Runs only after every filter passes; a null plan rejects the segment. The kept payload
		// is read back later for the limit cap, priority and length.
		Plan plan = planSplit(path);
		if (plan != null) {
			plan.payload = path;
			candidates.add(plan);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Collect the work candidates
	 */
	@Override
	public void start() {
		super.start();
		candidates.clear();
		// Every non-null lane bucket is scanned; candidates are rebuilt on each start and their
		// count is printed to standard output.
		for (int i = 0; i < world.getLaneBuckets().length; i++) {
			ArrayList lane = world.getLaneBuckets()[i];
			if (lane != null) {
				for (int j = 0; j < lane.size(); j++) {
					tryAddCandidate((PathElement) lane.get(j));
				}
			}
		}
		System.out.println(">>>>>> Surface work potential = " + candidates.size());
	}
	
	@Override
	public boolean advance(float delta) {
		// Needs the ICON_7 setting and the inherited advance. Even then it returns true only while
		// the overlay is not attached to a path.
		if (TrafficSettings.ICON_7.isEnabled() && super.advance(delta)) {
			return marker.getPath() == null;
		}
		return false;
	}
	
	@Override
	public void begin() {
		// Drops the pool, so a restart without a new start goes straight to state 10.
		candidates.clear();
	}
	
	@Override
	public void finish() {
		// Cleanup runs first, then the overlay is detached from its target and removed from the
		// world.
		enterState(10);
		releaseCandidate();
	}
	
	@Override
	public boolean isFinished() {
		return state == 10;
	}
	
	/**
	 * Delete and clean up
	 */
	private void releaseCandidate() {
		// The overlay counts as attached while it has a path; with none, nothing is done.
		if (marker.getPath() != null) {
			marker.getPath().setHandler(null);
			marker.highlightNode(null);
			world.removeExtra(marker);
			marker.setAlphas(0, 0);
		}
	}

	@Override
	public void restart() {
		super.restart();
		
		// An empty pool ends the event at once; otherwise a random plan goes to state 1, which may
		// itself fall back to 10.
		if (candidates.isEmpty()) {
			enterState(10);
		} else {
			candidate = (Plan) GameMath.randomElement(candidates);
			enterState(1);
		}
	}
	

	/**
	 * Apply a limit cap to all lanes of the work segment
	 * @param distance The cap
	 */
	private void applyOffset(int distance) {
		for (int i = 0; i < nodes.size(); i++) {
			TrafficAgent agent = (TrafficAgent) nodes.get(i);
			// Each lane receives the same cap through onSelect.
			agent.onSelect(distance);
		}
	}

	/**
	 * One time setup
	 * @param seconds Duration in game seconds
	 */
	private void beginAnimation(float seconds) {
		// The clock only starts; tick advances elapsed4 in state 1 and compares it against
		// duration.
		duration = seconds;
		elapsed4 = 0;
	}
	
	@Override
	public void tick(float delta) {
		// If the held truck is no longer valid, states up to 4 are set to 2 without enterState, so
		// the listeners stay installed and case 2 below tries to spawn a replacement in this same
		// call. From state 5 on nothing changes.
		if (driver.getTrackSwitch() != null && !driver.isValid()) {
			// Driver died
			if (state <= 4) {
				// Spawn a new one
				state = 2;
			}
		}
		
		int limit = START_OFFSET;
		float alpha = 0;
		
		switch (state) {
			case 1:
				// Fade in the overlay and lower the lane limit
				elapsed4 += delta;
				
				alpha = elapsed4 / duration;
				// alpha is clamped to 1 because elapsed4 overshoots duration on the last frame.
				if (alpha > 1.f) {
					alpha = 1.f;
				}
				
				marker.setAlphas(alpha, 0);
				
				// Interpolates from baseOffset at alpha 0 to START_OFFSET at alpha 1. If
				// START_OFFSET were 20 and baseOffset 50, alpha 0.5 gives 20 + 15 = 35.
				limit = limit + (int) ((baseOffset - limit) * (1 - alpha));
				applyOffset(limit);
				
				// Done
				if (elapsed4 > duration) {
					enterState(2);
				}
				break;
			case 5: {
				// Sums the lengths of lanes after the truck's current lane, walking back from the
				// last one, plus getPathDistance on the current lane. That sum and a size term are
				// subtracted from the segment length. Example: length 100, lanes 40 and 60, truck
				// on the first with distance 10, radius 5, length 4: 60 + 10 + 3 = 73, giving 27.
				float len = ((PathElement)candidate.payload).getLength();
				
				PathElement current = driver.getTrackSwitch().getCurrentNode();
				alpha = 0;
				for (int i = nodes.size() - 1; i >= 0; i--) {
					if (nodes.get(i) == current) {
						alpha += driver.getTrackSwitch().getPathDistance();
						break;
					} else {
						alpha += ((TrafficAgent)nodes.get(i)).getLength();
					}
				}
		
				alpha = len - (alpha + (driver.getTrackSwitch().getRadius() - driver.getTrackSwitch().getLength() + 2));
				// Only a positive result turns smoke on and is passed to fillRenderData.
				if (alpha > 0) {
					((SmokingSignal)driver.getTrackSwitch()).setSmoking2(true);
					marker.fillRenderData(alpha);
				}
				break;
			}
			case 2: {
				// Must have a way to spawn
				PathList path = (PathList) world.getServiceVehicles().get(candidate.node.getLastPoint());
				if (path != null) {
					// Append path
					PathElement road = candidate.node;
					// Appends each segment after candidate.node up to and including
					// candidate.road, stopping at the segment that follows it; that segment then
					// seeds the PathWalker.
					do {
						if (road != candidate.node) {
							path.addNode(road);
						}
						road = road.getLastPoint().getOutgoing(0).getTarget().resolveSegment();
					} while (road != candidate.road.getOutgoing(0).getTarget().resolveSegment());
					
					// Spawn
					path.setWalker(new PathWalker(road, VehicleSpawner.VehicleType.NORMAL_TRAFFIC));
					// The truck is spawned flagged and registered as pending on the route's start
					// lane, then state 3 waits for reachedListener.
					driver.setTrackSwitchFlagged(world.getModeController().spawnVehicle(VehicleSpawner.VehicleType.ASPHALT_TRUCK, path), true);
					savedSpeed = driver.getTrackSwitch().getMaxSpeed();
					world.registerPending(driver.getTrackSwitch(), path.startLane());
					enterState(3);
				}
				break;
			}
			case 7:
				// After cleanup this falls through to the empty cases; states 3, 4 and 6 have no
				// per-frame work.
				enterState(10);
			case 3:
			case 4:
				// Handled by listeners
				break;
		}
	}

}
