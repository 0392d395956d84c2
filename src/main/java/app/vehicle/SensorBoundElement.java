/*
 * An exhaust vehicle that keeps its emitter as a ToggleSprite sensor when the emitter is one. On
 * every new route it switches that sensor on or off at random.
 */
package app.vehicle;

import app.assets.Junction;
import app.effects.ToggleSprite;
import app.game.GameMath;
import app.traffic.spawn.PathSequence;
import app.ui.anim.Binding;
import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner.VehicleType;

public class SensorBoundElement extends ExhaustVehicle {
	
	private final ToggleSprite sensor;


	public SensorBoundElement(VehicleType t, Junction path, WeatherEffect weather, Binding bindTo) {
		super(t, path, weather, bindTo);
		
		// Stays null when the emitter is missing or is not a ToggleSprite, and getSensor hands
		// that null on to callers.
		sensor = emitter != null && (emitter instanceof ToggleSprite) ? (ToggleSprite) emitter : null;
	}
	
	@Override
	public void startRoute(PathSequence route) {
		// The random sensor state is set only after the superclass route start; a draw strictly
		// above 0.5 switches it on.
		super.startRoute(route);
		
		// randomly activate the sensor
		sensor.setActive(GameMath.nextRandomA() > 0.5f);
	}
	
	public ToggleSprite getSensor() {
		return sensor;
	}
	

}
