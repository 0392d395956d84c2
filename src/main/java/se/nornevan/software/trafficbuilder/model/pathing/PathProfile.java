/*
 * Declares an empty abstract class holding no state or methods.
 */
package se.nornevan.software.trafficbuilder.model.pathing;

public abstract class PathProfile {}
