/*
 * Shows the high-score panel tutorial in HIGH_SCORE mode, keyed to highScorePanelTutShown. The
 * message sits at the popup centre with an arrow to the CurrentHighScorePanel, and the arrow is
 * redrawn on each relayout. No tip follows this one.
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
import se.nornevan.software.trafficbuilder.view.ingame.CurrentHighScorePanel;

public class HighScoreTip extends SubScreen {

    public HighScoreTip(TrafficModel owner, AbstractMapView mapView) {
        super(GameSettings.getInstance().highScorePanelTutShown, owner, mapView);
    }

    @Override
    public void onEnter(Object extra) {
        super.onEnter(extra);

        if (shouldExit()) {
            popup.showMessageAt(Strings.get("tut_highScore"), popup.getWidth() / 2, popup.getHeight() / 2, this);
            // Relayout is called right after the message so the arrow appears at once, not only
            // after a later layout change.
            onRelayout();
        }
    }

    @Override
    public Class nextScreenClass() {
        return null;
    }

    @Override
    public boolean shouldExit() {
        return super.shouldExit() && owner.getGameMode() == GameMode.HIGH_SCORE;
    }

    @Override
    public void onRelayout() {
        // Needs a CurrentHighScorePanel in the context. The arrow goes from the popup centre to the label
        // centre in absolute coordinates.
        Actor mapDialog = tableLayer.findOrCreate(CurrentHighScorePanel.class);
        // For example, a panel at absolute (300, 40) sized 120 by 30 gives an arrow target of
        // (360, 55).
        float y1 = GameMath.absoluteY(mapDialog) + mapDialog.getHeight() / 2;
        float x1 = GameMath.absoluteX(mapDialog) + mapDialog.getWidth() / 2;
        popup.showArrowTo(popup.getWidth() / 2, popup.getHeight() / 2, x1, y1);
    }
}
