/*
 * An ActivatableElement that adds findSignal, which treats the emitter as an ActorGroup and
 * returns its first RotatingIcon effect.
 */
package app.vehicle;

import app.assets.Junction;
import app.effects.ActorGroup;
import app.effects.RotatingIcon;
import app.ui.anim.Binding;
import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner.VehicleType;

public class ToggleableStation extends ActivatableElement {

	public ToggleableStation(VehicleType t, Junction path, WeatherEffect weather, Binding bindTo) {
		super(t, path, weather, bindTo);

	}

	/**
	 * Returns the first match in getEffects order, or null when none exists; the emitter must be
	 * an ActorGroup, or the cast fails.
	 */
	public RotatingIcon findSignal() {
		
		ActorGroup g = (ActorGroup) emitter;
		
		for (int i = 0; i < g.getEffects().length; i++) {
			if (g.getEffects()[i] instanceof RotatingIcon) {
				return (RotatingIcon) g.getEffects()[i];
			}
		}
	
		return null;
	}
	
	
	
}
