/*
 * Declares an empty abstract class with no fields or methods.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

public abstract class SpotBase {
	
	

}
