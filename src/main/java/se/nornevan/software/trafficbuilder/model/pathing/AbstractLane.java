/*
 * Declares an empty abstract class with no fields or methods.
 */
package se.nornevan.software.trafficbuilder.model.pathing;

public abstract class AbstractLane {

}
