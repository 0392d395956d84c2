/*
 * Frame pool that fills itself with new NodeCostEntry objects on demand.
 */
package app.pool;

import se.nornevan.software.trafficbuilder.model.pathing.NodeCostEntry;

public class PathNodePool extends FrameObjectPool {

    @Override
    protected NodeCostEntry create() {
        return new NodeCostEntry();
    }

}
