/*
 * Base for transient scene effects that report when they are finished and can be released.
 */
package app.effects2;

import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;

public abstract class Effect extends TrafficElement {

	public Effect() {
		super(null);
	}

	abstract public boolean isDead();

	abstract public void release();
}
