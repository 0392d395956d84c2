/*
 * Base for temporary effects: subclasses report completion through isFinished, recycle does
 * nothing unless overridden, and the constructor passes null upward.
 */
package se.nornevan.software.trafficbuilder.model.tempeffect;

import se.nornevan.software.trafficbuilder.model.extra.EffectWorldObject;

public abstract class TempEffectObject extends EffectWorldObject {
    public abstract boolean isFinished();

    public TempEffectObject() {
        super(null);
    }

    public void recycle() { }
}
