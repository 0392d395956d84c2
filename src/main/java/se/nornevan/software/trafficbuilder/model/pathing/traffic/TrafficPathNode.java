/*
 * Declares the traffic path node, a PathNode subtype with no state or behaviour of its own.
 */
package se.nornevan.software.trafficbuilder.model.pathing.traffic;

import se.nornevan.software.trafficbuilder.model.pathing.SegmentType;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

public class TrafficPathNode extends PathNode
{
    public TrafficPathNode(SegmentType pType)
    {
        super(pType);
    }
}
