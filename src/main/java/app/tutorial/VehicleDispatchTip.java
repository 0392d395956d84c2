package app.tutorial;

import com.badlogic.gdx.scenes.scene2d.Actor;

import app.game.GameMath;
import ingame.input.Tutorial;
import app.traffic.GameMode;
import app.traffic.TrafficModel;
import norverix.Strings;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;
import se.nornevan.software.trafficbuilder.view.ingame.VehicleDispatchPanel;

/**
 * Tip pointing at the vehicle dispatch panel in REACH_GOAL mode. It leads on to ReachGoalTimeTip,
 * which ends the chain.
 */
public class VehicleDispatchTip extends Tutorial {

    public VehicleDispatchTip(TrafficModel owner, AbstractMapView mapView) {
        super(GameSettings.getInstance().tcVehDispTutShown, owner, mapView);
    }

    @Override
    public void enter(Object extra) {
        super.enter(extra);

        if (isActive()) {
            arrowPopup.showMessageAt(Strings.get("tut_tcVehDisp"), arrowPopup.getWidth() / 2, arrowPopup.getHeight() / 2, this);
            positionHint();
        }
    }

    @Override
    public Class getNextTip() {
        return ReachGoalTimeTip.class;
    }

    @Override
    public boolean isActive() {
        return super.isActive() && owner.getGameMode() == GameMode.REACH_GOAL;
    }

    @Override
    public void positionHint() {
        // Needs a VehicleDispatchPanel in the context. The arrow goes from the popup centre to the
        // panel centre in absolute coordinates.
        Actor mapDialog = context.findActor(VehicleDispatchPanel.class);
        float y1 = GameMath.absoluteY(mapDialog) + mapDialog.getHeight() / 2;
        float x1 = GameMath.absoluteX(mapDialog) + mapDialog.getWidth() / 2;
        arrowPopup.showArrowTo(arrowPopup.getWidth() / 2, arrowPopup.getHeight() / 2, x1, y1);
    }
}
