/*
 * An abstract class declaring no fields, constructors or methods.
 */
package se.nornevan.software.trafficbuilder.model.pathing;

public abstract class PathVisitor {}
