package se.nornevan.software.trafficbuilder.model.extra;

/**
 * An abstract class with no members, so it adds no state or behaviour.
 */
public abstract class ExtraBaseY {

}
