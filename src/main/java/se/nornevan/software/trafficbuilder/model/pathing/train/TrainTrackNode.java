/*
 * Declares the train track node, a PathNode subtype that adds nothing; its constructor only passes
 * the segment type to PathNode.
 */
package se.nornevan.software.trafficbuilder.model.pathing.train;

import se.nornevan.software.trafficbuilder.model.pathing.SegmentType;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

public class TrainTrackNode extends PathNode
{
    
    public TrainTrackNode(SegmentType pType)
    {
        super(pType);
    
    } // End of TrainTrackNode
    
}
