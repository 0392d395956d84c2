package app.tutorial;

import com.badlogic.gdx.scenes.scene2d.Actor;

import app.game.GameMath;
import app.traffic.GameMode;
import app.traffic.TrafficModel;
import ingame.input.Tutorial;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;
import se.nornevan.software.trafficbuilder.view.ingame.TrafficLightMenuPanel;
import norverix.Strings;

/**
 * Points at the phaser button of the traffic light menu panel, only in simulator mode.
 */
public class TrafficLightCtrlTutorial extends Tutorial {

    public TrafficLightCtrlTutorial(TrafficModel model, AbstractMapView mapView) {
        super(GameSettings.getInstance().trafficLightCtrlTutShown, model, mapView);
    }

    @Override
    public void enter(Object partner) {
        super.enter(partner);

        if (isActive()) {
            final TrafficLightMenuPanel panel = (TrafficLightMenuPanel) components.getComponent(TrafficLightMenuPanel.class);
            // Same panel as TrafficLightButtonTutorial, which follows this tip.
            Actor actor = panel.getPhaserButton();
            float py = GameMath.absoluteY(actor) + actor.getHeight()/2;

            // Horizontal offset of ±100 follows getLeftHandAvailable, matching positionHint.
            popup.showMessageAt(Strings.get("tut_trafficLightCtrl"), popup.getWidth()/2 +
                    (GameSettings.getInstance().getLeftHandAvailable() ? 100:-100), py, this);
            positionHint();
        }
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public Class getNextTip() {
        return TrafficLightButtonTutorial.class;
    }

    @Override
    public boolean isActive() {
        // Outside simulator mode this reports inactive, so enter shows no message.
        return super.isActive() && GameSession.getGameMode() == GameMode.SIMULATOR;
    }

    @Override
    public void positionHint() {
        final TrafficLightMenuPanel panel = (TrafficLightMenuPanel) components.getComponent(TrafficLightMenuPanel.class);
        Actor actor = panel.getPhaserButton();
        float py = GameMath.absoluteY(actor) + actor.getHeight()/2;
        float px = GameMath.absoluteX(actor) + actor.getWidth()/2;

        popup.showArrowTo(popup.getWidth()/2 +
                (GameSettings.getInstance().getLeftHandAvailable() ? 100:-100), py, px, py);
    }
}
