/*
 * Traffic-light editing mode. While it is active, the owner's entity list is swapped for the
 * editor points of elements on the allowed layers, and the traffic-light menu replaces the main
 * menu. A tap either places a phaser or a connected button, chosen by the menu's placement
 * toggles, or falls through to normal tap handling. Pressing a light point starts a drag that
 * gathers light points, and panning is held off during the drag. onLeave restores the entity list
 * and layer flags that onEnter saved.
 */
package se.nornevan.software.trafficbuilder.controlled.state.ingame.sub;

import com.badlogic.gdx.scenes.scene2d.InputEvent;

import java.util.ArrayList;
import java.util.List;

import app.audio.SoundManager;
import app.compile.BaseScreen;
import app.tutorial.TrafficLightButtonTutorial;
import app.tutorial.TrafficLightCtrlTutorial;
import app.traffic.GameMode;
import app.trafficlight.MapEntity;
import app.trafficlight.TrafficLightPoint;
import app.ui.SelectableButton;
import ingame.input.IngameInputHandler;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;
import se.nornevan.software.trafficbuilder.view.ingame.MainMenuPanel;
import se.nornevan.software.trafficbuilder.view.ingame.TrafficLightMenuPanel;
import app.traffic.TrafficModel;

@SuppressWarnings("unchecked")
public class ExtraPlacementState extends IngameInputHandler {
    private MainMenuPanel toolPanel;
    private TrafficLightMenuPanel modePanel;
    private SelectableButton activeHandle;

    /**
     * 0 means no placement, 1 a phaser and 2 a connected button. Each menu toggle switches between
     * its own value and 0, so pressing Phaser while Connected is on goes from 2 to 1.
     */
    private int placementMode = 0;
    private boolean selecting = false;
    /**
     * Light points gathered by the current press-and-drag; the first one is the reference that
     * dragSelect compares against.
     */
    private final List selectedEffects = new ArrayList();
    /**
     * Holds the entity list that was active before onEnter, which onLeave restores;
     * connected-button placements are appended here so they survive that restore.
     */
    private final List savedSelection = new ArrayList();
    /**
     * Layer value resolved before onEnter changed the default layer, written back by onLeave.
     */
    private int savedFlags;

    public ExtraPlacementState(AbstractMapView view, TrafficModel project) {
        super(view, project);

        this.register(EffectEditState2.class);
        this.register(ExtraEditState.class);

        this.register(TrafficLightCtrlTutorial.class);
        this.register(TrafficLightButtonTutorial.class);
    }

    private final TrafficLightMenuPanel.TrafficLightMenuListener modePanelListener = new TrafficLightMenuPanel.TrafficLightMenuListener() {
        @Override
        public void onRed() {
            // Sets the traffic light of every light point to allowed.
            for(int i=0; i<owner.getLightPoints().size(); i++) {
                ((TrafficLightPoint) owner.getLightPoints().get(i)).getTrafficLight().setAllowed(true);
            }
        }

        @Override
        public void onPhaser() {
            placementMode = placementMode == 1 ? 0 : 1;
            refreshModeButtons();
        }

        @Override
        public void onConnected() {
            placementMode = placementMode == 2 ? 0 : 2;
            refreshModeButtons();
        }
    };

    private boolean placeEffect(float x, float y, ExtraContext context, boolean keepSelected) {
        // Placing ends placement mode at once, so each toggle press places a single element.
        placementMode = 0;
        refreshModeButtons();

        final float vx = view.getProjection().toLocalXFlipped(x, y);
        final float vy = view.getProjection().toLocalYFlipped(x, y);

        final TrafficElement entry = context.createAt(vx, vy);
        entry.setPlaying(true);

        owner.setActiveElement(entry);
        owner.clearSelection();

        // The new element's editor points join the current list so they can be tapped right away;
        // with keepSelected they also go into savedSelection, so they remain after onLeave swaps
        // the list back.
        final MapEntity[] entities = entry.getEditorPoints();

        for(int j=0; j<entities.length; j++) {
            owner.getEntities().add(entities[j]);

            if(keepSelected) savedSelection.add(entities[j]);
        }

        entry.reset();

        SoundManager.getInstance().playDefaultEffect(SoundManager.plop);

        // The result is whatever handleTapAt reports for the same screen point with 1.
        return this.handleTapAt(x, y, 1);
    }

    /**
     * Entities within 50 local units are checked first, and only if there is none is a light point
     * searched within 70. The method returns true only on a light-point hit, which starts a new
     * drag with that point and advances its light once. An entity hit returns false, so
     * onTouchStart falls through to handleDefaultTouch.
     */
    public boolean selectVehicleAt(float x, float y, int pointer, int button) {
        final float vx = view.getProjection().toLocalXFlipped(x, y);
        final float vy = view.getProjection().toLocalYFlipped(x, y);

        // test if we are clicking a effect first..
        MapEntity found = findNearestObject(vx, vy, owner.getEntities(), 50, view.getMap().getRenderState());

        if(found == null) {
            // test if tapping a light point
            TrafficLightPoint vehicle = (TrafficLightPoint) findNearestNode(vx, vy, owner.getLightPoints(), 70);

            selecting = (vehicle != null);

            if(selecting) {
                selectedEffects.clear();

                if(vehicle != null) {
                    selectedEffects.add(vehicle);

                    vehicle.getTrafficLight().advance();

                    return true;
                }
            }
        }

        return false;
    }

    // test if dragging over light points
    public void dragSelect(float x, float y, int pointer) {
        // Acts only during a drag started by selectVehicleAt. The contains check means each light
        // point is advanced at most once per drag, even if the pointer passes over it again.
        if(selecting && !selectedEffects.isEmpty()) {
            final float vx = view.getProjection().toLocalXFlipped(x, y);
            final float vy = view.getProjection().toLocalYFlipped(x, y);

            TrafficLightPoint vehicle = (TrafficLightPoint) findNearestNode(vx, vy, owner.getLightPoints(), 70);

            if(vehicle != null && !selectedEffects.contains(vehicle)) {
                if(((TrafficLightPoint) selectedEffects.get(0)).getTrafficLight().isGreen() != vehicle.getTrafficLight().isGreen()) {
                    // type mismatch
                    vehicle.getTrafficLight().advance();
                }

                selectedEffects.add(vehicle);
            }
        }
    }

    /**
     * Every touch-up ends the drag, which also lets pan work again.
     */
    public void endSelection(float x, float y, int pointer, int button) {
        this.selectedEffects.clear();

        selecting = false;
    }

    private void refreshModeButtons() {
        modePanel.getConnectedButton().setChecked(placementMode == 2);
        modePanel.getPhaserButton().setChecked(placementMode == 1);
    }

    /**
     * True while a drag is active or any light point is still gathered; pan uses this to keep the
     * map still during a drag.
     */
    public boolean isSelecting() {
        return selecting || !selectedEffects.isEmpty();
    }

    @Override
    public void onEnter(Object data) {
        placementMode = 0;

        view.getMap().setSelectionMode(true);

        view.getMap().setDebugView(true);

        // The button is kept across entries, so a later entry with other data re-checks the last
        // button given.
        if(data instanceof SelectableButton) {
            this.activeHandle = (SelectableButton) data;
        }

        if(this.activeHandle != null) {
            this.activeHandle.setChecked(true);
        }

        if(this.modePanel == null) {
            this.modePanel = (TrafficLightMenuPanel) view.panel().findOrCreate(TrafficLightMenuPanel.class);
        }

        if(this.toolPanel == null) {
            this.toolPanel = (MainMenuPanel) view.panel().findOrCreate(MainMenuPanel.class);
        }

        view.panel().hide(toolPanel);

        // Add buttons
        view.panel().show(modePanel);

        modePanel.setListener(modePanelListener);
        modePanel.updateButtons(owner.getGameMode() == GameMode.SIMULATOR);

        refreshModeButtons();

        // hide all traffic effects
        savedSelection.clear();
        // Moves every current entity into savedSelection and empties the owner's list, so only the
        // points added below can be selected.
        savedSelection.addAll(owner.getEntities());
        owner.getEntities().clear();

        // Disable selection of anything but these
        savedFlags = view.getMap().getRenderState().resolveLayer();

        // The default layer becomes 72 in simulator mode and 64 otherwise; the earlier resolved
        // value has already been stored in savedFlags.
        int mask = owner.getGameMode() == GameMode.SIMULATOR ? 72 : 64;

        view.getMap().getRenderState().setDefaultLayer(mask);

        for(int i=0; i<owner.getTrafficElements().size(); i++) {
            // An element's editor points are added when its layer mask shares at least one bit
            // with the layer resolved after the default was changed.
            if((((TrafficElement) owner.getTrafficElements().get(i)).getLayerMask() & view.getMap().getRenderState().resolveLayer()) != 0) {
                // allow to edit
                final MapEntity[] points = ((TrafficElement) owner.getTrafficElements().get(i)).getEditorPoints();

                for(int j=0; j<points.length; j++) {
                    owner.getEntities().add(points[j]);
                }
            }
        }
    }

    @Override
    protected void leave(Object data) {
        clearHistory();

        openState(TrafficLightCtrlTutorial.class);
    }

    @Override
    public void onLeave() {
        view.getMap().setSelectionMode(false);
        view.getMap().setDebugView(false);

        if(this.activeHandle != null) {
            this.activeHandle.setChecked(false);
        }

        // Restore buttons
        view.panel().hide(modePanel);
        view.panel().show(toolPanel);

        modePanel.setListener(null);

        // Restore selection of effects
        owner.clearSelection();
        owner.getEntities().clear();
        owner.getEntities().addAll(savedSelection);
        savedSelection.clear();

        view.getMap().getRenderState().setDefaultLayer(savedFlags);
    }

    @Override
    public boolean canTap(float x, float y) {
        // In placement mode 1 the placed points are not kept after leaving, while in mode 2 they
        // are. With no placement mode, a tap counts as handled when handleTap takes it or a light
        // point lies within 70 local units.
        if(placementMode == 1) {
            // phaser
            return placeEffect(x, y, ExtraContext.LIGHT_PHASER, false);
        } else if(placementMode == 2) {
            return placeEffect(x, y, ExtraContext.LIGHT_CONNECTED_BUTTON, true);
        } else {
            return handleTap(x, y) || hasVehicleAt(x, y);
        }
    }

    public boolean hasVehicleAt(float x, float y) {
        final float vx = view.getProjection().toLocalXFlipped(x, y);
        final float vy = view.getProjection().toLocalYFlipped(x, y);

        TrafficLightPoint vehicle = (TrafficLightPoint) findNearestNode(vx, vy, owner.getLightPoints(), 70);

        return vehicle != null;
    }

    @Override
    public void onTouchUp(InputEvent event, float x, float y, int pointer, int button) {
        endSelection(x, y, pointer, button);
    }

    @Override
    public boolean onTouchStart(InputEvent event, float x, float y, int pointer, int button) {
        return selectVehicleAt(x, y, pointer, button) || handleDefaultTouch(event, x, y, pointer, button);
    }

    @Override
    public void onTouchDragged(InputEvent event, float x, float y, int pointer) {
        this.dragSelect(x, y, pointer);
    }

    @Override
    public BaseScreen findOrCreate(Class key) {
        BaseScreen screen = super.findOrCreate(key);

        // Edit states opened from here have ignoreBounds set to false.
        if(screen instanceof EffectEditState2) {
            ((EffectEditState2) screen).setIgnoreBounds(false);
        } else if(screen instanceof ExtraEditState) {
            ((ExtraEditState)screen).setIgnoreBounds(false);
        }

        return screen;
    }

    @Override
    protected void onEvent(String key, Object value) {
        // A deleted element's editor points are removed from savedSelection so that onLeave does
        // not put them back; other events go to the superclass.
        if(key.equals("deletedEffect")) {
            final TrafficElement elem = (TrafficElement) value;

            final MapEntity[] entities = elem.getEditorPoints();
            for(int i=0; i<entities.length; i++) savedSelection.remove(entities[i]);
        } else {
            super.onEvent(key, value);
        }
    }

    @Override
    public void pan(float x, float y, float amountX, float amountY) {
        if (!isSelecting()) {
            super.pan(x, y, amountX, amountY);
        }
    }
}
