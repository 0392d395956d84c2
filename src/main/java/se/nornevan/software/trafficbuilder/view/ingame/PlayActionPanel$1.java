/*
 * CachedArrayList whose createArray returns a Colors[] of the requested size, so the arrays it
 * creates are typed as Colors; owner holds the action panel passed in.
 */
package se.nornevan.software.trafficbuilder.view.ingame;

import se.ralnora.marcal.mixed.CachedArrayList;
import se.nornevan.software.trafficbuilder.view.ui.color.Colors;

class PlayActionPanel$1 extends CachedArrayList {
	final PlayActionPanel owner;

	PlayActionPanel$1(PlayActionPanel paramPlayActionPanel) {
		this.owner = paramPlayActionPanel;
	}

	@Override
	protected Object[] createArray(int size) {
		return createColorsArray(size);
	}
	
	protected Colors[] createColorsArray(int size) {
		return new Colors[size];
	}
}
