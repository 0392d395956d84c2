package app.vehicle;

import app.assets.GameAssets;
import app.assets.Junction;
import app.game.GameMath;
import app.trafficlight.AttachedActor;
import app.traffic.DrawContext;
import app.traffic.spawn.PathSequence;
import app.ui.SpriteActor;
import app.ui.anim.Binding;
import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;

/**
 * A siren vehicle that shows flashes attached to an empty trailer.
 */
public class SirenVehicle extends ArticulatedVehicle {

   /**
    * Flashes effect objects pool.
    */
   private final Flash[] flashes = new Flash[12];

   /**
    * Index of the next flash to reuse.
    */
   private int index = 0;

   /**
    * Time since the last flash was spawned.
    */
   private float timer = 0.0f;
   private final SpriteActor leftBeacon;
   private final AttachedActor leftBeaconHolder;
   private final SpriteActor rightBeacon;
   private final AttachedActor rightBeaconHolder;

   public SirenVehicle(final VehicleSpawner.VehicleType definition,
                       final Junction junction,
                       final WeatherEffect weather,
                       final Binding binding) {
      super(definition, junction, weather, binding);
      for (int i = 0; i < flashes.length; i++) {
         flashes[i] = new Flash();
      }

      leftBeacon = new SpriteActor(GameAssets.getInstance().shadowRegion2);
      // Offsetting by half the sprite's size and setting the origin to the opposite offset centres
      // the sprite on its holder and makes it rotate about its own centre.
      leftBeacon.setPosition(-leftBeacon.getWidth() / 2.0F, -leftBeacon.getHeight() / 2.0f);
      leftBeacon.setOrigin(-leftBeacon.getX(), -leftBeacon.getY());
      leftBeaconHolder = new AttachedActor(leftBeacon,
                                           junction.getPadding() - junction.getIndex() - 1, 7.0f);
      group.addActor(leftBeaconHolder);

      rightBeacon = new SpriteActor(GameAssets.getInstance().shadowRegion2);
      rightBeacon.setPosition(-rightBeacon.getWidth() / 2.0F, -rightBeacon.getHeight() / 2.0f);
      rightBeacon.setOrigin(-rightBeacon.getX(), -rightBeacon.getY());
      rightBeaconHolder = new AttachedActor(rightBeacon,
                                            junction.getPadding() - junction.getIndex() - 1, -7.0f);
      group.addActor(rightBeaconHolder);
      // The random starting angles keep different vehicles' beacons out of step.
      leftBeacon.rotateBy(GameMath.nextRandomA() * 360.0f);
      rightBeacon.rotateBy(GameMath.nextRandomA() * 360.0f);
      scale = 0.0f;
      // Create a trailer
      setSegments(new Trailer[]{new Trailer(GameAssets.getInstance().vehicleSprite105, weather),
                                new TrailerEnd(1)});
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void drawFront(final int baseLevel, final DrawContext drawContext) {
      if (isVisibleAt(baseLevel)) {
         // Flashes and beacons are drawn before super.drawFront, so the body and trailers cover
         // them.
         drawContext.setScaledRgba(0.0F, 0.0F, 0.0F, 1.0F);
         for (int i = 0; i < flashes.length; i++) {
            final Flash f = flashes[i];
            if (f.isActive()) {
               f.draw2(drawContext, i);
            }
         }
         drawContext.resetBaseColor();
         leftBeacon.draw(drawContext.getBatch(), 1.0f);
         rightBeacon.draw(drawContext.getBatch(), 1.0f);
      }
      super.drawFront(baseLevel, drawContext);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void startRoute(final PathSequence path) {
      super.startRoute(path);
      for (int i = 0; i < flashes.length; i++) {
         // Flashes from an earlier route are hidden. index and timer are kept as they are.
         flashes[i].setActive(false);
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setDepth(final float deltaTime) {
      super.setDepth(deltaTime);
      // The two beacons spin in opposite directions at 440 degrees per unit of deltaTime.
      leftBeacon.rotateBy(-deltaTime * 440.0f);
      rightBeacon.rotateBy(deltaTime * 440.0f);
      timer += deltaTime;
      // A new flash starts every 0.2 units of time. With 12 pooled flashes, each lasts 12 × 0.2 =
      // 2.4 before it is reused. Time beyond 0.2 is dropped when the timer resets.
      if (timer >= 0.2f) {
         final Flash f = flashes[index];
         f.setPosX(getPosition2().x);
         f.setPosY(getPosition2().y);
         f.setAngle(GameMath.nextRandomA() * 360.0f);
         f.setActive(true);
         // The index wraps from 11 back to 0, so the oldest flash is overwritten.
         index = ++index % flashes.length;
         timer = 0.0f;
      }
   }

   /**
    * A brief flash effect.
    */
   private class Flash {

      private float posX;
      private float posY;
      private float angle;
      private boolean active;

      Flash() {
      }

      /**
       * Checks if this effect is active and must be drawn onto the screen.
       *
       * @return <tt>true</tt> if active; <tt>false</tt> otherwise.
       */
      public boolean isActive() {
         return active;
      }

      /**
       * Sets a new angle for this flash.
       *
       * @param angle is the rotation in degrees.
       */
      public void setAngle(final float angle) {
         this.angle = angle;
      }

      /**
       * Sets if this flash effect is currently active.
       *
       * @param active is <tt>true</tt> if this effect must be drawn.
       */
      public void setActive(final boolean active) {
         this.active = active;
      }

      /**
       * Sets the x-offset.
       *
       * @param posX is the new position.
       */
      public void setPosX(final float posX) {
         this.posX = posX;
      }

      /**
       * Sets the y-offset.
       *
       * @param posY is the new position.
       */
      public void setPosY(final float posY) {
         this.posY = posY;
      }

      public void draw2(final DrawContext drawContext, final int i) {
         // step falls from 1 to 0 as the timer approaches 0.2. It reads the outer timer and index,
         // so the fade is always relative to the newest spawn.
         final float step = (0.2f - timer) / 0.2f;
         // The age is counted in spawn slots. With index 5, flash 0 and timer 0.1, step is 0.5,
         // the age is 4.5 and scale is 1 - 4.5 / 12 = 0.625. With index 5 and flash 4 at timer 0,
         // the scale is 1.
         final float scale = 1.0f - ((index > i ? index - i - step :
            index - i - step + flashes.length) / flashes.length);
         if (scale > 0.0f) {
            drawContext.setAlpha(0.2f * scale);
            // A 30×30 ring centred on the flash position, rotated about its own centre.
            drawContext.getBatch().draw(GameAssets.getInstance().ringRegion,
                                        posX - 15.0F, posY - 15.0F, 15.0F, 15.0f, 30.0F, 30.0F, 1.0F, 1.0F, angle);
         }
      }
   }
}
