/*
 * Gives CachedArrayList an Actor element type by overriding createArray to produce Actor arrays on
 * request.
 */
package se.nornevan.software.trafficbuilder.view.ingame.prop;

import com.badlogic.gdx.scenes.scene2d.Actor;

import se.ralnora.marcal.mixed.CachedArrayList;

class SegmentPanel$1 extends CachedArrayList<Actor> {
	SegmentPanel$1(SegmentPanel paramSegmentFormLayout) {
	}

	/**
	 * Creates a fresh Actor array of the passed length, whose slots all start null.
	 */
	@Override
	protected Actor[] createArray(int randomIndex) {
		return new Actor[randomIndex];
	}
}
