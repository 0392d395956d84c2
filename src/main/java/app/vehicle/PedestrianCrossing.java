/*
 * An articulated truck actor on vehicleSprite66 with two segments: first a TrailerEnd built from
 * 30 and buttonC6, then a trailer on vehicleSprite59 that shares the vehicle's weather. All route
 * and drawing behaviour comes from ArticulatedVehicle.
 */
package app.vehicle;

import app.assets.GameAssets;
import app.ui.anim.Binding;
import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner.VehicleType;

public class PedestrianCrossing extends ArticulatedVehicle implements TruckActor {

	public PedestrianCrossing(VehicleType t, WeatherEffect weather, Binding bindTo) {
		super(t, GameAssets.getInstance().vehicleSprite66, weather, bindTo);

		Trailer[] trailers = new Trailer[2];

		trailers[0] = new TrailerEnd(30, GameAssets.getInstance().buttonC6);
		
		trailers[1] = new Trailer(GameAssets.getInstance().vehicleSprite59, weather);

		setSegments(trailers);
	}

}
