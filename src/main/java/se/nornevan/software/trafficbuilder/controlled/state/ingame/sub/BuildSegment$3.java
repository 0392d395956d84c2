package se.nornevan.software.trafficbuilder.controlled.state.ingame.sub;

import se.nornevan.software.trafficbuilder.model.logic.AngleUtil;
import se.nornevan.software.trafficbuilder.model.logic.EditorVector2;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
import se.nornevan.software.trafficbuilder.view.render.MeshUtil;
import se.nornevan.software.trafficbuilder.view.render.assets.Assets;

class BuildSegment$3 extends EditorVector2
{

   private static final long serialVersionUID = 432031570416929921L;

   BuildSegment$3( BuildSegment buildSegment )
   {
      this.buildSegment = buildSegment;
   }


   @Override
   public void updateBounds()
   {
      // Runs in phase 2 and every later phase, whereas the start-side vector works only in phase
      // 3.
      if ( this.buildSegment.phase >= 2 )
      {
         // Aligns only when the end is linked to a separate target, linkState is 0, and the start
         // target is still the start point itself.
         if ( ( this.buildSegment.endLinked ) && ( this.buildSegment.linkState == 0 ) && ( this.buildSegment.endTarget != this.buildSegment.endPoint ) &&
                  ( this.buildSegment.startTarget == this.buildSegment.startPoint ) )
         {
            AngleUtil.alignToTarget( this, this.buildSegment.endAnchor, this.buildSegment.endTarget, ( this.buildSegment.endTarget instanceof PathNode ) );
         }
         // Draws from startPoint to the cursor and passes endHandle, before refreshState lets the
         // owner react.
         MeshUtil.drawLine( BuildSegment.lineTexture, buildSegment.startPoint.x, buildSegment.startPoint.y, buildSegment.cursor.x, buildSegment.cursor.y, 2.0F, Assets
                  .getInstance().lineRegion, buildSegment.endHandle );
         this.buildSegment.refreshState();
      }
   }


   @Override
   public int getFilterMask()
   {
      return ( 1 | 4 );
   }


   @Override
   public boolean isMoveable()
   {
      return ( true );
   }

   final BuildSegment buildSegment;
}
