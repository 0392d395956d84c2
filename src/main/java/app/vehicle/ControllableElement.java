/*
 * An exhaust vehicle whose only addition is setEnabled2, which passes the flag straight to the
 * inherited emitter.
 */
package app.vehicle;

import app.assets.Junction;
import app.ui.anim.Binding;
import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner.VehicleType;

public class ControllableElement extends ExhaustVehicle {

	public ControllableElement(VehicleType t, Junction path, WeatherEffect weather, Binding bindTo) {
		super(t, path, weather, bindTo);
	}
	
	/**
	 * Requires a non-null emitter, because it is dereferenced directly.
	 */
	public void setEnabled2(boolean on) {
		emitter.setActive(on);
	}

}
