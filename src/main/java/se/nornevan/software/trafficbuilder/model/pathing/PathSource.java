/*
 * Abstract class with no declared state, constructors or behaviour.
 */
package se.nornevan.software.trafficbuilder.model.pathing;

public abstract class PathSource {}
