/*
 * Makes pedestrian path nodes renderable through PathNodeRenderable and changes only the
 * highlight, which draws each link's alternate mesh, built by drawLinkTo, with linkRegion instead
 * of a main mesh.
 */
package se.nornevan.software.trafficbuilder.model.pathing.ped;

import se.nornevan.software.trafficbuilder.model.RenderContext;
import se.nornevan.software.trafficbuilder.model.pathing.SegmentType;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNodeRenderable;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathSegment;
import se.nornevan.software.trafficbuilder.view.graphics.assets.Assets;

public class PedPathNodeRenderable extends PathNodeRenderable {

   public PedPathNodeRenderable(SegmentType segmentType) {
      super(segmentType);
   }

   @Override
   public void drawHighlight(RenderContext renderContext, PathSegment currentSegment) {
      drawLinkSide(Assets.getInstance().linkRegion, renderContext, currentSegment, true);
   }

}
