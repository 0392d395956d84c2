/*
 * Specializes CachedArrayList for Actor elements by supplying the array factory it reaches through
 * createArray.
 */
package se.nornevan.software.trafficbuilder.view.ingame.prop;

import com.badlogic.gdx.scenes.scene2d.Actor;

import se.ralnora.marcal.mixed.CachedArrayList;

class EndNodeFlowPanel$1 extends CachedArrayList<Actor> {
	EndNodeFlowPanel$1(EndNodeFlowPanel paramEndNodeFlowPanel) {
	}

	/**
	 * Builds a new Actor array whose length is the requested count, with every slot null.
	 */
	@Override
	protected Actor[] createArray(int randomIndex) {
		return new Actor[randomIndex];
	}
}
