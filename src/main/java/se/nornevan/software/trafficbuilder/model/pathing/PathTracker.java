/*
 * Empty abstract class: it declares no state and no operations.
 */
package se.nornevan.software.trafficbuilder.model.pathing;

public abstract class PathTracker {}
