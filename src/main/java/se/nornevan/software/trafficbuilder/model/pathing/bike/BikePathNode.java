/*
 * Declares a bike path node that only forwards its segment type to PathNode and adds no behaviour.
 */
package se.nornevan.software.trafficbuilder.model.pathing.bike;

import se.nornevan.software.trafficbuilder.model.pathing.SegmentType;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

public class BikePathNode extends PathNode {

   public BikePathNode(SegmentType segmentType) {
      super(segmentType);
   }

}
