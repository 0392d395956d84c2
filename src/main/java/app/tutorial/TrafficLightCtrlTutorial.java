/*
 * Tutorial step for the traffic light menu panel's phaser button: when shouldExit() holds it shows
 * the tut_trafficLightCtrl message level with that button and an arrow pointing at it. It names
 * TrafficLightButtonTutorial as its next screen class, linking the two steps.
 */
package app.tutorial;

import com.badlogic.gdx.scenes.scene2d.Actor;

import app.game.GameMath;
import app.traffic.GameMode;
import app.traffic.TrafficModel;
import app.compile.SubScreen;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;
import se.nornevan.software.trafficbuilder.view.ingame.TrafficLightMenuPanel;
import norverix.Strings;

public class TrafficLightCtrlTutorial extends SubScreen {

    public TrafficLightCtrlTutorial(TrafficModel model, AbstractMapView mapView) {
        super(GameSettings.getInstance().trafficLightCtrlTutShown, model, mapView);
    }

    @Override
    public void onEnter(Object partner) {
        super.onEnter(partner);

        if (shouldExit()) {
            final TrafficLightMenuPanel panel = (TrafficLightMenuPanel) tableLayer.findOrCreate(TrafficLightMenuPanel.class);
            Actor actor = panel.getPhaserButton();
            // Computed before the message is shown so the message sits level with the button.
            float py = GameMath.absoluteY(actor) + actor.getHeight()/2;

            // Horizontal offset of ±100 follows getLeftHandAvailable, matching onRelayout.
            popup.showMessageAt(Strings.get("tut_trafficLightCtrl"), popup.getWidth()/2 +
                    (GameSettings.getInstance().getLeftHandAvailable() ? 100:-100), py, this);
            onRelayout();
        }
    }

    @Override
    public void onLeave() {
        super.onLeave();
    }

    @Override
    public Class nextScreenClass() {
        return TrafficLightButtonTutorial.class;
    }

    @Override
    public boolean shouldExit() {
        // Adds a game mode test to the superclass check: outside GameMode.SIMULATOR this returns
        // false, so onEnter shows neither message nor arrow.
        return super.shouldExit() && owner.getGameMode() == GameMode.SIMULATOR;
    }

    @Override
    public void onRelayout() {
        final TrafficLightMenuPanel panel = (TrafficLightMenuPanel) tableLayer.findOrCreate(TrafficLightMenuPanel.class);
        Actor actor = panel.getPhaserButton();
        float py = GameMath.absoluteY(actor) + actor.getHeight()/2;
        float px = GameMath.absoluteX(actor) + actor.getWidth()/2;

        // The arrow runs from the message point to the button centre px; both ends share py, the
        // button's absolute vertical centre.
        popup.showArrowTo(popup.getWidth()/2 +
                (GameSettings.getInstance().getLeftHandAvailable() ? 100:-100), py, px, py);
    }
}
