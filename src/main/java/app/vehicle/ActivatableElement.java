/*
 * Adds an on/off state to an exhaust-emitting vehicle. Switching it on raises spacing by
 * OFFSET_STEP and accelRate by 2, and switching it off takes both back down; the emitter follows
 * the same state. Each new route begins switched off, and while the element is on, the node
 * decides blocking instead of the superclass.
 */
package app.vehicle;

import app.assets.Junction;
import app.traffic.spawn.PathSequence;
import app.ui.anim.Binding;
import app.game.GameMath;
import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner.VehicleType;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

abstract public class ActivatableElement extends ExhaustVehicle {
	
	/**
	 * Amount added to spacing on activation and removed on deactivation: GameMath.kmhToInternal
	 * applied to 10.
	 */
	private static final float OFFSET_STEP = (float) GameMath.kmhToInternal(7 + 3);
	
	private boolean activated = false;
	
	public ActivatableElement(VehicleType t, Junction path, WeatherEffect weather, Binding bindTo) {
		super(t, path, weather, bindTo);
	}

	@Override
	public void startRoute(PathSequence route) {
		// make sure it's off
		setActivated(false);
		// Deactivation runs before the superclass route start, so any earlier spacing and
		// accelRate bonus is removed first.
		super.startRoute(route);
	}
	
	@Override
	protected boolean isBlocked(PathNode node) {
		if (isActivated()) {
			return node.canPass(this);
		}
		
		return super.isBlocked(node);
	}



	public boolean isActivated() {
		return activated;
	}



	/**
	 * The adjustments apply only on a real change, so repeated calls never stack: true, true,
	 * false leaves spacing and accelRate where they started.
	 */
	public void setActivated(boolean a) {
		
		// we need to adjust the offset
		if (activated != a) {
			
			float delta;
			
			if (a) {
				spacing += OFFSET_STEP;
				delta = 2;
			} else {
				spacing -= OFFSET_STEP;
				delta = -2;
			}
			
			accelRate += delta;
		}
		
		activated = a;
		
		if (emitter != null) {
			emitter.setActive(a);
		}
	}
	
}
