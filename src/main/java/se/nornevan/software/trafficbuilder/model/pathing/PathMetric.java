/*
 * Abstract class whose body is empty apart from blank lines.
 */
package se.nornevan.software.trafficbuilder.model.pathing;

public abstract class PathMetric {

}
