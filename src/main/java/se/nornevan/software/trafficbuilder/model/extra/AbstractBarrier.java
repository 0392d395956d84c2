/*
 * Declares an empty abstract type with no fields or methods.
 */
package se.nornevan.software.trafficbuilder.model.extra;

public abstract class AbstractBarrier {
}
