package app.ingame2;

import app.compile.BaseScreen;
import app.compile.SimulationBuilder;
import app.core.ErrorReporter;
import app.traffic.TrafficModel;
import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.badlogic.gdx.utils.async.AsyncResult;
import com.badlogic.gdx.utils.async.AsyncTask;
import se.nornevan.software.trafficbuilder.view.ingame.ProgressDialog;
import se.nornevan.software.trafficbuilder.view.ingame.DebugInfoPanel;
import ingame.input.IngameInputHandler;

/**
 * Recompile + play dispatcher.
 *
 * <p>Shows a {@link ProgressDialog} while a worker thread compiles or recompiles the
 * simulation, then branches to either play or the editor when done.</p>
 *
 * <p>The lifecycle is:</p>
 * <ol>
 *   <li>{@link #onEnter(Object)}: attaches dialog, submits {@link #task} to the
 *       executor, hides the live MapView.</li>
 *   <li>{@link #task} runs on the worker thread: dispatches to {@code simulationBuilder.startCompile}
 *       or {@code startRecompile}, surfaces any throwable to {@link #failure}.</li>
 *   <li>{@link #update(float)}: once {@code result.isDone()}, branches.</li>
 * </ol>
 */
public class AsyncRunState extends IngameInputHandler {

    /**
     * failure is written on the worker thread and read in update only after result reports done.
     */
    private final SimulationBuilder      simulationBuilder;
    private final AsyncExecutor          executor;
    private AsyncResult<Void>            result;
    /**
     * finished is true once a stop has been requested. After the task ends, it stops play from
     * resuming.
     */
    private boolean                      finished;
    private ProgressDialog               view2;
    /**
     * If true, the task runs startCompile and the dialog can be cancelled. If false, the task runs
     * startRecompile and ends in EditorState.
     */
    private boolean                      playing;
    private Throwable                    failure;

    public AsyncRunState(DebugInfoPanel view, TrafficModel owner, AsyncExecutor executor, SimulationBuilder simulationBuilder) {
        super(view, owner);
        this.executor        = executor;
        this.simulationBuilder = simulationBuilder;
    }

    private final AsyncTask<Void> task = new AsyncTask<Void>() {

        @Override
        public Void call() {

            // The busy flag covers the whole build. The catch takes every Throwable, so
            // setBusy(false) below is always reached.
            owner.setBusy(true);

            try {
                if (playing) {
                    simulationBuilder.startCompile();
                }
                else {
                    simulationBuilder.startRecompile();
                }
            }
            catch (Throwable th) {
                failure = th;
                th.printStackTrace();
            }

            owner.setBusy(false);

            return null;
        }
    };

    private final ProgressDialog.CancelListener viewListener = new ProgressDialog.CancelListener() {

        @Override
        public void onCancel() {
            requestStop();
        }
    };

    /**
     * {@inheritDoc}
     *
     * <p>{@code params} is the {@code playing} flag; a {@code null} value leaves the state
     * untouched.</p>
     */
    @Override
    public void onEnter(Object params) {
    	// A null params makes onEnter do nothing. No task is submitted and the map stays as it
    	// was.
    	if (params != null) {
		    failure = null;
		    playing = (boolean) params;
		    finished = false;

			if (view2 == null) {
				view2 = view.panel().obtain(ProgressDialog.class);
			}
			view2.setCancelListener(viewListener);

			view.panel().show(view2);
			// Only a play compile can be cancelled from the dialog.
			view2.setCancelVisible(playing);

			// The model is reset before the worker starts, so the build never sees stale state.
			owner.resetAll();

			result = executor.submit(task);

			view.getMap().setVisible(false);
			
			if (playing) {
				view2.setTask(simulationBuilder.getProgress());
			}
    	}
    }

    @Override
    public void onLeave() {
        view.getMap().setVisible(true);
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        if (result != null) {

            if (result.isDone()) {
                setZoom( view.getMap().getScaleX() );
                // Clearing result makes the completion branch run once per submitted task.
                result = null;

                view2.setCancelListener(null);
                view.panel().hide(view2);

                // A failure is reported before anything else. It takes precedence over both the
                // play and the edit outcome.
                if (failure != null) {
                    ErrorReporter.getInstance().report(failure);
                    continueOrStop();
                }
                else if (playing) {
                    if (!finished) {
                        // return to playing
                        AbstractIngameState open = (AbstractIngameState) open(owner.getGameMode().getPlayState());
                        // The game-mode state receives onPostUpdate right after opening, before
                        // its first own update.
                        open.onPostUpdate();
                        return;
                    }

                    continueOrStop();
                }
                else {
                    // A recompile always ends in the editor.
                    open(EditorState.class);
                }

            }
        }
    }

    private void continueOrStop() {
        // A forced map that was playing is rebuilt as a recompile, which then opens EditorState.
        // In any other case, play stops.
        if (owner.isForced() && playing) {
            // leave and re-enter this state with playing = false
            onLeave();
            onEnter(false);
        }
        else {
            fireEvent("stopplaying");
        }
    }

    /**
     * An interrupt was requested either from the progress dialog or from children states
     */
    private void requestStop() {
        // Cancelling the builder happens at most once per run, however many stop requests arrive.
        if (!finished) {
            finished = true;
            simulationBuilder.cancel();
        }
    }

    @Override
    public boolean closeChild(BaseScreen.TransitionCallback next) {
        // A request to close a child becomes a stop request, and the child is not closed directly.
        requestStop();
        return false;
    }

    @Override
    public boolean canLeave() {
        // This state cannot be left by back. It exits only through update's branches.
        return false;
    }
}
