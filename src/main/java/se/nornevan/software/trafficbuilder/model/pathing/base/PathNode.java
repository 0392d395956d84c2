/*
 * Holds one node of a road path graph that agents move through. The node keeps its id, position
 * and segment, and passes its links and traffic-control state to a NodeFields set chosen by
 * setMajorNode. Major nodes get DefaultNodeFields, with link lists, spawner lanes, signal, stop
 * and yield state, and a turn list. Other nodes get EmptyNodeFields, with one link each way and
 * fixed defaults. Loading takes two passes: link reads keys from a TypedMap and keeps only ids,
 * then unlink resolves those ids against a StrictMap. restore writes the keys back. During
 * simulation, agents go through canPass, notifyEnter, notifyExit and recordPasser, which act on
 * the optional behaviour injector.
 */
package se.nornevan.software.trafficbuilder.model.pathing.base;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

import app.assets.GameAssets;
import app.collect2.StrictMap;
import app.collect2.TypedMap;
import app.game.Catalog;
import app.game.GameMath;
import app.traffic.lanes.NodeListMap;
import app.mapfile.MapStorage;
import app.roads.util.RoadUtils;
import se.nornevan.software.trafficbuilder.model.extra.CurbRenderer;
import se.nornevan.software.trafficbuilder.model.pathing.IndexedPoint;
import se.nornevan.software.trafficbuilder.model.pathing.Lockable;
import se.nornevan.software.trafficbuilder.model.pathing.PathType;
import se.nornevan.software.trafficbuilder.model.pathing.RoadAgent;
import se.nornevan.software.trafficbuilder.model.pathing.SwitchHolder;
import se.nornevan.software.trafficbuilder.model.pathing.SwitchedPath;

import app.traffic.DrawContext;
import app.traffic.Positioned;
import app.trafficlight.GeometryUtils;
import app.trafficlight.Linkable;
import app.trafficlight.MapEntity;
import app.trafficlight.TrafficLight;
import app.vehicle.ActivatableElement;

/**
 * mNodeFields is null after construction. setMajorNode, called directly or through link, must run
 * before any method that delegates to it; until then those calls throw NullPointerException.
 */
public abstract class PathNode extends MapEntity implements Positioned, Linkable {
    private static final long serialVersionUID = -8996348634181178311L;
    private int mId;
    /**
     * Segment id read by link from key s, -1 when the key is absent. unlink turns it into
     * mSegment, and DefaultNodeFields.unlink checks it before resizing lanes.
     */
    private int mSegmentId;
    protected boolean mDrawHidden = true;

    private boolean mMajorNode = false;
    protected NodeFields mNodeFields;

    /**
     * Created on first use by recordPasser, and only for major nodes.
     */
    private SwitchHolder mLastPasser;
    /**
     * Read through getOriginalOrSelf, which setActive uses to take over that node's lanes.
     * mSimulationNode is only stored and returned here.
     */
    protected PathNode mOriginalNode;
    protected PathNode mSimulationNode;
    /**
     * This node's own segment. resolveSegment returns it only when at most one link leaves, and
     * neighbours read this field directly when they resolve.
     */
    protected PathElement mSegment;
    private PathType mSegmentType;
    /**
     * Optional shared Lockable. When it is null, canPass depends on the light alone, and the
     * fields' paused, blocked and stop checks ignore it.
     */
    private Lockable mBehaviourInjector;

    private float mDstToMajorOriginalNode;

    public PathNode(PathType segmentType) {
        // Every new node takes a fresh id from MapStorage. link reads no id, so only setId
        // replaces it.
        this.mId = MapStorage.allocateId();
        this.mSegmentType = segmentType;
    }

    /**
     * Chains candidate to replacement through next and previous, then hands over a custom turn
     * list. In DefaultNodeFields, setTurnList also raises the custom flag, so the replacement ends
     * up marked custom.
     */
    public static void transferNode(PathNode candidate, PathNode replacement) {
        candidate.setNext(replacement);
        replacement.setPrevious(candidate);
        if (candidate.hasCustomList()) {
            replacement.setTurnList(candidate.getTurnList());
            candidate.setTurnList(null);
        }
    }

    /**
     * Left gains an outgoing link to right, and right an incoming link from left. A null on either
     * side makes this a no-op. addOutgoing already refreshes left, but right has no incoming link
     * yet at that point; the final refresh runs with both ends updated.
     */
    public static void connectNodes(PathNode left, PathNode right) {
        if (left != null && right != null) {
            left.addOutgoing(right);
            right.addIncoming(left);
            left.refreshLinks();
        }
    }

    /**
     * Removes the link on both ends, then refreshes left. In DefaultNodeFields, every duplicate of
     * the pair is removed, not just one.
     */
    public static void disconnectNodes(PathNode left, PathNode right) {
        if (left != null && right != null) {
            left.removeOutgoing(right);
            right.removeIncoming(left);
            left.refreshLinks();
        }
    }

    /**
     * Package-private static readers of another node's private fields. DefaultNodeFields uses
     * nodeIdOf when saving links and segmentIdOf when unlinking.
     */
    static Lockable behaviourInjectorOf(PathNode candidate) {
        return candidate.mBehaviourInjector;
    }

    static int nodeIdOf(PathNode candidate) {
        return candidate.mId;
    }

    static int segmentIdOf(PathNode candidate) {
        return candidate.mSegmentId;
    }

    /**
     * Only adding an outgoing link calls reset, which refreshes this node and, through the field
     * set, each incoming node.
     */
    private void addOutgoing(PathNode nextNode) {
        mNodeFields.addOutgoing(nextNode);
        reset();
    }

    private void addIncoming(PathNode prevNode) {
        mNodeFields.addIncoming(prevNode);
    }

    private void removeIncoming(PathNode prevNode) {
        mNodeFields.removeIncoming(prevNode);
    }

    private void removeOutgoing(PathNode nextNode) {
        mNodeFields.removeOutgoing(nextNode);
    }

    public boolean isSignalVisible() {
        return mNodeFields.isSignalVisible();
    }

    public void setStopFlag(boolean flag) {
        mNodeFields.setStopFlag(flag);
    }

    public void setOriginalNode(PathNode node) {
        this.mOriginalNode = node;
    }

    public void setPrevious(MapEntity previous) {
        mNodeFields.setPrevious(previous);
    }

    public void setSimulationNode(PathNode node) {
        this.mSimulationNode = node;
    }

    public void setStopSignMode(LaneIcon iconProfile) {
        mNodeFields.setStopSignMode(iconProfile);
    }

    public void setYieldSignMode(LaneIcon iconProfile) {
        mNodeFields.setYieldSignMode(iconProfile);
    }

    public void setCustomList(boolean flag) {
        mNodeFields.setCustomList(flag);
    }

    @Override
    public int getId() {
        return this.mId;
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }

    /**
     * Runs the per-frame spawn step. dt advances every lane's timer, and a ready lane is returned,
     * or null. EmptyNodeFields always returns null.
     */
    public VehicleSpawner nextAvailableLane(float dt) {
        return mNodeFields.nextAvailableLane(dt);
    }

    /**
     * The node's priority is its rotation length.
     */
    public int getPriority() {
        return getRotationLength();
    }

    public int getRotationLength() {
        return mNodeFields.getRotationLength();
    }

    public void setTurnList(List list) {
        mNodeFields.setTurnList(list);
    }

    public void setNext(MapEntity next) {
        mNodeFields.setNext(next);
    }

    @Override
    public void setId(int id) {
        this.mId = id;
    }

    public boolean isLightControlled() {
        return mNodeFields.isLightControlled();
    }

    /**
     * Takes links from the end of each list until none remain. Each pass depends on
     * disconnectNodes shrinking this node's count. That needs the link's point to be non-null,
     * because a null argument makes disconnectNodes do nothing and the count would stay the same.
     */
    public void disconnectAll() {
        while (countIncoming() > 0) {
            PathNode.disconnectNodes(this.getIncomingRef(countIncoming() - 1).getPoint(), this);
        }
        while (countOutgoing() > 0) {
            PathNode.disconnectNodes(this, this.getOutgoing(countOutgoing() - 1).getPoint());
        }
    }

    public MapEntity getNext() {
        return mNodeFields.getNext();
    }

    /**
     * Clears a neighbour's back reference only when it still points at this node. This node's own
     * previous and next stay as they are. With EmptyNodeFields both are null, so nothing happens.
     */
    public void unlinkReciprocal() {
        if (
                mNodeFields.getPrevious() instanceof PathNode
                        && ((PathNode) mNodeFields.getPrevious()).getNext() == this
        ) {
            ((PathNode) mNodeFields.getPrevious()).setNext(null);
        }
        if (
                mNodeFields.getNext() instanceof PathNode
                        && ((PathNode) mNodeFields.getNext()).getPrevious() == this
        ) {
            ((PathNode) mNodeFields.getNext()).setPrevious(null);
        }
    }

    public TrafficLight getNodeQueue() {
        return mNodeFields.getNodeQueue();
    }

    public Lockable getBehaviourInjector() {
        return mBehaviourInjector;
    }

    public List getTurnList() {
        return mNodeFields.getTurnList();
    }

    public float getDistanceToMajorOriginal() {
        return mDstToMajorOriginalNode;
    }

    /**
     * Returns null until recordPasser has stored a root agent on a major node, and also when the
     * holder reports it is no longer valid.
     */
    public RoadAgent getLastPasser() {
        if (
                mLastPasser != null
                        && mLastPasser.isValid()
        ) {
            return mLastPasser.getTrackSwitch();
        }
        return null;
    }

    public PathNode getOriginalOrSelf() {
        return mOriginalNode == null
                ? this
                : mOriginalNode;
    }

    /**
     * With no links at all, returns null. With only incoming links, returns the first incoming
     * node's mSegment. With one outgoing link and mSegment set, returns mSegment. Otherwise
     * returns the first outgoing node's mSegment. The neighbour's field is read directly, not
     * resolved again, so a neighbour whose mSegment is null yields null.
     */
    public PathElement resolveSegment() {
        IndexedPoint candidate;
        if (countOutgoing() == 0) {
            if (countIncoming() <= 0) {
                return null;
            }
            candidate = getIncomingRef(0);
        } else {
            // Example: with two outgoing links, the node defers to outgoing link 0 even when its
            // own mSegment is set.
            if (countOutgoing() <= 1 && mSegment != null) {
                return mSegment;
            }
            candidate = getOutgoing(0);
        }
        return candidate.getPoint().mSegment;
    }

    public PathNode getSimulationNode() {
        return mSimulationNode;
    }

    @Override
    public int getLayerMask() {
        return 1;
    }

    public LaneIcon getStopSignMode() {
        return mNodeFields.getStopSignMode();
    }

    public void initLanes(boolean side) {
        mNodeFields.initLanes(side);
    }

    public int getConnectionCount() {
        return countOutgoing() + countIncoming();
    }

    public IndexedPoint getIncomingRef(int index) {
        return mNodeFields.getIncomingRef(index);
    }

    public PathType getSegmentType() {
        return this.mSegmentType;
    }

    public MapEntity getPrevious() {
        return mNodeFields.getPrevious();
    }

    public float getBaseOffset() {
        return 0.0f;
    }

    /**
     * A layer matches when its id equals the rotation length. EmptyNodeFields reports 0, so a
     * non-major node accepts only layer 0.
     */
    @Override
    public boolean acceptsLayer(int layerId) {
        return mNodeFields.getRotationLength() == layerId;
    }

    public LaneIcon getYieldSignMode() {
        return mNodeFields.getYieldSignMode();
    }

    /**
     * Called for every node after each update: the light's vehicle record is cleared so the light
     * updates again on the next tick.
     */
    public void clearPoints() {
        // The guard matters because getNodeQueue can return null for nodes without light control,
        // and EmptyNodeFields always returns null.
        if (isLightControlled()) {
            getNodeQueue().clearVehicle();
        }
    }

    public void setLightControlled(boolean flag) {
        mNodeFields.setLightControlled(flag);
    }

    /**
     * The light group of a signalized node is its light.
     */
    public TrafficLight getLightGroup() {
        return getNodeQueue();
    }

    public boolean isSignalized() {
        return isLightControlled();
    }

    public IndexedPoint getIncoming(int index) {
        return getIncomingRef(index);
    }

    /**
     * setListener, setLockable and setBehaviourInjector all replace the same field.
     */
    public void setListener(Lockable listener) {
        setBehaviourInjector(listener);
    }

    public void setLockable(Lockable lockable) {
        setBehaviourInjector(lockable);
    }

    public void setBehaviourInjector(Lockable behaviourInjector) {
        this.mBehaviourInjector = behaviourInjector;
    }

    @Override
    public void link(StrictMap map, TypedMap myOrigin) {
        // m is read first because setMajorNode creates the field set that the next line fills. In
        // the other order, mNodeFields would still be null on a new node. A missing x or y falls
        // back to 0, and a missing s to -1.
        setMajorNode(myOrigin.getBoolean("m", false));
        mNodeFields.link(map, myOrigin);
        set(
                myOrigin.getFloatOr("x", 0.0f),
                myOrigin.getFloatOr("y", 0.0f)
        );
        // Only the id is kept here; unlink looks the PathElement up in the StrictMap.
        this.mSegmentId = myOrigin.getIntOr("s", -1);
    }

    /**
     * @return true if allowed
     */
    public boolean canPass(RoadAgent track) {
        // When an injector is set, tryLock runs first on every check. Otherwise, passing needs all
        // three: the agent is not an activated ActivatableElement, the node is light-controlled,
        // and its light reports isWaiting. Example: with no injector, a plain agent at a
        // light-controlled node with a waiting light gets true. The same agent at an uncontrolled
        // node gets false.
        return (mBehaviourInjector != null && mBehaviourInjector.tryLock(track))
                || ((!(track instanceof ActivatableElement)
                || !((ActivatableElement) track).isActivated())
                && isLightControlled()
                && getNodeQueue().isWaiting()
        );
    }

    public boolean isPaused() {
        return mNodeFields.isPaused();
    }

    public void resetLanes() {
        mNodeFields.resetLanes();
    }

    public boolean isStartEnd() {
        return mSegmentType.isOneWay()
                ? countOutgoing() == 0
                : getConnectionCount() == 1;
    }

    public boolean isBlocked() {
        return mNodeFields.isBlocked();
    }

    public void setSignalVisible(boolean flag) {
        mNodeFields.setSignalVisible(flag);
    }

    public boolean isMajorNode() {
        return mMajorNode;
    }

    public boolean isStopControlled() {
        return mNodeFields.isStopControlled();
    }

    public boolean isFinishNode() {
        return isFinishNodeStrict();
    }

    public void setRotationLength(int length) {
        mNodeFields.setRotationLength(length);
    }

    public VehicleSpawner[] getLanes() {
        return mNodeFields.getLanes();
    }

    public boolean isFinishNodeStrict() {
        return mSegmentType.isOneWay()
                ? countIncoming() == 0
                : getConnectionCount() == 1;
    }

    public boolean isStartNode() {
        return isStartEnd();
    }

    /**
     * Writes the node's keys: segment type if any, the field data, x and y from the inherited
     * position, s only when a segment is set, and m only when it differs from false. Non-major
     * nodes therefore omit m, and link's default of false restores them correctly.
     */
    @Override
    public void restore(TypedMap map) {
        if (mSegmentType != null) {
            this.mSegmentType.writeTo(map);
        }
        mNodeFields.restore(map);
        map.putLogged("x", getX());
        map.putLogged("y", getY());
        if (mSegment != null) {
            map.putLogged("s", mSegment.getId());
        }
        map.putIfChanged("m", mMajorNode, false);
    }

    public boolean isUnsignalized() {
        return mNodeFields.isUnsignalized();
    }

    public void setSignalPlan(CurbRenderer.RoadStyle signalPlan) {
        mNodeFields.setSignalPlan(signalPlan);
    }

    /**
     * Every outgoing link whose valid switch is cursor gets onTheFlySwitch attached. A finished
     * replacement is ignored, and then nothing changes.
     */
    public void replaceConnection(RoadAgent cursor, RoadAgent onTheFlySwitch) {
        if (!onTheFlySwitch.isFinished()) {
            for (int bx = 0; bx < countOutgoing(); bx++) {
                SwitchedPath outgoing = getOutgoing(bx);
                if (outgoing.getValidSwitch() == cursor) {
                    outgoing.attachSwitch(onTheFlySwitch);
                }
            }
        }
    }

    /**
     * Entering locks the injector for the agent, notifyExit unlocks it, and recordPasser
     * force-unlocks it. All three do nothing without an injector.
     */
    public void notifyEnter(RoadAgent roadAgent) {
        if (mBehaviourInjector != null) {
            this.mBehaviourInjector.lock(roadAgent);
        }
    }

    /**
     * Refreshes this node's own links, then, in DefaultNodeFields, each incoming node's.
     * EmptyNodeFields skips the second step.
     */
    public void refreshAll() {
        this.refreshLinks();
        mNodeFields.refreshLinks();
    }

    @Override
    public void unlink(StrictMap map) {
        // The segment is looked up before the fields unlink, because DefaultNodeFields.unlink
        // reads mSegment to size and type the lanes. unlink must follow link, which set mSegmentId
        // and the stored link ids.
        if (this.mSegmentId != -1) {
            this.mSegment = (PathElement) map.getIfInstance(mSegmentId, PathElement.class);
        }
        mNodeFields.unlink(map);
        // The loaded links are ready for drawing, as connectNodes leaves a new one.
        refreshLinks();
    }

    public void setNodeData(NodeListMap letterMap) {
        mNodeFields.setNodeData(letterMap);
    }

    public void recordPasser(RoadAgent roadAgent) {
        // Only major nodes remember passers, and only agents whose isRoot is true. The holder is
        // created once and reused. The force-unlock below runs for every agent, major node or not.
        if (isMajorNode() && roadAgent.isRoot()) {

            if (this.mLastPasser == null) {
                this.mLastPasser = new SwitchHolder();
            }
            this.mLastPasser.setTrackSwitchFlagged(roadAgent, true);
        }
        if (this.mBehaviourInjector != null) {
            this.mBehaviourInjector.forceUnlock(roadAgent);
        }
    }

    public void setLanes(VehicleSpawner[] lanes) {
        mNodeFields.setLanes(lanes);
    }

    public SwitchedPath getOutgoing(int index) {
        return mNodeFields.getOutgoing(index);
    }

    public void notifyExit(RoadAgent roadAgent) {
        if (this.mBehaviourInjector != null) {
            this.mBehaviourInjector.unlock(roadAgent);
        }
    }

    public void onUpdate() {
        // default -> override if required
    }

    /**
     * Returns the speed unchanged. A public, non-final hook, so a subclass can override it.
     */
    public float adjustSpeed(float speed, PathElement currentSegment) {
        return speed;
    }

    public void ensureTurnList() {
        mNodeFields.ensureTurnList();
    }

    public int indexOfSegment(PathElement target) {
        return mNodeFields.indexOfSegment(target);
    }

    /**
     * Attaches replacement to the first outgoing link whose target is point 1 of mainDrive, then
     * returns, so at most one link changes. A finished replacement changes nothing.
     */
    public void replaceConnectionTo(RoadAgent replacement, PathElement mainDrive) {
        if (!replacement.isFinished()) {
            for (int hx = 0; hx < countOutgoing(); hx++) {
                SwitchedPath outgoingPath = getOutgoing(hx);
                if (outgoingPath.getPoint() == mainDrive.getPoint(1)
                ) {
                    outgoingPath.attachSwitch(replacement);
                    return;
                }
            }
        }
    }

    @Override
    public void reset() {
        // addOutgoing calls reset, so each new outgoing link refreshes this node and its upstream
        // nodes.
        this.refreshAll();
    }

    /**
     * When the given segment is the one held, falls back to whatever the first outgoing node
     * resolves. With no outgoing link, mSegment stays null. Any other segment leaves mSegment
     * untouched.
     */
    public void unlinkSegment(PathElement segment) {
        if (this.mSegment == segment) {
            this.mSegment = null;
            if (countOutgoing() > 0) {
                this.mSegment = getOutgoing(0).getPoint().resolveSegment();
            }
        }
    }

    public void setPaused(boolean value) {
        mNodeFields.setPaused(value);
    }

    /**
     * Draws nothing at this level; every draw hook below has an empty body.
     */
    public void drawBase(DrawContext context, PathElement captureRef) {
    }

    public boolean hasControl() {
        return mNodeFields.hasControl();
    }

    public void drawOverlay(DrawContext context, PathElement captureRef) {
    }

    public SwitchedPath getNearestOutgoing() {
        return mNodeFields.getNearestOutgoing();
    }

    public void drawStatus(TextureRegion region, DrawContext context, PathElement captureRef) {
    }

    public int countOutgoing() {
        return mNodeFields.countOutgoing();
    }

    public void drawDetail(TextureRegion markerRegion, DrawContext context, PathElement segment, float dstX, float dstY) {
    }

    public int countIncoming() {
        return mNodeFields.countIncoming();
    }

    public void drawTop(DrawContext context, PathElement captureRef) {
    }

    /**
     * Sets the control flag and the light together without creating a light, unlike
     * setLightControlled. Passing true with a null light leaves getNodeQueue to create one on its
     * next call.
     */
    public void setQueue(boolean controlled, TrafficLight queue) {
        mNodeFields.setQueue(controlled, queue);
    }

    public void setUnsignalized(boolean flag) {
        mNodeFields.setUnsignalized(flag);
    }

    public void drawBottom(DrawContext context, PathElement captureRef) {
    }

    public NodeListMap getNodeData() {
        return mNodeFields.getNodeData();
    }

    public void drawFront(DrawContext context, PathElement captureRef) {
    }

    public SwitchedPath getFarthestOutgoing() {
        return mNodeFields.getFarthestOutgoing();
    }

    public void drawBack(DrawContext context, PathElement captureRef) {
    }

    public CurbRenderer.RoadStyle getSignalPlan() {
        return mNodeFields.getSignalPlan();
    }

    public boolean hasCustomList() {
        return mNodeFields.hasCustomList();
    }

    public void drawSide(DrawContext context, boolean front) {
    }

    public void setSegment(PathElement segment) {
        this.mSegment = segment;
    }

    protected void refreshLinks() {
        // default
    }

    public void setDrawHidden(boolean value) {
        this.mDrawHidden = value;
    }

    public void setDistanceToMajorOriginal(float distance) {
        this.mDstToMajorOriginalNode = distance;
    }

    public void setBlocked(boolean flag) {
        mNodeFields.setBlocked(flag);
    }

    public PathNode setMajorNode(boolean one) {
        // The block runs on a flag change or on the very first call. Once a field set exists, a
        // later change updates only mMajorNode. Returns this, so link and other callers can chain.
        if (one != this.mMajorNode || mNodeFields == null) {
            this.mMajorNode = one;
            // the field set is chosen once: major nodes keep full data, others a single link each way
            if (mNodeFields == null) {
                mNodeFields = one
                        ? new DefaultNodeFields()
                        : new EmptyNodeFields();
            }
        }
        return this;
    }

    /*
     * The names the simulation builder uses. Outgoing links point along travel, so a start point
     * is a one-way node that nothing enters (isFinishNodeStrict) and an end point one that
     * nothing leaves (isStartEnd); a two-way node with a single link is both. Connections count
     * the outgoing links first, then the incoming ones, as getConnectionCount does.
     */
    private boolean active;

    public boolean isStartPoint() {
        return isFinishNodeStrict();
    }

    public boolean isEndPoint() {
        return isStartEnd();
    }

    public IndexedPoint getConnection(int index) {
        // Outgoing links come first. Example: with 2 outgoing and 3 incoming links, index 1 gives
        // outgoing 1 and index 3 gives incoming 1. Index 5 or more runs past the incoming list.
        return index < countOutgoing() ? getOutgoing(index) : getIncomingRef(index - countOutgoing());
    }

    /**
     * Activating a compiled start node readies its spawners: it takes the lanes of the node it was
     * copied from (those the map keeps, set in the editor's flow panel) and rolls their first
     * intervals, creating default lanes where there are none.
     */
    public void setActive(boolean active) {
        // In DefaultNodeFields, the array is assigned, not copied, so this node and the node it
        // came from share the same spawner objects. initLanes(false) then rolls their intervals.
        // EmptyNodeFields ignores both calls.
        this.active = active;
        if (active) {
            setLanes(getOriginalOrSelf().getLanes());
            initLanes(false);
        }
    }

    /**
     * Holds a node's link and control state; PathNode delegates nearly every accessor to it.
     * Implementations also override link, unlink, restore, getId and setId, which NodeFields
     * inherits from Linkable, so the field set loads and saves alongside the node.
     */
    public interface NodeFields
            extends Linkable
    {
        /*
         * The sign icons under the names the node kinds use: the stop icon (secondary) is the
         * stop sign mode, the pause icon (primary) the yield sign mode, the road style the signal
         * plan.
         */
        default LaneIcon getStopIcon() { return getStopSignMode(); }

        default void setStopIcon(LaneIcon icon) { setStopSignMode(icon); }

        default LaneIcon getSecondaryIcon() { return getStopSignMode(); }

        default void setSecondaryIcon(LaneIcon icon) { setStopSignMode(icon); }

        default LaneIcon getPauseIcon() { return getYieldSignMode(); }

        default void setPauseIcon(LaneIcon icon) { setYieldSignMode(icon); }

        default LaneIcon getPrimaryIcon() { return getYieldSignMode(); }

        default void setPrimaryIcon(LaneIcon icon) { setYieldSignMode(icon); }

        default CurbRenderer.RoadStyle getRoadStyle() { return getSignalPlan(); }

        default void setRoadStyle(CurbRenderer.RoadStyle style) { setSignalPlan(style); }

        VehicleSpawner[] getLanes();

        void setTurnList(List turnList);

        void setStopSignMode(LaneIcon stopSignMode);

        void setPrevious(MapEntity previous);

        void setSignalVisible(boolean signalVisible);

        void setPaused(boolean paused);

        List getTurnList();

        void setSignalPlan(CurbRenderer.RoadStyle signalPlan);

        void setRotationLength(int rotationLength);

        void ensureTurnList();

        boolean isUnsignalized();

        void addOutgoing(PathNode nextNode);

        MapEntity getNext();

        void initLanes(boolean side);

        IndexedPoint getIncomingRef(int index);

        void setNodeData(NodeListMap nodeData);

        void setBlocked(boolean blocked);

        SwitchedPath getOutgoing(int index);

        void addIncoming(PathNode prevNode);

        int getRotationLength();

        boolean hasCustomList();

        void removeOutgoing(PathNode nextNode);

        void removeIncoming(PathNode prevNode);

        void refreshLinks();

        void setYieldSignMode(LaneIcon yieldSignMode);

        void resetLanes();

        boolean hasControl();

        SwitchedPath getFarthestOutgoing();

        LaneIcon getYieldSignMode();

        void setNext(MapEntity next);

        void setStopFlag(boolean stopFlag);

        boolean isPaused();

        MapEntity getPrevious();

        void setLanes(VehicleSpawner[] lanes);

        void setQueue(boolean lightControlled, TrafficLight nodeQueue);

        boolean isLightControlled();

        boolean isStopControlled();

        void setCustomList(boolean customList);

        LaneIcon getStopSignMode();

        VehicleSpawner nextAvailableLane(float dt);

        void setLightControlled(boolean lightControlled);

        TrafficLight getNodeQueue();

        int countOutgoing();

        boolean isBlocked();

        void setUnsignalized(boolean unsignalized);

        SwitchedPath getNearestOutgoing();

        boolean isSignalVisible();

        int indexOfSegment(PathElement pathElement);

        NodeListMap getNodeData();

        CurbRenderer.RoadStyle getSignalPlan();

        int countIncoming();
    }

    /**
     * Field set for non-major nodes. It holds at most one outgoing and one incoming link, ignores
     * setters, and answers getters with null, false or 0. It reports isBlocked as true and has no
     * lanes, so it never yields a spawner.
     */
    private class EmptyNodeFields
            implements NodeFields
    {
        /**
         * A new link replaces the held one. The index argument of getOutgoing and getIncomingRef
         * is ignored.
         */
        private SwitchedPath outgoing;
        private IndexedPoint incoming;

        @Override
        public VehicleSpawner[] getLanes() {
            return null;
        }

        @Override
        public void setTurnList(List turnList) {
            // not required
        }

        @Override
        public void setStopSignMode(LaneIcon stopSignMode) {
            // not required
        }

        @Override
        public void setPrevious(MapEntity previous) {
            // not required
        }

        @Override
        public void setSignalVisible(boolean signalVisible) {
            // not required
        }

        @Override
        public void setPaused(boolean paused) {
            // not required
        }

        @Override
        public List getTurnList() {
            return null;
        }

        @Override
        public void setSignalPlan(CurbRenderer.RoadStyle signalPlan) {
            // no data needed
        }

        @Override
        public void setRotationLength(int rotationLength) {
            // not required
        }

        @Override
        public void ensureTurnList() {
            // not required
        }

        @Override
        public boolean isUnsignalized() {
            return false;
        }

        @Override
        public void addOutgoing(PathNode nextNode) {
            // The holder is reused and only its point is swapped, so a second call overwrites the
            // first link.
            if (outgoing == null) {
                outgoing = new SwitchedPath();
            }
            this.outgoing.setPoint(nextNode);
        }

        @Override
        public MapEntity getNext() {
            return null;
        }

        @Override
        public void initLanes(boolean side) {
            // not required
        }

        @Override
        public IndexedPoint getIncomingRef(int index) {
            return incoming;
        }

        @Override
        public void setNodeData(NodeListMap nodeData) {
            // not required
        }

        @Override
        public void setBlocked(boolean blocked) {
            // not required
        }

        @Override
        public SwitchedPath getOutgoing(int index) {
            return this.outgoing;
        }

        @Override
        public void addIncoming(PathNode prevNode) {
            if (incoming == null) {
                incoming = new IndexedPoint();
            }
            this.incoming.setPoint(prevNode);
        }

        @Override
        public int getRotationLength() {
            return 0;
        }

        @Override
        public boolean hasCustomList() {
            return false;
        }

        @Override
        public void removeOutgoing(PathNode nextNode) {
            // The link is cleared only when it points at the given node; a different node leaves
            // it in place.
            if (
                    this.outgoing != null
                            && this.outgoing.getPoint() == nextNode
            ) {
                this.outgoing = null;
            }
        }

        @Override
        public void removeIncoming(PathNode prevNode) {
            if (
                    this.incoming != null
                            && this.incoming.getPoint() == prevNode
            ) {
                this.incoming = null;
            }
        }

        @Override
        public void refreshLinks() {
            // not required
        }

        @Override
        public void setYieldSignMode(LaneIcon yieldSignMode) {
            // keep empty
        }

        @Override
        public void resetLanes() {
            // keep empty
        }

        @Override
        public boolean hasControl() {
            return false;
        }

        @Override
        public SwitchedPath getFarthestOutgoing() {
            return this.outgoing;
        }

        @Override
        public LaneIcon getYieldSignMode() {
            return null;
        }

        @Override
        public void setNext(MapEntity next) {
            // not required
        }

        @Override
        public void link(StrictMap map, TypedMap myOrigin) {
            // Only the first link in each direction is read (n0, p0), even when the saved count nc
            // or pc is larger. A missing id becomes -1, and unlink resolves the ids later.
            if (myOrigin.getIntOr("nc", 0) > 0) {
                this.outgoing = new SwitchedPath();
                this.outgoing.setIndex(myOrigin.getIntOr("n0", -1));
            }
            if (myOrigin.getIntOr("pc", 0) > 0) {
                this.incoming = new IndexedPoint();
                this.incoming.setIndex(myOrigin.getIntOr("p0", -1));
            }
        }

        @Override
        public void restore(TypedMap map) {
            // Writes a count of 1 for each held link. The stored point must already be resolved,
            // since its id is read.
            Integer one = 1;
            if (this.outgoing != null) {
                map.putLogged("nc", one);
                map.putLogged("n0", this.outgoing.getPoint().getId());
            }
            if (this.incoming != null) {
                map.putLogged("pc", one);
                map.putLogged("p0", this.incoming.getPoint().getId());
            }
        }

        @Override
        public void unlink(StrictMap map) {
            // Resolves the stored ids to nodes. The result of map.get is cast to PathNode, so an
            // id that names another entity type throws ClassCastException.
            if (this.outgoing != null) {
                this.outgoing.setPoint((PathNode) map.get(this.outgoing.getIndex()));
            }
            if (this.incoming != null) {
                this.incoming.setPoint((PathNode) map.get(this.incoming.getIndex()));
            }
        }

        @Override
        public void setStopFlag(boolean stopFlag) {
            // not required
        }

        @Override
        public boolean isPaused() {
            return false;
        }

        @Override
        public MapEntity getPrevious() {
            return null;
        }

        @Override
        public void setLanes(VehicleSpawner[] lanes) {
            // not required
        }

        @Override
        public void setQueue(boolean lightControlled, TrafficLight nodeQueue) {
            // not required
        }

        @Override
        public boolean isLightControlled() {
            return false;
        }

        @Override
        public boolean isStopControlled() {
            return false;
        }

        @Override
        public void setCustomList(boolean customList) {
            // not required
        }

        @Override
        public LaneIcon getStopSignMode() {
            return null;
        }

        @Override
        public VehicleSpawner nextAvailableLane(float dt) {
            return null;
        }

        @Override
        public void setLightControlled(boolean lightControlled) {
            // not required
        }

        @Override
        public TrafficLight getNodeQueue() {
            return null;
        }

        @Override
        public int countOutgoing() {
            return this.outgoing != null ? 1 : 0;
        }

        @Override
        public boolean isBlocked() {
            return true;
        }

        @Override
        public void setUnsignalized(boolean unsignalized) {
            // not required
        }

        @Override
        public SwitchedPath getNearestOutgoing() {
            return this.outgoing;
        }

        @Override
        public boolean isSignalVisible() {
            return false;
        }

        @Override
        public int indexOfSegment(PathElement pathElement) {
            return outgoing.getPoint().resolveSegment() == pathElement
                    ? 0
                    : -1;
        }

        @Override
        public NodeListMap getNodeData() {
            return null;
        }

        @Override
        public CurbRenderer.RoadStyle getSignalPlan() {
            return null;
        }

        @Override
        public int countIncoming() {
            return this.incoming != null ? 1 : 0;
        }

        /**
         * Field sets have no id of their own: getId returns 0 and setId ignores its argument.
         */
        @Override
        public int getId() {
            return 0;
        }

        @Override
        public void setId(int id) {
            // not required
        }
    }

    /**
     * Field set for major nodes. It holds link lists, spawner lanes, control flags and icons, the
     * turn list, and the previous and next neighbours. link reads the saved keys and keeps ids,
     * unlink resolves them, and restore writes them back under the same keys.
     */
    private class DefaultNodeFields
            implements NodeFields
    {
        /**
         * Created on demand by getNodeQueue or setLightControlled while light control is on;
         * setQueue can replace it directly.
         */
        private TrafficLight nodeQueue;
        private boolean lightControlled = false;
        private boolean paused = false;
        private boolean stopControlled = false;
        private boolean unsignalized = false;
        private boolean customList = false;

        private VehicleSpawner[] lanes;
        /**
         * Recomputed by initLanes. It stays true only when no lane has a vehicle type or
         * destination, and only then does nextAvailableLane also return lanes whose spawn point is
         * SERVICE_VEHICLES.
         */
        private boolean defaultLanes = true;

        private boolean blocked = false;

        private final List<SwitchedPath> outgoing = new ArrayList<>();
        private final List<IndexedPoint> incoming = new ArrayList<>();
        private NodeListMap nodeData;

        /**
         * Cached results of computeExtremes, where null means stale. Both are cleared whenever an
         * outgoing link is added or any link is removed.
         */
        private SwitchedPath nearestOutgoing;
        private SwitchedPath farthestOutgoing;
        private MapEntity previous;
        private MapEntity next;
        private LaneIcon stopSignMode;
        private CurbRenderer.RoadStyle signalPlan;
        private LaneIcon yieldSignMode;
        private int rotationLength = 0;
        private List turnList;
        private boolean signalVisible = true;
        /**
         * Index where the next round-robin search starts. It may equal lanes.length; the modulo
         * wraps it to 0.
         */
        private int laneCursor;
        private int previousNodeId;
        private int nextNodeId;
        private IndexedPoint cachedFirstIncoming;
        private IndexedPoint cachedLastIncoming;

        /**
         * For each outgoing link, measures the angle from this node to point 1 of the segment its
         * target resolves, compared with the node's heading. It keeps the links with the smallest
         * and largest difference. Example: differences 0.3, 0.1 and 0.5 give nearest at index 1
         * and farthest at index 2. With no outgoing links both stay null, so the getters recompute
         * on every call.
         */
        private void computeExtremes() {
            float heading = RoadUtils.getNodeAngle(PathNode.this);
            float extremeMin = 0.0f;
            float extremeMax = 0.0f;

            for (int px = 0; px < countOutgoing(); px++) {
                Vector2 outgoing = this.getOutgoing(px).getPoint().resolveSegment().getPoint(1);
                float angle = GeometryUtils.angleRadBetween(x, y, outgoing.x, outgoing.y);
                float difference = GeometryUtils.shortestAngleRad(angle, heading);
                // The null test always takes the first link. That overwrites the 0 start of
                // extremeMin and extremeMax, so the 0 never decides the result.
                if (
                        nearestOutgoing == null
                                || difference < extremeMin
                ) {
                    this.nearestOutgoing = getOutgoing(px);
                    extremeMin = difference;
                }
                if (
                        farthestOutgoing == null
                                || difference > extremeMax
                ) {
                    this.farthestOutgoing = getOutgoing(px);
                    extremeMax = difference;
                }
            }
        }

        /**
         * @param target list from which PathNode is removed
         * @param origin PathNode for removal from list
         */
        private void removeLink(List target, PathNode origin) {
            // The index advances only when nothing was removed, so adjacent duplicates are all
            // dropped: removing A from [A, A, B] leaves [B]. Any removal clears the angle caches,
            // whichever list it came from.
            for (int ix = 0; ix < target.size();) {
                if (((IndexedPoint) target.get(ix)).getPoint() == origin) {
                    target.remove(ix);
                    nearestOutgoing = null; // outdate angle data
                    farthestOutgoing = null; // outdate angle data
                    cachedFirstIncoming = null;
                    cachedLastIncoming = null;
                } else {
                    ix++;
                }
            }
        }

        @Override
        public boolean isSignalVisible() {
            return signalVisible;
        }

        @Override
        public void setStopFlag(boolean stopFlag) {
            this.stopControlled = stopFlag;
        }

        @Override
        public void setPrevious(MapEntity previous) {
            this.previous = previous;
        }

        @Override
        public LaneIcon getYieldSignMode() {
            return yieldSignMode;
        }

        @Override
        public void setCustomList(boolean customList) {
            this.customList = customList;
        }

        /**
         * Every lane's timer advances first, even when the node is blocked, so time keeps counting
         * while spawning is held back. The search then starts at laneCursor and wraps once around
         * all lanes.
         */
        @Override
        public VehicleSpawner nextAvailableLane(float dt) {
            if (lanes != null) {
                for (int lx=0; lx<lanes.length; lx++) {
                    lanes[lx].addElapsed(dt);
                }
                if (isBlocked()) {
                    return null;
                } else {
                    for (int gx = 0; gx < lanes.length; gx++) {
                        // Example: with 3 lanes and laneCursor 2, lanes are probed in the order 2,
                        // 0, 1. If lane 0 is chosen, the cursor becomes 1, so lane 1 is probed
                        // first next time.
                        int laneIndex = (laneCursor + gx) % lanes.length;
                        VehicleSpawner probe = lanes[laneIndex];
                        if (probe.getDestination() == null) {
                            probe.getVehicleType();
                        }
                        // A lane is returned when it is ready and either is not a SERVICE_VEHICLES
                        // spawn point or all lanes are default.
                        if (
                                probe.consumeIfReady()
                                        && (probe.getSpawnPoint() != se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner.VehicleType.SERVICE_VEHICLES
                                        || defaultLanes)
                        ) {
                            laneCursor = laneIndex + 1;
                            return probe;
                        }
                    }
                }
            }
            return null;
        }

        @Override
        public int getRotationLength() {
            return rotationLength;
        }

        @Override
        public void setYieldSignMode(LaneIcon yieldSignMode) {
            this.yieldSignMode = yieldSignMode;
        }

        @Override
        public void setTurnList(List turnList) {
            // Any call, null included, marks the list as custom.
            this.turnList = turnList;
            this.customList = true;
        }

        @Override
        public void setNext(MapEntity next) {
            this.next = next;
        }

        @Override
        public boolean isLightControlled() {
            return lightControlled;
        }

        @Override
        public MapEntity getNext() {
            return next;
        }

        @Override
        public TrafficLight getNodeQueue() {
            // The light is created on first request while light control is on. With control off,
            // whatever is stored is returned, which may be null.
            if (
                    isLightControlled()
                            && nodeQueue == null
            ) {
                nodeQueue = createNodeQueue();
            }
            return nodeQueue;
        }

        @Override
        public List getTurnList() {
            return turnList;
        }

        @Override
        public void addOutgoing(PathNode nextNode) {
            SwitchedPath link = new SwitchedPath();
            link.setPoint(nextNode);
            this.outgoing.add(link);
            this.nearestOutgoing = null;
            this.farthestOutgoing = null;
        }

        @Override
        public void initLanes(boolean side) {
            // Builds one spawner per lane type of the resolved segment when none exist, so a
            // segment must be resolvable. Existing lanes, such as loaded or shared ones, are kept.
            if (this.lanes == null) {
                se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner.VehicleType[] laneTypes = resolveSegment().getLaneTypes();
                this.lanes = new VehicleSpawner[laneTypes.length];
                for (int lx=0; lx<lanes.length; lx++) {
                    lanes[lx] = new VehicleSpawner(laneTypes[lx]);
                }
            }
            // defaultLanes is reset first, then ends false as soon as any lane has a vehicle type
            // or a destination after rolling its interval.
            this.defaultLanes = true;
            for (int lx=0; lx<lanes.length; lx++) {
                lanes[lx].rollNextInterval(side);
                if (
                        lanes[lx].getVehicleType() != null
                                || lanes[lx].getDestination() != null
                ) {
                    this.defaultLanes = false;
                }
            }
        }

        @Override
        public IndexedPoint getIncomingRef(int index) {
            return incoming.get(index);
        }

        @Override
        public MapEntity getPrevious() {
            return previous;
        }

        @Override
        public void setLightControlled(boolean lightControlled) {
            this.lightControlled = lightControlled;
            if (
                    lightControlled
                            && this.nodeQueue == null
            ) {
                this.nodeQueue = createNodeQueue();
            }
        }

        @Override
        public void link(StrictMap map, TypedMap myOrigin) {
            // A missing rotation length or visibility keeps the current value. A missing icon id
            // (-1) leaves that icon as it is.
            rotationLength = myOrigin.getIntOr("rl", rotationLength);
            signalVisible = myOrigin.getBoolean("tlvi", signalVisible);
            int cIcon = myOrigin.getIntOr("tlv", -1);
            if (cIcon != -1) {
                // Each icon id is looked up in its own catalog list: the signal plan in allLanes,
                // the yield icon in paths, the stop icon in cyclePaths.
                this.signalPlan = (CurbRenderer.RoadStyle) GameMath.findById(Catalog.getInstance().allLanes, cIcon);
            }
            int yIcon = myOrigin.getIntOr("ysm", -1);
            if (yIcon != -1) {
                this.yieldSignMode = GameMath.findById(Catalog.getInstance().paths, yIcon);
            }
            int sIcon = myOrigin.getIntOr("ssm", -1);
            if (sIcon != -1) {
                this.stopSignMode = GameMath.findById(Catalog.getInstance().cyclePaths, sIcon);
            }
            // Flags go through PathNode's setters. Turning light control on here creates the
            // light, which then loads its own state under prefix tr at the end.
            PathNode.this.setLightControlled(myOrigin.getBoolean("l", false));
            PathNode.this.setPaused(myOrigin.getBoolean("g", false));
            PathNode.this.setStopFlag(myOrigin.getBoolean("st", false));
            PathNode.this.setUnsignalized(myOrigin.getBoolean("us", false));
            // Spawners are rebuilt from count sa, each with base interval st<i>, vehicle type
            // lvt<i> and destination lv<i>. The bare key st is the stop flag, so st0 and st don't
            // clash.
            int spawnerCount = myOrigin.getIntOr("sa", 0);
            if (spawnerCount > 0) {
                lanes = new VehicleSpawner[spawnerCount];
                for (int ix = 0; ix < spawnerCount; ix++) {
                    lanes[ix] = new VehicleSpawner();
                    lanes[ix].setBaseInterval(myOrigin.getFloat("st" + ix));
                    lanes[ix].setVehicleType(
                            GameMath.findById(
                                    GameAssets.getInstance().elements,
                                    myOrigin.getIntOr("lvt" + ix, -1)
                            )
                    );
                    lanes[ix].setDestination(
                            GameMath.findById(
                                    se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner.VehicleType.ALL,
                                    myOrigin.getIntOr("lv" + ix, -1)
                            )
                    );
                }
            }
            // Each turn entry keeps the saved node id in its priority until unlink swaps in the
            // node. Entries without an id are dropped here, and entries whose node isn't found are
            // dropped in unlink. Scale defaults to 1.0.
            int rotationCount = myOrigin.getIntOr("ta", 0);
            if (rotationCount > 0) {
                ensureTurnList();
                for (int bx = 0; bx < rotationCount; bx++) {
                    RouteConfig strategy = new RouteConfig();
                    strategy.setPriority(myOrigin.getIntOr("td" + bx + "e", -1));
                    strategy.setScale(myOrigin.getFloatOr("td" + bx + "w", 1.0f));
                    if (strategy.getPriority() != -1) {
                        turnList.add(strategy);
                    }
                }
            }
            // A missing cd keeps the current custom flag.
            this.customList = myOrigin.getBoolean("cd", customList);
            int nodeCount = myOrigin.getIntOr("nc", 0);
            // Links are stored as ids only; their points stay unset until unlink, and a missing id
            // becomes -1.
            for (int cx = 0; cx < nodeCount; cx++) {
                int nodeId = myOrigin.getIntOr("n" + cx, -1);
                SwitchedPath outgoingRef = new SwitchedPath();
                outgoingRef.setIndex(nodeId);
                outgoing.add(outgoingRef);
            }
            int pairedCount = myOrigin.getIntOr("pc", 0);
            for (int cx = 0; cx < pairedCount; cx++) {
                int pairedId = myOrigin.getIntOr("p" + cx, -1);
                IndexedPoint incomingRef = new IndexedPoint();
                incomingRef.setIndex(pairedId);
                incoming.add(incomingRef);
            }
            this.previousNodeId = myOrigin.getIntOr("ln", -1); // resolved during unlink()
            this.nextNodeId = myOrigin.getIntOr("rn", -1); // resolved during unlink()
            if (isLightControlled()) {
                getNodeQueue().load(myOrigin, "tr");
            }
        }

        @Override
        public void restore(TypedMap map) {
            // Lanes are written only for nodes isFinishNode accepts: a one-way node with no
            // incoming link, or a two-way node with one link. The turn list is written only when
            // it is custom on such a node.
            map.putLogged("rl", rotationLength);
            Boolean unset = Boolean.FALSE;
            map.putIfChanged("l", lightControlled, unset);
            map.putIfChanged("g", paused, unset);
            map.putIfChanged("st", stopControlled, unset);
            map.putIfChanged("us", unsignalized, unset);
            if (PathNode.this.isFinishNode() && lanes != null) {
                map.putLogged("sa", lanes.length);
                for (int ix = 0; ix < lanes.length; ix++) {
                    VehicleSpawner lane = lanes[ix];
                    map.putLogged("st" + ix, lane.getBaseInterval());
                    if (lane.getDestination() != null) {
                        map.putLogged("lv" + ix, lane.getDestination().getId());
                    }
                    if (lane.getVehicleType() != null) {
                        map.putLogged("lvt" + ix, lane.getVehicleType().getId());
                    }
                }
            }
            if (PathNode.this.isFinishNodeStrict() && customList) {
                if (turnList != null && !turnList.isEmpty()) {
                    // ta counts every entry, but entries without a profile get no td keys, so link
                    // reads -1 for them and drops them. Example: three entries with the middle
                    // profile missing save ta as 3 and keys td0 and td2; loading keeps two.
                    map.putLogged("ta", turnList.size());
                    for (int ix = 0; ix < turnList.size(); ix++) {
                        RouteConfig strategy = (RouteConfig) turnList.get(ix);
                        if (strategy.getProfile() != null) {
                            map.putLogged("td" + ix + "e", strategy.getProfile().getId());
                            map.putLogged("td" + ix + "w", strategy.getScale());
                        }
                    }
                }
                map.putLogged("cd", customList);
            }
            if (!outgoing.isEmpty()) {
                map.putLogged("nc", outgoing.size());
                for (int ix = 0; ix < outgoing.size(); ix++) {
                    // Links are saved by target node id, so each point must already be resolved.
                    map.putLogged("n" + ix, PathNode.nodeIdOf(outgoing.get(ix).getPoint()));
                }
            }
            if (!incoming.isEmpty()) {
                map.putLogged("pc", incoming.size());
                for (int ix = 0; ix < incoming.size(); ix++) {
                    map.putLogged("p" + ix, PathNode.nodeIdOf(incoming.get(ix).getPoint()));
                }
            }
            if (previous instanceof PathNode) {
                map.putLogged("ln", ((PathNode) previous).getId());
            }
            if (next instanceof PathNode) {
                map.putLogged("rn", ((PathNode) next).getId());
            }
            // Each icon is written only when its control flag is on, so on loading the other icons
            // stay at their defaults.
            if (isLightControlled() && signalPlan != null) {
                map.putLogged("tlv", signalPlan.getId());
            }
            if (isStopControlled() && stopSignMode != null) {
                map.putLogged("ssm", stopSignMode.getId());
            }
            if (isPaused() && yieldSignMode != null) {
                map.putLogged("ysm", yieldSignMode.getId());
            }
            if (isLightControlled()) {
                // tlvi is passed true as its unchanged value, which matches the true that link
                // keeps when the key is missing.
                map.putIfChanged("tlvi", signalVisible, Boolean.TRUE);
                if (nodeQueue != null) {
                    nodeQueue.save(map, "tr");
                }
            }
        }

        @Override
        public boolean isPaused() {
            // Paused by its own flag or by the injector's paused state, so setPaused(false) alone
            // doesn't clear the second.
            return (
                    paused
                            || (
                                PathNode.this.getBehaviourInjector() != null
                                    && PathNode.this.getBehaviourInjector().isPaused()
                            )
            );
        }

        @Override
        public void resetLanes() {
            if (this.lanes != null) {
                for (int x=0; x<lanes.length; x++) {
                    lanes[x].resetElapsed();
                }
            }
        }

        @Override
        public boolean isBlocked() {
            // Blocked by its own flag or while the injector reports isLocked. nextAvailableLane
            // returns nothing during either.
            return (
                    blocked
                            || (
                                PathNode.this.getBehaviourInjector() != null
                                    && PathNode.this.getBehaviourInjector().isLocked()
                            )
            );
        }

        @Override
        public void setSignalVisible(boolean signalVisible) {
            this.signalVisible = signalVisible;
        }

        @Override
        public boolean isStopControlled() {
            // Stop control also follows from the unsignalized flag or from an injector that
            // reports isSet, so clearing the stop flag alone may leave this true.
            return (
                    stopControlled
                            || unsignalized
                            || (PathNode.this.getBehaviourInjector() != null
                            && PathNode.this.getBehaviourInjector().isSet())
            );
        }

        @Override
        public void setStopSignMode(LaneIcon stopSignMode) {
            this.stopSignMode = stopSignMode;
        }

        @Override
        public void setRotationLength(int rotationLength) {
            this.rotationLength = rotationLength;
        }

        @Override
        public VehicleSpawner[] getLanes() {
            return lanes;
        }

        @Override
        public boolean isUnsignalized() {
            return unsignalized;
        }

        @Override
        public void setSignalPlan(CurbRenderer.RoadStyle signalPlan) {
            this.signalPlan = signalPlan;
        }

        @Override
        public LaneIcon getStopSignMode() {
            return stopSignMode;
        }

        @Override
        public void addIncoming(PathNode prevNode) {
            IndexedPoint node = new IndexedPoint();
            node.setPoint(prevNode);
            this.incoming.add(node);
            this.cachedFirstIncoming = null;
            this.cachedLastIncoming = null;
        }

        @Override
        public void unlink(StrictMap map) {
            // Runs after PathNode.unlink has set mSegment. When the node saved a segment id and
            // has lanes, the lanes grow to the segment's lane count and each takes its lane type
            // as its spawn point.
            if (
                    PathNode.segmentIdOf(PathNode.this) != -1 // available segment required
                            && lanes != null // lanes required
                            && mSegment != null // segment required
            ) {
                se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner.VehicleType[] laneType = mSegment.getLaneTypes();
                // Example: 2 loaded lanes on a segment with 3 lane types keep lanes 0 and 1 and
                // gain a new spawner for type 2. The loop below indexes laneType by lane, so the
                // segment needs at least as many types as there are lanes.
                if (lanes.length < laneType.length) {
                    VehicleSpawner[] copy = new VehicleSpawner[laneType.length];
                    for (int ix=0; ix<lanes.length; ix++) {
                        copy[ix] = lanes[ix];
                    }
                    for (int ix=lanes.length; ix<copy.length; ix++) {
                        copy[ix] = new VehicleSpawner(laneType[ix]);
                    }
                    lanes = copy;
                }
                for (int ix=0; ix<lanes.length; ix++) {
                    lanes[ix].setSpawnPoint(laneType[ix]);
                    // Service lane types get their type's default spawn rate on every load.
                    if (laneType[ix].isServiceVehicle()) {
                        lanes[ix].setRatePerMinute(laneType[ix].getDefaultSpawnRate());
                    }
                }
            }
            if (turnList != null) {
                for (int dx=0; dx<turnList.size(); dx++) {
                    RouteConfig strategy = (RouteConfig) turnList.get(dx);
                    // Turns the saved node id into the target node. An entry whose lookup gives
                    // null is removed, and dx steps back so the next entry isn't skipped.
                    strategy.setProfile((PathNode) map.getIfInstance(strategy.getPriority(), PathNode.class));
                    if (strategy.getProfile() == null) {
                        turnList.remove(strategy);
                        dx--;
                    }
                }
            }
            for (int cx=0; cx<outgoing.size(); cx++) {
                IndexedPoint outgoingRef = outgoing.get(cx);
                outgoingRef.setPoint((PathNode) map.get(outgoingRef.getIndex()));
            }
            for (int cx=0; cx<incoming.size(); cx++) {
                IndexedPoint incomingRef = incoming.get(cx);
                incomingRef.setPoint((PathNode) map.get(incomingRef.getIndex()));
            }
            // Previous and next stay unchanged when no id was saved.
            if(this.previousNodeId != -1) {
                this.previous = (PathNode) map.getIfInstance(this.previousNodeId, PathNode.class);
            }
            if(this.nextNodeId != -1) {
                this.next = (PathNode) map.getIfInstance(this.nextNodeId, PathNode.class);
            }
        }

        @Override
        public void setNodeData(NodeListMap nodeData) {
            this.nodeData = nodeData;
        }

        @Override
        public void setLanes(VehicleSpawner[] lanes) {
            this.lanes = lanes;
        }

        @Override
        public SwitchedPath getOutgoing(int index) {
            return this.outgoing.get(index);
        }

        /**
         * Each new light is bound to this node as its stop point.
         */
        public TrafficLight createNodeQueue() {
            TrafficLight nodeQueue = new TrafficLight();
            nodeQueue.setStopPoint(PathNode.this);
            return nodeQueue;
        }

        @Override
        public void removeIncoming(PathNode prevNode) {
            this.removeLink(incoming, prevNode);
        }

        @Override
        public void ensureTurnList() {
            if (turnList == null) {
                turnList = new ArrayList<>();
            }
        }

        @Override
        public int indexOfSegment(PathElement target) {
            // Linear search comparing each outgoing node's resolved segment; the first match wins
            // and -1 means none.
            for (int ix=0; ix<countOutgoing(); ix++) {
                if (this.outgoing.get(ix).getPoint().resolveSegment() == target) {
                    return ix;
                }
            }
            return -1;
        }

        @Override
        public void setPaused(boolean paused) {
            this.paused = paused;
        }

        @Override
        public boolean hasControl() {
            return (
                    isStopControlled()
                            || isPaused()
                            || isLightControlled()
            );
        }

        @Override
        public void removeOutgoing(PathNode nextNode) {
            this.removeLink(outgoing, nextNode);
        }

        @Override
        public SwitchedPath getNearestOutgoing() {
            if (this.nearestOutgoing == null) {
                this.computeExtremes();
            }
            return nearestOutgoing;
        }

        @Override
        public int countOutgoing() {
            return outgoing.size();
        }

        @Override
        public int countIncoming() {
            return incoming.size();
        }

        @Override
        public void setQueue(boolean lightControlled, TrafficLight nodeQueue) {
            // Unlike setLightControlled, this stores the given light as-is, null included.
            this.lightControlled = lightControlled;
            this.nodeQueue = nodeQueue;
        }

        @Override
        public void setUnsignalized(boolean unsignalized) {
            this.unsignalized = unsignalized;
        }

        @Override
        public NodeListMap getNodeData() {
            return nodeData;
        }

        @Override
        public SwitchedPath getFarthestOutgoing() {
            if (this.farthestOutgoing == null) {
                this.computeExtremes();
            }
            return farthestOutgoing;
        }

        @Override
        public CurbRenderer.RoadStyle getSignalPlan() {
            return signalPlan;
        }

        @Override
        public boolean hasCustomList() {
            return customList;
        }

        @Override
        public void refreshLinks() {
            // Refreshes each incoming node, not the outgoing ones. Every incoming point must be
            // resolved, or the call throws NullPointerException.
            for (int ix=0 ; ix<incoming.size(); ix++) {
                IndexedPoint link = incoming.get(ix);
                link.getPoint().refreshLinks();
            }
        }

        @Override
        public void setBlocked(boolean blocked) {
            this.blocked = blocked;
        }

        @Override
        public int getId() {
            return 0;
        }

        @Override
        public void setId(int id) {
            // not required
        }
    }
}
