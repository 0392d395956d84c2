/*
 * Picks a random colour from a fixed array and writes it into a target with a random brightness
 * shift.
 */
package app.trafficlight;

import com.badlogic.gdx.graphics.Color;

import app.game.GameMath;

public class CyclingColor extends Palette {

    private final Color[] colors;
    private final float range;

    protected CyclingColor(float variations, Color[] colors) {
        this.colors = colors;
        this.range = variations;
    }

    @Override
    public Color pickColor() {
        return pickRandomFromArray(colors);
    }

    @Override
    public void applyTo(Color target) {
        // The shift is centred on zero: a random value from 0 to 1 gives -range/2 to +range/2, so
        // range 0.4 gives -0.2 to 0.2.
        brightenColorInto(pickColor(), (GameMath.nextRandomA() * range) - (range * 0.5f), target);
    }

}
