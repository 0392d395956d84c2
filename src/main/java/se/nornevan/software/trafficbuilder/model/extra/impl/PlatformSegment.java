/*
 * Turns a linked road path into a stop where vehicles halt and pedestrians board or alight, and
 * draws the element's icon while the simulation is not playing. When entities are collected, it
 * picks which side of the path holds the platform, splits the path to place a vehicle stop, and
 * builds pedestrian waiting points and connection paths between the adjoining walkway and that
 * stop. Three Lockable objects share the flag mPedestriansCanBoard: the vehicle-stop injector sets
 * it from how long a stopped vehicle has waited, and the two pedestrian injectors read it to hold
 * or release walkers. When a new vehicle stops, positionOnPlatform moves the boarding ends of the
 * paths onto that vehicle's path. The entering, exiting and line-visibility settings are stored
 * under the keys "en", "ex" and "vi".
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import java.util.List;

import app.assets.GameAssets;
import app.collect2.StrictMap;
import app.collect2.TypedMap;
import app.map.TrafficSettings;
import app.paths.PathTracker;
import app.roads.util.RoadUtils;
import app.traffic.DrawContext;
import app.traffic.TrafficModel;
import app.trafficlight.GeometryUtils;
import app.vehicle.RoadPathActor;
import app.vehicle.VehicleActor;
import agents.TrafficLight;
import se.nornevan.software.trafficbuilder.model.extra.ElementLayerRenderer;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.NodeLink;
import se.nornevan.software.trafficbuilder.model.extra.TexturedElement;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.pathing.Lockable;
import se.nornevan.software.trafficbuilder.model.pathing.PathType;
import se.nornevan.software.trafficbuilder.model.pathing.RoadAgent;
import se.nornevan.software.trafficbuilder.model.pathing.SwitchHolder;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

public class PlatformSegment extends TexturedElement implements ElementLayerRenderer {

    private static final long serialVersionUID = -431167988733294203L;
    /**
     * Evaluates to 4, so each connection array holds 8 paths; the build loops in collectEntities
     * hard-code indices 0 to 7 (2 + 2 + 4), so another value puts this size and those loops out of
     * step.
     */
    private static final int PLATFORM_SLOT_COUNT = Math.max(2, 4);

    private final NodeLink mSegmentEffectHelper = new NodeLink(this);
    /**
     * Indices 0 to 3 run from the walkway ends to the waiting points, and 4 to 7 from the waiting
     * points to the boarding nodes that positionOnPlatform moves onto the vehicle.
     */
    private final PathElement[] mEnterConnections = new PathElement[PLATFORM_SLOT_COUNT + 4];
    /**
     * Mirror of the enter paths: 0 to 3 lead the waiting points back to the walkway ends, and 4 to
     * 7 run from each boarding node through an offset node to its waiting point.
     */
    private final PathElement[] mLeaveConnections = new PathElement[PLATFORM_SLOT_COUNT + 4];
    /**
     * Each waiting point is shared by two walkway paths in each direction and by two boarding
     * paths.
     */
    private final PathNode[] mPlatformWaitingPoints = new PathNode[2];

    /**
     * The vehicle that last left or was sent on; tryLock refuses it so it cannot stop here again
     * straight away.
     */
    private final SwitchHolder mLastVehiclePasser = new SwitchHolder();
    /**
     * The vehicle recorded as stopped; setDepth ends boarding once it is no longer valid.
     */
    private final SwitchHolder mLastVehicleStopper = new SwitchHolder();

    private boolean mTrafficRight;
    /**
     * Starts equal to the traffic side and flips when the path on that side is missing or not a
     * TrafficLight; it picks the overlay side, the blinker pair and the half turn in
     * positionOnPlatform.
     */
    private boolean mPlatformRight;
    /**
     * Set only by the vehicle-stop injector; while false, waiting pedestrians are admitted to wait
     * and boarding nodes report locked.
     */
    private boolean mPedestriansCanBoard;

    private PathNode mVehicleStop;

    private boolean mEnablePassengersExiting;
    private boolean mEnablePassengersEntering;
    private boolean mLinesVisible;

    /**
     * All 16 connection paths are created once here and reused; collectEntities clears and refills
     * their points rather than making new ones.
     */
    public PlatformSegment (final ExtraContext pContext) {
        super (pContext);

        this.mEnablePassengersExiting = true;
        this.mEnablePassengersEntering = true;
        this.mLinesVisible = true;

        for (int i = 0, l = mEnterConnections.length; i < l; i++) {
            mEnterConnections[i] = PathType.PEDESTRIAN_PATH_ACTUAL.createController();
        }
        for (int i = 0, l = mLeaveConnections.length; i < l; i++) {
            mLeaveConnections[i] = PathType.PEDESTRIAN_PATH_ACTUAL.createController();
            mLeaveConnections[i].setFlagged (true);
        }
    }

    /**
     * Copies the settings only when the source is another platform; the setters do not refresh the
     * overlay, and the line flag is copied straight to the field, so reset2 is not called here.
     */
    @Override
    public void onLinked (TrafficElement pSource) {
        super.onLinked (pSource);

        if (pSource instanceof PlatformSegment) {
            PlatformSegment pSegment = (PlatformSegment)pSource;
            setPassengersExiting (pSegment.isPassengersExiting());
            setPassengersEntering (pSegment.isPassengersEntering());
            mLinesVisible = pSegment.mLinesVisible;
        }
    }

    /**
     * Repeats the side selection of collectEntities but reads the side from the global
     * TrafficSettings instead of the model viewport, and only refreshes the road overlay; it
     * builds no nodes.
     */
    @Override
    public void reset2() {

        if (getPlatformNode() == null) {
            return;
        }

        mTrafficRight = TrafficSettings.getInstance().isRightHandTraffic();
        mPlatformRight = mTrafficRight;

        PathElement pRoadInFront = mTrafficRight ? RoadUtils.findSharedRightAtPath (getPlatformNode()) : RoadUtils.findSharedLeftAtPath (getPlatformNode());
        // If this path is missing or not a TrafficLight, the opposite side is taken and
        // mPlatformRight flips, even when that side is also null.
        if (pRoadInFront == null || !(pRoadInFront instanceof TrafficLight)) {
            pRoadInFront = !mTrafficRight ? RoadUtils.findSharedRightAtPath (getPlatformNode()) : RoadUtils.findSharedLeftAtPath (getPlatformNode());
            mPlatformRight = !mPlatformRight;
        }

        if (pRoadInFront != null && pRoadInFront.getModel() == PathType.PEDESTRIAN_PATH) {
            pRoadInFront.getSibling();

            // The road shows the platform marking for the platform side while lines are visible.
            if (getPlatformNode() instanceof RoadPathActor) {
                ((RoadPathActor)getPlatformNode()).updateOverlayRegion (true, mPlatformRight, mLinesVisible);
            }
        }
    }

    /**
     * Rebuilds the whole stop on each call: vehicle stop node, waiting points and both connection
     * sets, then hands the boarding nodes to pAgents and, per the enable flags, to the model's
     * junctions and roads, and all 16 paths to pwData. Nothing is built when no path is linked or
     * the chosen side is not a PEDESTRIAN_PATH.
     */
    @Override
    public void collectEntities (TrafficModel pReadModel, List pAgents, List pwData) {
        super.collectEntities (pReadModel, pAgents, pwData);

        if (getPlatformNode() == null) {
            return;
        }

        // Copied onto every connection path in the clean-up loops below.
        final int yPriority = getPlatformNode().getPriority();
        final boolean yCanRescale = true;

        mTrafficRight = pReadModel.getViewport().isRightHandTraffic();
        mPlatformRight = mTrafficRight;

        PathElement pRoadInFront = mTrafficRight ? RoadUtils.findSharedRightAtPath (getPlatformNode()) : RoadUtils.findSharedLeftAtPath (getPlatformNode());
        // Example: with right-hand traffic and no TrafficLight on the right, the left-side path is
        // used and mPlatformRight becomes false, so the platform and blinkers work on the left.
        if (pRoadInFront == null || !(pRoadInFront instanceof TrafficLight)) {

            pRoadInFront = !mTrafficRight ? RoadUtils.findSharedRightAtPath (getPlatformNode()) : RoadUtils.findSharedLeftAtPath (getPlatformNode());
            mPlatformRight = !mPlatformRight;
        }

        if (pRoadInFront != null && pRoadInFront.getModel() == PathType.PEDESTRIAN_PATH) {
            final PathElement pWalkway = pRoadInFront.getSibling();

            if (getPlatformNode() instanceof RoadPathActor) {
                ((RoadPathActor)getPlatformNode()) .updateOverlayRegion ( true, mPlatformRight, mLinesVisible);
            }

            // Half the platform path length; it centres both the vehicle stop and the waiting
            // points.
            final float yRoadSplitOffset = getPlatformNode().getLength() / 2;
            // Places the vehicle stop before half the path length: 300 back on a train track,
            // otherwise 100, and never below 10. A length of 800 gives 100 on a track and 300
            // elsewhere.
            mVehicleStop = RoadUtils.splitAtRouteDistance (getPlatformNode().getModel() == PathType.TRAIN_TRACK? getPlatformNode() : getPlatformNode(), -1f, Math.max (yRoadSplitOffset - (getPlatformNode().getModel() == PathType.TRAIN_TRACK? 300 : 100), 10), yCanRescale);

            // Vehicles reaching the stop are handled by mVehicleNodeInjector.
            mVehicleStop.setBehaviourInjector (mVehicleNodeInjector);

            // Clean-up
            for (int i = 0, l = mEnterConnections.length; i < l; i++) {
                // Dropping points from the previous build stops repeated calls from appending to
                // old paths.
                PathElement pCie = mEnterConnections[i];
                pCie.setPriority (yPriority);
                pCie.clearPoints();
            }
            for (int i = 0, l = mLeaveConnections.length; i < l; i++) {
                PathElement pCie = mLeaveConnections[i];
                pCie.setPriority (yPriority);
                pCie.clearPoints();
            }

            // Create platform waiting points
            final PathElement pTop1 = pWalkway.getRoot();
            // yTopVariant is 30 for the first point and -50 for the second; with yRoadSplitOffset
            // 400 the distances passed are 430 and 370, then 350 and 450, each floored at 10.
            for (int i = 0, l = mPlatformWaitingPoints.length; i < l; i++) {
                int yTopVariant = 30 - 80 * i;
                // Shared scratch vector: its value is read into the new node before the next pass
                // overwrites it.
                Vector2 pOut = GeometryUtils.scratchOut;
                RoadUtils.getPointAlongPath (pTop1, Math.max (yRoadSplitOffset + yTopVariant, 10), Math.max (yRoadSplitOffset - yTopVariant, 10), pOut);
                mPlatformWaitingPoints[i] = PathType.PEDESTRIAN_PATH_ACTUAL.createAt (pOut.x, pOut.y).setMajorNode (true);
                mPlatformWaitingPoints[i].setBehaviourInjector (mPedestrianWaitInjector);
            }

            // Connect the platform edge to the waiting points
            int k = 0;
            // k keeps counting across these three loops: indices 0 and 1 start at the walkway's
            // first point, 2 and 3 at its last point, and 4 to 7 become the boarding paths.
            for (int i = 0, l = 2; i < l; i++, k++) {
                PathElement pIn = mEnterConnections[k];
                PathNode pStartNode1 = pTop1.getFirstPoint().getSimulationNode();
                PathNode pEndNode1 = mPlatformWaitingPoints[i];
                pEndNode1.setSegment (pIn);

                PathNode.connectNodes (pStartNode1, pEndNode1);
                pIn.addPoint (pStartNode1);
                pIn.addPoint (pEndNode1);
                RoadUtils.addMidpointIfShort (pIn);
            }
            for (int i = 0, l = 2; i < l; i++, k++) {
                PathElement pIn = mEnterConnections[k];
                PathNode pStartNode1 = pTop1.getLastPoint().getSimulationNode();
                PathNode pEndNode1 = mPlatformWaitingPoints[i];
                pEndNode1.setSegment (pIn);

                PathNode.connectNodes (pStartNode1, pEndNode1);
                pIn.addPoint (pStartNode1);
                pIn.addPoint (pEndNode1);
                RoadUtils.addMidpointIfShort (pIn);
            }

            // Create middle points and connect them
            PathNode pPrev = null;
            // Flooring i / 2 pairs boarding nodes with waiting points: i 0 and 1 use waiting point
            // 0, i 2 and 3 use waiting point 1. Each node starts 5 units off its waiting point on
            // both axes until positionOnPlatform moves it.
            for (int i = 0, l = 4; i < l; i++, k++) {

                PathElement pIn = mEnterConnections[k];
                PathNode pEntry = mPlatformWaitingPoints[(int) Math.floor (i * .5f)];
                PathNode pNode = PathType.PEDESTRIAN_PATH_ACTUAL.createAt (pEntry.x + 5, pEntry.y + 5).setMajorNode (true);
                pNode.setSegment (pIn);

                PathNode.connectNodes (pEntry, pNode);
                pIn.addPoint (pEntry);
                pIn.addPoint (pNode);
                RoadUtils.addMidpointIfShort (pIn);
                pIn.setSpeed (0);

                pAgents.add (pNode);
                // Boarding nodes always go to pAgents but are registered as junctions only while
                // entering is enabled.
                if (mEnablePassengersEntering) {
                    pReadModel.getJunctions().add (pNode);
                }

                // Links the boarding nodes in reverse: each new node becomes the previous of the
                // one before and takes it as next, so following next goes 7, 6, 5, 4.
                if (pPrev != null) {
                    pPrev.setPrevious (pNode);
                    pNode.setNext (pPrev);
                }
                pPrev = pNode;
            }

            // Connect the waiting points back to the platform edge
            k = 0;
            // k restarts at 0 so leave path k runs opposite to enter path k: it starts where that
            // one ends and ends where it starts.
            for (int i = 0, l = 2; i < l; i++, k++) {
                PathElement pOut = mLeaveConnections[k];
                PathNode pStartNode2 = mPlatformWaitingPoints[i];
                PathNode pEndNode2 = pTop1.getFirstPoint().getSimulationNode();
                pStartNode2.setSegment (pOut);

                PathNode.connectNodes (pStartNode2, pEndNode2);
                pOut.addPoint (pStartNode2);
                pOut.addPoint (pEndNode2);
                RoadUtils.addMidpointIfShort (pOut);
            }
            for (int i = 0, l = 2; i < l; i++, k++) {
                PathElement pOut = mLeaveConnections[k];
                PathNode pStartNode2 = mPlatformWaitingPoints[i];
                PathNode pEndNode2 = pTop1.getLastPoint().getSimulationNode();
                pStartNode2.setSegment (pOut);

                PathNode.connectNodes (pStartNode2, pEndNode2);
                pOut.addPoint (pStartNode2);
                pOut.addPoint (pEndNode2);
                RoadUtils.addMidpointIfShort (pOut);
            }

            // Connect leave points to entry points
            for (int i = 0, l = 4; i < l; i++, k++) {
                // k runs 4 to 7 here, so each leave path starts at the boarding node the enter
                // path of the same index ends at.
                PathElement pOut = mLeaveConnections[k];
                PathNode pStartNode2 = mEnterConnections[k].getLastPoint();

                // Point 1 of this leave path; positionOnPlatform later sets it to point 1 of the
                // matching enter path.
                PathNode pNode = PathType.PEDESTRIAN_PATH_ACTUAL.createAt (pStartNode2.x + 5, pStartNode2.y + 5).setMajorNode (false);
                PathNode pEntry = mPlatformWaitingPoints[(int) Math.floor (i * .5f)];
                pNode.setSegment (pOut);

                pOut.addPoint (pStartNode2);
                pOut.addPoint (pNode);
                pOut.addPoint (pEntry);
                PathNode.connectNodes (pStartNode2, pNode);
                PathNode.connectNodes (pNode, pEntry);

                // Reassigning the segment moves the boarding node from its enter path to this
                // leave path. Its first lane is 12 long and blocked, and the spawn injector
                // reports locked whenever boarding is closed.
                pStartNode2.setSegment (pOut);
                pStartNode2.initLanes (false);
                pStartNode2.getLanes()[0].setLength (12);
                pStartNode2.getLanes()[0].setBlocked (true);
                pStartNode2.setBehaviourInjector (mPedestrianSpawnInjector);
                // Only with exiting enabled is the boarding node added to the model's roads.
                if (mEnablePassengersExiting) {
                    pReadModel.getRoads().add (pStartNode2);
                }
            }

            // Add paths to model
            for (int i = 0, l = mEnterConnections.length; i < l; i++) {
                // Enter paths are marked suspended; mPedestrianWaitInjector's tryLock also checks
                // isSuspended on the agent's current node.
                mEnterConnections[i].setSuspended (true);
                pwData.add (mEnterConnections[i]);
            }
            for (int i = 0, l = mLeaveConnections.length; i < l; i++) {
                pwData.add (mLeaveConnections[i]);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mSegmentEffectHelper.clear();
    }

    /**
     * Any change of play state forgets both recorded vehicles and closes boarding, so a run starts
     * with no vehicle at the stop.
     */
    @Override
    public void setPlaying (boolean pIsPlaying) {
        super.setPlaying (pIsPlaying);
        mLastVehiclePasser.clear();
        mLastVehicleStopper.clear();
        mPedestriansCanBoard = false;
    }

    @Override
    public boolean acceptsLayer (int pLayer) {
        return mSegmentEffectHelper.matchesLane (pLayer);
    }

    /**
     * Reads the node link first, then the flags: entering and exiting default to true when absent,
     * while a missing "vi" keeps the current line setting.
     */
    @Override
    public void link (final StrictMap pSource, final TypedMap pModel) {
        mSegmentEffectHelper.readNodeId (pModel);
        mEnablePassengersEntering = pModel.getBoolean ("en", true);
        mEnablePassengersExiting = pModel.getBoolean ("ex", true);
        mLinesVisible = pModel.getBoolean ("vi", mLinesVisible);
        super.link (pSource, pModel);
    }

    @Override
    public TextureRegion getTexture () {
        return GameAssets.getInstance().platformIcon;
    }

    /**
     * Writes the same keys link reads, passing true as the default to putIfChanged.
     */
    @Override
    public void restore (TypedMap pData) {
        mSegmentEffectHelper.write (pData);
        pData.putIfChanged ("en", mEnablePassengersEntering, true);
        pData.putIfChanged ("ex", mEnablePassengersExiting, true);
        pData.putIfChanged ("vi", mLinesVisible, true);
        super.restore (pData);
    }

    @Override
    public void unlink (StrictMap pData) {
        mSegmentEffectHelper.resolve (pData);
        super.unlink (pData);
    }

    /* Interface methods */
    @Override
    public void drawLabel (Batch pRenderer, float pTimeElapsedSeconds, DrawContext pContext) {}

    @Override
    public void drawOverlay (Batch pRenderer, float pTimeElapsedSeconds, DrawContext pContext) {}

    @Override
    public void drawUnderlay (Batch pRenderer, float pTimeElapsedSeconds, DrawContext pContext) {
        if (!isPlaying()) {
            drawTexture (pContext);
        }
    }

    @Override
    public void drawSelection (Batch pRenderer, float pTimeElapsedSeconds, DrawContext pContext) {}

    /**
     * Called with the elapsed time, it ends boarding once the stopped vehicle is no longer valid,
     * so pedestrians are not released toward a vehicle that has gone.
     */
    @Override
    public void setDepth (float pTimeElapsedSeconds) {
        if (mPedestriansCanBoard && !mLastVehicleStopper.isValid()) {
            mPedestriansCanBoard = false;
        }
    }

    @Override
    public void reset() {
        super.reset();
        mSegmentEffectHelper.getAnchor (this);
    }

    @Override
    public void highlightNode (PathElement pData) {
        mSegmentEffectHelper.setNode (pData);
    }

    /* Public methods */
    public PathElement getPlatformNode() {
        // Null until a path is linked; reset2 and collectEntities return early on null.
        return mSegmentEffectHelper.getNode();
    }

    public boolean isPassengersEntering() {
        return mEnablePassengersEntering;
    }

    public boolean isPassengersExiting() {
        return mEnablePassengersExiting;
    }

    public void setPassengersEntering (boolean pEnablePassengersEntering) {
        mEnablePassengersEntering = pEnablePassengersEntering;
    }

    public void setPassengersExiting (boolean pEnablePassengersExiting) {
        mEnablePassengersExiting = pEnablePassengersExiting;
    }

    public boolean isLinesVisible() {
        return mLinesVisible;
    }

    public void setLinesVisible (boolean pLinesVisible) {
        mLinesVisible = pLinesVisible;
        // Refreshes the road overlay at once so the new line setting shows.
        reset2();
    }

    /**
     * Attached to the vehicle stop node. Only unlock, tryLock and forceUnlock act; the status
     * queries always report free.
     */
    private final Lockable mVehicleNodeInjector = new Lockable() {
        @Override
        public boolean isOccupied() {
            return false;
        }

        @Override
        public boolean isLocked() {
            return false;
        }

        @Override
        public boolean isSet() {
            return false;
        }

        @Override
        public void lock (RoadAgent pAgent) {

        }

        // The first call for a new vehicle records it as the stopper and places the boarding paths
        // along it; later calls for the same vehicle only update boarding, blinkers and the
        // send-off.
        @Override
        public void unlock (RoadAgent pAgent) {
            if (!mLastVehicleStopper.isValid() || mLastVehicleStopper.getTrackSwitch() != pAgent) {
                mLastVehicleStopper.setTrackSwitchFlagged (pAgent, true);
                if (pAgent instanceof PathTracker) {
                    positionOnPlatform ((PathTracker)pAgent);
                }
            }

            // Boarding is open while the wait is under 8; a vehicle with wait 9 keeps the stop
            // with boarding closed, and above 10 it is sent on.
            mPedestriansCanBoard = pAgent.getWaitTime() < 8;

            // Update blinkers
            if (pAgent instanceof VehicleActor) {

                // The two blinker flags swap when boarding closes: with the platform on the right,
                // boarding gives (false, true) and afterwards (true, false).
                if (mPedestriansCanBoard) {
                    ((VehicleActor)pAgent).setBlinkState (!mPlatformRight, mPlatformRight);
                } else {
                    ((VehicleActor)pAgent).setBlinkState (mPlatformRight, !mPlatformRight);
                }
            }

            // Clearing the tracker, recording the vehicle as last passer and resetting its wait
            // lets it leave, and tryLock then refuses it here.
            if (pAgent.getWaitTime() > 10) {
                ((PathTracker)pAgent).clear();
                mLastVehiclePasser.setTrackSwitchFlagged (pAgent, true);
                pAgent.resetWait();
            }
        }

        // A vehicle may take the stop only if it is a PathTracker, allows this traffic and
        // platform side, and is not the vehicle that last left.
        @Override
        public boolean tryLock (RoadAgent pAgent) {
            return pAgent instanceof PathTracker &&
                       ((PathTracker)pAgent).isAllowed (mTrafficRight, mPlatformRight) &&
                   (!mLastVehiclePasser.isValid() || pAgent != mLastVehiclePasser.getTrackSwitch());
        }

        @Override
        public void forceUnlock (RoadAgent pAgent) {

            // Only root agents are recorded as passers and have both blinkers switched off; other
            // agents are left as they are.
            if (pAgent.isRoot()) {

                    mLastVehiclePasser.setTrackSwitchFlagged (pAgent, true);
                    if (pAgent instanceof PathTracker) {
                        onVehicleReleased ((PathTracker)pAgent);
                    }

                    if (pAgent instanceof VehicleActor) {
                        ((VehicleActor)pAgent).setBlinkState (false, false);
                    }
            }
        }
    };

    /**
     * Attached to the waiting points: a pedestrian is admitted only while boarding is closed and
     * its current node is suspended.
     */
    private final Lockable mPedestrianWaitInjector = new Lockable() {
        @Override
        public boolean isOccupied() {
            return false;
        }

        @Override
        public boolean isLocked() {
            return false;
        }

        @Override
        public boolean isSet() {
            return false;
        }

        @Override
        public void lock (RoadAgent pAgent) {

        }

        @Override
        public void unlock (RoadAgent pAgent) {

        }

        @Override
        public boolean tryLock (RoadAgent pAgent) {
            return !mPedestriansCanBoard && pAgent.getCurrentNode().isSuspended();
        }

        @Override
        public void forceUnlock (RoadAgent pAgent) {

        }
    };

    /**
     * Attached to the boarding nodes: tryLock always refuses, and isLocked holds for as long as
     * boarding is closed.
     */
    private final Lockable mPedestrianSpawnInjector = new Lockable() {
        @Override
        public boolean isOccupied() {
            return false;
        }

        @Override
        public boolean isLocked() {
            return !mPedestriansCanBoard;
        }

        @Override
        public boolean isSet() {
            return false;
        }

        @Override
        public void lock (RoadAgent pAgent) {

        }

        @Override
        public void unlock (RoadAgent pAgent) {

        }

        @Override
        public boolean tryLock (RoadAgent pAgent) {
            return false;
        }

        @Override
        public void forceUnlock (RoadAgent pAgent) {

        }
    };

    private void onVehicleReleased (final PathTracker pTracker) {

    }

    // Places the boarding connections along the stopped vehicle's path
    private void positionOnPlatform (final PathTracker pTracker) {

        // Moves the four boarding paths, enter indices 4 to 7, and their matching leave paths.
        Vector2 pTempVec = GeometryUtils.scratchOut;
        pTracker.setHighlighted (mPlatformRight);
        // The returned array needs at least one node, since index pPath.length - 1 is read below.
        PathNode[] pPath = pTracker.updatePaths (mPlatformRight);

        int yPathOffset = 4;
        for (int i = 0, l = PLATFORM_SLOT_COUNT; i < l; i++) {

            PathElement pc = mEnterConnections[i + yPathOffset];
            Vector2 pStartPoint = pc.getPoint (1);
            PathNode pRef = pc.getLastPoint();

            // Picks nodes backwards from the path end in quarter steps; with 10 nodes, i = 0 to 3
            // gives indices 9, 6, 4 and 1, as Math.round(2.5) is 3 and Math.round(7.5) is 8.
            PathNode pNode = pPath[pPath.length - 1 - Math.round (pPath.length / (float)l * i)];
            // pRef is also the first point of the leave path with the same index, so moving it
            // moves both paths.
            pRef.set (pNode);
            pTempVec.set (0, 12f);
            // The 12-unit offset follows the vehicle's heading and turns half a circle when
            // mPlatformRight is false, so it falls on the opposite side of the vehicle for a left
            // platform.
            pTempVec.rotateRad (((RoadAgent)pTracker).getHeading() + (mPlatformRight ? 0 : MathUtils.PI));
            pStartPoint.set (pNode).add (pTempVec);

            // copy start point to the matching leave connection
            mLeaveConnections[i + yPathOffset].getPoint (1).set (pc.getPoint (1));
        }
    }
}
