/*
 * Defines shared colors, static helpers that build, scale, brighten and randomly vary colors, and
 * prebuilt palette instances. Most helpers clamp red, green and blue into 0..1 through clamp01;
 * the plain variants allocate a new Color, while the Into variants write into a caller's Color.
 * Subclasses supply pickColor to choose a color and applyTo to write a chosen color into a given
 * one. The static block builds the palettes once when the class loads: CyclingColor instances over
 * fixed arrays, several with repeated entries, and four RandomPalette instances over lists that
 * start empty.
 */
package app.trafficlight;

import com.badlogic.gdx.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import app.game.GameMath;

public abstract class Palette {
    public static final Color WHITE = new Color(1f, 1f, 1f, 1f);
    public static final Color PALE_BLUE = new Color(0.81f, 0.86f, 0.91f, 1f);
    public static final Color CHARCOAL = new Color(0.22f, 0.22f, 0.22f, 1f);
    public static final Color RED = new Color(0.8f, 0.15f, 0.0f, 1f);
    public static final Color SALMON = new Color(0.8f, 0.51f, 0.43f, 1f);
    public static final Color STEEL_BLUE = new Color(0.26f, 0.43f, 0.56f, 1f);
    public static final Color SLATE = new Color(0.45f, 0.52f, 0.64f, 1f);
    public static final Color TEAL = new Color(0.16f, 0.47f, 0.48f, 1f);
    public static final Color DARK_GRAY = new Color(0.2f, 0.2f, 0.2f, 1f);
    public static final Color SAND = new Color(0.8f, 0.7f, 0.6f, 1f);
    public static final Color BROWN = new Color(0.18f, 0.12f, 0.09f, 1f);
    /**
     * Byte values are divided by 255, so 213 becomes about 0.835 and 58 about 0.227.
     */
    public static final Color GOLD = colorFromBytes(255, 213, 58, 255);
    public static final Color LIGHT_YELLOW = colorFromBytes(255, 255, 190, 255);
    public static final Color BRIGHT_WHITE = colorFromBytes(255, 255, 255, 255);
    public static final Color LIGHT_BLUE = colorFromBytes(190, 225, 255, 255);

    protected Palette() {}

    /**
     * Each RGB channel is multiplied and then clamped, and alpha is forced to 1 whatever the
     * source alpha is; for example r 0.8 with factor 1.5 gives 1.2, clamped to 1.
     */
    public static Color scaleColor(Color source, float factor) {
        Color scaled = new Color();
        scaled.set(clamp01(source.r * factor),
                clamp01(source.g * factor),
                clamp01(source.b * factor), 1f);
        return scaled;
    }

    public static Color clampedColor(float r, float g, float b, float a) {
        return new Color(clamp01(r), clamp01(g), clamp01(b), clamp01(a));
    }

    public static Color colorFromBytes(int r, int g, int b, int a) {
        return clampedColor(r / 255f, g / 255f, b / 255f, a / 255f);
    }

    public static Color brightenColor(Color color, float delta) {
        Color brightened = new Color();
        brightenColorInto(color, delta, brightened);
        return brightened;
    }

    /**
     * Each channel is read from input before the matching channel of output is written, so input
     * and output may be the same object; alpha is copied without change.
     */
    public static void brightenColorInto(Color input, float delta, Color output) {
        output.r = clamp01(input.r + delta);
        output.g = clamp01(input.g + delta);
        output.b = clamp01(input.b + delta);
        output.a = input.a;
    }

    /**
     * The value is not clamped, unlike the other builders.
     */
    public static Color grayColor(float value) {
        Color gray = new Color();
        gray.set(value, value, value, 1f);
        return gray;
    }

    /**
     * A null or empty list falls back to the library's Color.WHITE, not Palette.WHITE. The index
     * is the truncated product of a random draw and the size; a draw of 0.7 with 3 colors gives
     * index 2. Elements are cast to Color.
     */
    public static Color pickRandomFromList(List colors) {
        if (colors == null || colors.isEmpty()) {
            return Color.WHITE;
        }

        int index = (int)(GameMath.nextRandomA() * colors.size());
        return (Color)colors.get(index);
    }

    /**
     * Math.random is below 1, so the index stays below the length; with an empty array the index
     * is 0, which is out of bounds.
     */
    public static Color pickRandomFromArray(Color[] colors) {
        return colors[(int)(Math.random() * colors.length)];
    }

    /**
     * Each RGB channel gets its own offset drawn from -range up to range, then is clamped; r 0.9
     * with range 0.2 lands between 0.7 and 1.1, and anything above 1 becomes 1. Alpha passes
     * through.
     */
    public static Color jitterRgbInto(float r, float g, float b, float a, float range, Color output) {
        float span = range * 2f;
        output.r = clamp01(r - range + (float)Math.random() * span);
        output.g = clamp01(g - range + (float)Math.random() * span);
        output.b = clamp01(b - range + (float)Math.random() * span);
        output.a = a;
        return output;
    }

    public static Color jitterColor(Color color, float range) {
        return jitterColorInto(color, range, new Color());
    }

    public static Color jitterColorInto(Color input, float range, Color output) {
        return jitterRgbInto(input.r, input.g, input.b, input.a, range, output);
    }

    /**
     * NaN passes through unchanged because both comparisons are false for it.
     */
    private static float clamp01(float value) {
        if (value > 1f) return 1f;
        if (value < 0f) return 0f;
        return value;
    }

    public abstract void applyTo(Color color);

    public abstract Color pickColor();

    public static final Palette FLAG_PALETTE;

    public static final Palette LAMP_PALETTE;

    public static final Palette PENDING_PALETTE_1;

    public static final Palette PENDING_PALETTE_2;

    public static final Palette PENDING_PALETTE_3;

    public static final Palette PENDING_PALETTE_4;

    public static final Palette TERRAIN_PALETTE;

    public static final Palette ROAD_PALETTE;

    public static final Palette CLOUD_PALETTE;

    public static final Palette SIGN_PALETTE;

    public static final Palette DEFAULT;

    public static final Palette ACCENT_PALETTE;

    public static final Palette BLUE_PALETTE;

    /**
     * These four are typed as RandomPalette, which exposes getColors and so the list they pick
     * from.
     */
    public static final RandomPalette PRIMARY;

    public static final RandomPalette SECONDARY;

    public static final RandomPalette TERTIARY;

    public static final RandomPalette QUATERNARY;
    static {
        // This block reads the color constants declared above it, which static initialization in
        // textual order has already set.
        FLAG_PALETTE = new CyclingColor(0.6f, new Color[] {
                WHITE, WHITE, WHITE, WHITE, WHITE, WHITE, WHITE, WHITE, WHITE, WHITE, WHITE, WHITE, WHITE, WHITE, WHITE,
                PALE_BLUE, PALE_BLUE, PALE_BLUE, PALE_BLUE, PALE_BLUE, PALE_BLUE, PALE_BLUE, PALE_BLUE, PALE_BLUE, PALE_BLUE, PALE_BLUE, PALE_BLUE, PALE_BLUE,
                CHARCOAL, CHARCOAL, CHARCOAL, CHARCOAL, CHARCOAL, CHARCOAL, CHARCOAL, CHARCOAL,
                RED, RED, RED, RED, RED, RED, RED, RED,
                STEEL_BLUE, STEEL_BLUE, STEEL_BLUE, STEEL_BLUE, STEEL_BLUE, STEEL_BLUE, STEEL_BLUE,
                TEAL, TEAL, TEAL, TEAL, TEAL,
                SAND, SAND, SAND, SAND,
                GOLD });

        LAMP_PALETTE = new CyclingColor(0.6f, new Color[] {
                PALE_BLUE, PALE_BLUE,
                CHARCOAL, CHARCOAL, CHARCOAL,
                STEEL_BLUE, STEEL_BLUE,
                TEAL,
                BROWN, BROWN,
                SAND, SAND,
                RED, SALMON, SLATE, SLATE,
                DARK_GRAY, DARK_GRAY, DARK_GRAY, DARK_GRAY
        });

        PENDING_PALETTE_1 = new CyclingColor(0.6f, new Color[] {
                WHITE, WHITE, WHITE,
                PALE_BLUE, PALE_BLUE, PALE_BLUE,
        });

        PENDING_PALETTE_2 = new CyclingColor(0.6f, new Color[] {
                WHITE, WHITE, WHITE, WHITE, WHITE, PALE_BLUE, PALE_BLUE, PALE_BLUE, SALMON, SALMON, SLATE, TEAL
        });

        PENDING_PALETTE_3 = new CyclingColor(0.6f, new Color[] {
                WHITE, WHITE, WHITE,
                PALE_BLUE, PALE_BLUE,
        });

        PENDING_PALETTE_4 = new CyclingColor(0f, new Color[] {
                WHITE, WHITE, WHITE, PALE_BLUE, PALE_BLUE, CHARCOAL, CHARCOAL, DARK_GRAY });

        TERRAIN_PALETTE = new CyclingColor(0.6f, new Color[] {
                DARK_GRAY, DARK_GRAY, DARK_GRAY, DARK_GRAY, DARK_GRAY,
                CHARCOAL, CHARCOAL, CHARCOAL,
                PALE_BLUE, PALE_BLUE,
                RED, RED,
                STEEL_BLUE, STEEL_BLUE,
                TEAL, TEAL,
                GOLD, GOLD, GOLD,
        });

        ROAD_PALETTE = new CyclingColor(0.2f, new Color[] {
                SALMON, SALMON, SLATE, SLATE, SLATE, SLATE, SLATE, STEEL_BLUE, STEEL_BLUE, STEEL_BLUE, TEAL });

        CLOUD_PALETTE = new CyclingColor(0.2f, new Color[] {
                BRIGHT_WHITE, BRIGHT_WHITE, BRIGHT_WHITE, BRIGHT_WHITE, BRIGHT_WHITE, BRIGHT_WHITE,
                LIGHT_YELLOW, LIGHT_YELLOW, LIGHT_YELLOW, LIGHT_YELLOW, LIGHT_BLUE });
        SIGN_PALETTE = new CyclingColor(0.2f, new Color[] {
                LIGHT_YELLOW });

        DEFAULT = new CyclingColor(0f, new Color[] {
                WHITE,
        });

        ACCENT_PALETTE = new CyclingColor(0f, new Color[] {
                WHITE, colorFromBytes(255, 160, 33, 255) });

        BLUE_PALETTE = new CyclingColor(0f, new Color[] {
                colorFromBytes(37, 127, 183, 255) });

        // Each starts with zero jitter and an empty list, so pickColor returns Color.WHITE until
        // colors are added to the list from getColors.
        PRIMARY = new RandomPalette(0f, new ArrayList<>());
        SECONDARY = new RandomPalette(0f, new ArrayList<>());
        TERTIARY = new RandomPalette(0f, new ArrayList<>());
        QUATERNARY = new RandomPalette(0f, new ArrayList<>());
    }
}
