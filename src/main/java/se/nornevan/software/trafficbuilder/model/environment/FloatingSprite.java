/*
 * Base for sprites that travel inward along a straight line toward a shared centre point. `life`
 * is the current distance from that centre. `decay` shrinks it and then recomputes depth, size and
 * screen position from it. Centre, spawn radius and scale factor are static, so every sprite reads
 * the same values.
 */
package se.nornevan.software.trafficbuilder.model.environment;

import app.game.GameMath;
import app.traffic.DrawContext;
import app.traffic.Positioned;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public abstract class FloatingSprite implements Positioned {

    protected TextureRegion texture;

    public static int centerX = 360;
    public static int centerY = 600;
    public static int spawnRadius = 700;
    public static float scaleFactor = 1f;

    protected float screenX = 0;
    protected float screenY = 0;
    protected float dirX;
    protected float dirY;
    protected float angle;
    // depth from center which fades
    protected float depth;
    protected float scale;
    protected float life;

    public boolean isAlive() {
        return life < 50;
    }

    /**
     * Life drops by life/0.7 × dD, which is proportional to itself, so the approach slows near the
     * centre. With life 700 and dD 0.07, dLife is 1000 and life falls by 70 to 630.
     */
    protected void decay(float dD) {
        float div = 0.7f;
        float dLife = life / div;
        life -= dLife * dD;
        updatePosition();
    }
    
    private void updatePosition() {
        // At life equal to spawnRadius, depth is 1 and scale is 10. At life 350 with radius 700,
        // depth is 0.5 and scale is 5.
        depth = life / spawnRadius;
        scale = 10F * depth;
        screenX = centerX + (dirX * life);
        screenY = centerY + (dirY * life);
    }

    public void randomizeDirection() {
        // start spawn in a fixed part of the circle and move direction
        float init = (float) (Math.PI + Math.random() * Math.PI);
        dirX = (float) Math.cos(init);
        dirY = (float) Math.sin(init);
        angle = (float) (init * 180f / Math.PI);

        updatePosition();
    }

    public void respawn() {
        // Life starts at between 0.9 and 1 times spawnRadius when nextRandom gives a value in [0,
        // 1].
        life = spawnRadius * (GameMath.nextRandom() * .1f + .9f);

        // start spawn in a fixed part of the circle and move direction
        float init = (float) (Math.PI + Math.random() * Math.PI);
        // Unlike randomizeDirection, this does not call updatePosition. Screen position, depth and
        // scale keep their old values until the next decay.
        dirX = (float) Math.cos(init);
        dirY = (float) Math.sin(init);
        angle = (float) (init * 180f / Math.PI);
    }

    public FloatingSprite(TextureRegion texture) {
        this.texture = texture;
    }

    @Override
    public float getX() {
        return screenX;
    }

    @Override
    public float getY() {
        return screenY;
    }
    
    public abstract void draw(DrawContext batch);
}
