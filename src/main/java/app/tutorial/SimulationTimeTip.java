package app.tutorial;

import com.badlogic.gdx.scenes.scene2d.Actor;

import app.game.GameMath;
import ingame.input.Tutorial;
import app.traffic.GameMode;
import app.traffic.TrafficModel;
import norverix.Strings;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;
import se.nornevan.software.trafficbuilder.view.ingame.SpeedBar;

/**
 * Tip pointing at the speed button. It is shown only in SIMULATOR mode and ends its chain.
 */
public class SimulationTimeTip extends Tutorial {

    public SimulationTimeTip(TrafficModel owner, AbstractMapView mapView) {
        super(GameSettings.getInstance().simulationTimeTutShown, owner, mapView);
    }

    @Override
    public void enter(Object extra) {
        super.enter(extra);

        if (isActive()) {
            arrowPopup.showMessageAt(Strings.get("tut_simTime"), arrowPopup.getWidth() / 2, arrowPopup.getHeight() / 2, this);
            positionHint();
        }
    }

    @Override
    public Class getNextTip() {
        return null;
    }

    @Override
    public boolean isActive() {
        return super.isActive() && owner.getGameMode() == GameMode.SIMULATOR;
    }

    @Override
    public void positionHint() {
        // Needs a SpeedBar in the context. The arrow goes from the popup centre to the centre of
        // its speed button.
        Actor mapDialog = ((SpeedBar) context.findActor(SpeedBar.class)).getSpeedButton();
        float y1 = GameMath.absoluteY(mapDialog) + mapDialog.getHeight() / 2;
        float x1 = GameMath.absoluteX(mapDialog) + mapDialog.getWidth() / 2;
        arrowPopup.showArrowTo(arrowPopup.getWidth() / 2, arrowPopup.getHeight() / 2, x1, y1);
    }
}
