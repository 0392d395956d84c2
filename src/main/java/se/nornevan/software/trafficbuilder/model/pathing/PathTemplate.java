/*
 * Declares an abstract class that holds no fields or methods.
 */
package se.nornevan.software.trafficbuilder.model.pathing;

public abstract class PathTemplate {}
