/*
 * Keeps one reference to each of a set of application singletons, fetched together the first time
 * the hub is requested, and releases them all together. getInstance creates the hub lazily.
 * disposeAll calls each service's release method in a fixed order and drops the hub, so the next
 * getInstance builds a new hub that fetches every service again.
 */
package app.game;

import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;
import se.nornevan.software.trafficbuilder.model.extra.RenderCache;
import app.session.Session;
import norverix.Strings;
import app.analytics.AnalyticsService;
import app.assets.GameAssets;
import app.audio.NoiseMeter;
import app.audio.SoundManager;
import app.compile.StateFactory;
import app.core.ErrorReporter;
import app.mapfile.MapRepository;
import app.pool.PoolManager;
import app.simulation.SimulationHolder;

public class ServiceHub {
    private static ServiceHub instance;
    private ApiService apiService;
    private SimulationHolder renderState;
    private SoundManager simulation;
    private GameAssets audio;
    private Session preferences;
    private ErrorReporter contextRegistry;
    private MapRepository tracker;
    private Strings assets;
    private PoolManager leaderboard;
    private RenderCache catalog;
    private NoiseMeter gameData;
    private SoundBank sounds;
    private AnalyticsService analytics;
    private StateFactory serviceLocator;

    /**
     * Each field is filled from that type's getInstance at construction, so the hub keeps whatever
     * instance existed then.
     */
    private ServiceHub() {
        this.apiService = ApiService.getInstance();
        this.renderState = SimulationHolder.getInstance();
        this.simulation = SoundManager.getInstance();
        this.audio = GameAssets.getInstance();
        this.preferences = Session.getInstance();
        this.contextRegistry = ErrorReporter.getInstance();
        this.tracker = MapRepository.getInstance();
        this.assets = Strings.getInstance();
        this.leaderboard = PoolManager.getInstance();
        this.catalog = RenderCache.getInstance();
        this.gameData = NoiseMeter.getInstance();
        this.sounds = SoundBank.getInstance();
        this.analytics = AnalyticsService.getInstance();
        this.serviceLocator = StateFactory.getInstance();
    }

    public static ServiceHub getInstance() {
        if (instance == null) {
            instance = new ServiceHub();
        }
        return instance;
    }

    /**
     * Because instance is cleared at the end, this hub must not be used afterwards; a new one
     * comes from getInstance.
     */
    public void disposeAll() {
        this.renderState.dispose();
        this.simulation.dispose2();
        this.audio.dispose();
        this.apiService.dispose();
        this.preferences.release();
        this.tracker.reset();
        this.assets.release();
        this.leaderboard.reset();
        this.catalog.clear();
        this.gameData.clearInstance();
        this.sounds.release();
        this.analytics.dispose();
        this.serviceLocator.dispose();
        instance = null;
    }
}
