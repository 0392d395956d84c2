/*
 * Scale from a caller-given minimum up to a fixed 300 in steps of 1, with the raw value equal to
 * the shown value.
 */
package app.widget;

import norverix.Strings;

public class RangeScale extends Slider.SliderScale {

    private final int min;
    private final String unit;

    public RangeScale(int min, String unit) {
        this.min = min;
        this.unit = unit;
    }

    @Override
    public float getStep() {
        return 1;
    }

    @Override
    public float getMax() {
        return 300;
    }

    @Override
    public float getMin() {
        return min;
    }

    @Override
    public String getUnit() {
        return unit;
    }

    @Override
    public float toRaw(float value) {
        return value;
    }

    @Override
    public float fromRaw(float value) {
        return value;
    }

    @Override
    public String format(float value) {
        // Always shows one decimal, so a whole value such as 12 is shown as "12.0".
        return String.format(Strings.getLocale(), "%.1f", value);
    }

}
