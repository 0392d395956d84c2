/*
 * An empty abstract class: it declares nothing beyond its own type.
 */
package se.nornevan.software.trafficbuilder.model.pathing;

public abstract class PathMarker {}
