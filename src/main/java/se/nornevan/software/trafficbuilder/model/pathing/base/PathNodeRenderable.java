/*
 * Adds mesh-based drawing to a path node: each outgoing NextNodeLink owns a main mesh and, on
 * demand, an alternate mesh. computeOffset fills the main meshes through drawLink, which picks the
 * neighbours passed to MeshUtil.appendLink, while drawLinkTo fills one destination's alternate
 * mesh with an x/y offset. The draw methods only replay those stored meshes, so a mesh keeps its
 * old geometry until computeOffset or drawLinkTo runs again. Links are filtered by currentSegment,
 * where null means all links, and a lamp flag is saved and loaded under the key "la".
 */
package se.nornevan.software.trafficbuilder.model.pathing.base;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import se.ralnora.marcal.mixed.DefaultMap;
import se.ralnora.marcal.mixed.DynamicMap;
import se.nornevan.software.trafficbuilder.model.RenderContext;
import se.nornevan.software.trafficbuilder.model.logic.EditorVector2;
import se.nornevan.software.trafficbuilder.model.pathing.NextNodeLink;
import se.nornevan.software.trafficbuilder.model.pathing.SegmentType;
import se.nornevan.software.trafficbuilder.view.graphics.MeshUtil;
import se.nornevan.software.trafficbuilder.view.graphics.assets.Assets;

public abstract class PathNodeRenderable extends PathNode {

   private static final long serialVersionUID = 7012376550044226523L;

   private int mRenderLayer;
   /** Start value passed to the link mesh builder. */
   private float mVStart = 0;

   public PathNodeRenderable(final SegmentType segmentType) {
      super(segmentType);
   }

   @Override
   public void drawLinks(final TextureRegion link, final RenderContext renderContext, final PathSegment currentSegment) {
      drawLinkSide(link, renderContext, currentSegment, false);
   }

   /**
    * Draws the stored mesh of every link whose destination is in currentSegment, using the main
    * mesh or, with alternateMesh, the one built by drawLinkTo. A null texture region draws
    * nothing, and alternate meshes that drawLinkTo has not yet created are skipped.
    */
   public void drawLinkSide(final TextureRegion link, final RenderContext renderContext, final PathSegment currentSegment, final boolean alternateMesh) {
      if (link != null) {
         for (int i = 0, s = mNextNodes.size(); i < s; i++) {
            final NextNodeLink nextLink = mNextNodes.get(i);
            // When null draw all otherwise nodes within the same segment only
            if (currentSegment == null || nextLink.getNode().mSegment == currentSegment) {
               if (alternateMesh) {
                  if (nextLink.getAltMesh() != null) {
                     MeshUtil.drawMesh(renderContext.getBatch(), nextLink.getAltMesh(), link);
                  }
               } else {
                  MeshUtil.drawMesh(renderContext.getBatch(), nextLink.getMesh(), link);
               }
            }
         }
      }
   }

   @Override
   public void drawLinksAt(final TextureRegion link, final RenderContext renderContext, final PathSegment currentSegment, final float dx, final float dy) {
      if (link != null) {
         for (int i = 0, s = mNextNodes.size(); i < s; i++) {
            final NextNodeLink nextLink = mNextNodes.get(i);
            // When null draw all otherwise nodes within the same segment only
            if (currentSegment == null || nextLink.getNode().mSegment == currentSegment) {
               MeshUtil.drawMeshAt(renderContext.getBatch(), dx, dy, nextLink.getMesh(), link);
            }
         }
      }
   }

   @Override
   public void drawScaledHandle(final RenderContext renderContext) {
      super.drawScaledHandle(renderContext);
   }

   @Override
   public void drawLine(final Batch b, final EditorVector2 v2) {
      for (int i = 0, s = getNextCount(); i < s; i++) {
         final NextNodeLink link = getNext(i);
         if (link.getNode() == v2) {
            if (link.getMesh() != null) {
               MeshUtil.drawMesh(b, link.getMesh(), Assets.getInstance().linkEndRegion);
            }
            break;
         }
      }
   }

   /**
    * Builds the link meshes and returns the end value of the last one built. */
   @Override
   public float computeOffset(final float inVStart, final PathSegment currentSegment) {
      mVStart = inVStart;
      float vEnd = inVStart;
      NextNodeLink link;
      for (int i = 0, s = getNextCount(); i < s; i++) {
         link = getNext(i);
         // When null draw all otherwise nodes within the same segment only
         if (currentSegment == null || link.getNode().mSegment == currentSegment || link.getNode() == currentSegment.getEndNode()) {
            if (link.getMesh() == null) {
               link.setMesh(MeshUtil.createMesh());
            }
            // Every link starts at inVStart rather than at the previous link's end, so the
            // returned vEnd is that of the last link built; with no matching link it is inVStart
            // itself.
            vEnd = drawLink(inVStart, link, link.getMesh(), 0, 0);
         }
      }
      return vEnd;
   }

   /** Value passed as the last argument to the link mesh builder. */
   protected float updateNextMost() {
      return 1;
   }

   /**
    * Appends one link's geometry into out and returns its end value. The neighbour before this
    * node is getPrev(0)'s node, or destNode's segment start lane when this node has no previous
    * link or starts a segment with lanes. The neighbour after destNode is its first next node, or
    * mSegment's end lane when destNode has no next link or ends a segment with lanes. With no
    * previous link and a destination without next links, nothing is appended and inVStart comes
    * back unchanged.
    */
   private float drawLink(final float inVStart, final NextNodeLink link, final float[] out, final float xOffset, final float yOffset) {
      float vEnd = inVStart;
      final float u2 = updateNextMost();
      final PathNode destNode = link.getNode();
      final PathSegment segment = getSegment();

      if (getPrevCount() > 0) {
         if (destNode.getNextCount() > 0) {
            if (segment.getLanes().isEmpty() || segment.getStartNode() != this) {
               if (segment.getLanes().isEmpty() || segment.getEndNode() != destNode) {
                  vEnd = MeshUtil.appendLink(Color.c, this, destNode, getPrev(0).getNode(), destNode.getNext(0).getNode(), segment.getLaneWidth(),
                        Assets.getInstance().linkRegion, inVStart, out, xOffset, yOffset, u2);
               } else {
                  vEnd = MeshUtil.appendLink(Color.c, this, destNode, getPrev(0).getNode(), mSegment.getEndLane(), segment.getLaneWidth(),
                        Assets.getInstance().linkRegion, inVStart, out, xOffset, yOffset, u2);
               }
            } else if (segment.getEndNode() != destNode) {
               vEnd = MeshUtil.appendLink(Color.c, this, destNode, destNode.mSegment.getStartLane(), destNode.getNext(0).getNode(), segment.getLaneWidth(),
                     Assets.getInstance().linkRegion, inVStart, out, xOffset, yOffset, u2);
            } else {
               vEnd = MeshUtil.appendLink(Color.c, this, destNode, destNode.mSegment.getStartLane(), mSegment.getEndLane(), segment.getLaneWidth(),
                     Assets.getInstance().linkRegion, inVStart, out, xOffset, yOffset, u2);
            }
         } else {
            // destNode has no next link, so mSegment's end lane is used regardless of whether the
            // segment has lanes.
            vEnd = MeshUtil.appendLink(Color.c, this, destNode, getPrev(0).getNode(), mSegment.getEndLane(), segment.getLaneWidth(),
                  Assets.getInstance().linkRegion, inVStart, out, xOffset, yOffset, u2);
         }
      } else if (destNode.getNextCount() > 0) {
         vEnd = MeshUtil.appendLink(Color.c, this, destNode, destNode.mSegment.getStartLane(), destNode.getNext(0).getNode(), segment.getLaneWidth(),
               Assets.getInstance().linkRegion, inVStart, out, xOffset, yOffset, u2);
      }
      return vEnd;
   }

   /**
    * Builds the alternate mesh of the link from this node to v2, offset by x and y. */
   public void drawLinkTo(final float x, final float y, final PathNode v2) {
      for (int i = 0, s = mNextNodes.size(); i < s; i++) {
         final NextNodeLink nextLink = mNextNodes.get(i);
         if (nextLink.getNode() == v2) {
            if (nextLink.getAltMesh() == null) {
               nextLink.setAltMesh(MeshUtil.createMesh());
            }
            drawLink(0, nextLink, nextLink.getAltMesh(), x, y);
         }
      }
   }

   @Override
   public float getVStart() {
      return mVStart;
   }

   @Override
   protected void onTopologyChanged() {
      // Create any missing meshes.
      for (int i = 0, s = mNextNodes.size(); i < s; i++) {
         final NextNodeLink nextLink = mNextNodes.get(i);
         if (nextLink.getMesh() == null) {
            nextLink.setMesh(MeshUtil.createMesh());
         }
      }
   }

   @Override
   protected NextNodeLink createNextLink() {
      final NextNodeLink nextNodeLink = new NextNodeLink();
      nextNodeLink.setMesh(MeshUtil.createMesh());
      return nextNodeLink;
   }

   // Save / load
   // ------------------------------------------------------------------------
   private boolean mLamp = true;

   @Override
   public void load(DynamicMap<Integer> segMap, DefaultMap map) {
      super.load(segMap, map);
      mLamp = map.getBooleanOrDefault("la", true);
   }

   @Override
   public void save(DefaultMap map) {
      super.save(map);
      // true is passed as the default here, matching the default load falls back to.
      map.putIfChanged("la", mLamp, true);
   }
}
