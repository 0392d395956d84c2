/*
 * Static helpers shared by the game: label alignment that follows the text direction, array
 * concatenation and id lookups, escaping for a ';' and ':' separated property format, conversions
 * between km/h, mph and an internal speed unit, table-based periodic lookups, and a cheap
 * pseudo-random source. Random draws walk one fixed float table with two cursors that the static
 * initializer starts at random offsets. Each draw advances its cursor, so sequences differ between
 * runs but repeat with the table's period. All state is static and is shared by every caller.
 */
package app.game;

import app.ui.FittingLabel;
import app.ui.selection.Identifiable;
import norverix.Strings;

import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.MultiLinedLabel;

import java.lang.reflect.Array;
import java.util.List;

public abstract class GameMath {
    /**
     * Cursor for nextRandomB. Like randomIndex, it is advanced before each read, so the first
     * value returned is the entry after the start offset.
     */
    private static int secondRandomIndex;
    private static int randomIndex;
    private static final float[] sinTable;
    private static final float[] halfSinTable;
    private static final float[] windowTable;
    /**
     * Fixed sequence that both cursors read in order; its order, not a generator, decides every
     * draw.
     */
    private static final float[] randomTable = {0.18f, 0.1f, 0.8f, 0.0f, 0.32f, 0.34f, 0.22f, 0.63f, 0.75f, 0.3f, 0.65f, 0.16f, 0.49f, 0.56f, 0.25f, 0.98f, 0.96f, 0.39f, 0.88f, 0.28f, 0.05f, 0.83f, 0.71f, 0.79f, 0.89f, 0.38f, 0.55f, 0.67f, 0.92f, 0.35f, 0.86f, 0.42f, 0.66f, 0.02f, 0.26f, 0.94f, 0.14f, 0.17f, 0.11f, 0.31f, 0.87f, 0.44f, 0.62f, 0.04f, 0.47f, 0.81f, 0.91f, 0.4f, 0.76f, 0.59f, 0.82f, 0.7f, 0.13f, 0.37f, 0.73f, 0.99f, 0.19f, 0.6f, 0.57f, 0.78f, 0.95f, 0.24f, 0.01f, 0.64f, 0.12f, 0.41f, 0.07f, 0.93f, 0.72f, 0.85f, 0.69f, 0.5f, 0.77f, 0.36f, 0.53f, 0.74f, 0.54f, 0.06f, 0.84f, 0.68f, 0.45f, 0.61f, 0.52f, 0.51f, 0.21f, 0.03f, 0.08f, 0.48f, 0.23f, 0.33f, 0.58f, 0.27f, 0.2f, 0.46f, 0.97f, 0.43f, 0.29f, 0.09f, 0.9f, 0.15f, 0.37f, 0.53f, 0.26f, 0.04f, 0.48f, 0.82f, 0.14f, 0.28f, 0.03f, 0.31f, 0.56f, 0.02f, 0.7f, 0.09f, 0.99f, 0.79f, 0.27f, 0.69f, 0.67f, 0.36f, 0.08f, 0.81f, 0.42f, 0.12f, 0.15f, 0.07f, 0.06f, 0.87f, 0.05f, 0.98f, 0.77f, 0.51f, 0.47f, 0.5f, 0.92f, 0.52f, 0.86f, 0.62f, 0.43f, 0.0f, 0.88f, 0.59f, 0.93f, 0.18f, 0.66f, 0.55f, 0.01f, 0.46f, 0.24f, 0.74f, 0.85f, 0.8f, 0.75f, 0.72f, 0.61f, 0.35f, 0.13f, 0.25f, 0.6f, 0.45f, 0.29f, 0.34f, 0.39f, 0.11f, 0.49f, 0.91f, 0.58f, 0.84f, 0.71f, 0.96f, 0.83f, 0.9f, 0.68f, 0.4f, 0.17f, 0.65f, 0.44f, 0.23f, 0.1f, 0.95f, 0.63f, 0.78f, 0.76f, 0.19f, 0.22f, 0.54f, 0.3f, 0.64f, 0.21f, 0.32f, 0.33f, 0.38f, 0.16f, 0.89f, 0.73f, 0.94f, 0.57f, 0.97f, 0.2f, 0.41f};

    static {
        sinTable = new float[]{0.0f, 0.1564f, 0.309f, 0.454f, 0.5878f, 0.7071f, 0.809f, 0.891f, 0.9511f, 0.9877f, 1.0f, 0.9877f, 0.9511f, 0.891f, 0.809f, 0.7071f, 0.5878f, 0.454f, 0.309f, 0.1564f, 0.0f, -0.1564f, -0.309f, -0.454f, -0.5878f, -0.7071f, -0.809f, -0.891f, -0.9511f, -0.9877f, -1.0f, -0.9877f, -0.9511f, -0.891f, -0.809f, -0.7071f, -0.5878f, -0.454f, -0.309f, -0.1564f};
        halfSinTable = new float[]{0.0f, 0.1564f, 0.309f, 0.454f, 0.5878f, 0.7071f, 0.809f, 0.891f, 0.9511f, 0.9877f, 1.0f, 0.9877f, 0.9511f, 0.891f, 0.809f, 0.7071f, 0.5878f, 0.454f, 0.309f, 0.1564f};
        windowTable = new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.9511f, 0.809f, 0.5878f, 0.309f, 0.0f, 0.0f, 0.0f};
        // Each cursor starts at floor(length × r) for r in [0, 1), which is always a valid index.
        double length = randomTable.length;
        double random = Math.random();
        Double.isNaN(length);
        randomIndex = (int) (length * random);
        double length2 = randomTable.length;
        double random2 = Math.random();
        Double.isNaN(length2);
        secondRandomIndex = (int) (length2 * random2);
    }

    public static void alignMultiLabel(MultiLinedLabel label) {
        alignMultiLabelWith(label, Strings.isRightToLeft());
    }

    /**
     * 16 and 8 are the libGDX Align.right and Align.left values, so right-to-left text is
     * right-aligned and other text left-aligned; the glyph layout step then gets the same
     * direction.
     */
    public static void alignMultiLabelWith(MultiLinedLabel label, boolean rtl) {
        label.setAlignment(rtl ? 16 : 8);
        applyGlyphAlignmentTo(label.getGlyphLayout(), rtl);
    }

    public static void alignLayoutLabel(FittingLabel label) {
        alignLayoutLabelWith(label, Strings.isRightToLeft());
    }

    public static void alignLayoutLabelWith(FittingLabel label, boolean rtl) {
        label.setAlignment(rtl ? 16 : 8);
        applyGlyphAlignmentTo(label.getGlyphLayout(), rtl);
    }

    /**
     * Builds one array whose runtime component type is cls, so the result can be cast to that
     * subtype's array type. cls must be Identifiable or a subtype, or the cast fails. Sizes are
     * summed in a first pass and elements copied in order in a second; a null input array throws
     * NullPointerException.
     */
    public static final Identifiable[] concatTyped(Class cls, Identifiable[]... arrays) {
        int length = 0;
        for (Identifiable[] arr : arrays) {
            length += arr.length;
        }
        Identifiable[] res = (Identifiable[]) Array.newInstance(cls, length);
        int k = 0;
        for (Identifiable[] arr2 : arrays) {
            int length2 = arr2.length;
            int i2 = 0;
            while (i2 < length2) {
                res[k] = arr2[i2];
                i2++;
                k++;
            }
        }
        return res;
    }

    /**
     * Same two-pass copy as concatTyped but into a plain Identifiable[]. For example, arrays of
     * lengths 2 and 3 give a length-5 array holding the first array's items, then the second's.
     */
    public static final Identifiable[] concat(Identifiable[]... arrays) {
        int length = 0;
        for (Identifiable[] arr : arrays) {
            length += arr.length;
        }
        Identifiable[] res = new Identifiable[length];
        int k = 0;
        for (Identifiable[] arr2 : arrays) {
            int length2 = arr2.length;
            int i2 = 0;
            while (i2 < length2) {
                res[k] = arr2[i2];
                i2++;
                k++;
            }
        }
        return res;
    }

    /**
     * Drops suffix.length() characters from the end without checking that source ends with suffix.
     * ("map.json", ".json") gives "map"; a suffix longer than source throws
     * StringIndexOutOfBoundsException.
     */
    public static String removeSuffix(String source, String suffix) {
        return source.substring(0, source.length() - suffix.length());
    }

    /**
     * Reverses encodeProperty; a null value gives an empty string.
     */
    public static String decodeProperty(String value) {
        if (value == null) {
            return "";
        }
        // The escaped-backslash token is replaced last, so a backslash restored from it cannot
        // join the text after it into another token. For example, "\p" encodes to space, two
        // backslashes, space, "p", which matches no other token and decodes back to "\p".
        return value.replace(" \\p ", ";").replace(" \\o ", ":").replace(" \\r ", "\r").replace(" \\n ", "\n").replace(" \\\\ ", "\\");
    }

    /**
     * Escapes the ';' and ':' separators used by PropertyStrings and the line breaks, each as a
     * space-padded backslash token, so the result holds none of those characters raw; null gives
     * an empty string.
     */
    public static String encodeProperty(String value) {
        if (value == null) {
            return "";
        }
        // Backslashes are escaped first; done later, this pass would double the backslashes in the
        // tokens just inserted.
        return value.replace("\\", " \\\\ ").replace(";", " \\p ").replace(":", " \\o ").replace("\r", " \\r ").replace("\n", " \\n ");
    }

    /**
     * Compares with ==, not equals, so only the same instance counts. A null or empty array gives
     * false, and a null value matches a null slot.
     */
    public static final boolean containsIdentity(Object[] array, Object value) {
        if (array != null && array.length != 0) {
            for (int i = 0; i < array.length; i++) {
                if (array[i] == value) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * scaleDown and internalScaleUp are inverses. Together with the km/h conversions they define
     * the internal speed unit as (km/h ÷ 3600 × 100000) ÷ 9.
     */
    public static final double scaleDown(double value) {
        return value / 9.0d;
    }

    public static final double toMiles(double value) {
        return value * 0.6213712d;
    }

    /**
     * internal = value / 3600 * 100000 / 9. For example, 36 gives 1000 / 9 ≈ 111.1, and
     * internalToKmh(111.1) returns 36.
     */
    public static final double kmhToInternal(double value) {
        return scaleDown((value / 3600.0d) * 100000.0d);
    }

    public static final double milesToKm(double value) {
        return value / 0.6213712d;
    }

    /**
     * Converts to km/h first, then to internal units: 60 gives about 96.56 km/h, which is about
     * 298.0 internal.
     */
    public static final double milesToInternal(double value) {
        return kmhToInternal(milesToKm(value));
    }

    public static final double internalScaleUp(double value) {
        return 9.0d * value;
    }

    /**
     * Inverse of kmhToInternal: 9 × value ÷ 100000 × 3600.
     */
    public static final double internalToKmh(double value) {
        return (internalScaleUp(value) / 100000.0d) * 3600.0d;
    }

    /**
     * Goes through km/h and then multiplies by 0.6213712: 298.0 internal gives about 96.56 km/h,
     * which is about 60 mph.
     */
    public static final double internalToMph(double value) {
        return toMiles(internalToKmh(value));
    }

    /**
     * Sums size() of every list; a null element throws NullPointerException.
     */
    public static final int totalSize(List[] values) {
        int result = 0;
        for (int i = 0; i < values.length; i++) {
            result += values[i].size();
        }
        return result;
    }

    /**
     * Reduces theta modulo π, then maps the fraction of π onto the 21 entries: π/2 gives 0.5 × 21
     * = 10.5, which is index 10. theta must be non-negative, since a negative remainder gives a
     * negative index.
     */
    public static final float windowLookup(float theta) {
        float f = theta % 3.1415927f;
        float[] fArr = windowTable;
        return fArr[(int) ((f / 3.1415927f) * fArr.length)];
    }

    /**
     * Same mapping over π onto 20 entries: π/4 gives 0.25 × 20 = 5, which is index 5. alpha must
     * be non-negative.
     */
    public static final float halfSinLookup(float alpha) {
        float f = alpha % 3.1415927f;
        float[] fArr = halfSinTable;
        return fArr[(int) ((f / 3.1415927f) * fArr.length)];
    }

    /**
     * Advances the first cursor and wraps it at the table length before reading, so values cycle
     * through the whole table in order. Every method that delegates here consumes from this one
     * cursor.
     */
    public static final float nextRandomA() {
        int i = randomIndex + 1;
        float[] fArr = randomTable;
        randomIndex = i % fArr.length;
        return fArr[randomIndex];
    }

    /**
     * The same draw as nextRandomA, under the names other callers use.
     */
    public static float random() {
        return nextRandomA();
    }

    public static float randomFloat() {
        return nextRandomA();
    }

    public static float nextRandom() {
        return nextRandomA();
    }

    /**
     * Both ends are inclusive. For min 2 and max 5, a draw of 0.8 gives 2 + (int)(0.8 × 4) = 5.
     */
    public static int randomInt(int min, int max) {
        return min + ((int) (nextRandomA() * ((max - min) + 1)));
    }

    /**
     * Second cursor over the same table; it is independent of nextRandomA, so draws made through
     * that cursor do not shift this sequence.
     */
    public static final float nextRandomB() {
        int i = secondRandomIndex + 1;
        float[] fArr = randomTable;
        secondRandomIndex = i % fArr.length;
        return fArr[secondRandomIndex];
    }

    /**
     * Reduces alpha modulo 2π and maps the fraction onto the 40 entries: π/2 gives 0.25 × 40 = 10,
     * which is index 10. alpha must be non-negative.
     */
    public static final float sinLookup(float alpha) {
        float f = alpha % 6.2831855f;
        float[] fArr = sinTable;
        return fArr[(int) ((f / 6.2831855f) * fArr.length)];
    }

    /**
     * Linear search that returns the first element whose getId() equals id2, or null. Each element
     * is cast to Identifiable, so any other type throws ClassCastException.
     */
    public static Identifiable findById(List list, int id2) {
        for (int i = 0; i < list.size(); i++) {
            if (((Identifiable) list.get(i)).getId() == id2) {
                return (Identifiable) list.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the first match in the array or null, typed as the array's elements.
     */
    public static <T extends Identifiable> T findById(T[] array, int id2) {
        for (int i = 0; i < array.length; i++) {
            if (array[i].getId() == id2) {
                return array[i];
            }
        }
        return null;
    }

    /**
     * Same search as the generic findById, but typed as Identifiable; a null slot throws
     * NullPointerException.
     */
    public static Identifiable findByIdArray(Identifiable[] array, int id2) {
        for (int i = 0; i < array.length; i++) {
            if (array[i].getId() == id2) {
                return array[i];
            }
        }
        return null;
    }

    /**
     * Scales a nextRandomA draw by the size to pick an index; an empty list throws
     * IndexOutOfBoundsException.
     */
    public static Object randomElement(List list) {
        return list.get((int) (nextRandomA() * list.size()));
    }

    /**
     * Same as randomElement for arrays; an empty array throws ArrayIndexOutOfBoundsException.
     */
    public static <T> T randomArrayElement(T[] array) {
        return array[(int) (nextRandomA() * array.length)];
    }

    /**
     * Adds the actor's x to its ancestors' x recursively; the root's null parent ends the sum at
     * 0. Parent scale and rotation are not applied.
     */
    public static float absoluteX(Actor input) {
        if (input == null) {
            return 0.0f;
        }
        return input.getX() + absoluteX(input.getParent());
    }

    public static float absoluteY(Actor input) {
        if (input == null) {
            return 0.0f;
        }
        return input.getY() + absoluteY(input.getParent());
    }

    public static void applyGlyphAlignment(GlyphLayout layout) {
        applyGlyphAlignmentTo(layout, Strings.isRightToLeft());
    }

    public static void applyGlyphAlignmentTo(GlyphLayout layout, boolean rtl) {
        // Intentionally does nothing.
    }

    public static void alignLabel(Label label) {
        alignLabelWith(label, Strings.isRightToLeft());
    }

    public static void alignLabelWith(Label label, boolean rtl) {
        label.setAlignment(rtl ? 16 : 8);
        applyGlyphAlignmentTo(label.getGlyphLayout(), rtl);
    }
}
