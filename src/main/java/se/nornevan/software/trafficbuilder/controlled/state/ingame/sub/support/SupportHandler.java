package se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.support;

import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;

/**
 * Support handlers for things to do when a particular entity is selected by the user
 *
 */
public interface SupportHandler {
	
	/**
	 * Bind a model to this support handler
	 */
	void bind(TrafficElement element);
	/**
	 * Unbind a model from this support handler
	 */
	void unbind();

	/**
	 * Refresh the helpers of the bound model
	 */
	void update();

}
