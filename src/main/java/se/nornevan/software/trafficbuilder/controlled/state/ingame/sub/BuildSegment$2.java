package se.nornevan.software.trafficbuilder.controlled.state.ingame.sub;

import se.nornevan.software.trafficbuilder.model.logic.AngleUtil;
import se.nornevan.software.trafficbuilder.model.logic.EditorVector2;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
import se.nornevan.software.trafficbuilder.view.render.MeshUtil;
import se.nornevan.software.trafficbuilder.view.render.assets.Assets;

class BuildSegment$2 extends EditorVector2
{

   private static final long serialVersionUID = 432031570416929921L;

   BuildSegment$2( BuildSegment buildSegment )
   {
      this.buildSegment = buildSegment;
   }


   @Override
   public void updateBounds()
   {
      if ( this.buildSegment.phase == 3 )
      {
         // Aligns only when the start is linked to a separate target, linkState is 0, and the end
         // target is still the end point itself, so only one end is tied to something else.
         if ( ( this.buildSegment.startLinked ) && ( this.buildSegment.linkState == 0 ) && ( this.buildSegment.startTarget != this.buildSegment.startPoint ) &&
                  ( this.buildSegment.endTarget == this.buildSegment.endPoint ) )
         {
            AngleUtil.alignToTarget( this, this.buildSegment.startAnchor, this.buildSegment.startTarget, ( this.buildSegment.startTarget instanceof PathNode ) );
         }
         // Draws from endPoint to the cursor and passes startHandle, before refreshState lets the
         // owner react.
         MeshUtil.drawLine( BuildSegment.lineTexture, buildSegment.endPoint.x, buildSegment.endPoint.y, buildSegment.cursor.x, buildSegment.cursor.y, 2.0F, Assets
                  .getInstance().lineRegion, buildSegment.startHandle );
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
