package app.ingame2;

import app.compile.BaseScreen;
import app.traffic.TrafficModel;
import se.nornevan.software.trafficbuilder.view.ingame.DebugInfoPanel;
import se.nornevan.software.trafficbuilder.view.ingame.MapSettingsPanel;

/**
 * Map-settings menu state.
 *
 * <p>Lifecycle:</p>
 * <ul>
 *   <li>{@link #onEnter(Object)} — lazy-obtains a {@link MapSettingsPanel} from the host
 *       panel stack, points it at the live viewport, attaches it, and binds the
 *       per-sub-screen navigation listener.</li>
 *   <li>{@link #onLeave()} — detaches the panel from the host stack and clears the
 *       listener.</li>
 * </ul>
 *
 * <p>The listener routes to the {@link InfoState}, {@link NodeSelectState}, and
 * {@link PanelState} children.</p>
 */
public class MenuState extends BaseScreen {

    private final DebugInfoPanel      host;
    private MapSettingsPanel menu;

    public MenuState(DebugInfoPanel host, TrafficModel owner) {
        super(owner);
        this.host = host;
    }

    /**
     * Each choice opens its sub-screen as a child. This menu stays underneath it.
     */
    private final MapSettingsPanel.MapSettingsListener listener = new MapSettingsPanel.MapSettingsListener() {

        @Override
        public void onGameModeSelected() {
            open(InfoState.class);
        }

        @Override
        public void onGeneralSelected() {
            open(NodeSelectState.class);
        }

        @Override
        public void onVehicleSelected() {
            open(PanelState.class);
        }
    };

    @Override
    public void onEnter(Object params) {
        if (menu == null) {
            menu = host.panel().obtain(MapSettingsPanel.class);
        }

        // The menu is pointed at the current viewport on every enter.
        menu.setGame(owner.getViewport());

        host.panel().show(menu);

        menu.setListener(listener);
    }

    @Override
    public void onLeave() {
        // The panel is detached before the listener is cleared, so a click arriving during removal
        // still has a target.
        host.panel().hide(menu);

        menu.setListener(null);
    }
}
