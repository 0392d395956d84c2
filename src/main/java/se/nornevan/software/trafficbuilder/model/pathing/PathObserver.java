/*
 * Declares an abstract class with no members in its body.
 */
package se.nornevan.software.trafficbuilder.model.pathing;

public abstract class PathObserver
{}
