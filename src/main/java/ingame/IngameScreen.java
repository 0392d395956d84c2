package ingame;

import com.badlogic.gdx.utils.async.AsyncExecutor;

import app.compile.BaseScreen;
import app.compile.SimulationBuilder;
import app.ingame.GameStage;
import app.ingame2.AsyncRunState;
import app.ingame2.EditState;
import app.ingame2.EditorState;
import app.ingame2.ExitGameState;
import app.ingame2.InfoState;
import app.ingame2.MenuState;
import app.ingame2.NodeSelectState;
import app.ingame2.PanelState;
import app.ingame2.PauseState;
import app.ingame2.PlayState;
import app.ingame2.SaveState;
import app.ingame2.ScoreGoalState;
import app.ingame2.ScoreSubmitState;
import app.ingame2.SelectionState;
import app.ingame2.SimulationState;
import app.ingame2.SpeedAdjustState;
import app.ingame2.TimedSpeedState;
import app.screen.AccountScreen;
import app.screen.LoginScreen;
import app.screen2.DebugMenuScreen;
import app.screen2.SignalScreen;
import app.traffic.TrafficModel;
import norverix.InputRouter;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.AsyncLoadState;

/**
 * Root of everything in play: shows the in-game view, routes the map's touch and gesture input to
 * the active in-game state, and hosts the states that play, pause, end and edit a map.
 *
 * <p>It is entered on "play" with the map already loaded into the model. A map loaded with a game
 * mode is compiled and played in that mode; a map loaded without one (from the editor's map list)
 * is compiled for the editor. "restart" plays the map again from the start, "stopplaying" returns
 * to the screen that was shown before.</p>
 */
public class IngameScreen extends BaseScreen {

    private final GameStage stage;
    private final InputRouter inputRouter;
    /**
     * Set by "restart". The states that fire it go back right after, so the new game starts on
     * the next update, once that has happened.
     */
    private boolean restartPending;

    public IngameScreen(GameStage stage, TrafficModel model, AsyncExecutor executor) {
        super(model);
        this.stage = stage;

        inputRouter = new InputRouter(stage);

        // The compile state needs the builder, which the state factory cannot give it.
        registerInstance(new AsyncRunState(stage.getIngameView(), model, executor,
                new SimulationBuilder(stage.getIngameView(), model)));

        register(SelectionState.class);
        register(AsyncLoadState.class);

        // The play state of each game mode
        register(SimulationState.class);
        register(SpeedAdjustState.class);
        register(TimedSpeedState.class);
        register(EditState.class);
        register(ScoreGoalState.class);

        // Pause, game over and leaving
        register(PauseState.class);
        register(PlayState.class);
        register(ScoreSubmitState.class);
        register(ExitGameState.class);
        register(DebugMenuScreen.class);
        register(SignalScreen.class);
        register(LoginScreen.class);
        register(AccountScreen.class);
        register(app.screen2.NotificationScreen.class);

        // Editor and its menus
        register(EditorState.class);
        register(SaveState.class);
        register(MenuState.class);
        register(InfoState.class);
        register(NodeSelectState.class);
        register(PanelState.class);
    }

    @Override
    public void onEnter(Object params) {
        // The parent hands its own (menu) router to every screen it looks up; the in-game states
        // take the map's input from this screen's router instead.
        setInputProcessor(inputRouter);

        stage.showIngame();
        inputRouter.setEnabled(true);
    }

    @Override
    protected void leave(Object params) {
        // Every entry starts a new game on the loaded map.
        restartPending = false;
        clearHistory();
        startMap();
    }

    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);

        if (restartPending) {
            restartPending = false;
            transitionTo(null, null, false);
            clearHistory();
            startMap();
        }
    }

    @Override
    public void onLeave() {
        inputRouter.setEnabled(false);
        inputRouter.setReceiver(null);
    }

    /**
     * Compiles the loaded map, then plays it in the model's game mode, or edits it when it has none.
     */
    private void startMap() {
        openWithData(AsyncRunState.class, owner.getGameMode() != null);
    }

    @Override
    protected void onEvent(String event, Object arg) {
        if (event.equals("restart")) {
            restartPending = true;
        } else if (event.equals("stopplaying")) {
            // The game's states leave (and hide their panels) before the history is dropped.
            transitionTo(null, null, false);
            clearHistory();
            requestBack();
        } else {
            super.onEvent(event, arg);
        }
    }

    /**
     * Leaving the game from outside (an opened notification) asks the player first.
     */
    @Override
    public boolean closeChild(TransitionCallback callback) {
        if (getActiveChild() instanceof AsyncRunState) {
            return getActiveChild().closeChild(callback);
        }

        navigateTo(ExitGameState.class, callback, true);
        return true;
    }
}
