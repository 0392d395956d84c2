/*
 * Draws two blinking square bars, one tint each, placed mirror-wise about a shared pivot and
 * blinking in turn. update advances both BlinkImages and draw4 draws them only while active, so
 * deactivating freezes and hides them. reset does nothing.
 */
package app.effects;

import app.traffic.DrawContext;
import app.game.GameMath;
import com.badlogic.gdx.graphics.Color;

public class PairedBars extends Effect {

    private boolean active;
    private final BlinkImage top;
    private final BlinkImage bottom;


    public PairedBars(float size, float offsetx, float offsety, float interval, Color tc, Color bc, float shifty) {
        active = true;
        // Random start phase for the top bar's slow clock, scaled by the interval.
        float starting = GameMath.nextRandomA() * interval;
        top = new BlinkImage(tc, interval, starting);
        // Position plus origin is (0, shifty) for both bars, so they rotate about one point; size
        // 4, offsetx 2, offsety 3, shifty 0 puts the top bar at (-4, -5) and the bottom bar at
        // (-4, 1).
        top.setOrigin(size / 2 + offsetx, size / 2 + offsety);
        top.setPosition(-size / 2 - offsetx, -size / 2 - offsety + shifty);
        top.setSize(size, size);
        addActor(top);
        // phase of the second bar relative to the first
        if (starting + interval > interval) {
            starting -= interval;
        } else {
            starting += interval;
        }
        bottom = new BlinkImage(bc, interval, starting);
        bottom.setOrigin(size / 2 + offsetx, size / 2 - offsety);
        bottom.setPosition(-size / 2 - offsetx, -size / 2 + offsety + shifty);
        bottom.setSize(size, size);
        addActor(bottom);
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
        if (active) {
            top.draw(dc.getBatch(), 1f);
            bottom.draw(dc.getBatch(), 1f);
        }
    }

    @Override
    public void reset() {

    }

    public static class PairedBarsFactory extends Effect.EffectFactory {
        private final float size;
        private final float offsetx;
        private final float offsety;
        private final float interval;
        private final Color tc;
        private final Color bc;
        private final float shifty;

        public PairedBarsFactory(float size, float offsetx, float offsety, float interval, Color tc, Color bc, float shifty) {
            this.size = size;
            this.offsetx = offsetx;
            this.offsety = offsety;
            this.interval = interval;
            this.tc = tc;
            this.bc = bc;
            this.shifty = shifty;
        }

        @Override
        public Effect create() {
            return new PairedBars(size, offsetx, offsety, interval, tc, bc, shifty);
        }
    }
}
