/*
 * Drives the game through the libGDX application lifecycle. create builds the traffic model, the
 * stage over it, an async executor and the state factory, then enters the notification screen and
 * routes input to the stage. render draws the stage, advances it with the frame time, runs
 * fixed-length logic ticks from an accumulator, and carries out a pending exit callback through a
 * handshake with the controller that spans frames. pause and resume stop and restart the advancing
 * and the play-time clock, and dispose releases each part in a fixed order.
 */
package app.game;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.async.AsyncExecutor;

import app.audio.SoundManager;
import app.compile.BaseScreen;
import app.compile.NotificationScreen;
import app.compile.StateFactory;
import app.core.ErrorReporter;
import app.core.Platform;
import app.ingame.GameStage;
import app.simulation.SimulationHolder;
import app.traffic.TrafficModel;
import browse.MapEntry;
import se.nornevan.software.trafficbuilder.GameSettings;

public class TrafficGame implements ApplicationListener {
    private TrafficModel world;
    private GameStage stage;
    private NotificationScreen controller;
    private ServiceHub services;
    private GameSettings app;
    private AsyncExecutor executor;
    private Box2DDebugRenderer debugRenderer;
    private MapEntry exitCallback;
    private ResultListener pendingResult;
    /**
     * While true, render still draws but neither acts nor ticks; create sets it during setup and
     * pause sets it until resume.
     */
    private boolean suspended = false;
    /**
     * Wall-clock time of the last tick while the play timer runs. -1 means there is none yet, so
     * the first tick after start, pause or resume adds no play time.
     */
    private long lastTickTime = -1;
    /**
     * Frame time in seconds not yet consumed by fixed ticks.
     */
    float tickAccumulator = 0.0f;
    private final Platform context;

    /**
     * Registering the platform with ErrorReporter here makes it available before create runs;
     * create registers it again.
     */
    public TrafficGame(Platform context) {
        this.context = context;
        ErrorReporter.getInstance().setPlatform(context);
    }

    /**
     * One fixed tick: sound effects, then the controller, then play time measured from real
     * milliseconds between ticks rather than from delta, and finally the tick's own duration.
     */
    private void updateFrame(float delta) {
        SoundManager.getInstance().updateEffects(delta);
        long start = System.currentTimeMillis();
        controller.update(delta);
        if (delta > -1 && app.getStats().isTimerRunning()) {
            long millis = TimeUtils.millis();
            if (lastTickTime > 0L) {
                app.getStats().recordPlayTime((millis - lastTickTime) / 1000.0f);
            }
            lastTickTime = millis;
        }
        long end = System.currentTimeMillis();
        app.getStats().recordTickTime(end - start);
    }

    @Override
    public void create() {
        suspended = true;
        app = GameSettings.getInstance();
        services = ServiceHub.getInstance();
        ErrorReporter.getInstance().setPlatform(this.context);
        TrafficModel m = new TrafficModel();
        this.world = m;
        this.stage = new GameStage(m);

        // The executor, shared through StateFactory, runs up to 8 tasks at once.
        this.executor = new AsyncExecutor(8);

        // StateFactory must be initialised with the stage, model and executor before any screen is
        // obtained from it.
        StateFactory.getInstance().init(this.stage, this.world, this.executor);
        this.controller = (NotificationScreen) StateFactory.getInstance().obtain(NotificationScreen.class);
        // An exit request closes the application only when the current screen allows leaving.
        this.stage.setExitListener(new GameStage.ExitListener() {
            @Override
            public void onExit() {
                if (TrafficGame.this.controller.canLeave()) {
                    Gdx.app.exit();
                }
            }
        });
        this.controller.onEnter(null);
        Gdx.input.setInputProcessor(this.stage);
        // The debug renderer exists only if a level is loaded at startup; render uses it under the
        // same flag.
        if (GameSettings.isLevelLoaded) {
            this.debugRenderer = new Box2DDebugRenderer();
        }
        updateUiScale();
        suspended = false;
    }

    public void flushStage() {
        GameStage gameStage = this.stage;
        if (gameStage != null) {
            gameStage.relayout();
        }
    }

    /**
     * Each part is released once and its field nulled, so a repeated call skips it. The service
     * hub is released after the screen has left, and the stage last.
     */
    @Override
    public void dispose() {
        TrafficModel trafficModel = this.world;
        if (trafficModel != null) {
            trafficModel.updateModeController();
            this.world = null;
        }
        GameSettings gameSettings = this.app;
        if (gameSettings != null) {
            gameSettings.release();
            this.app = null;
        }
        AsyncExecutor asyncExecutor = this.executor;
        if (asyncExecutor != null) {
            asyncExecutor.dispose();
            this.executor = null;
        }
        NotificationScreen notificationScreen = this.controller;
        if (notificationScreen != null) {
            notificationScreen.onLeave();
            this.controller = null;
        }
        ServiceHub serviceHub = this.services;
        if (serviceHub != null) {
            serviceHub.disposeAll();
            this.services = null;
        }
        if (this.debugRenderer != null) {
            this.debugRenderer.dispose();
            this.debugRenderer = null;
        }
        GameStage gameStage = this.stage;
        if (gameStage != null) {
            gameStage.dispose();
            this.stage = null;
        }
    }

    /**
     * Queues the stage's exit notice so it runs on the render thread before the next frame,
     * whichever thread calls this.
     */
    public void postStageAction() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                stage.notifyExit();
            }
        });
    }

    public void setExitCallback(MapEntry mapEntry) {
        this.exitCallback = mapEntry;
    }

    /**
     * Runs only until a scale has been assigned: pixels per centimetre ÷ 60, clamped to [1, max],
     * floored to one decimal. At 100 ppc with a max of 2 this gives 1.667, then 1.6, which is
     * saved so later calls skip.
     */
    public void updateUiScale() {
        GameSettings settings = this.app;
        if (settings != null && !settings.isUiScaleAssigned()) {
            float ppcX = (Gdx.graphics.getPpcX() * 1.0f) / 60.0f;
            float maxUiScale = GameSettings.getInstance().getMaxUiScale();
            float min = Math.min(Math.max(1.0f, ppcX), maxUiScale);
            float floor = (float) (Math.floor(min * 10.0f) / 10.0d);
            System.out.println("Auto asssigning UI to : " + floor + " (" + 1.0f + ", " + ppcX + ", " + Gdx.graphics.getPpcX() + ", " + maxUiScale + ")");
            GameSettings.getInstance().setUiScale(floor);
            GameSettings.getInstance().markScaleAssigned();
            GameSettings.getInstance().save();
        }
    }

    /**
     * Stopping ticks and forgetting the last tick time keeps the paused interval out of play time;
     * sound is only touched once services exist.
     */
    @Override
    public void pause() {
        this.suspended = true;
        this.lastTickTime = -1L;
        if (this.services != null) {
            SoundManager.getInstance().pauseLooping();
        }
        GameSettings.getInstance().updatePlayTime();
    }

    @Override
    public void render() {
        Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        Gdx.gl.glClear(17664);
        long currentTimeMillis = System.currentTimeMillis();
        try {
            // Drawing comes before acting, so each frame shows the state left by the previous
            // update. A draw error is printed and the frame continues.
            this.stage.draw();
        } catch (Throwable th) {
            th.printStackTrace();
        }
        long currentTimeMillis2 = System.currentTimeMillis();
        float deltaTime = Gdx.graphics.getDeltaTime();
        if (!this.suspended) {
            long currentTimeMillis3 = System.currentTimeMillis();
            this.stage.act(deltaTime);
            // The cap is applied after stage.act, so the stage sees the real frame time, while the
            // controller, debug view, play timer and ticks see at most 0.05 s.
            if (deltaTime > 0.05f) {
                deltaTime = 0.05f;
            }
            this.controller.updateChild(deltaTime);
            long currentTimeMillis4 = System.currentTimeMillis();
            this.app.getStats().recordLogicTime(currentTimeMillis4 - currentTimeMillis3);
            if (GameSettings.isLevelLoaded && this.stage.getIngameView() != null && this.stage.getIngameView().getMap() != null) {
                // Box2D coordinates are drawn with the camera matrix moved to the map's position,
                // scaled by the map's scale, and then scaled by 20.
                Matrix4 translate = this.stage.getCamera().combined.cpy().translate(this.stage.getIngameView().getMap().getX(), this.stage.getIngameView().getMap().getY(), 0.0f).scale(this.stage.getIngameView().getMap().getScaleX(), this.stage.getIngameView().getMap().getScaleY(), 1.0f).scale(20.0f, 20.0f, 20.0f);
                this.debugRenderer.render(SimulationHolder.getInstance().getWorld().getWorld(), translate);
            }
            if (this.app.getStats().isTimerRunning()) {
                this.app.getStats().advancePlayTime(deltaTime);
            }
            // Because delta is capped at 0.05 s, below one tick of 1/18 s (about 0.0556), a frame
            // adds at most one tick. At 60 fps, delta is about 0.0167, so a tick runs roughly
            // every 3.3 frames.
            this.tickAccumulator += deltaTime;
            float f = 0.055555556f;
            int i = 0;
            // Fixed-step ticks; after 19 catch-up ticks the remaining backlog is dropped.
            while (this.tickAccumulator >= f) {
                updateFrame(f);
                this.tickAccumulator -= f;
                i++;
                if (i > 18) {
                    this.tickAccumulator = 0.0f;
                    System.out.println("Render 30ticker loop break!");
                    break;
                }
            }
        }
        // Exit handshake over several frames. A new listener is offered to closeChild each frame
        // until it is accepted. Once that listener reports done, the callback is cleared, and if
        // the close was cancelled, the notification for that map entry is marked read.
        if (this.exitCallback != null && this.controller != null) {
            ResultListener resultListener = this.pendingResult;
            if (resultListener == null) {
                ResultListener resultListener2 = new ResultListener();
                if (this.controller.closeChild(resultListener2)) {
                    this.pendingResult = resultListener2;
                }
            } else if (resultListener.done) {
                ResultListener resultListener3 = this.pendingResult;
                this.pendingResult = null;
                MapEntry mapEntry = this.exitCallback;
                this.exitCallback = null;
                if (resultListener3.aborted) {
                    this.controller.markNotificationRead(mapEntry);
                }
            }
        }
        // Render time covers only the draw call.
        this.app.getStats().recordRenderTime(currentTimeMillis2 - currentTimeMillis);
    }

    /**
     * The UI scale is settled before the stage is resized; before create, both steps do nothing
     * because settings and stage are still null.
     */
    @Override
    public void resize(int width, int height) {
        updateUiScale();
        GameStage s = stage;
        if (s != null) {
            s.setScreenSize(width, height);
        }
    }

    @Override
    public void resume() {
        // Restarts acting and ticking; lastTickTime is reset so the first tick after resuming adds
        // no play time.
        this.suspended = false;
        this.lastTickTime = -1L;
        if (this.services != null) {
            SoundManager.getInstance().resumeMusic();
        }
        GameSettings.getInstance().refreshTimer();
    }

    /**
     * Records the outcome of closeChild for render to poll: done marks that an answer arrived, and
     * aborted tells cancel from confirm.
     */
    public class ResultListener implements BaseScreen.TransitionCallback {
        private boolean aborted;
        private boolean done;

        public ResultListener() {
        }

        @Override
        public void confirm() {
            this.done = true;
            this.aborted = false;
        }

        @Override
        public void cancel() {
            this.done = true;
            this.aborted = true;
        }
    }
}
