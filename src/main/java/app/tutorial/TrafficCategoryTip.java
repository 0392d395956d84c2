package app.tutorial;

import com.badlogic.gdx.scenes.scene2d.Actor;

import app.game.GameMath;
import ingame.input.Tutorial;
import app.traffic.TrafficModel;
import norverix.Strings;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;
import se.nornevan.software.trafficbuilder.view.ingame.MainMenuPanel;

/**
 * Tip pointing at the traffic button of the main menu. It has no mode check, so it appears in
 * every game mode, and it continues to TrafficLightHighlightTutorial.
 */
public class TrafficCategoryTip extends Tutorial {

    public TrafficCategoryTip(TrafficModel owner, AbstractMapView mapView) {
        super(GameSettings.getInstance().handleTrafficTutShown, owner, mapView);
    }

    @Override
    public void enter(Object extra) {
        super.enter(extra);

        if (isActive()) {
            final Actor btn = ((MainMenuPanel) context.findActor(MainMenuPanel.class)).getMopTrafficButton();

            final float y = GameMath.absoluteY(btn) + btn.getHeight() / 2;
            // The message sits 100 units off the popup centre horizontally, right when the
            // left-hand option is available and left otherwise. It is level with the button, e.g.
            // popup width 800 gives x 500 or 300.
            final float x = arrowPopup.getWidth() / 2 + (GameSettings.getInstance().getLeftHandAvailable() ? 100 : -100);

            arrowPopup.showMessageAt(Strings.get("tut_trafficCat"), x, y, this);
            positionHint();
        }
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public Class getNextTip() {
        return TrafficLightHighlightTutorial.class;
    }

    @Override
    public void positionHint() {
        final Actor btn = ((MainMenuPanel) context.findActor(MainMenuPanel.class)).getMopTrafficButton();

        final float y = GameMath.absoluteY(btn) + btn.getHeight() / 2;
        final float x = GameMath.absoluteX(btn) + btn.getWidth() / 2;

        // The arrow runs horizontally from the message's x at the button's height to the button
        // centre.
        arrowPopup.showArrowTo(arrowPopup.getWidth() / 2 + (GameSettings.getInstance().getLeftHandAvailable() ? 100 : -100), y, x, y);
    }
}
