/*
 * Tutorial step that, when shouldExit() holds, shows the tut_trafficLightHighlight message next to
 * the main menu panel's traffic light button, points an arrow at it and switches the map's
 * highlight and dimming on; leaving the step switches both off. The next screen class depends on
 * the game mode.
 */
package app.tutorial;

import com.badlogic.gdx.scenes.scene2d.Actor;

import app.game.GameMath;
import app.traffic.GameMode;
import app.traffic.TrafficModel;
import app.compile.SubScreen;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;
import se.nornevan.software.trafficbuilder.view.ingame.MainMenuPanel;
import norverix.Strings;

public class TrafficLightHighlightTutorial extends SubScreen {

    public TrafficLightHighlightTutorial(TrafficModel model, AbstractMapView mapView) {
        super(GameSettings.getInstance().trafficHighlightTutShown, model, mapView);
    }

    @Override
    public void onEnter(Object partner) {
        super.onEnter(partner);

        if (shouldExit()) {
            final MainMenuPanel panel = (MainMenuPanel) tableLayer.findOrCreate(MainMenuPanel.class);
            Actor actor = panel.getTrafficLightButton();
            float py = GameMath.absoluteY(actor) + actor.getHeight()/2;

            popup.showMessageAt(Strings.get("tut_trafficLightHighlight"), popup.getWidth()/2 +
                (GameSettings.getInstance().getLeftHandAvailable() ? 100:-100), py, this);

            // Force highlight on
            mapView.getMap().setHighlightEnabled(true);
            mapView.getMap().setDimmingEnabled(true);

            // Draws the arrow after the map state changes, using the same horizontal offset as the
            // message.
            onRelayout();
        }
    }

    @Override
    public void onLeave() {
        super.onLeave();
        // Both flags are turned off here whether or not onEnter turned them on, and only after the
        // superclass has left.
        mapView.getMap().setHighlightEnabled(false);
        mapView.getMap().setDimmingEnabled(false);
    }

    @Override
    public Class nextScreenClass() {
        // Each handled mode maps to its own tip: SIMULATOR to SimulationTimeTip, REACH_GOAL to
        // VehicleDispatchTip, HIGH_SCORE to HighScoreTip; any other mode, such as UNLIMITED, gets
        // null.
        if (owner.getGameMode() == GameMode.SIMULATOR) {
            return SimulationTimeTip.class;
        }

        if (owner.getGameMode() == GameMode.REACH_GOAL) {
            return VehicleDispatchTip.class;
        }

        if (owner.getGameMode() == GameMode.HIGH_SCORE) {
            return HighScoreTip.class;
        }

        return null;
    }

    @Override
    public void onRelayout() {
        final MainMenuPanel panel = (MainMenuPanel) tableLayer.findOrCreate(MainMenuPanel.class);
        Actor actor = panel.getTrafficLightButton();
        float py = GameMath.absoluteY(actor) + actor.getHeight()/2;
        float px = GameMath.absoluteX(actor) + actor.getWidth()/2;

        popup.showArrowTo(popup.getWidth()/2 +
                (GameSettings.getInstance().getLeftHandAvailable() ? 100:-100), py, px, py);
    }
}
