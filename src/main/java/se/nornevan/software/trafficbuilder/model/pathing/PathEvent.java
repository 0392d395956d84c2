/*
 * Empty abstract class: no state, no constructor and no methods declared.
 */
package se.nornevan.software.trafficbuilder.model.pathing;

public abstract class PathEvent {}
