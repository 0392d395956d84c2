/*
 * Acts as a top screen that loads its child screens on a background thread, then opens the main
 * menu, and turns a chosen notification into a menu visit. startLoad clears history, shows the
 * overlay and submits loadTask, which only registers the menu and in-game screen classes. update
 * polls the task's result each frame and, once it is done, opens the stored class with the stored
 * argument. markNotificationRead marks the notification read on the server and fetches the map's
 * metadata. MapDataCallback then reopens the main menu with the entry on the application thread.
 */
package app.compile;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.badlogic.gdx.utils.async.AsyncResult;
import com.badlogic.gdx.utils.async.AsyncTask;

import java.util.Arrays;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.ingame.GameStage;
import app.screens.MainMenuScreen;
import app.traffic.TrafficModel;
import browse.MapEntry;
import ingame.IngameScreen;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;
import se.nornevan.software.trafficbuilder.controlled.rest.model.BrowseMapData;
import se.nornevan.software.trafficbuilder.controlled.rest.model.Notification;
import se.nornevan.software.trafficbuilder.controlled.rest.model.NotificationUpdateMeta;

public class NotificationScreen extends BaseScreen {

    private final GameStage uiManager;
    private final TrafficModel owner2;
    private final AsyncExecutor executor;
    /**
     * Set when the first load finishes, so later onEnter calls skip loading.
     */
    private boolean loaded = false;
    /**
     * Result of the running load, or null when none runs. pendingScreen and pendingArg hold what
     * to open when it completes.
     */
    private AsyncResult pending;
    private Class pendingScreen;
    private String pendingArg;
    /**
     * Any throwable is printed and swallowed, so the result still completes and update still opens
     * the pending screen.
     */
    private final AsyncTask loadTask = new AsyncTask() {

        @Override
        public Void call() {

            try {
                triggerLoad(NotificationScreen.this);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            return null;
        }
    };

    class MapDataCallback implements Callback<BrowseMapData> {

        final NotificationScreen screen;
        final MapEntry entry;
        public MapDataCallback(NotificationScreen notificationScreen, MapEntry entry) {
            this.screen = notificationScreen;
            this.entry = entry;
        }

        @Override
        public void success(BrowseMapData browseMapData, Response response) {
            handleMapData(browseMapData, response);
        }

        public void handleMapData(BrowseMapData browseMapData, Response response) {
            GameSettings.maybeDelay();

            // A map made for a newer build than this game is marked stale instead of receiving its
            // data.
            if (browseMapData.getGameVersion() > GameSettings.getBuildNumber()) {
                entry.markStale();
            } else {
                entry.setMapData(browseMapData);
            }

            // The UI work is posted with postRunnable so it runs on the application's render
            // thread.
            Gdx.app.postRunnable(new Runnable() {
                public void run() {
                    getUiManager(screen).showSecondary();
                    getUiManager(screen).getSecondaryView().refresh();
                    screen.navigateTo(MainMenuScreen.class, entry, false);
                }
            });
        }

        @Override
        public void failure(RetrofitError error) {
            // On failure the entry is marked loaded without data, and the secondary view is not
            // shown or refreshed.
            entry.markLoaded();

            Gdx.app.postRunnable(new Runnable() {
                public void run() {
                    screen.navigateTo(MainMenuScreen.class, entry, false);
                }
            });
        }
    }

    public NotificationScreen(GameStage gameStage, TrafficModel owner, AsyncExecutor asyncExecutor) {
        super(owner);
        this.uiManager = gameStage;
        this.owner2 = owner;
        this.executor = asyncExecutor;
    }

    /**
     * Both a first load and a reload go through here. The overlay stays up until update opens the
     * pending screen.
     */
    private void startLoad(Class clazz, String arg) {
        clearHistory();
        uiManager.showOverlay();

        pendingScreen = clazz;
        pendingArg = arg;

        pending = executor.submit(loadTask);
    }

    private void preloadScreens() {
        register(MainMenuScreen.class);
        register(IngameScreen.class);
    }

    @Override
    public void onEnter(Object o) {
        // The first entry starts the load. Later entries reopen the main menu only when no child
        // is showing.
        if (!loaded) {
            startLoad(MainMenuScreen.class, null);
        } else {
            if (getActiveChild() == null) {
                openNew(MainMenuScreen.class);
            }
        }
    }

    @Override
    public void onLeave() {

    }

    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);

        // isDone is polled from the render loop, so the screen opens on the render thread.
        if (pending != null && pending.isDone()) {
            loaded = true;
            pending = null;

            openWithData(pendingScreen, pendingArg);
        }
    }

    public void markNotificationRead(final MapEntry entry) {
        // Clears history and closes the current child before the requests, so the callback's
        // navigation starts from an empty screen.
        getHistory().clear();

        transitionTo(null, null, false);
        uiManager.showOverlay();

        // Call the back-end and mark this as read.
        NotificationUpdateMeta notificationUpdateMeta = new NotificationUpdateMeta();
        // The notification is identified only by the entry's timestamp. Success of the read call
        // is ignored, and a failure is only printed.
        notificationUpdateMeta.setNotifications(Arrays.asList(new Notification(entry.getTimestamp())));
        ApiService.getInstance().getUserHandler().setReadNotifications(ApiService.getInstance().getAuthentication(), notificationUpdateMeta, new Callback<Response>(){

            @Override
            public void success(Response response, Response response1) {

            }

            @Override
            public void failure(RetrofitError error) {
                System.out.println(">> " + error.getMessage());
            }
        });

        // Get the remaining metadata for the map.
        ApiService.getInstance().getMapHandler().getMetaData(entry.getMapId(), new MapDataCallback(this, entry));
    }

    @Override
    protected void onEvent(String event, Object arg) {
        // super forwards every event to the parent first. Only the two reload events are handled
        // here: each restarts the in-game UI, clears StateFactory and reloads the main menu with
        // "settings" or "welcome".
        super.onEvent(event, arg);
        String reloadArg;

        if (event.equals("reloadui")) {
            uiManager.restartIngame();
            StateFactory.getInstance().clear();
            reloadArg = "settings";
        } else if (event.equals("reloaduiwelcome")) {
            uiManager.restartIngame();
            StateFactory.getInstance().clear();
            reloadArg = "welcome";
        } else {
            return;
        }

        startLoad(MainMenuScreen.class, reloadArg);
    }

    /**
     * Static access to the UI manager, used by MapDataCallback's posted runnable.
     */
    static GameStage getUiManager(NotificationScreen notificationScreen) {
        return notificationScreen.uiManager;
    }

    static void triggerLoad(NotificationScreen screen) {
        screen.preloadScreens();
    }

}
