/*
 * Shows a randomly chosen background map with simulated traffic behind the main menu, and routes
 * the user to child screens. onEnter hides the map view and hud, picks a map and submits loadTask
 * to the executor. The task loads the map into owner, switches to background mode, runs traffic
 * ahead and then sets backgroundDone. Each update polls backgroundDone, loadFailed and pendingMap:
 * it reveals the view once the load is done, steps the background game, and opens RemoteMapScreen
 * for a map requested by the loadmap event. mapReady and the single-permit mapLock, shared with
 * the executor thread, keep a leave from overlapping the loader.
 */
package app.login;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.badlogic.gdx.utils.async.AsyncTask;

import app.audio.SoundManager;
import app.compile.BaseScreen;
import app.compile.SimulationBuilder;
import app.core.ErrorReporter;
import app.dialog.ConfirmDialog2;
import app.dialog.MapItem;
import app.dialog.QuestionDialog;
import app.game.GameMath;
import app.ingame.GameStage;
import app.ingame2.TrafficIngameState;
import app.map.RemoteMapEntry;
import app.map.VehicleInstance;
import app.mapfile.MapRepository;
import app.mapfile.MapStorage;
import app.screen.AccountScreen;
import app.screen.LoginScreen;
import app.screen.MainMenuScreen;
import app.screen.MapBrowserScreen;
import app.screen.MapListScreen;
import app.screen.MapMenuScreen;
import app.screen.MapPreviewScreen;
import app.screen.NotificationScreen;
import app.screen.PreviewScreen;
import app.screen.ServiceHolderScreen;
import app.screen.UpdateScreen;
import app.screen.UsernameScreen;
import app.screen2.DebugMenuScreen;
import app.screen2.SignalScreen;
import app.session.Session;
import norverix.Strings;
import app.traffic.GameMode;
import app.traffic.TrafficModel;
import app.screens.ErrorHandlingScreen;
import browse.MapEntry;

import java.util.concurrent.Semaphore;

import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;
import se.nornevan.software.trafficbuilder.controlled.rest.model.ServerData;
import se.nornevan.software.trafficbuilder.model.environment.Sky;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;

public class BackgroundMapScreen extends ErrorHandlingScreen {

    private final AsyncExecutor executor;
    private final GameStage host;
    private QuestionDialog winDialog;
    /**
     * Map requested by a loadmap event; held until the background load has finished or failed,
     * then passed to RemoteMapScreen and cleared.
     */
    private Object pendingMap;

    private BackgroundGame backgroundGame;
    private VehicleInstance currentMap;

    /**
     * Set when leave shows a dialog; the next canLeave then closes the dialogs and navigates to
     * the main menu instead of letting the screen leave.
     */
    private boolean dialogShown = false;
    /**
     * Cleared on leaving; the load task checks it before each stage so that a leave skips the
     * remaining work. Volatile because the task reads it on the executor thread.
     */
    private volatile boolean mapReady;
    /**
     * One permit, held by the load task for its whole run, so the acquire in canLeave waits until
     * a running load has finished before it clears mapReady.
     */
    private final Semaphore mapLock = new Semaphore(1);
    /**
     * Set by the load task once the map is loaded and run ahead; update and updateChild drive the
     * background game only after it is set.
     */
    private volatile boolean backgroundDone;
    private volatile boolean loadFailed;
    private final SimulationBuilder hud;
    private ConfirmDialog2 errorDialog;
    /**
     * Failure from the load task; updateChild prints it once and then clears it.
     */
    private Throwable loadError;

    /**
     * Builds the SimulationBuilder and BackgroundGame over the same map item and model, then
     * registers every screen class this screen can show as a child, including two
     * NotificationScreen classes from different packages.
     */
    public BackgroundMapScreen(GameStage host, MapItem mapItem, TrafficModel trafficModel, AsyncExecutor executor) {
        super(mapItem, trafficModel);

        this.host = host;
        this.executor = executor;

        hud = new SimulationBuilder(mapItem, trafficModel);
        backgroundGame = new BackgroundGame(mapItem, trafficModel);

        register(ServiceHolderScreen.class);
        register(MainMenuScreen.class);
        register(PreviewScreen.class);
        register(DebugMenuScreen.class);
        register(UpdateScreen.class);
        register(MapListScreen.class);
        register(MapPreviewScreen.class);
        register(MapBrowserScreen.class);
        register(LoginScreen.class);
        register(AccountScreen.class);
        register(MapMenuScreen.class);
        register(UsernameScreen.class);
        register(SignalScreen.class);
        register(app.screen2.NotificationScreen.class);
        register(app.screen.NotificationScreen.class);
    }

    @Override
    public void onEnter(Object params) {
        // Set before the load is submitted so that the task's checks pass on this entry.
        mapReady = true;
        owner.reset();
        cache.setMenuMode(true);
        cache.getMapView().setVisible(false);
        cache.getHud().setVisible(false);
        cache.getMapView().setTouchable(Touchable.disabled);

        // A random value is scaled by the list size and truncated; with 5 maps, a value of 0.73
        // gives (int) 3.65 = 3.
        final int mapIndex = (int) (GameMath.random() * MapRepository.getInstance().getBackgroundMaps().size());

        currentMap = (VehicleInstance) MapRepository.getInstance().getBackgroundMaps().get(mapIndex);
        // Reset so that update neither shows nor steps the game until this entry's load finishes.
        backgroundDone = false;
        loadFailed = false;

        this.loadError = null;
        // The load runs on the executor; its results are picked up only by later update calls that
        // poll the flags.
        executor.submit(loadTask);

        cache.getMapView().setZoom(0);

        SoundManager.getInstance().playRandomMusic();
    }

    private final AsyncTask loadTask = new AsyncTask() {
        @Override
        public Void call() {
            try {
                // Marks owner busy for the whole load; it is cleared after the try on both the
                // success and the failure path.
                owner.setBusy(true);

                if (mapReady) {
                    backgroundDone = false;
                    // Blocks while canLeave holds the permit, so a load cannot start in the middle
                    // of a leave.
                    mapLock.acquire();

                    // mapReady is checked again after the wait, so a leave that happened meanwhile
                    // skips loading and simulation; the game mode and clock are still set.
                    if (mapReady) {
                        MapStorage.loadMap(owner, currentMap);
                    }

                    owner.setGameMode(GameMode.BACKGROUND);

                    if (mapReady) {
                        owner.resetWeather();
                        // The simulation loop is cleared and disabled before simulateFrames
                        // advances the background game through its own update calls.
                        hud.startCompile();
                        owner.getSimulationLoop().clear();
                        owner.getSimulationLoop().setEnabled(false);
                        backgroundGame.simulateFrames();
                    }

                    // Resets the clock to Sky.toMinutes(4, 0) with clear weather and summer on
                    // every pass that got past the first mapReady check.
                    owner.getClock().reset(Sky.toMinutes(4, 0), true, Sky.Weather.CLEAR, Sky.Season.SUMMER);

                    // Set before the permit is released, so once canLeave acquires the permit a
                    // completed load is already visible.
                    backgroundDone = true;
                    mapLock.release();
                }

            } catch (Throwable e) {
                // On any failure the error is kept for updateChild to print, loadFailed lets
                // update open a pending map, and the permit is released so that canLeave does not
                // block.
                loadError = e;
                loadFailed = true;
                mapLock.release();
            }
            owner.setBusy(false);
            return null;
        }
    };

    @Override
    protected void leave(Object result) {
        // The string results "settings" and "welcome" select fixed child stacks; after them, a
        // pending welcome or a needed reload forces the username screen before any map result is
        // considered.
        if (result != null && (result instanceof String) && (((String) result).equals("settings"))) {
            pushChildren(MainMenuScreen.class, DebugMenuScreen.class);

        } else if (result != null && (result instanceof String) && (((String) result).equals("welcome"))) {
            pushChildren(MainMenuScreen.class, UsernameScreen.class);

        } else if (Session.getInstance().requiresWelcome() || GameSettings.isReloadNeeded) {
            pushChildren(MainMenuScreen.class, UsernameScreen.class);

        } else if (result instanceof MapEntry) {
            // A MapEntry result takes one of three paths: a loaded entry shows the map-deleted
            // error, an entry that is not stale opens the map menu with a RemoteMapEntry built
            // from its data, and a stale one asks the NewerMap question.
            final MapEntry map = (MapEntry) result;
            if (map.isLoaded()) {
                if (winDialog == null) {
                    winDialog = (QuestionDialog) cache.getDialogs().obtain(QuestionDialog.class);
                }
                winDialog.setTexts(Strings.get("err_error"), Strings.get("err_map_deleted"), Strings.get("qOk"));
                winDialog.setCallback(dismissListener);
                cache.getDialogs().show(winDialog);
                dialogShown = true;
                // Returns without calling super.leave; the dialog's callback later goes through
                // canLeave.
                return;

            } else if (!map.isStale()) {
                this.pushChildren(MainMenuScreen.class, MapMenuScreen.class);
                super.leaveWith(result, new RemoteMapEntry(map.getMapData()));
                // Leaves through leaveWith and returns, so this path skips the super.leave call at
                // the end.
                return;

            } else {
                // Unlike the two branches above, this one has no return and still reaches
                // super.leave below.
                if (errorDialog == null) {
                    errorDialog = (ConfirmDialog2) cache.getDialogs().obtain(ConfirmDialog2.class);
                }
                errorDialog.setListener(errorListener);
                errorDialog.showQuestion("NewerMap");
                cache.getDialogs().show(errorDialog);
                dialogShown = true;
            }
        } else if (getActiveChild() == null) {
            // Only when no child is active: a server game version newer than this build, or the
            // hint flag, routes through UpdateScreen. For example, server version 120 against
            // build 118 pushes UpdateScreen; with no server data, only the hint flag counts.
            ServerData data = ApiService.getInstance().getServerData();
            if ((data != null && data.getGameVersion() > GameSettings.getBuildNumber()) || GameSettings.isHintShown){
                pushChildren(MainMenuScreen.class, UpdateScreen.class);

            } else {
                setChild(MainMenuScreen.class);
            }
        }
        super.leave(result);
    }

    private final QuestionDialog.ConfirmCallback dismissListener = new QuestionDialog.ConfirmCallback() {
        @Override
        public void onConfirm() {
            // Confirming runs canLeave, which sees dialogShown and returns to the main menu.
            canLeave();
        }
    };

    private final ConfirmDialog2.ConfirmListener errorListener = new ConfirmDialog2.ConfirmListener() {
        @Override
        public void onYesClicked() {
            // Yes opens the platform store page before the same return to the main menu; No only
            // returns.
            ErrorReporter.getInstance().getPlatform().openStorePage();
            canLeave();
        }

        @Override
        public void onNoClicked() {
            canLeave();
        }
    };

    @Override
    public void onLeave() {
        // Cleared first so that a load still running skips its remaining stages.
        mapReady = false;
        cache.getMapView().setVisible(false);
        cache.getHud().setVisible(false);

        if (!backgroundDone) {
            // The SimulationBuilder is cancelled only when the load has not completed.
            hud.cancel();
        }
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        // A requested map opens only after the background load has finished or failed, so the
        // transition never overlaps the loader's work on owner.
        if (this.pendingMap != null && (backgroundDone || loadFailed)) {
            host.showOverlay();
            this.openWith(RemoteMapScreen.class, pendingMap);
            pendingMap = null;

        } else {
            // Reveals the map once per load: a hidden view shows that the background game has not
            // been entered yet, and mapReady stops the reveal after a leave.
            if (backgroundDone && !cache.getMapView().isVisible() && mapReady) {
                backgroundGame.onEnter(null);
                backgroundGame.onPostUpdate();
                cache.setPlayMode(true);
                cache.getMapView().setVisible(true);
                cache.getHud().setVisible(true);
            }

            if (backgroundDone) {
                backgroundGame.update(delta);
            }
        }
    }

    @Override
    public void updateChild(float delta) {
        super.updateChild(delta);

        // A load error is printed once and cleared; the background game's child update runs only
        // after a successful load.
        if (loadError != null) {
            System.out.println(">> Failed to load background map");
            loadError.printStackTrace();
            loadError = null;
        } else if (backgroundDone) {
            backgroundGame.updateChild(delta);
        }
    }

    @Override
    public BaseScreen findOrCreate(Class screenClass) {
        BaseScreen screen = super.findOrCreate(screenClass);

        // The debug menu is always handed out with loading set to false, whether it was found or
        // newly created.
        if (screen instanceof DebugMenuScreen) {
            ((DebugMenuScreen) screen).setLoading(false);
        }
        return screen;
    }

    @Override
    public boolean canLeave() {

        if (dialogShown) {
            dialogShown = false;

            // The first canLeave after a dialog hides both dialogs, detaches their listeners,
            // clears the history and navigates to the main menu, refusing the leave itself.
            cache.getDialogs().hide(winDialog);
            cache.getDialogs().hide(errorDialog);
            // Break reference to listener / this
            if (winDialog != null) {
                winDialog.setCallback(null);
            }
            if (errorDialog != null) {
                errorDialog.setListener(null);
            }

            if (getHistory() != null) {
                getHistory().clear();
            }
            this.navigateTo(MainMenuScreen.class, null, false);
            return false;

        } else if (super.canLeave()) {
            try {
                // Taking the permit waits for a running load to finish, then mapReady is cleared
                // so that no later load stage runs; an interruption is printed and the method
                // returns false.
                mapLock.acquire();
                mapReady = false;
                mapLock.release();

                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    protected void onEvent(String tag, Object data) {
        if (tag.equals("loadmap")) {
            // loadmap only records the map and shows the overlay; update opens the map once the
            // background load is no longer running.
            host.showOverlay();
            this.pendingMap = data;

        } else if (tag.equals("seeauthor")) {
            canLeave();
            canLeave();
            this.openWithData(MapBrowserScreen.class, data);

        } else {
            super.onEvent(tag, data);
        }
    }

    /**
     * Traffic state for the background map, with effects off from construction; simulateFrames
     * turns them on only when it ends.
     */
    private static class BackgroundGame extends TrafficIngameState {

        public BackgroundGame(AbstractMapView mapView, TrafficModel trafficModel) {
            super(mapView, trafficModel);

            this.effectsEnabled = false;
        }

        @Override
        public void onPostUpdate() {
            super.onPostUpdate();
        }

        // Spawns random traffic and runs the simulation ahead for a few frames
        public void simulateFrames() {
            effectsEnabled = false;

            // A road gets one normal-traffic vehicle when the random value exceeds 0.6.
            for (int i = 0; i < owner.getRoads().size(); i++) {
                if (GameMath.random() > 0.6f) {
                    PathNode road = (PathNode) owner.getRoads().get(i);

                    spawnVehicleOfType(VehicleSpawner.VehicleType.NORMAL_TRAFFIC, VehicleSpawner.VehicleType.NORMAL_TRAFFIC, road);
                }
            }

            // Lanes are initialised for every road only after all spawns are done.
            for (int i = 0; i < owner.getRoads().size(); i++) {
                ((PathNode) owner.getRoads().get(i)).initLanes(false);
            }

            // Runs 40 steps of 1/30 s (1.33 s of delta in total) with timeFlow at 3, then restores
            // timeFlow to 1 and enables effects for normal play.
            timeFlow = 3;

            for (int i = 0; i < 40; i++) {
                update(1 / 30f);
            }
            timeFlow = 1;
            effectsEnabled = true;
        }
    }
}
