/*
 * Tutorial step that, when shouldExit() holds, shows the tut_trafficLightBtn message beside the
 * connected button of the traffic light menu panel and draws an arrow to it. Unlike the steps
 * around it, its nextScreenClass() gives null instead of a class.
 */
package app.tutorial;

import com.badlogic.gdx.scenes.scene2d.Actor;

import app.game.GameMath;
import app.traffic.TrafficModel;
import app.compile.SubScreen;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;
import se.nornevan.software.trafficbuilder.view.ingame.TrafficLightMenuPanel;
import norverix.Strings;

public class TrafficLightButtonTutorial extends SubScreen {

    public TrafficLightButtonTutorial(TrafficModel model, AbstractMapView mapView) {
        super(GameSettings.getInstance().trafficLightBtnTutShown, model, mapView);
    }

    @Override
    public void onEnter(Object partner) {
        super.onEnter(partner);

        if (shouldExit()) {
            final TrafficLightMenuPanel panel = (TrafficLightMenuPanel) tableLayer.findOrCreate(TrafficLightMenuPanel.class);
            Actor actor = panel.getConnectedButton();
            float py = GameMath.absoluteY(actor) + actor.getHeight()/2;

            // Horizontal offset of ±100 from the popup centre follows getLeftHandAvailable, as in
            // onRelayout.
            popup.showMessageAt(Strings.get("tut_trafficLightBtn"), popup.getWidth()/2 +
                (GameSettings.getInstance().getLeftHandAvailable() ? 100:-100), py, this);
            // Repeats the panel lookup and draws the arrow, the same way later relayouts do.
            onRelayout();
        }
    }

    @Override
    public void onLeave() {
        super.onLeave();
    }

    @Override
    public Class nextScreenClass() {
        return null;
    }

    @Override
    public void onRelayout() {
        final TrafficLightMenuPanel panel = (TrafficLightMenuPanel) tableLayer.findOrCreate(TrafficLightMenuPanel.class);
        Actor actor = panel.getConnectedButton();
        float py = GameMath.absoluteY(actor) + actor.getHeight()/2;
        float px = GameMath.absoluteX(actor) + actor.getWidth()/2;

        // The arrow starts at the message point and ends at the button centre, both at height py,
        // so it is horizontal; with popup width 800 and getLeftHandAvailable() true it starts at x
        // 500, otherwise at x 300.
        popup.showArrowTo(popup.getWidth()/2 +
                (GameSettings.getInstance().getLeftHandAvailable() ? 100:-100), py, px, py);
    }
}
