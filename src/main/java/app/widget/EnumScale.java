/*
 * Lets a Slider step through GameMode2 constants by array index while reading and writing each
 * mode's id. Stepping wraps at both ends, and format shows the mode's name.
 */
package app.widget;

import app.traffic.GameMode2;

public class EnumScale extends Slider.SliderScale {

    private final GameMode2[] values = GameMode2.values();

    @Override
    public float getStep() {
        return 1;
    }

    @Override
    public float getMax() {
        return values.length;
    }

    @Override
    public float getMin() {
        return -1;
    }

    // Stepping wraps around at both ends of the value list.
    @Override
    public float stepUp(float value) {
        // With three modes, stepping up from index 2 gives 3, which wraps to 0; stepping down from
        // 0 gives -1, which wraps to 2. Both results stay inside the Slider's clamp range of -1 to
        // length.
        value = super.stepUp(value);
        return value >= values.length ? value-values.length : value;
    }

    @Override
    public float stepDown(float value) {
        value = super.stepDown(value);
        return value < 0 ? value+values.length : value;
    }

    @Override
    public String getUnit() {
        return null;
    }

    @Override
    public float toRaw(float value) {
        // Math.round turns the float index back into an array index before the id lookup.
        return values[Math.round(value)].getId();
    }

    @Override
    public float fromRaw(float rawValue) {
        return indexOfValue(Math.round(rawValue));
    }

    /**
     * Linear search over the modes; returns -1 when no id matches.
     */
    private int indexOfValue(int value) {
        for (int i = 0; i < values.length; i++) {
            if( values[i].getId() == value) return i;
        }
        return -1;
    }

    @Override
    public String format(float value) {
        return values[Math.round(value)].getName();
    }
}
