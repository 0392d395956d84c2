/*
 * Declares an abstract base class with no fields or methods of its own.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

public abstract class BaseTrafficShape {
}
