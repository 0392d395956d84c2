package app.tutorial;

import ingame.input.Tutorial;
import app.traffic.GameMode;
import app.traffic.TrafficModel;
import norverix.Strings;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;

/**
 * Crash tip, active in UNLIMITED and REACH_GOAL modes. It has no follow-up tip.
 */
public class CrashTip extends Tutorial {

    public CrashTip( TrafficModel owner, AbstractMapView mapView) {
        super(GameSettings.getInstance().crashTutShown, owner, mapView);
    }

    @Override
    public void enter(Object extra) {
        super.enter(extra);

        if (isActive()) {
            // The map is paused before the message appears, so traffic stands still while the tip
            // is read.
            mapView.getMap().pause();
            arrowPopup.showMessageAt(Strings.get("tut_crash"), arrowPopup.getWidth() / 2, arrowPopup.getHeight() / 2, this);
        }
    }

    @Override
    public Class getNextTip() {
        return null;
    }

    @Override
    public boolean isActive() {
        return super.isActive() && (owner.getGameMode() == GameMode.UNLIMITED || owner.getGameMode() == GameMode.REACH_GOAL);
    }

    @Override
    public void positionHint() {
        arrowPopup.placeDialog(arrowPopup.getWidth() / 2, arrowPopup.getHeight() / 2);
    }
}
