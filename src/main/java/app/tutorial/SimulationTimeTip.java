/*
 * Shows the simulation time tutorial in SIMULATOR mode, keyed to simulationTimeTutShown. The
 * message sits at the popup centre with an arrow to the first button of the SpeedBar, which is
 * found or created in the table layer. No tip follows this one.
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
import se.nornevan.software.trafficbuilder.view.ingame.SpeedBar;

public class SimulationTimeTip extends SubScreen {

    public SimulationTimeTip(TrafficModel owner, AbstractMapView mapView) {
        super(GameSettings.getInstance().simulationTimeTutShown, owner, mapView);
    }

    @Override
    public void onEnter(Object extra) {
        super.onEnter(extra);

        if (shouldExit()) {
            popup.showMessageAt(Strings.get("tut_simTime"), popup.getWidth() / 2, popup.getHeight() / 2, this);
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
        return super.shouldExit() && owner.getGameMode() == GameMode.SIMULATOR;
    }

    @Override
    public void onRelayout() {
        // The arrow targets the first speed button rather than the whole bar, so the result is
        // cast to SpeedBar to reach getButton1.
        Actor mapDialog = ((SpeedBar) tableLayer.findOrCreate(SpeedBar.class)).getButton1();
        float y1 = GameMath.absoluteY(mapDialog) + mapDialog.getHeight() / 2;
        float x1 = GameMath.absoluteX(mapDialog) + mapDialog.getWidth() / 2;
        popup.showArrowTo(popup.getWidth() / 2, popup.getHeight() / 2, x1, y1);
    }
}
