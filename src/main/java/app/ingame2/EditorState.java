/*
 * Map editor state that hosts the tool sub-states registered in its constructor and routes HUD and
 * overlay input into them. onEnter prepares the model and map view: it rebuilds the selection,
 * hides nodes, adds the selection box and binds the HUD listeners. onLeave undoes each of these
 * steps. Grid visibility and layer count are saved on leave and restored on the next enter through
 * wasVisible and savedIndex. update drives autosave. canLeave also serves as the "close the active
 * child" step that applySpeed and the menu listener call.
 */
package app.ingame2;

import app.compile.BaseScreen;
import app.map.LocalMapEntry;
import app.map.VehicleInstance;
import app.mapfile.MapRepository;
import app.mapfile.MapStorage;
import app.trafficlight.MapEntity;
import app.traffic.TrafficModel;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import app.ui.SelectableButton;
import app.ingame.layout.HudLayout;
import ingame.input.IngameInputHandler;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.async.AsyncExecutor;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.PlacementState;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.RoadBuildState;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.RoadPlacementState;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.TrafficLightPlacementState;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.ConnectorSelectState;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.EffectEditState;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.EffectEditState2;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.ExtraEditState;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.GroupEditState;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.PropertyEditState;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.NodeSelectState;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.PairEditState;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.PathDrawState;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.SegmentEditState;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.SingleExtraState;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.support.AutoSaveController;
import se.nornevan.software.trafficbuilder.model.overlay.SelectionBox;
import se.nornevan.software.trafficbuilder.view.ingame.DebugInfoPanel;
import se.nornevan.software.trafficbuilder.view.ingame.GameMenu;
import se.nornevan.software.trafficbuilder.view.ingame.LaneToolbar;
import se.nornevan.software.trafficbuilder.view.ingame.LayerEditorView;

/**
 * Map editor state.
 *
 * <ul>
 *   <li>{@link #onEnter(Object)} — clears any pending state-chain request, ensures a local map
 *       (vehicle-instanced or map copy), switches the view to edit mode, lazy-attaches the
 *       {@link HudLayout} and wires its three views, opens the SelectionBox overlay, and
 *       applies the saved per-session speed.</li>
 *   <li>{@link #onLeave()} — saves the speed for session continuity, restores live view
 *       visibility, removes listeners, closes the overlay, and clears transient grid/edit
 *       flags.</li>
 *   <li>{@link #update(float)} — drives the {@link AutoSaveController}.</li>
 *   <li>{@link #findOrCreate(Class)} — looks up child sub-states via the registry; flags
 *       state-specific ones with {@code ignoreBounds = true}.</li>
 *   <li>{@link #canLeave()} — refuses while saving, opens {@link SaveState} when no child is
 *       active, and otherwise closes the active child.</li>
 * </ul>
 */
public class EditorState extends IngameInputHandler {

    /**
     * Built with the executor passed to the constructor. It is ticked in update and scheduled on
     * every enter, and while it is saving, canLeave refuses.
     */
    private final AutoSaveController                 support;
    /**
     * One instance is reused across visits. It is added to the model's overlays on enter and
     * removed on leave.
     */
    private final SelectionBox                       overlay       = new SelectionBox();
    /**
     * Obtained on the first enter and then kept. onLeave only hides it and unbinds its listeners.
     */
    private HudLayout                               hud;
    /**
     * Grid visibility stored on leave and restored on the next enter. It starts false, so the
     * first visit shows no grid.
     */
    private boolean                                  wasVisible    = false;
    /**
     * Layer count stored on leave and restored on enter. This is needed because onLeave resets the
     * live count to 0.
     */
    private int                                      savedIndex    = 0;

    public EditorState(DebugInfoPanel view, TrafficModel owner, AsyncExecutor appTask) {
        super(view, owner);
        this.support = new AutoSaveController(view, owner, appTask);
        // Each class registered here can be opened as a child through open or navigateTo and is
        // resolved through findOrCreate below.
        register(TrafficLightPlacementState.class);
        register(RoadPlacementState.class);
        register(RoadBuildState.class);
        register(GroupEditState.class);
        register(EffectEditState2.class);
        register(SegmentEditState.class);
        register(PairEditState.class);
        register(PropertyEditState.class);
        register(SingleExtraState.class);
        register(PathDrawState.class);
        register(NodeSelectState.class);
        register(ExtraEditState.class);
        register(ConnectorSelectState.class);
        register(EffectEditState.class);
    }

    @Override
    public void onEnter(Object params) {
        // Drops the model's pending request before setup. canLeave does the same after it closes a
        // child.
        owner.clearPending();

        ((DebugInfoPanel) view).setShowingVisible(false);

        // A VehicleInstance is replaced by a fresh local map marked published. A local auto-copy
        // is replaced by whatever the repository resolves for it. Any other map is kept.
        if (owner.getCurrentMap() instanceof VehicleInstance) {
            LocalMapEntry map = MapStorage.createMap();
            map.markPublished();
            owner.setCurrentMap(map);
        }
        else if (owner.getCurrentMap() instanceof LocalMapEntry && ((LocalMapEntry) owner.getCurrentMap()).isAutoCopy()) {
            LocalMapEntry mapEntry = MapRepository.getInstance().resolveMap((LocalMapEntry) owner.getCurrentMap());
            owner.setCurrentMap(mapEntry);
        }

        // Touches go to the editor's tool states, which enable the map when they need it.
        view.getMap().setInteractive(false);
        // Lowered to -5 only while editing. onLeave sets it back to 0.
        view.getMap().getRenderState().setMinimum(-5);

        if (hud == null) {
            hud = view.panel().obtain(HudLayout.class);
        }
        // All three HUD listeners are rebound on every enter, because onLeave sets them to null.
        hud.getMapView().setListener(menuListener);
        hud.getTopPanel().setListener(transitionListener);
        hud.getLegend().setListener(sliderListener);
        hud.show();

        // The selection is rebuilt from scratch: major nodes, then every extra's editor points,
        // then the overlay's own editor points. Every node is drawn hidden, not only the major
        // ones.
        owner.getSelectedEntities().clear();
        for (int i = 0; i < owner.getNodes().size(); i++) {
            if (owner.getNodes().get(i).isMajorNode()) {
                owner.getSelectedEntities().add(owner.getNodes().get(i));
            }
            owner.getNodes().get(i).setDrawHidden(true);
        }

        // Corners are set before the listener is attached, so the viewport write-back in
        // overlayListener is not attached while this runs.
        overlay.setCorners(owner.getViewport().getTopLeft(), owner.getViewport().getBottomRight());
        owner.getOverlays().add(overlay);
        overlay.setListener(overlayListener);

        for (int i = 0; i < owner.getExtras().size(); i++) {
            // Each extra is cast to TrafficElement, so an extra of another type throws
            // ClassCastException here.
            MapEntity[] points = ((TrafficElement) owner.getExtras().get(i)).getEditorPoints();
            for (int j = 0; j < points.length; j++) {
                owner.getSelectedEntities().add(points[j]);
            }
        }

        for (int i = 0; i < overlay.getEditorPoints().length; i++) {
            owner.getSelectedEntities().add(overlay.getEditorPoints()[i]);
        }

        // Restores the grid and the layer count that the previous onLeave stored.
        view.getMap().setEditMode(true);
        view.getMap().setGridVisible(wasVisible);
        view.getMap().getRenderState().setLayerCount(savedIndex);

        // Passes the layer count just restored. This also syncs the legend slider and may close an
        // active child (see applySpeed).
        applySpeed(view.getMap().getRenderState().getLayerCount());

        support.scheduleNextSave();
    }

    @Override
    protected void leave(Object params) {
        this.clearHistory();
    }

    @Override
    public void onLeave() {
        // Must run before the count is reset to 0 at the end of this method, or the next enter
        // would always restore 0.
        savedIndex = view.getMap().getRenderState().getLayerCount();

        ((DebugInfoPanel) view).setShowingVisible(true);
        view.getMap().getRenderState().setMinimum(0);
        hud.hide();
        hud.getMapView().setListener(null);
        hud.getTopPanel().setListener(null);
        hud.getLegend().setListener(null);

        for (int i = 0; i < owner.getNodes().size(); i++) {
            owner.getNodes().get(i).setDrawHidden(false);
        }
        overlay.setListener(null);
        owner.getOverlays().remove(overlay);
        view.getMap().setEditMode(false);

        // Read before the grid is hidden on the next line. In the other order, wasVisible would
        // always become false.
        wasVisible = view.getMap().isGridVisible();
        view.getMap().setGridVisible(false);

        owner.getSelectedEntities().clear();
        // Leaves the live count at 0 outside the editor. The value was kept in savedIndex above.
        view.getMap().getRenderState().setLayerCount(0);
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        // Autosave is ticked after the base update each frame.
        support.update(delta);
    }

    @Override
    public BaseScreen findOrCreate(Class cls) {
        BaseScreen state = super.findOrCreate(cls);

        // Only these two child types are flagged with ignoreBounds. Other results, including null,
        // are returned unchanged.
        if (state instanceof EffectEditState2) {
            ((EffectEditState2) state).setIgnoreBounds(true);
        }
        else if (state instanceof ExtraEditState) {
            ((ExtraEditState) state).setIgnoreBounds(true);
        }

        return state;
    }

    @Override
    public boolean canLeave() {

        // This method returns false in every branch except the ConnectorSelectState one. With no
        // active child it opens SaveState, so Back at the editor root shows the save menu.
        if (support.isSaving()) {
            return false;
        }

        if (getActiveChild() == null) {
            open(SaveState.class);
            return false;
        }

        // The base class decides for this child. If it keeps the child open, closeChildren sees
        // the same child and stops its loop.
        if (getActiveChild() instanceof ConnectorSelectState) {
            return super.canLeave();
        }

        // Any other child is closed by transitioning to no state, and the pending request is
        // dropped.
        transitionTo(null, null, false);

        owner.clearPending();

        return false;
    }

    private void applySpeed(int i) {
        // Closes the active child unless it is RoadBuildState, TrafficLightPlacementState or
        // RoadPlacementState. For example, moving the layer slider with PathDrawState open closes
        // it, while RoadBuildState stays open. With no child, canLeave is skipped, so SaveState
        // does not open.
        if (getActiveChild() != null  &&  getActiveChild().getClass() != RoadBuildState.class  &&  getActiveChild().getClass() != TrafficLightPlacementState.class  &&  getActiveChild().getClass() != RoadPlacementState.class) {
            canLeave();
        }
        view.getMap().getRenderState().setLayerCount(i);
        hud.getLegend().setLayerIndex(i);
    }

    /**
     * Each tool button works the same way. Checked calls openNew(null), and unchecked navigates to
     * its tool state without passing parameters.
     */
    private final LaneToolbar.ToolbarListener transitionListener = new LaneToolbar.ToolbarListener() {
        @Override
        public void onLogicSelected(SelectableButton button) {
            if (button.isChecked()) {
                openNew(null);
            } else {
                navigateTo(RoadPlacementState.class, null, false);
            }
        }

        @Override
        public void onLaneSelected(SelectableButton button) {
            if (button.isChecked()) {
                openNew(null);
            } else {
                navigateTo(RoadBuildState.class, null, false);
            }
        }

        @Override
        public void onDecorationSelected(SelectableButton button) {
            if (button.isChecked()) {
                openNew(null);
            } else {
                navigateTo(TrafficLightPlacementState.class, null, false);
            }
        }
    };

    private final GameMenu.GameMenuListener menuListener = new GameMenu.GameMenuListener() {

        private void closeChildren() {
            // Each canLeave call closes the active child. The loop repeats until no child is open,
            // or stops when canLeave leaves the same child open.
            while (getActiveChild() != null) {
                Object child = getActiveChild();
                canLeave();
                // Compares by identity. Without this break, a canLeave that keeps the same child
                // open, as while saving, would loop forever.
                if (getActiveChild() == child) {
                    break;
                }
            }
        }

        @Override
        public void onMapSettings() {
            // Each menu action first closes the open children and then opens its target state.
            closeChildren();
            open(MenuState.class);
        }

        @Override
        public void onPlay() {
            closeChildren();
            open(SelectionState.class);
        }

        @Override
        public void onMenu() {
            closeChildren();
            open(SaveState.class);
        }

        @Override
        public void onRecenter() {
            // Resets the scale to 1 before centering, so the position math below works in unscaled
            // units.
            view.getMap().setScale(1f);

            if (owner.getSelectedEntities().isEmpty()) {
                view.getMap().setPosition(0f, 0f);
            }
            else {

                // Selected entities are cast to Vector2, so every entry must be one. The four
                // variables hold the extreme points by x and by y.
                Vector2 min = null;
                Vector2 max = null;
                Vector2 minY = null;
                Vector2 maxY = null;

                for (int i = 0; i < owner.getSelectedEntities().size(); i++) {
                    Vector2 v = (Vector2) owner.getSelectedEntities().get(i);

                    // The first entity seeds all four extremes. Later entities only replace one
                    // when they lie strictly further out.
                    if (i == 0) {
                        min = v;
                        max = v;
                        minY = max;
                        maxY = minY;
                    }
                    else {
                        if (v.x < min.x) {
                            min = v;
                        }
                        if (v.x > max.x) {
                            max = v;
                        }
                        if (v.y < minY.y) {
                            minY = v;
                        }
                        if (v.y > maxY.y) {
                            maxY = v;
                        }
                    }
                }

                // Centers the bounding box in the view. For example, points (0,0) and (10,4) on a
                // 100 by 50 map give a center of (5,2) and a position of (-5+50, -2+25) = (45,23).
                // The result is then clamped.
                view.getMap().setPosition(-(min.x + (max.x - min.x) / 2f) + view.getMap().getWidth() / 2f, -(minY.y + (maxY.y - minY.y) / 2f) + view.getMap().getHeight() / 2f);
                view.clampView();
            }
        }
    };

    private final SelectionBox.ChangeListener overlayListener = new SelectionBox.ChangeListener() {

        @Override
        public void onChanged() {
            // Writes the box's minimum and maximum corners back to the viewport whenever the
            // overlay changes.
            owner.getViewport().setTopLeft(overlay.findMinCorner());
            owner.getViewport().setBottomRight(overlay.findMaxCorner());
        }
    };

    private final LayerEditorView.LayerEditorListener sliderListener = new LayerEditorView.LayerEditorListener() {

        @Override
        public void onGridSelected(int i) {
            // 0 hides the grid, 1 shows the grid with the overlay, and 2 shows the grid without
            // it. Any other index changes nothing.
            switch (i) {
                case 0:
                    view.getMap().setGridVisible(false);
                    break;
                case 1:
                    view.getMap().setGridVisible(true);
                    view.getMap().setOverlayVisible(true);
                    break;
                case 2:
                    view.getMap().setGridVisible(true);
                    view.getMap().setOverlayVisible(false);
                    break;
            }
        }

        @Override
        public void onHeightChanged(int i) {
            // The slider value is passed straight through as the map zoom.
            view.getMap().setZoom(i);
        }

        @Override
        public void onLayerSelected(int i) {
            // Goes through applySpeed, so changing the layer can close the active tool child.
            applySpeed(i);
        }
    };
}
