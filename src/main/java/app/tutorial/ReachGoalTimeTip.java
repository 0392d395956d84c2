/*
 * Shows the reach-goal time tutorial in REACH_GOAL mode, keyed to tcTimeTutShown. The message sits
 * at the popup centre with an arrow pointing at the centre of the TimeBarPanel. It is reached from
 * VehicleDispatchTip and ends the chain.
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
import se.nornevan.software.trafficbuilder.view.ingame.TimeBarPanel;

public class ReachGoalTimeTip extends SubScreen {

    public ReachGoalTimeTip(TrafficModel owner, AbstractMapView mapView) {
        super(GameSettings.getInstance().tcTimeTutShown, owner, mapView);
    }

    @Override
    public void onEnter(Object extra) {
        super.onEnter(extra);

        if (shouldExit()) {
            popup.showMessageAt(Strings.get("tut_tcTime"), popup.getWidth() / 2, popup.getHeight() / 2, this);
            // Relayout is called immediately so the arrow is drawn together with the message.
            onRelayout();
        }
    }

    @Override
    public Class nextScreenClass() {
        return null;
    }

    @Override
    public boolean shouldExit() {
        return super.shouldExit() && owner.getGameMode() == GameMode.REACH_GOAL;
    }

    @Override
    public void onRelayout() {
        Actor mapDialog = tableLayer.findOrCreate(TimeBarPanel.class);
        // The arrow target is the panel's absolute centre: a panel at (0, 500) sized 400 by 20
        // gives (200, 510).
        float y1 = GameMath.absoluteY(mapDialog) + mapDialog.getHeight() / 2;
        float x1 = GameMath.absoluteX(mapDialog) + mapDialog.getWidth() / 2;
        popup.showArrowTo(popup.getWidth() / 2, popup.getHeight() / 2, x1, y1);
    }
}
