package app.ingame2;

import app.compile.BaseScreen;
import app.traffic.TrafficModel;
import se.nornevan.software.trafficbuilder.model.pathing.base.FlagSet;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.view.ingame.DebugInfoPanel;
import se.nornevan.software.trafficbuilder.view.ingame.TrafficSettingsPanel;

/**
 * Traffic-type-selector state.
 *
 * <p>Lifecycle:</p>
 * <ul>
 *   <li>{@link #onEnter(Object)} — lazy-obtains a {@link TrafficSettingsPanel}, points it
 *       at the live viewport, attaches it, and binds the change listener that rebuilds
 *       connections on every {@link FlagSet} segment.</li>
 *   <li>{@link #onLeave()} — detaches and unbinds the listener.</li>
 * </ul>
 */
public class NodeSelectState extends BaseScreen {

    private final DebugInfoPanel        host;
    /**
     * This view is obtained on first enter and reused afterwards.
     */
    private TrafficSettingsPanel  view;

    public NodeSelectState(DebugInfoPanel host, TrafficModel owner) {
        super(owner);
        this.host = host;
    }

    private final TrafficSettingsPanel.SettingsListener listener = new TrafficSettingsPanel.SettingsListener() {
        @Override
        public void onChanged() {
            // Only FlagSet segments have their connections rebuilt. Other path elements are left
            // untouched.
            for (int i = 0; i < owner.getSegments().size(); i++) {
                PathElement elem = (PathElement) owner.getSegments().get(i);

                if (elem instanceof FlagSet) {
                    elem.refreshConnections(false);
                }
            }
        }
    };

    @Override
    public void onEnter(Object params) {
        if (view == null) {
            view = host.panel().obtain(TrafficSettingsPanel.class);
        }

        view.setGame(owner.getViewport());

        // The listener is bound only after the panel is attached. onLeave detaches the panel first
        // and then unbinds the listener.
        host.panel().show(view);

        view.setListener(listener);
    }

    @Override
    public void onLeave() {
        host.panel().hide(view);
        view.setListener(null);
    }
}
