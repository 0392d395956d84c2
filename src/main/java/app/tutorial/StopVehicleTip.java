/*
 * Shows the stop-vehicle tutorial whenever the base SubScreen check passes, with no game mode
 * condition, keyed to stopVehTutShown. The message is level with the stop button of the
 * NodeOptionsPanel and shifted 100 units sideways from the popup centre, and a horizontal arrow
 * runs from that point to the button's centre. No tip follows this one.
 */
package app.tutorial;

import com.badlogic.gdx.scenes.scene2d.Actor;

import app.game.GameMath;
import app.compile.SubScreen;
import app.traffic.TrafficModel;
import norverix.Strings;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;
import se.nornevan.software.trafficbuilder.view.ingame.NodeOptionsPanel;

public class StopVehicleTip extends SubScreen {

    public StopVehicleTip(TrafficModel owner, AbstractMapView mapView) {
        super(GameSettings.getInstance().stopVehTutShown, owner, mapView);
    }

    @Override
    public void onEnter(Object extra) {
        super.onEnter(extra);

        if (shouldExit()) {
            final Actor btn = ((NodeOptionsPanel) tableLayer.findOrCreate(NodeOptionsPanel.class)).getStopButton();
            final float y = GameMath.absoluteY(btn) + btn.getHeight() / 2;

            // The shift is to the right when getLeftHandAvailable is true and to the left
            // otherwise; with a popup 800 wide, this gives x 500 or 300.
            final float x = popup.getWidth() / 2 + (GameSettings.getInstance().getLeftHandAvailable() ? 100 : -100);
            popup.showMessageAt(Strings.get("tut_stopVehicle"), x, y, this);
            onRelayout();
        }
    }

    @Override
    public void onLeave() {
        super.onLeave();
    }

    @Override
    public Class nextScreenClass() {
        return null;
    }

    @Override
    public void onRelayout() {
        final Actor btn = ((NodeOptionsPanel) tableLayer.findOrCreate(NodeOptionsPanel.class)).getStopButton();
        final float y = GameMath.absoluteY(btn) + btn.getHeight() / 2;
        final float x = GameMath.absoluteX(btn) + btn.getWidth() / 2;

        // The arrow starts and ends at the same y, so it is horizontal, from the message anchor to
        // the button centre.
        popup.showArrowTo(popup.getWidth() / 2 + (GameSettings.getInstance().getLeftHandAvailable() ? 100 : -100), y, x, y);
    }
}
