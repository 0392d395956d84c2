/*
 * Declares an empty abstract class that adds no state or behaviour.
 */
package se.nornevan.software.trafficbuilder.model.pathing;

public abstract class AbstractJunction {

}
