/*
 * Tutorial step that, when shouldExit() holds, shows the tut_trafficInfo message beside the node
 * options panel's info button and draws an arrow to that button, then names StopVehicleTip as the
 * next screen class. The first superclass argument is the trafficInfoTutShown field of
 * GameSettings.
 */
package app.tutorial;

import com.badlogic.gdx.scenes.scene2d.Actor;

import app.game.GameMath;
import app.traffic.TrafficModel;
import app.compile.SubScreen;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;
import se.nornevan.software.trafficbuilder.view.ingame.NodeOptionsPanel;
import norverix.Strings;

public class TrafficInfoTutorial extends SubScreen {

    public TrafficInfoTutorial (TrafficModel model, AbstractMapView mapView) {
        super(GameSettings.getInstance().trafficInfoTutShown, model, mapView);
    }

    @Override
    public void onEnter(Object partner) {
        super.onEnter(partner);

        if (shouldExit()) {
            final NodeOptionsPanel optionsPanel = (NodeOptionsPanel) tableLayer.findOrCreate(NodeOptionsPanel.class);
            Actor actor = optionsPanel.getInfoButton();
            // Vertical centre of the button in absolute coordinates; for a button at y 40 with
            // height 60 this gives 70.
            float py = GameMath.absoluteY(actor) + actor.getHeight()/2;

            popup.showMessageAt(Strings.get("tut_trafficInfo"), popup.getWidth()/2 +
                (GameSettings.getInstance().getLeftHandAvailable() ? 100:-100), py, this);
            // Draws the arrow now, from the same point the message was placed at.
            onRelayout();
        }
    }

    @Override
    public void onLeave() {
        super.onLeave();
    }

    @Override
    public Class nextScreenClass() {
        return StopVehicleTip.class;
    }

    @Override
    public void onRelayout() {
        final NodeOptionsPanel optionsPanel = (NodeOptionsPanel) tableLayer.findOrCreate(NodeOptionsPanel.class);
        Actor actor = optionsPanel.getInfoButton();
        float py = GameMath.absoluteY(actor) + actor.getHeight()/2;
        float px = GameMath.absoluteX(actor) + actor.getWidth()/2;

        popup.showArrowTo(popup.getWidth()/2 +
                (GameSettings.getInstance().getLeftHandAvailable() ? 100:-100), py, px, py);
    }
}
