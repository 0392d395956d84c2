/*
 * An abstract class that declares no fields, constructors or methods.
 */
package se.nornevan.software.trafficbuilder.model.pathing;

public abstract class PathFilter
{}
