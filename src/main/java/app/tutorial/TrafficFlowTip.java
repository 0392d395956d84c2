/*
 * Shows the traffic flow tutorial in SIMULATOR mode, keyed to trafficFlowTutShown. It first opens
 * the NodeOptionsPanel, then places the message level with that panel's traffic scale button,
 * offset 100 units sideways from the popup centre, and draws a horizontal arrow to the button.
 * TrafficInfoTutorial follows it.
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
import se.nornevan.software.trafficbuilder.view.ingame.NodeOptionsPanel;

public class TrafficFlowTip extends SubScreen {

    public TrafficFlowTip(TrafficModel owner, AbstractMapView mapView) {
        super(GameSettings.getInstance().trafficFlowTutShown, owner, mapView);
    }

    @Override
    public void onEnter(Object extra) {
        super.onEnter(extra);

        if (shouldExit()) {
            // The node options panel is opened before the button's position is read, so the arrow
            // points at a button on an open panel.
            tableLayer.open(NodeOptionsPanel.class);

            final Actor btn = ((NodeOptionsPanel) tableLayer.findOrCreate(NodeOptionsPanel.class)).getTrafficScaleButton();
            final float y = GameMath.absoluteY(btn) + btn.getHeight() / 2;

            // The shift is to the right when getLeftHandAvailable is true and to the left
            // otherwise, so a popup 1000 wide gives x 600 or 400.
            final float x = popup.getWidth() / 2 + (GameSettings.getInstance().getLeftHandAvailable() ? 100 : -100);
            popup.showMessageAt(Strings.get("tut_trafficFlow"), x, y, this);
            onRelayout();
        }
    }

    @Override
    public Class nextScreenClass() {
        return TrafficInfoTutorial.class;
    }

    @Override
    public boolean shouldExit() {
        return super.shouldExit() && owner.getGameMode() == GameMode.SIMULATOR;
    }

    @Override
    public void onRelayout() {
        final Actor btn = ((NodeOptionsPanel) tableLayer.findOrCreate(NodeOptionsPanel.class)).getTrafficScaleButton();
        final float y = GameMath.absoluteY(btn) + btn.getHeight() / 2;
        final float x = GameMath.absoluteX(btn) + btn.getWidth() / 2;

        // Both arrow ends share the button's centre y, so the arrow runs horizontally from the
        // message anchor to the button.
        popup.showArrowTo(popup.getWidth() / 2 + (GameSettings.getInstance().getLeftHandAvailable() ? 100 : -100), y, x, y);
    }
}
