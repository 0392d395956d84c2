/*
 * Draws regionD7 straight to the batch around the actor's position, using either a stored angle or
 * the actor's rotation. There is no sprite child, and update does nothing.
 */
package app.effects;

import app.assets.GameAssets;
import app.traffic.DrawContext;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public class RotatingIcon extends Effect {

    private float speed;
    private boolean rotating;
    /**
     * Shared by every instance: getCenter overwrites and returns this one vector, so callers must
     * copy it before the next call on any RotatingIcon.
     */
    private static final Vector2 center = new Vector2();

    @Override
    public void setActive(boolean active) {

    }

    @Override
    public void update(float deltaTime) {

    }

    @Override
    public void draw4(DrawContext dc) {
        TextureRegion region = GameAssets.getInstance().regionD7;
        // While rotating, speed is passed as the rotation angle itself; reset calls stopRotation
        // so the actor's own rotation is used again.
        dc.getBatch().draw(
                region,
                getX() - 3, getY() - 3 + 1, 3, 3,
                region.getRegionWidth(), region.getRegionHeight(), 1, 1,  rotating ? speed : getRotation());
    }

    public void stopRotation() {
        rotating = false;
    }

    public Vector2 getCenter() {
        return center.set(getX() + 3, getY() + 3);
    }

    public void startRotation(float speed) {
        this.speed = speed;
        rotating = true;
    }

    @Override
    public void reset() {
        stopRotation();
    }

    public static class RotatingIconFactory extends Effect.EffectFactory {
        @Override
        public Effect create() {
            return new RotatingIcon();
        }
    }
}
