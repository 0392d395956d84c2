/*
 * Shows the property rows that an element's type supplies. On setItem, the type's ActorHolder is
 * taken from a cache or built once, attached to the item and game, and its actors fill the single
 * row made in initContent. initContent must therefore run before setItem. The two PopupControllers
 * given to every holder are resized on each update and closed in onReady.
 */
package se.nornevan.software.trafficbuilder.view.ingame.prop;

import java.util.HashMap;
import java.util.Map;

import app.traffic.TrafficModel;
import app.ui.selection.PopupController;
import se.nornevan.software.trafficbuilder.model.extra.ActorHolder;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import ui.panel.FlowRow;

/** Shows the property rows provided by the item's type */
public class ModelPropView extends PropertyPanel {
    private final TrafficModel game;

    /**
     * Keyed by element type; each holder is built with the panel width at the time it is first
     * needed.
     */
    private final Map cache = new HashMap();
    private PopupController renderer;
    private PopupController drawer;
    private FlowRow content4;

    public ModelPropView(TrafficModel game) {
        super(false, false);
        this.game = game;
    }

    @Override
    public void setItem(TrafficElement item) {
        ActorHolder holder = (ActorHolder) cache.get(item.getType());

        if (holder == null) {
            holder = item.getType().createHolder((int) getWidth(), renderer, drawer, listener);
            cache.put(item.getType(), holder);
        }

        // When createHolder gives null, null is cached, so creation is tried again on the next
        // call and the row is emptied meanwhile.
        if (holder != null) {
            holder.attach(item, game);
            content4.replaceActors(holder.getActors());
        }else {
            content4.replaceActors();
        }

        super.setItem(item);
    }

    @Override
    protected void initContent() {
        renderer = new PopupController(this);
        drawer = new PopupController(this);

        content4 = addRow();
    }

    @Override
    public void onUpdate(float dt, float x, float y) {
        super.onUpdate(dt, x, y);

        if (renderer != null) {
            renderer.resize(dt, x, y);
        }

        if (drawer != null) {
            drawer.resize(dt, x, y);
        }
    }

    @Override
    public void onReady() {
        super.onReady();
        if (renderer != null) {
            renderer.close(null);
        }
        if (drawer != null) {
            drawer.close(null);
        }
    }
}
