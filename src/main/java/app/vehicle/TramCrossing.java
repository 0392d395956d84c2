/*
 * An articulated vehicle on vehicleSprite66 with three segments: a TrailerEnd built from 17 and
 * buttonC6, then trailers on vehicleSprite71 and vehicleSprite58, both sharing the vehicle's
 * weather.
 */
package app.vehicle;

import app.assets.GameAssets;
import app.ui.anim.Binding;
import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner.VehicleType;

public class TramCrossing extends ArticulatedVehicle {

	public TramCrossing(VehicleType t, WeatherEffect weather, Binding bindTo) {
		super(t, GameAssets.getInstance().vehicleSprite66, weather, bindTo);

		Trailer[] trailers = new Trailer[3];

		trailers[0] = new TrailerEnd(17, GameAssets.getInstance().buttonC6);
		
		trailers[1] = new Trailer(GameAssets.getInstance().vehicleSprite71, weather);
		trailers[2] = new Trailer(GameAssets.getInstance().vehicleSprite58, weather);

		setSegments(trailers);
	}

}
