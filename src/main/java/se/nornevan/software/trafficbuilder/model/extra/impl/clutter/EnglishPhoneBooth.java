/*
 * A colorable clutter block drawn from phone booth top, front, back, left and right textures. The
 * chosen entry is one of the four in COLORS, the last of which is Color.WHITE. setColorEntry
 * stores the entry and passes its color to the base block, keeping the two in step. The entry id
 * is saved under "c" and found again in COLORS on load. attachTo copies the entry only from
 * another EnglishPhoneBooth.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl.clutter;

import com.badlogic.gdx.graphics.Color;

import se.ralnora.marcal.mixed.DefaultMap;
import se.ralnora.marcal.mixed.DynamicMap;
import se.nornevan.software.trafficbuilder.model.WorldRenderer;
import se.nornevan.software.trafficbuilder.model.colors.ColorEntry;
import se.nornevan.software.trafficbuilder.model.extra.EffectWorldObject;
import se.nornevan.software.trafficbuilder.model.extra.ExtraEffectType;
import se.nornevan.software.trafficbuilder.model.extra.impl.SpecificTextureBlock3D;
import se.nornevan.software.trafficbuilder.model.logic.ColorUtil;
import se.nornevan.software.trafficbuilder.view.render.assets.Assets;

public class EnglishPhoneBooth extends SpecificTextureBlock3D {

    /**
     * Ids 0 to 3 are what saves store and what findById looks up, so an id must not change once
     * data has been saved with it.
     */
    public static final ColorEntry[] COLORS = new ColorEntry[] {
            new ColorEntry(ColorUtil.fromRgba(0xd8, 0x20, 0x04, 0xff), 0),
            new ColorEntry(ColorUtil.fromRgba(0xe2, 0xc9, 0x00, 0xff), 1),
            new ColorEntry(ColorUtil.fromRgba(0x33, 0x33, 0x3b, 0xff), 2),
            new ColorEntry(Color.WHITE, 3)
    };

    /**
     * Same entry as the color given to the constructor, so the two agree from the start.
     */
    private ColorEntry mColor = COLORS[0];

    public EnglishPhoneBooth(ExtraEffectType type) {
        super(type,
                Assets.get().englishPhoneBoothTop,
                Assets.get().englishPhoneBoothFront,
                Assets.get().englishPhoneBoothBack,
                Assets.get().englishPhoneBoothLeft,
                Assets.get().englishPhoneBoothRight,
                7f,
                11f,
                11f,
                COLORS[0].getColor()
        );

        setRenderMask(6);
    }

    public void setColorEntry(ColorEntry entry) {
        // Both the entry and the drawn color change here; assigning mColor directly would leave
        // the block in its old color.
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
        // Without a "c" key the current entry's id is used, so the color stays as it was.
        setColorEntry(ColorEntry.findById(COLORS, properties.getIntOrDefault("c", mColor.getId())));
    }

    @Override
    public void drawAbove(WorldRenderer render) {
        drawFloor(render);
        // The floor is drawn unconditionally; only the block depends on visibility.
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

        // Any other origin type leaves this booth's color untouched.
        if (origin instanceof EnglishPhoneBooth) {
            setColorEntry(((EnglishPhoneBooth) origin).getColorEntry());
        }
    }
}
