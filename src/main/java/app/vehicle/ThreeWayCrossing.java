/*
 * An articulated vehicle on vehicleSprite65 with three segments: a TrailerEnd built from 25 and
 * buttonC6, then trailers on vehicleSprite71 and vehicleSprite62, both sharing the vehicle's
 * weather.
 */
package app.vehicle;

import app.assets.GameAssets;
import app.ui.anim.Binding;
import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner.VehicleType;

public class ThreeWayCrossing extends ArticulatedVehicle {

	public ThreeWayCrossing(VehicleType type, WeatherEffect weather, Binding bindTo) {
		super(type, GameAssets.getInstance().vehicleSprite65, weather, bindTo);

		Trailer[] segmentArr = new Trailer[3];

		segmentArr[0] = new TrailerEnd(25, GameAssets.getInstance().buttonC6);

		segmentArr[1] = new Trailer(GameAssets.getInstance().vehicleSprite71, weather);

		segmentArr[2] = new Trailer(GameAssets.getInstance().vehicleSprite62, weather);

		setSegments(segmentArr);
	}

}
