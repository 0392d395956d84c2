/*
 * Path element that allows only boat traffic: getLaneTypes always returns the same shared
 * one-entry array holding BOAT, so callers must not modify it.
 */
package app.actors;

import se.nornevan.software.trafficbuilder.model.pathing.PathType;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;

public class BoatPathSegment extends PathElement {
    private static final VehicleSpawner.VehicleType[] BOAT_TYPES = new VehicleSpawner.VehicleType[]{VehicleSpawner.VehicleType.BOAT};

    public BoatPathSegment(PathType model) {
        super(model);
    }

    @Override
    public VehicleSpawner.VehicleType[] getLaneTypes() {
        return BOAT_TYPES;
    }
}
