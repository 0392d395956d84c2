/*
 * Speed scale shown from 0 to 60 in steps of 0.1, with a unit text from Strings.
 */
package app.widget;

import norverix.Strings;

public class SpeedScale extends Slider.SliderScale {

    @Override
    public float getStep() {
        return 0.1f;
    }

    @Override
    public float getMax() {
        return 60f;
    }

    @Override
    public float getMin() {
        return 0f;
    }

    @Override
    public String getUnit() {
        return Strings.get("sp_unit");
    }

    @Override
    public float toRaw(float value) {
        // Raw is 60 divided by the shown value, and fromRaw uses the same formula, so the mapping
        // is its own inverse: 30 gives 2 and 2 gives back 30. Zero maps to zero in both directions
        // instead of dividing by zero.
        return value == 0 ? 0f : 1f / (value / 60);
    }

    @Override
    public float fromRaw(float value) {
        return value == 0 ? 0f : 1f / (value / 60);
    }

    @Override
    public String format(float value) {
        return String.format(Strings.getLocale(), "%.1f", value);
    }
}
