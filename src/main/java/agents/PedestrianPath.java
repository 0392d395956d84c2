/*
 * A path element that carries only pedestrian traffic: it forwards its path type to the base class
 * and reports one fixed lane type.
 */
package agents;

import se.nornevan.software.trafficbuilder.model.pathing.PathType;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;

public class PedestrianPath extends PathElement {

    /**
     * One shared array that getLaneTypes returns on every call, so every caller sees the same
     * instance.
     */
    private static final VehicleSpawner.VehicleType[] LANE_TYPES = new VehicleSpawner.VehicleType[] {
            VehicleSpawner.VehicleType.PEDESTRAIN};

    public PedestrianPath(PathType model) {
        super(model);
    }

    @Override
    public VehicleSpawner.VehicleType[] getLaneTypes() {
        return LANE_TYPES;
    }
}
