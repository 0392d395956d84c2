/*
 * Whole-number scale whose raw and display conversions both round to the nearest integer, so 2.6
 * becomes 3 both when stored and when shown. format uses the Strings locale for the digits.
 */
package app.widget;

import norverix.Strings;

public class IntScale extends Slider.SliderScale {

    private int min, max, step;
    private final String unit;

    /**
     * Defaults the unit to an empty string, so the Slider shows no unit and keeps its value label
     * at y 0.
     */
    public IntScale(int min, int max, int step) {
        this(min, max, step, "");
    }

    public IntScale(int min, int max, int step, String unit) {
        this.min = min;
        this.max = max;
        this.step = step;
        this.unit = unit;
    }

    @Override
    public float getStep() {
        return step;
    }

    @Override
    public float getMax() {
        return max;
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
        return Math.round(value);
    }

    @Override
    public float fromRaw(float value) {
        return Math.round(value);
    }

    @Override
    public String format(float value) {
        return String.format(Strings.getLocale(), "%d", Math.round(value));
    }

}
