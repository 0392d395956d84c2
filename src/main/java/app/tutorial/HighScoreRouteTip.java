package app.tutorial;

import ingame.input.Tutorial;
import app.traffic.GameMode;
import app.traffic.TrafficModel;
import norverix.Strings;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;

/**
 * Centred message tip for HIGH_SCORE mode with no target widget. It continues to LightControlsTip.
 */
public class HighScoreRouteTip extends Tutorial {

    public HighScoreRouteTip(TrafficModel owner, AbstractMapView mapView) {
        super(GameSettings.getInstance().highScoreTutShown, owner, mapView);
    }

    @Override
    public void enter(Object extra) {
        super.enter(extra);

        if (isActive()) {
            arrowPopup.showMessageAt(Strings.get("tut_tr_hs"), arrowPopup.getWidth() / 2, arrowPopup.getHeight() / 2, this);
        }
    }

    @Override
    public Class getNextTip() {
        return LightControlsTip.class;
    }

    @Override
    public boolean isActive() {
        return super.isActive() && owner.getGameMode() == GameMode.HIGH_SCORE;
    }

    @Override
    public void positionHint() {
        // With no widget to point at, repositioning just recentres the dialog.
        arrowPopup.placeDialog(arrowPopup.getWidth() / 2, arrowPopup.getHeight() / 2);
    }
}
