/*
 * A colorable clutter block drawn from dumpster top, front, back, left and right textures. The
 * chosen ColorEntry is one of the four in COLORS. setColorEntry stores the entry and passes its
 * color to the base block, so the entry and the drawn color stay in step. The entry id is saved
 * under "c" and looked up in COLORS again on load, and attachTo copies the entry from another
 * Dumpster.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl.clutter;

import se.ralnora.marcal.mixed.DefaultMap;
import se.ralnora.marcal.mixed.DynamicMap;
import se.nornevan.software.trafficbuilder.model.WorldRenderer;
import se.nornevan.software.trafficbuilder.model.colors.ColorEntry;
import se.nornevan.software.trafficbuilder.model.extra.EffectWorldObject;
import se.nornevan.software.trafficbuilder.model.extra.ExtraEffectType;
import se.nornevan.software.trafficbuilder.model.extra.impl.SpecificTextureBlock3D;
import se.nornevan.software.trafficbuilder.model.logic.ColorUtil;
import se.nornevan.software.trafficbuilder.view.render.assets.Assets;

public class Dumpster extends SpecificTextureBlock3D {

    /**
     * Load finds entries through ColorEntry.findById. Each entry's id, not its array position, is
     * therefore what must stay stable for saved data.
     */
    public static final ColorEntry[] COLORS = new ColorEntry[] {
            new ColorEntry(ColorUtil.fromRgba(0x11, 0x9b, 0xf7, 0xff), 0),
            new ColorEntry(ColorUtil.fromRgba(0x6e, 0xbf, 0x78, 0xff), 1),
            new ColorEntry(ColorUtil.fromRgba(0x71, 0x58, 0x45, 0xff), 2),
            new ColorEntry(ColorUtil.fromRgba(0x33, 0x33, 0x3b, 0xff), 3),
    };

    /**
     * Matches the color passed to the constructor, so the entry and the drawn color agree before
     * any setColorEntry call.
     */
    private ColorEntry mColor = COLORS[0];

    public Dumpster(ExtraEffectType type) {
        super(type,
                Assets.get().dumpsterTop,
                Assets.get().dumpsterFront,
                Assets.get().dumpsterBack,
                Assets.get().dumpsterLeft,
                Assets.get().dumpsterRight,
                4f,
                21f,
                12f,
                COLORS[0].getColor()
        );
        setRenderMask(6);
    }

    public void setColorEntry(ColorEntry entry) {
        // Keep both assignments together: setting mColor alone would leave the drawn color
        // unchanged.
        mColor = entry;
        setColor(mColor.getColor());
    }

    public ColorEntry getColorEntry() {
        return mColor;
    }

    @Override
    public void saveState(DefaultMap properties) {
        super.saveState(properties);
        properties.putWarnOnOverwrite("c", mColor.getId());
    }

    @Override
    public void loadState(DynamicMap<Integer> strings, DefaultMap properties) {
        super.loadState(strings, properties);
        // A missing "c" falls back to the current entry's id.
        setColorEntry(ColorEntry.findById(COLORS, properties.getIntOrDefault("c", mColor.getId())));
    }

    @Override
    public void drawAbove(WorldRenderer render) {
        drawFloor(render);
        // The floor is drawn every time; only the block is skipped when the renderer is not
        // visible.
        if (render.isVisible()) {
            drawBlock(render, false);
        }
    }

    @Override
    public void drawSelection(WorldRenderer render) {
        drawPreview(render);
    }

    @Override
    public void attachTo(EffectWorldObject origin) {
        super.attachTo(origin);

        if (origin instanceof Dumpster) {
            // Only a Dumpster origin carries a color entry to copy.
            setColorEntry(((Dumpster) origin).getColorEntry());
        }
    }
}
