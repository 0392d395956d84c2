/*
 * An empty abstract class that declares no members.
 */
package se.nornevan.software.trafficbuilder.model.pathing.base;

public abstract class LinkBase {

}
