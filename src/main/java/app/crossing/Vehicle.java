package app.crossing;

import app.collect2.StrictMap;
import app.collect2.TypedMap;

import se.nornevan.software.trafficbuilder.model.pathing.PathType;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;
import se.nornevan.software.trafficbuilder.model.pathing.base.RoadSegment;

/**
 * The train track segment. With wires enabled the track carries overhead wires, so its nodes
 * need poles; predefined wires come with the map and are kept as they are.
 */
public class Vehicle extends RoadSegment {

    /**
     * The same array instance is returned to every caller.
     */
    private static final VehicleSpawner.VehicleType[] trackTypes = new VehicleSpawner.VehicleType[] {
            VehicleSpawner.VehicleType.COMMUTER_TRAIN,
            VehicleSpawner.VehicleType.FREIGHT_TRAIN
    };

    private boolean wiresEnabled;
    private boolean predefinedWires;

    public Vehicle(PathType pathType) {
        super(pathType);
    }

    @Override
    public VehicleSpawner.VehicleType[] getLaneTypes() {
        return trackTypes;
    }

    /**
     * @return true when the nodes of this track need a wire pole
     */
    public boolean requiresPole() {
        return wiresEnabled;
    }

    public boolean isWiresEnabled() {
        return wiresEnabled;
    }

    public void setWiresEnabled(boolean wiresEnabled) {
        this.wiresEnabled = wiresEnabled;
    }

    public boolean hasPredefinedWires() {
        return predefinedWires;
    }

    public void setPredefinedWires(boolean predefinedWires) {
        this.predefinedWires = predefinedWires;
    }

    @Override
    public void link(StrictMap map, TypedMap data) {
        super.link(map, data);

        wiresEnabled = data.getBoolean("we", false);
        predefinedWires = data.getBoolean("pw", false);
    }

    @Override
    public void restore(TypedMap data) {
        super.restore(data);

        data.putIfChanged("we", wiresEnabled, false);
        data.putIfChanged("pw", predefinedWires, false);
    }
}
