package app.tutorial;

import com.badlogic.gdx.scenes.scene2d.Actor;

import app.game.GameMath;
import app.traffic.TrafficModel;
import ingame.input.Tutorial;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;
import se.nornevan.software.trafficbuilder.view.ingame.TrafficLightMenuPanel;
import norverix.Strings;

/**
 * Points the player at the connected button of the traffic light menu panel.
 */
public class TrafficLightButtonTutorial extends Tutorial {

    public TrafficLightButtonTutorial(TrafficModel model, AbstractMapView mapView) {
        super(GameSettings.getInstance().trafficLightBtnTutShown, model, mapView);
    }

    @Override
    public void enter(Object partner) {
        super.enter(partner);

        if (isActive()) {
            final TrafficLightMenuPanel panel = (TrafficLightMenuPanel) components.getComponent(TrafficLightMenuPanel.class);
            Actor actor = panel.getConnectedButton();
            // Vertical centre of the connected button, shared by the message and the arrow.
            float py = GameMath.absoluteY(actor) + actor.getHeight()/2;

            // Horizontal offset of ±100 from the popup centre follows getLeftHandAvailable, as in
            // positionHint.
            popup.showMessageAt(Strings.get("tut_trafficLightBtn"), popup.getWidth()/2 +
                (GameSettings.getInstance().getLeftHandAvailable() ? 100:-100), py, this);
            positionHint();
        }
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public Class getNextTip() {
        // Null ends the tip chain, so no tutorial follows this one.
        return null;
    }

    @Override
    public void positionHint() {
        final TrafficLightMenuPanel panel = (TrafficLightMenuPanel) components.getComponent(TrafficLightMenuPanel.class);
        Actor actor = panel.getConnectedButton();
        float py = GameMath.absoluteY(actor) + actor.getHeight()/2;
        float px = GameMath.absoluteX(actor) + actor.getWidth()/2;

        // Same anchor as the message, so the arrow is horizontal at the button's height.
        popup.showArrowTo(popup.getWidth()/2 +
                (GameSettings.getInstance().getLeftHandAvailable() ? 100:-100), py, px, py);
    }
}
