/*
 * CachedArrayList whose createArray returns an Actor[] of the requested size, so the arrays it
 * creates are typed as Actor; owner holds the lane option panel passed in.
 */
package se.nornevan.software.trafficbuilder.view.ingame.option;

import com.badlogic.gdx.scenes.scene2d.Actor;

import se.ralnora.marcal.mixed.CachedArrayList;

class BuildLaneOptionPanel$1 extends CachedArrayList {
	final BuildLaneOptionPanel owner;

	BuildLaneOptionPanel$1(BuildLaneOptionPanel paramBuildLaneOptionPanel) {
		this.owner = paramBuildLaneOptionPanel;
	}

	@Override
	protected Object[] createArray(int size) {
		return createActorArray(size);
	}
	
	protected Actor[] createActorArray(int size) {
		return new Actor[size];
	}
}
