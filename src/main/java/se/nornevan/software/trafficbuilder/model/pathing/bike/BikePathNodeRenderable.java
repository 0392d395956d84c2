/*
 * Draws a bike path node: its links, a direction icon and, for lit nodes, a light pole with lamp.
 * updatePole recomputes the icon angle and the pole position from the node and its segment, and it
 * runs after updateBounds, onReset and each change to give-way, stop or light, so the drawing
 * methods only read mAngleDegree and mPolePosition. The pole position stays null until the node is
 * lit and has a segment, and each pole-drawing method checks for that. The body is drawn from the
 * main link meshes, the highlight from the alternate ones.
 */
package se.nornevan.software.trafficbuilder.model.pathing.bike;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import se.nornevan.software.trafficbuilder.Session;
import se.nornevan.software.trafficbuilder.controlled.geometry.AngleCalc;
import se.nornevan.software.trafficbuilder.model.RenderContext;
import se.nornevan.software.trafficbuilder.model.pathing.SegmentType;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNodeRenderable;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathSegment;
import se.nornevan.software.trafficbuilder.view.graphics.assets.Assets;

public class BikePathNodeRenderable extends PathNodeRenderable {

   private static final long serialVersionUID = -2774141644767320577L;

   /** Position of the light pole. */
   private Vector2 mPolePosition;

   /**
    * AngleCalc's angle for this node in degrees plus 90, passed to the direction icon and the
    * pole; it keeps its old value while the node has no segment.
    */
   private float mAngleDegree;

   public BikePathNodeRenderable(final SegmentType segmentType) {
      super(segmentType);
   }

   private void updatePole() {
      final PathSegment segment = getSegment();
      if (segment != null) {
         mAngleDegree = (float) Math.toDegrees(AngleCalc.computeAngle(this)) + 90;
      }
      if (isLight()) {
         if (segment != null) {
            if (mPolePosition == null) {
               mPolePosition = new Vector2();
            }
            // Built from half the segment length, mAngleDegree and this node.
            mPolePosition.a(segment.getLength() / 2, 0).f(mAngleDegree).c(this);
         }
      }
   }

   @Override
   public void updateBounds() {
      super.updateBounds();
      updatePole();
   }

   @Override
   public void setGiveWay(final boolean giveWay) {
      super.setGiveWay(giveWay);
      updatePole();
   }

   @Override
   public void setStop(final boolean stop) {
      super.setStop(stop);
      updatePole();
   }

   @Override
   public void onReset() {
      super.onReset();
      updatePole();
   }

   @Override
   public void setLightEnabled(boolean lightEnabled) {
      super.setLightEnabled(lightEnabled);
      updatePole();
   }

   // Drawing
   // ------------------------------------------------------------------------

   @Override
   public void drawBody(final RenderContext renderContext, final PathSegment currentSegment) {
      // Uses the main meshes with bodyLinkRegion, whereas drawHighlight draws the alternate meshes
      // built by drawLinkTo.
      drawLinks(Assets.getInstance().bodyLinkRegion, renderContext, currentSegment);
   }

   @Override
   public void drawHighlight(final RenderContext renderContext, final PathSegment currentSegment) {
      drawLinkSide(Assets.getInstance().linkRegion, renderContext, currentSegment, true);
   }

   @Override
   public void drawDirectionIcon(final RenderContext renderContext, final PathSegment currentSegment) {
      // Give-way takes precedence: a node that is also stop or lit still gets arrowRegion,
      // arrowRegionAlt is used only for stop or light without give-way, and otherwise no icon is
      // drawn. Both branches pass mAngleDegree.
      if (isGiveWay()) {
         renderContext.save();
         final TextureRegion region = Assets.getInstance().arrowRegion;
         final float hw = region.r() / 2;
         final float hh = region.s() / 2;
         renderContext.getBatch().a(region,
               getX() - hw, getY() - hh, hw, hh, region.r(), region.s(), 1, 1, mAngleDegree);

      } else if (isStop() || isLight()) {
         renderContext.save();
         final TextureRegion region = Assets.getInstance().arrowRegionAlt;
         final float hw = region.r() / 2;
         final float hh = region.s() / 2;
         renderContext.getBatch().a(region,
               getX() - hw, getY() - hh, hw, hh, region.r(), region.s(), 1, 1, mAngleDegree);
      }
   }

   @Override
   public void drawPole(final RenderContext renderContext, final PathSegment currentSegment) {
      // Needs a light, poles visible in the render context, and a pole position already computed
      // by updatePole.
      if (isLight() && renderContext.isPoleVisible() && mPolePosition != null) {
         renderContext.save();
         renderContext.getBatch().a(Assets.getInstance().poleRegion,
               mPolePosition.x - Assets.getInstance().poleRegion.r() / 2,
               mPolePosition.y - 8 - 0.5f, Assets.getInstance().poleRegion.r(), 8.5f);

         // Pole tip.
         final float tipPosX = mPolePosition.x;
         // The tip sits at mPolePosition.y minus 8, the same point drawPoleHandle uses for the
         // lamp.
         final float tipPosY = mPolePosition.y - 8;
         final TextureRegion poleTipRegion = Assets.getInstance().poleTipRegion;
         renderContext.getBatch().a(0, 0, 0, 1);
         renderContext.getBatch().a(poleTipRegion, tipPosX - 1, tipPosY - 2, 2, 4);
      }
   }

   @Override
   public void drawPoleHandle(final RenderContext renderContext, final PathSegment currentSegment) {
      if (isLight() && mPolePosition != null) {
         final float posX = mPolePosition.x;
         // Same point as the pole tip, so the lamp and its backdrop, offset by 10 on each axis,
         // line up with the pole drawn in drawPole.
         final float posY = mPolePosition.y - 8;

         getLight().drawBackdrop(posX - 10, posY - 10, renderContext);

         // The touch zone is drawn only while hovered and when the session setting asks for it, at
         // alpha 0.2.
         if (renderContext.isHovered() && Session.getInstance().isShowLightTouchZone()) {
            renderContext.setAlpha(0.2f);
            getLight().drawTouchZone(x, y, renderContext);
         }

         // The lamp is drawn only while the light is on; the backdrop above is drawn either way.
         if (getLight().isOn()) {
            getLight().drawLamp(posX, posY, renderContext);
         }
      }
   }

   @Override
   public void drawPoleBackdrop(final RenderContext renderContext, final PathSegment currentSegment) {
      if (isLight() && mPolePosition != null) {
         final float GREY = 0f;
         // GREY is 0, so the first three values are zero and the zoom scale is passed as the
         // fourth.
         renderContext.getBatch().a(GREY, GREY, GREY, renderContext.getZoom().getScale());

         final TextureRegion poleRamp = Assets.getInstance().poleRegion;
         // Unlike drawPole, this uses the unshifted pole x, and the 8 passed here is multiplied by
         // the zoom aspect.
         renderContext.getBatch().a(poleRamp,
               mPolePosition.x, mPolePosition.y - 1.5f, 8 * renderContext.getZoom().getAspect(), poleRamp.r());

         // Then draw the lamp base.
         getLight().drawLampBase(getX(), getY(), renderContext);
      }
   }
}
