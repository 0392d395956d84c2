package app.tutorial;

import com.badlogic.gdx.scenes.scene2d.Actor;

import app.game.GameMath;
import ingame.input.Tutorial;
import app.traffic.GameMode;
import app.traffic.TrafficModel;
import norverix.Strings;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;
import se.nornevan.software.trafficbuilder.view.ingame.NodeOptionsPanel;

/**
 * Tip pointing at the traffic scale button. It is shown only in SIMULATOR mode and leads on to
 * TrafficInfoTutorial.
 */
public class TrafficFlowTip extends Tutorial {

    public TrafficFlowTip(TrafficModel owner, AbstractMapView mapView) {
        super(GameSettings.getInstance().trafficFlowTutShown, owner, mapView);
    }

    @Override
    public void enter(Object extra) {
        super.enter(extra);

        if (isActive()) {
            // The panel is opened first so that findActor below can locate the button and read its
            // position.
            context.openPanel(NodeOptionsPanel.class);

            final Actor btn = ((NodeOptionsPanel) context.findActor(NodeOptionsPanel.class)).getTrafficScaleButton();
            final float y = GameMath.absoluteY(btn) + btn.getHeight() / 2;

            // The message sits 100 units right of the popup centre when the left-hand option is
            // available and 100 left otherwise, level with the button.
            final float x = arrowPopup.getWidth() / 2 + (GameSettings.getInstance().getLeftHandAvailable() ? 100 : -100);
            arrowPopup.showMessageAt(Strings.get("tut_trafficFlow"), x, y, this);
            positionHint();
        }
    }

    @Override
    public Class getNextTip() {
        return TrafficInfoTutorial.class;
    }

    @Override
    public boolean isActive() {
        return super.isActive() && owner.getGameMode() == GameMode.SIMULATOR;
    }

    @Override
    public void positionHint() {
        final Actor btn = ((NodeOptionsPanel) context.findActor(NodeOptionsPanel.class)).getTrafficScaleButton();
        final float y = GameMath.absoluteY(btn) + btn.getHeight() / 2;
        final float x = GameMath.absoluteX(btn) + btn.getWidth() / 2;

        // The arrow runs horizontally from the message's x at the button's height to the button
        // centre.
        arrowPopup.showArrowTo(arrowPopup.getWidth() / 2 + (GameSettings.getInstance().getLeftHandAvailable() ? 100 : -100), y, x, y);
    }
}
