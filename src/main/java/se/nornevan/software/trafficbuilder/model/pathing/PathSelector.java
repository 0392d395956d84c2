/*
 * Declares an abstract class whose braces enclose no members.
 */
package se.nornevan.software.trafficbuilder.model.pathing;

public abstract class PathSelector
{}
