package app.tutorial;

import ingame.input.Tutorial;
import app.traffic.TrafficModel;
import norverix.Strings;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;

/**
 * Centred message tip with no mode check. It leads on to TrafficCategoryTip.
 */
public class MapControlsTip extends Tutorial {

    public MapControlsTip(TrafficModel owner, AbstractMapView mapView) {
        super(GameSettings.getInstance().mapCtrlTutShown, owner, mapView);
    }

    @Override
    public void enter(Object extra) {
        super.enter(extra);

        if (isActive()) {
            arrowPopup.showMessageAt(Strings.get("tut_map_controls"), arrowPopup.getWidth() / 2, arrowPopup.getHeight() / 2, this);
        }
    }

    @Override
    public Class getNextTip() {
        return TrafficCategoryTip.class;
    }

    @Override
    public void positionHint() {
        // With no widget to point at, repositioning just recentres the dialog.
        arrowPopup.placeDialog(arrowPopup.getWidth() / 2, arrowPopup.getHeight() / 2);
    }
}
