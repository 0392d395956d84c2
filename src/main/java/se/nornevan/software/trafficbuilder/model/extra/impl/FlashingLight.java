/*
 * Places a light marker whose opacity pulses while playing. link reads the color id, flashing
 * flag, tick speed, design and 24 hour flags from a property map, and restore writes them back
 * under the same keys; onLinked copies them from another FlashingLight instead. Each setDepth call
 * advances the phase and sets mAlpha. While playing, onDragEnd draws the light with that alpha in
 * the chosen design, and otherwise it draws the editor icon.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

import app.assets.GameAssets;
import app.game.GameMath;
import colors.ColorEntry;
import palette.ColorSet;
import app.collect2.StrictMap;
import app.collect2.TypedMap;
import app.traffic.DrawContext;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.TexturedElement;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;

public class FlashingLight extends TexturedElement {

    public static final ColorEntry[] COLORS = new ColorEntry[] {
            new ColorEntry(Color.RED, 1),
            new ColorEntry(Color.GREEN, 2),
            new ColorEntry(Color.BLUE, 3),
            new ColorEntry(Color.YELLOW, 4),
            new ColorEntry(Color.WHITE, 5)
    };
    /**
     * Five colors with ids 1 to 5. link and restore store only the id, so these ids must stay
     * stable across saves.
     */
    public static final ColorSet COLOR_SET = new ColorSet(
            new ColorEntry[] {
                    new ColorEntry(Color.RED,    1),
                    new ColorEntry(Color.GREEN,  2),
                    new ColorEntry(Color.BLUE,   3),
                    new ColorEntry(Color.YELLOW, 4),
                    new ColorEntry(Color.WHITE,  5)
            },
            1);

    private ColorEntry  mColor      = COLOR_SET.getDefault();
    private boolean     mFlashing;
    /**
     * Phase advance per unit of delta, kept as PI divided by the period. The constructor's period
     * of 1.5 gives about 2.094, and getPeriod divides PI by it again to return 1.5.
     */
    private float       mTickSpeed  = 0;
    private float       mTick       = 0;
    private float       mAlpha      = 0;
    /**
     * One flag per hour, read from keys h0 to h23 with a default of true.
     */
    private boolean[]   mHours      = new boolean[24];
    private int         mDesign     = 0;

    public FlashingLight(ExtraContext context) {
        super(context);
        setPeriod(1.5f);
        setRenderMask(4);
    }

    @Override
    public void onLinked(TrafficElement other) {
        super.onLinked(other);

        if (other instanceof FlashingLight) {
            FlashingLight light = (FlashingLight) other;
            setFlashing(light.isFlashing());
            setColor9(light.getColor());
            setPeriod(light.getPeriod());
            setDesign(light.getDesign());

            // Copied value by value, so the two lights keep separate arrays.
            for (int i = 0; i < mHours.length; i++)
                mHours[i] = light.mHours[i];
        }
    }

    @Override
    protected int defaultLayer(TypedMap properties) {
        return 1;
    }

    @Override
    public void onDragEnd(DrawContext context) {
        if (isPlaying()) {
            context.endStencil();
            Color c = mColor.getColor();

            // Design 0 draws the round light, 1 a glow plus the large light, 2 only the glow, 3
            // only the large light and 4 the small light; any other value draws nothing. The glow
            // uses a fifth of the pulse alpha and is 140 units square, centered on x but offset by
            // +20 in y.
            switch(mDesign) {
                case 1:
                    context.getBatch().setColor(c.r, c.g, c.b, mAlpha * 0.2f);
                    TextureRegion l = GameAssets.getInstance().lightGlow;
                    context.getBatch().draw(l, getX() - 70, getY() - 70 + 20, 70, 70, 140, 140, 1, 1, 0);

                    context.getBatch().setColor(c.r, c.g, c.b, mAlpha);
                    TextureRegion t = GameAssets.getInstance().lightLarge;
                    context.getBatch().draw(t, getX() - 20, getY() - 20, 40, 40);
                    return;
                case 2:
                    context.getBatch().setColor(c.r, c.g, c.b, mAlpha * 0.2f);
                    TextureRegion l2 = GameAssets.getInstance().lightGlow;
                    context.getBatch().draw(l2, getX() - 70, getY() - 70 + 20, 70, 70, 140, 140, 1, 1, 0);
                    return;
                case 3:
                    context.getBatch().setColor(c.r, c.g, c.b, mAlpha);
                    TextureRegion t3 = GameAssets.getInstance().lightLarge;
                    context.getBatch().draw(t3, getX() - 20, getY() - 20, 40, 40);
                    return;
                case 4:
                    context.getBatch().setColor(c.r, c.g, c.b, mAlpha);
                    TextureRegion t2 = GameAssets.getInstance().lightSmall;
                    context.getBatch().draw(t2, getX() - 10, getY() - 10, 20, 20);
                    return;
                case 0:
                    context.getBatch().setColor(c.r, c.g, c.b, mAlpha);
                    TextureRegion t1 = GameAssets.getInstance().lightRound;
                    context.getBatch().draw(t1, getX() - 13, getY() - 13, 26, 26);
                    return;
            }

        } else
            drawTexture(context);
    }

    @Override
    public void setPlaying(boolean playing){
        super.setPlaying(playing);

        // Restarts the pulse from phase zero whenever play starts or stops.
        mTick = 0;
    }

    @Override
    public void link(StrictMap context, TypedMap properties) {
        super.link(context, properties);
        // Each key falls back to the current value, except d, which falls back to design 0.
        mColor = ColorEntry.findById(COLOR_SET.getEntries(), DrawContext.presetStyles, properties.getIntOr("c", mColor.getId()));
        mFlashing = properties.getBoolean("f", mFlashing);
        mTickSpeed = properties.getFloatOr("ti", mTickSpeed);
        mDesign = properties.getIntOr("d", 0);

        for (int i = 0; i < mHours.length; i++)
            mHours[i] = properties.getBoolean("h" + i, true);

        // A map that stores a color but no f key is treated as flashing.
        if (!properties.containsKey("f") && properties.containsKey("c"))
            mFlashing = true;
    }

    @Override
    public TextureRegion getTexture() {
        return GameAssets.getInstance().flashingLightIcon;
    }

    @Override
    public void restore(TypedMap properties) {
        super.restore(properties);
        properties.putLogged("c", mColor.getId());
        properties.putLogged("f", mFlashing);
        properties.putLogged("ti", mTickSpeed);
        // Design and hour flags are written only when they differ from 0 and true. These are the
        // same defaults link uses, so an absent key reloads the same value.
        properties.putIfChanged("d", mDesign, 0);

        for (int i = 0; i < mHours.length; i++)
            properties.putIfChanged("h" + i, mHours[i], Boolean.TRUE);
    }

    public ColorEntry getColor() {
        return mColor;
    }

    public int getDesign() {
        return mDesign;
    }

    public float getPeriod() {
        // A tick speed of zero yields an infinite period under float division.
        return MathUtils.PI / mTickSpeed;
    }

    public boolean isFlashing() {
        return mFlashing;
    }

    public void setColor9(ColorEntry color) {
        mColor = color;
    }

    public void setDesign(int design) {
        mDesign = design;
    }

    public void setFlashing(boolean flashing) {
        mFlashing = flashing;
    }

    public void setPeriod(float period) {
        mTickSpeed = MathUtils.PI / period;
    }

    @Override
    public void setDepth(float delta) {
        // While flashing, mTick grows by delta times the tick speed, so it advances by PI per
        // period; with period 1.5 and delta 0.75 it grows by PI/2. The phase goes to
        // GameMath.halfSinLookup for the alpha, and a steady light uses alpha 1.
        if (mFlashing)
            mAlpha = GameMath.halfSinLookup(mTick += delta * mTickSpeed);
        else
            mAlpha = 1;
    }
}
