/*
 * Keeps a scene2d actor array built once by the subclass, together with the traffic element it was
 * last attached to.
 */
package se.nornevan.software.trafficbuilder.model.extra;

import com.badlogic.gdx.scenes.scene2d.Actor;
import app.traffic.TrafficModel;

abstract public class ActorHolder {

    private final Actor[] actors;
    private TrafficElement element;

    public TrafficElement getElement() {
        return element;
    }

    public Actor[] getActors(){
        return actors;
    }

    public void attach(TrafficElement element, TrafficModel trafficModel) {
        this.element= element;
    }

    protected abstract Actor[] createActors();

    public ActorHolder(){
        // createActors runs inside this constructor, before subclass fields are initialized, so it
        // cannot rely on them.
        actors= createActors();
    }

}
