/*
 * Edits a single focused extra in its type's property panel. Entry uses the first focused item, or
 * the owner of a focused CornerOwnedPoint; anything else, or an empty focus, leaves the state at
 * once. Focus is then cleared, the panel for the item's type is shown, and a support handler is
 * bound and updated on each drag. Leaving clears focus, hides the panel, relinks the item's render
 * template and unbinds the support handler.
 */
package se.nornevan.software.trafficbuilder.controlled.state.ingame.sub;

import com.badlogic.gdx.scenes.scene2d.InputEvent;

import app.dialog.ColorPickerPanel;
import app.roads.util.RoadUtils;
import app.traffic.TrafficModel;
import ingame.input.IngameInputHandler;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.support.SupportHandler;
import se.nornevan.software.trafficbuilder.model.extra.RenderCache;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.extra.impl.CornerOwnedPoint;
import se.nornevan.software.trafficbuilder.view.ingame.DebugInfoPanel;
import se.nornevan.software.trafficbuilder.view.ingame.prop.PropertyPanel;

public class PropertyEditState extends IngameInputHandler {

    private PropertyPanel propertyPanel;
    /**
     * Null when entry found nothing to edit.
     */
    protected TrafficElement editedItem;
    private SupportHandler supportState;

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
            // Removes the item from the model and leaves this state.
            RoadUtils.removeExtraItem(owner, item);
            openFlag(null, null, false);
        }

        @Override
        public void apply(ColorPickerPanel.ColorListener listener) {
            openWith(ConnectorSelectState.class, listener);
        }
    };

    public PropertyEditState(DebugInfoPanel view, TrafficModel owner) {
        super(view, owner);
    }

    @Override
    public boolean isBlocked() {
        return true;
    }

    @Override
    public void onEnter(Object payload) {
        // These are reset first, so an early exit below leaves onLeave nothing from an earlier
        // visit to relink or unbind.
        editedItem = null;
        supportState = null;
        // Find the topmost item and edit it alone
        if (owner.getFocused().isEmpty()) {
            openFlag(null, null, false);
            return;
        } else if (!owner.getFocused().isEmpty()) {
            TrafficElement item;
            if (owner.getFocused().get(0) instanceof TrafficElement) {
                item = (TrafficElement) owner.getFocused().get(0);
            } else {
                if (!(owner.getFocused().get(0) instanceof CornerOwnedPoint)) {
                    openFlag(null, null, false);
                    return;
                }
                item = ((CornerOwnedPoint) owner.getFocused().get(0)).getOwner();
            }
            editedItem = item;
            // clear out the last focus
            owner.clearFocus();
            // The panel class comes from the item's type, so it is looked up on every entry rather
            // than cached.
            propertyPanel = (PropertyPanel) view.panel().obtain(editedItem.getType().getPanelClass());
            propertyPanel.setListener(panelListener);
            propertyPanel.setItem(editedItem);
            view.panel().show(propertyPanel);

            supportState = editedItem.getType().createSupport(view, owner);
            if (supportState != null) {
                supportState.bind(editedItem);
            }
        } else {
            editedItem = null;
        }
    }

    @Override
    public void onLeave() {
        owner.clearFocus();
        view.panel().hide(propertyPanel);
        if (propertyPanel != null) {
            propertyPanel.setListener(null);
        }
        if (editedItem != null) {
            RenderCache.getInstance().getTemplate(editedItem.getType()).onLinked(editedItem);
        }
        if (supportState != null) {
            supportState.unbind();
        }
    }

    @Override
    public boolean canTap(float x, float y) {
        // A tap the base handler does not take leaves the state and counts as handled; a tap it
        // takes returns false.
        if (!super.canTap(x, y)) {
            openFlag(null, null, false);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onTouchDragged(InputEvent event, float x, float y, int pointer) {
        super.onTouchDragged(event, x, y, pointer);
        // The support handler is updated after the base drag handling has run.
        if (supportState != null) {
            supportState.update();
        }
    }

}
