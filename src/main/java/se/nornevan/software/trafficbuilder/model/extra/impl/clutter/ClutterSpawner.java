/*
 * Marks a spot that spawns one selectable kind of clutter. Each ClutterType pairs an id with the
 * ExtraContext used to build the clutter, a scaled preview Image and a Color. The spawner holds
 * one type, starting with the first catalog entry. setClutterId swaps the type by looking its id
 * up in the catalog, onLinked copies it from another spawner, and createCopy builds a new element
 * from the type's definition.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl.clutter;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.game.Catalog;
import app.game.GameMath;
import app.ui.selection.Identifiable;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.RenderCache;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;

/**
 * Spawn spot for clutter of a selectable type.
 */
public class ClutterSpawner extends TrafficElement {

    /**
     * Implements Identifiable so the catalog can be searched by id. createCopy reads the private
     * definition field directly.
     */
    public static class ClutterType implements Identifiable {

        private final int id;
        private final ExtraContext definition;
        private final Image image;
        private final Color color;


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

        public ClutterType(int id, ExtraContext definition, TextureRegion region, float scale, Color color) {
            this.id = id;
            this.definition = definition;
            final Image img = new Image(region);
            // The preview is scaled the same on both axes; a scale of 2 doubles both its width and
            // its height.
            img.setScale(scale, scale);
            this.image = img;
            this.color = color;
        }
    }

    private ClutterType mClutterType;

    @Override
    public void onLinked(TrafficElement element) {
        super.onLinked(element);
        // Only another spawner passes on its clutter type; any other element kind gets just the
        // superclass link.
        if (element instanceof ClutterSpawner) {
            ClutterSpawner linked = (ClutterSpawner) element;
            setClutterType(linked.getClutterType());
        }
    }

    @Override
    public void setPlaying(boolean playing) {
        // Visual only...
    }

    @Override
    public void setDepth(float depth) {

    }

    public TrafficElement createCopy() {
        // Needs a selected type. The new element is linked to the cached template for the same
        // definition, so it takes whatever state its own onLinked copies from that template.
        TrafficElement obj = mClutterType.definition.createElement();
        obj.onLinked(RenderCache.getInstance().getTemplate( mClutterType.definition ));
        return obj;
    }


    public ClutterSpawner(ExtraContext definition) {
        super(definition);
        // Sets the first catalog clutter here so that getClutterId and createCopy have a type from
        // the start.
        setClutterType(Catalog.getInstance().clutters[0]);
    }

    public ClutterType getClutterType() {
        return mClutterType;
    }

    public int getClutterId() {
        return mClutterType.getId();
    }

    public void setClutterId(int id) {
        // The lookup result is cast to ClutterType, so the catalog's clutters array must hold
        // ClutterType entries.
        setClutterType((ClutterType) GameMath.findById(Catalog.getInstance().clutters, id));
    }

    public void setClutterType(ClutterType clutterType) {
        mClutterType = clutterType;
    }
}
