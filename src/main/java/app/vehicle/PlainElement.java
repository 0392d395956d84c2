/*
 * An exhaust vehicle that is also marked as a TruckActor and adds nothing else; all its behaviour
 * comes from ExhaustVehicle.
 */
package app.vehicle;

import app.assets.Junction;
import app.ui.anim.Binding;
import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner.VehicleType;

public class PlainElement extends ExhaustVehicle implements TruckActor {

	public PlainElement(VehicleType t, Junction path, WeatherEffect weather, Binding bindTo) {
		super(t, path, weather, bindTo);
	}
	
}
