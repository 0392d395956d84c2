/*
 * Time-of-day scale covering one full day, using Sky for unit conversion and for splitting a value
 * into days, hours and minutes. Stepping wraps around the day, and format prints a zero-padded
 * hours:minutes string.
 */
package app.widget;

import se.nornevan.software.trafficbuilder.model.environment.Sky;
import norverix.Strings;

public class TimeScale extends Slider.SliderScale {

    private final int step;
    /**
     * One full day in Sky's units; it is both the upper bound and the amount added or subtracted
     * when wrapping.
     */
    private final float max = Sky.toMinutes(24, 0);

    public TimeScale() {
        // The default step is a quarter hour converted through Sky.
        this((int) Sky.toMinutes(0, 15));
    }

    public TimeScale(int step) {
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
        return 0;
    }

    @Override
    public float stepUp(float value) {
        // Reaching max exactly also wraps, so stepping up from one step below max gives 0, never
        // max. max itself can only be shown through setValueNoCallback.
        value = super.stepUp(value);
        return value >= max ? value - max : value;
    }

    @Override
    public float stepDown(float value) {
        value = super.stepDown(value);
        // Stepping down from 0 gives -step, which wraps to max minus one step.
        return value < 0 ? value + max : value;
    }

    @Override
    public String getUnit() {
        return null;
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
        long millis = Math.round(value);
        int hour = Sky.getHours(millis);
        int minute = Sky.getMinutes(millis);
        int day = Sky.getDays(millis);
        // A full day is shown as 24 hours.
        if (day > 0) {
            hour = 24;
        }

        // Each part is padded to two digits in the Strings locale, so 7 and 5 become "07:05".
        return new StringBuilder().append(String.format(Strings.getLocale(), "%02d", hour)).append(":").append(String.format(Strings.getLocale(), "%02d", minute))
            .toString();
    }
}
