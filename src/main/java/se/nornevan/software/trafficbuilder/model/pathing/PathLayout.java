/*
 * Declares an abstract class that has no fields or methods.
 */
package se.nornevan.software.trafficbuilder.model.pathing;

public abstract class PathLayout {}
