package app.tutorial;

import app.traffic.GameMode;
import app.traffic.TrafficModel;
import ingame.input.Tutorial;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;
import norverix.Strings;

/**
 * Centred message with no arrow, shown only in unlimited mode.
 */
public class UnlimitedTutorial extends Tutorial {

    public UnlimitedTutorial(TrafficModel model, AbstractMapView mapView) {
        super(GameSettings.getInstance().unlimitedTutShown, model, mapView);
    }

    @Override
    public void enter(Object partner) {
        super.enter(partner);

        if (isActive()) {
            // Centred on the popup; positionHint keeps it there.
            popup.showMessageAt(Strings.get("tut_tr_u"), popup.getWidth()/2, popup.getHeight()/2, this);
        }
    }

    @Override
    public Class getNextTip() {
        return AboutScreen.class;
    }

    @Override
    public boolean isActive() {
        // In any other mode enter shows nothing.
        return super.isActive() && GameSession.getGameMode() == GameMode.UNLIMITED;
    }

    @Override
    public void positionHint() {
        popup.placeDialog(popup.getWidth()/2, popup.getHeight()/2);
    }
}
