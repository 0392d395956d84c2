/*
 * Draws a flower as an AbstractWallBlock tinted with one of four selectable color entries.
 * setColor keeps the chosen entry and the block's base color in step. link reads the choice from
 * property "c", restore writes it back, and onLinked copies it from another flower. Drawing is
 * split between a shadow pass in onDragStart and a block pass in onDragEnd.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl.clutter;

import app.assets.GameAssets;
import app.collect2.StrictMap;
import app.collect2.TypedMap;
import app.trafficlight.Palette;
import app.traffic.DrawContext;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.extra.impl.AbstractWallBlock;
import colors.ColorEntry;

/**
 * Scenery block, flower type.
 */
public class FlowerClutter extends AbstractWallBlock {

    /**
     * Selectable color options
     */
    public static final ColorEntry[] COLORS = {
            new ColorEntry(Palette.colorFromBytes(0x11, 0x9b, 0xf7, 255), 0),
            new ColorEntry(Palette.colorFromBytes(0x6e, 0xbf, 0x78, 255), 1),
            new ColorEntry(Palette.colorFromBytes(0x71, 0x58, 0x45, 255), 2),
            new ColorEntry(Palette.colorFromBytes(0x33, 0x33, 0x3b, 255), 3)
    };

    /**
     * Starts on the first entry, the same color the constructor passes as the base color, so link
     * always has an id to fall back on. Entry ids 0 to 3 equal their array indices.
     */
    private ColorEntry mColor = COLORS[0];

    @Override
    public void onLinked(TrafficElement element) {
        super.onLinked(element);

        if (element instanceof FlowerClutter) {
            FlowerClutter linked = (FlowerClutter) element;
            setColor(linked.getColor());
        }
    }

    public ColorEntry getColor() {
        return mColor;
    }

    public void setColor(ColorEntry color) {
        mColor = color;
        // Pushes the entry's color into the wall block, so getColor and the base color stay in
        // step.
        setBaseColor(mColor.getColor());
    }

    @Override
    public void onDragStart(DrawContext context) {
        updateShadow(context);
        if(context.isInnerShadow()) {
            context.applyInnerShadowColor();
            drawShadowPass(context, false);
        }
    }

    @Override
    public void onDragEnd(DrawContext context) {
        drawBlock(context);
    }

    @Override
    public void link(StrictMap map, TypedMap properties) {
        super.link(map, properties);
        // A missing "c" falls back to the current entry's id: a new flower with no "c" stays on id
        // 0, while "c" = 2 selects the third entry.
        final int defaultVal = mColor.getId();
        int color = properties.getIntOr("c", defaultVal);
        setColor(ColorEntry.findById(COLORS, color));
    }

    @Override
    public void restore(TypedMap properties) {
        super.restore(properties);
        // Only the id is saved, so link has to find the entry again in COLORS.
        properties.putLogged("c", mColor.getId());
    }

    public FlowerClutter(ExtraContext definition) {
        // COLORS[0] as the base color matches the initial value of mColor.
        super(definition,
                GameAssets.getInstance().flowerTop,
                GameAssets.getInstance().flowerSideLeft, GameAssets.getInstance().flowerSideRight,
                GameAssets.getInstance().flowerShadowLeft, GameAssets.getInstance().flowerShadowRight,
                4f, 21f, 12f,
                COLORS[0].getColor());
        setRenderMask(6);
    }
}
