package se.nornevan.software.trafficbuilder.model.extra;

/**
 * Marker interface.
 */
public interface ExtraContract {

}
