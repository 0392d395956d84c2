/*
 * An ActivatableElement with no added behaviour. The second constructor supplies GameAssets'
 * buttonN4 as the Junction, so callers can build one from type, weather and binding alone.
 */
package app.vehicle;

import app.assets.GameAssets;
import app.assets.Junction;
import app.ui.anim.Binding;
import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner.VehicleType;

public class ExtendedElement extends ActivatableElement {

	public ExtendedElement(VehicleType t, Junction path, WeatherEffect weather, Binding bindTo) {
		super(t, path, weather, bindTo);
	}

	public ExtendedElement(VehicleType t, WeatherEffect weather, Binding bindTo) {
		this(t, GameAssets.getInstance().buttonN4, weather, bindTo);
	}

}
