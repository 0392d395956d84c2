/*
 * Abstract PathNode subtype that adds no behavior; its constructor only forwards the path type.
 */
package app.actors;

import se.nornevan.software.trafficbuilder.model.pathing.PathType;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

public abstract class VehiclePath extends PathNode {

    public VehiclePath(PathType pathType) {
        super(pathType);
    }
}
