/*
 * Declares an abstract class that defines no members of its own.
 */
package se.nornevan.software.trafficbuilder.model.pathing;

public abstract class PathRule {}
