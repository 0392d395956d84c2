/*
 * Whole-step scale from 1 to 10 with a unit text from Strings; raw and shown values are equal.
 */
package app.widget;

import norverix.Strings;

public class StepScale extends Slider.SliderScale {

    @Override
    public float getStep() {
        return 1;
    }

    @Override
    public float getMax() {
        return 10;
    }

    @Override
    public float getMin() {
        return 1;
    }

    @Override
    public String getUnit() {
        return Strings.get("bp_unit");
    }

    @Override
    public float toRaw(float value) {
        return value;
    }

    @Override
    public float fromRaw(float rawValue) {
        return rawValue;
    }

    @Override
    public String format(float value) {
        // Rounds before printing, so the label never shows a fraction.
        return String.valueOf(Math.round(value));
    }
}
