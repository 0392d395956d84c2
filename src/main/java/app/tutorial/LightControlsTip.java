package app.tutorial;

import ingame.input.Tutorial;
import app.traffic.TrafficModel;
import norverix.Strings;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;

/**
 * Centred message tip with no mode check. The chain continues through MapControlsTip to
 * TrafficCategoryTip.
 */
public class LightControlsTip extends Tutorial {

    public LightControlsTip(TrafficModel owner, AbstractMapView mapView) {
        super(GameSettings.getInstance().lightCtrlTutShown, owner, mapView);
    }

    @Override
    public void enter(Object extra) {
        super.enter(extra);

        if (isActive()) {
            arrowPopup.showMessageAt(Strings.get("tut_light_controls"), arrowPopup.getWidth() / 2, arrowPopup.getHeight() / 2, this);
        }
    }

    @Override
    public Class getNextTip() {
        return MapControlsTip.class;
    }

    @Override
    public void positionHint() {
        // With no widget to point at, repositioning just recentres the dialog.
        arrowPopup.placeDialog(arrowPopup.getWidth() / 2, arrowPopup.getHeight() / 2);
    }
}
