/*
 * Emits a looping stream of rotating particles from the element's position in the direction set by
 * its angle indicator. setDepth(dt) advances a timer, fires the particle slot at pointer every
 * 0.09 s, and moves, grows and spins every visible particle. Drawing fades each particle by its
 * age relative to pointer, so the 20 slots form a ring buffer that needs no allocation.
 * placeParticles seeds the ring as if it had already run, and link/restore persist the angle under
 * "a".
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.math.Vector2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import app.assets.GameAssets;
import app.collect2.StrictMap;
import app.collect2.TypedMap;
import app.game.GameMath;
import app.traffic.DrawContext;
import app.traffic.TrafficModel;

import se.nornevan.software.trafficbuilder.model.extra.DirectionIndicator;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;

import java.util.List;

public class SpinningParticles extends TrafficElement {

  /**
   * Twenty slots fired 0.09 s apart means a particle lives about 1.8 s before its slot is reused.
   */
  private static final int TOTAL_TO_CREATE = 20;
  private static final float SPACE_BETWEEN_PARTICLES = 0.09f;

  private static final float PARTICLE_RADIUS = 0.1f;
  private static final float PARTICLE_RADIUS_DEV = 0.03f;
  private static final float SPEED = 160.0f;

  /**
   * Starts moving along +x, matching an angle of 0.
   */
  private float moveX = SPEED;
  private float moveY = 0;
  private float angle = 0;
  private float scale = 1;
  private int pointer = 0;
  private float tick = 0;
  private boolean enabled = true;

  private final Color color = new Color(1, 1, 1, 1);
  /**
   * Ring buffer: pointer is the next slot to fire, so the slot just behind it holds the newest
   * particle.
   */
  private final Particle[] particles = new Particle[TOTAL_TO_CREATE];

  private final DirectionIndicator angleVector;

  private class Particle {
    private float x, y, velX, velY, angle;
    private boolean visible;
    private float size;

    public void draw(DrawContext context, int index) {
      // Fraction of the firing interval still to go: 1 right after a fire and near 0 just before
      // the next one.
      float tick = (SPACE_BETWEEN_PARTICLES - SpinningParticles.this.tick) / SPACE_BETWEEN_PARTICLES; // how much until next particle is fired? 0-1
      float position;

      // Age in firing intervals. The wrap adds 20 when the slot is at or past pointer, so the slot
      // equal to pointer (the oldest) gets 20 minus the fraction.
      if (pointer > index) {
        position = (pointer - index - tick);
      } else {
        position = pointer - index - tick + particles.length;
      }

      // Ages of 1 or more fade out linearly: age 4.5 gives alpha 0.775, and the oldest slot ends
      // near 0. The newest slot (age below 1) fades in from 0 to 1 across one interval.
      if (position >= 1.0f) {
        position = 1.0f - (position / particles.length);
      }

      if (position > 0) {
        // we're fading
        context.setAlpha(position);

        Batch batch = context.getBatch();
        TextureRegion region = GameAssets.getInstance().particleTexture;
        // A 70×70 quad centred on the particle, scaled by size and rotated about its centre by
        // angle degrees.
        float dx = x - 35;
        float dy = y - 35;

        batch.draw(region, dx, dy,
            35, 35,
            70, 70, size, size,
            angle);
      }
    }
  }

  public void drawParticles(DrawContext context) {
    context.setTintedColor(color);

    for (int i = 0; i < particles.length; i++) {
      Particle p = particles[i];
      if (p.visible) {
        p.draw(context, i);
      }
    }
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void setScale(float scale) {
    this.scale = scale;
    reset();
  }

  public Vector2 setAngle(float angle) {
    this.angle = angle;
    this.moveX = (float) Math.cos(angle) * SPEED;
    this.moveY = (float) Math.sin(angle) * SPEED;
    return this;
  }

  public float getAngle() {
    return angle;
  }

  @Override
  public void setDepth(float dt) {
    // Here dt is elapsed time; only one particle fires per call, and tick restarts at 0, so any
    // time beyond 0.09 is dropped.
    tick += dt;

    if (tick >= SPACE_BETWEEN_PARTICLES) {
      // time to let loose a new particle (reset time offset)
      Particle p = particles[pointer];

      // When disabled the slot is still used but hidden, so emission stops while older particles
      // finish their paths.
      if (enabled) {
        p.size = computeRadius();
        p.x = x; p.y = y;
        p.velX = moveX;
        p.velY = moveY;
        p.angle = GameMath.nextRandomA() * 360f;

        p.visible = true;
      } else {
        p.visible = false;
      }

      // Wraps from 19 back to 0 to keep the ring.
      pointer = (pointer + 1) % particles.length;
      tick = 0;
    }

    // go through all particles and move them
    for (int i = 0; i < particles.length; i++) {
      Particle p = particles[i];
      if (p.visible) {
        // Size grows by 0.6·scale per second and speed scales too; spin is 50/scale degrees per
        // second.
        p.size += dt * 0.6f * scale;
        p.x += p.velX * dt * scale;
        p.y += p.velY * dt * scale;
        p.angle += dt * 50 / scale;
      }
    }
  }

  private float computeRadius() {
    // Base size is 0.1 plus PARTICLE_RADIUS_DEV times a random value from GameMath, all multiplied
    // by scale.
    return (PARTICLE_RADIUS + GameMath.nextRandomA() * PARTICLE_RADIUS_DEV) * scale;
  }

  private void placeParticles() {
    pointer = 0;
    // 20 × 0.09 = 1.8 s, the full lifetime of the ring.
    float offsetPerParticle = TOTAL_TO_CREATE * SPACE_BETWEEN_PARTICLES;

    for (int i = 0; i < particles.length; i++) {
      Particle p = particles[i];

      // Slot i is aged (1 − i/20)·1.8 s: slot 0 is 1.8 s old and slot 19 is 0.09 s. With pointer
      // at 0 this matches the ages draw() computes, so the stream looks as if it had been running.
      float dt = (1.0f - ((float) i / particles.length)) * offsetPerParticle;
      p.x = this.x + (moveX * scale) * dt;
      p.y = this.y + (moveY * scale) * dt;
      p.velX = moveX;
      p.velY = moveY;
      p.angle = GameMath.nextRandomA() * 360f;
      p.size = computeRadius() + scale * 0.6f * dt;
      p.visible = true;
    }
  }

  @Override
  public void reset() {
    super.reset();

    // Box reaches 20·scale behind the origin and 140·scale ahead in x, and 50·scale above and
    // below; it is not rotated with the angle.
    mBoundingBox.setBounds(
        getX() - 20 * scale,
        getY() - 50 * scale,
        160 * scale,
        100 * scale
    );

    angleVector.updatePosition();
  }

  public SpinningParticles(ExtraContext context) {
    super(context);

    for (int i = 0; i < particles.length; i++) {
      particles[i] = new Particle();
      particles[i].visible = false;
    }

    // Dragging the indicator updates the emission direction from its radian angle and rebuilds the
    // bounds.
    this.angleVector = new DirectionIndicator(this) {
      @Override
      protected void onAngleChanged(float newAngle) {
        SpinningParticles.this.setAngle(getAngleRad());
        SpinningParticles.this.reset();
      }
    };

    setEditorPoints(this);
    setExtraPoints(angleVector);

    // what to render for
    setRenderMask(16);
  }

  @Override
  public void link(StrictMap map, TypedMap attrib) {
    super.link(map, attrib);

    // The stored angle is in radians, defaulting to 0, and it is applied to the indicator first,
    // so the indicator and the element agree.
    this.angleVector.rotateRad(attrib.getFloatOr("a", 0));
    setAngle(angleVector.getAngleRad());
    reset();
  }

  @Override
  public void restore(TypedMap attrib) {
    super.restore(attrib);
    attrib.putLogged("a", angleVector.getAngleRad());
  }

  @Override
  public void collectEntities(TrafficModel model, List markers, List decorations) {
    super.collectEntities(model, markers, decorations);
    // Seeds the ring whenever entities are collected, so the stream appears already flowing.
    placeParticles();
  }

  @Override
  public void onTouchUp(DrawContext context) {
    drawParticles(context);
  }

  @Override
  public void setPlaying(boolean playing) {
    // Whatever the flag, emission is re-enabled and every particle is hidden, so the stream
    // restarts empty and refills as slots fire.
    this.enabled = true;
    for (int i = 0; i < particles.length; i++) {
      particles[i].visible = false;
    }
  }
}
