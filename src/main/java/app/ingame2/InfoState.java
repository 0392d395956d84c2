package app.ingame2;

import app.compile.BaseScreen;
import app.traffic.TrafficModel;
import se.nornevan.software.trafficbuilder.view.ingame.DebugInfoPanel;
import se.nornevan.software.trafficbuilder.view.ingame.GameSettingsPanel;

/**
 * Game-settings state.
 *
 * <p>Lifecycle:</p>
 * <ul>
 *   <li>{@link #onEnter(Object)} — lazy-obtains a {@link GameSettingsPanel} from the host
 *       panel stack, points it at the live viewport, and attaches it.</li>
 *   <li>{@link #onLeave()} — detaches the panel from the host stack (the panel itself is
 *       kept so {@code onEnter} can reattach it).</li>
 * </ul>
 */
public class InfoState extends BaseScreen {

    private final DebugInfoPanel    host;
    /**
     * This panel is obtained once and kept while detached, so every later enter reuses the same
     * instance.
     */
    private GameSettingsPanel panel;

    public InfoState(DebugInfoPanel host, TrafficModel owner) {
        super(owner);
        this.host = host;
    }

    @Override
    public void onEnter(Object params) {
        if (panel == null) {
            panel = host.panel().obtain(GameSettingsPanel.class);
        }

        // The panel is rebound to the viewport on every enter, not only on first creation.
        panel.setGame(owner.getViewport());

        host.panel().show(panel);
    }

    @Override
    public void onLeave() {
        host.panel().hide(panel);
    }
}
