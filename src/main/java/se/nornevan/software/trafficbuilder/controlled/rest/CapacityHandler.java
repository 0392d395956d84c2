/*
 * Retrofit interface with one asynchronous GET whose Capacity result arrives through the callback.
 */
package se.nornevan.software.trafficbuilder.controlled.rest;

import retrofit.Callback;
import retrofit.http.GET;

import se.nornevan.software.trafficbuilder.controlled.rest.model.Capacity;

public interface CapacityHandler {

	@GET("/capacity")
	void getCapacity(Callback<Capacity> cb);

}
