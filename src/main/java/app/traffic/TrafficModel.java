/*
 * Holds the simulation and editor state of a traffic map: nodes, road segments kept in lane order,
 * agents kept in sort order, extras split into per-layer buckets, overlays, spawns, light
 * controllers, scoring, sky and the event scheduler. The insert methods keep their lists ordered
 * through insertSorted, and the rebuild methods refill the lane and extra buckets from the master
 * lists. reset and resetAll empty everything and free the shared pools. Many getters are aliases
 * that return the same list under different names, so a change made through one is seen through
 * all of them. Timed-event inserts, resetAll, refreshes and the edit history set the dirty flag.
 */
package app.traffic;

import app.collect2.SwapRemoveList;
import app.traffic.base.EventScheduler;
import app.graph.PathGraphBuilder;
import app.ui.hud.ProgressIndicator;
import app.traffic.lanes.TrafficRouter;
import app.map.TrafficSettings;
import app.map.Vehicle;
import app.pool.PoolManager;
import app.trafficlight.MapEntity;
import app.trafficlight.TrafficLight;
import app.trafficlight.TrafficLightPoint;
import app.vehicle.SkidMarkPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.model.environment.Sky;
import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;
import se.nornevan.software.trafficbuilder.model.extra.ElementLayerRenderer;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContract;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.extra.impl.PhaseSignal;
import se.nornevan.software.trafficbuilder.model.extra.impl.TrafficLightExtra;
import se.nornevan.software.trafficbuilder.model.extra.impl.TrafficLightGroup;
import se.nornevan.software.trafficbuilder.model.overlay.VectorPairOverlay;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;
import se.nornevan.software.trafficbuilder.model.pathing.RoadAgent;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
import se.nornevan.software.trafficbuilder.model.pathing.base.RoadSegment;

import norverix.TrafficController;

public class TrafficModel {

    private final WeatherEffect environment;

    /**
     * Built with this model. setGameMode pushes the mode into it, it is returned by both
     * getModeController and getVehicleSpawner, and updateModeController disposes it.
     */
    private final VehicleSpawner modeController;

    // == Vehicles == //
    private final List vehicles;

    private final PathGraphBuilder serviceVehicles;
    private final SkidMarkPool statistics;

    /**
     * These two lists run in parallel: entry i of pendingContexts belongs to entry i of
     * pendingCallbacks. registerPending appends to both and takeContextFor removes from both, so
     * they must always stay the same length.
     */
    private final List pendingContexts;
    private final List pendingCallbacks;
    private final List roads;
    private final List junctions;
    private final List buildQueue;
    private final Map lookupTable;
    /**
     * Kept in ascending getConfig().getSortOrder() by insertSignal, and also returned as
     * getRoadAgents.
     */
    private final List signals;

    public List getSignals() {
        return signals;
    }

    private final List retiredSignals;
    private final List extras;
    private final List overlayItems;
    /**
     * Kept in ascending anchor Y by insertTimedEvent.
     */
    private final List timedEvents;
    private final List lightControllers;
    private final List queuedOverlays;
    /**
     * Holds the items addOverlayItem also put into activeOverlays, so that clearPending can remove
     * exactly those again.
     */
    private final List expiringOverlays;
    private final List activeOverlays;
    private final List discardedItems;
    private final List routeQueue;
    private final VectorPairOverlay overlay;

    public List getPendingOverlays() {
        return queuedOverlays;
    }

    private final TrafficRouter weatherModel;
    private final List carSpawns;
    private final List pedestrianSpawns;
    private final List truckSpawns;
    private final ScoreCounter ticker;
    private final TrafficSettings viewport;
    private final Sky clock;
    /**
     * One list per layer, from minSpeedIndex up to maxZoomLevel, indexed by layer minus
     * minSpeedIndex through getExtraBucket.
     */
    private final ArrayList[] extraBuckets;

    public List getRetiredSignals() {
        return retiredSignals;
    }

    public ArrayList[] getExtraBuckets() {
        return extraBuckets;
    }

    /**
     * Two lists per zoom level, indexed by priority minus twice minZoomLevel through
     * laneBucketFor.
     */
    private final ArrayList[] laneBuckets;
    private final TrafficController soundEngine;
    private final List segments;
    private final EventScheduler simulationLoop;

    public EventScheduler getSimulationLoop() {
        return simulationLoop;
    }

    // == Modes / game-play == //
    private Vehicle listener;
    private GameMode gameMode;

    public List getRouteQueue() {
        return routeQueue;
    }

    /**
     * Read and written only inside the synchronized setBusy, so it is guarded by this object's
     * monitor.
     */
    private boolean busy = false;
    private float elapsedTime;
    private boolean gameOver;
    private float scale;
    private boolean forced;
    public static boolean debug = false;
    private boolean dirty;
    private final List idleItems;

    public List getIdleItems() {
        return idleItems;
    }

    public VehicleSpawner getModeController() {
        return modeController;
    }

    public List getVehicles() {
        return vehicles;
    }

    public List getRoads() {
        return roads;
    }

    public List getJunctions() {
        return junctions;
    }

    public PathGraphBuilder getServiceVehicles() {
        return serviceVehicles;
    }

    public SkidMarkPool getStatistics() {
        return statistics;
    }

    public List getBuildQueue() {
        return buildQueue;
    }

    public Map getLookupTable() {
        return lookupTable;
    }

    public List<TrafficElement> getExtras() {
        return extras;
    }

    public List getOverlayItems() {
        return overlayItems;
    }

    public VectorPairOverlay getOverlay() {
        return overlay;
    }

    public TrafficRouter getWeatherModel() {
        return weatherModel;
    }

    public List getCarSpawns() {
        return carSpawns;
    }

    public List getPedestrianSpawns() {
        return pedestrianSpawns;
    }

    public List getTruckSpawns() {
        return truckSpawns;
    }

    public List getTimedEvents() {
        return timedEvents;
    }

    public List getLightControllers() {
        return lightControllers;
    }

    public ScoreCounter getTicker() {
        return ticker;
    }

    public List getActiveOverlays() {
        return activeOverlays;
    }

    public WeatherEffect getEnvironment() {
        return environment;
    }

    public float getScale() {
        return scale;
    }

    public Sky getClock() {
        return clock;
    }

    public float getElapsedTime() {
        return elapsedTime;
    }

    public TrafficSettings getViewport() {
        return viewport;
    }

    public Vehicle getListener() {
        return listener;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public boolean isGameOver() {
        return gameOver;
    }

    public TrafficController getSoundEngine() {
        return soundEngine;
    }

    public List getDiscardedItems() {
        return discardedItems;
    }

    public List getSegments() {
        return segments;
    }

    public ArrayList[] getLaneBuckets() {
        return laneBuckets;
    }

    /**
     * modeController and simulationLoop receive this before the remaining fields are
     * assigned, so they see a partly built model while their constructors run.
     */
    public TrafficModel() {
        vehicles = new SwapRemoveList();
        signals = new ArrayList();
        retiredSignals = new ArrayList();
        modeController = new VehicleSpawner(this);
        roads = new ArrayList();
        junctions = new ArrayList();
        lightControllers = new ArrayList();
        activeOverlays = new SwapRemoveList();
        queuedOverlays = new ArrayList();
        expiringOverlays = new ArrayList();
        routeQueue = new ArrayList();
        idleItems = new ArrayList();
        buildQueue = new ArrayList();

        // Two buckets per zoom level. For example, minZoomLevel 1 and maxZoomLevel 3 give (3 + 1 -
        // 1) * 2 = 6 buckets, which laneBucketFor reaches as layers 2 to 7.
        laneBuckets = new ArrayList[(GameSettings.maxZoomLevel + 1 - GameSettings.minZoomLevel) * 2];
        segments = new ArrayList();
        extras = new ArrayList();

        // Uses the same offset that getExtraBucket subtracts. For example, minSpeedIndex 2 and
        // maxZoomLevel 5 give 4 buckets, for layers 2 to 5.
        extraBuckets = new ArrayList[GameSettings.maxZoomLevel + 1 - GameSettings.minSpeedIndex];

        overlayItems = new ArrayList();
        carSpawns = new ArrayList();
        pedestrianSpawns = new ArrayList();
        truckSpawns = new ArrayList();
        timedEvents = new ArrayList();
        lookupTable = new HashMap();

        viewport = new TrafficSettings();
        weatherModel = new TrafficRouter();
        statistics = new SkidMarkPool();
        serviceVehicles = new PathGraphBuilder(VehicleSpawner.VehicleType.SERVICE_VEHICLES);
        pendingContexts = new ArrayList();
        pendingCallbacks = new ArrayList();
        discardedItems = new ArrayList();
        overlay = new VectorPairOverlay();
        environment = new WeatherEffect();
        ticker = new ScoreCounter();
        simulationLoop = new EventScheduler(this);

        gameMode = GameMode.SIMULATOR;
        gameOver = false;
        elapsedTime = 0.0F;

        // The arrays start out full of nulls. Every slot must hold a list before the rebuild
        // methods, addExtra or reset call add or clear on it.
        for(int z = 0; z < laneBuckets.length; ++z) {
            laneBuckets[z] = new ArrayList();
        }

        for(int z = 0; z < extraBuckets.length; ++z) {
            extraBuckets[z] = new ArrayList();
        }

        // Built last because clock needs viewport, and soundEngine takes both environment and
        // clock.
        clock = new Sky(0L, viewport);
        soundEngine = new TrafficController(environment, clock);
    }

    public List laneBucketFor(int layer) {
        // A layer outside the range returns null. For example, with minZoomLevel 1, layer 2 maps
        // to bucket 0 and layer 1 gives null.
        int layerIndex = layer - GameSettings.minZoomLevel * 2;
        return layerIndex >= 0 && layerIndex < laneBuckets.length ? laneBuckets[layerIndex] : null;
    }

    private int laneIndexOf(PathElement pathElement) {
        // A linked element sorts one lane lower than its model's lane index, so a linked element
        // on lane 3 groups with unlinked ones on lane 2.
        boolean isLinked = pathElement.isLinked();
        int layerIndex = pathElement.getModel().getLaneIndex();
        return isLinked ? layerIndex - 1 : layerIndex;
    }

    private void insertSorted(int index, List list, Object value) {
        // Appends when index is at or past the end, so callers can pass a scan position equal to
        // size().
        if (index < list.size()) {
            list.add(index, value);
        } else {
            list.add(value);
        }
    }

    public void insertTimedEvent(ProgressIndicator event) {
        dirty = true;
        float anchorY = event.getAnchorY();

        int targetIndex;
        // Stops at the first event whose anchor is not smaller, so the new event goes ahead of
        // equal anchors. For example, anchors [1, 3, 3, 5] and a new 3 stop at index 1.
        for(targetIndex = 0; targetIndex < timedEvents.size() && ((ProgressIndicator) timedEvents.get(targetIndex)).getAnchorY() < anchorY; ++targetIndex) {
            // skips the events with a smaller anchor
        }

        insertSorted(targetIndex, timedEvents, event);
    }

    public void insertSignal(RoadAgent roadAgent) {
        // Null agents are ignored. targetIndex ends on the last agent whose order is not greater,
        // so the new agent lands after all equal ones: orders [1, 2, 2, 4] and a new 2 give
        // targetIndex 2 and insertion at 3. The early break relies on the list already being
        // sorted.
        if (roadAgent != null) {
            int actionType = roadAgent.getConfig().getSortOrder();
            int targetIndex = -1;

            for(int i = 0; i < signals.size(); ++i) {
                if (((RoadAgent) signals.get(i)).getConfig().getSortOrder() > actionType) {
                    break;
                }

                targetIndex = i;
            }

            insertSorted(targetIndex + 1, signals, roadAgent);
        }
    }

    public void insertJunction(RoadSegment segment) {
        // Inserts into segments, not junctions, after refreshing the segment's cost. Ties go after
        // equal lane indexes: indexes [0, 1, 1, 2] and a new 1 give position 3.
        int laneIndex = laneIndexOf(segment);
        segment.updateCost();
        int targetIndex = 0;

        for(int i = 0; i < segments.size(); ++i) {
            PathElement connector = (PathElement) segments.get(i);
            if (laneIndexOf(connector) > laneIndex) {
                break;
            }

            targetIndex = i + 1;
        }

        insertSorted(targetIndex, segments, segment);
    }

    public void registerPending(RoadAgent context, PathNode callback) {
        pendingContexts.add(context);
        pendingCallbacks.add(callback);
    }

    public RoadAgent takeContextFor(PathNode callback) {
        // Matches by identity, takes only the first match, and removes it from both lists at the
        // same index. Returns null when nothing was registered for the callback.
        for(int i = 0; i < pendingCallbacks.size(); ++i) {
            if (pendingCallbacks.get(i) == callback) {
                RoadAgent ctx = (RoadAgent) pendingContexts.get(i);
                pendingCallbacks.remove(i);
                pendingContexts.remove(i);
                return ctx;
            }
        }

        return null;
    }

    public void queueOverlay(MapEntity overlayItem) {
        // Null items are ignored.
        if (overlayItem != null) {
            queuedOverlays.add(overlayItem);
        }
    }

    public void addOverlayItem(MapEntity overlayItem) {
        // Null items are ignored; duplicates are not checked. The item goes into both lists so
        // clearPending can later take it back out of activeOverlays.
        if (overlayItem != null) {
            expiringOverlays.add(overlayItem);
            activeOverlays.add(overlayItem);
        }
    }

    public void queueRoute(PathElement route) {
        routeQueue.add(route);
    }

    public void addLightController(PathNode trafficLightPoint) {
        // Passes the node as both of the last two constructor arguments, together with its node
        // queue.
        TrafficLightPoint point = new TrafficLightPoint(trafficLightPoint.getNodeQueue(), trafficLightPoint, trafficLightPoint);
        lightControllers.add(point);
    }

    public void updateExtras() {
        // Re-links each light group, light extra and phase signal to this model and prunes its
        // dead references; other element types are left untouched. The light-removal methods call
        // this after dropping controllers.
        for(int i = 0; i < getExtras().size(); ++i) {
            TrafficElement element = (TrafficElement) getExtras().get(i);
            if (element instanceof TrafficLightGroup) {
                TrafficLightGroup group = (TrafficLightGroup) element;
                group.setModel(this);
                group.pruneLights();
            } else if (element instanceof TrafficLightExtra) {
                TrafficLightExtra extra = (TrafficLightExtra) element;
                extra.onEvent(this);
                extra.removeUnlinkedNodes();
            } else if (element instanceof PhaseSignal) {
                PhaseSignal signal = (PhaseSignal) element;
                signal.setModel(this);
                signal.pruneMissingLinks();
            }
        }

    }

    public void enableAllLights() {
        for(int i = 0; i < lightControllers.size(); ++i) {
            ((TrafficLightPoint) lightControllers.get(i)).getTrafficLight().setAllowed(true);
        }

    }

    public void updateModeController() {
        // Calls dispose on the spawner and does nothing more.
        modeController.dispose();
    }

    public boolean isDirty() {
        return dirty;
    }

    public void rebuildLaneBuckets() {
        // Clears every bucket, then re-adds only renderable segments by their priority. Walking
        // segments in order keeps each bucket in lane order.
        for(int z = 0; z < laneBuckets.length; ++z) {
            laneBuckets[z].clear();
        }

        for(int i = 0; i < segments.size(); ++i) {
            RoadSegment segment = (RoadSegment) segments.get(i);
            if (segment.isRenderable()) {
                laneBucketFor(segment.getPriority()).add(segment);
            }
        }

    }

    public void rebuildExtraBuckets() {
        int i;
        for(i = 0; i < extraBuckets.length; ++i) {
            extraBuckets[i].clear();
        }

        // ExtraContract items are skipped because addExtra keeps them in overlayItems; items not
        // on screen are skipped too.
        for(i = 0; i < extras.size(); ++i) {
            TrafficElement item = (TrafficElement) extras.get(i);
            if (!(item instanceof ExtraContract) && item.isOnScreen()) {
                getExtraBucket(item.getLayer()).add(item);
            }
        }

    }

    public void removeLightByNode(TrafficLight lightRef) {
        for(int i = 0; i < lightControllers.size(); ++i) {
            if (((TrafficLightPoint) lightControllers.get(i)).getTrafficLight() == lightRef) {
                // The decrement makes up for the shift after remove, so the next controller is not
                // skipped. Every controller holding this light, compared by identity, is dropped.
                lightControllers.remove(i);
                System.out.println(">> REMOVED A LIGHT light");
                --i;
            }
        }

        updateExtras();
    }

    public void removeLightByTask(PathNode nodex) {
        System.out.println(">> Trying to rem");

        for(int i = 0; i < lightControllers.size(); ++i) {
            // Same removal pattern as removeLightByNode, but matched on the controller's path
            // node.
            if (((TrafficLightPoint) lightControllers.get(i)).getPathNode() == nodex) {
                lightControllers.remove(i);
                System.out.println(">> REMOVED A LIGHT node");
                --i;
            }
        }

        updateExtras();
    }

    public void addExtra(TrafficElement extra) {
        extras.add(extra);
        // ExtraContract items go to overlayItems and the rest go to their layer bucket. Unlike
        // rebuildExtraBuckets, there is no on-screen check here.
        if (extra instanceof ExtraContract) {
            overlayItems.add(extra);
        } else {
            getExtraBucket(extra.getLayer()).add(extra);
        }

    }

    public void removeExtra(TrafficElement element) {
        // Removes from all three lists. For an ExtraContract item the bucket removal finds
        // nothing.
        overlayItems.remove(element);
        extras.remove(element);
        getExtraBucket(element.getLayer()).remove(element);
    }

    public void removeExtraItem(ElementLayerRenderer extra) {
        removeExtra((TrafficElement) extra);
    }

    public void clearPending() {
        queuedOverlays.clear();
        routeQueue.clear();
        // Only overlays added through addOverlayItem are taken out of activeOverlays; anything
        // added to it by other means stays.
        activeOverlays.removeAll(expiringOverlays);
        expiringOverlays.clear();
    }

    public void reset() {
        vehicles.clear();
        roads.clear();
        junctions.clear();
        queuedOverlays.clear();
        activeOverlays.clear();
        expiringOverlays.clear();
        routeQueue.clear();
        lightControllers.clear();
        idleItems.clear();

        int z;
        for(z = 0; z < laneBuckets.length; ++z) {
            laneBuckets[z].clear();
        }

        segments.clear();
        extras.clear();

        for(z = 0; z < extraBuckets.length; ++z) {
            extraBuckets[z].clear();
        }

        overlayItems.clear();
        buildQueue.clear();
        carSpawns.clear();
        // finishPhases runs here and again inside resetAll.
        simulationLoop.finishPhases();
        scale = 1.0F;
        discardedItems.clear();
        overlay.clearPairs();
        // The shared overlay is put back after overlayItems was cleared, so it is always present
        // after a reset.
        overlayItems.add(overlay);
        // Agents, spawns, pools, timed events and the scheduler's enabled state are handled in
        // resetAll, which runs last.
        resetAll();
    }

    public void resetAll() {
        // Sets dirty, returns the overlay, path, element and sprite pools, and finishes and then
        // re-enables the scheduler.
        dirty = true;
        statistics.clearMarks();
        pedestrianSpawns.clear();
        PoolManager.getInstance().getOverlayPool().freeAll();
        truckSpawns.clear();
        PoolManager.getInstance().getPathPool().freeAll();
        timedEvents.clear();
        PoolManager.getInstance().getElementPool().freeAll();
        lookupTable.clear();
        simulationLoop.finishPhases();
        simulationLoop.enable();
        pendingContexts.clear();
        pendingCallbacks.clear();
        discardedItems.clear();
        PoolManager.getInstance().getSpritePool().freeAll();

        // Each agent finishes its route before the list is cleared, so none is dropped mid-route.
        for(int i = 0; i < signals.size(); ++i) {
            ((RoadAgent) signals.get(i)).finishRoute();
        }

        signals.clear();
        retiredSignals.clear();
        ticker.reset();
        viewport.clearCache();
        VehicleSpawner.VehicleType.TRUCK_TRACTOR.clearPool();
        VehicleSpawner.VehicleType.TRUCK_TRAILER.clearPool();
    }

    public void removeSignal(RoadAgent roadAgent) {
        // Removes the agent from both the active and the retired lists.
        signals.remove(roadAgent);
        retiredSignals.remove(roadAgent);
    }

    public List getExtraBucket(int layer) {
        // Returns null for a layer outside the bucket range.
        int layerIndex = layer - GameSettings.minSpeedIndex;
        return layerIndex >= 0 && layerIndex < extraBuckets.length ? extraBuckets[layerIndex] : null;
    }

    public boolean isInsideViewport(float x, float y, float margin) {
        // The point must lie more than margin inside every edge, with y growing toward
        // bottomRight. For example, a viewport x range of 0 to 100 and margin 10 accept only x
        // strictly between 10 and 90.
        return x - margin > viewport.getTopLeft().x && x + margin < viewport.getBottomRight().x && y - margin > viewport.getTopLeft().y && y + margin < viewport.getBottomRight().y;
    }

    public boolean isForced() {
        // Also true whenever GameSettings.helpEnabled is set, whatever the local flag says.
        return forced || GameSettings.helpEnabled;
    }

    public void setGameMode(GameMode mode) {
        gameMode = mode;
        // A null mode is stored but not passed to the spawner.
        if (mode != null) {
            modeController.updateSettings(mode);
        }

        System.out.println("Switching game mode to " + mode);
    }

    public void setListener(Vehicle listener) {
        this.listener = listener;
    }

    public void resetWeather() {
        // Resets the clock to 8:00, clear weather and summer, then updates the sound engine that
        // was built with this clock.
        clock.reset(Sky.toMinutes(8, 0), false, Sky.Weather.CLEAR, Sky.Season.SUMMER);
        soundEngine.update();
    }

    public void setGameOver(boolean gameOver) {
        this.gameOver = gameOver;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    public void setElapsedTime(float elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public synchronized void setBusy(boolean busy) {
        // waits until the current holder releases the busy flag
        while(busy && this.busy) {
            try {
                wait(100L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.busy = busy;
    }

    // == Editor: selection, highlights, handles and history == //

    /**
     * The editor's change history. A snapshot is pushed when an edit session starts and ends; any
     * change marks the model dirty so it is saved.
     */
    public class EditHistory {
        /**
         * Counts pushSnapshot calls; clear resets the count but leaves the model's dirty flag
         * alone.
         */
        private int snapshots;

        public void pushSnapshot() {
            snapshots++;
            dirty = true;
        }

        public void markChanged() {
            dirty = true;
        }

        public int getSnapshotCount() {
            return snapshots;
        }

        public void clear() {
            snapshots = 0;
        }
    }

    /**
     * getUndoStack and getHistory both return this single instance.
     */
    private final EditHistory history = new EditHistory();
    private final List selection = new ArrayList();
    private final List selectedPaths = new ArrayList();
    private final List highlights = new ArrayList();
    private final List handles = new ArrayList();
    private final List renderables = new ArrayList();
    private final List overlays = new ArrayList();
    private TrafficElement activeElement;
    private boolean simulationPaused;

    public EditHistory getUndoStack() {
        return history;
    }

    public EditHistory getHistory() {
        return history;
    }

    /**
     * The editor's selection of map entities. The other names are the views the editor states use
     * of it; the selected roads are a list of their own (getSelectedPaths), since the states walk
     * this one as MapEntity objects.
     */
    public List getSelection() {
        return selection;
    }

    public List getSelectedItems() {
        return selection;
    }

    public List getSelectedEntities() {
        return selection;
    }

    public List getSelectedNodes() {
        return selection;
    }

    public List getSelectedPaths() {
        return selectedPaths;
    }

    public List getFocused() {
        return selection;
    }

    /**
     * Adds the item to the selection once; a path element goes to the selected roads and is also
     * flagged as selected.
     */
    public void addToSelection(Object item) {
        // PathElement items go to selectedPaths and everything else to selection. Null and
        // duplicates, by equals, are ignored, and only a newly added path is flagged as selected.
        List list = item instanceof PathElement ? selectedPaths : selection;
        if (item != null && !list.contains(item)) {
            list.add(item);
            if (item instanceof PathElement) {
                ((PathElement) item).setSelected(true);
            }
        }
    }

    public void select(Object item) {
        addToSelection(item);
    }

    public void addSelection(Object item) {
        addToSelection(item);
    }

    public void addNode(PathElement element) {
        addToSelection(element);
    }

    public void selectSegment(PathElement segment) {
        addToSelection(segment);
    }

    public void clearSelection() {
        // Each path is unflagged before the lists are cleared, so no element stays marked as
        // selected.
        for (int i = 0; i < selectedPaths.size(); i++) {
            ((PathElement) selectedPaths.get(i)).setSelected(false);
        }
        selectedPaths.clear();
        selection.clear();
    }

    public void clearFocus() {
        clearSelection();
    }

    public void highlight(Object item) {
        // Null and items already highlighted are ignored.
        if (item != null && !highlights.contains(item)) {
            highlights.add(item);
        }
    }

    public List getHighlights() {
        return highlights;
    }

    public void clearHighlights() {
        highlights.clear();
    }

    /**
     * The editable points on the map (node and extra handles).
     */
    public List getEntities() {
        return activeOverlays;
    }

    public List getAllItems() {
        return activeOverlays;
    }

    public List getOverlayList() {
        return activeOverlays;
    }

    public List getPoints() {
        return activeOverlays;
    }

    public List getHandles() {
        return handles;
    }

    public List getRenderables() {
        return renderables;
    }

    public List getOverlays() {
        return overlays;
    }

    /**
     * @return the map's nodes, the list the road tools keep (getVehicles)
     */
    public List<PathNode> getNodes() {
        return vehicles;
    }

    public List getPathElements() {
        return segments;
    }

    public List<TrafficElement> getElements() {
        return extras;
    }

    public List<TrafficElement> getTrafficElements() {
        return extras;
    }

    public List<TrafficLightPoint> getLightPoints() {
        return lightControllers;
    }

    public List<TrafficLightPoint> getTrafficLights() {
        return lightControllers;
    }

    public List getRoadAgents() {
        return signals;
    }

    public List getRoadsByPriority(int priority) {
        // Returns null when the priority falls outside the lane buckets.
        return laneBucketFor(priority);
    }

    public void refreshNode(PathNode node) {
        node.refreshAll();
        dirty = true;
    }

    public void refreshAll() {
        // Refreshes every point of every segment, in segment order, then marks the model dirty.
        for (int i = 0; i < segments.size(); i++) {
            PathElement segment = (PathElement) segments.get(i);
            for (int j = 0; j < segment.getPointCount(); j++) {
                segment.getPoint(j).refreshAll();
            }
        }
        dirty = true;
    }

    public void detachLayer(ElementLayerRenderer layer) {
        removeExtraItem(layer);
    }

    public void setActiveElement(TrafficElement element) {
        this.activeElement = element;
    }

    public TrafficElement getActiveElement() {
        return activeElement;
    }

    // == Session == //

    public Vehicle getCurrentMap() {
        // Returns the same field as getListener, which setCurrentMap also overwrites.
        return listener;
    }

    public void setCurrentMap(Vehicle map) {
        this.listener = map;
    }

    public Sky getSky() {
        return clock;
    }

    public EventScheduler getScheduler() {
        return simulationLoop;
    }

    public ScoreCounter getStats() {
        return ticker;
    }

    /**
     * Returns the same SkidMarkPool as getStatistics.
     */
    public SkidMarkPool getRoad() {
        return statistics;
    }

    public void setSimMode(GameMode mode) {
        setGameMode(mode);
    }

    /**
     * Removes every agent from the map: each finishes its route first.
     */
    public void clearTraffic() {
        for (int i = 0; i < signals.size(); i++) {
            ((RoadAgent) signals.get(i)).finishRoute();
        }
        signals.clear();
        retiredSignals.clear();
        // Unlike resetAll, this does not re-enable the scheduler; restoreTraffic does that.
        simulationLoop.finishPhases();
    }

    /**
     * Lets traffic and the random events run again after clearTraffic.
     */
    public void restoreTraffic() {
        simulationLoop.enable();
        // Also clears the paused flag, so isSimulationPaused reports false afterwards.
        simulationPaused = false;
    }

    /**
     * Stops the running simulation before the map is rebuilt: traffic is cleared and the events
     * stop.
     */
    public void stopSimulation() {
        clearTraffic();
        simulationLoop.setEnabled(false);
    }

    public void setSimulationPaused(boolean paused) {
        // Keeps the paused flag and the scheduler's enabled state opposite to each other.
        this.simulationPaused = paused;
        simulationLoop.setEnabled(!paused);
    }

    public boolean isSimulationPaused() {
        return simulationPaused;
    }

    /**
     * Empties the map and the editor state.
     */
    public void clearMap() {
        // The editor lists are emptied first, and selected paths are unflagged while they are
        // still listed, before reset clears the map itself.
        clearSelection();
        clearHighlights();
        handles.clear();
        renderables.clear();
        overlays.clear();
        activeElement = null;
        reset();
    }

    public void addSignal(RoadAgent agent) {
        // Alias of insertSignal, so null agents are ignored and order is kept.
        insertSignal(agent);
    }

    public void addAgent(RoadAgent agent) {
        insertSignal(agent);
    }

    public VehicleSpawner getVehicleSpawner() {
        return modeController;
    }

    public TrafficRouter getSpawner() {
        // Returns the same TrafficRouter as getWeatherModel.
        return weatherModel;
    }

    public TrafficSettings getSpawnRates() {
        // Returns the same TrafficSettings as getViewport.
        return viewport;
    }
}
