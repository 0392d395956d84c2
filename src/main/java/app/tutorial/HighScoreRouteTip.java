/*
 * Shows the high-score route tutorial text at the popup centre when the base SubScreen check
 * passes and the mode is HIGH_SCORE. It is keyed to the highScoreTutShown value from GameSettings.
 * It leads on to LightControlsTip, which continues to MapControlsTip and TrafficCategoryTip, and
 * relayout re-centres the dialog.
 */
package app.tutorial;

import app.compile.SubScreen;
import app.traffic.GameMode;
import app.traffic.TrafficModel;
import norverix.Strings;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;

public class HighScoreRouteTip extends SubScreen {

    public HighScoreRouteTip(TrafficModel owner, AbstractMapView mapView) {
        super(GameSettings.getInstance().highScoreTutShown, owner, mapView);
    }

    @Override
    public void onEnter(Object extra) {
        super.onEnter(extra);

        if (shouldExit()) {
            popup.showMessageAt(Strings.get("tut_tr_hs"), popup.getWidth() / 2, popup.getHeight() / 2, this);
        }
    }

    @Override
    public Class nextScreenClass() {
        return LightControlsTip.class;
    }

    @Override
    public boolean shouldExit() {
        return super.shouldExit() && owner.getGameMode() == GameMode.HIGH_SCORE;
    }

    @Override
    public void onRelayout() {
        popup.placeDialog(popup.getWidth() / 2, popup.getHeight() / 2);
    }
}
