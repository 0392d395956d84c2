/*
 * Simulates and draws one road vehicle whose look and size come from a Junction definition. The
 * constructor creates each sprite layer only when the definition supplies its drawable or flag,
 * and places every layer so that it turns around the group origin. startRoute recolours and
 * reselects those layers for each trip. setDepth advances the blinker, emitter and stop timers
 * every frame, while move and getShape keep the cached bounds up to date lazily. onRemoved creates
 * a Box2D dynamic body for a vehicle still on its route; move then copies that body's transform
 * back once isFinished reports true, and finishRoute destroys the body. handleEvent, drawFront,
 * drawGhost and drawDriver each check DrawContext flags to pick which layers to draw.
 */
package app.vehicle;

import app.assets.GameAssets;
import app.assets.Junction;
import app.assets.RoadType;
import app.effects.Effect;
import app.effects.WobbleSprite;
import app.game.GameMath;
import app.simulation.SimulationHolder;
import app.traffic.DrawContext;
import app.traffic.TrafficModel;
import app.traffic.spawn.PathSequence;
import app.trafficlight.GeometryUtils;
import app.ui.SpriteActor;
import app.ui.anim.Binding;
import app.ui.anim.BobbingImage;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import render.actors.AnimatedActor;
import render.actors.Grass;
import render.actors.HighlightFrame;
import render.actors.TailLight;
import render.actors.ToggleActor;
import render.actors.Wheel;
import render.actors.Wheels;
import se.nornevan.software.trafficbuilder.model.environment.Sky;
import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;
import se.nornevan.software.trafficbuilder.model.logic.geom.Bounds;
import se.nornevan.software.trafficbuilder.model.logic.geom.EmptyBounds;
import se.nornevan.software.trafficbuilder.model.logic.geom.RectBounds;
import se.nornevan.software.trafficbuilder.model.pathing.RoadAgent;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.Toggleable;

public abstract class VehicleActor extends RoadAgent {

   protected RoadType variant;
   protected ToggleActor exhaust;
   /**
    * Scratch objects shared by every instance, so each value must be used before another call
    * overwrites it.
    */
   private static final Color tempColor = new Color();
   private static final Vector2 tempVector = new Vector2();
   /**
    * Set in drawFront and read in setDepth, so the weather effect only advances on frames where it
    * was drawn.
    */
   private boolean effectDrawn;
   /**
    * Chosen once per trip in startRoute; in rain it selects state 1 when true and state 2 when
    * false.
    */
   private boolean wet;
   protected Grass reflection;
   /**
    * Per-trip random offset, GameMath.random() - 0.5, passed to context.isInRange in handleEvent.
    */
   private float jitter;
   /**
    * Written at the end of handleEvent and read by drawGhost and the warning icon in drawFront.
    */
   private boolean inView;
   /**
    * Seconds since the vehicle was last seen stopped; isStopped treats values below 0.5 as still
    * stopped.
    */
   private float idleTime2;
   private boolean stopped;
   private boolean blinkLeft;
   protected final Junction definition;
   protected Body body;
   /**
    * Rectangle sized from padding and row, updated only through getShape when geomDirty is set.
    */
   private final Bounds bounds;
   private final Image shadowImage;
   private final SpriteActor headlight, brakeLight, signalLight, tailLight, bodySprite, markerSprite;
   private final Image stoppedIcon, rightBlinker, leftBlinker, warningIcon;
   protected final Effect emitter;
   private final SpriteActor hornGlow;
   private final Image ghostImage;
   private final AnimatedActor weatherEffect;
   private final Image leftGlow, rightGlow, redGlow;
   private final Image driverActor;
   private final TailLight leftSmoke, rightSmoke;
   private final HighlightFrame steeringRig;

   private boolean blinkRight;
   private boolean blinkOn;
   /**
    * blinkTimer collects frame time; blinkPeriod is the length of one on or off phase, picked per
    * trip in startRoute.
    */
   private float blinkTimer, blinkPeriod;
   /**
    * Latched true by move or markGeometryDirty and cleared only by getShape(false); while it is
    * set, getShapeNow reports an empty shape.
    */
   private boolean geomDirty;
   /**
    * Handed to the definition's colour setters in startRoute and then applied to whichever layers
    * the definition flags as tinted.
    */
   protected final Color tint = new Color();
   protected final Color warningTint = new Color();

   public VehicleActor(final VehicleSpawner.VehicleType type, final Junction junction,
                       final WeatherEffect environment, final Binding binding) {
      // Derives spacing from the definition, for example padding 40, index 10 and maxWidth 5 give
      // 40 - 10 - 5 = 25.
      this(type, junction, environment, binding, junction.getPadding() - junction.getIndex() - junction.getMaxWidth());

   }

   public VehicleActor(final VehicleSpawner.VehicleType type, final Junction junction, final WeatherEffect environment, final Binding binding,
                       final int spacing) {
      super(type, environment, spacing, junction.isOpen(), binding);
      definition = junction;
      // Every layer is placed at minus its origin, so its pivot sits on the group origin and all
      // layers rotate together; index 10 and count 4 give originX 14.
      final float originX = junction.getIndex() + junction.getCount();
      final float originY = junction.getRow() / 2f + junction.getMinWidth();
      // The rectangle is padding wide and row tall, with its anchor at (index, row / 2) so it
      // lines up with the sprites' pivot.
      bounds = new RectBounds(0, 0, junction.getPadding(), junction.getRow(),
                              junction.getIndex(), junction.getRow() / 2);
      final int height = junction.getHeight();
      final int column = junction.getColumn();
      // Each optional layer below follows the same pattern: build it only if the definition
      // supplies it, otherwise leave the final field null so draw code can skip it.
      if (junction.getUpDrawable() != null) {
         shadowImage = new Image(junction.getUpDrawable());
         shadowImage.setColor(0, 0, 0, 1);
         shadowImage.setOrigin(originX, originY);
         shadowImage.setPosition(-originX, -originY);
         actor.addActor(shadowImage);
      } else {
         shadowImage = null;
      }
      if (junction.getHighlightDrawable() != null) {
         headlight = new SpriteActor(junction.getHighlightDrawable());
         headlight.setOrigin(originX, originY);
         headlight.setPosition(-originX, -originY);
         actor.addActor(headlight);
      } else {
         headlight = null;
      }
      if (junction.getFallbackDrawable() != null) {
         brakeLight = new SpriteActor(junction.getFallbackDrawable());
         // The origin moves left by getSize and the position moves right by the same amount, so
         // position plus origin still equals zero and the pivot stays shared; originX 14 and size
         // 4 give origin 10 and position -10.
         brakeLight.setOrigin(originX - junction.getSize(), originY);
         brakeLight.setPosition(-originX + junction.getSize(), -originY);
         actor.addActor(brakeLight);
      } else {
         brakeLight = null;
      }
      if (junction.getFocusDrawable() != null) {
         signalLight = new SpriteActor(junction.getFocusDrawable());
         signalLight.setOrigin(originX, originY);
         // Shifted down by the definition height, unlike the headlight, which uses the plain
         // offset.
         signalLight.setPosition(-originX, -originY - height);
         actor.addActor(signalLight);
      } else {
         signalLight = null;
      }
      if (junction.getIdleDrawable() != null) {
         tailLight = new SpriteActor(junction.getIdleDrawable());
         tailLight.setOrigin(originX - junction.getSize(), originY);
         tailLight.setPosition(-originX + junction.getSize(), -originY - height);
         actor.addActor(tailLight);
      } else {
         tailLight = null;
      }
      if (junction.getRegionLookup() != null) {
         bodySprite = new SpriteActor(junction.getRegionLookup().getBackground());
         bodySprite.setOrigin(originX, originY);
         // Shifted down by getColumn, the same offset the marker sprite and the emitter use.
         bodySprite.setPosition(-originX, -originY - column);
         actor.addActor(bodySprite);
      } else {
         bodySprite = null;
      }
      // Chosen by the isReversed flag rather than by a null check on the drawable.
      if (junction.isReversed()) {
         markerSprite = new SpriteActor(junction.getBackgroundDrawable());
         markerSprite.setOrigin(originX - junction.getSize(), originY);
         markerSprite.setPosition(-originX + junction.getSize(), -originY - column);
         actor.addActor(markerSprite);
      } else {
         markerSprite = null;
      }
      if (junction.getOverDrawable() != null) {
         stoppedIcon = new Image(junction.getOverDrawable());
         stoppedIcon.setOrigin(originX, originY);
         stoppedIcon.setPosition(-originX, -originY - 1);
         actor.addActor(stoppedIcon);
      } else {
         stoppedIcon = null;
      }
      if (junction.getCheckedDrawable() != null) {
         rightBlinker = new Image(junction.getCheckedDrawable());
         // This layer's vertical origin is 0 and it sits only 1 unit down, unlike the blinker and
         // icon layers around it.
         rightBlinker.setOrigin(originX, 0);
         rightBlinker.setPosition(-originX, -1);
         actor.addActor(rightBlinker);
      } else {
         rightBlinker = null;
      }
      if (junction.getPressedDrawable() != null) {
         leftBlinker = new Image(junction.getPressedDrawable());
         leftBlinker.setOrigin(originX, originY);
         leftBlinker.setPosition(-originX, -originY - 1);
         actor.addActor(leftBlinker);
      } else {
         leftBlinker = null;
      }
      if (junction.getSelectedDrawable() != null) {
         warningIcon = new Image(junction.getSelectedDrawable());
         warningIcon.setOrigin(originX, originY);
         warningIcon.setPosition(-originX, -originY - 1);
         actor.addActor(warningIcon);
      } else {
         warningIcon = null;

      }
      // The emitter comes from the text style's factory and sits at the group origin, lowered by
      // getColumn.
      if (junction.isPressed()) {
         emitter = junction.getTextStyle().create();
         emitter.setOrigin(0, 0);
         emitter.setPosition(0, -column);
         actor.addActor(emitter);
      } else {
         emitter = null;
      }
      if (junction.isRemovable()) {
         hornGlow = new SpriteActor(junction.getDownDrawable());
         hornGlow.setOrigin(originX, originY);
         hornGlow.setPosition(-originX, -originY - 1);
         hornGlow.setFlag(true);
         actor.addActor(hornGlow);
      } else {
         hornGlow = null;
      }
      final TextureRegion region = junction.getRegion();
      if (region != null) {
         ghostImage = new Image(region);
         ghostImage.setSize(region.getRegionWidth() * 2f,
                            region.getRegionHeight() * 2f);
         // The image is drawn at twice the region size; the y origin and position both truncate
         // toward zero, so they still cancel, for example height 15 gives 7 and -7.
         ghostImage.setOrigin(2 * 2f - (junction.getPadding() - junction.getIndex()), (int) (ghostImage.getHeight() / 2f));
         ghostImage.setPosition(-2 * 2f + (junction.getPadding() - junction.getIndex()),
                                (int) (-ghostImage.getHeight() / 2f));
         actor.addActor(ghostImage);
      } else {
         ghostImage = null;
      }
      // Definition width 2 builds a Wheels effect and width 1 a Wheel, each with a second argument
      // randomised per vehicle; any other width leaves no weather effect.
      if (junction.getWidth() == 2) {
         weatherEffect = new Wheels(-junction.getIndex() + junction.getPadding() - junction.getSpacing(),
                                    0.6f + GameMath.random() * 0.3f);
         weatherEffect.setOrigin(0, 0);
         weatherEffect.setPosition(0, -height);
         actor.addActor(weatherEffect);
      } else if (junction.getWidth() == 1) {
         weatherEffect = new Wheel(-junction.getIndex() + junction.getPadding() - junction.getSpacing(),
                                   0.8f + GameMath.random() * 0.3f);
         weatherEffect.setOrigin(0, 0);
         weatherEffect.setPosition(0, -height);
         actor.addActor(weatherEffect);
      } else {
         weatherEffect = null;
      }
      final TextureRegion white = GameAssets.getInstance().iconRegionD;
      leftGlow = new Image(white);
      leftGlow.setColor(Color.YELLOW);
      // The negative height makes the left glow extend below its origin, while the right glow's
      // height of 30 makes it extend above, so the two sit on opposite sides.
      leftGlow.setSize(junction.getPadding() + 50, -30);
      leftGlow.setOrigin((leftGlow.getWidth() - junction.getIndex()) / 2f - originX, -5);
      leftGlow.setPosition(-leftGlow.getOriginX(), -leftGlow.getOriginY());
      actor.addActor(leftGlow);
      rightGlow = new Image(white);
      rightGlow.setColor(Color.YELLOW);
      rightGlow.setSize(junction.getPadding() + 50, 30);
      rightGlow.setOrigin((rightGlow.getWidth() - junction.getIndex()) / 2f - originX, 5);
      rightGlow.setPosition(-rightGlow.getOriginX(), -rightGlow.getOriginY());
      actor.addActor(rightGlow);
      // built but never added to the actor group
      redGlow = new Image(white);
      redGlow.setColor(Color.RED);
      redGlow.setSize(50, junction.getRow() + 30);
      redGlow.setOrigin(redGlow.getWidth() / 2f + junction.getIndex(), (junction.getRow() + 30) / 2);
      redGlow.setPosition(-redGlow.getOriginX(), -redGlow.getOriginY());
      // Not added to the group; move advances it while braking and drawDriver positions and draws
      // it directly.
      driverActor = new BobbingImage(GameAssets.getInstance().glowRegion2, 2f);
      driverActor.setSize(23, 23);
      driverActor.setOrigin(driverActor.getWidth() / 2f, driverActor.getHeight() / 2f);
      if (junction.isSelectable()) {
         leftSmoke = new TailLight();
         leftSmoke.setPosition(0, -height);
         actor.addActor(leftSmoke);
      } else {
         leftSmoke = null;
      }
      if (junction.isVisible()) {
         rightSmoke = new TailLight();
         rightSmoke.setPosition(0, -height);
         actor.addActor(rightSmoke);
      } else {
         rightSmoke = null;
      }
      // Not added to the group; drawFront draws it with the heading and startRoute sets it up.
      if (junction.isChecked()) {
         steeringRig = new HighlightFrame();
      } else {
         steeringRig = null;
      }
   }

   @Override
   public void move(final float delta) {
      // The previous position is kept so the check after super.move can tell whether the vehicle
      // actually moved.
      final float prevX = getPosition2().x;
      final float prevY = getPosition2().y;
      if (isFinished()) {
         if (body != null) {
            // physics units back to world units
            renderPosition.x = body.getTransform().getPosition().x / 0.05f;
            renderPosition.y = body.getTransform().getPosition().y / 0.05f;
            final float degrees = body.getTransform().getRotation();
            // Box2D rotation is in radians and is passed through unchanged as the heading.
            setHeading(degrees);
            if (isRoot()) {
               // Places the front point length units ahead along the heading, for example length
               // 20, heading 0 and render (100, 50) give (120, 50).
               position.set(tempVector.set(length, 0).rotateRad(degrees)).add(renderPosition);
            }
         }
      } else if (isBraking()) {
         // The driver bob only animates while braking on an unfinished route.
         driverActor.act(delta);
      }
      super.move(delta);
      if (!geomDirty) {
         // Latched so that several moves between getShape calls still leave the bounds marked as
         // stale.
         geomDirty = prevX != getPosition2().x || prevY != getPosition2().y;
      }
   }

   @Override
   public void onEnvironmentChange(final Sky sky) {
      super.onEnvironmentChange(sky);
      if (weatherEffect != null) {
         // Low intensity turns the effect off whatever the weather; only rain uses the per-trip
         // wet flag, thunder always uses state 2, and any other weather uses state 0.
         if (sky.getIntensity() <= 0.8f) {
            weatherEffect.setState(0);
         } else if (sky.getWeather() == Sky.Weather.RAIN) {
            weatherEffect.setState(wet ? 1 : 2);
         } else if (sky.getWeather() == Sky.Weather.THUNDER) {
            weatherEffect.setState(2);
         } else {
            weatherEffect.setState(0);
         }
      }
   }

   @Override
   public void handleEvent(final int event, final DrawContext context) {
      context.resetBaseColor();
      // With a marker sprite, the marker is drawn first, then the lights, and the body last so it
      // covers them; without one, the body is drawn before the lights.
      if (markerSprite != null) {
         markerSprite.draw(context.getBatch(), 1);
         if (context.isInverted() && rightSmoke != null) {
            rightSmoke.drawLights(context, 1);
         }
         if (context.isInverted() && leftSmoke != null) {
            leftSmoke.drawLights(context, 1);
         }
         context.resetBaseColor();
         if (bodySprite != null) {
            bodySprite.draw(context.getBatch(), 1);
         }
      } else {
         if (bodySprite != null) {
            // A finished vehicle with a reflection draws the reflection's back layer tinted with
            // the body colour instead of the body sprite.
            if (isFinished() && reflection != null) {
               context.setTintedColor(bodySprite.getColor());
               reflection.drawBack(context, getX(), getY());
            } else {
               bodySprite.draw(context.getBatch(), 1);
            }
         }
         if (context.isInverted() && rightSmoke != null) {
            rightSmoke.drawLights(context, 1);
         }
         if (context.isInverted() && leftSmoke != null) {
            leftSmoke.drawLights(context, 1);
         }
      }
      if (context.isInverted() && exhaust != null) {
         // The exhaust sign gets the current stopped state and the view flag from the previous
         // call, because inView is only updated at the end of this method.
         exhaust.setFlags(isStopped(), inView);
         exhaust.drawSign(context);
      }
      context.resetBaseColor();
      if (emitter != null) {
         emitter.draw4(context);
      }
      // Stored for drawGhost and drawFront; it is true when the context reports the jittered
      // position as out of range.
      inView = !context.isInRange(jitter);
   }

   @Override
   public void drawDriver(final DrawContext context) {
      Vector2 offset = null;
      final boolean braking = isBraking();
      if (braking) {
         // The driver icon sits midway between the position and the centre and is then lifted 25
         // units above that point by subtracting its origin.
         offset = GeometryUtils.midpoint(getPosition2(), getCenter());
      }
      if (braking) {
         driverActor.setPosition(offset.x - driverActor.getOriginX(),
                                 offset.y - driverActor.getOriginY() + -25f);
         driverActor.draw(context.getBatch(), 1);
      }
   }

   @Override
   public Bounds getShape(final boolean now) {
      // Passing now = true skips the refresh and returns the cached rectangle as it is; the same
      // Bounds object is returned either way.
      if (geomDirty && !now) {
         bounds.setX(getX());
         bounds.setY(getY());
         // The angle is negated, so the rectangle's angle convention runs opposite to the vehicle
         // heading.
         bounds.setAngle(-getHeading());
         geomDirty = false;
      }
      return bounds;
   }

   @Override
   public void drawGhost(final int event, final DrawContext context) {
      if (ghostImage != null && inView) {
         ghostImage.draw(context.getBatch(), 0.6f);
      }
   }

   @Override
   public void drawFront(final int event, final DrawContext context) {
      if (context.isGlowing()) {
         if (shadowImage != null) {
            // In the glow pass the shadow's alpha is the context glow radius rather than 1.
            shadowImage.draw(context.getBatch(), context.getGlowRadius());
            context.resetBaseColor();
         }
      }
      // The glow quads follow the blink phase, but only for vehicles whose definition has the
      // matching blinker image.
      if (isLeftBlinking() && leftBlinker != null) {
         if (leftGlow != null) {
            leftGlow.draw(context.getBatch(), 1);
         }
      }
      if (isRightBlinking() && rightBlinker != null) {
         if (rightGlow != null) {
            rightGlow.draw(context.getBatch(), 1);
         }
      }
      if (context.isStroked()) {
         if (brakeLight != null) {
            context.resetBaseColor();
            brakeLight.draw(context.getBatch(), 1);
            if (context.isInverted2() && steeringRig != null && !isFinished()) {
               // 57.295776 is 180 / π, turning the radian heading into degrees, for example 0.5
               // rad becomes about 28.6°.
               steeringRig.draw(context, getHeading() * 57.295776f);
            }
         }
         if (headlight != null) {
            if (isFinished() && reflection != null) {
               context.setTintedColor(headlight.getColor());
               reflection.setAngle(getHeading());
               reflection.drawFront(context, getX(), getY());
            } else {
               context.resetBaseColor();
               headlight.draw(context.getBatch(), 1);
               // The brakeLight == null check means the steering rig is drawn at most once per
               // stroked pass, either after the brake light or here.
               if (context.isInverted2() && brakeLight == null && steeringRig != null && !isFinished()) {
                  steeringRig.draw(context, getHeading() * 57.295776f);
               }
            }
         }
         if (context.isInverted() && hornGlow != null) {
            context.applyStyle(DrawContext.disabledStyle);
            hornGlow.draw(context.getBatch(), 1);
         }
         drawOverlay(context);
      }
      if (inView && context.isFilled() && warningIcon != null) {
         warningIcon.draw(context.getBatch(), 1);
      }
      if (context.isFilled() && isStopped() && stoppedIcon != null) {
         stoppedIcon.draw(context.getBatch(), 1);
      }
      if (isLeftBlinking() && leftBlinker != null && context.isFilled()) {
         leftBlinker.draw(context.getBatch(), 1);
      }
      if (isRightBlinking() && rightBlinker != null && context.isFilled()) {
         rightBlinker.draw(context.getBatch(), 1);
      }
      if (tailLight != null) {
         context.resetBaseColor();
         tailLight.draw(context.getBatch(), 1);
      }
      if (signalLight != null) {
         if (isFinished() && reflection != null) {
            context.setTintedColor(signalLight.getColor());
            reflection.drawMiddle(context, getX(), getY());
         } else {
            // The signal drawable is switched each frame between the focus and disabled images,
            // depending on whether this pass is stroked.
            signalLight.setDrawable(context.isStroked() ? definition.getFocusDrawable() : definition.getDisabledDrawable());
            context.resetBaseColor();
            signalLight.draw(context.getBatch(), 1);
         }
      }
      // Recorded so setDepth only updates the effect when it was actually drawn.
      effectDrawn = context.isSelected() && weatherEffect != null;
      if (effectDrawn) {
         weatherEffect.draw3(context, 1);
      }
   }


   /**
    * Hook for subclasses, called in the stroked pass after the horn glow; the default draws
    * nothing.
    */
   protected void drawOverlay(final DrawContext context) {
   }

   public void markGeometryDirty() {
      geomDirty = true;
   }

   @Override
   public void startRoute(final PathSequence path) {
      // idleTime2 starts at 100 so a new trip is not reported as stopped before setDepth first
      // runs.
      stopped = false;
      idleTime2 = 100;
      blinkLeft = false;
      blinkRight = false;
      blinkOn = false;
      blinkTimer = 0;
      // For example, a random value of 0.5 gives a phase of 0.33 + 0.165 ≈ 0.5 seconds.
      blinkPeriod = 0.33f + GameMath.random() * 0.33f;
      jitter = GameMath.random() - 0.5f;
      if (definition.isLinked()) {
         definition.setBackColor(tint);
      }
      if (headlight != null) {
         if (definition.isDirty()) {
            headlight.setColor(tint);
         }
      }
      if (signalLight != null) {
         if (definition.isLocked()) {
            signalLight.setColor(tint);
         }
      }
      Junction.SegmentStyle segmentStyle = null;
      if (bodySprite != null) {
         if (definition.isMovable()) {
            bodySprite.setColor(tint);
         }
         // A non-negative lane count from the variant indexes getRegionLookups; otherwise the
         // alternative lookup is used.
         if (variant != null && variant.getLanes() >= 0) {
            segmentStyle = definition.getRegionLookups()[variant.getLanes()];
         } else {
            segmentStyle = definition.getAltRegionLookup();
         }

         bodySprite.setDrawable(segmentStyle.getBackground());
         if (segmentStyle.getLabelStyle() != null) {
            // Any earlier exhaust is removed from the group before a new one is created, so
            // repeated trips do not pile up actors.
            if (exhaust != null) {
               actor.removeActor(exhaust);
               exhaust = null;
            }
            exhaust = segmentStyle.getLabelStyle().create();
            exhaust.setOrigin(0, 0);
            exhaust.setPosition(0, 0);
            actor.addActor(exhaust);
         } else if (exhaust != null) {
            actor.removeActor(exhaust);
            exhaust = null;
         }
      }
      if (definition.isHidden()) {
         definition.setForeColor(warningTint);
         if (brakeLight != null) {
            if (definition.isDirty()) {
               brakeLight.setColor(warningTint);
            }
         }
         if (tailLight != null) {
            if (definition.isLocked()) {
               tailLight.setColor(warningTint);
            }
         }
         if (markerSprite != null) {
            if (definition.isMovable()) {
               markerSprite.setColor(warningTint);
            }
            markerSprite.setDrawable(definition.getEdgeDrawable());
         }
      }
      if (emitter != null) {
         emitter.applyTint(tint);
         emitter.setActive(variant == null || variant.isOneWay());
         emitter.reset();
      }
      // Goes through the shared static colour, which is copied into the ghost image right away,
      // before any other call can reuse it.
      definition.setTint(tempColor);
      if (ghostImage != null) {
         ghostImage.getColor().set(tempColor);
      }
      // Forces the next getShape(false) to rebuild the bounds; until then getShapeNow reports an
      // empty shape.
      geomDirty = true;
      if (weatherEffect != null) {
         weatherEffect.reset();
         // True when the random draw exceeds 0.3.
         wet = GameMath.random() > 0.3f;
      }
      // The smoke trails and steering rig are only set up when a segment style was chosen, which
      // happens only when a body sprite exists.
      if (segmentStyle != null) {
         if (leftSmoke != null) {
            leftSmoke.setup(segmentStyle.getMaxSize() - definition.getIndex(),
                            segmentStyle.getPadLeft(), segmentStyle.getGap(), segmentStyle.getPadTop(),
                            segmentStyle.getColor(), segmentStyle.getMinSize());
         }
         if (rightSmoke != null) {
            rightSmoke.setup(segmentStyle.getPadBottom() - definition.getIndex(),
                             segmentStyle.getPadRight(), segmentStyle.getGap(), segmentStyle.getPadTop(),
                             segmentStyle.getColor(), segmentStyle.getMinSize());
         }
         if (steeringRig != null) {
            steeringRig.setup(getRenderPosition(), definition.getPadding() - definition.getIndex() - definition.getAlpha(),
                              definition.getLayer(), segmentStyle.getGap(), definition.getColor());
         }
      }
      // The superclass starts the route only after all layers are recoloured and configured.
      super.startRoute(path);
   }

   @Override
   public float getLength() {
      return definition.getMaxWidth();
   }

   @Override
   public float getRadius() {
      return definition.getPadding();
   }

   @Override
   public Bounds getShapeNow() {
      // Callers get an empty shape until the bounds have been refreshed and the agent is ready.
      if (geomDirty || !isReady()) {
         return EmptyBounds.getInstance();
      }
      return bounds;
   }

   @Override
   public void updateVelocity() {
      super.updateVelocity();
      // The rig follows the velocity direction only above speed 10, so slow movement does not
      // swing it.
      if (steeringRig != null && speed > 10) {
         steeringRig.setEdgeAngle(velocity.angle());
      }
   }

   @Override
   public void refreshRange() {
      if (shadowImage != null) {
         // The x offset grows with the environment scale, for example scale 2 and column 3 add 2 ×
         // (3 - 1) = 4 units.
         shadowImage.setPosition
            (
               -definition.getIndex() - definition.getCount() +
               environment.getScale() * (definition.getColumn() - 1) +
               actor.getX(), -definition.getRow() / 2 - definition.getMinWidth() + 1 + actor.getY());
         super.refreshRange();
      }
   }

   @Override
   public float getAcceleration() {
      return definition.getPadding();
   }

   public boolean isStopped() {
      // For example, 0.3 seconds after the last stop, idleTime2 is 0.3, so the vehicle still
      // counts as stopped.
      return stopped || idleTime2 < 0.5f;
   }

   public boolean isRightBlinking() {
      return blinkRight && blinkOn;
   }

   public boolean isLeftBlinking() {
      return blinkLeft && blinkOn;
   }

   @Override
   public void setDepth(final float delta) {
      if (blinkLeft || blinkRight) {
         // The timer is reset to zero on each flip, so any overshoot past the period is dropped.
         blinkTimer += delta;
         if (blinkTimer >= blinkPeriod) {
            blinkOn = !blinkOn;
            blinkTimer = 0;
         }
      }
      if (emitter != null) {
         emitter.update(delta);
      }
      // The vehicle counts as stopped while it is slowing or its speed is 0.15 or less, and that
      // restarts the idle clock.
      stopped = isSlowing() || getSpeed() <= 0.15f;
      if (stopped) {
         idleTime2 = 0;
      } else {
         idleTime2 += delta;
      }
      if (effectDrawn) {
         weatherEffect.update(delta);
      }
      super.setDepth(delta);
   }

   @Override
   protected void applyNode(final PathElement oldNode, final PathElement newNode) {
      super.applyNode(oldNode, newNode);
      // The blink flags come from the new node, or from the node after it when the new node sets
      // neither; both nodes must be Toggleable, otherwise blinking is turned off.
      boolean blinkLeft = false;
      boolean blinkRight = false;
      final PathElement nextNode = getNodeAt(1);
      if (newNode instanceof final Toggleable m1 && nextNode instanceof final Toggleable m2) {
         blinkLeft = m1.isEnabled();
         blinkRight = m1.isToggled();
         if (!blinkLeft && !blinkRight) {
            blinkLeft = m2.isEnabled();
            blinkRight = m2.isToggled();
         }
      }
      setBlinkState(blinkLeft, blinkRight);
      if (emitter instanceof WobbleSprite) {
         // A wobble emitter is active only when both the old root (or no old node) and the new
         // root are splittable.
         emitter.setActive((oldNode == null || oldNode.getRoot().isSplittable()) && newNode.getRoot().isSplittable());
      }
   }

   public void setBlinkState(final boolean blinkLeft, final boolean blinkRight) {
      // Starting from both blinkers off restarts the phase with the light on, so it shows
      // immediately; when already blinking, the current phase continues.
      if (!this.blinkLeft && !this.blinkRight) {
         blinkTimer = 0;
         blinkOn = true;
      }
      this.blinkLeft = blinkLeft;
      this.blinkRight = blinkRight;
   }

   @Override
   public void finishRoute() {
      if (body != null) {
         final Body body = this.body;
         // The field is cleared before the body is destroyed, so move stops reading its transform.
         this.body = null;
         SimulationHolder.getInstance().getWorld().destroyBody(body);
      }
      reflection = null;
      super.finishRoute();
   }

   @Override
   public void onRemoved(final TrafficModel model) {
      // Captured before super.onRemoved, so the branch below reflects the route state on entry.
      final boolean finished = isFinished();
      super.onRemoved(model);
      if (!finished) {
         if (getShape(true) != EmptyBounds.getInstance()) {
            // Create a dynamic body
            final BodyDef bodyDef = new BodyDef();
            bodyDef.type = BodyDef.BodyType.DynamicBody;
            bodyDef.position.set(0, 0);
            bodyDef.linearDamping = 1.7f;
            // World velocity is scaled by 0.05 into physics units, the inverse of the division in
            // move.
            bodyDef.linearVelocity.x = velocity.x * 0.05f;
            bodyDef.linearVelocity.y = velocity.y * 0.05f;
            bodyDef.angularDamping = 2.5f;
            bodyDef.angularVelocity = 0;
            body = SimulationHolder.getInstance().getWorld().createBody(bodyDef);

            // Create a polygon shape for the rectangle
            final PolygonShape shape = new PolygonShape();
            // Half-extents and centre use the same 0.05 scale; padding 40 and index 10 give a
            // half-width of 1.0 with the centre shifted by 0.5, matching the render bounds'
            // anchor.
            shape.setAsBox(definition.getPadding() / 2 * 0.05f, definition.getRow() / 2 * 0.05f,
                           new Vector2((definition.getPadding() / 2 - definition.getIndex()) * 0.05f, 0), 0);
            // Create a fixture definition
            final FixtureDef fixtureDef = new FixtureDef();
            fixtureDef.shape = shape;
            fixtureDef.density = definition.getScale();
            fixtureDef.friction = 2.5f;
            fixtureDef.restitution = 0f;

            fixtureDef.filter.categoryBits = 0x0001;  // Bit mask for the rectangle
            fixtureDef.filter.maskBits = 0x0003;
            // Create a fixture on the body
            body.createFixture(fixtureDef);

            // Dispose the shape to free resources
            shape.dispose();
            // The body starts at the vehicle's current world position and heading, converted to
            // physics units.
            body.setTransform(getX() * 0.05f, getY() * 0.05f, getHeading());
         }
         // Both blinkers are switched on together once the vehicle leaves the traffic model.
         setBlinkState(true, true);
         // A reflection is only built for a vehicle that is not reversed, has a region lookup, and
         // whose definition reports both active and enabled; its three regions come from the
         // headlight, signal and body drawables.
         reflection = !definition.isReversed() && definition.getRegionLookup() != null && definition.isActive() && definition.isEnabled() ?
            new Grass(definition,
                      ((TextureRegionDrawable) headlight.getDrawable()).getRegion(),
                      ((TextureRegionDrawable) signalLight.getDrawable()).getRegion(),
                      ((TextureRegionDrawable) bodySprite.getDrawable()).getRegion()) : null;
      }
   }

   @Override
   public float getHalfWidth() {
      return definition.getIndex();
   }

}
