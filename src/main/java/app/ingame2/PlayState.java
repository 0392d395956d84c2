package app.ingame2;

import app.compile.BaseScreen;
import app.map.Vehicle;
import app.traffic.TrafficModel;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.AsyncLoadState;
import se.nornevan.software.trafficbuilder.view.ingame.DebugInfoPanel;
import se.nornevan.software.trafficbuilder.view.ingame.GameOverPanel;

/**
 * Play-loop menu state.
 *
 * <p>Lifecycle:</p>
 * <ul>
 *   <li>{@link #onEnter(Object)} — clears the {@code pending} flag, lazy-obtains a
 *       {@link GameOverPanel}, installs the listener, attaches the panel, and resets the live
 *       map.</li>
 *   <li>{@link #onLeave()} — detaches listener and panel.</li>
 *   <li>{@link #canLeave()} — returns the {@code pending} flag, which the load-map flow
 *       sets.</li>
 * </ul>
 */
public class PlayState extends BaseScreen {

    private final DebugInfoPanel host;
    private GameOverPanel    panel;
    /**
     * Back is refused unless a map load has been started from this state.
     */
    private boolean      pending;

    public PlayState(DebugInfoPanel host, TrafficModel owner) {
        super(owner);
        this.host = host;
    }

    private final GameOverPanel.GameOverListener listener = new GameOverPanel.GameOverListener() {

        @Override
        public void onBuild() {

            // false selects a recompile in AsyncRunState, which ends in the editor.
            openWith(AsyncRunState.class, false);
        }

        @Override
        public void onExit() {
            fireEvent("stopplaying");
        }

        @Override
        public void onNextMap() {
            // This is set first, so canLeave lets the state go while the load opens.
            pending = true;

            // The current map is replaced by its parent Vehicle, and that vehicle is handed to
            // AsyncLoadState together with the game mode.
            Vehicle vehicle = owner.getCurrentMap().getParent();
            owner.setCurrentMap(vehicle);

            openWith(AsyncLoadState.class, new Object[]{vehicle, owner.getGameMode()});
        }

        @Override
        public void onPlayAgain() {
            // The event fires before requestBack, so it is handled while this state is still
            // active.
            fireEvent("restart");

            requestBack();
        }
    };

    @Override
    public void onEnter(Object params) {
        pending = false;

        if (panel == null) {
            panel = host.panel().obtain(GameOverPanel.class);
        }

        panel.showResult(owner);
        panel.setListener(listener);

        host.panel().show(panel);

        // The live map is reset on every enter of the play menu.
        host.getMap().reset();
    }

    @Override
    public void onLeave() {
        panel.setListener(null);
        host.panel().hide(panel);
    }

    @Override
    public boolean canLeave() {
        return pending;
    }

}
