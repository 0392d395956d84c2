/*
 * Edits the links of a traffic light extra, taking the first focused item as the light, cleaning
 * it of unlinked nodes and showing it in a connection panel. A tap near a light point toggles that
 * point's path node on the light and refreshes the panel's list. Other taps go to the base
 * handler, and a tap it does not take leaves the state. The panel's callbacks reorder, clone or
 * remove extras, or open ConnectorSelectState for colour picking. Leaving updates the model's
 * extras and relinks the light's render template.
 */
package se.nornevan.software.trafficbuilder.controlled.state.ingame.sub;

import app.dialog.ColorPickerPanel;
import app.roads.util.RoadUtils;
import app.traffic.TrafficModel;
import app.trafficlight.TrafficLightPoint;
import ingame.input.IngameInputHandler;
import se.nornevan.software.trafficbuilder.model.extra.RenderCache;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.extra.impl.TrafficLightExtra;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;
import se.nornevan.software.trafficbuilder.view.ingame.prop.ConnectionPropertyPanel;
import se.nornevan.software.trafficbuilder.view.ingame.prop.PropertyPanel;

public class EffectEditState extends IngameInputHandler {

    private ConnectionPropertyPanel effectPanel;
    private TrafficLightExtra effectItem;

    public EffectEditState(AbstractMapView view, TrafficModel owner) {
        super(view, owner);
    }

    @Override
    public boolean isBlocked() {
        return true;
    }

    @Override
    public void onEnter(Object payload) {
        if (effectPanel == null) {
            effectPanel = (ConnectionPropertyPanel) view.panel().obtain(ConnectionPropertyPanel.class);
        }
        effectPanel.setListener(panelListener);

        // An item is edited only when more than one is focused; otherwise effectItem stays null
        // and no panel is shown.
        if (owner.getFocused().size() > 1) {
            effectItem = (TrafficLightExtra) owner.getFocused().get(0);
            // onEvent runs before removeUnlinkedNodes, and both run before the panel reads the
            // connection.
            effectItem.onEvent(owner);
            effectItem.removeUnlinkedNodes();
            effectPanel.setConnection(effectItem);
            view.panel().show(effectPanel);
        } else {
            effectItem = null;
        }
    }

    @Override
    public void onLeave() {
        // Extras are updated before the panel is hidden, and the template relink runs only when an
        // item was edited on entry.
        owner.updateExtras();
        view.panel().hide(effectPanel);
        effectPanel.setListener(null);
        if (effectItem != null) {
            RenderCache.getInstance().getTemplate(effectItem.getType()).onLinked(effectItem);
        }
    }

    @Override
    public boolean canTap(float x, float y) {
        // Screen coordinates become flipped local map coordinates before the nearest-point search
        // within radius 50.
        float tx = view.getProjection().toLocalXFlipped(x, y);
        float ty = view.getProjection().toLocalYFlipped(x, y);
        TrafficLightPoint p = (TrafficLightPoint) findNearestObject(tx, ty, owner.getLightPoints(), 50, view.getMap().getRenderState());
        if (p != null && p.getPathNode() != null) {
            effectItem.toggleNode(p.getPathNode());
            effectPanel.refreshConnections();
            return true;
        } else if (!super.handleTapAt(x, y, 1)) {
            openFlag(null, null, false);
            return true;
        }
        return false;
    }

    private final PropertyPanel.PropertyListener panelListener = new PropertyPanel.PropertyListener() {

        @Override
        public void onMove(TrafficElement item) {
            TrafficElement cur = RoadUtils.cloneExtraItem(owner, item.getLayer(), item);
            selectComposite(cur);
            view.pushViewToModel();
        }

        @Override
        public void onCopy(TrafficElement item) {
            // Removing and then appending moves the item to the end of the extras list.
            owner.getExtras().remove(item);
            owner.getExtras().add(item);
            view.pushViewToModel();
        }

        @Override
        public void onDelete(TrafficElement item) {
            // Removing and then inserting at index 0 moves the item to the front.
            owner.getExtras().remove(item);
            owner.getExtras().add(0, item);
            view.pushViewToModel();
        }

        @Override
        public void onEdit(TrafficElement item) {
            // The event is dispatched while the item is still in the model; only then is it
            // removed and the state left.
            dispatchEvent("deletedEffect", item);
            RoadUtils.removeExtraItem(owner, item);
            openFlag(null, null, false);
        }

        @Override
        public void apply(ColorPickerPanel.ColorListener listener) {
            openWith(ConnectorSelectState.class, listener);
        }
    };
}
