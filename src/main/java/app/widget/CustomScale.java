/*
 * Float scale whose stored (raw) value equals the shown value, so the two conversions return their
 * input unchanged. Values are formatted with one decimal in the Strings locale, so 3 is shown as
 * "3.0".
 */
package app.widget;

import norverix.Strings;

public class CustomScale extends Slider.SliderScale {

    private final float min, max, step;
    private final String unit;

    /**
     * Defaults the unit to an empty string, which Slider.setNaLabel treats as no unit, leaving the
     * value label at y 0.
     */
    public CustomScale(float min, float max, float step) {
        this(min, max, step, "");
    }

    public CustomScale(float min, float max, float step, String unit) {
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
        return value;
    }

    @Override
    public float fromRaw(float value) {
        return value;
    }

    @Override
    public String format(float value) {
        return String.format(Strings.getLocale(), "%.1f", value);
    }

}
