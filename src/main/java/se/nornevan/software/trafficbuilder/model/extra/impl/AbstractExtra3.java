/*
 * Empty abstract class with no members or behaviour of its own.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

public abstract class AbstractExtra3 {
}
