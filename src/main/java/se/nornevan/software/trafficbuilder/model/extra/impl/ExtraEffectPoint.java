/*
 * Editor point that can always be moved and takes its filter mask and filter matching from the
 * effect object returned by getOwner, which each subclass supplies.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import se.nornevan.software.trafficbuilder.model.extra.EffectWorldObject;
import se.nornevan.software.trafficbuilder.model.logic.EditorVector2;
import se.nornevan.software.trafficbuilder.view.ingame.EditorFilter;

public abstract class ExtraEffectPoint extends EditorVector2 {
	
	@Override
	public boolean isMoveable() {
		return true;
	}

	@Override
	public int getFilterMask() {
		return getOwner().getFilterMask();
	}

	@Override
	public boolean matchesFilter(EditorFilter filter) {
		return getOwner().matchesFilter(filter);
	}

	public abstract EffectWorldObject getOwner();
}
