package se.nornevan.software.trafficbuilder.view.ingame.prop;

import java.util.HashMap;
import java.util.Map;

import app.traffic.TrafficModel;
import app.ui.selection.PopupController;
import ui.panel.FlowRow;
import se.nornevan.software.trafficbuilder.model.extra.ActorHolder;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;

/**
 * A panel to show previews of {@link ActorHolder}s. The preview holders are created when their
 * parent element type is first attached to a property panel, and reused when possible. This panel
 * gets its own {@link PopupController} and {@link PopupController}.
 *
 */
public class RenderedPropertyPanel extends PropertyPanel {

    private FlowRow previewGroup;
    private PopupController popupLock;
    private PopupController hoverHandler;

    // Caches previous ActorHolders to prevent creating unnecessary duplicates
    private final Map renderCache = new HashMap();
    private final TrafficModel trafficModel;

    /**
     * initContent has already run from the super constructor when trafficModel is assigned here.
     */
    public RenderedPropertyPanel(TrafficModel trafficModel) {
        this.trafficModel = trafficModel;
    }

    /**
     * Update the element preview. Will attempt to use a cached ActorHolder created from a previous call,
     * or create a new ActorHolder. Note that not all elements can provide an ActorHolder, which means this
     * panel can actually be empty. If the element has been previously rendered, the previous ActorHolder is
     * attached to the element again.
     *
     * @param item Element to show.
     */
    @Override
    public void setItem(TrafficElement item) {
        // Keyed by element type, so items of one type share a holder. A null holder is also
        // stored, so get returns null again and creation is retried on every call.
        ActorHolder holder = (ActorHolder) renderCache.get(item.getType());
        if (holder == null) {
            // The holder gets the listener current at creation. A later setListener does not
            // change that argument for cached holders.
            holder = item.getType().createHolder((int) getWidth(), popupLock, hoverHandler, listener);
            renderCache.put(item.getType(), holder);
        }

        if (holder != null) {
            holder.attach(item, trafficModel);
            previewGroup.replaceActors(holder.getActors());
        } else {
            previewGroup.replaceActors();
        }

        // Runs last, storing the item and setting the title.
        super.setItem(item);
    }

    @Override
    protected void initContent() {
        popupLock = new PopupController(this);
        hoverHandler = new PopupController(this);
        previewGroup = addRow();
    }

    @Override
    public void onUpdate(float width, float height, float deltaTime) {
        super.onUpdate(width, height, deltaTime);
        if (popupLock != null) {
            popupLock.resize(width, height, deltaTime);
        }

        if (hoverHandler != null) {
            hoverHandler.resize(width, height, deltaTime);
        }
    }

    @Override
    public void onReady() {
        // Closes any open popup and clears the hover target so the panel starts without leftovers.
        super.onReady();

        if (popupLock != null) {
            popupLock.close(null);
        }

        if (hoverHandler != null) {
            hoverHandler.close(null);
        }
    }
}
