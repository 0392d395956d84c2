/*
 * Declares an abstract class with no fields, methods or constructors of its own.
 */
package se.nornevan.software.trafficbuilder.model.pathing;

public abstract class PathBaseOne {
}
