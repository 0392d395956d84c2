/*
 * An articulated vehicle on a caller-given Junction with two segments: a TrailerEnd built from
 * that junction's index, then a trailer whose sprite is picked at random during construction.
 */
package app.vehicle;

import app.assets.GameAssets;
import app.assets.Junction;
import app.ui.anim.Binding;
import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner.VehicleType;

public class MixedLaneRoad extends ArticulatedVehicle {

	public MixedLaneRoad(VehicleType t, Junction path, WeatherEffect weather, Binding bindTo) {
		super(t, path, weather, bindTo);

		Trailer[] trailers = new Trailer[2];
		trailers[0] = new TrailerEnd(path.getIndex());
		// Math.random() lies in [0,1), so each sprite has even odds: 0.49 picks vehicleSprite106
		// and 0.5 picks vehicleSprite107.
		if (Math.random() < 0.5) {
			trailers[1] = new Trailer(GameAssets.getInstance().vehicleSprite106,  weather);
		} else {
			trailers[1] = new Trailer(GameAssets.getInstance().vehicleSprite107,  weather);
		}
		
		setSegments(trailers);
	}

}
