/*
 * Holds the drawing state a renderer passes around: the sprite Batch, a base tint, style flags,
 * shadow and glow alphas scaled by the weather strength, time-of-day values from the sky, and
 * stencil masking. The static ColorStyle tables pair each source color with a target color.
 * setBaseColor rewrites every target in allStyles and presetStyles as base times source, so a
 * later applyStyle sets the batch to the tinted result. setBatch must come before any method that
 * touches the batch, and setEnvironment before the shadow and glow setters, which read its
 * strength. beginStencil and endStencil flush the batch and switch GL stencil state, so they
 * bracket the draws to be masked.
 */
package app.traffic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;

import colors.ColorEntry;
import se.nornevan.software.trafficbuilder.model.environment.Sky;
import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;
import se.nornevan.software.trafficbuilder.view.ingame.BoardActor;
import app.trafficlight.Palette;

/**
 * Rendering state and color styles shared while drawing.
 */
public class DrawContext {

    /**
     * Twenty-four white styles with ids 201 to 224; setBaseColor retints them as it does
     * allStyles, but they are kept apart from allStyles.
     */
    public static final ColorStyle[] presetStyles;
    public static final ColorStyle clearStyle;
    public static final ColorStyle defaultStyle;
    public static final ColorStyle yellowStyle;
    public static final ColorStyle grayStyle;
    public static final ColorStyle greenStyle;
    public static final ColorStyle redStyle;
    public static final ColorStyle blueStyle;
    public static final ColorStyle darkGrayStyle;
    public static final ColorStyle lightGrayStyle;
    public static final ColorStyle limeStyle;
    public static final ColorStyle creamStyle;
    public static final ColorStyle lightBlueStyle;
    public static final ColorStyle paperStyle;
    public static final ColorStyle mediumGrayStyle;
    public static final ColorStyle lightStyle;
    public static final ColorStyle transparentStyle;
    public static final ColorStyle paleGreenStyle;
    public static final ColorStyle softGreenStyle;
    public static final ColorStyle charcoalStyle;
    public static final ColorStyle darkStyle;
    public static final ColorStyle shadowStyle;
    public static final ColorStyle shadowHighlightStyle;
    public static final ColorStyle goldStyle;
    public static final ColorStyle goldHighlightStyle;
    public static final ColorStyle silverStyle;
    public static final ColorStyle silverHighlightStyle;
    public static final ColorStyle disabledStyle;
    public static final ColorStyle sandStyle;
    /**
     * The styles setBaseColor retints besides presetStyles; clearStyle is in neither table, so its
     * color is never rewritten there.
     */
    public static final ColorStyle[] allStyles;

    static {
        {
            // Each preset gets its own copy of white, so a change to one source color does not
            // reach the others or the shared Color.WHITE constant.
            Color w = Color.WHITE;
            presetStyles = new ColorStyle[] {
                    new ColorStyle(new Color(w), 201),
                    new ColorStyle(new Color(w), 202),
                    new ColorStyle(new Color(w), 203),
                    new ColorStyle(new Color(w), 204),
                    new ColorStyle(new Color(w), 205),
                    new ColorStyle(new Color(w), 206),
                    new ColorStyle(new Color(w), 207),
                    new ColorStyle(new Color(w), 208),
                    new ColorStyle(new Color(w), 209),
                    new ColorStyle(new Color(w), 210),
                    new ColorStyle(new Color(w), 211),
                    new ColorStyle(new Color(w), 212),
                    new ColorStyle(new Color(w), 213),
                    new ColorStyle(new Color(w), 214),
                    new ColorStyle(new Color(w), 215),
                    new ColorStyle(new Color(w), 216),
                    new ColorStyle(new Color(w), 217),
                    new ColorStyle(new Color(w), 218),
                    new ColorStyle(new Color(w), 219),
                    new ColorStyle(new Color(w), 220),
                    new ColorStyle(new Color(w), 221),
                    new ColorStyle(new Color(w), 222),
                    new ColorStyle(new Color(w), 223),
                    new ColorStyle(new Color(w), 224),
            };
        }

        // Source and target share one color instance
        final Color clearColor = new Color();
        // Because clearStyle is outside both retinted tables, its target keeps whatever the shared
        // instance holds rather than a base-tinted value.
        clearStyle = new ColorStyle(clearColor, clearColor, 16);

        // The source is the shared Color.WHITE; the target is a fresh Color that only setBaseColor
        // fills, so applying a style before the first setBaseColor sets the batch to that unfilled
        // color.
        defaultStyle = new ColorStyle(Color.WHITE, 1);
        yellowStyle = new ColorStyle(Palette.colorFromBytes(255, 216, 0, 255), 2);
        grayStyle = new ColorStyle(Palette.colorFromBytes(164, 164, 164, 255), 3);
        greenStyle = new ColorStyle(Palette.colorFromBytes(141, 184, 167, 255), 4);
        redStyle = new ColorStyle(Palette.colorFromBytes(165, 99, 99, 255), 5);
        blueStyle = new ColorStyle(Palette.colorFromBytes(109, 129, 181, 255), 6);

        darkGrayStyle = new ColorStyle(Palette.colorFromBytes(80, 80, 80, 255), 7);
        lightGrayStyle = new ColorStyle(Palette.colorFromBytes(217, 217, 217, 255), 8);
        limeStyle = new ColorStyle(Palette.colorFromBytes(204, 228, 166, 255), 9);
        creamStyle = new ColorStyle(Palette.colorFromBytes(248, 244, 218, 255), 10);
        lightBlueStyle = new ColorStyle(Palette.colorFromBytes(163, 204, 255, 255), 11);

        paperStyle = new ColorStyle(Palette.colorFromBytes(246, 243, 238, 255), 12);
        mediumGrayStyle = new ColorStyle(Palette.clampedColor(0.5f, 0.5f, 0.5f, 1f), 13);
        lightStyle = new ColorStyle(Palette.clampedColor(0.8f, 0.8f, 0.8f, 1f), 14);
        transparentStyle = new ColorStyle(Palette.colorFromBytes(0, 0, 0, 0), 15);

        paleGreenStyle = new ColorStyle(Palette.colorFromBytes(223, 230, 195, 255), 16);
        softGreenStyle = new ColorStyle(Palette.colorFromBytes(183, 218, 127, 255), 17);
        charcoalStyle = new ColorStyle(Palette.colorFromBytes(50, 50, 50, 255), 17);

        final Color darkColor = Palette.colorFromBytes(80, 80, 80, 255);
        // Styles with id -1 run from here through disabledStyle.
        darkStyle = new ColorStyle(darkColor, -1);

        final Color shadow = Palette.colorFromBytes(33, 33, 33, 255);
        // The highlight is derived from the already scaled shadow source, not from the raw shadow
        // color, so changing the 0.92 factor also shifts the highlight; gold and silver follow the
        // same pattern.
        shadowStyle = new ColorStyle(Palette.scaleColor(shadow, 0.92f), -1);
        shadowHighlightStyle = new ColorStyle(Palette.scaleColor(shadowStyle.getSourceColor(), 1.08f), -1);

        final Color yellow = Palette.colorFromBytes(239, 199, 0, 255);
        goldStyle = new ColorStyle(Palette.scaleColor(yellow, 0.92f), -1);
        goldHighlightStyle = new ColorStyle(Palette.scaleColor(goldStyle.getSourceColor(), 1.08f), -1);

        final Color silver = Palette.colorFromBytes(193, 193, 193, 255);
        silverStyle = new ColorStyle(Palette.scaleColor(silver, 0.92f), -1);
        silverHighlightStyle = new ColorStyle(Palette.scaleColor(silverStyle.getSourceColor(), 1.08f), -1);

        disabledStyle = new ColorStyle(Palette.colorFromBytes(180, 180, 180, 255), -1);
        sandStyle = new ColorStyle(Palette.colorFromBytes(220, 205, 176, 255), 19);

        allStyles = new ColorStyle[] { defaultStyle,
                yellowStyle, grayStyle, greenStyle, redStyle, blueStyle,
                darkGrayStyle, lightGrayStyle, limeStyle, creamStyle, lightBlueStyle,
                paperStyle, mediumGrayStyle, lightStyle, transparentStyle,
                paleGreenStyle, softGreenStyle, charcoalStyle, darkStyle,
                shadowStyle, shadowHighlightStyle,
                goldStyle, goldHighlightStyle,
                silverStyle, silverHighlightStyle,
                disabledStyle, sandStyle,
        };
    }

    /**
     * Set by reference in setBaseColor and null until then; resetBaseColor, setScaledRgba and
     * setTintedColor all read it.
     */
    private Color baseColor;
    /**
     * Black with alpha equal to the weather strength, written only by setEnvironment.
     */
    private final Color fillColor = new Color();
    private float lineWidth;
    private float lineSpacing;
    private Batch batch;
    private WeatherEffect environment;
    private BoardActor.LayerState labelStyle;
    private Sky track;
    private boolean reversed;
    private boolean highSpeed;
    private float position;
    private float rangeMin;
    private float rangeMax;
    private boolean outlined;
    private boolean dimmed;
    private boolean outerShadow;
    /**
     * Black with the alpha stored in shadowOffsetY, refreshed only when setEnvironment runs.
     */
    private final Color outerShadowColor = new Color();
    /**
     * Holds the value setOuterShadow computes, alphaScale times the weather strength, which
     * setEnvironment copies into outerShadowColor's alpha.
     */
    private float shadowOffsetY;
    private boolean innerShadow;
    private final Color innerShadowColor = new Color();
    /**
     * Holds alpha times weather strength from setInnerShadow; setEnvironment copies it into
     * innerShadowColor's alpha.
     */
    private float shadowInverted;
    private boolean glowing;
    private final Color glowColor = new Color();
    /**
     * Glow alpha times weather strength; returned by getGlowRadius and copied into glowColor's
     * alpha by setEnvironment.
     */
    private float glowRadius;
    private boolean filled;
    private boolean stroked;
    private boolean dashed;
    private boolean blurred;
    private boolean selected;
    private boolean highlighted;
    private boolean inverted;
    /**
     * Incremented by each beginStencil and endStencil that actually switches state, and reset to 0
     * by setBaseColor.
     */
    private int stencilDepth;
    /**
     * Guards beginStencil and endStencil so repeated calls in the same state neither flush nor
     * change GL state again.
     */
    private boolean stencilActive;

    /**
     * Returns the flag set by setHighlighted; the setInverted flag is read through isInverted2.
     */
    public boolean isInverted() {
        return highlighted;
    }

    public boolean isFilled() {
        return filled;
    }

    public boolean isGlowing() {
        return glowing;
    }

    public boolean isStroked() {
        return stroked;
    }

    public boolean isDashed() {
        return dashed;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Restores the batch tint to the base color after a style or shadow color was applied; needs
     * setBatch and setBaseColor to have run.
     */
    public void resetBaseColor() {
        this.batch.setColor(this.baseColor);
    }

    public void setBatch(Batch batch) {
        this.batch = batch;
    }

    public void setLabelStyle(BoardActor.LayerState style) {
        this.labelStyle = style;
    }

    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    public void setLineSpacing(float spacing) {
        this.lineSpacing = spacing;
    }

    public void setOutlined(boolean value) {
        this.outlined = value;
    }

    /**
     * Additive blending adds the alpha-weighted source onto the destination; applyNormalBlend
     * switches back.
     */
    public void applyAdditiveBlend() {
        this.batch.setBlendFunction(Gdx.gl.GL_SRC_ALPHA, Gdx.gl.GL_ONE);
    }

    public void setDimmed(boolean value) {
        this.dimmed = value;
    }

    /**
     * Reads the environment, so setEnvironment must have run first. For example, alpha 0.5 with
     * strength 0.6 stores 0.3, which reaches innerShadowColor only at the next setEnvironment.
     */
    public void setInnerShadow(boolean value, float alpha) {
        this.innerShadow = value;
        this.shadowInverted = alpha * this.environment.getStrength();
    }

    /**
     * Same scheme as setInnerShadow: alphaScale times strength, copied into outerShadowColor's
     * alpha at the next setEnvironment.
     */
    public void setOuterShadow(boolean value, float alphaScale) {
        this.outerShadow = value;
        this.shadowOffsetY = alphaScale * this.environment.getStrength();
    }

    /**
     * true opens a stencil-masked section, false closes it; both calls do nothing when already in
     * that state.
     */
    public void setStencil(boolean value) {
        if (value) {
            beginStencil();
        } else {
            endStencil();
        }
    }

    public void setInverted(boolean value) {
        this.inverted = value;
    }

    public void setBlurred(boolean value) {
        this.blurred = value;
    }

    public void setHighlighted(boolean value) {
        this.highlighted = value;
    }

    public void setFilled(boolean value) {
        this.filled = value;
    }

    /**
     * glowRadius is alpha times weather strength, used both as the radius getter and as
     * glowColor's alpha after the next setEnvironment.
     */
    public void setGlowing(boolean value, float alpha) {
        this.glowing = value;
        this.glowRadius = alpha * this.environment.getStrength();
    }

    public void setStroked(boolean value) {
        this.stroked = value;
    }

    public void setDashed(boolean value) {
        this.dashed = value;
    }

    /**
     * Keeps the batch's current RGB and replaces only its alpha; unlike setScaledRgba, the base
     * color is not applied again.
     */
    public void setAlpha(float alpha) {
        final Color c = this.batch.getColor();
        this.batch.setColor(c.r, c.g, c.b, alpha);
    }

    public void setSelected(boolean value) {
        this.selected = value;
    }

    public void applyInnerShadowColor() {
        this.batch.setColor(this.innerShadowColor);
    }

    /**
     * Fill alpha takes the new strength at once, but the shadow and glow alphas come from values
     * the setters computed with the previous environment's strength, so those colors change only
     * here.
     */
    public void setEnvironment(WeatherEffect value) {
        this.environment = value;
        this.fillColor.set(0, 0, 0, value.getStrength());
        this.outerShadowColor.set(0, 0, 0, this.shadowOffsetY);
        this.innerShadowColor.set(0, 0, 0, this.shadowInverted);
        this.glowColor.set(0, 0, 0, this.glowRadius);
    }

    /**
     * RGB is scaled by the base color while alpha is taken as given; for example, a base of (0.5,
     * 1, 1, 1) and r = 0.8 give a batch red of 0.4.
     */
    public void setScaledRgba(float r, float g, float b, float a) {
        this.batch.setColor(r * this.baseColor.r, g * this.baseColor.g, b * this.baseColor.b, a);
    }

    /**
     * Each style target becomes the componentwise product of base and source, alpha included; a
     * base alpha of 0.5 therefore halves every style's alpha. It also clears the stencil flag and
     * depth without touching GL stencil state.
     */
    public void setBaseColor(Color value) {
        this.stencilActive = false;
        this.baseColor = value;
        for (int i = 0; i < allStyles.length; i++) {
            multiplyColors(this.baseColor, allStyles[i].getSourceColor(), ColorStyle.getColor(allStyles[i]));
        }
        for (int i = 0; i < presetStyles.length; i++) {
            multiplyColors(this.baseColor, presetStyles[i].getSourceColor(), ColorStyle.getColor(presetStyles[i]));
        }
        this.stencilDepth = 0;
    }

    /**
     * Multiplies all four channels by the base color, alpha included, unlike setScaledRgba, which
     * leaves alpha unscaled.
     */
    public void setTintedColor(Color tint) {
        final Color cbc = this.baseColor;
        this.batch.setColor(tint.r * cbc.r, tint.g * cbc.g, tint.b * cbc.b, tint.a * cbc.a);
    }

    /**
     * Standard alpha blending: source weighted by its alpha over the destination weighted by one
     * minus that alpha.
     */
    public void applyNormalBlend() {
        this.batch.setBlendFunction(Gdx.gl.GL_SRC_ALPHA, Gdx.gl.GL_ONE_MINUS_SRC_ALPHA);
    }

    public void applyOuterShadowColor() {
        this.batch.setColor(this.outerShadowColor);
    }

    /**
     * Flushes first so sprites already queued are drawn under the old stencil state. Later draws
     * then pass only where the stencil is 0 and increment it where they pass, so each pixel is
     * drawn at most once until endStencil.
     */
    public void beginStencil() {
        if (!this.stencilActive) {
            this.batch.flush();
            this.stencilDepth++;
            Gdx.gl.glStencilFunc(Gdx.gl.GL_EQUAL, 0, 0xFF);
            Gdx.gl.glStencilOp(Gdx.gl.GL_KEEP, Gdx.gl.GL_KEEP, Gdx.gl.GL_INCR);
            this.stencilActive = true;
        }
    }

    /**
     * Flushes the masked sprites, then lets every draw pass and sets the stencil to 0 wherever
     * later draws land, clearing the mask only under those pixels.
     */
    public void endStencil() {
        if (this.stencilActive) {
            this.batch.flush();
            this.stencilDepth++;
            Gdx.gl.glStencilFunc(Gdx.gl.GL_ALWAYS, 0, 0xFF);
            Gdx.gl.glStencilOp(Gdx.gl.GL_KEEP, Gdx.gl.GL_KEEP, Gdx.gl.GL_ZERO);
            this.stencilActive = false;
        }
    }

    /**
     * Sets the same inner shadow color as applyInnerShadowColor.
     */
    public void applyShadowColor() {
        this.batch.setColor(this.innerShadowColor);
    }

    /**
     * reversed follows daytime and highSpeed is true from hour 12.0 onward; dawn and dusk bound
     * the range that isInRange checks against the current exact hour.
     */
    public void setTrack(Sky value) {
        this.track = value;
        this.reversed = value.isDaytime();
        this.highSpeed = value.getExactHour() >= 12.0f;
        this.rangeMin = value.getSeasonState().getDawn();
        this.rangeMax = value.getSeasonState().getDusk();
        this.position = value.getExactHour();
    }

    public void applyGlowColor() {
        this.batch.setColor(this.glowColor);
    }

    public void applyStyle(ColorStyle style) {
        this.batch.setColor(ColorStyle.getColor(style));
    }

    public void applyStyleWithAlpha(ColorStyle style, float alpha) {
        // Uses the style's tinted RGB but replaces its alpha with the given value.
        this.batch.setColor(ColorStyle.getColor(style).r, ColorStyle.getColor(style).g, ColorStyle.getColor(style).b, alpha);
    }

    public void applyDefaultStyle() {
        applyStyle(defaultStyle);
    }

    public Batch getBatch() {
        return this.batch;
    }

    public BoardActor.LayerState getLabelStyle() {
        return this.labelStyle;
    }

    public float getLineWidth() {
        return this.lineWidth;
    }

    public float getLineSpacing() {
        return this.lineSpacing;
    }

    public WeatherEffect getEnvironment() {
        return this.environment;
    }

    public Color getBaseColor() {
        return this.baseColor;
    }

    public float getGlowRadius() {
        return this.glowRadius;
    }

    public boolean isReversed() {
        return this.reversed;
    }

    /**
     * Open interval check on the hour plus an offset: with hour 10, dawn 6 and dusk 20, an offset
     * of 5 gives 15 and true, while an offset of 10 gives 20 and false.
     */
    public boolean isInRange(float value) {
        return this.position + value > this.rangeMin && this.position + value < this.rangeMax;
    }

    public boolean isOutlined() {
        return this.outlined;
    }

    public boolean isInnerShadow() {
        return this.innerShadow;
    }

    public boolean isOuterShadow() {
        return this.outerShadow;
    }

    public boolean isDimmed() {
        return this.dimmed;
    }

    /**
     * Returns the same flag as isInnerShadow.
     */
    public boolean isInnerShadowEnabled() {
        return this.innerShadow;
    }

    public boolean isInverted2() {
        return this.inverted;
    }

    /**
     * Drawing happens in edit mode while the model is out of play (TrafficModel.debug).
     */
    public boolean isEditing() {
        // Reads a static flag, so the answer is the same for every DrawContext.
        return TrafficModel.debug;
    }

    public boolean isBlurred() {
        return this.blurred;
    }

    /**
     * Componentwise product of two colors written into target; inputs in 0..1 keep the result in
     * 0..1.
     */
    private void multiplyColors(Color baseColor, Color styleColor, Color target) {
        target.set(baseColor.r * styleColor.r, baseColor.g * styleColor.g, baseColor.b * styleColor.b, baseColor.a * styleColor.a);
    }

    /**
     * Pairs the source color held by ColorEntry, read through getSourceColor, with a separate
     * target color that the batch actually receives.
     */
    public static class ColorStyle extends ColorEntry {
        private final Color color;

        public ColorStyle(Color source, int id) {
            // Each style gets its own fresh target so retinting one never alters another.
            this(source, new Color(), id);
        }

        /**
         * Static, package-level access to the target, used by DrawContext when applying and
         * retinting styles.
         */
        static Color getColor(ColorStyle value) {
            return value.color;
        }

        /**
         * The target may be shared with the source, as clearStyle does, in which case retinting
         * would overwrite the source itself.
         */
        public ColorStyle(Color source, Color target, int id) {
            super(id, source);
            this.color = target;
        }
    }
}
