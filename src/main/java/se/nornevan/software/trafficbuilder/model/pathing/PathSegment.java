/*
 * An empty abstract class with no fields and no methods.
 */
package se.nornevan.software.trafficbuilder.model.pathing;

public abstract class PathSegment {}
