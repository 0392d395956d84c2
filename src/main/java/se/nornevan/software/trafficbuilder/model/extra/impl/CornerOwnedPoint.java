/*
 * Delegates a map point's layer mask and layer-filter checks to the traffic element returned by
 * getOwner, so the point is shown or hidden with its owner, and always reports itself as movable.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import app.trafficlight.MapEntity;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.view.ingame.BoardActor;

public abstract class CornerOwnedPoint extends MapEntity {

    /**
     * Must not return null, because both overrides below call straight into the owner.
     */
    public abstract TrafficElement getOwner();

    @Override
    public int getLayerMask() {
        return getOwner().getLayerMask();
    }

    @Override
    public boolean passesFilter(BoardActor.LayerState state) {
        return getOwner().passesFilter(state);
    }

    @Override
    public boolean isMoveable() {
        return true;
    }
}
