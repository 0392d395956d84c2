/*
 * A path element whose lane types are limited to commuter and freight trains, and whose limit cap
 * is set from selection callbacks.
 */
package app.crossing;

import se.nornevan.software.trafficbuilder.model.pathing.PathType;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.SelectionListener;

public class TrainRoute extends PathElement implements SelectionListener {

    private static final VehicleSpawner.VehicleType[] vTypes = new VehicleSpawner.VehicleType[] {
            VehicleSpawner.VehicleType.COMMUTER_TRAIN,
            VehicleSpawner.VehicleType.FREIGHT_TRAIN
    };

    /**
     * Starts effectively uncapped at Integer.MAX_VALUE until onSelect stores a value.
     */
    private int limit2 = Integer.MAX_VALUE;

    public TrainRoute(PathType p) {
        super(p);
    }

    @Override
    public VehicleSpawner.VehicleType[] getLaneTypes() {
        return vTypes;
    }

    @Override
    public int getLimitCap() {
         return limit2;
     }

    @Override
    public void onSelect(int data) {
        // Stored exactly as received, with no range check, before updateLimit is called.
        this.limit2 = data;

        updateLimit();
    }
}
