/*
 * Runs the editing screen of gameplay. On entry it fetches and caches the footer layout and the
 * simulation controller from the view panel, shows both, wires the menu and help HUD, and hooks
 * the speed side bar. On leave it hides them and detaches the listeners. After each post-update it
 * re-selects the side-bar button for the current time flow and opens the UnlimitedTutorial child.
 * While a child screen is active, leaving is refused, so a back action first closes the child.
 */
package app.ingame2;

import app.ui.hud.SimulationController;
import app.ingame.layout.FooterLayout;
import app.traffic.TrafficModel;
import app.tutorial.UnlimitedTutorial;
import se.nornevan.software.trafficbuilder.view.ingame.DebugInfoPanel;
import se.nornevan.software.trafficbuilder.view.ingame.SpeedBar;

public class EditState extends GameplayState {

    private FooterLayout panel;

    private final SpeedBar.ToolbarListener speedListener = new SpeedBar.ToolbarListener() {
        @Override public void onSelect(int speed) {
            // Pressing speed 0 while already paused resumes at speed 1, so the pause button
            // toggles. For example, timeFlow 0 with speed 0 gives 1, timeFlow 2 with speed 0 gives
            // 0, and timeFlow 0 with speed 3 gives 3.
            EditState.this.timeFlow = EditState.this.timeFlow == 0 && speed == 0 ? 1 : speed ;
            panel.getSideBar().selectButton(EditState.this.timeFlow);
        }
    };

    public EditState(DebugInfoPanel context, TrafficModel owner) {
        super(context, owner);
    }

    @Override
    public void onPostUpdate() {
        super.onPostUpdate();

        panel.getSideBar().selectButton(timeFlow);
        openState(UnlimitedTutorial.class);
    }

    @Override
    public void onEnter(Object extra) {
        super.onEnter(extra);

        // The layout is looked up only on the first entry; later entries reuse the cached widget.
        if (panel == null) {
            panel = (FooterLayout) view.panel().getWidget(FooterLayout.class);
        }

        panel.getMenu().updateButtons(owner.isForced());
        panel.getHelp().updateButtons(false, true);
        panel.show();

        attachHud(panel.getMenu(), panel.getHelp());
        panel.getSideBar().setListener(speedListener);

        // UI

        if (renderer == null) {
            renderer = (SimulationController) view.panel().getWidget(SimulationController.class);
        }

        view.panel().show(renderer);
        renderer.setLayout(panel);
    }

    @Override
    protected void leave(Object extra) {
        // History is cleared on every leave; widget teardown happens separately in onLeave.
        clearHistory();
    }

    @Override
    public void onLeave() {
        super.onLeave();

        panel.hide();
        panel.getMenu().setListener(null);

        view.panel().hide(renderer);
        renderer.setLayout(null);

        panel.getSideBar().setListener(null);
    }

    @Override
    public boolean canLeave() {
        // An open child takes the back action: if it agrees to leave it is closed through a null
        // transition, and either way this state stays.
        if (getActiveChild() != null) {
            if (getActiveChild().canLeave()) {
                transitionTo(null, null, false);
            }

            return false;
        }

        return super.canLeave();
    }
}
