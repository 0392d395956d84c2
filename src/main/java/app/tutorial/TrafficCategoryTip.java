/*
 * Shows the traffic category tutorial whenever the base SubScreen check passes, keyed to
 * handleTrafficTutShown. The message is level with the MainMenuPanel button returned by
 * getMopTrafficButton and offset 100 units sideways from the popup centre, with a horizontal arrow
 * to that button. It follows MapControlsTip and leads to TrafficLightHighlightTutorial.
 */
package app.tutorial;

import com.badlogic.gdx.scenes.scene2d.Actor;

import app.game.GameMath;
import app.compile.SubScreen;
import app.traffic.TrafficModel;
import norverix.Strings;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;
import se.nornevan.software.trafficbuilder.view.ingame.MainMenuPanel;

public class TrafficCategoryTip extends SubScreen {

    public TrafficCategoryTip(TrafficModel owner, AbstractMapView mapView) {
        super(GameSettings.getInstance().handleTrafficTutShown, owner, mapView);
    }

    @Override
    public void onEnter(Object extra) {
        super.onEnter(extra);

        if (shouldExit()) {
            final Actor btn = ((MainMenuPanel) tableLayer.findOrCreate(MainMenuPanel.class)).getMopTrafficButton();

            final float y = GameMath.absoluteY(btn) + btn.getHeight() / 2;
            // The message is shifted right by 100 when getLeftHandAvailable is true and left by
            // 100 otherwise, so a popup 600 wide gives x 400 or 200.
            final float x = popup.getWidth() / 2 + (GameSettings.getInstance().getLeftHandAvailable() ? 100 : -100);

            popup.showMessageAt(Strings.get("tut_trafficCat"), x, y, this);
            onRelayout();
        }
    }

    @Override
    public void onLeave() {
        super.onLeave();
    }

    @Override
    public Class nextScreenClass() {
        return TrafficLightHighlightTutorial.class;
    }

    @Override
    public void onRelayout() {
        final Actor btn = ((MainMenuPanel) tableLayer.findOrCreate(MainMenuPanel.class)).getMopTrafficButton();

        final float y = GameMath.absoluteY(btn) + btn.getHeight() / 2;
        final float x = GameMath.absoluteX(btn) + btn.getWidth() / 2;

        // The start x repeats the offset used for the message so the arrow leaves from the message
        // anchor; sharing y keeps the arrow horizontal.
        popup.showArrowTo(popup.getWidth() / 2 + (GameSettings.getInstance().getLeftHandAvailable() ? 100 : -100), y, x, y);
    }
}
