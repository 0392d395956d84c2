/*
 * Base for tools that place extras on the map, using an option panel of the class given to the
 * constructor. The panel's callbacks set the current ExtraContext and a mode. Mode 1 makes the
 * render state show the selection's group and hands taps to the base handler. In other modes a tap
 * creates an item at the tap point or attaches it to the nearest road, keeps it as selectedItem
 * and binds a support handler that is updated on drags. Entry checks the capture toggle and shows
 * the panel; leaving unchecks it, hides the panel and unbinds support.
 */
package se.nornevan.software.trafficbuilder.controlled.state.ingame.sub;

import com.badlogic.gdx.scenes.scene2d.InputEvent;

import app.dialog.ColorPickerPanel;
import app.roads.util.RoadUtils;
import app.trafficlight.MapEntity;
import app.traffic.TrafficModel;
import app.ui.SelectableButton;
import ingame.input.IngameInputHandler;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.support.SupportHandler;
import se.nornevan.software.trafficbuilder.model.extra.ElementLayerRenderer;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.RenderCache;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.view.ingame.DebugInfoPanel;
import se.nornevan.software.trafficbuilder.view.ingame.LaneToolbar;
import se.nornevan.software.trafficbuilder.view.ingame.option.BlueprintOptionPanel;

public abstract class PlacementState extends IngameInputHandler {

    private TrafficElement selectedItem;
    private BlueprintOptionPanel optionPanel;
    private SupportHandler support;
    private ExtraContext selection;
    private SelectableButton pointerCapture;
    private LaneToolbar hud;
    /**
     * Class passed to the panel registry to obtain the option panel on first entry.
     */
    private final Class optionType;
    /**
     * Index from the panel's onSelectedIndexChanged; 1 switches to group display and to passing
     * taps to the base handler.
     */
    private int mode = 0;

    private final BlueprintOptionPanel.BlueprintListener optionListener = new BlueprintOptionPanel.BlueprintListener() {

        @Override
        public void onElementSelected(ExtraContext selection) {
            PlacementState.this.selection = selection;
            PlacementState.this.syncOptionSelection();
            if (PlacementState.this.mode == 1) {
                PlacementState.this.view.getMap().getRenderState().setGroup(PlacementState.this.selection);
            }
        }

        @Override
        public void apply(ColorPickerPanel.ColorListener listener) {
            openWith(ConnectorSelectState.class, listener);
        }

        @Override
        public void onSelectedIndexChanged(int value) {
            PlacementState.this.mode = value;
            if (PlacementState.this.mode == 1) {
                PlacementState.this.view.getMap().getRenderState().setGroup(PlacementState.this.selection);
            } else {
                PlacementState.this.view.getMap().getRenderState().setGroup(null);
            }
            PlacementState.this.syncOptionSelection();
        }
    };

    public PlacementState(DebugInfoPanel debugInfoPanel, TrafficModel model, Class optionType, SelectableButton captureToggle) {
        super(debugInfoPanel, model);
        this.optionType = optionType;
        this.pointerCapture = captureToggle;
    }

    @Override
    public void onEnter(Object payload) {
        selectedItem = null;
        view.getMap().getRenderState().setDefaultLayer(2);
        owner.clearHighlights();

        if (hud == null) hud = (LaneToolbar) view.panel().obtain(LaneToolbar.class);
        pointerCapture.setChecked(true);
        if (optionPanel == null) {
            optionPanel = (BlueprintOptionPanel) view.panel().obtain(optionType);
        }
        optionPanel.setListener(optionListener);
        view.panel().show(optionPanel);

        // Mode and selection kept from an earlier visit are applied again on entry.
        if (mode == 1) {
            view.getMap().getRenderState().setGroup(selection);
        }
        syncOptionSelection();
    }

    @Override
    public void onLeave() {
        view.getMap().getRenderState().setDefaultLayer(-5);

        pointerCapture.setChecked(false);

        optionPanel.setListener(null);
        view.panel().hide(optionPanel);
        view.getMap().getRenderState().setGroup(null);

        if (support != null) {
            support.unbind();
            support = null;
        }
    }

    @Override
    protected void dragSelected(InputEvent event, float x, float y, int pointer) {
        super.dragSelected(event, x, y, pointer);
        if (support != null) {
            support.update();
        }
    }

    @Override
    public boolean canTap(float x, float y) {
        if (!isSelectionReady()) {
            // Support bound to the previously placed item is released before anything new is
            // placed.
            if (support != null) {
                support.unbind();
                support = null;
            }
            // Nothing is placed while the render state's layer count is below
            // GameSettings.minSpeedIndex, but the tap is still consumed.
            if (view.getMap().getRenderState().getLayerCount() >= GameSettings.minSpeedIndex) {
                // place the item
                float tx = view.getProjection().toLocalXFlipped(x, y);
                float ty = view.getProjection().toLocalYFlipped(x, y);
                if (selection.isPathBound()) {
                    placeOnPath(tx, ty);
                } else {
                    TrafficElement item = selection.createAt(tx, ty);
                    placeItem(item);
                }
            }
            return true;
        } else {
            return super.canTap(x, y);
        }
    }

    private void syncOptionSelection() {
        optionPanel.setSelectedElement(selection);
    }

    private void placeOnPath(float x, float y) {
        // Uses the nearest road within radius 50; nothing is placed if there is none or the
        // selection cannot attach to it.
        PathElement road = findNearestRoad(x, y, owner.getRoads(), 50);
        if (road != null && selection.canAttachTo(road)) {
            TrafficElement layer = selection.createAt(x, y);
            boolean isLayer = layer instanceof ElementLayerRenderer;
            if (isLayer) {
                ElementLayerRenderer elr = (ElementLayerRenderer) layer;
                ElementLayerRenderer other = road.getHandler();
                // The road's current handler is detached from the model, its editor points are
                // removed from the model's points and its link is cleared before the new renderer
                // is linked.
                if (other != null) {
                    // Detach the renderer already linked to this road
                    owner.detachLayer(other);
                    MapEntity[] items = other.getEditorPoints();
                    for (int i = 0; i < items.length; i++) {
                        owner.getPoints().remove(items[i]);
                    }
                    other.highlightNode(null);
                    road.setHandler(null);
                }
                elr.highlightNode(road);
                road.setHandler(elr);
            }
            placeItem(layer);
            // reset2 runs only after the layer has been added to the model.
            if (isLayer) ((ElementLayerRenderer) layer).reset2();
        }
    }

    private boolean isSelectionReady() {
        // True when nothing is selected yet or in mode 1, in which case canTap defers to the base
        // handler.
        return selection == null || mode == 1;
    }

    private void placeItem(TrafficElement item) {
        // The previously placed item's render template is relinked before it stops being
        // selectedItem.
        if (selectedItem != null) {
            RenderCache.getInstance().getTemplate(selectedItem.getType()).onLinked(selectedItem);
        }
        RoadUtils.addExtraItem(owner, view.getMap().getRenderState().getLayerCount(), item);
        selectedItem = item;
        optionPanel.refreshElement(selectedItem);
        // A new support handler is created for each placed item and bound if the item's type
        // provides one.
        support = item.getType().createSupport(view, owner);
        if (support != null) {
            support.bind(item);
        }
    }

}
