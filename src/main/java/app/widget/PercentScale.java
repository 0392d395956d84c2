/*
 * Scale for a fraction that is stored unchanged and shown as a whole percentage. min, max and step
 * are fractions too, so a step of 0.05 moves the display by 5%.
 */
package app.widget;

import norverix.Strings;

public class PercentScale extends Slider.SliderScale {

    private final float min, max, step;
    private final String unit;

    public PercentScale(float min, float max, float step) {
        // Unlike the other scales, the default unit here is null; Slider.setNaLabel treats null
        // the same as an empty unit.
        this(min, max, step, null);
    }

    public PercentScale(float min, float max, float step, String unit) {
        this.unit = unit;
        this.min = min;
        this.max = max;
        this.step = step;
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
        return value;
    }

    @Override
    public float fromRaw(float value) {
        return value;
    }

    @Override
    public String format(float value) {
        // Multiplies by 100 and rounds, so 0.255 is shown as "26%".
        return String.format(Strings.getLocale(), "%d", Math.round(value * 100)) + "%";
    }

}
