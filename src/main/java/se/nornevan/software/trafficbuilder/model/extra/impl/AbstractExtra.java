/*
 * Empty abstract base type that declares no state or behaviour of its own.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

public abstract class AbstractExtra {
}
