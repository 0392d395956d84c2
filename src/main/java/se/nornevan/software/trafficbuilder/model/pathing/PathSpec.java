/*
 * Declares an empty abstract class without fields or methods.
 */
package se.nornevan.software.trafficbuilder.model.pathing;

public abstract class PathSpec {}
