package app.tutorial;

import ingame.input.Tutorial;
import app.traffic.GameMode;
import app.traffic.TrafficModel;
import norverix.Strings;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;

/**
 * Centred tip requested by SimulationState after each update. It is active only in SIMULATOR mode
 * and continues to LightControlsTip.
 */
public class SimulationGameTip extends Tutorial {

    public SimulationGameTip(TrafficModel owner, AbstractMapView mapView) {
        super(GameSettings.getInstance().simulationTutShown, owner, mapView);
    }

    @Override
    public void enter(Object extra) {
        super.enter(extra);

        if (isActive()) {
            arrowPopup.showMessageAt(Strings.get("tut_gm_sim"), arrowPopup.getWidth() / 2, arrowPopup.getHeight() / 2, this);
        }
    }

    @Override
    public Class getNextTip() {
        return LightControlsTip.class;
    }

    @Override
    public boolean isActive() {
        return super.isActive() && owner.getGameMode() == GameMode.SIMULATOR;
    }

    @Override
    public void positionHint() {
        // With no widget to point at, repositioning just recentres the dialog.
        arrowPopup.placeDialog(arrowPopup.getWidth() / 2, arrowPopup.getHeight() / 2);
    }
}
