/*
 * Path element whose lanes accept only bicycles: getLaneTypes always returns the same shared
 * one-entry array holding the BIKE vehicle type.
 */
package app.cyrinor;

import se.nornevan.software.trafficbuilder.model.pathing.PathType;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;

public class BikePathNode extends PathElement {
    private static final VehicleSpawner.VehicleType[] BIKE_TYPES = {VehicleSpawner.VehicleType.BIKE};


    public BikePathNode(PathType pathType) {
        super(pathType);
    }

    @Override
    public VehicleSpawner.VehicleType[] getLaneTypes() {
        return BIKE_TYPES;
    }
}
