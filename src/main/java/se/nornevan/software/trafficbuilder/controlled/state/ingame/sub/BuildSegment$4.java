package se.nornevan.software.trafficbuilder.controlled.state.ingame.sub;

import com.badlogic.gdx.graphics.Color;

import se.nornevan.software.trafficbuilder.model.RenderContext;
import se.nornevan.software.trafficbuilder.model.extra.EffectWorldObject;
import se.nornevan.software.trafficbuilder.model.extra.ExtraEffectType;
import se.nornevan.software.trafficbuilder.view.render.MeshUtil;
import se.nornevan.software.trafficbuilder.view.render.assets.Assets;

class BuildSegment$4 extends EffectWorldObject
{

   private static final long serialVersionUID = -6907222317308674395L;

   BuildSegment$4( BuildSegment buildSegment, ExtraEffectType type )
   {
      super( type );
      this.buildSegment = buildSegment;
   }


   /**
    * Left empty, so the effect keeps no state of its own between frames.
    */
   @Override
   public void update( float delta )
   {}


   @Override
   public void checkOnScreen( float x, float y, float width, float height )
   {}


   @Override
   public void setPlaying( boolean playing )
   {}


   @Override
   public void drawMain( RenderContext context )
   {
      switch ( this.buildSegment.phase )
      {
         case 3:
            if ( this.buildSegment.hoverTarget != null )
            {
               // The current colour is saved here and restored after drawing, so the tint does not
               // carry over into later draws.
               Color color = context.getColor();
               // Tints with Color.n when isValidPlacement() holds and Color.z otherwise.
               context.setColor( ( this.buildSegment.isValidPlacement() ) ? Color.n : Color.z );
               this.buildSegment.effectObject.drawMain( context );
               this.buildSegment.effectObject.drawBelow( context );
               this.buildSegment.effectObject.drawAbove( context );
               // Resets UVs to the full 0..1 range so the marker texture is drawn whole.
               context.getBatch().setUv( 0.0F, 0.0F, 1.0F, 1.0F );
               // The marker follows the effect object's own state info, which is a separate check
               // from the tint test above.
               if ( this.buildSegment.effectObject.getStateInfo().isValid() )
               {
                  this.buildSegment.effectObject.drawTexture( Assets.getInstance().validTexture, context );
               }
               else
               {
                  this.buildSegment.effectObject.drawTexture( Assets.getInstance().invalidTexture, context );
               }
               context.setColor( color );
            }
            // In phase 3 the start handle is drawn, and then execution falls into case 2, so both
            // handles appear.
            if ( ( this.buildSegment.linkState == 1 ) && ( !this.buildSegment.hidden ) )
            {
               MeshUtil.drawHandle( context.getBatch(), this.buildSegment.startHandle, Assets.getInstance().lineRegion );
            }
            // falls through: phase 3 also draws the handle of phase 2
         case 2:
            if ( ( this.buildSegment.linkState == 1 ) && ( !this.buildSegment.hidden ) )
            {
               MeshUtil.drawHandle( context.getBatch(), this.buildSegment.endHandle, Assets.getInstance().lineRegion );
            }
            break;
      }
   }

   final BuildSegment buildSegment;
}
