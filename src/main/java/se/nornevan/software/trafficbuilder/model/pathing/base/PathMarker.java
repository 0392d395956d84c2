package se.nornevan.software.trafficbuilder.model.pathing.base;

/**
 * Marker type; its one member has a default, so implementing it adds no behaviour here.
 */
public interface PathMarker {

    /**
     * @return true when the marked path draws a polyline (overhead wires)
     */
    default boolean hasPolyline() {
        return false;
    }
}
