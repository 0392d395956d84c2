package app.ingame2;

import app.compile.BaseScreen;
import app.traffic.TrafficModel;
import se.nornevan.software.trafficbuilder.view.ingame.DebugInfoPanel;
import se.nornevan.software.trafficbuilder.view.ingame.LaneEditorView;

/**
 * Lane-editor state.
 *
 * <p>Lifecycle:</p>
 * <ul>
 *   <li>{@link #onEnter(Object)} — lazy-obtains a {@link LaneEditorView}, loads the live
 *       viewport state into it ({@code loadWorld}), and attaches it to the host panel
 *       stack.</li>
 *   <li>{@link #onLeave()} — saves the live viewport state back out ({@code saveWorld}),
 *       then detaches the panel from the host stack.</li>
 * </ul>
 */
public class PanelState extends BaseScreen {

    private final DebugInfoPanel      host;
    private LaneEditorView panel;

    public PanelState(DebugInfoPanel host, TrafficModel owner) {
        super(owner);
        this.host = host;
    }

    @Override
    public void onEnter(Object params) {
        if (panel == null) {
            panel = host.panel().obtain(LaneEditorView.class);
        }

        // The panel is loaded from the viewport on every enter, so any edits made elsewhere are
        // reflected.
        panel.loadWorld(owner.getViewport());

        host.panel().show(panel);
    }

    @Override
    public void onLeave() {
        // Edits are written back to the viewport before the panel is detached.
        panel.saveWorld(owner.getViewport());

        host.panel().hide(panel);
    }
}
