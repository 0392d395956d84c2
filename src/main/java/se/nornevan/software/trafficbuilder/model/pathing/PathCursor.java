/*
 * Declares an abstract class whose body holds no fields or methods.
 */
package se.nornevan.software.trafficbuilder.model.pathing;

public abstract class PathCursor {
}
