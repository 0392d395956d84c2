/*
 * Draws two pulsing square bars, one tint each, placed mirror-wise about a shared pivot and
 * pulsing half a period apart over an optional sprite. update advances both PulseImages only while
 * active. draw4 draws the sprite first, whether active or not, then the bars on top when active.
 * reset does nothing, and the sprite is null when no region is given.
 */
package app.effects;

import app.game.GameMath;
import app.traffic.DrawContext;
import app.ui.SpriteActor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class PulseBarPair extends Effect {


    private boolean active;
    private final PulseImage top;
    private final PulseImage bottom;
    private final SpriteActor sprite;


    public PulseBarPair(float size, float offsetx, float offsety, float interval, Color tc, Color bc, float shifty, TextureRegion region) {
        active = true;
        float starting = GameMath.nextRandomA() * interval;
        top = new PulseImage(tc, interval, starting);
        // Position plus origin is (0, shifty) for both bars, so they turn about one point and sit
        // offsety either side of it.
        top.setOrigin(size / 2 + offsetx, size / 2 + offsety);
        top.setPosition(-size / 2 - offsetx, -size / 2 - offsety + shifty);
        top.setSize(size, size);
        addActor(top);
        // second bar runs half a period out of phase
        if (starting + interval / 2f > interval) {
            starting -= interval / 2f;
        } else {
            starting += interval / 2f;
        }
        bottom = new PulseImage(bc, interval, starting);
        bottom.setOrigin(size / 2 + offsetx, size / 2 - offsety);
        bottom.setPosition(-size / 2 - offsetx, -size / 2 + offsety + shifty);
        bottom.setSize(size, size);
        addActor(bottom);
        if (region != null) {
            sprite = new SpriteActor(region);
            // Origin and position cancel, putting the sprite's pivot at local (0, 0) rather than
            // at the bars' (0, shifty).
            sprite.setOrigin((sprite.getWidth() / 2) + offsetx, sprite.getHeight() / 2);
            sprite.setPosition(-(sprite.getWidth() / 2) - offsetx, -(sprite.getHeight() / 2));
            addActor(sprite);
        } else {
            sprite = null;
        }
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void update(float deltaTime) {
        if (active) {
            top.act(deltaTime);
            bottom.act(deltaTime);
        }
    }

    @Override
    public void draw4(DrawContext dc) {
        // Drawn before the bars so the bars appear on top of it.
        if (sprite != null) {
            sprite.draw(dc.getBatch(), 1f);
        }
        if (active) {
            top.draw(dc.getBatch(), 1f);
            bottom.draw(dc.getBatch(), 1f);
        }
    }

    @Override
    public void reset() {

    }

    public static class PulseBarPairFactory extends Effect.EffectFactory {
        private final float size;
        private final float offsetx;
        private final float offsety;
        private final float interval;
        private final Color tc;
        private final Color bc;
        private final float shifty;
        private final TextureRegion region;

        public PulseBarPairFactory(float size, float offsetx, float offsety, float interval, Color tc, Color bc, float shifty) {
            // Delegates with a null region, giving a pair without a sprite.
            this(size, offsetx, offsety, interval, tc, bc, shifty, null);
        }

        public PulseBarPairFactory(float size, float offsetx, float offsety, float interval, Color tc, Color bc, float shifty, TextureRegion region) {
            this.size = size;
            this.offsetx = offsetx;
            this.offsety = offsety;
            this.interval = interval;
            this.tc = tc;
            this.bc = bc;
            this.shifty = shifty;
            this.region = region;
        }

        @Override
        public Effect create() {
            return new PulseBarPair(size, offsetx, offsety, interval, tc, bc, shifty, region);
        }
    }
}
