package app.tutorial;

import ingame.input.Tutorial;
import app.traffic.GameMode;
import app.traffic.TrafficModel;
import norverix.Strings;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;

/**
 * Centred message tip for REACH_GOAL mode with no target widget. It continues to LightControlsTip.
 */
public class ReachGoalRouteTip extends Tutorial {

    public ReachGoalRouteTip(TrafficModel owner, AbstractMapView mapView) {
        super(GameSettings.getInstance().classicTutShown, owner, mapView);
    }

    @Override
    public void enter(Object extra) {
        super.enter(extra);

        if (isActive()) {
            arrowPopup.showMessageAt(Strings.get("tut_tr_c"), arrowPopup.getWidth() / 2, arrowPopup.getHeight() / 2, this);
        }
    }

    @Override
    public Class getNextTip() {
        return LightControlsTip.class;
    }

    @Override
    public boolean isActive() {
        return super.isActive() && owner.getGameMode() == GameMode.REACH_GOAL;
    }

    @Override
    public void positionHint() {
        // With no widget to point at, repositioning just recentres the dialog.
        arrowPopup.placeDialog(arrowPopup.getWidth() / 2, arrowPopup.getHeight() / 2);
    }
}
