/*
 * Empty abstract base type that declares no fields, methods or constructors of its own.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

public abstract class AbstractMarker {}
