/*
 * Holds weather tuning values (scale and strength) and turns a velocity into a horizontal drag
 * force. It also keeps a counter that callers can compare against a seed, and brightens band
 * colours through Palette.
 */
package se.nornevan.software.trafficbuilder.model.environment;

import app.trafficlight.Palette;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;

public class WeatherEffect {

    private int count = 0;
    private float scale = 1f;
    private float strength = 0.2f;
    
    public void drawBand(float fract, Color from, Color to) {
        // The brightness passed on is 0.05 below fract; a fract of 0.05 gives 0.
        float brightness = fract - 0.05f;
        Palette.brightenColorInto(from, brightness, to);
    }
    
    private static final Vector2 scratchVector = new Vector2();

    public float computeDrag(Vector2 velocity) {

        // With the defaults of scale 1 and strength 0.2, strengthVal is about 0.036.
        float strengthVal = getScale() / 5.5f * getStrength();
        // Drag opposes x velocity and also gets 0.03 of y velocity subtracted. For velocity (10,
        // 0) with the defaults, dragX is about −0.36, and the return value is about −0.73.
        float dragX = -velocity.x * strengthVal - velocity.y * 0.03f;
        
        float boost = 2f;
        return dragX * boost;
    }

    /**
     * @return the count
     */
    public int getCount() {
        return count;
    }

    /**
     * @return the strength
     */
    public float getStrength() {
        return strength;
    }
    
    /**
     * @return the scale
     */
    public float getScale() {
        return scale;
    }

    /**
     * Returns true whenever increment has moved count away from the given seed.
     */
    public boolean isDifferentFrom(int seed) {
        return (count != seed);
    }

    public void increment() {
        count ++;
    }

    /**
     * @param strength the strength to set
     */
    public void setStrength(float strength) {
        this.strength = strength;
    }


    /**
     * @param pScale the scale to set
     */
    public void setScale(float pScale) {
        scale = pScale;
    }
}
