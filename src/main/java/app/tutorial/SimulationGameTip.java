package app.tutorial;

import app.compile.SubScreen;
import app.traffic.GameMode;
import app.traffic.TrafficModel;
import norverix.Strings;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;

/**
 * Centred tip requested by SimulationState after each update. It is active only in SIMULATOR mode
 * and continues to LightControlsTip.
 */
public class SimulationGameTip extends SubScreen {

    public SimulationGameTip(TrafficModel owner, AbstractMapView mapView) {
        super(GameSettings.getInstance().simulationTutShown, owner, mapView);
    }

    @Override
    public void onEnter(Object extra) {
        super.onEnter(extra);

        if (shouldExit()) {
            popup.showMessageAt(Strings.get("tut_gm_sim"), popup.getWidth() / 2, popup.getHeight() / 2, this);
        }
    }

    @Override
    public Class nextScreenClass() {
        return LightControlsTip.class;
    }

    @Override
    public boolean shouldExit() {
        return super.shouldExit() && owner.getGameMode() == GameMode.SIMULATOR;
    }

    @Override
    public void onRelayout() {
        // With no widget to point at, repositioning just recentres the dialog.
        popup.placeDialog(popup.getWidth() / 2, popup.getHeight() / 2);
    }
}
