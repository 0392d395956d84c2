/*
 * Loads a map in the background on entry, then moves to the run state or goes back. onEnter takes
 * either a Vehicle or an Object[] holding a Vehicle and a GameMode, opens the progress dialog and
 * submits loadJob to the executor. The job records its outcome in `loading` or `loadError`, and
 * update checks these each frame to choose the next state. onLeave shows the map again and hides
 * the dialog.
 */
package se.nornevan.software.trafficbuilder.controlled.state.ingame.sub;

import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.badlogic.gdx.utils.async.AsyncTask;

import app.ingame2.AsyncRunState;
import app.map.Vehicle;
import app.mapfile.MapStorage;
import app.traffic.GameMode;
import ingame.input.IngameInputHandler;
import se.nornevan.software.trafficbuilder.view.ingame.DebugInfoPanel;
import se.nornevan.software.trafficbuilder.view.ingame.ProgressDialog;
import app.traffic.TrafficModel;

public class AsyncLoadState extends IngameInputHandler {
    private final AsyncExecutor executor;
    private Throwable loadError;
    /**
     * Starts true, but onEnter resets it to false; only a finished job sets it back to true.
     */
    private boolean loading = true;
    private Vehicle project;
    private GameMode simMode;

    public AsyncLoadState(DebugInfoPanel view, TrafficModel project, AsyncExecutor executor) {
        super(view, project);

        this.executor = executor;
    }

    /**
     * Runs on the executor's thread. The owner is marked busy for the whole load and cleared
     * afterwards whether or not loading threw, since the catch takes every Throwable.
     */
    private final AsyncTask loadJob = new AsyncTask() {
        @Override
        public Void call() {
            owner.setBusy(true);

            try {
                MapStorage.loadMap(owner, project);
                // Receives null when onEnter was given a bare Vehicle.
                owner.setSimMode(simMode);
                loading = true;
            } catch(Throwable t) {
                loadError = t;
            }

            owner.setBusy(false);

            return null;
        }
    };

    @Override
    public void onEnter(Object data) {
        this.loading = false;

        loadError = null;
        view.getMap().setVisible(false);

        if(data == null) {
            // epic failure, abort...
            this.openNew(null);

            return;
        } else if(data instanceof Vehicle) {
            this.project = (Vehicle) data;
            this.simMode = null;
        } else {
            // Any other non-null data is read as an array whose first element is the Vehicle and
            // second the GameMode.
            Object[] wrapper = (Object[]) data;

            this.project = (Vehicle) wrapper[0];
            this.simMode = (GameMode) wrapper[1];
        }

        // With a null project nothing is submitted, so canLeave stays true and update chooses
        // neither branch.
        if(project != null) {
            view.panel().open(ProgressDialog.class);

            executor.submit(loadJob);
        }
    }

    @Override
    public void onLeave() {
        view.getMap().setVisible(true);
        view.panel().hide(ProgressDialog.class);
    }

    @Override
    public boolean canLeave() {
        // Leaving is allowed without a project, after a successful load, or after a failed load,
        // which sets loadError and leaves `loading` false.
        return project == null || loading || loadError != null;
    }

    @Override
    public void update(float dt) {
        super.update(dt);

        // The job sets `loading` only after loadMap and setSimMode both returned, so a load that
        // threw part-way never opens the run state.
        if(loadError == null && loading) {
            openWith(AsyncRunState.class, true);
        } else if(loadError != null) {
            // A failed load goes back to the state that asked for it.
            requestBack();
        }
    }
}
