/*
 * CachedArrayList whose createArray returns a Colors[] of the requested size, so the arrays it
 * creates are typed as Colors; owner holds the logic build panel passed in.
 */
package se.nornevan.software.trafficbuilder.view.ingame;

import se.ralnora.marcal.mixed.CachedArrayList;
import se.nornevan.software.trafficbuilder.view.ui.color.Colors;

class PlayLogicBuildPanel$1 extends CachedArrayList {
	final PlayLogicBuildPanel owner;

	PlayLogicBuildPanel$1(PlayLogicBuildPanel paramPlayLogicBuildPanel) {
		this.owner = paramPlayLogicBuildPanel;
	}

	@Override
	protected Object[] createArray(int size) {
		return createColorsArray(size);
	}
	
	protected Colors[] createColorsArray(int size) {
		return new Colors[size];
	}
}
