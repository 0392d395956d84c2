/*
 * Draws a mushroom as an AbstractWallBlock tinted with one of four selectable color entries, the
 * last of them plain white. setColor keeps the chosen entry and the block's base color in step.
 * link loads the choice from property "c", restore saves it, and onLinked copies it from another
 * mushroom. onDragStart draws the shadow and onDragEnd draws the block.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl.clutter;

import com.badlogic.gdx.graphics.Color;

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
 * Scenery block, mushroom type.
 */
public class MushroomClutter extends AbstractWallBlock {

    /**
     * Selectable color options
     */
    public static final ColorEntry[] COLORS = {
        new ColorEntry(Palette.colorFromBytes(0xd8, 0x20, 0x04, 255), 0),
        new ColorEntry(Palette.colorFromBytes(0xe2, 0xc9, 0x00, 255), 1),
        new ColorEntry(Palette.colorFromBytes(0x33, 0x33, 0x3b, 255), 2),
        new ColorEntry(Color.WHITE, 3)
    };

    /**
     * Starts on the first entry, the same color the constructor passes in, so link has a valid id
     * to fall back on. Entry ids 0 to 3 equal their array indices.
     */
    private ColorEntry mColor = COLORS[0];

    @Override
    public void onLinked(TrafficElement element) {
        super.onLinked(element);

        // Only another mushroom passes on its color; other element kinds get just the superclass
        // link.
        if (element instanceof MushroomClutter) {
            MushroomClutter linked = (MushroomClutter) element;
            setColor(linked.getColor());
        }
    }

    public ColorEntry getColor() {
        return mColor;
    }

    public void setColor(ColorEntry color) {
        mColor = color;
        // Updates the wall block's base color together with the entry, so getColor and the base
        // color always agree.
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
        // A missing "c" keeps the current entry: a new mushroom stays on id 0, while "c" = 3
        // selects the white entry.
        final int defaultVal = mColor.getId();
        int color = properties.getIntOr("c", defaultVal);
        setColor(ColorEntry.findById(COLORS, color));
    }

    @Override
    public void restore(TypedMap properties) {
        super.restore(properties);
        // Saves only the id; link looks it up in COLORS again.
        properties.putLogged("c", mColor.getId());
    }

    public MushroomClutter(ExtraContext definition) {
        // The numbers 7, 11 and 11 pass to AbstractWallBlock unchanged, and COLORS[0] matches the
        // initial value of mColor.
        super(definition,
            GameAssets.getInstance().mushroomTop,
            GameAssets.getInstance().mushroomSideLeft, GameAssets.getInstance().mushroomSideRight,
            GameAssets.getInstance().mushroomShadowLeft, GameAssets.getInstance().mushroomShadowRight,
            7f, 11f, 11f,
                COLORS[0].getColor());
        setRenderMask(6);
    }
}
