/*
 * Draws an analog clock from a face image and two hand images, and turns the hands each frame to
 * the hour and minute read from the Sky it was given. Layout is turned off, so each hand is placed
 * by hand over the face's centre, and the widget takes the face's size.
 */
package app.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import app.assets.GameAssets;
import se.nornevan.software.trafficbuilder.model.environment.Sky;

public class ClockWidget extends ReactiveTable {

    private final Actor face;
    private final Actor hourHand;
    private final Actor minuteHand;
    private final Sky environment;

    public ClockWidget(Sky environment) {
        this.environment = environment;
        setLayoutEnabled(false);

        face = new Image(GameAssets.getInstance().clockFaceRegion);
        addActor(face);

        hourHand = new Image(GameAssets.getInstance().clockHandRegion);
        addActor(hourHand);
        hourHand.setHeight(10);
        // The pivot sits 2 units in from the left at the top of the hand, and the position below
        // puts that pivot on the face centre, so rotation swings the hand around the middle of the
        // face.
        hourHand.setOrigin(2, hourHand.getHeight());
        hourHand.setPosition(face.getX()+face.getWidth()/2f-hourHand.getOriginX(), face.getY()+face.getHeight()/2f-hourHand.getOriginY());

        minuteHand = new Image(GameAssets.getInstance().clockHandRegion);
        addActor(minuteHand);
        minuteHand.setHeight(20);
        minuteHand.setOrigin(2, minuteHand.getHeight());
        minuteHand.setPosition(face.getX()+face.getWidth()/2f-minuteHand.getOriginX(), face.getY()+face.getHeight()/2f-minuteHand.getOriginY());

        setSize(face.getWidth(), face.getHeight());
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        float hours = environment.getExactHour();
        // The exact minute over 60 gives a fraction of a turn: minute 15 gives 0.25, so 90
        // degrees.
        float minutes = environment.getExactMinute()/60f;
        // Hour 3 gives 3/12*360 = 90 degrees; hour 15 gives 450, which lands on the same angle.
        hourHand.setRotation((hours/12f)*360f);
        minuteHand.setRotation(minutes*360f);
    }
}
