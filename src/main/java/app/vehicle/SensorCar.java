/*
 * A single-body vehicle that carries three sensor paths and a four-segment turn signal label. The
 * sensor overlay is anchored to the vehicle's position vector at construction and drawn after the
 * body in handleEvent; updatePaths returns the nodes the overlay yields for the current drive
 * side. The label is recolored with the tint on each route start, advanced in setDepth, and drawn
 * in two passes: its back in drawFront and its front in drawOverlay.
 */
package app.vehicle;

import app.assets.GameAssets;
import app.paths.PathOverlay;
import app.paths.PathTracker;
import app.traffic.DrawContext;
import app.traffic.spawn.PathSequence;
import app.ui.anim.Binding;
import render.actors.TurnSignalActor;
import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

/**
 * A vehicle with three sensor paths and a turn signal display.
 */
public class SensorCar extends VehicleActor implements PathTracker {

   /**
    * The sensor paths.
    */
   private final PathOverlay sensors = new PathOverlay(3);
   private final TurnSignalActor label;

   public SensorCar(final VehicleSpawner.VehicleType definition,
                    final WeatherEffect weather,
                    final Binding binding) {
      // Uses a shared sprite asset from GameAssets as its junction.
      super(definition, GameAssets.getInstance().vehicleSprite72, weather, binding);
      // Anchors 0 to 2 all follow this vehicle's position vector.
      sensors.addAnchor(0, 83, 6, this, getPosition2());
      sensors.addAnchor(1, 50, 6, this, getPosition2());
      sensors.addAnchor(2, 9, 6, this, getPosition2());
      label = new TurnSignalActor(this.definition.getWidth());
      // The first two segments are flagged true and the last two false.
      label.addSegment(61, 6, true);
      label.addSegment(17, 6, true);
      label.addSegment(17, 6, false);
      label.addSegment(-19, 6, false);
      group.addActor(label);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void handleEvent(final int baseLevel, final DrawContext drawContext) {
      super.handleEvent(baseLevel, drawContext);
      sensors.drawPaths(drawContext.getBatch(), 1.0F, drawContext);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void drawFront(final int baseLevel, final DrawContext drawContext) {
      super.drawFront(baseLevel, drawContext);
      label.drawBack(drawContext);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void startRoute(final PathSequence pathSequence) {
      super.startRoute(pathSequence);
      // Applied after super.startRoute so the label matches the tint the route starts with.
      label.setColor(tint);
      label.reset();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setHighlighted(final boolean showAttention) {
      label.start(showAttention);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void clear() {
      label.stop();
   }

   /**
    * Checks if both values are equal.
    *
    * @param state1        is the first value.
    * @param leftDriveSide is the second value.
    * @return <tt>true</tt> if both values are equal; <tt>false</tt> otherwise.
    */
   @Override
   public boolean isAllowed(final boolean state1, final boolean leftDriveSide) {
      // True when both flags match, for example false and false.
      return state1 == leftDriveSide;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public PathNode[] updatePaths(final boolean isDriveOnLeft) {
      // Delegates to the overlay with the current drive side.
      return sensors.updatePaths(isDriveOnLeft);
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
}
