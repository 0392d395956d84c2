/*
 * Declares a pedestrian path node that passes its segment type to PathNode and adds only a
 * serialization version id.
 */
package se.nornevan.software.trafficbuilder.model.pathing.ped;

import se.nornevan.software.trafficbuilder.model.pathing.SegmentType;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

public class PedPathNode extends PathNode {

   private static final long serialVersionUID = -2547993662728453026L;

   public PedPathNode(final SegmentType segmentType) {
      super(segmentType);
   }
}
