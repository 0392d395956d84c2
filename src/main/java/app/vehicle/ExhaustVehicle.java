package app.vehicle;

import app.assets.Junction;
import app.assets.RoadType;
import app.effects2.SmokeEffect;
import app.game.GameMath;
import app.trafficlight.GeometryUtils;
import app.pool.PoolManager;
import render.actors.LayeredDrawable;
import app.traffic.DrawContext;
import app.traffic.TrafficModel;
import app.traffic.spawn.PathSequence;
import app.ui.SpriteActor;
import app.ui.anim.Binding;
import agents.PhysicsVehicle;
import com.badlogic.gdx.math.Vector2;
import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.impl.ParticleEmitter;
import se.nornevan.software.trafficbuilder.model.pathing.RoadAgent;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;

/**
 * A vehicle with a skid mark trail, an optional smoke emitter and a direction decal.
 */
public class ExhaustVehicle extends VehicleActor {

   /**
    * Scratch vectors shared by all instances and used only inside onFollowed.
    */
   private final static Vector2 p1 = new Vector2();
   private final static Vector2 p2 = new Vector2();
   private SkidMarkEmitter trail;
   private ParticleEmitter smokeEmitter;
   private boolean smoking;
   private final LayeredDrawable directionSprite;
   private final SpriteActor directionDecal;

   /**
    * Class constructor.
    *
    * @param definition is the vehicle definition.
    * @param junction   is the junction.
    * @param weather    is the current weather effect.
    * @param binding    is the binding.
    */
   public ExhaustVehicle(final VehicleSpawner.VehicleType definition,
                         final Junction junction,
                         final WeatherEffect weather,
                         final Binding binding) {
      super(definition, junction, weather, binding);
      final float column = junction.getIndex();
      final float row = junction.getRow() / 2;
      final int depth = junction.getHeight();
      directionSprite = new LayeredDrawable();
      directionDecal = new SpriteActor(directionSprite);
      // The decal is white at 40% alpha.
      directionDecal.setColor(1.0f, 1.0f, 1.0f, 0.4f);
      directionDecal.setSize(junction.getPadding() + 1, junction.getRow() + 1);
      // The origin and the negated position put the point (column + 0.5, row + 0.5) on the group
      // origin, shifted down by depth.
      directionDecal.setOrigin(column + 0.5f, row + 0.5f);
      directionDecal.setPosition(-(column + 0.5f), -(row + 0.5f) - depth);
      group.addActor(directionDecal);
   }


   /**
    * Class constructor.
    *
    * @param definition is the vehicle definition.
    * @param variant    is the crossroad variant definition.
    * @param weather    is the current weather effect.
    * @param binding    is the binding.
    */
   public ExhaustVehicle(final VehicleSpawner.VehicleType definition,
                         final RoadType variant,
                         final WeatherEffect weather,
                         final Binding binding) {
      this(definition, variant.getJunction(), weather, binding);
      // Set after the delegated constructor has run.
      this.variant = variant;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void handleEvent(final int baseLevel, final DrawContext drawContext) {
      super.handleEvent(baseLevel, drawContext);
      // The direction decal is shown only once the vehicle is finished.
      if (isFinished()) {
         drawContext.resetBaseColor();
         directionDecal.draw(drawContext.getBatch(), 1.0f);
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void drawGhost(final int baseLevel, final DrawContext drawContext) {
      super.drawGhost(baseLevel, drawContext);
      // smoking is only true after setSmoking(true), which also creates the emitter.
      if (smoking) {
         smokeEmitter.drawParticles(drawContext);
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void startRoute(final PathSequence pathSequence) {
      super.startRoute(pathSequence);
      // The emitter is kept for reuse, but it is not told to stop playing.
      smoking = false;
      directionSprite.resetLayers();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setDepth(final float deltaTime) {
      // trail is only created in onRemoved, so skid marks appear only after removal.
      if (isFinished() && trail != null) {
         trail.update(getCenter(), getHeading(), deltaTime);
      }
      if (smoking) {
         smokeEmitter.set(getPosition2());
         smokeEmitter.setDepth(deltaTime);
      }
      // The effects read the vehicle's state from before super.setDepth runs.
      super.setDepth(deltaTime);
   }

   /**
    * Gets the emitter that spawns the smoke.
    *
    * @return the smoke emitter.
    */
   /**
    * Both indicators: the hazard lights of a stopped service vehicle.
    */
   public void setIndicators(final boolean left, final boolean right) {
      setBlinkState(left, right);
   }

   public void setExhaustState(final boolean left, final boolean right) {
      setBlinkState(left, right);
   }

   public ParticleEmitter getSmokeEmitter() {
      return smokeEmitter;
   }

   /**
    * Sets a new velocity of this agent and resets the speed to 1.
    *
    * @param velocity is the new velocity.
    */
   public void setTarget(final Vector2 velocity) {
      this.velocity.set(velocity);
      // The speed is reset to 1 no matter what the previous speed was.
      speed = 1.0f;
   }

   /**
    * Sets if this vehicle must emit smoke effects.
    *
    * @param emit have this vehicle emit smoke or not.
    */
   public void setSmoking(final boolean emit) {
      // Passing false only clears the flag. The emitter and its playing state stay as they are.
      smoking = emit;
      if (emit) {
         if (smokeEmitter == null) {
            smokeEmitter = (ParticleEmitter) ExtraContext.SMOKE_EMITTER.create();
            // Created once per vehicle, with a scale of GameMath.randomInt(5, 7) / 10, from 0.5 to
            // 0.7.
            smokeEmitter.setScale(GameMath.randomInt(5, 7) / 10.0f);
         }
         smokeEmitter.setPlaying(true);
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void onRemoved(final TrafficModel trafficModel) {
      // The effects run only while the vehicle is not finished. The trail is created once and
      // reused on later removals.
      if (!isFinished()) {
         if (trail == null) {
            trail = new SkidMarkEmitter(definition, trafficModel.getRoad());
         }
         trail.startEmitting(getBaseLevel());
         // Half of the time the vehicle starts smoking.
         if (GameMath.nextRandomA() > 0.5F) {
            setSmoking(true);
         }
         final SmokeEffect smokeEffect = (SmokeEffect) PoolManager.getInstance().getSpritePool().obtain();
         // The smoke starts at the vehicle's position and carries its current velocity.
         smokeEffect.spawn(getX(), getY(), velocity.x, velocity.y, tint);
         trafficModel.getDiscardedItems().add(smokeEffect);
      }
      // super.onRemoved runs last, so the isFinished check above sees the state on entry.
      super.onRemoved(trafficModel);
   }

   @Override
   public void onFollowed(final RoadAgent follower, final float deltaTime) {
      super.onFollowed(follower, deltaTime);
      // Physics-driven followers never change the decal or the reflection.
      if (!(follower instanceof PhysicsVehicle)) {
         // p1 points from this vehicle's midpoint to the follower's midpoint. p2 is this vehicle's
         // position minus its render position.
         p1.set(GeometryUtils.midpoint(follower.getPositionVector(),
            follower.getRenderPosition()));
         p1.sub(GeometryUtils.midpoint(getPositionVector(), getRenderPosition()));
         p2.set(getPositionVector());
         p2.sub(getRenderPosition());
         // The signed angle in degrees, in the range -180 to 180.
         final float a = p1.angle(p2);
         // Within ±45 degrees gives layer 2. From 45 to 135 gives layer 3, and from -135 to -45
         // gives layer 4. Anything beyond ±135 gives layer 1. The values ±45 and ±135 themselves
         // fall into the side ranges.
         if (a > -45.0F && a < 45.0F) {
            directionSprite.showLayer2();
            if (reflection != null) reflection.lowerTop(deltaTime);
         } else if (a >= 45.0F && a <= 135.0F) {
            directionSprite.showLayer3();
            if (reflection != null) reflection.raiseBottom(deltaTime);
         } else if (a <= -45.0F && a >= -135.0F) {
            directionSprite.showLayer4();
            if (reflection != null) reflection.lowerBottom(deltaTime);
         } else {
            directionSprite.showLayer1();
            if (reflection != null) reflection.raiseTop(deltaTime);
         }
      }
   }
}
