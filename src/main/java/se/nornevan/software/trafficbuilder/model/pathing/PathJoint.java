/*
 * Abstract class with an empty body; it holds no members at all.
 */
package se.nornevan.software.trafficbuilder.model.pathing;

public abstract class PathJoint {}
