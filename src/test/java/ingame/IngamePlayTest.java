package ingame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static se.nornevan.software.trafficbuilder.Player.*;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.compile.SubScreen;
import app.dialog.AccountPanel;
import app.dialog.AccountsScreen;
import app.dialog.MainMenuPanel;
import app.dialog.SettingsDialog;
import app.ingame.GameStage;
import app.ingame.MessageDialog;
import app.ingame2.EditState;
import app.ingame2.PauseState;
import app.ingame2.PlayState;
import app.ingame2.ScoreSubmitState;
import app.ingame2.SpeedAdjustState;
import app.ingame2.TimedSpeedState;
import app.mapfile.HighscoreSubmitter;
import app.ingame2.SimulationState;
import app.mapinfo.HighScoreInfoPanel;
import app.mapinfo.SimulatorInfoPanel;
import app.screen.AccountScreen;
import app.screen.LoginScreen;
import app.screen2.DebugMenuScreen;
import app.screen2.SignalScreen;
import app.traffic.TrafficModel;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.PairEditState;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.PropertyEditState;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.SignalToggleState;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.TimeFlowControlState;
import se.nornevan.software.trafficbuilder.model.pathing.RoadAgent;
import se.nornevan.software.trafficbuilder.view.ingame.NodeOptionsPanel;
import se.nornevan.software.trafficbuilder.view.ingame.SpeedBar;
import app.trafficlight.TrafficLightPoint;
import app.widgets.LevelButton;
import host.DeviceDriver;
import norverix.Strings;
import host.Start;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import se.nornevan.software.trafficbuilder.AndroidLauncher;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;
import se.nornevan.software.trafficbuilder.controlled.rest.model.ServerHighscore;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;
import se.nornevan.software.trafficbuilder.view.ingame.GameOverPanel;
import se.nornevan.software.trafficbuilder.view.ingame.GameOverScreen;
import se.nornevan.software.trafficbuilder.view.ingame.IngameMenuPanel;
import app.ingame2.EditorState;
import app.ingame2.ScoreGoalState;
import app.mapdetails.MapBrowserPanel;
import app.mapfile.MapStorage;
import app.traffic.GameMode2;
import app.traffic.SimulationFrames;
import app.ui.hud.SignalControlPanel;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
import se.nornevan.software.trafficbuilder.view.ingame.GameMenu;
import se.nornevan.software.trafficbuilder.view.ingame.GameSettingsPanel;
import se.nornevan.software.trafficbuilder.view.ingame.InGameMenu;
import se.nornevan.software.trafficbuilder.view.ingame.LaneToolbar;
import se.nornevan.software.trafficbuilder.view.ingame.MapSettingsPanel;
import se.nornevan.software.trafficbuilder.view.ingame.TrafficSettingsPanel;
import se.nornevan.software.trafficbuilder.view.ingame.option.ToolOptionsPanel;
import se.nornevan.software.trafficbuilder.view.ingame.prop.ModelPropView;
import se.nornevan.software.trafficbuilder.view.ingame.prop.NodePropertiesPanel;
import server.GameServer;

/**
 * Playing from the main menu, in the game as its host runs it: a built-in level's details, its
 * modes, the first play's tips, the light and traffic tools, the ends of a run and leaving through
 * the pause menu, whose settings open their screens; a map built in the editor, saved and played;
 * and a placed prop's properties opened in the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class IngamePlayTest {

    private GameServer server;
    private DeviceDriver<AndroidLauncher> device;

    @Before
    public void start() throws Exception {
        GameSettings.isDemoMode = true;
        server = new GameServer();
        server.start();
        device = launch(null);
        reachMainMenu(device);
    }

    @After
    public void stop() {
        device.close();
        server.stop();
    }

    /** Play, World 1, then the level's button: the level's details with its modes. */
    private void openLevel(int index) {
        openLevel("playButton", "World 1", index);
    }

    private void openLevel(String menuEntry, String world, int index) {
        device.frames(30);
        tap(device, MainMenuPanel.class, menuEntry);
        runUntilOpen(device, "app.screen.PreviewScreen");
        device.frames(30);
        tapText(device, world);
        runUntilOpen(device, "app.screen.MapPreviewScreen");
        device.frames(30);
        tap(device, findAll(LevelButton.class).get(index));
        runUntilOpen(device, "app.screen.MapMenuScreen");
        device.frames(30);
    }

    private static TrafficModel model() {
        return (TrafficModel) Start.field(openScreen(IngameScreen.class), "owner");
    }

    /** Runs frames; each tip shown is noted and closed with its OK button. Returns the tips in turn. */
    private List<String> closeTips(int frames) {
        List<String> tips = new ArrayList<>();
        for (int i = 0; i < frames; i++) {
            device.frame();
            MessageDialog dialog = find(MessageDialog.class);
            SubScreen tip = openScreen(SubScreen.class);
            if (dialog != null && tip != null) {
                tips.add(tip.getClass().getSimpleName());
                device.frames(10);
                tap(device, (Actor) Start.field(dialog, "okButton"));
            }
        }
        return tips;
    }

    /** Runs frames until a vehicle is on the map, at most FRAMES; tells whether one came. */
    private boolean vehicleComes() {
        for (int i = 0; i < FRAMES; i++) {
            device.frame();
            if (!model().getSignals().isEmpty()) return true;
        }
        return false;
    }

    @Test
    public void firstPlayShowsEachTipInTurnThenTrafficRuns() {
        openLevel(0);
        tap(device, HighScoreInfoPanel.class, "reachGoalButton");

        assertEquals(Arrays.asList("ReachGoalRouteTip", "LightControlsTip", "MapControlsTip", "TrafficCategoryTip",
                "TrafficLightHighlightTutorial", "VehicleDispatchTip", "ReachGoalTimeTip"), closeTips(600));
        assertEquals(SpeedAdjustState.class, openScreen().getClass());
        long time = model().getClock().getTime();
        assertTrue("no vehicle came", vehicleComes());
        device.frames(120);
        assertTrue(model().getClock().getTime() > time);
    }

    /** Each mode the level offers opens its play state; leaving from the pause menu returns to the level, saving a high score run's score. */
    @Test
    public void eachModePlaysAndLeavingSavesTheHighScore() {
        openLevel(0);
        Object[][] modes = {{"unlimitedButton", EditState.class}, {"reachGoalButton", SpeedAdjustState.class},
                {"highScoreButton", TimedSpeedState.class}};
        long mapId = 0;
        for (Object[] mode : modes) {
            tap(device, HighScoreInfoPanel.class, (String) mode[0]);
            closeTips(300);
            assertEquals(mode[1], openScreen().getClass());
            assertNotNull(mode[0] + ": the speed bar is not shown", find(SpeedBar.class));
            mapId = HighscoreSubmitter.getMapId(model().getListener());
            tapInPauseMenu("exitButton");
            assertEquals("app.screen.MapMenuScreen", runUntilOpen(device, "app.screen.MapMenuScreen"));
            device.frames(30);
        }

        assertEquals(1, serverScores(mapId).size());
    }

    /** Back opens the pause menu; then a tap on its button. */
    private void tapInPauseMenu(String button) {
        device.back();
        assertEquals(PauseState.class.getName(), runUntilOpen(device, PauseState.class.getName()));
        device.frames(30);
        tap(device, IngameMenuPanel.class, button);
    }

    /** The high scores that the server keeps for a map. */
    private List<ServerHighscore> serverScores(long mapId) {
        final List<ServerHighscore> scores = new ArrayList<>();
        ApiService.getInstance().getHighscoreHandler().getHighscores(mapId, new Callback<List<ServerHighscore>>() {
            public void success(List<ServerHighscore> list, Response response) {
                scores.addAll(list);
            }

            public void failure(RetrofitError error) {
                throw error;
            }
        });
        for (int i = 0; i < FRAMES && scores.isEmpty(); i++) device.frame();
        return scores;
    }

    /** The main menu's simulator entry plays a simulator map with its traffic. */
    @Test
    public void simulatorPlaysItsMap() {
        openLevel("simulatorButton", "Simulator", 0);
        tap(device, SimulatorInfoPanel.class, "playButton");
        closeTips(600);

        assertEquals(SimulationState.class, openScreen().getClass());
        assertTrue("no vehicle came", vehicleComes());
    }

    /** A tap on a light during play switches it, as the light tip says. */
    @Test
    public void tapOnALightSwitchesIt() {
        openLevel(1);
        tap(device, HighScoreInfoPanel.class, "reachGoalButton");
        closeTips(600);
        device.frames(120);

        tapSwitchesTheLight();
    }

    /** The traffic tool's stop button, then a tap on a vehicle stops it where it is. */
    @Test
    public void trafficToolStopsAVehicle() {
        openLevel(0);
        tap(device, HighScoreInfoPanel.class, "reachGoalButton");
        closeTips(600);
        RoadAgent vehicle = stopAVehicle();

        assertTrue(vehicle.isBraking());
        device.frames(180);
        float x = vehicle.getX();
        device.frames(60);
        assertEquals(x, vehicle.getX(), 0.01f);
    }

    /** Back from the traffic tool's Stop walks into a tip already shown, which closes itself; the tool is left, opens again, is left, and a tap on the light switches it. */
    @Test
    public void trafficToolOpensAgainAfterBackFromStop() {
        openLevel(1);
        tap(device, HighScoreInfoPanel.class, "reachGoalButton");
        closeTips(600);
        tap(device, se.nornevan.software.trafficbuilder.view.ingame.MainMenuPanel.class, "trafficLightButton");
        closeTips(120);
        tap(device, NodeOptionsPanel.class, "stopButton");
        closeTips(60);
        device.back();
        closeTips(60);
        device.back();
        closeTips(60);
        tap(device, se.nornevan.software.trafficbuilder.view.ingame.MainMenuPanel.class, "trafficLightButton");
        closeTips(60);
        assertEquals(TimeFlowControlState.class, openScreen().getClass());
        device.back();
        closeTips(60);

        tapSwitchesTheLight();
    }

    /** A Reach goal run ends when the time bar runs out; with no score the result is game over. */
    @Test
    public void reachGoalEndsWhenTheTimeBarRunsOut() {
        openLevel(0);
        tap(device, HighScoreInfoPanel.class, "reachGoalButton");
        closeTips(600);

        assertEquals(PlayState.class, playUntil(PlayState.class));
        assertEquals(model().getViewport().getCycleTime(), model().getClock().getTime());
        device.frames(30);
        assertNotNull("the result is not shown", find(GameOverPanel.class));
        assertTrue(findAll(Label.class).stream().anyMatch(label -> label.getText().toString().equals(Strings.get("gm_gameover"))));
    }

    /** In a High score run a vehicle left stopped too long ends the game; the score goes to the server, whose list is shown. */
    @Test
    public void highScoreRunEndsWhenAStoppedVehicleWaitsTooLong() {
        openLevel(0);
        tap(device, HighScoreInfoPanel.class, "highScoreButton");
        closeTips(600);
        RoadAgent vehicle = stopAVehicle();
        // A random event may take the stopped vehicle over (a breakdown, a taxi); the next one is stopped then.
        for (int i = 0; i < 10 * FRAMES && !(openScreen() instanceof ScoreSubmitState); i++) {
            closeTips(1);
            if (!vehicle.isBraking() && openScreen() instanceof SignalToggleState) vehicle = stopNextVehicle();
        }

        assertEquals(ScoreSubmitState.class, openScreen().getClass());
        device.frames(30);
        Actor list = (Actor) Start.field(find(GameOverScreen.class), "scoreList");
        for (int i = 0; i < FRAMES && list.getStage() == null; i++) device.frame();
        assertTrue("the server's list is not shown", list.getStage() != null);
        assertEquals(1, serverScores(HighscoreSubmitter.getMapId(model().getListener())).size());
    }

    /** Plays on, closing any tip, until the given state opens, at most a run's length (6 × FRAMES); returns the open state's class. */
    private Class<?> playUntil(Class<?> state) {
        for (int i = 0; i < 6 * FRAMES && !state.isInstance(openScreen()); i++) closeTips(1);
        return openScreen().getClass();
    }

    /** Taps the item of an open picker that shows the text. */
    private void tapItem(String text) {
        for (Label label : findAll(Label.class)) {
            if (label.getText().toString().equals(text)) {
                tap(device, label.getParent());
                return;
            }
        }
        throw new AssertionError("\"" + text + "\" is not shown");
    }

    /** Stops the first vehicle on the map with the traffic tool: its button, Stop, then a tap on the vehicle. */
    private RoadAgent stopAVehicle() {
        tap(device, se.nornevan.software.trafficbuilder.view.ingame.MainMenuPanel.class, "trafficLightButton");
        closeTips(120);
        tap(device, NodeOptionsPanel.class, "stopButton");
        closeTips(120);
        assertEquals(SignalToggleState.class, openScreen().getClass());
        return stopNextVehicle();
    }

    /** With the Stop tool open, taps the first vehicle past x -150 that is not stopped; waits at most FRAMES for one. */
    private RoadAgent stopNextVehicle() {
        RoadAgent vehicle = null;
        for (int i = 0; i < FRAMES && vehicle == null; i++) {
            device.frame();
            for (Object o : model().getSignals()) {
                if (((RoadAgent) o).getX() > -150f && !((RoadAgent) o).isBraking()) vehicle = (RoadAgent) o;
            }
        }
        tapOnMap(vehicle.getX(), vehicle.getY());
        return vehicle;
    }

    /**
     * From the main menu's Build: a new map with three roads meeting at a junction (a tap on a road
     * opens its panel, a tap away from it closes the panel), a light on the junction and a prop,
     * set in its map settings to the world category and left-hand traffic, and saved; then played
     * in Score counter until its time runs out.
     */
    @Test
    public void mapBuiltInTheEditorIsSavedAndPlayed() throws IOException {
        openNewMapInTheEditor();

        tap(device, LaneToolbar.class, "laneButton");
        closeTips(60);
        tap(device, ToolOptionsPanel.class, "actionButton");
        device.frames(30);
        tapItem(Strings.get("blop_straight"));
        device.frames(30);
        float[][] roads = {{-200, 0, 0, 0}, {0, 0, 200, 0}, {0, 0, 150, -250}};
        for (float[] road : roads) {
            tapOnMap(road[0], road[1]);
            device.frames(10);
            tapOnMap(road[2], road[3]);
            device.frames(10);
            tap(device, SignalControlPanel.class, "primaryButton");
            device.frames(30);
        }
        device.back();
        closeTips(60);
        tapOnMap(-100, 0);
        closeTips(60);
        assertEquals(PairEditState.class, openScreen().getClass());
        tapOnMap(-100, 150);
        closeTips(60);
        assertEquals(EditorState.class, openScreen().getClass());
        tapOnMap(0, 0);
        closeTips(60);
        Actor signals = (Actor) Start.field(find(NodePropertiesPanel.class), "primaryToggle");
        tap(device, signals);
        device.frames(30);
        tap(device, ((Actor[]) Start.field(signals, "items"))[0]);
        device.frames(30);
        device.back();
        closeTips(60);
        placePropAt(-100, 120);

        tap(device, GameMenu.class, "mapSettingsButton");
        closeTips(60);
        tap(device, MapSettingsPanel.class, "gameModeButton");
        closeTips(60);
        tap(device, (Actor) Start.field(Start.field(find(GameSettingsPanel.class), "densitySlider"), "minusButton"));
        closeTips(30);
        device.back();
        closeTips(30);
        tap(device, MapSettingsPanel.class, "generalButton");
        closeTips(60);
        Actor drivingSide = (Actor) Start.field(find(TrafficSettingsPanel.class), "directionGroup");
        tap(device, drivingSide);
        device.frames(30);
        tap(device, ((Actor[]) Start.field(drivingSide, "items"))[1]);
        closeTips(30);
        assertFalse(model().getViewport().isRightHandTraffic());
        device.back();
        closeTips(30);
        device.back();
        closeTips(30);
        tap(device, GameMenu.class, "menuButton");
        closeTips(60);
        tap(device, InGameMenu.class, "saveButton");
        closeTips(60);
        tap(device, InGameMenu.class, "continueButton");
        closeTips(60);

        TrafficModel saved = SimulationFrames.newModel();
        assertTrue(MapStorage.loadMap(saved, model().getCurrentMap()));
        assertEquals(3, saved.getSegments().size());
        assertEquals(1, saved.getExtras().size());
        assertEquals(GameMode2.WORLD, saved.getViewport().getRegion());
        assertFalse(saved.getViewport().isRightHandTraffic());
        assertTrue(saved.getVehicles().stream().anyMatch(node -> ((PathNode) node).isLightControlled()));

        tap(device, GameMenu.class, "playButton");
        closeTips(120);
        tapText(device, Strings.get("gm_scorecounter"));
        assertEquals(ScoreGoalState.class, playUntil(ScoreGoalState.class));
        closeTips(60);
        assertNotNull("the speed bar is not shown", find(SpeedBar.class));
        assertTrue("no vehicle came", vehicleComes());
        assertEquals(PlayState.class, playUntil(PlayState.class));
    }

    /** A tap on a prop placed in the editor opens its properties, which stay open. */
    @Test
    public void tapOnAPlacedPropOpensItsProperties() {
        openNewMapInTheEditor();
        placePropAt(-100, 120);

        tapOnMap(-100, 120);
        closeTips(60);
        assertEquals(PropertyEditState.class, openScreen().getClass());
        assertNotNull("the prop's properties are not shown", find(ModelPropView.class));
    }

    /** The decoration tool's prop placed at x, y on the map; back then leaves the tool. */
    private void placePropAt(float x, float y) {
        tap(device, LaneToolbar.class, "decorationButton");
        closeTips(60);
        tapOnMap(x, y);
        closeTips(60);
        device.back();
        closeTips(60);
    }

    /** From the main menu's Build, a new map opened in the editor. */
    private void openNewMapInTheEditor() {
        device.frames(30);
        tap(device, MainMenuPanel.class, "buildButton");
        runUntilOpen(device, "app.screen.MapListScreen");
        device.frames(30);
        tap(device, (Actor) Start.field(Start.field(find(MapBrowserPanel.class), "toolBar"), "newMapButton"));
        assertEquals(EditorState.class, playUntil(EditorState.class));
        closeTips(300);
    }

    /**
     * In Reach goal and High score a vehicle that passes the level's light, switched to green,
     * scores one; leaving the High score run saves its score on the server.
     */
    @Test
    public void aVehiclePassingTheLightScores() {
        openLevel(1);
        long mapId = 0;
        int score = 0;
        for (String mode : new String[] {"reachGoalButton", "highScoreButton"}) {
            tap(device, HighScoreInfoPanel.class, mode);
            closeTips(600);
            TrafficLightPoint point = (TrafficLightPoint) model().getLightControllers().get(0);
            for (int i = 0; i < 3 * FRAMES && model().getTicker().getScore() == 0; i++) {
                if (i % 30 == 0 && point.getTrafficLight().isWaiting()) tapOnMap(point.getX(), point.getY());
                closeTips(1);
            }
            assertEquals(1, model().getTicker().getScore());
            mapId = HighscoreSubmitter.getMapId(model().getListener());
            device.back();
            runUntilOpen(device, PauseState.class.getName());
            device.frames(30);
            score = model().getTicker().getScore();
            tap(device, IngameMenuPanel.class, "exitButton");
            runUntilOpen(device, "app.screen.MapMenuScreen");
            device.frames(30);
        }

        assertEquals(score, serverScores(mapId).get(0).getScore());
    }

    /**
     * The pause menu's settings open Gameplay, Accounts (and from its list the device's account)
     * and Notifications; back returns to the settings, then to the game, which goes on.
     */
    @Test
    public void inGameSettingsOpenTheirScreens() {
        openLevel(0);
        tap(device, HighScoreInfoPanel.class, "reachGoalButton");
        closeTips(600);
        tapInPauseMenu("settingsButton");
        runUntilOpen(device, DebugMenuScreen.class.getName());
        String[][] rows = {{"gameplayButton", SignalScreen.class.getName()},
                {"accountsButton", LoginScreen.class.getName()},
                {"notificationsButton", app.screen2.NotificationScreen.class.getName()}};
        for (String[] row : rows) {
            device.frames(30);
            tap(device, SettingsDialog.class, row[0]);
            assertEquals(row[1], runUntilOpen(device, row[1]));
            device.frames(30);
            if (row[0].equals("accountsButton")) {
                tap(device, AccountsScreen.class, "currentAccountRow");
                assertEquals(AccountScreen.class.getName(), runUntilOpen(device, AccountScreen.class.getName()));
                for (int i = 0; i < FRAMES && find(AccountPanel.class) == null; i++) device.frame();
                assertNotNull("the account is not shown", find(AccountPanel.class));
                device.back();
                runUntilOpen(device, row[1]);
                device.frames(30);
            }
            device.back();
            assertEquals(DebugMenuScreen.class.getName(), runUntilOpen(device, DebugMenuScreen.class.getName()));
        }
        device.frames(30);
        tapInPauseMenu("continueButton");
        assertEquals(SpeedAdjustState.class.getName(), runUntilOpen(device, SpeedAdjustState.class.getName()));
        long time = model().getClock().getTime();
        device.frames(120);
        assertTrue(model().getClock().getTime() > time);
    }

    /** A tap on the level's light switches it. */
    private void tapSwitchesTheLight() {
        TrafficLightPoint point = (TrafficLightPoint) model().getLightControllers().get(0);
        boolean green = point.getTrafficLight().isGreen();

        tapOnMap(point.getX(), point.getY());
        device.frames(120);

        assertEquals(!green, point.getTrafficLight().isGreen());
    }

    /** Taps the map at a point of the world, where the in-game view shows it. */
    private void tapOnMap(float x, float y) {
        AbstractMapView view = ((GameStage) Start.field(openScreen(IngameScreen.class), "stage")).getIngameView();
        Vector2 onScreen = Start.stage().stageToScreenCoordinates(view.localToStageCoordinates(new Vector2(
                view.getProjection().toStageXFlipped(x, y), view.getProjection().toStageYFlipped(x, y))));
        device.tap(onScreen.x, onScreen.y);
    }
}
