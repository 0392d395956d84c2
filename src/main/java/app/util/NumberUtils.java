package app.util;

/**
 * Number helpers for the map screens.
 */
public final class NumberUtils {

    private NumberUtils() {
    }

    /**
     * The count decimal digits of value starting at index start, counted from the left of its
     * decimal form, which is zero-padded on the left to at least start + count digits. For
     * example digits(4711, 0, 2) gives "47" and digits(7, 0, 2) gives "07". The sign is dropped.
     */
    public static String digits(int value, int start, int count) {
        StringBuilder text = new StringBuilder(String.valueOf(Math.abs((long) value)));
        while (text.length() < start + count) {
            text.insert(0, '0');
        }
        return text.substring(start, start + count);
    }
}
