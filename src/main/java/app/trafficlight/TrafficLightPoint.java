/*
 * Places a TrafficLight on the map, either at a given position with a PathNode or at a
 * TrafficLightExtra passed to set. freeLight is null in the first constructor and pathNode in the
 * second, so callers can tell the two kinds apart. getX and getY read the inherited x and y.
 */
package app.trafficlight;

import com.badlogic.gdx.math.Vector2;

import app.traffic.Positioned;
import se.nornevan.software.trafficbuilder.model.extra.impl.TrafficLightExtra;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

public class TrafficLightPoint extends MapEntity implements Positioned {

    private final TrafficLight trafficLight;
    private final PathNode pathNode;
    private final TrafficLightExtra freeLight;

    public TrafficLightPoint(TrafficLight trafficLight, Vector2 position, PathNode pathNode) {
        this.set(position);
        this.trafficLight = trafficLight;
        this.pathNode = pathNode;
        this.freeLight = null;
    }

    public TrafficLightPoint(TrafficLight trafficLight, TrafficLightExtra freeLight) {
        this.set(freeLight);
        this.trafficLight = trafficLight;
        this.pathNode = null;
        this.freeLight = freeLight;
    }

    /**
     * Holds no changeable state of its own, since all of its fields are final.
     */
    @Override
    public void reset() {

    }

    public TrafficLightExtra getFreeLight() {
        return freeLight;
    }

    public PathNode getPathNode() {
        return pathNode;
    }

    /**
     * Returns the same light as getTrafficLight.
     */
    public TrafficLight getLightGroup() {
        return getTrafficLight();
    }

    public TrafficLight getTrafficLight() {
        return trafficLight;
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }
}
