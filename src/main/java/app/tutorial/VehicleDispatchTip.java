/*
 * Shows the vehicle dispatch tutorial in REACH_GOAL mode, keyed to tcVehDispTutShown. The message
 * sits at the popup centre with an arrow to the centre of the VehicleDispatchPanel.
 * ReachGoalTimeTip follows it, so these two tips run in sequence for that mode.
 */
package app.tutorial;

import com.badlogic.gdx.scenes.scene2d.Actor;

import app.game.GameMath;
import app.compile.SubScreen;
import app.traffic.GameMode;
import app.traffic.TrafficModel;
import norverix.Strings;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;
import se.nornevan.software.trafficbuilder.view.ingame.VehicleDispatchPanel;

public class VehicleDispatchTip extends SubScreen {

    public VehicleDispatchTip(TrafficModel owner, AbstractMapView mapView) {
        super(GameSettings.getInstance().tcVehDispTutShown, owner, mapView);
    }

    @Override
    public void onEnter(Object extra) {
        super.onEnter(extra);

        if (shouldExit()) {
            popup.showMessageAt(Strings.get("tut_tcVehDisp"), popup.getWidth() / 2, popup.getHeight() / 2, this);
            // Relayout is called immediately so the arrow is drawn together with the message.
            onRelayout();
        }
    }

    @Override
    public Class nextScreenClass() {
        return ReachGoalTimeTip.class;
    }

    @Override
    public boolean shouldExit() {
        return super.shouldExit() && owner.getGameMode() == GameMode.REACH_GOAL;
    }

    @Override
    public void onRelayout() {
        Actor mapDialog = tableLayer.findOrCreate(VehicleDispatchPanel.class);
        // For example, a panel at absolute (20, 100) sized 200 by 80 gives an arrow target of
        // (120, 140).
        float y1 = GameMath.absoluteY(mapDialog) + mapDialog.getHeight() / 2;
        float x1 = GameMath.absoluteX(mapDialog) + mapDialog.getWidth() / 2;
        popup.showArrowTo(popup.getWidth() / 2, popup.getHeight() / 2, x1, y1);
    }
}
