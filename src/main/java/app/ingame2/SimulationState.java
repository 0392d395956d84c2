/*
 * Runs the simulator screen. On entry it fetches and caches the side layout, modal popup, traffic
 * scale dialog and simulation controller, then wires the HUD, header click, speed bar and scale
 * listener; on leave it unhooks them all and clears the model's active overlays. A phase field
 * tracks which overlay is up, and canLeave uses it to close that overlay and restore the saved
 * speed instead of leaving. Route updates are scaled by the model's traffic scale, and the banner
 * accumulates simulated time and counts vehicles removed before finishing.
 */
package app.ingame2;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.ui.hud.SimulationController;
import app.ingame.layout.SideLayout;
import app.traffic.TrafficModel;
import app.compile.BaseScreen;
import app.tutorial.SimulationGameTip;
import agents.PhysicsVehicle;
import se.nornevan.software.trafficbuilder.model.pathing.RoadAgent;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
import se.nornevan.software.trafficbuilder.view.ingame.BackgroundPanel;
import se.nornevan.software.trafficbuilder.view.ingame.DebugInfoPanel;
import se.nornevan.software.trafficbuilder.view.ingame.ModalDialog;
import se.nornevan.software.trafficbuilder.view.ingame.SpeedBar;
import se.nornevan.software.trafficbuilder.view.ingame.TrafficScaleDialog;

public class SimulationState extends GameplayState {

    private SideLayout controls;
    private ModalDialog popup;
    private TrafficScaleDialog overlay;

    /**
     * The speed in effect before an overlay paused time; canLeave restores it.
     */
    private int savedMode;
    /**
     * 0 means normal play, 1 means the modal popup is open, and 2 means the traffic scale overlay
     * is open. Any nonzero value makes canLeave close the overlay instead of leaving.
     */
    private int phase = 0;
    /**
     * A cached copy of the model's scale, refreshed on entry and after each scale change, that
     * multiplies route update deltas.
     */
    private float timeScale;

    private final ClickListener clickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Any open child screen is closed first so the popup does not stack over it.
            transitionTo(null, null, false);

            // Saves the current speed before pausing so that canLeave can put it back.
            savedMode = timeFlow;
            SimulationState.this.timeFlow = 0;

            controls.getSideBar().selectButton(SimulationState.this.timeFlow);

            phase = 1;
            controls.hide();
            popup.refresh();
            // The background panel stays hidden while the popup is up; canLeave shows it again.
            view.panel().hideWidget(BackgroundPanel.class);

            view.panel().show(popup);
        }
    };

    private final TrafficScaleDialog.ScaleListener tickListener = new TrafficScaleDialog.ScaleListener() {
        @Override public void onScaleChanged(float scale) {
            owner.setScale(scale);

            // After a scale change, each road entry is cast to PathNode and its lanes are reset;
            // refreshTimeScale then keeps the cached scale in step.
            for (int i = 0; i < owner.getRoads().size(); i++) {
                PathNode node = (PathNode) owner.getRoads().get(i);
                node.resetLanes();
            }

            refreshTimeScale();
        }
    };

    private final SpeedBar.ToolbarListener speedListener = new SpeedBar.ToolbarListener() {
        @Override public void onSelect(int speed) {
            // Unlike the edit screen, speed 0 here always pauses and does not toggle.
            SimulationState.this.timeFlow = speed;
            controls.getSideBar().selectButton(SimulationState.this.timeFlow);
        }
    };

    public SimulationState(DebugInfoPanel context, TrafficModel owner) {
        super(context, owner);
    }

    private void refreshTimeScale() {
        this.timeScale = owner.getScale();
    }

    protected void resetPhase() {
        phase = 0;
    }

    @Override
    protected void onVehicleRemoved(RoadAgent car) {
        super.onVehicleRemoved(car);

        // Only vehicles removed before finishing are counted: PhysicsVehicle instances go to the
        // pedestrian counter and all others go to the car counter.
        if (!car.isFinished()) {
            if (car instanceof PhysicsVehicle) {
                controls.getBanner().countPed();
            } else {
                controls.getBanner().countCar();
            }
        }
    }

    @Override
    public void onPostUpdate() {
        super.onPostUpdate();

        // Each post-update starts the banner afresh and returns to normal play before opening the
        // simulation tip.
        controls.getBanner().reset();
        controls.getSideBar().selectButton(timeFlow);
        resetPhase();

        openState(SimulationGameTip.class);
    }

    @Override
    public void onEnter(Object extra) {
        super.onEnter(extra);

        this.phase = 0;

        if (controls == null) {
            controls = (SideLayout) view.panel().getWidget(SideLayout.class);
        }

        controls.getMenu().updateButtons(owner.isForced());
        controls.getHelp().updateButtons(true, true);
        controls.show();

        attachHud(controls.getMenu(), controls.getHelp());

        controls.getHeader().addListener(clickListener);
        controls.getSideBar().setListener(speedListener);

        if (popup == null) {
            popup = (ModalDialog) view.panel().getWidget(ModalDialog.class);
        }

        if (overlay == null) {
            overlay = (TrafficScaleDialog) view.panel().getWidget(TrafficScaleDialog.class);
        }

        overlay.setListener(tickListener);
        refreshTimeScale();

        // UI

        if (renderer == null) {
            renderer = (SimulationController) view.panel().getWidget(SimulationController.class);
        }

        view.panel().show(renderer);
        renderer.setLayout(controls);
    }

    @Override
    protected void leave(Object extra) {
        clearHistory();
    }

    @Override
    public void onLeave() {
        super.onLeave();

        controls.hide();
        controls.getMenu().setListener(null);
        controls.getHeader().removeListener(clickListener);
        controls.getSideBar().setListener(null);

        overlay.setListener(null);
        // The model's active overlays are emptied so none carry over into the next state.
        owner.getActiveOverlays().clear();

        view.panel().hide(renderer);
        renderer.setLayout(null);
    }

    @Override
    protected void updateEffects(float delta) {
        // do nothing
    }

    @Override
    protected void onSimulated(float delta) {
        super.onSimulated(delta);

        // The banner's clock advances by each simulated delta.
        controls.getBanner().addTime(delta);
    }

    @Override
    public boolean closeChild(BaseScreen.TransitionCallback onCompleted) {
        // With an overlay open, canLeave is called only for its side effect of closing the overlay
        // and restoring speed; the child is then closed as usual.
        if (phase != 0) {
            canLeave();
        }

        return super.closeChild(onCompleted);
    }

    @Override
    protected void updateRoutes(float delta) {
        // For example, a delta of 0.016 with a scale of 2 advances routes by 0.032.
        super.updateRoutes(delta * timeScale);
    }


    @Override
    protected BaseScreen transitionTo(BaseScreen nextState, Object extra, boolean forward) {
        // Opening another screen resets the phase to 0, while closing a child with a null target
        // leaves the phase unchanged.
        if (nextState != null) {
            phase = 0;
            resetPhase();
        }

        return super.transitionTo(nextState, extra, forward);
    }

    @Override
    public boolean canLeave() {
        // An active child is handled first, in the same way as on the edit screen.
        if (getActiveChild() != null) {
            if (getActiveChild().canLeave()) {
                transitionTo(null, null, false);
            }

            return false;
        }

        // Cases 1 and 2 differ only in which widget they hide. Both show the controls again,
        // restore the saved speed and the background, and return false, so the back action only
        // closes the overlay.
        switch(phase) {
            case 0: return super.canLeave();
            case 1:
                view.panel().hide(popup);
                controls.show();
                phase = 0;

                timeFlow = savedMode;
                controls.getSideBar().selectButton(timeFlow);

                view.panel().showWidget(BackgroundPanel.class);

                return false;
            case 2:
                view.panel().hide(overlay);
                controls.show();
                phase = 0;

                timeFlow = savedMode;
                controls.getSideBar().selectButton(timeFlow);

                view.panel().showWidget(BackgroundPanel.class);

                return false;
        }

        // Any other phase value refuses to leave.
        return false;
    }
}
