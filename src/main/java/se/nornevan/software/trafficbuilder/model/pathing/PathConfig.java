/*
 * An abstract class with no members; it declares only its type.
 */
package se.nornevan.software.trafficbuilder.model.pathing;

public abstract class PathConfig {}
