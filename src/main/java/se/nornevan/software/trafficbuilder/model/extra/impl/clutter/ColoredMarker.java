/*
 * A wall block tinted with one of four fixed colour entries, whose ids are 0 to 3. restore saves
 * the chosen entry's id under "c" and link reads it back, defaulting to the current id. Linking to
 * another marker copies that marker's colour. Drawing uses the same shadow-then-block order as
 * Bollard.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl.clutter;

import app.assets.GameAssets;
import app.collect2.StrictMap;
import app.collect2.TypedMap;
import colors.ColorEntry;
import app.traffic.DrawContext;
import app.trafficlight.Palette;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.extra.impl.AbstractWallBlock;

public class ColoredMarker extends AbstractWallBlock {


    public static final ColorEntry[] colors = {
            new ColorEntry(Palette.colorFromBytes(17,155,247,255), 0),
            new ColorEntry(Palette.colorFromBytes(110,191,120,255), 1),
            new ColorEntry(Palette.colorFromBytes(113,88,69,255), 2),
            new ColorEntry(Palette.colorFromBytes(51,51,59,255), 3)
    };

    /**
     * Starts on the first entry, the same colour the constructor passes as the base colour, so
     * getColor and the drawn tint agree before any setColor call.
     */
    private ColorEntry mColor = ColoredMarker.colors[0];






    @Override
    public void onLinked(TrafficElement target) {
        super.onLinked(target);
        if (target instanceof ColoredMarker) {
            this.setColor(((ColoredMarker)target).getColor());
        }
    }

    public ColorEntry getColor () {
        return mColor;
    }

    /**
     * Sets the entry and the base colour together, so the id that restore writes always matches
     * the tint given to setBaseColor.
     */
    public void setColor(ColorEntry mColor) {
        this.mColor = mColor;
        this.setBaseColor(mColor.getColor());
    }


    @Override
    public void onDragStart (DrawContext context) {
        this.updateShadow(context);

        if (context.isInnerShadow()) {
            context.applyInnerShadowColor();
            this.drawShadowPass(context, false);
        }
    }

    @Override
    public void onDragEnd (DrawContext context) {
        this.drawBlock(context);
    }



    @Override
    public void link (StrictMap id, TypedMap map) {
        super.link(id, map);
        // When "c" is absent, the lookup falls back to the current id, so the colour already set
        // is kept.
        this.setColor(ColorEntry.findById(ColoredMarker.colors, map.getIntOr("c", this.mColor.getId())));
    }

    @Override
    public void restore (TypedMap map) {
        super.restore(map);
        map.putLogged("c", this.mColor.getId());
    }



    public ColoredMarker (ExtraContext context) {
        super(context,
                GameAssets.getInstance().markerBase,
                GameAssets.getInstance().markerRing,
                GameAssets.getInstance().markerCenter,
                GameAssets.getInstance().markerHighlight,
                GameAssets.getInstance().markerShadow,
                4, 7, 7,
                colors[0].getColor());
        this.setRenderMask(6);
    }
}
