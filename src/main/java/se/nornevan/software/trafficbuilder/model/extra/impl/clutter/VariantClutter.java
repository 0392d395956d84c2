/*
 * Draws a small piece of debris whose texture and tint come from a catalog variant. Each
 * ClutterVariant holds an id, a region, a color and a preview Image drawn at twice its size. The
 * element holds one variant, starting with the first catalog entry. link loads its id from "v",
 * restore saves it, and onLinked copies it from another instance. onDragStart draws an inner
 * shadow shifted by the environment scale, and onDragEnd draws the tinted region.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl.clutter;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.assets.GameAssets;
import app.collect2.StrictMap;
import app.collect2.TypedMap;
import app.game.Catalog;
import app.game.GameMath;
import app.traffic.DrawContext;
import app.ui.selection.Identifiable;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.Bounds;

/**
 * Scenery clutter bit with a tint color and a texture region based on the variant.
 */
public class VariantClutter extends TrafficElement {

    /**
     * Implements Identifiable so that the catalog's debris array can be searched by id; the outer
     * class reads region and color directly.
     */
    public static class ClutterVariant implements Identifiable {
        private final int id;
        private final TextureRegion region;
        private final Color color;
        private final Image image;

        @Override
        public int getId() {
            return id;
        }

        public Image getImage() {
            return image;
        }

        public Color getColor() {
            return color;
        }

        public ClutterVariant(int id, TextureRegion region, Color color) {
            this.id = id;
            this.region = region;
            this.color = color;
            this.image = new Image(region);
            // The preview Image is scaled by 2 on both axes; drawing in onDragEnd uses the region
            // at its natural size.
            this.image.setScale(2);
        }

    }

    private ClutterVariant mVariant;

    @Override
    public void onLinked(TrafficElement element) {
        super.onLinked(element);
        if (element instanceof VariantClutter) {
            VariantClutter linked = (VariantClutter) element;
            // The variant is copied by id through the catalog, not by reference.
            setVariantId(linked.getVariantId());
        }
    }

    @Override
    public Bounds getBounds() {
        return mBoundingBox;
    }

    @Override
    public void setPlaying(boolean playing) {
        // Visual only...
    }

    @Override
    public void onDragStart(DrawContext context) {
        if (context.isInnerShadow()) {
            // Paint inner shadow
            context.applyInnerShadowColor();
            context.endStencil(); // Ensure no stencil

            // Offset a bit based on env light
            float offsetX = context.getEnvironment().getScale() * 4;
            // The negative width makes the quad run back from x+offsetX to x: at an environment
            // scale of 1, offsetX is 4 and the 8-high shadow covers x to x+4 and y-4 to y+4.
            context.getBatch().draw(GameAssets.getInstance().debrisShadow, x + offsetX, y - 4, -offsetX, 8);
        }
    }

    @Override
    public void onDragEnd(DrawContext context) {
        // Paint clutter
        context.endStencil();
        // Tints with the variant's color and then draws its region at natural size, with its
        // corner 4 units left of the position and 8 units below it.
        context.setTintedColor(mVariant.color);
        context.getBatch().draw(mVariant.region, x-4, y-8);
    }

    @Override
    public void setDepth(float depth) {

    }

    @Override
    public void link(StrictMap map, TypedMap properties) {
        super.link(map, properties);
        // A missing "v" keeps the current variant: a new instance stays on debris[0], while "v" =
        // 2 selects the catalog entry with id 2.
        final int defaultVal = mVariant.getId();
        int color = properties.getIntOr("v", defaultVal);
        mVariant = (ClutterVariant) GameMath.findById(Catalog.getInstance().debris, color);
        // reset runs after the variant and the position are loaded, so the bounds follow the new
        // position.
        reset();
    }

    public int getVariantId() {
        return mVariant.getId();
    }

    public void setVariantId(int id) {
        // The lookup result is cast to ClutterVariant, so the catalog's debris array must hold
        // ClutterVariant entries.
        mVariant = (ClutterVariant) GameMath.findById(Catalog.getInstance().debris, id);
    }

    @Override
    public void restore(TypedMap properties) {
        super.restore(properties);
        properties.putLogged("v", mVariant.getId());
    }

    @Override
    public void reset() {
        super.reset();

        // The box is 40 wide and 20 high, centered on x,y; at 100,50 it spans 80 to 120 on x and
        // 40 to 60 on y.
        mBoundingBox.setBounds(x-20, y-10, 40, 20);
    }

    public VariantClutter(ExtraContext definition) {
        super(definition);
        // Sets a variant from the start, so getVariantId, link's fallback and onDragEnd always
        // have one to read.
        mVariant = Catalog.getInstance().debris[0];

        setRenderMask(6);
    }
}
