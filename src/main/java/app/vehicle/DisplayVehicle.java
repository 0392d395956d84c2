/*
 * Extends the articulated vehicle with turn signal labels on the head and on any DisplaySegment
 * trailers. Each label is colored from its owner's tint when a route starts, advanced in setDepth,
 * and drawn in two passes: its back in drawFront and its front in drawOverlay. setHighlighted and
 * clear start and stop the head's label together with every DisplaySegment label. setLabel must be
 * called before these methods, which use the label without a null check.
 */
package app.vehicle;

import app.assets.Junction;
import app.paths.PathTracker;
import render.actors.TurnSignalActor;
import app.traffic.DrawContext;
import app.traffic.spawn.PathSequence;
import app.ui.anim.Binding;
import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;

/**
 * An articulated vehicle that carries turn signal labels on itself and on its
 * display segments.
 */
public abstract class DisplayVehicle extends ArticulatedVehicle implements PathTracker {

   private TurnSignalActor label;

   public DisplayVehicle(final VehicleSpawner.VehicleType definition,
                         final Junction junction,
                         final WeatherEffect weather,
                         final Binding binding) {
      super(definition, junction, weather, binding);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void drawFront(final int baseLevel, final DrawContext drawContext) {
      super.drawFront(baseLevel, drawContext);
      // The head draws its label's back only at its own base level, while drawFront above may be
      // called for each segment's level.
      if (baseLevel == getBaseLevel()) {
         label.drawBack(drawContext);
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void startRoute(final PathSequence pathSequence) {
      super.startRoute(pathSequence);
      // Runs after super.startRoute so the label gets the tint as it stands once the route has
      // started.
      label.setColor(tint);
      label.reset();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setHighlighted(final boolean showAttention) {
      label.start(showAttention);
      // Plain Trailer segments carry no label and are skipped.
      for (final Trailer trailer : segments) {
         if (trailer instanceof DisplaySegment) {
            ((DisplaySegment) trailer).getLabel().start(showAttention);
         }
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void clear() {
      label.stop();
      for (final Trailer trailer : segments) {
         if (trailer instanceof DisplaySegment) {
            ((DisplaySegment) trailer).getLabel().stop();
         }
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setDepth(final float deltaTime) {
      super.setDepth(deltaTime);
      // ArticulatedVehicle.setDepth already calls each segment's setDepth, so each DisplaySegment
      // updates its own label there.
      label.update(deltaTime);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected void drawOverlay(final DrawContext drawContext) {
      super.drawOverlay(drawContext);
      label.drawFront(drawContext);
   }

   /**
    * Sets the turn signal label for this agent.
    *
    * @param label is the turn signal label.
    */
   public void setLabel(final TurnSignalActor label) {
      this.label = label;
      // Adding the label to the group ties it to this vehicle's actor group.
      group.addActor(label);
   }

   public class DisplaySegment extends Trailer {

      private TurnSignalActor label;

      /**
       * Class constructor.
       *
       * @param junction is the junction.
       * @param weather  is the current weather effect.
       */
      public DisplaySegment(final Junction junction, final WeatherEffect weather) {
         super(junction, weather);
      }

      public TurnSignalActor getLabel() {
         return label;
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public void drawFront(final int baseLevel, final DrawContext drawContext) {
         super.drawFront(baseLevel, drawContext);
         // There is no level check here because the head only calls a segment's drawFront when
         // that segment is at the drawn level.
         label.drawBack(drawContext);
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public void startRoute(final PathSequence pathSequence) {
         super.startRoute(pathSequence);
         label.setColor(tint);
         label.reset();
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public void setDepth(final float deltaTime) {
         super.setDepth(deltaTime);
         label.update(deltaTime);
      }

      /**
       * {@inheritDoc}
       */
      @Override
      protected void drawOverlay(final DrawContext drawContext) {
         super.drawOverlay(drawContext);
         label.drawFront(drawContext);
      }

      /**
       * Sets the turn signal label for this agent.
       *
       * @param label is the turn signal label.
       */
      public void setLabel(final TurnSignalActor label) {
         this.label = label;
         group.addActor(label);
      }
   }
}
