/*
 * Drives one vehicle along a route of path elements and decides its speed each frame. startRoute
 * has to run first: it sets the route, the first target point, the spawn position and the speed
 * thresholds that the other methods read. After that, scanAhead writes lane reservation entries
 * for the connections up to 400 units ahead. steer reads those entries back in the same order and
 * offers nodes, claimed agents, cached routes, lanes and overtake points to the shared sensor, and
 * then updateSpeed turns the sensor's best cost and distance into a new speed. updateVelocity
 * bends velocity toward the target point, and move adds it to the position, turns the actor and
 * passes lanes and target points. finishRoute and onRemoved give back every reservation, claim and
 * waiting cost the agent holds.
 */
package se.nornevan.software.trafficbuilder.model.pathing;

import app.ui.anim.Binding;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import app.game.GameMath;
import app.pool.Effectable;
import app.pool.FrameObjectPool;
import app.pool.ObjectPool;
import app.pool.PathNodePool;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.model.environment.Sky;
import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;
import se.nornevan.software.trafficbuilder.model.logic.geom.Bounds;
import se.nornevan.software.trafficbuilder.model.logic.geom.EmptyBounds;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
import app.traffic.spawn.PathSequence;
import app.traffic.DrawContext;
import app.traffic.Positioned;
import app.traffic.TrafficModel;
import app.trafficlight.VehicleGroup;
import norverix.Strings;

import java.util.ArrayList;
import java.util.List;

public abstract class RoadAgent implements Positioned, Effectable {

    /**
     * Scratch vector shared by every instance, used in move and updateVelocity; its contents mean
     * something only inside a single call.
     */
    private static final Vector2 tmpVector = new Vector2();
    /**
     * Speed threshold for 5 km/h in internal units; setDepth uses it to tell moving from idle.
     */
    private static final float baseSpacing = (float) GameMath.kmhToInternal(5.0);
    /**
     * Distance to the target point at the previous trackTarget call; advanceToSegment sets it to
     * -1, so the overshoot test is skipped on the first frame after the target changes.
     */
    private float lastDistance;
    /**
     * Index of the current node in the route; every getNodeAt offset is counted from it.
     */
    private int segmentIndex;
    /**
     * Set by updateLevels as the current node's cost at segmentSlot plus the distance to the
     * target point, minus the agent length.
     */
    private float pathDistance;
    private float heading;
    private float steerGain;
    private boolean finished;
    private boolean active;
    private boolean transformDirty;
    /**
     * Number of Claim entries in queue that are in use; advanceLane and applyNode set it.
     */
    private int claimCount;
    /**
     * Environment count recorded at the last refreshRange; setDepth refreshes when the environment
     * reports a different value.
     */
    private int rangeStamp;
    private PathElement currentNode;
    private RoadSegment currentLane;
    /**
     * Index into the current node's connections of the first lane not yet passed; applyNode resets
     * it to 0 for each new node.
     */
    private int laneIndex;
    /**
     * readyDistance seen by the previous checkArrival call, or -1 when there is none yet.
     */
    private float lastRange;
    private boolean yielding;
    /**
     * slowSpeed, nearRange and farRange come from the context descriptor in startRoute and serve
     * as the bands on sensor.bestCost in updateSpeed.
     */
    private int slowSpeed;
    private int nearRange;
    private int farRange;
    /**
     * Speed at the moment a braking ramp began; updateSpeed scales it by how much of the gap
     * remains.
     */
    private float brakeSpeed;
    protected float accelRate;
    /**
     * Grows by iGain while the agent stands with an active sensor; above 0.5 it sets yielding.
     * shouldYield compares it between agents.
     */
    private float waitTime;
    /**
     * Random factor in [-1, 1) times scale, returned by getJitterX and scaled by node speed into
     * jitterX.
     */
    private float lateralOffset;
    /**
     * Point this agent blocked in reserveTarget; it is released once the agent is farther from it
     * than radius minus length.
     */
    private PathNode reservedSegment;
    /**
     * Random factor in [-1, 1) times scale, returned by getJitterY and scaled by node speed into
     * offsetY.
     */
    private float jitterY;
    /**
     * lateralOffset times the node speed, added to the x of every target point the agent steers
     * at.
     */
    private float jitterX;
    private RouteListener routeListener;
    private boolean enabled;
    private boolean braking;
    private float idleTime;
    /**
     * jitterY times the node speed, added to the y of every target point the agent steers at.
     */
    private float offsetY;
    /**
     * Changes like idleTime but has no floor at zero, so it can go negative; decayOdometer lowers
     * it further.
     */
    private float odometer;
    /**
     * Cap on speedLimit taken from the context type in startRoute; getMaxSpeed and setMaxSpeed
     * read and write this same field.
     */
    private int priority;
    /**
     * Set when updateLevels has already worked out levels near the end of a node; applyNode then
     * keeps those levels and clears the flag.
     */
    private boolean transitionPending;
    protected float speedLimit;
    private int baseLevel;
    /**
     * Speed limit of the current node, copied in applyNode and in considerNode; steer builds
     * speedLimit from it.
     */
    private float reactionDistance;
    private int maxLevel;
    protected float spacing;
    private int levelGap;
    protected float speed;
    /**
     * Last unlinked node the agent left; isWaitingAt checks the light at its last point.
     */
    private PathElement previousNode;
    private float previousSpeed;
    private boolean started;
    private boolean removed;
    private ObjectPool removalListener;
    private PathSequence route;
    /**
     * Non-routable node ahead that carries this agent's stopping distance as added cost; only one
     * is held at a time.
     */
    private PathElement waitingNode;
    /**
     * Point the agent steers toward inside the current node; finishRoute sets it to null, and
     * trackTarget then stops.
     */
    private PathNode targetSegment;
    /**
     * Index of targetSegment among the current node's points.
     */
    private int segmentSlot;
    protected final Vector2 position = new Vector2();
    /**
     * Rear point of the agent; move keeps it one length behind position unless a pivot is set.
     */
    protected Vector2 renderPosition = new Vector2();
    /**
     * When non-null, move pins the render position to this vector instead of trailing it behind
     * position.
     */
    private Vector2 pivot = null;
    protected float scale = 1;
    protected final Vector2 velocity = new Vector2();
    private int generation = 0;
    /**
     * Lane occupants met by advanceLane; cleared in applyNode.
     */
    private final List claimedAgents = new ArrayList<>();
    /**
     * Claims on other agents. ensureClaims only ever adds to it, so entries are reused rather than
     * removed and can hold a null agent.
     */
    private final List queue = new ArrayList<>();
    /**
     * Per-frame reservation entries. scanAhead writes them and steer reads them by index in the
     * same order.
     */
    private final FrameObjectPool laneReservation = new PathNodePool();
    /**
     * getRadius divided by speedLimit, set in scanAhead; steer adds it to waitEase.
     */
    private float waitingForce = 0;
    /**
     * bestCost when the current braking ramp began, or -1 when no ramp is running.
     */
    private float lastMark = -1;
    protected final SearchNode sensor = new SearchNode();
    /**
     * Agent this one follows; updateSpeed sets it when a state 7 source is close, and
     * considerAgent skips it.
     */
    private final SwitchHolder leadClaim = new SwitchHolder();
    private final VehicleSpawner.VehicleType config;
    protected final int length;
    protected WeatherEffect environment;
    protected final Group actor;
    protected final Group group;
    private SegmentQueue queueTracker;
    protected final Binding context;
    /**
     * Offset added to the render position on each move; updateVelocity sets it to six times
     * (position minus render position).
     */
    protected final Vector2 tailPosition;
    /**
     * Random tie-breaker in [0, 0.1) that shouldYield adds to waitTime when two agents have waited
     * equally long.
     */
    private float randomOffset;

    /**
     * Called from applyNode when the agent enters an unlinked node from a node that is linked or
     * whose first point is light-controlled.
     */
    public interface RouteListener {

        public void onRouteStep(final RoadAgent agent, final PathElement oldNode, final PathElement newNode);
    }

    /**
     * actor and group refer to the same VehicleGroup, so changes made through either one apply to
     * both.
     */
    public RoadAgent(final VehicleSpawner.VehicleType config, final WeatherEffect environment, final int length, boolean deep, final Binding context) {
        this.config = config;
        this.length = length;
        this.environment = environment;
        this.actor = new VehicleGroup();
        this.group = this.actor;
        this.queueTracker = new SegmentQueue();
        this.context = context;
        this.tailPosition = new Vector2();
        this.randomOffset = (float)Math.random() * 0.1f;
    }

    @Override
    public void setPool(final ObjectPool objectPool) {
        this.removalListener = objectPool;
    }


    @Override
    public void setDepth(final float iGain) {
        if (environment != null && environment.isDifferentFrom(rangeStamp)) {
            refreshRange();
        }

        if (speed > baseSpacing) {
            idleTime -= iGain * 2.5f;
            odometer -= iGain * 2.5f;
            if (idleTime < 0) {
                idleTime = 0;
            }
        } else {
            idleTime += iGain;
            odometer += iGain;
        }
    }


    public boolean isEnabled() {
        return enabled;
    }

    public void onEnvironmentChange(final Sky sky) {
    }

    public void drawDriver(final DrawContext context) {
    }

    public void drawGhost(final int pass, final DrawContext context) {
    }

    public void drawOverlay(final int pass, final DrawContext context) {
    }

    /**
     * By default the front pass draws the same overlay as drawOverlay.
     */
    public void drawFront(final int pass, final DrawContext context) {
        drawOverlay(pass, context);
    }


    public abstract float getHalfWidth();

    public Bounds getShape(final boolean full) {
        return EmptyBounds.getInstance();
    }

    public Bounds getShapeNow() {
        return getShape(true);
    }

    public Bounds getShapeCopy(final boolean full) {
        return getShape(full);
    }

    public abstract float getLength();

    public float getExtent() {
        return getLength();
    }


    /**
     * Treats a lane whose best vehicle is another agent as a conflict. It runs only when the
     * context is readable and the node is not skipped for being closed. Example: entry goalCost
     * 500 and best side goalCost 400 give paceDelta 500 - 280 = 220, and timeBuffer is the other
     * agent's speed times max(0.2, 0.5). Returns true only if the sensor takes the candidate;
     * otherwise a paceDelta within farRange still lowers speedLimit to the other agent's limit.
     */
    private boolean considerConflict(final PathElement pathNode, final RoadSegment segment, final NodeCostEntry entry) {
        if (context.isReadable() && !(context.getHandler().slowsNearClosedNodes() && pathNode.isClosed())) {
            if (segment.getBestVehicle() != this && !segment.isChosenNode(pathNode)) {
                final float paceDelta = entry.goalCost - (segment.getBestSide().goalCost * 0.7f);
                final float timeBuffer = segment.getBestVehicle().getSpeed() * Math.max(0.2f, entry.goalCost / 1000f);
                if (sensor.relax(4, paceDelta, timeBuffer, segment.getBestVehicle())) {
                    return true;
                }

                if (paceDelta <= farRange) {
                    speedLimit = Math.min(speedLimit, segment.getBestVehicle().speedLimit);
                }
            }
        }

        return false;
    }

    /**
     * A closed node counts as 0 unless the handler counts closed nodes; otherwise the lane's own
     * count for that node is used.
     */
    private int laneCost(final RoadSegment segment, final PathElement node) {
        if (node.isClosed() && !context.getHandler().countsClosedNodes()) {
            return 0;
        }

        return segment.getCountFor(node);
    }

    private void releaseReservedSegment() {
        if (reservedSegment != null) {
            reservedSegment.setBlocked(false);
            reservedSegment = null;
        }
    }

    /**
     * steer treats the lane as a stop when this returns false, or when the lane has a positive
     * count. The iGain argument is the waitEase margin from steer, not a time step.
     */
    private boolean shouldYield(final RoadSegment segment, final PathElement pathNode,
        final NodeCostEntry entry, final float iGain) {
        if (pathNode.isClosed() && !context.getHandler().queuesOnClosedNodes()) {
            return true;
        }

        // The best side started later than our start cost plus the margin.
        if (segment.getBestSide().startCost > (entry.startCost + iGain)) {
            return true;
        }

        if (segment.getBestVehicle().sensor.isDone()) {
            return true;
        }

        // The other agent's best cost is within the best side's goal cost, so waiting times
        // decide.
        if (segment.getBestVehicle().sensor.bestCost <= segment.getBestSide().goalCost) {
            // Breaks an exact tie: this agent adds its full randomOffset and the other adds half
            // of its own. Example: both at 1.0 with offsets 0.06 and 0.08 become 1.06 and 1.04, so
            // the other has waited less and this returns true.
            if (segment.getBestVehicle().waitTime == waitTime) {
                waitTime = waitTime + randomOffset;
                segment.getBestVehicle().waitTime += segment.getBestVehicle().randomOffset / 2;
            }

            if (segment.getBestVehicle().waitTime < this.waitTime) {
                return true;
            } else if (laneIndex > 0) {
                return true;
            }

            return false;
        } else if (segment.getBestSide().startCost + segment.getBestVehicle().waitingForce < entry.startCost - iGain) {
            return true;
        }

        return false;
    }

    private float getMinGap() {
        return 20;
    }

    /**
     * Radius plus the fixed 20-unit gap; reserveNext and releaseWaitingNode add and subtract this
     * same amount.
     */
    private float getStoppingDistance() {
        return getRadius() + getMinGap();
    }

    /**
     * Stores the agent in leadClaim with no flag; passing null, as clearFollow does, drops the
     * leader. braking takes the value of canBeFollowed.
     */
    private void followAgent(final RoadAgent agent) {
        braking = canBeFollowed();
        leadClaim.setTrackSwitchFlagged(agent, false);
    }

    /**
     * Picks the new speed from the sensor's best cost and distance; only the first band that
     * matches applies. Example: accelRate 2, speed 10 and topSpeed 20 give an acceleration step of
     * 10 + 2 * (1 - 0.5) = 11. A braking ramp that starts at cost 100 and speed 10 gives 5 once
     * the cost reaches 50.
     */
    private void updateSpeed(final float iGain) {
        float grade = speed;

        // Starts following the sensor's source when its state is 7, it is within 200 and following
        // is allowed, unless it is already the leader.
        if (sensor.getState() == 7 && sensor.bestCost < 200 && context.getHandler().allowsFollowing()) {
            if (!leadClaim.isValid() || ((RoadAgent)sensor.source) != leadClaim.getTrackSwitch()) {
                followAgent((RoadAgent)sensor.source);
            }
        }

        // topSpeed is never below the current speed, so speed / topSpeed stays at or below 1
        // whenever topSpeed is positive.
        final float topSpeed = Math.max(speed, speedLimit);
        // Stop zone: the larger of slowSpeed and one step of travel at topSpeed. Example: topSpeed
        // 30 and iGain 0.5 give 15 when slowSpeed is lower.
        final float wake = Math.max(slowSpeed, topSpeed * iGain);

        if (sensor.bestCost < wake) {
            if (context.getHandler().slowsNearClosedNodes() && sensor.source instanceof RoadAgent &&
                    (((RoadAgent) sensor.source).getCurrentNode().isClosed() ||
                            getCurrentNode().isClosed())) {
                lastMark = -1;
                // Slows gradually near closed nodes instead of stopping. Example: accelRate 0.1
                // and iGain 1/60 remove 0.1 per frame.
                grade = speed - (accelRate * iGain * 60);
                sensor.pendingState = 3;
            } else {
                lastMark = -1;
                sensor.pendingState = 1;
                grade = 0f;
            }
        } else if (sensor.bestCost > nearRange && sensor.bestDistance > speed) {
            lastMark = -1;
            grade = Math.min(speed + (accelRate * (1 - speed / topSpeed)), topSpeed);
            sensor.pendingState = 2;
        } else if (sensor.bestCost > slowSpeed && sensor.bestDistance > speed && sensor.bestDistance > 0.2f) {
            lastMark = -1;
            // Approaches in proportion to the gap: 40% of the best distance, capped at topSpeed.
            grade = Math.min(sensor.bestDistance * 0.4f, topSpeed);
            sensor.pendingState = 2;
        } else if (sensor.bestCost > nearRange && speed <= 60 && sensor.bestDistance == 0) {
            lastMark = -1;
            grade = Math.min(speed + (accelRate * (1 - speed / topSpeed)), topSpeed);
            sensor.pendingState = 2;
        } else if (sensor.bestCost < farRange * (speed / topSpeed) && sensor.bestDistance < speed) {
            // A ramp starts on its first frame or when the sensor state changes; the speed and
            // cost at that moment become the reference for the ratio below.
            if (lastMark == -1 || sensor.previousState != sensor.state) {
                brakeSpeed = speed;
                lastMark = sensor.bestCost;
            }

            grade = Math.min((sensor.bestCost / lastMark) * brakeSpeed, speed);
            sensor.pendingState = 3;
        } else if (sensor.bestCost > farRange && sensor.bestCost > farRange * (speed / topSpeed)) {
            lastMark = -1;
            grade = Math.min(speed + (accelRate * (1 - speed / topSpeed)), topSpeed);
            sensor.pendingState = 2;
        } else {
            lastMark = -1;
        }

        if (isBraking()) {
            // Braking takes off at least two accelRate steps more.
            grade = Math.min(grade, (speed - (accelRate * 2)));
        }

        if (grade < 0) {
            grade = 0;
        } else if (grade > speedLimit) {
            // Above the limit, the speed drops by one accelRate from the lower of speed and grade.
            // Example: speed 30, grade 32 and limit 25 give 29.
            grade = Math.min(speed, grade) - accelRate;
        }

        // previousSpeed is what isSlowing compares against.
        previousSpeed = speed;
        speed = grade;

        if (speed == 0) {
            // A standing agent tells an open point source that it has left, unless it is braking.
            if (sensor.isOpen() && !isBraking() && sensor.source instanceof PathNode) {
                ((PathNode)sensor.source).notifyExit(this);
            }

            if (sensor.isActive()) {
                // Waiting for more than half a time unit marks the agent as yielding; isBlocked
                // then stops treating stop-controlled points as blocking.
                yielding = waitTime > 0.5f;

                // Drops the leader while yielding at an unsignalized point, when the handler
                // breaks deadlocks and the agent is not braking.
                if (yielding && !braking && context.getHandler().breaksDeadlocks() && sensor.source instanceof PathNode) {
                    if (((PathNode)sensor.source).isUnsignalized()) {
                        clearFollow();
                    }
                }

                waitTime += iGain;
            }
        }
    }

    public void resetWait() {
        yielding = false;
        waitTime = 0;
    }

    public float getWaitTime() {
        return waitTime;
    }

    public float getIdleTime() {
        return idleTime;
    }

    public float getOdometer() {
        return odometer;
    }

    /**
     * Lowers the odometer directly, with no floor.
     */
    public void decayOdometer(float delta) {
        this.odometer -= delta;
    }

    /**
     * currentLane is null once laneIndex passes the last connection, which ends the loops in
     * advanceLanes and advanceToSegment.
     */
    private void refreshCurrentLane() {
        currentNode = getCurrentNode();
        currentLane = currentNode != null && currentNode.getConnections().size() > laneIndex
                ? (RoadSegment)currentNode.getConnections().get(laneIndex)
                : null;
    }

    /**
     * Returns the second argument divided by the first, so ratio(20, 10) is 0.5; a zero first
     * argument follows float division.
     */
    private float ratio(final float remainingTime, final float netTimeLimit) {
        return netTimeLimit / remainingTime;
    }


    /**
     * Only for the root agent: passes lanes one after another while the lane's cost at the current
     * node exceeds pathDistance. The recursion ends when that test fails or currentLane becomes
     * null.
     */
    private void advanceLanes(final float iGain) {
        if (isRoot() && currentLane != null && currentNode != null
                && currentLane.getCost(currentNode) > pathDistance) {
            advanceLane();
            advanceLanes(iGain);
        }
    }

    /**
     * Grows queue to at least count entries and never shrinks it.
     */
    private void ensureClaims(final int count) {
        for (int size = queue.size(); size < count; size++) {
            queue.add(new Claim());
        }
    }

    /**
     * Steps laneReservation to its next frame, claims the lane's occupant if it is another agent,
     * leaves the lane, queues it in queueTracker for checkArrival, and moves to the next lane.
     */
    private void advanceLane() {
        laneReservation.nextFrame();

        if (currentLane.isOccupied()) {
            // The occupant is read before leave is called, so the claim records who held the lane.
            RoadAgent occupant = currentLane.getOccupant();

            if (occupant == this) {
                occupant = null;
            }

            if (occupant != null) {
                // The pre-increment makes claimCount - 1 the index of the entry just ensured.
                ensureClaims(++claimCount);
                ((Claim)queue.get(claimCount - 1)).setTrackSwitchFlagged(occupant, true);
                claimedAgents.add(occupant);
            }

            currentLane.leave(this);
        }

        queueTracker.enqueue(context.getHandler().countsClosedNodes(), currentLane, currentNode, this);
        laneIndex++;
        refreshCurrentLane();
    }

    /**
     * Offers another agent to the sensor as kind 7 when we can brake, else kind 4. The leader,
     * unstarted agents and agents too many levels away are skipped, and so are finished agents
     * unless we can brake and following is allowed.
     */
    private boolean considerAgent(final PathElement pathNode, final RoadAgent agent, final boolean weCanBrake, final boolean upperLevel) {
        if (leadClaim.isValid() && leadClaim.getTrackSwitch() == agent) {
            return false;
        }

        if (agent.isFinished() && (!weCanBrake || !context.getHandler().allowsFollowing())) {
            return false;
        }

        if (!agent.isStarted()) {
            return false;
        }

        if (getBaseLevel() != agent.getBaseLevel() && Math.abs(getBaseLevel() - agent.getBaseLevel()) > levelGap) {
            return false;
        }

        // Gap to the other agent's center, less its half width, our length and 80 more when
        // braking. Example: 300 - 80 - 10 - 40 = 170.
        float timeRemaining = position.dst(agent.getCenter()) - (weCanBrake ? 80 : 0) - agent.getHalfWidth() - getLength();

        if (upperLevel) {
            timeRemaining += 12;
        }

        // Within the midpoint of near and far, the speed cap takes the other agent's limit but
        // stays at or above the type minimum. Example: near 100 and far 300 give a threshold of
        // 200.
        if (timeRemaining <= nearRange + (farRange - nearRange) / 2) {
            speedLimit = Math.max(Math.min(agent.speedLimit, speedLimit), context.getType().getMinSpeedLimit());
        }

        return sensor.relax(weCanBrake ? 7 : 4, timeRemaining, agent.getSpeed(), agent);
    }

    /**
     * Moves to the next target point once the agent is within one step of the current one, or has
     * passed it, meaning the distance grew while within max(3 steps, 10). Example: a step of 5
     * with a last distance of 12 and a new one of 14 (under 15) counts as passed. The recursion
     * takes every point reached in the same frame.
     */
    private void trackTarget(final float iGain) {
        if (targetSegment == null) {
            return;
        }

        final float marginReserve = getSafeDistance(iGain);
        final float goalDistance = position.dst(targetSegment.x + jitterX, targetSegment.y + offsetY);
        final int moving = (lastDistance > 0 && goalDistance > lastDistance &&
                goalDistance < Math.max(marginReserve * 3, 10)) ? 1 : 0;

        lastDistance = goalDistance;

        if (moving != 0 || goalDistance < marginReserve ) {
            advanceToSegment(targetSegment);
            trackTarget(iGain);
        }
    }

    /**
     * Distance to the prior lane's entry point for this node, less our length and 12, offered to
     * the sensor as a standing obstacle of kind 3.
     */
    private boolean considerLane(final PathElement pathNode, final RoadSegment segment, final RoadSegment priorLane) {
        final float timeRemaining = position.dst(priorLane.getEntryXFor(pathNode) + jitterX, priorLane.getEntryYFor(pathNode) + offsetY) - getLength() - 12;
        return sensor.relax(3, timeRemaining, 0, segment);
    }

    /**
     * Looks for a slowed agent on up to four nodes past a short run of routable nodes, and if one
     * falls inside the stopping budget, offers the current node's last point to the sensor as kind
     * 6. It runs only with signals visible, a readable context, a routable next node and a current
     * node that is not routable.
     */
    private boolean considerOvertake(final PathElement pathNode, final PathElement nodeN1) {
        if (!GameSettings.isSignalsVisible) {
            return false;
        }

        if (!context.isReadable()) {
            return false;
        }

        if (!nodeN1.isRoutable()) {
            return false;
        }

        if (pathNode.isRoutable()) {
            return false;
        }

        int index = 1;
        PathElement node = nodeN1;
        int vMax = -1;

        // Skip at most two routable nodes ahead
        while (node != null && node.isRoutable() && vMax < 2) {
            index++;
            node = getNodeAt(index);
            vMax++;
        }

        // vMax reaches 2 only after three routable nodes in a row from nodeN1; the search gives up
        // then, or when the route runs out.
        if (node == null || vMax == 2) {
            return false;
        }

        // The budget starts at the stopping distance and grows by each scanned node's total cost,
        // while dist grows by its length. The scan fails as soon as the budget falls below dist.
        float timeRemaining = getRadius() + getMinGap();
        int nextIndex = index + 1;
        PathElement trackingNode = getNodeAt(index);
        int i = 0;
        float dist = 0;
        int range = 0;

        while (true) {
            // The scan ends after four nodes, at a missing node, at a controlled first point or at
            // a routable node. Only a node found there, with a positive total count and dist still
            // under the budget, lets it go on.
            if (i >= 4 || trackingNode == null || trackingNode.getFirstPoint().hasControl() || trackingNode.isRoutable()) {
                if (trackingNode == null || range <= 0 || !(dist < timeRemaining)) {
                    return false;
                }

                break;
            }

            RoadAgent loser = trackingNode.getFirstPoint().getLastPasser();

            // A last passer still on this node that is slowing or below 10 km/h, whose remaining
            // room plus dist fits inside the budget, ends the scan successfully.
            if (loser != null && loser.getCurrentNode() == trackingNode &&
                    (loser.isSlowing() || loser.getSpeed() < GameMath.kmhToInternal(10.0)) &&
                    trackingNode.getLength() - loser.getPathDistance() - loser.getRadius() + loser.getLength() + dist < timeRemaining) {
                break;
            }

            timeRemaining += trackingNode.getTotalCost();
            dist += trackingNode.getLength();
            range += trackingNode.getTotalCount();

            if (timeRemaining < dist) {
                return false;
            }

            trackingNode = getNodeAt(nextIndex);
            i++;
            nextIndex++;
        }

        final Vector2 destination = pathNode.getLastPoint();
        final float gapRemain = position.dst(destination.x + jitterX, destination.y + offsetY) - getLength();

        return sensor.relax(6, gapRemain, 0, destination);
    }

    /**
     * With edge 0 the node is being approached from its start. If speedLimit exceeds the node's
     * limit plus spacing, and the gap to its first point is smaller than that excess, the cap
     * drops. Example: limit 20 and spacing 5 give 25; with speedLimit 40 a gap of 10 (under 15)
     * lowers the cap to 25, or the type minimum if higher. Then the major points from edge onward
     * are checked, and the first blocked one ends the loop.
     */
    private boolean considerNode(final PathElement pathNode, final int edge) {
        if (edge == 0) {
            final float baseAvoidance = pathNode.getLimit() + spacing;
            if (speedLimit > baseAvoidance) {
                final PathNode ntarget = pathNode.getFirstPoint();
                final float timeRemaining = position.dst(ntarget.x + jitterX, ntarget.y + offsetY) - getLength();

                if (timeRemaining < speedLimit - baseAvoidance) {
                    reactionDistance = pathNode.getLimit();
                    speedLimit = Math.max(Math.min(speedLimit, baseAvoidance), context.getType().getMinSpeedLimit());
                }
            }
        }

        for (int n = edge; n < pathNode.getPointCount(); n++) {
            if (pathNode.getPoint(n).isMajorNode() && considerSegment(pathNode.getPoint(n))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Passes the given node to applyNode as the old node and the current node as the new one;
     * nothing happens when there is no current node.
     */
    private void onNodeEntered(final PathElement destNode) {
        final PathElement transitionNode = getCurrentNode();

        if (transitionNode != null) {
            applyNode(destNode, transitionNode);
        }
    }

    /**
     * Only a blocked point becomes a kind 2 candidate. If the sensor takes it and the point has a
     * light, the agent also registers in that light's queue with its distance and limit.
     */
    private boolean considerSegment(final PathNode targetNode) {
        final boolean registered;

        if (isBlocked(targetNode)) {
            final float d = position.dst(targetNode.x + jitterX, targetNode.y + offsetY) - getLength();

            registered = sensor.relax(2, d, 0, targetNode);

            if (registered && targetNode.isLightControlled()) {
                targetNode.getNodeQueue().registerVehicle(d, speedLimit, this);
            }

            return registered;
        }

        return false;
    }

    /**
     * Finds the first node that is not routable among offsets 0, 1 and 2 from the current node and
     * loads it with this agent's stopping distance and a count of 1. releaseWaitingNode removes
     * the same amount, recomputed from getRadius at release time.
     */
    private void reserveNext(final PathElement priorNode, final PathElement currentNode) {
        if (!context.isReadable()) {
            return;
        }

        // Leaving the node that held the cost frees it, so a new one can be picked below.
        if (priorNode == waitingNode) {
            releaseWaitingNode();
        }

        // While a waiting node is still held, no second one is taken.
        if (waitingNode != null) {
            return;
        }

        int nodesAhead = 0;
        PathElement reckon;

        do {
            reckon = getNodeAt(nodesAhead);
        } while (++nodesAhead <= 2 && (reckon != null && reckon.isRoutable()));

        if (reckon != null && !reckon.isRoutable()) {
            waitingNode = reckon;
            waitingNode.addCost(getStoppingDistance(), 1);
        }
    }

    private void releaseWaitingNode() {
        if (waitingNode != null) {
            waitingNode.addCost(-getStoppingDistance(), -1);
            waitingNode = null;
        }
    }

    /**
     * Heading is stored in radians; move turns it into degrees for the actor.
     */
    protected void setHeading(final float aGain) {
        this.heading = aGain;
    }


    public int getPriority() {
        return priority;
    }

    public void setPriority(final int iPriority) {
        this.priority = iPriority;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public float getPathDistance() {
        return this.pathDistance;
    }

    public abstract float getRadius();

    public float getSpeed() {
        return speed;
    }

    public PathNode getTargetSegment() {
        return this.targetSegment;
    }

    public void setGeneration(final int iGen) {
        this.generation = iGen;
    }

    public VehicleSpawner.VehicleType getConfig() {
        return this.config;
    }

    public int getGeneration() {
        return this.generation;
    }

    public int getMaxLevel() {
        return this.maxLevel;
    }

    public Vector2 getPositionVector() {
        return this.position;
    }


    public Vector2 getRenderPosition() {
        return renderPosition;
    }

    public void clearBraking() {
        this.braking = false;
    }


    public int getBaseLevel() {
        return this.baseLevel;
    }

    public boolean isAtLevel(final int level) {
        return baseLevel == level;
    }

    /**
     * The level number, formatted with the app's locale.
     */
    public String getLevelLabel() {
        return String.format(Strings.getLocale(), "%d", getBaseLevel());
    }

    /**
     * The debug label drawn on the agent: its level.
     */
    public String describe() {
        return getLevelLabel();
    }

    public void setRouteListener(final RouteListener routeListener) {
        this.routeListener = routeListener;
    }

    public float getJitterX() {
        return this.lateralOffset;
    }

    public int getSegmentIndex() {
        return segmentIndex;
    }

    public float getJitterY() {
        return jitterY;
    }

    public float getOffsetX() {
        return jitterX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public float getHeading() {
        return this.heading;
    }

    /**
     * Frees the agent to its pool once; clearing the field turns later calls into no-ops.
     */
    public void removeFromListener() {
        if (removalListener != null) {
            removalListener.free(this);
            removalListener = null;
        }
    }

    /**
     * Distance covered in one step at the current speed; trackTarget uses it as the arrival
     * margin.
     */
    protected float getSafeDistance(final float iGain) {
        return speed * iGain;
    }


    /**
     * One frame of decision making. The sensor is advanced, then candidates are offered from the
     * current node, claims, cached routes, lanes of the current and next node, an overtake point
     * and two nodes ahead. Last, updateSpeed reads the sensor's result.
     */
    public void steer(final float iGain) {
        final PathElement n0 = getNodeAt(-1);
        final PathElement n1 = getCurrentNode();
        final PathElement n2 = getNodeAt(1);

        // normal speed limit check
        if (speed <= 0.001f || sensor.altCost > farRange) {
            // Rebuilds the cap when stopped or when the alt cost is beyond farRange. Example:
            // reactionDistance 30, priority 50 and spacing 5 give 35, or the type minimum if
            // higher.
            speedLimit = Math.max(Math.min(reactionDistance, priority) + spacing, context.getType().getMinSpeedLimit());
        }

        // Calculate wait force
        float waitEase = (GameSettings.isTrafficEnabled ? (1 - getSpeed() / speedLimit) * 0.5f + 0.15f : ((getSpeed() == 0 ? 0.5f : 0))+ 0.15f) + waitingForce;

        // An agent that has not passed any lane at this node gets 0.5 more margin.
        if (laneIndex == 0) {
            waitEase += 0.5f;
        }

        if (context.isWritable() && GameSettings.isSpawnEnabled) {
            // Long waits shrink the margin by 0.05 per unit of waitTime, so 4 units take off 0.2.
            waitEase -= (waitTime) * 0.05f;
        }

        // The sensor is advanced before any candidate of this frame is offered.
        sensor.advance();
        // Only points from the current target slot onward are checked on the current node.
        considerNode(n1, segmentSlot);

        if (context.isReadable()) {
            for (int queuePosition = 0; queuePosition < this.queue.size(); queuePosition++) {
                final Claim claim = (Claim)queue.get(queuePosition);

                if (claim.isValid()) {
                    considerAgent(n1, claim.getTrackSwitch(), false, Claim.isMerging(claim));
                } else if (claim.getTrackSwitch() != null && !claim.getTrackSwitch().queue.isEmpty()) {
                    final SwitchHolder nextClaim = (Claim)claim.getTrackSwitch().queue.get(0);

                    if (nextClaim.isValid() && nextClaim.getTrackSwitch() != this) {
                        claim.assignWithMerge(nextClaim.getTrackSwitch(), true, false);
                    }
                }
            }


            // Agents cached on the current and next node are offered as agents we can brake for.
            final RoadAgent lhsroute = n1.getCachedRoute();
            if (lhsroute != null) {
                considerAgent(n1, lhsroute, true, false);
            }

            if (n2 != null && n2.getCachedRoute() != null) {
                considerAgent(n1, n2.getCachedRoute(), true, false);
            }
        }

        RoadSegment parentLink = currentLane;
        int queueIndex = 0;

        // Consider existing lane choices
        for (int routeIndex = laneIndex; routeIndex < currentNode.getConnections().size(); routeIndex++) {
            final RoadSegment connectedLane = (RoadSegment) currentNode.getConnections().get(routeIndex);
            final NodeCostEntry entry = (NodeCostEntry) this.laneReservation.get(queueIndex);

            if (entry.node != connectedLane && GameSettings.isHelpEnabled) {
                System.out.println("PROBLEM .. 1 " + this.getClass());
            }

            // At the first lane after an unlinked previous node, the previous parent link is
            // extended; otherwise the link comes from this lane.
            parentLink = (n0 != null && !n0.isLinked()) && laneIndex == 0 && parentLink != null
                ? parentLink.getLinkBeyond(currentNode)
                : connectedLane.getLinkBeyond(currentNode);

            if (connectedLane.isPreferHorizontal() && connectedLane.getBestVehicle() != null &&
                connectedLane.getBestVehicle() != this) {

                considerConflict(currentNode, connectedLane, entry);
            }

            if ((connectedLane.getBestVehicle() != null && !connectedLane.isChosenNode(currentNode) &&
                !shouldYield(connectedLane, currentNode, entry, waitEase)) || laneCost(connectedLane, currentNode) > 0) {
                considerLane(currentNode, connectedLane, parentLink);
            }

            queueIndex++;
        }

        if (!n1.isLinked()) {
            parentLink = null;
        }

        if (n2 != null) {
            considerOvertake(n1, n2);
            considerNode(n2, 0);

            final List connections = n2.getConnections();

            // When the next node has connections but there are no reservation entries, its first
            // point becomes a kind 0 stop instead of checking each lane.
            if (!connections.isEmpty() && laneReservation.isEmpty()) {
                final PathNode target = n2.getFirstPoint();
                final float d = position.dst(target.x + jitterX, target.y + offsetY) - getLength();

                sensor.relax(0, d, 0, target);
            } else {
                if (parentLink == null && !connections.isEmpty()) {
                    parentLink = (RoadSegment) connections.get(0);
                }

                // Consider next lane choices
                for (int routeIndex = 0; routeIndex < connections.size(); routeIndex++) {
                    final RoadSegment nextLane = (RoadSegment) connections.get(routeIndex);

                    // Stops once the reservation entries written by scanAhead are used up.
                    if (laneReservation.getRemaining() - 1 < queueIndex) {
                        break;
                    }

                    final NodeCostEntry entry = (NodeCostEntry) this.laneReservation.get(queueIndex);

                    if (entry.node != nextLane) {
                        System.out.println("PROBLEM .. 2 " + this.getClass());
                    }

                    parentLink = n1.isLinked() || parentLink == null ? nextLane.getLinkBeyond(n1)
                        : parentLink.getLinkBeyond(n1);

                    // considerConflict runs only for a lane that prefers horizontal and has
                    // another best vehicle; if it registers, the lane is not offered again through
                    // considerLane.
                    if ((!nextLane.isPreferHorizontal() || nextLane.getBestVehicle() == null ||
                        nextLane.getBestVehicle() == this || !considerConflict(n2, nextLane, entry)) &&
                        ((nextLane.getBestVehicle() != null && !nextLane.isChosenNode(n2) &&
                        !shouldYield(nextLane, n2, entry, waitEase)) || laneCost(nextLane, n2) > 0)) {
                        considerLane(n2, nextLane, parentLink);
                    }

                    queueIndex++;
                }
            }
        }

        // Entries for nodes beyond n2 are checked only for conflicts.
        while (queueIndex < laneReservation.getRemaining()) {
            final NodeCostEntry entry = (NodeCostEntry)laneReservation.get(queueIndex);
            final RoadSegment partialLane = entry.node;

            if (partialLane.isPreferHorizontal() && partialLane.getBestVehicle() != null &&
                partialLane.getBestVehicle() != this) {
                considerConflict(n2, partialLane, entry);
            }

            queueIndex++;
        }

        final PathElement n3 = getNodeAt(2);

        if (n3 != null) {
            considerNode(n3, 0);
        }

        // The sensor's best cost is clamped before updateSpeed reads it.
        sensor.clampBestCost();
        updateSpeed(iGain);
    }

    /**
     * Read by followAgent into braking; the base class returns true.
     */
    public boolean canBeFollowed() {
        return true;
    }

    public Vector2 getCenter() {
        return renderPosition;
    }

    public void onFollowed(final RoadAgent agent, final float timeRemaining) {
    }

    /**
     * Only for the root agent: pops the oldest queued lane once the distance to its entry stops
     * shrinking and is at least the tolerance minus our length. Example: lastRange 30,
     * readyDistance 32, tolerance 20 and length 10 pop it and reset lastRange to -1. Lanes that
     * prefer horizontal add 20 to the distance and subtract the half width from the tolerance.
     */
    public void checkArrival(final float iGain) {
        if (isRoot() && queueTracker.hasQueued()) {
            final RoadSegment segment = queueTracker.peekSegment();
            final PathElement node = queueTracker.peekNode();
            final float tolerance = segment.isPreferHorizontal() ? (getRadius() - getHalfWidth()) : getRadius();
            float readyDistance = position.dst(segment.getEntryXFor(node), segment.getEntryYFor(node));

            if (segment.isPreferHorizontal()) {
                readyDistance += 20;
            }

            if (lastRange < 0 || !(readyDistance >= this.lastRange) || !(readyDistance >= tolerance - getLength())) {
                lastRange = readyDistance;
            } else {
                queueTracker.popNext(context.getHandler().countsClosedNodes(), this);
                lastRange = -1f;
            }
        }
    }

    /**
     * Recomputes pathDistance. The first time it falls below the node width, levels come from the
     * next nodes and the result is kept for applyNode. Example: priorities 2, 3 and 1 for nodes 0,
     * 1 and 2 give base 3, max 4 and gap 2.
     */
    protected void updateLevels() {
        final PathElement activeNode = getCurrentNode();
        final float distanceTarget = activeNode.getCostAt(segmentSlot);
        final float magnitudeRemaining = position.dst(targetSegment.x, targetSegment.y) - getLength();
        pathDistance = distanceTarget + magnitudeRemaining;

        if (!transitionPending && pathDistance < activeNode.getWidth()) {
            final PathElement lookahead = getNodeAt(1);

            if (lookahead != null) {
                baseLevel = Math.max(activeNode.getPriority(), lookahead.getPriority());
                maxLevel = Math.min(this.baseLevel, lookahead.getPriority()) + 1;

                final PathElement n2 = getNodeAt(2);

                if (n2 != null) {
                    levelGap = Math.max(1, Math.abs(this.baseLevel - n2.getPriority()));
                }
            }

            transitionPending = true;
        }
    }

    /**
     * Stores the environment's current count so setDepth stops refreshing until the count changes.
     */
    public void refreshRange() {
        rangeStamp = environment.getCount();
    }

    public PathSequence getRoute() {
        return route;
    }

    public void yieldToLeader() {
        // With no claim there is no leader. Finished leaders are skipped, and connections at the
        // current and previous nodes go to the first unfinished one.
        SwitchHolder first = this.queue.isEmpty() ? null : (SwitchHolder)this.queue.get(0);

        while (first != null && first.getTrackSwitch() != null && first.getTrackSwitch().isFinished()) {
            first = first.getTrackSwitch().queue.isEmpty() ? null : (SwitchHolder)first.getTrackSwitch().queue.get(0);
        }

        if (first != null && first.getTrackSwitch() != null && !first.getTrackSwitch().isFinished()) {
            PathElement n1 = getCurrentNode();

            if (n1 != null) {
                n1.getFirstPoint().replaceConnection(this, first.getTrackSwitch());
            }

            n1 = getNodeAt(-1);

            if (n1 != null) {
                n1.getFirstPoint().replaceConnection(this, first.getTrackSwitch());
            }
        }

        // Claims held in queueTracker are flushed whether or not a leader was found.
        this.releaseClaim();
    }

    /**
     * Frees the reserved point, the queued lanes and the waiting node cost, in that order.
     */
    public void releaseAll() {
        releaseReservedSegment();
        releaseClaim();
        releaseWaitingNode();
    }

    private void releaseClaim() {
        this.queueTracker.flushAll(context.getHandler().countsClosedNodes(), this);
    }

    public Binding getContext() {
        return context;
    }


    /**
     * Adds velocity to the position, trails the render point, works out the heading, frees a
     * reserved point left behind, then passes lanes and target points. A finished agent instead
     * attaches itself to its current node.
     */
    public void move(final float iGain) {
        if (!isFinished()) {
            if (this.getCurrentNode() != null) {
                if (speed != 0) {
                    position.add(this.velocity.x * iGain, this.velocity.y * iGain);

                    if (this.pivot == null && this.tailPosition != null) {
                        renderPosition.add(this.tailPosition.x * iGain, this.tailPosition.y * iGain);
                    }

                    // libGDX setLength squares its argument, so the negative length keeps the
                    // direction: the vector points from position back to the render point, and
                    // adding PI turns it to face forward.
                    tmpVector.set(renderPosition);
                    tmpVector.sub(position);
                    tmpVector.setLength(-length);
                    this.heading = tmpVector.angleRad() + (float) Math.PI;

                    if (this.pivot == null) {
                        // The render point is put exactly one length behind position along its
                        // current direction.
                        this.renderPosition.sub(position).setLength(-length).add(position);
                    } else {
                        this.renderPosition.set(this.pivot);

                        // In high quality, position is moved to one length ahead of the pinned
                        // pivot, so the pair keeps its spacing.
                        if (GameSettings.isHighQuality) {
                            tmpVector.set(this.position);
                            tmpVector.sub(this.renderPosition);
                            tmpVector.setLength(length);
                            this.position.set(this.renderPosition).add(tmpVector);
                        }
                    }

                    // The reserved point is released once the agent is farther from it than radius
                    // minus length.
                    if (reservedSegment != null && getPosition().dst(reservedSegment) > getRadius() - getLength()) {
                        releaseReservedSegment();
                    }
                }

                // advanceLanes runs before trackTarget, and a target change there can pass any
                // remaining lanes through advanceToSegment.
                advanceLanes(iGain);
                trackTarget(iGain);
            } else {
                // Without a current node the agent only drifts along its velocity.
                position.add(this.velocity.x * iGain, this.velocity.y * iGain);
            }
        } else {
            final PathElement currentNode = getCurrentNode();

            if (currentNode != null) {
                currentNode.attachRoute(this);
            }
        }

        actor.setPosition(renderPosition.x, renderPosition.y);
        actor.setRotation((float) Math.toDegrees(this.heading));

        // isReady reports true after a transform has been written, as long as the agent is
        // enabled.
        transformDirty = true;
    }

    public abstract void handleEvent(final int heading, final DrawContext bWorkaround);


    /**
     * Takes the rotation in degrees and keeps the heading in radians.
     */
    public void setPositionAndRotation(final float x, final float y, final float rotation) {
        actor.setPosition(x, y);
        actor.setRotation(rotation);
        this.heading = (float)Math.toRadians(rotation);
        transformDirty = true;
    }

    public boolean isReady() {
        return transformDirty && isEnabled();
    }

    /**
     * Returns this, so isRoot is true here unless a subclass overrides it; the root test gates
     * lane, route and connection bookkeeping.
     */
    public RoadAgent getRoot() {
        return this;
    }

    public boolean isStarted() {
        return started;
    }

    @Override
    public float getX() {
        return renderPosition.x;
    }

    @Override
    public float getY() {
        return renderPosition.y;
    }

    /**
     * Places the agent at the start of a route and resets its state; the route's first node needs
     * at least two points. The agent is set one length behind the first point, against the
     * direction to the second, and faces that direction.
     */
    public void startRoute(final PathSequence aRoute) {
        generation++;
        removed = false;
        started = true;
        enabled = true;
        lastRange = -1;
        queueTracker.clear();

        // These descriptor values are the speed bands used by updateSpeed.
        slowSpeed = context.getDescriptor().getInterval();
        nearRange = context.getDescriptor().getMinValue();
        farRange = context.getDescriptor().getMaxValue();
        accelRate = context.getDescriptor().getCount();

        // Reservations from any earlier route are cleared before the new route is stored.
        laneReservation.reset();
        route = aRoute;
        segmentIndex = 0;
        segmentSlot = 0;

        final PathElement indexNode = aRoute.nodeAt(0);
        final PathNode segOne = indexNode.getPoint(segmentSlot);
        final PathNode segTwo = indexNode.getPoint(1);

        targetSegment = segOne;
        // Both lateral factors are in [-1, 1) before scaling, so with scale 1 and node speed 2 the
        // target offsets fall in [-2, 2).
        lateralOffset = -1 + (float) Math.random() * 2;
        jitterY = -1 + (float) Math.random() * 2;
        lateralOffset *= scale;
        jitterY *= scale;
        speed = 0;
        previousSpeed = 0;
        velocity.set(0, 0);

        if (this.tailPosition != null) {
            this.tailPosition.set(0, 0);
        }

        jitterX = getJitterX() * indexNode.getSpeed();
        offsetY = getJitterY() * indexNode.getSpeed();
        velocity.set(segTwo.x - segOne.x, segTwo.y - segOne.y);
        heading = velocity.angleRad();
        // velocity holds the backward offset here, one length long, and is used to place the start
        // position.
        velocity.setLength(getLength()).scl(-1);
        position.set(segOne.x, segOne.y).add(velocity);

        if (pivot == null) {
            // The render point is set one more length back, then normalised to exactly one length
            // behind position.
            renderPosition.set(position).add(velocity);
            renderPosition.sub(position).setLength(-length).add(position);

            // Flagged start nodes leave out the lateral jitter on both points.
            if (!indexNode.isFlagged()) {
                renderPosition.add(jitterX, offsetY);
            }
        }

        if (!indexNode.isFlagged()) {
            position.add(jitterX, offsetY);
        }

        priority = context.getType().getPriority();
        spacing = context.getType().getSpacing();
        steerGain = context.getType().getSteerGain();

        finished = false;
        active = true;
        // The cap starts at 0 and steer rebuilds it while the speed is at or below 0.001.
        speedLimit = 0;
        transformDirty = false;
        waitTime = 0;
        braking = false;
        // -1 makes sure refreshRange records a fresh count.
        rangeStamp = -1;
        refreshRange();
        idleTime = 0;
        odometer = 0;
        baseLevel = indexNode.getPriority();
        maxLevel = indexNode.getPriority();
        levelGap = 1;
        transitionPending = false;
        waitingNode = null;
        previousNode = null;
    }

    /**
     * True when the speed fell by more than 1%, or when braking. Example: previous 10.2 against 10
     * * 1.01 = 10.1 counts as slowing.
     */
    public boolean isSlowing() {
        return previousSpeed > speed * 1.01f || isBraking();
    }

    /**
     * An agent removed before it finished hands its connections to its leader and stops; either
     * way it is marked finished.
     */
    public void onRemoved(final TrafficModel statistics) {
        if (!isFinished()) {
            yieldToLeader();
            this.speed = 0;
        }

        this.finished = true;
    }

    public void setStarted(final boolean iStarted) {
        this.started = iStarted;
    }

    /**
     * Moves targetSegment on. At the route start it jumps past the node's first point. At the
     * node's last point or a dead end it leaves the node, passing every remaining lane and
     * finishing the route if nothing follows. Otherwise it takes the next point of the same node.
     */
    protected void advanceToSegment(final PathNode targetSegment) {
        lastDistance = -1;
        final PathElement exitingNode = getCurrentNode();
        PathNode matchingPoint;

        // The point records this agent as its last passer before anything changes;
        // considerOvertake reads that.
        targetSegment.recordPasser(this);

        if (segmentIndex == 0 && targetSegment == exitingNode.getFirstPoint()) {
            segmentSlot = 1;
            matchingPoint = exitingNode.getPoint(1);
        } else if (targetSegment == exitingNode.getLastPoint() ||
            targetSegment.countOutgoing() == 0) {
            if (this.isRoot()) {
                while (currentLane != null) {
                    advanceLane();
                }
            }

            segmentIndex++;

            if (this.isRoot()) {
                // Route nodes before the new index are dropped only by the root agent.
                route.truncate(segmentIndex);
            }

            final PathElement nextNode = getCurrentNode();

            // On finish the reservations are released first; onNodeEntered then applies only if a
            // current node is still found.
            if (isRouteEnded() || nextNode == null) {
                finishRoute();
                onNodeEntered(exitingNode);
                targetSegment.notifyEnter(this);
                return;
            }

            segmentSlot = 1;
            matchingPoint = nextNode.getPoint(1);
        } else {
            segmentSlot++;
            this.targetSegment = getCurrentNode().getPoint(segmentSlot);
            updateLevels();
            targetSegment.notifyEnter(this);
            return;
        }

        this.targetSegment = matchingPoint;
        updateLevels();
        // A new node starts with no lanes passed.
        laneIndex = 0;
        refreshCurrentLane();
        onNodeEntered(exitingNode);
        targetSegment.notifyEnter(this);
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Rebuilds the reservation entries for up to 400 units ahead. Each entry stores the lane, the
     * first lane's reservationTime divided by speedLimit, the lane's distance and that distance
     * divided by speed. Example: a lane entry 50 away at speed 10 gives 5. The scan stops at a
     * stopped light ahead, on a standing agent whose sensor is open, or at a blocked last point.
     */
    public void scanAhead() {
        laneReservation.reset();

        if (!isStarted()) {
            return;
        }

        final PathElement reckonBase = getCurrentNode();
        int i = segmentIndex;
        int nodeSequence = 0;
        PathElement reckon = reckonBase;
        updateLevels();

        float reckonDistance = pathDistance;
        Vector2 startingPoint = position;
        float totalDistance = 0;
        // Example: radius 10 and speedLimit 20 give a force of 0.5.
        waitingForce = ratio(speedLimit, getRadius());

        while (reckon != null && totalDistance < 400) {
            final boolean stoppable = reckon.getRoot().isLightControlled();

            if (reckon != reckonBase) {
                if (stoppable && reckon.getRoot().getNodeQueue().isStopped()) {
                    break;
                }
            } else if (stoppable && reckon.getRoot().getNodeQueue().isStopped()) {
                // First passable point within the first third of the node, else the second point
                int recoverySlot = 1;

                while (recoverySlot < reckon.getPointCount() / 3 && !reckon.getPoint(recoverySlot).canPass(this)) {
                    recoverySlot++;
                }

                // Example: with 9 points the third is 3, so only slots 1 and 2 are tried before
                // falling back to 1.
                if (recoverySlot >= reckon.getPointCount() / 3) {
                    recoverySlot = 1;
                }

                // The scan continues at a stopped light only when the agent is already past the
                // recovery slot.
                if (segmentSlot <= recoverySlot) {
                    break;
                }
            }

            final List connected = reckon.getConnections();

            if (!connected.isEmpty()) {
                // On the current node only lanes not yet passed are reserved, which keeps steer's
                // indexes aligned.
                int connectionIndex = reckon == reckonBase ? laneIndex : 0;
                RoadSegment currentLane;
                float timeHorizon = 0;
                float reservationTime;
                boolean assignedTimeHorizon = false;

                while (connectionIndex < connected.size()) {
                    currentLane = (RoadSegment) connected.get(connectionIndex);
                    reservationTime = startingPoint.dst(currentLane.getEntryXFor(reckon), currentLane.getEntryYFor(reckon)) + totalDistance;

                    if (!assignedTimeHorizon) {
                        timeHorizon = ratio(speedLimit, reservationTime);
                        assignedTimeHorizon = true;
                    }

                    final float availableSpeed = ratio(speed, reservationTime);
                    final NodeCostEntry entry = (NodeCostEntry)laneReservation.get(nodeSequence);

                    entry.setState(currentLane, timeHorizon, reservationTime, availableSpeed);
                    laneReservation.mark(nodeSequence);

                    // Closed nodes get the agent queued on their lanes only if the handler queues
                    // on closed nodes.
                    if (!reckon.isClosed() || context.getHandler().queuesOnClosedNodes()) {
                        currentLane.enqueueVehicle(entry, this, reckon);
                    }

                    connectionIndex++;
                    nodeSequence++;
                }
            }

            if ((sensor.isOpen() && speed == 0) || isBlocked(reckon.getLastPoint())) {
                break;
            }

            i++;

            if (!route.hasNodeAt(i)) {
                break;
            }

            final PathElement nextNode = route.nodeAt(i);

            // Later lane distances are measured from the previous node's last point plus the
            // distance built up so far; the first step adds pathDistance.
            startingPoint = reckon.getLastPoint();
            totalDistance += reckonDistance;
            reckonDistance = reckon.getLastPoint().dst(nextNode.getLastPoint());
            reckon = nextNode;
        }
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * True on the current node once a lane has been passed, or on the first lane when the last
     * point of the previous unlinked node has a stopped light.
     */
    public boolean isWaitingAt(final PathElement targetNode) {
        if (targetNode == getCurrentNode()) {
            if (laneIndex > 0) {
                return true;
            } else {
                final PathElement n0 = previousNode;

                if (n0 != null && n0.getLastPoint().isLightControlled() && n0.getLastPoint().getNodeQueue().isStopped()) {
                    return true;
                }

                return false;
            }
        }

        return false;
    }

    public void setActive(final boolean iActive) {
        this.active = iActive;
    }

    /**
     * Blends the velocity toward the target point. The correction is limited to speed, scaled by
     * steerGain times speed, added on, and the result is normalised back to speed. Example: speed
     * 2 and steerGain 0.5 add up to 2 units of correction before renormalising. Below 0.15 the
     * agent stops and loses its tail offset.
     */
    public void updateVelocity() {
        if (finished) {
            return;
        }

        if (speed > 0.15f && targetSegment != null) {
            if (tailPosition != null) {
                tmpVector.set(position).sub(renderPosition);
                tmpVector.scl(6);
                tailPosition.set(tmpVector);
            }

            tmpVector.set(targetSegment.x + jitterX - position.x,
                    targetSegment.y + offsetY - position.y);
            tmpVector.limit(speed);
            tmpVector.scl(steerGain * speed);
            velocity.add(tmpVector).setLength(speed);
        } else {
            velocity.set(0, 0);

            if (tailPosition != null) {
                tailPosition.set(0, 0);
            }
        }
    }


    public void setPivot(final Vector2 vector2) {
        this.pivot = vector2;
    }


    public void setSpeed(final float v) {
        this.speed = v;
    }


    /**
     * Braking no longer counts once the agent has finished.
     */
    public boolean isBraking() {
        return this.braking && !isFinished();
    }

    public boolean isRoot() {
        return getRoot() == this;
    }

    /**
     * Runs on entering a node. It resets yielding, resets the wait when the node is unlinked,
     * rebuilds the speed cap and the claims from the outgoing connections of the node's first
     * point, takes over that point's connection, reserves a waiting node and sets the levels
     * unless updateLevels already did.
     */
    protected void applyNode(final PathElement oldNode, final PathElement n0) {
        yielding = false;
        updateLevels();

        if (!n0.isLinked()) {
            waitTime = 0;

            if (oldNode.isLinked() || oldNode.getFirstPoint().isLightControlled()) {
                if (this.routeListener != null) {
                    this.routeListener.onRouteStep(this, oldNode, n0);
                }
            }
        }

        final int cndest = n0.getFirstPoint().countOutgoing();

        reactionDistance = n0.getLimit();
        speedLimit = Math.max(Math.min(reactionDistance, priority) + spacing, context.getType().getMinSpeedLimit());

        // All claims are cleared, including any beyond the new count, so stale agents are not
        // checked in steer.
        for (int i = 0; i < queue.size(); i++) {
            ((Claim)queue.get(i)).setTrackSwitch(null);
        }

        claimedAgents.clear();
        ensureClaims(cndest);

        for (int i = 0; i < n0.getFirstPoint().countOutgoing(); i++) {
            RoadAgent lch = n0.getFirstPoint().getOutgoing(i).getAgent();

            if (lch == this) {
                lch = null;
            }

            ((Claim)queue.get(i)).assignWithMerge(lch, true, n0.getFirstPoint().getOutgoing(i).getTarget().resolveSegment() != n0);
        }

        claimCount = cndest;

        if (isRoot()) {
            n0.getFirstPoint().replaceConnectionTo(this, n0);
        }

        jitterX = getJitterX() * n0.getSpeed();
        offsetY = getJitterY() * n0.getSpeed();

        if (isRoot()) {
            reserveNext(oldNode, n0);
        }

        if (!transitionPending) {
            baseLevel = Math.max(n0.getPriority(), oldNode.getPriority());
            maxLevel = Math.min(baseLevel, n0.getPriority()) + 1;
            levelGap = Math.max(1, Math.abs(oldNode.getPriority() - n0.getPriority()));
        }

        transitionPending = false;

        if (!oldNode.isLinked()) {
            previousNode = oldNode;
        }
    }

    /**
     * At a closing light that is not open, the result is pathDistance divided by speed above 0.5.
     * Example: 30 / 20 = 1.5 gives true. Otherwise the point counts if canPass holds, or if it is
     * stop-controlled and the agent is not yielding.
     */
    protected boolean isBlocked(final PathNode segment) {
        if (segment.isLightControlled() && !segment.getNodeQueue().isOpen() && segment.getNodeQueue().isClosing()) {
            return ratio(getSpeed(), getPathDistance()) > 0.5f;
        }

        return segment.canPass(this) || (segment.isStopControlled() && !yielding);
    }

    public void setIdleTime(final float v) {
        this.idleTime = v;
    }

    public PathElement getCurrentNode() {
        return getNodeAt(0);
    }

    /**
     * Offset from the current node: -1 is the previous node and 1 the next; an index before the
     * route start or past its end gives null.
     */
    public PathElement getNodeAt(final int routeIndex) {
        if (this.segmentIndex + routeIndex < 0) {
            return null;
        }

        if (route.hasNodeAt(segmentIndex + routeIndex)) {
            return route.nodeAt(segmentIndex + routeIndex);
        }

        return null;
    }

    /**
     * Frees every reservation, drops the target and bumps generation, so holders of the old
     * generation can see the route ended, then returns the agent to its pool.
     */
    public void finishRoute() {
        releaseReservedSegment();
        releaseClaim();
        releaseWaitingNode();
        removed = true;
        targetSegment = null;
        generation++;
        removeFromListener();
    }

    /**
     * Ended once finishRoute has run or the route has no node at the current index.
     */
    public boolean isRouteEnded() {
        return removed || !route.hasNodeAt(segmentIndex) || getCurrentNode() == null;
    }

    /**
     * Claim on another agent that also records whether it comes from a merging connection; a plain
     * setTrackSwitchFlagged call clears that mark.
     */
    public static class Claim extends SwitchHolder {

        private boolean merging;

        static boolean isMerging(final Claim claim) {
            return claim.merging;
        }

        @Override
        public void setTrackSwitchFlagged(final RoadAgent ch, final boolean flagged) {
            assignWithMerge(ch, flagged, false);
        }

        public void assignWithMerge(RoadAgent ch, boolean flagged, boolean merge) {
            super.setTrackSwitchFlagged(ch, flagged);
            merging = merge;
        }
    }


    public List getClaimedAgents() {
        return claimedAgents;
    }

    /**
     * Blocks the current target point if no one else has, then passes it straight away through
     * advanceToSegment. Clearing transformDirty makes isReady false until the next move.
     */
    public void reserveTarget() {
        final PathNode ntarget = route.nodeAt(segmentIndex).getPoint(segmentSlot);

        if (ntarget.isBlocked()) {
            reservedSegment = null;
        } else {
            reservedSegment = ntarget;
            ntarget.setBlocked(true);
        }

        this.transformDirty = false;
        advanceToSegment(ntarget);
    }

    public void clearFollow() {
        followAgent(null);
    }

    public Vector2 getPosition() {
        return position;
    }

    public void setVisible(final boolean visible) {
        actor.setVisible(visible);
    }

    /**
     * The speed cap the agent keeps to; it comes from its driving style at the start of a route.
     */
    public int getMaxSpeed() {
        return priority;
    }

    public void setMaxSpeed(final int maxSpeed) {
        this.priority = maxSpeed;
    }

    public float getAcceleration() {
        return accelRate;
    }

    /**
     * The point overlays and labels are anchored to: the agent's front position.
     */
    public Vector2 getAnchor() {
        return position;
    }

    /**
     * Same vector as getPosition and getAnchor.
     */
    public Vector2 getPosition2() {
        return position;
    }
}
