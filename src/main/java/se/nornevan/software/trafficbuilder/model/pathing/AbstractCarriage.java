/*
 * Declares an empty abstract class; subclasses inherit nothing beyond Object.
 */
package se.nornevan.software.trafficbuilder.model.pathing;

public abstract class AbstractCarriage {

}
