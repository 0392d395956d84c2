/*
 * Shows the light-controls tutorial at the popup centre whenever the base SubScreen check passes,
 * with no game mode condition. It is keyed to lightCtrlTutShown and is reached from both route
 * tips and from the simulation game tip. MapControlsTip follows it.
 */
package app.tutorial;

import app.compile.SubScreen;
import app.traffic.TrafficModel;
import norverix.Strings;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;

public class LightControlsTip extends SubScreen {

    public LightControlsTip(TrafficModel owner, AbstractMapView mapView) {
        super(GameSettings.getInstance().lightCtrlTutShown, owner, mapView);
    }

    @Override
    public void onEnter(Object extra) {
        super.onEnter(extra);

        if (shouldExit()) {
            popup.showMessageAt(Strings.get("tut_light_controls"), popup.getWidth() / 2, popup.getHeight() / 2, this);
        }
    }

    @Override
    public Class nextScreenClass() {
        return MapControlsTip.class;
    }

    @Override
    public void onRelayout() {
        popup.placeDialog(popup.getWidth() / 2, popup.getHeight() / 2);
    }
}
