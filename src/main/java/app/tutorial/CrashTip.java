/*
 * Shows the crash tutorial message at the centre of the popup when the base SubScreen check passes
 * and the game mode is UNLIMITED or REACH_GOAL. It is keyed to the crashTutShown value from
 * GameSettings. Relayout re-centres the dialog.
 */
package app.tutorial;

import app.compile.SubScreen;
import app.traffic.GameMode;
import app.traffic.TrafficModel;
import norverix.Strings;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;

public class CrashTip extends SubScreen {

    public CrashTip( TrafficModel owner, AbstractMapView mapView) {
        super(GameSettings.getInstance().crashTutShown, owner, mapView);
    }

    @Override
    public void onEnter(Object extra) {
        super.onEnter(extra);

        if (shouldExit()) {
            // Traffic stands still while the tip is read: opening a tip pauses the time flow
            // (IngameInputHandler.navigateTo).
            popup.showMessageAt(Strings.get("tut_crash"), popup.getWidth() / 2, popup.getHeight() / 2, this);
        }
    }

    @Override
    public Class nextScreenClass() {
        // Null ends the chain: no tip follows this one.
        return null;
    }

    @Override
    public boolean shouldExit() {
        return super.shouldExit() && (owner.getGameMode() == GameMode.UNLIMITED || owner.getGameMode() == GameMode.REACH_GOAL);
    }

    @Override
    public void onRelayout() {
        popup.placeDialog(popup.getWidth() / 2, popup.getHeight() / 2);
    }
}
