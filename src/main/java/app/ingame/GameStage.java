/*
 * Runs the in-game scene as a scene2d stage, stacking actors in this z-order: a backdrop that
 * holds whichever table is shown, the debug panel's actor, an icon overlay, a speed readout and an
 * effect frame. setScreenSize stores the window size, and relayout derives the panel height by
 * subtracting the platform's reserved height, then resizes the camera, the backdrop, the
 * floating-sprite spawn geometry and the readout. restartIngame builds fresh views and keeps the
 * top three actors above the new panel. Key releases go to the exit and key listeners; every other
 * input event is handed straight to the superclass.
 */
package app.ingame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import app.analytics.AnalyticsService;
import app.assets.GameAssets;
import app.core.ErrorReporter;
import app.dialog.MapItem;
import app.traffic.TrafficModel;
import app.ui.IconPanel;

import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.model.environment.FloatingSprite;
import se.nornevan.software.trafficbuilder.view.ingame.DebugInfoPanel;

public class GameStage extends ForwardingStage {
    /**
     * Bottom-most actor; showTable leaves the chosen table as its only child.
     */
    private RoadBackdrop roadBackdrop;
    private final OrthographicCamera camera;
    private EffectActor frameActor;

    public DebugInfoPanel getIngameView() {
        return ingameView;
    }

    public static interface ExitListener {
        public void onExit();
    }

    public static interface KeyListener {
        public void onKey(int key);
    }

    /**
     * The table currently shown, or null after clearView; relayout resizes the table and backdrop
     * only while this is non-null.
     */
    private Table table;
    /**
     * Only disableAutoHide clears this, after which hideOverlayIfAllowed no longer hides the
     * overlay.
     */
    private boolean autoHideOverlay = true;
    /**
     * Screen height minus the platform's reserved height, or the full screen height when that
     * lookup throws.
     */
    private int panelHeight;
    private int screenWidth;
    private MapItem secondaryView;
    private DebugInfoPanel ingameView;

    private IconPanel overlay;
    private KeyListener keyListener;
    private ExitListener exitListener;
    private Label speedLabel;
    private TrafficModel game;
    private int screenHeight;


    @Override
    public boolean keyDown(int keyCode) {
        return super.keyDown(keyCode);
    }

    @Override
    public boolean keyUp(int keyCode) {

        // Back is swallowed here; left and backspace request an exit
        if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.LEFT || keyCode == Input.Keys.BACKSPACE) {
            if (keyCode != Input.Keys.BACK) {
                notifyExit();
            }
        }
        else {
            // Only keys other than BACK, LEFT and BACKSPACE reach here; those three always return
            // true and never reach the listener or the stage's own handling.
            if (keyListener != null) {
                keyListener.onKey(keyCode);
            }

            return super.keyUp(keyCode);
        }

        return true;
    }

    @Override
    public boolean keyTyped(char character) {
        return super.keyTyped(character);
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int button, int p) {
        return super.touchDown(screenX, screenY, button, p);
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int button, int p) {
        return super.touchUp(screenX, screenY, button, p);
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int p) {
        return super.touchDragged(screenX, screenY, p);
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return super.mouseMoved(screenX, screenY);
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return super.scrolled(amountX, amountY);
    }

    public GameStage(TrafficModel game) {
        this.game = game;

        ingameView = new DebugInfoPanel(game);
        secondaryView = new MapItem(game, ingameView.panel());

        ingameView.panel().initialize();


        overlay = new IconPanel();

        speedLabel = new Label("00", GameAssets.getInstance().labelFull) {
            @Override
            public void act(float delta) {
                super.act(delta);

                if (this.isVisible()) {
                    // Rounds to tenths and prints them as whole.tenth; for example, a speed of
                    // 3.46 gives 35, shown as "3.5".
                    int dec10 = Math.round(GameSettings.getInstance().getStats().getSpeed() * 10);
                    setText(dec10 / 10 + "." + (dec10 % 10));
                }
            }
        };

        speedLabel.setAlignment(Align.left);
        speedLabel.setSize(40, 40);
        speedLabel.setColor(Color.GREEN);
        // Stays hidden until toggleSpeedLabel; while hidden, act skips the text update.
        speedLabel.setVisible(false);

        camera = new OrthographicCamera();
        this.getViewport().setCamera(camera);

        // Both size fields are still zero at this point, so real sizes only take effect once
        // setScreenSize runs.
        updateViewport(screenWidth, panelHeight);

        roadBackdrop = new RoadBackdrop();

        addActor(roadBackdrop);

        addActor(ingameView.panel());
        addActor(overlay);
        addActor(speedLabel);
        frameActor = new EffectActor();
        // Keeps the frame, which sits on top, from catching touches meant for the actors below it.
        frameActor.setTouchable(Touchable.disabled);
        addActor(frameActor);

    }

    // Pass along resize calls
    public void setScreenSize(int width, int height) {

        screenHeight = height;
        screenWidth = width;

        try {
            panelHeight = height - ErrorReporter.getInstance().getPlatform().getReservedHeight();
        }
        catch(Exception ex) {
            panelHeight = height;
        }

        // relayout recomputes panelHeight from the stored screenHeight and applies it to every
        // sized actor.
        relayout();
    }

    // Recalculates the layout, re-reading the height reserved by the platform
    public void relayout() {
        try {
            panelHeight = screenHeight - ErrorReporter.getInstance().getPlatform().getReservedHeight();

        }
        catch(Exception ex) {
            panelHeight = screenHeight;
        }
        // The camera covers the full screen height, while the backdrop and table use the shorter
        // panel height.
        updateViewport(screenWidth, screenHeight);

        if (table != null) {
            table.setSize(screenWidth, panelHeight);

            roadBackdrop.setSize(screenWidth, panelHeight);

            roadBackdrop.setLimitHeight(screenHeight);
        }


        // Floating sprites orbit a point at half the width and 1.2 times the panel height; for
        // example, width 800 and panel 500 give center (400, 600), radius sqrt(600² + 400²) ≈ 721,
        // and scale 721 / 800 ≈ 0.90.
        float tFloatingObjectCenterY = panelHeight * 1.2f;

        FloatingSprite.centerY = (int)(tFloatingObjectCenterY);
        FloatingSprite.centerX = (int)(screenWidth * 0.5f);

        // screenWidth/2 is integer division, so an odd width loses half a pixel.
        FloatingSprite.spawnRadius = (int)(Math.sqrt(tFloatingObjectCenterY*tFloatingObjectCenterY + (screenWidth/2)*(screenWidth/2)));

        FloatingSprite.scaleFactor = ((float)FloatingSprite.spawnRadius) / 800 ;

        speedLabel.setPosition(0, panelHeight - speedLabel.getHeight());
        // The overlay is sized to the stage's world size, not to the panel height.
        overlay.setSize(getWidth(), getHeight());
    }

    public void restartIngame() {
        // clearView also empties the backdrop, so showIngame or showSecondary must be called again
        // to put a table back.
        clearView();

        ingameView = new DebugInfoPanel(game);
        secondaryView = new MapItem(game, ingameView.panel());

        AnalyticsService.getInstance().onRestart();

        ingameView.panel().initialize();


        // The new panel lands above everything added so far, which is why the overlay, speed label
        // and frame are moved back over it below.
        addActor(ingameView.panel());

        // Remove and then add the overlay, speed label and frame back so they resume their z-order
        getRoot().removeActor(overlay);
        addActor(overlay);
        getRoot().removeActor(speedLabel);
        addActor(speedLabel);
        getRoot().removeActor(frameActor);
        addActor(frameActor);

    }

    public void showOverlay() {
        overlay.setVisible(true);
    }

    private void showTable(Table table) {

        // Removes any previous table so that only one table is shown at a time.
        roadBackdrop.clear();

        this.table = table;

        table.setSize(screenWidth, panelHeight);

        roadBackdrop.setSize(screenWidth, panelHeight);
        roadBackdrop.setLimitHeight(screenHeight);
        roadBackdrop.addActor(table);

    }

    /**
     * The parameters shadow the fields; the viewport takes the real window size from Gdx.graphics,
     * while the camera gets the given size with a y-down axis.
     */
    private void updateViewport(int screenWidth, int screenHeight) {
        this.getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        camera.setToOrtho(true, screenWidth, screenHeight);
    }

    public void showIngame() {
        showTable(ingameView);
        hideOverlayIfAllowed();
    }

    public void showSecondary() {
        showTable(secondaryView);
        hideOverlayIfAllowed();
    }

    public void clearView() {
        if (ingameView != null) {

            // Only the panel actor is taken off the stage; the overlay, speed label and frame
            // stay. The views become null here, so restartIngame must run before showIngame or
            // showSecondary is used again.
            getRoot().removeActor(ingameView.panel());
        }
        table = null;
        roadBackdrop.clear();
        ingameView = null;
        secondaryView = null;

    }

    public void setExitListener(ExitListener listener) {
        this.exitListener = listener;
    }

    public void setKeyListener(KeyListener listener) {
        this.keyListener = listener;
    }

    public void notifyExit() {
        if (exitListener != null) {
            exitListener.onExit();
        }
    }

    public void toggleSpeedLabel() {
        speedLabel.setVisible(!speedLabel.isVisible());
    }

    public void hideOverlayIfAllowed() {
        if (autoHideOverlay) {
            overlay.setVisible(false);
        }
    }

    public void disableAutoHide() {
        autoHideOverlay = false;

        // Stage.clear removes every actor from the root before the overlay is marked visible.
        clear();
        showOverlay();
    }

    public MapItem getSecondaryView() {
        return secondaryView;
    }
}
