package app.tutorial;

import com.badlogic.gdx.scenes.scene2d.Actor;

import app.game.GameMath;
import ingame.input.Tutorial;
import app.traffic.TrafficModel;
import norverix.Strings;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;
import se.nornevan.software.trafficbuilder.view.ingame.NodeOptionsPanel;

/**
 * Tip pointing at the stop button of the node options panel. It has no mode check and no follow-up
 * tip.
 */
public class StopVehicleTip extends Tutorial {

    public StopVehicleTip(TrafficModel owner, AbstractMapView mapView) {
        super(GameSettings.getInstance().stopVehTutShown, owner, mapView);
    }

    @Override
    public void enter(Object extra) {
        super.enter(extra);

        if (isActive()) {
            // Needs a NodeOptionsPanel already in the context, since this tip does not open one.
            final Actor btn = ((NodeOptionsPanel) context.findActor(NodeOptionsPanel.class)).getStopButton();
            final float y = GameMath.absoluteY(btn) + btn.getHeight() / 2;

            // The message sits 100 units right of the popup centre when the left-hand option is
            // available and 100 left otherwise, level with the button.
            final float x = arrowPopup.getWidth() / 2 + (GameSettings.getInstance().getLeftHandAvailable() ? 100 : -100);
            arrowPopup.showMessageAt(Strings.get("tut_stopVehicle"), x, y, this);
            positionHint();
        }
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public Class getNextTip() {
        return null;
    }

    @Override
    public void positionHint() {
        final Actor btn = ((NodeOptionsPanel) context.findActor(NodeOptionsPanel.class)).getStopButton();
        final float y = GameMath.absoluteY(btn) + btn.getHeight() / 2;
        final float x = GameMath.absoluteX(btn) + btn.getWidth() / 2;

        // The arrow runs horizontally from the message's x at the button's height to the button
        // centre.
        arrowPopup.showArrowTo(arrowPopup.getWidth() / 2 + (GameSettings.getInstance().getLeftHandAvailable() ? 100 : -100), y, x, y);
    }
}
