/*
 * Adapts CachedArrayList to hold Actor items by implementing its createArray factory for Actor
 * arrays.
 */
package se.nornevan.software.trafficbuilder.view.ingame.prop;

import com.badlogic.gdx.scenes.scene2d.Actor;

import se.ralnora.marcal.mixed.CachedArrayList;

class NodePanel$1 extends CachedArrayList<Actor> {
	NodePanel$1(NodePanel paramNode_FormLayout) {
	}

	/**
	 * Returns a new null-filled Actor array sized by the argument, for example a length of 4.
	 */
	@Override
	protected Actor[] createArray(int randomIndex) {
		return new Actor[randomIndex];
	}
}
