/*
 * Time-control menu for a running map, which shows the node-options panel in place of the main
 * menu and routes its buttons. Traffic scale and patience are two separate pauses, tracked by
 * flowPaused and extrasPaused. The priority, info and stop buttons each open a sub-state with the
 * button as its data, or close the open one when the button is checked. Every transition, leave
 * check and leave first ends both pauses through restorePaused.
 */
package se.nornevan.software.trafficbuilder.controlled.state.ingame.sub;

import app.compile.BaseScreen;
import app.tutorial.StopVehicleTip;
import app.tutorial.TrafficFlowTip;
import app.tutorial.TrafficInfoTutorial;
import app.traffic.TrafficModel;
import app.ui.SelectableButton;
import ingame.input.IngameInputHandler;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;
import se.nornevan.software.trafficbuilder.view.ingame.MainMenuPanel;
import se.nornevan.software.trafficbuilder.view.ingame.NodeOptionsPanel;
import se.nornevan.software.trafficbuilder.view.ingame.TrafficScaleDialog;

public class TimeFlowControlState extends IngameInputHandler {
    private TrafficScaleDialog view3;
    private MainMenuPanel mainPanel;
    private NodeOptionsPanel timeControl;
    private SelectableButton pauseHandle;
    /**
     * True while the traffic scale dialog is open and time flow is held by the tmppausetimeflow
     * event.
     */
    private boolean flowPaused = false;
    /**
     * True while the patience button has the simulation paused.
     */
    private boolean extrasPaused = false;

    public TimeFlowControlState(AbstractMapView view, TrafficModel project) {
        super(view, project);

        this.register(SignalToggleState.class);
        this.register(PathSelectState.class);
        this.register(JunctionHighlightState.class);
        this.register(StopVehicleTip.class);
        this.register(TrafficFlowTip.class);
        this.register(TrafficInfoTutorial.class);
    }

    private final NodeOptionsPanel.NodeOptionsListener controlListener = new NodeOptionsPanel.NodeOptionsListener() {
        @Override
        public void onTrafficScale() {
            // The two pauses exclude each other, so a patience pause is ended before the scale
            // pause is toggled.
            if(extrasPaused) {
                resumeExtraFlow();
            }

            if(!flowPaused) {
                // Closing any open sub-state runs restorePaused, so flowPaused has to be set after
                // this call or the pause would be undone at once.
                transitionTo(null, null, false);

                fireEvent("tmppausetimeflow");
                timeControl.getTrafficScaleButton().setChecked(true);

                view3.setScaleValue(owner.getScale());

                view.panel().show(view3);

                flowPaused = true;
            } else {
                resumeTimeFlow();
            }
        }

        @Override
        public void onPriority() {
            // A checked button closes the open sub-state; otherwise JunctionHighlightState opens
            // with the button as its data.
            if(timeControl.getPriorityButton().isChecked()) {
                transitionTo(null, null, false);
            } else {
                navigateTo(JunctionHighlightState.class, timeControl.getPriorityButton(), false);
            }
        }

        @Override
        public void onInfo() {
            if(timeControl.getInfoButton().isChecked()) {
                transitionTo(null, null, false);
            } else {
                navigateTo(PathSelectState.class, timeControl.getInfoButton(), false);
            }
        }

        @Override
        public void onPatience() {
            // Ends a scale pause first; then the press toggles the patience pause.
            if(flowPaused) {
                resumeTimeFlow();
            }

            if(extrasPaused) {
                resumeExtraFlow();
            } else {
                // The transition comes first because it calls restorePaused; extrasPaused is set
                // afterwards so the new pause survives.
                transitionTo(null, null, false);

                timeControl.getPatienceButton().setChecked(true);

                extrasPaused = true;
                owner.setSimulationPaused(true);

                view.getMap().setSelectionMode(true);
                // The alternate shader is off while the simulation is paused; resumeExtraFlow
                // turns it back on.
                view.getMap().setAltShader(false);
            }
        }

        @Override
        public void onStop() {
            // SignalToggleState checks the button it is given on entry and unchecks it on leave,
            // so a checked button here means that state is open and this press closes it.
            if(timeControl.getStopButton().isChecked()) {
                transitionTo(null, null, false);
            } else {
                navigateTo(SignalToggleState.class, timeControl.getStopButton(), false);
            }
        }
    };

    /**
     * Ends whichever pauses are active, and does nothing when neither is.
     */
    private void restorePaused() {
        if(flowPaused) {
            resumeTimeFlow();
        }

        if(extrasPaused) {
            resumeExtraFlow();
        }
    }

    private void resumeTimeFlow() {
        flowPaused = false;

        view.panel().hide(view3);
        timeControl.getTrafficScaleButton().setChecked(false);

        // Fired after the dialog is hidden, to end the hold that tmppausetimeflow began.
        fireEvent("restoretimeflow");
    }

    private void resumeExtraFlow() {
        extrasPaused = false;

        owner.setSimulationPaused(false);
        view.getMap().setSelectionMode(true);
        view.getMap().setAltShader(true);

        timeControl.getPatienceButton().setChecked(false);
    }

    @Override
    public void onEnter(Object data) {
        // The map stays in selection mode with the alternate shader for the whole time this state
        // is active.
        view.getMap().setSelectionMode(true);
        view.getMap().setAltShader(true);

        if(data instanceof SelectableButton) {
            this.pauseHandle = (SelectableButton) data;
        }

        if(pauseHandle != null) {
            pauseHandle.setChecked(true);
        }

        // Panels are looked up once and reused on later entries.
        if(timeControl == null) {
            this.timeControl = (NodeOptionsPanel) view.panel().findOrCreate(NodeOptionsPanel.class);
        }

        if(this.mainPanel == null) {
            this.mainPanel = (MainMenuPanel) view.panel().findOrCreate(MainMenuPanel.class);
        }

        if(view3 == null) {
            this.view3 = (TrafficScaleDialog) view.panel().findOrCreate(TrafficScaleDialog.class);
        }

        timeControl.setListener(controlListener);

        view.panel().hide(mainPanel);
        view.panel().show(timeControl);
    }

    @Override
    protected void leave(Object data) {
        clearHistory();

        openState(TrafficFlowTip.class);
    }

    @Override
    public void onLeave() {
        view.getMap().setSelectionMode(false);
        view.getMap().setAltShader(false);

        // Unpauses the simulation directly; restorePaused then resets the flags, buttons and
        // dialog.
        owner.setSimulationPaused(false);

        view.panel().hide(timeControl);
        view.panel().show(mainPanel);

        if(pauseHandle != null) {
            pauseHandle.setChecked(false);
        }

        restorePaused();
    }

    @Override
    protected BaseScreen transitionTo(BaseScreen target, Object data, boolean handle) {
        // Every move to a sub-state, or back from one, ends both pauses first.
        restorePaused();

        return super.transitionTo(target, data, handle);
    }

    @Override
    public boolean canLeave() {
        // Asking whether leaving is allowed already ends both pauses, whatever the superclass
        // answers.
        restorePaused();

        return super.canLeave();
    }
}
