/*
 * An empty abstract class declaring no fields, methods or supertypes.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

public abstract class NoOpExtra {
}
