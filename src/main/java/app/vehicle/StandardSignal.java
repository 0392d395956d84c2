package app.vehicle;

import app.assets.GameAssets;
import app.assets.Junction;
import app.ui.anim.Binding;
import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner.VehicleType;

/**
 * Signal element that can be created with a default junction skin.
 */
public class StandardSignal extends ActivatableElement {

	/**
	 * Creates a signal using a default button skin.
	 *
	 * @param type spawner vehicle type
	 * @param weather active weather effect
	 * @param layerStrategy layer allocation strategy
	 */
	public StandardSignal(VehicleType type, WeatherEffect weather, Binding layerStrategy) {
		// Delegates with the buttonV4 skin read from the GameAssets singleton when the constructor
		// runs. The other arguments pass through unchanged.
		this(type, GameAssets.getInstance().buttonV4, weather, layerStrategy);
	}

	/**
	 * Creates a signal using an explicit junction rendering strategy.
	 *
	 * @param type spawner vehicle type
	 * @param junction button skin strategy
	 * @param weather active weather effect
	 * @param layerStrategy layer allocation strategy
	 */
	public StandardSignal(VehicleType type, Junction junction, WeatherEffect weather, Binding layerStrategy) {
		super(type, junction, weather, layerStrategy);
	}

}
