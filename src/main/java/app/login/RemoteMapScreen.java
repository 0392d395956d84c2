/*
 * Loads a map chosen elsewhere and fires "play" once the map is ready, or goes back if loading
 * fails. onEnter takes either a Vehicle or an Object array holding the map data and a GameMode,
 * and shows the SignalBars panel. A RemoteMapEntry is downloaded through ApiService while ads are
 * set up; any other map is loaded on the executor, and the ad step is marked done at once. The
 * callbacks and the task only set flags, and update acts on them once adsDone is true. A close
 * request is parked by closeChild and cancelled by update, and canLeave refuses while mapData is
 * still set.
 */
package app.login;

import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.badlogic.gdx.utils.async.AsyncTask;

import app.compile.BaseScreen;
import app.core.AdCompletion;
import app.core.ErrorReporter;
import app.dialog.SignalBars;
import app.map.RemoteMapEntry;
import app.map.Vehicle;
import app.mapfile.MapStorage;
import app.traffic.GameMode;
import app.traffic.TrafficModel;
import app.ui.PanelSource;

import java.io.InputStream;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;

public class RemoteMapScreen extends BaseScreen {

    private final PanelSource gameHost;

    private Vehicle mapData;
    private GameMode mapSource;
    private boolean mapLoaded = true;
    private Throwable loadError;
    /**
     * Gate for update: no outcome is acted on until the ad step reports completion, which local
     * loads and null params do at once.
     */
    private boolean adsDone;
    private boolean remoteFailed;
    /**
     * Close request parked by closeChild; when it is set, update cancels it instead of going back
     * or firing play.
     */
    private TransitionCallback loadCallback;
    private final AsyncExecutor executor;

    public RemoteMapScreen(PanelSource gameHost, TrafficModel trafficModel, AsyncExecutor executor) {
        super(trafficModel);

        this.gameHost = gameHost;
        this.executor = executor;
    }

    @Override
    public boolean isStackable() {
        return false;
    }

    private final AsyncTask loadTask = new AsyncTask<Void>() {
        @Override
        public Void call() {
            try {
                MapStorage.loadMap(owner, mapData);
                owner.setGameMode(mapSource);
                mapLoaded = true;

            } catch (Throwable e) {
                loadError = e;
            }
            return null;
        }
    };

    private final AdCompletion adsListener = new AdCompletion() {
        @Override
        public void onComplete() {
            adsDone = true;
        }
    };

    @Override
    public void onEnter(final Object params) {
        // Every flag is reset on each entry so that results from a previous map are not reused.
        mapLoaded = false;
        adsDone = false;
        loadError = null;
        remoteFailed = false;

        if (params == null) {
            // With no params the ad gate is opened and the screen goes back at once.
            adsListener.onComplete();
            this.goBack();
            return;
        }

        // A plain Vehicle leaves the game mode null; otherwise params must be an Object array
        // holding the map at index 0 and its GameMode at index 1.
        if (params instanceof Vehicle) {
            mapData = (Vehicle) params;
            mapSource = null;
        } else {
            Object[] list = (Object[]) params;
            mapData = (Vehicle) list[0];
            mapSource = (GameMode) list[1];
        }

        if (mapData != null) {
            gameHost.panel().showPanel(SignalBars.class);

            if (mapData instanceof RemoteMapEntry) {
                final RemoteMapEntry map = (RemoteMapEntry) mapData;

                Callback<Response> mapCallback = new Callback<Response>() {
                    @Override
                    public void success(Response mapReply, Response response) {
                        InputStream in = null;
                        try {
                            in = response.getBody().in();
                            // The response body is read as gzip-compressed lines and parsed into
                            // owner; the stream is closed in finally whatever the outcome.
                            String[] lines = MapStorage.readGzipLines(in);

                            MapStorage.loadMapFromLines(owner, mapData, lines);
                            owner.setGameMode(mapSource);

                            mapLoaded = true;

                        } catch (Throwable e) {
                            System.out.println("Loading error : " + e.getMessage());
                            loadError = e;

                        } finally {
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        System.out.println("Loading error : " + error.getLocalizedMessage());
                        ErrorReporter.getInstance().getPlatform().showMessage(error.getLocalizedMessage());

                        // A failed download sets remoteFailed, which update handles by clearing
                        // mapData and going back without reporting an error.
                        remoteFailed = true;
                    }
                };

                ApiService.getInstance().getMapHandler().getMap(map.getObjectId(), mapCallback);

                // Ads are set up alongside the download; update waits for both the ad completion
                // and the download result.
                ErrorReporter.getInstance().getPlatform().setupAds(ApiService.getInstance().getAdsData(), adsListener);

            } else {
                adsListener.onComplete();
                executor.submit(loadTask);
            }
        } else {
            // No map data passed
            adsListener.onComplete();
        }
    }

    @Override
    public void onLeave() {
        gameHost.panel().hidePanel(SignalBars.class);
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        // Outcomes are checked in this order: a failed download, a clean load that fires play once
        // mapLoaded is set, and a load error that clears owner's map and is reported before going
        // back.
        if (adsDone) {
            if (remoteFailed) {
                mapData = null;

                if (loadCallback != null) {
                    loadCallback.cancel();
                    loadCallback = null;

                } else {
                    this.goBack();
                }

            } else if (loadError == null) {
                if (mapLoaded) {
                    if (loadCallback != null) {
                        loadCallback.cancel();
                        loadCallback = null;

                    } else {
                        this.fireEvent("play");
                    }
                }
            } else {
                owner.clearMap();
                mapData = null;

                if (loadCallback != null) {
                    loadCallback.cancel();
                    loadCallback = null;
                } else {
                    ErrorReporter.getInstance().report(loadError);
                    this.goBack();
                }
            }
        }
    }

    @Override
    public boolean closeChild(TransitionCallback callback) {
        // The stored callback is run once by update when the outcome is known, then cleared;
        // its cancel lets the close go on, as a screen without children does.
        loadCallback = callback;
        return true;
    }

    @Override
    public boolean canLeave() {
        // Leaving is allowed only after a failure path has cleared mapData; a successful load
        // keeps it set.
        return mapData == null;
    }
}
