/*
 * Runs the in-game traffic simulation loop and routes map input to vehicles and a placement
 * sub-state. Each frame, update picks a path by timeFlow: 0 freezes the world and only ticks the
 * active sub-state, 1 runs one world step, and higher values run three world/timed step pairs per
 * unit of flow with an enlarged delta. A world step spawns vehicles from roads, advances cars and
 * overlays, refreshes a rotating slice of vehicles once per second and fades the dark draw style
 * while the clock stands still. It then runs sound, the simulation loop, a subclass hook and
 * collision checks. Touches, taps, pans and zooms first try braking vehicles, off-screen
 * indicators and the shared ExtraPlacementState before falling back to the base state, while
 * events and HUD buttons change timeFlow or switch sub-states.
 */
package app.ingame2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import app.assets.RoadType;
import app.audio.SoundManager;
import app.cyrinor.PhysicsBicycle;
import app.game.GameMath;
import app.traffic.DrawContext;
import app.traffic.TrafficModel;
import app.traffic.spawn.PathSequence;
import app.ui.hud.ProgressIndicator;
import app.vehicle.VehicleActor;

import java.util.ArrayList;
import java.util.List;

import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.ExtraPlacementState;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.TimeFlowControlState;
import se.nornevan.software.trafficbuilder.model.pathing.RoadAgent;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner.VehicleType;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
import se.nornevan.software.trafficbuilder.model.pathing.base.VehicleSpawner;
import se.nornevan.software.trafficbuilder.view.ingame.MainMenuPanel;
import se.nornevan.software.trafficbuilder.view.ingame.NodeOptionsPanel;

public abstract class TrafficIngameState extends AbstractIngameState {

    /**
     * Shared scratch vector for distance checks; being static, every instance writes to the same
     * object.
     */
    private static final Vector2 tmpVector = new Vector2();
    private final float baseSpeed = 1.0f;

    private int pausedTimeFlow;
    protected int timeFlow;

    private MainMenuPanel hud;
    private NodeOptionsPanel ingameOverlay;
    /**
     * Reused buffer of braking agents, cleared at the start of each hit test instead of allocating
     * a new list per touch.
     */
    private final List hitCandidates = new ArrayList();

    private float frameTimer = 0f;
    /**
     * Starts far above the 60-second fade window, so the dark style is fully transparent until the
     * clock has run at least once.
     */
    private float idleTime = 1000f;
    /**
     * Index of the next vehicle to refresh in the rolling batch update.
     */
    private int updateCursor = 0;

    private final se.nornevan.software.trafficbuilder.model.pathing.RoadAgent.RouteListener pathListener;

    private final MainMenuPanel.MainMenuListener hudListener;

    private final ExtraPlacementState controlState;

    public TrafficIngameState(se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView mapView, TrafficModel model) {
        super(mapView, model);

        // Forwards every route step of a spawned vehicle to the onVehicleMoved hook; addVehicle
        // and updateRoutes attach this same listener.
        this.pathListener = new se.nornevan.software.trafficbuilder.model.pathing.RoadAgent.RouteListener() {

            @Override
            public void onRouteStep(se.nornevan.software.trafficbuilder.model.pathing.RoadAgent traveller, PathElement before, PathElement after) {
                onVehicleMoved(traveller, before, after);
            }
        };

        // HUD callbacks: the traffic light and mop buttons toggle between leaving the current
        // sub-state and opening their own sub-state, depending on whether the button is checked.
        this.hudListener = new MainMenuPanel.MainMenuListener() {

            @Override
            public void onTrafficLight() {
                if (hud.getTrafficLightButton().isChecked()) {
                    transitionTo(null, null, false);
                }
                else {
                    navigateTo(TimeFlowControlState.class, hud.getTrafficLightButton(), false);
                }
            }

            @Override
            public void onBuild() {
                openWith(AsyncRunState.class, Boolean.FALSE);
            }

            @Override
            public void onMenu() {
                open(PauseState.class);
            }

            @Override
            public void onMopTraffic() {
                if (hud.getMopTrafficButton().isChecked()) {
                    transitionTo(null, null, false);
                }
                else {
                    navigateTo(ExtraPlacementState.class, hud.getMopTrafficButton(), false);
                }
            }
        };

        // Both sub-states are registered before the placement state is fetched, and that one
        // instance then serves all touch, pan and zoom handling below.
        register(ExtraPlacementState.class);
        register(TimeFlowControlState.class);

        this.controlState = (ExtraPlacementState) findOrCreate(ExtraPlacementState.class);
    }

    /**
     * Counts how many of pointer indices 0 to 4 are down, so at most 5 touches are reported.
     */
    private int countTouches() {
        int touches = 0;
        for (int ipc = 0; ipc < 5; ipc++) {
            if (Gdx.input.isTouched(ipc)) {
                touches++;
            }
        }

        return touches;
    }

    /**
     * Rebuilds per-segment peak values: all peaks are reset first, then each car or bicycle feeds
     * its idle time into the segment at the root of its current node.
     */
    private void refreshVehicles() {
        for (int idx = 0; idx < owner.getSegments().size(); idx++) {
            ((se.nornevan.software.trafficbuilder.model.pathing.base.RoadSegment) owner.getSegments().get(idx)).resetPeak();
        }

        for (int idv = 0; idv < owner.getSignals().size(); idv++) {
            final RoadAgent agent = (RoadAgent) owner.getSignals().get(idv);
            if (agent instanceof VehicleActor || agent instanceof PhysicsBicycle) {

                PathElement node = ((RoadAgent) owner.getSignals().get(idv)).getCurrentNode().getRoot();
                if (node instanceof se.nornevan.software.trafficbuilder.model.pathing.base.RoadSegment) {
                    ((se.nornevan.software.trafficbuilder.model.pathing.base.RoadSegment) node).updatePeak(agent.getIdleTime());
                }
            }
        }
    }

    /**
     * One timed step: the base child update followed by the afterTimedUpdate hook.
     */
    private void stepTimed(float delta) {
        super.updateChild(delta);
        afterTimedUpdate(delta);
    }

    private PathSequence findSpawnTemplate(VehicleType type, PathNode startNode) {
        return owner.getSpawner().findTemplate(type, startNode);
    }

    /**
     * Two random draws choose the outcome. For example, a first draw of 0.3 (below 0.5) and a
     * second draw of 0.2 below a vehicle probability of 0.4 spawn a taxi using the service
     * template; a second draw above that probability spawns nothing.
     */
    private void spawnRandomSpecial(PathNode node) {
        final VehicleType type;
        final VehicleType spawnType;
        if (GameMath.nextRandomA() < 0.5f) {
            if (GameMath.nextRandomA() < owner.getSpawnRates().getVehicleProbability()) {
                type = VehicleType.TAXI;
                spawnType = VehicleType.SERVICE_VEHICLES;
            }
            else {
                return;
            }
        }
        else {
            if (GameMath.nextRandomA() < owner.getSpawnRates().getExtraProbability()) {
                type = VehicleType.EMERGENCY_VEHICLE;
                spawnType = VehicleType.NORMAL_TRAFFIC;
            }
            else {
                return;
            }
        }

        spawnVehicleOfType(type, spawnType, node);
    }

    /**
     * Does nothing when the node's segment is closed to the hint type or no template exists for
     * it; the hint picks the template while type picks the vehicle.
     */
    private void spawnVehicleOnRoad(VehicleType type, VehicleType hint, PathNode node, RoadType roadType) {
        if (!node.resolveSegment().isEnabledFor(hint)) return;
        PathSequence tpl = findSpawnTemplate(hint, node);
        if (tpl != null) {
            addVehicle(type, tpl, roadType);
        }
    }

    /**
     * Order of one simulation step; onSimulated runs after the sound engine and simulation loop
     * and before collisions are checked.
     */
    private void updateWorld(float delta) {
        super.update(delta);

        updateRoutes(delta);
        updateCars(delta);
        updateOverlays(delta);
        updateSpeedFactor(delta);

        owner.getSoundEngine().update(delta);
        owner.getSimulationLoop().update(delta);

        onSimulated(delta);

        checkCollisions(delta);
    }

    /**
     * Clears following on the nearest non-braking agent within 50 units of the touch, after
     * converting screen to map coordinates.
     */
    private boolean selectNearestVehicle(float screenX, float screenY) {
        RoadAgent nearest = findNearestSegment(view.getProjection().toLocalXFlipped(screenX, screenY), view.getProjection().toLocalYFlipped(screenX, screenY), owner.getSignals(), 50);
        if (nearest != null && !nearest.isBraking()) {
            nearest.clearFollow();
            return true;
        }

        return false;
    }

    /**
     * Recentres the map on an indicator that sits within 50 units of a view edge (or past it) when
     * the tap falls within one scaled car size of it.
     */
    private boolean recenterOnTouchedCar(float screenX, float screenY) {
        final float carSize = GameSettings.getInstance().getUiScale() * 24f;
        final float wx = screenX / GameSettings.getInstance().getUiScale();
        final float wy = screenY / GameSettings.getInstance().getUiScale();

        // Walks backwards, so the last matching entry in the list wins.
        for (int idx = owner.getTimedEvents().size() - 1; idx >= 0; idx--) {
            ProgressIndicator signal = (ProgressIndicator) owner.getTimedEvents().get(idx);

            float sx = view.getProjection().toStageXFlipped(signal.getAnchorX(), signal.getAnchorY());
            float sy = view.getProjection().toStageYFlipped(signal.getAnchorX(), signal.getAnchorY());

            if (sx < 50 || sy < 50 || sx > view.getWidth() - 50 || sy > view.getHeight() - 50) {
                if (tmpVector.set(signal.getX(), signal.getY()).dst(wx, wy) < carSize) {
                    // Moves the indicator's projected anchor to the view centre; for example,
                    // width 800 and sx of 20 shift the map by 380 in x.
                    view.getMap().moveBy(view.getWidth() / 2 - sx, view.getHeight() / 2 - sy);
                    view.refresh();
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Reports whether the placement state has a vehicle under the point.
     */
    private boolean forwardPointerDown(float screenX, float screenY) {
        return controlState.hasVehicleAt(screenX, screenY);
    }

    /**
     * Hit-tests only braking agents within 50 units; clearBrake is false on touch start, which
     * just claims the touch, and true on tap, which also releases the brake.
     */
    private boolean selectVehicleUnder(float screenX, float screenY, boolean clearBrake) {
        float wx = view.getProjection().toLocalXFlipped(screenX, screenY);
        float wy = view.getProjection().toLocalYFlipped(screenX, screenY);

        hitCandidates.clear();
        for (int idx = 0; idx < owner.getSignals().size(); idx++) {
            if (((RoadAgent) owner.getSignals().get(idx)).isBraking()) {
                hitCandidates.add((RoadAgent) owner.getSignals().get(idx));
            }
        }

        se.nornevan.software.trafficbuilder.model.pathing.RoadAgent agent = findNearestSegment(wx, wy, hitCandidates, 50);
        if (agent != null) {
            if (clearBrake) {
                agent.clearBraking();
            }

            return true;
        }

        return false;
    }

    // Each call refreshes the next twentieth of the vehicles.
    private void updateVehicleBatch(float delta) {
        // Integer division: 45 vehicles give batches of 2, and fewer than 40 vehicles give a batch
        // of 1.
        int batchSize = Math.max(1, owner.getSignals().size() / 20);
        // Clamped to the list size, so a shrinking list cannot push the index out of range.
        int end = Math.min(updateCursor + batchSize, owner.getSignals().size());

        for (int idx = updateCursor; idx < end; idx++) {
            ((RoadAgent) owner.getSignals().get(idx)).onEnvironmentChange(owner.getClock());
        }
        updateCursor += batchSize;

        // With 40 vehicles and batches of 2, the cursor reaches 40 after 20 calls; the 21st call
        // refreshes nothing, moves it to 42 and only then wraps to 0.
        if (updateCursor > owner.getSignals().size()) {
            updateCursor = 0;
        }
    }

    // Once a second a vehicle batch is refreshed; otherwise the dark style fades out while the clock stands still.
    private void updateSpeedFactor(float delta) {
        // Resetting to 0 drops any overshoot past one second.
        frameTimer += delta;

        if (frameTimer >= 1f) {
            frameTimer = 0f;
            updateVehicleBatch(delta);
        }
        else {
            if (owner.getClock().getSpeed() == 0f) {
                idleTime += delta;
            }
            else {
                idleTime = 0f;
            }

            // Alpha falls linearly over 60 seconds of stopped clock: 30 seconds give 0.5 and 60 or
            // more give 0; any running clock restores 1.
            float a = Math.max(0f, 1f - (idleTime / 60f));
            DrawContext.darkStyle.getColor().a = a;
        }
    }

    /**
     * Starts each session at normal speed, resets the view unless the owner is forced, and clears
     * the points on each node.
     */
    @Override
    public void onPostUpdate() {
        super.onPostUpdate();

        timeFlow = 1;

        if (!owner.isForced()) {
            view.resetView(false);
        }

        for (int idx = 0; idx < owner.getNodes().size(); idx++) {
            owner.getNodes().get(idx).clearPoints();
        }
    }

    @Override
    public void onEnter(Object message) {
        view.setActive(true);
        view.refresh();
    }

    @Override
    public void onLeave() {
        // Detaches the HUD listener; it stays detached until attachHud is called again.
        if (this.hud != null) {
            this.hud.setListener(null);
        }

        view.setActive(false);
    }

    /**
     * With timeFlow 1 the timed step runs through updateChild; above 1 it runs here and
     * updateChild skips it.
     */
    @Override
    public final void update(float delta) {
        if (timeFlow == 0) {
            if (getActiveChild() != null) {
                getActiveChild().update(delta);
            }
        }
        else {
            if (timeFlow == 1) {
                updateWorld(delta);
            }
            else {
                // Delta grows by 20% per extra flow level; at timeFlow 3 and delta 0.016 each step
                // gets 0.0224, and nine steps advance 0.2016 seconds per frame.
                final float scaledDelta = delta + (timeFlow - 1) * delta * 0.2f;
                for (int ipc = 0; ipc < timeFlow; ipc++) {
                    updateWorld(scaledDelta);
                    stepTimed(scaledDelta);
                    updateWorld(scaledDelta);
                    stepTimed(scaledDelta);
                    updateWorld(scaledDelta);
                    stepTimed(scaledDelta);
                }
            }

            // While the game is over, segment peaks are rebuilt every frame the world is not
            // frozen.
            if (owner.isGameOver()) {
                refreshVehicles();
            }

            if (effectsEnabled) {
                // Volume rises by a third per flow level above 1: flow 1 gives 1.0 and flow 4
                // gives 2.0.
                SoundManager.getInstance().setVolume(1.0f + ((timeFlow - 1) / 3f));
            }
        }

        // Runs on every frame, including frozen ones.
        owner.getOverlay().setDepth(delta);
    }

    /**
     * Never lets this state leave directly; a back request opens the pause state unless an active
     * child refuses to leave.
     */
    @Override
    public boolean canLeave() {
        if (getActiveChild() == null || getActiveChild().canLeave()) {
            open(PauseState.class);
        }

        return false;
    }

    /**
     * Hook run after each world step, before collision checks.
     */
    protected void onSimulated(float delta) {
    }

    /**
     * Hook run at the end of each updateChild call, whatever the flow.
     */
    protected void afterUpdate(float delta) {
    }

    /**
     * Hook run after each timed child step.
     */
    protected void afterTimedUpdate(float delta) {

    }

    /**
     * Hook called from the shared route listener on every vehicle route step.
     */
    protected void onVehicleMoved(RoadAgent vehicle, PathElement before, PathElement after) {
    }

    @Override
    protected void onEvent(String key, Object message) {
        // Pausing saves the current flow; calling it twice saves 0, so a later restore leaves the
        // world frozen.
        if (key == "tmppausetimeflow") {
            pausedTimeFlow = timeFlow;
            timeFlow = 0;
        }
        else if (key == "restoretimeflow") {
            timeFlow = pausedTimeFlow;
        }
        else if (key == "settimeflow") {
            // The message must be an Integer; null fails when unboxed.
            timeFlow = (Integer) message;
        }
        else {
            super.onEvent(key, message);
        }
    }

    /**
     * Zooming is disabled while the placement state is selecting.
     */
    @Override
    public boolean zoomByRatio(float factor, float delta) {
        if (!controlState.isSelecting()) {
            return super.zoomByRatio(factor, delta);
        }
        else {
            return false;
        }
    }

    /**
     * During selection, pans drive the selection instead of moving the map.
     */
    @Override
    public void pan(float x, float y, float deltaX, float deltaY) {
        if (controlState.isSelecting()) {
            controlState.pan(x, y, deltaX, deltaY);
        }
        else {
            panView(x, y, deltaX, deltaY);
        }
    }

    @Override
    public boolean onTouchStart(InputEvent event, float x, float y, int pointer, int button) {
        // A braking vehicle under the finger takes priority; otherwise a single-finger touch may
        // start a placement selection.
        if (selectVehicleUnder(x, y, false)) {
            return true;
        }
        else if (countTouches() == 1) {
            if (controlState.selectVehicleAt(x, y, pointer, button)) {
                return true;
            }
        }

        return super.onTouchStart(event, x, y, pointer, button);
    }

    @Override
    public void onTouchDragged(final InputEvent event, float x, float y, int pointer) {
        // Only single-finger drags extend the selection, but the base state always gets the drag
        // too.
        if (countTouches() == 1) {
            controlState.dragSelect(x, y, pointer);
        }
        super.onTouchDragged(event, x, y, pointer);
    }

    /**
     * Short-circuit order: recentre on an edge indicator, release a braking vehicle, placement
     * hit, then clear the nearest vehicle's follow.
     */
    @Override
    public boolean canTap(float x, float y) {
        return recenterOnTouchedCar(x, y)
                || selectVehicleUnder(x, y, true)
                || forwardPointerDown(x, y)
                || selectNearestVehicle(x, y);
    }

    /**
     * Selection is always ended before the base state handles the release.
     */
    @Override
    public void onTouchUp(final InputEvent event, float x, float y, int pointer, int button) {
        controlState.endSelection(x, y, pointer, button);
        super.onTouchUp(event, x, y, pointer, button);
    }

    /**
     * A null HUD is allowed and simply gets no listener.
     */
    protected void attachHud(MainMenuPanel hud, NodeOptionsPanel ingameOverlay) {
        this.hud = hud;
        if (this.hud != null) {
            this.hud.setListener(hudListener);
        }

        this.ingameOverlay = ingameOverlay;
    }

    protected void addVehicle(VehicleType type, PathSequence template, RoadType forced) {
        final se.nornevan.software.trafficbuilder.model.pathing.RoadAgent vehicle;
        // A non-null road type forces a specific vehicle variant; otherwise the spawner picks one.
        // A null result adds nothing.
        if (forced != null) {
            vehicle = owner.getVehicleSpawner().createVehicle(type, forced, template);
        }
        else {
            vehicle = owner.getVehicleSpawner().spawnVehicle(type, template);
        }

        if (vehicle != null) {
            vehicle.setRouteListener(pathListener);
            owner.addAgent(vehicle);
            vehicle.reserveTarget();
        }
    }

    protected void spawnVehicleOfType(VehicleType type, VehicleType hint, PathNode node) {
        spawnVehicleOnRoad(type, hint, node, null);
    }

    /**
     * A service spawn point triggers the random taxi or emergency choice; any other point uses its
     * own type as both vehicle and template hint, with the spawner's road type forced.
     */
    protected void spawnFromRoute(VehicleSpawner spawner, PathNode node) {
        if (spawner.getSpawnPoint() == VehicleType.SERVICE_VEHICLES) {
            spawnRandomSpecial(node);
        }
        else {
            spawnVehicleOnRoad(spawner.getSpawnPoint(), spawner.getSpawnPoint(), node, spawner.getVehicleType());
        }
    }

    protected void updateRoutes(float delta) {
        for (int ip = 0; ip < owner.getRoads().size(); ip++) {
            final PathNode path = (PathNode) owner.getRoads().get(ip);

            // Called for every road on every step, before the blocked check, even when its result
            // goes unused.
            VehicleSpawner miniRoute = path.nextAvailableLane(delta);

            final se.nornevan.software.trafficbuilder.model.pathing.RoadAgent vehicle;
            // A waiting vehicle for an unblocked road takes precedence; the lane spawner is used
            // only when none is taken, and its lanes are then reinitialised.
            if (!path.isBlocked() && (vehicle = owner.takeContextFor(path)) != null) {
                owner.addAgent(vehicle);
                vehicle.setRouteListener(pathListener);
                vehicle.reserveTarget();
            }
            else {
                if (miniRoute != null) {
                    spawnFromRoute(miniRoute, path);
                    path.initLanes(false);
                }
            }
        }
    }

    /**
     * At flow 0 only visible vehicles are refreshed; above 1 no timed step runs here because
     * update already ran them.
     */
    @Override
    public final void updateChild(float delta) {
        if (timeFlow == 1) {
            stepTimed(delta);
        }
        else if (timeFlow == 0) {
            refreshVisibleVehicles();
        }

        afterUpdate(delta);
    }
}
