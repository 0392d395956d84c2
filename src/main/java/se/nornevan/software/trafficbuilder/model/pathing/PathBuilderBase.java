/*
 * Declares an empty abstract class with no fields or methods of its own.
 */
package se.nornevan.software.trafficbuilder.model.pathing;

public abstract class PathBuilderBase
{}
