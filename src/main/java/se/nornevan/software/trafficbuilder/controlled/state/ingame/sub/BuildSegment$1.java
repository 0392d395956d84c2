/*
 * Keeps a BuildSegment's segment geometry in line with its linked targets, draws the segment's
 * guide lines, and governs when the segment can be dragged. Each updateBounds call runs its steps
 * in order: snapping filter, then alignment, then line drawing by phase. Alignment sets the
 * owner's placeable flag, and the drawing then hands control back to the owner through
 * refreshState. Only linked-end state on the owner decides whether dragging is allowed.
 */
package se.nornevan.software.trafficbuilder.controlled.state.ingame.sub;

import se.nornevan.software.trafficbuilder.model.RenderContext;
import se.nornevan.software.trafficbuilder.model.logic.AngleUtil;
import se.nornevan.software.trafficbuilder.model.logic.EditorVector2;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
import se.nornevan.software.trafficbuilder.view.render.MeshUtil;
import se.nornevan.software.trafficbuilder.view.render.assets.Assets;

class BuildSegment$1 extends EditorVector2
{

   private static final long serialVersionUID = -8144648840971975162L;

   BuildSegment$1( BuildSegment buildSegment )
   {
      this.buildSegment = buildSegment;
   }


   @Override
   public void updateBounds()
   {
      // With snapping on, the start-to-end angle goes through this vector's filter before any
      // alignment is done.
      if ( this.buildSegment.snapping )
      {
         matchesFilter( AngleUtil.angleBetween( this.buildSegment.startPoint, this.buildSegment.endPoint ) );
      }
      // The flag is reset to true on each call, and only the two-target branch below can clear it;
      // aligning a single end leaves it true.
      this.buildSegment.placeable = true;
      // Groups as (startLinked && endLinked) || snapping, so snapping with neither end linked
      // still takes the two-target path.
      if ( ( this.buildSegment.startLinked ) && ( this.buildSegment.endLinked ) || this.buildSegment.snapping )
      {
         boolean startIsNode = this.buildSegment.startTarget instanceof PathNode;
         boolean endIsNode = this.buildSegment.endTarget instanceof PathNode;
         this.buildSegment.placeable = AngleUtil.alignBetweenTargets( this, this.buildSegment.startAnchor, this.buildSegment.startTarget, startIsNode, this.buildSegment.endAnchor, this.buildSegment.endTarget,
                  endIsNode );
      }
      else
      {
         // Each linked end is aligned on its own, and a call aligns at most one end here because
         // both linked goes to the branch above.
         if ( this.buildSegment.startLinked )
         {
            AngleUtil.alignToTarget( this, this.buildSegment.startAnchor, this.buildSegment.startTarget, ( this.buildSegment.startTarget instanceof PathNode ) );
         }
         if ( this.buildSegment.endLinked )
         {
            AngleUtil.alignToTarget( this, this.buildSegment.endAnchor, this.buildSegment.endTarget, ( this.buildSegment.endTarget instanceof PathNode ) );
         }
      }
      // Phases other than 2 and 3 draw nothing and skip refreshState.
      switch ( this.buildSegment.phase )
      {
         case 3:
            MeshUtil.drawLine( BuildSegment.lineTexture, buildSegment.endPoint.x, buildSegment.endPoint.y, buildSegment.cursor.x, buildSegment.cursor.y, 2.0F, Assets
                     .getInstance().lineRegion, buildSegment.startHandle );
            // falls through: phase 3 also draws the line of phase 2
         case 2:
            MeshUtil.drawLine( BuildSegment.lineTexture, buildSegment.startPoint.x, buildSegment.startPoint.y, buildSegment.cursor.x, buildSegment.cursor.y, 2.0F, Assets
                     .getInstance().lineRegion, buildSegment.endHandle );
            this.buildSegment.refreshState();
            break;
      }
   }


   @Override
   public void drawHandle( RenderContext context )
   {
      if ( ( this.buildSegment.drawMode == 1 ) && ( !this.buildSegment.hidden ) )
      {
         super.drawHandle( context );
      }
   }


   @Override
   public int getFilterMask()
   {
      // Evaluates to 5, with bits 0 and 2 set; BuildSegment$2 and BuildSegment$3 return the same
      // mask.
      return ( 1 | 4 );
   }


   @Override
   public boolean isMoveable()
   {
      // False only when both ends are linked; with start linked and end free, it returns true.
      return ( !this.buildSegment.startLinked || !this.buildSegment.endLinked );
   }

   final BuildSegment buildSegment;
}
