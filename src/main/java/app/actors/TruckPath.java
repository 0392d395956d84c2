/*
 * A path node whose only change from AbstractPathNode is an alpha scale of 3, returned by
 * getAlphaScale.
 */
package app.actors;

import se.nornevan.software.trafficbuilder.model.pathing.PathType;
import se.nornevan.software.trafficbuilder.model.pathing.base.AbstractPathNode;

public class TruckPath extends AbstractPathNode {

    public TruckPath(PathType panType) {
        super(panType);
    }

    @Override
    protected float getAlphaScale() {
        return 3f;
    }
}
