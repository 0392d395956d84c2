/*
 * Declares an empty abstract class; it defines no state or behaviour.
 */
package se.nornevan.software.trafficbuilder.model.pathing;

public abstract class PathIterator {}
