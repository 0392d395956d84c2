/*
 * Tutorial step limited to GameMode.UNLIMITED that puts the tut_tr_u message in the middle of the
 * popup, with no arrow, and names LightControlsTip as the next screen class.
 */
package app.tutorial;

import app.traffic.GameMode;
import app.traffic.TrafficModel;
import app.compile.SubScreen;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;
import norverix.Strings;

public class UnlimitedTutorial extends SubScreen {

    public UnlimitedTutorial(TrafficModel model, AbstractMapView mapView) {
        super(GameSettings.getInstance().unlimitedTutShown, model, mapView);
    }

    @Override
    public void onEnter(Object partner) {
        super.onEnter(partner);

        if (shouldExit()) {
            // Centred on the popup; onRelayout keeps it there.
            popup.showMessageAt(Strings.get("tut_tr_u"), popup.getWidth()/2, popup.getHeight()/2, this);
        }
    }

    @Override
    public Class nextScreenClass() {
        return LightControlsTip.class;
    }

    @Override
    public boolean shouldExit() {
        // Outside UNLIMITED mode this returns false even when the superclass check passes, so
        // onEnter shows nothing.
        return super.shouldExit() && owner.getGameMode() == GameMode.UNLIMITED;
    }

    @Override
    public void onRelayout() {
        // Recentres on each relayout; a popup 800 wide and 480 high puts the dialog at 400, 240.
        popup.placeDialog(popup.getWidth()/2, popup.getHeight()/2);
    }
}
