/*
 * Empty abstract base type that declares no state or behavior.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

public abstract class AbstractExtraC {
}
