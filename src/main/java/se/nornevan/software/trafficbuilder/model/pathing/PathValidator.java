/*
 * Declares an abstract class with an empty body and no members.
 */
package se.nornevan.software.trafficbuilder.model.pathing;

public abstract class PathValidator
{}
