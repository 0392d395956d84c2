/*
 * Holds one list per vehicle type, matched by identity against the array passed to reset.
 * TrafficRouter stores each node's weighted route options here and reads them back when picking a
 * step.
 */
package app.traffic.lanes;

import java.util.List;

import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;

public class NodeListMap {

    private VehicleSpawner.VehicleType[] nodes;
    private List[] lists;

    public NodeListMap() {
        super();
    }

    /**
     * Returns null for an unknown type or for one whose list is not set; reset must run first.
     */
    public List getList(VehicleSpawner.VehicleType vehicleType) {
        for (int i = 0; i < this.nodes.length; i++) {
            if (this.nodes[i] == vehicleType) {
                return this.lists[i];
            }
        }
        return null;
    }

    public void setList(List list, VehicleSpawner.VehicleType vehicleType) {
        int laneIndex = -1;
        for (int i = 0; i < this.nodes.length; i++) {
            if (this.nodes[i] == vehicleType) {
                laneIndex = i;
                break;
            }
        }
        // Types missing from the reset array are ignored without error.
        if (laneIndex == -1) {
            return;
        }
        lists[laneIndex] = list;
    }

    public void reset(VehicleSpawner.VehicleType[] vehicleTypes) {
        this.nodes = vehicleTypes;
        this.lists = new List[vehicleTypes.length];
    }

}
