package se.nornevan.software.trafficbuilder.model.pathing.base;

/**
 * Marker type with no members; implementing it adds no behaviour here.
 */
public interface PathMarker {
}
