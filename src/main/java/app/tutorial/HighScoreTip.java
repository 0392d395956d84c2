package app.tutorial;

import com.badlogic.gdx.scenes.scene2d.Actor;

import app.game.GameMath;
import ingame.input.Tutorial;
import app.traffic.GameMode;
import app.traffic.TrafficModel;
import norverix.Strings;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;
import se.nornevan.software.trafficbuilder.view.ingame.HighScoreLabel;

/**
 * Tip pointing at the high score label. It is shown only in HIGH_SCORE mode and ends its chain.
 */
public class HighScoreTip extends Tutorial {

    public HighScoreTip(TrafficModel owner, AbstractMapView mapView) {
        super(GameSettings.getInstance().highScorePanelTutShown, owner, mapView);
    }

    @Override
    public void enter(Object extra) {
        super.enter(extra);

        if (isActive()) {
            arrowPopup.showMessageAt(Strings.get("tut_highScore"), arrowPopup.getWidth() / 2, arrowPopup.getHeight() / 2, this);
            positionHint();
        }
    }

    @Override
    public Class getNextTip() {
        return null;
    }

    @Override
    public boolean isActive() {
        return super.isActive() && owner.getGameMode() == GameMode.HIGH_SCORE;
    }

    @Override
    public void positionHint() {
        // Needs a HighScoreLabel in the context. The arrow goes from the popup centre to the label
        // centre in absolute coordinates.
        Actor mapDialog = context.findActor(HighScoreLabel.class);
        float y1 = GameMath.absoluteY(mapDialog) + mapDialog.getHeight() / 2;
        float x1 = GameMath.absoluteX(mapDialog) + mapDialog.getWidth() / 2;
        arrowPopup.showArrowTo(arrowPopup.getWidth() / 2, arrowPopup.getHeight() / 2, x1, y1);
    }
}
