/*
 * Binds CachedArrayList to Actor elements, providing the createArray hook that makes correctly
 * typed Actor arrays.
 */
package se.nornevan.software.trafficbuilder.view.ingame.prop;

import com.badlogic.gdx.scenes.scene2d.Actor;

import se.ralnora.marcal.mixed.CachedArrayList;

class LightPhaserPropPanel$1 extends CachedArrayList<Actor> {
	LightPhaserPropPanel$1(LightPhaserPropPanel paramLightPhaserPropPanel) {
	}

	/**
	 * Each call allocates a fresh Actor array of exactly the passed length, so nothing is shared
	 * between calls.
	 */
	@Override
	protected Actor[] createArray(int randomIndex) {
		return new Actor[randomIndex];
	}
}
