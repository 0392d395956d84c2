/*
 * Abstract class with a body containing only blank space, no members.
 */
package se.nornevan.software.trafficbuilder.model.pathing;

public abstract class PathRoute {

}
