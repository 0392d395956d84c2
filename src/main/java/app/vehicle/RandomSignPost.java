/*
 * An articulated truck actor with a single trailer, chosen once at construction from one random
 * draw.
 */
package app.vehicle;

import app.assets.GameAssets;
import app.assets.Junction;
import app.ui.anim.Binding;
import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner.VehicleType;

public class RandomSignPost extends ArticulatedVehicle implements TruckActor {

	public RandomSignPost(VehicleType t, Junction path, WeatherEffect weather, Binding bindTo) {
		super(t, path, weather, bindTo);

		Trailer[] segmentArr = new Trailer[1];

		// One draw picks among three ranges: below 0.15 gives vehicleSprite57, from 0.15 up to 0.3
		// gives vehicleSprite61, and the remaining 70 percent uses whatever
		// VehicleSpawner.pickTruckModel returns. For example, r = 0.2 gives vehicleSprite61.
		final double r = Math.random();

		if (r < 0.15f) {
			segmentArr[0] = new Trailer(GameAssets.getInstance().vehicleSprite57, weather);
		} else if (r < 0.3f) {
			segmentArr[0] = new Trailer(GameAssets.getInstance().vehicleSprite61, weather);
		} else {
			segmentArr[0] = new Trailer(VehicleSpawner.pickTruckModel(), weather);
		}

		setSegments(segmentArr);
	}

}
