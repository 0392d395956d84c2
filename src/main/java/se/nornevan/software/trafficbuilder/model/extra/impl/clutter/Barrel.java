/*
 * A clutter object that keeps one variant from the shared EffectVariants list and uses it to draw.
 * The above pass places a shadow region, and the selection pass draws the variant's texture tinted
 * with the variant's color. Every variant lookup goes through MathUtil.wrapIndex with
 * EffectVariants.get().variants, so setVariant, loadState and attachTo all resolve an id against
 * the same array. The variant id is saved under "v", and attachTo copies the origin's variant when
 * the origin is also a Barrel.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl.clutter;

import se.ralnora.marcal.mixed.DefaultMap;
import se.ralnora.marcal.mixed.DynamicMap;
import se.nornevan.software.trafficbuilder.EffectVariants;
import se.nornevan.software.trafficbuilder.MathUtil;
import se.nornevan.software.trafficbuilder.model.WorldRenderer;
import se.nornevan.software.trafficbuilder.model.extra.EffectWorldObject;
import se.nornevan.software.trafficbuilder.model.extra.ExtraEffectType;
import se.nornevan.software.trafficbuilder.model.pathing.base.BoundingBox;
import se.nornevan.software.trafficbuilder.view.render.assets.Assets;

public class Barrel extends EffectWorldObject {

    /**
     * Starts at the first shared variant, so a new barrel can draw before setVariant or loadState
     * runs. The variants array must not be empty.
     */
    private BarrelVariant mVariant = EffectVariants.get().variants[0];

    public Barrel(ExtraEffectType type) {
        super(type);
        setRenderMask(6);
    }

    @Override
    public void update(float delta) {

    }

    @Override
    public void drawAbove(WorldRenderer render) {
        if (render.isVisible()) {
            render.save();
            render.beginDraw();
            // Scales with camera zoom. At zoom 2 this is 8, so the region is passed x + 8 and a
            // width argument of -8.
            final float lightHalfWidth = 4 * render.getCamera().getZoom();
            render.getBatch().a(Assets.get().barrelShadow, x + lightHalfWidth, y - 4f, -lightHalfWidth, 8f);
        }
    }

    @Override
    public void drawSelection(WorldRenderer render) {
        render.beginDraw();
        render.setColor(mVariant.color);
        render.getBatch().a(mVariant.texture, x - 4f, y - 8f);
    }

    @Override
    public void updateBounds() {
        super.updateBounds();
        // Runs after the base update and puts the box around the current (x, y): offsets 20 and
        // 10, sizes 40 and 20. For example, (100, 50) gives a corner of (80, 40).
        mBoundingBox.set(x - 20f, y - 10f, 40f, 20f);
    }

    @Override
    public BoundingBox getBoundingBox() {
        return mBoundingBox;
    }

    @Override
    public void setPlaying(boolean play) {

    }

    public void setVariant(int id) {
        // Takes the same wrapIndex path as loadState rather than indexing the array directly.
        mVariant = MathUtil.wrapIndex(EffectVariants.get().variants, id);
    }

    public int getVariantId() {
        return mVariant.getId();
    }

    @Override
    public void saveState(DefaultMap properties) {
        super.saveState(properties);
        properties.putWarnOnOverwrite("v", mVariant.getId());
    }

    @Override
    public void loadState(DynamicMap<Integer> strings, DefaultMap properties) {
        super.loadState(strings, properties);
        // A missing "v" falls back to the current id, so the variant stays as it was. updateBounds
        // then moves the box to the loaded position.
        mVariant = MathUtil.wrapIndex(EffectVariants.get().variants, properties.getIntOrDefault("v", mVariant.getId()));
        updateBounds();
    }

    @Override
    public void attachTo(EffectWorldObject origin) {
        super.attachTo(origin);
        // Only another Barrel carries a variant; any other origin leaves this one unchanged.
        if (origin instanceof Barrel) {
            setVariant(((Barrel) origin).getVariantId());
        }
    }
}
