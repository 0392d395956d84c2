/*
 * Declares an object with an id that links to, and unlinks from, a map of points, and restores
 * itself from a TypedMap.
 */
package app.trafficlight;

import app.collect2.StrictMap;
import app.collect2.TypedMap;

public interface Linkable {

    int getId();

    void link(StrictMap<Integer, TrafficLightPoint> context, TypedMap data);

    void setId(int id);

    void restore(TypedMap data);

    void unlink(StrictMap<Integer, TrafficLightPoint> context);
}
