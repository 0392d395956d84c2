/*
 * Declares an empty abstract base class with no members or behaviour.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

public abstract class AbstractExtra4 {}
