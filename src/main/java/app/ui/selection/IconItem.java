/*
 * Selection item that shows a tinted swatch image on a LabelButton whose own texture is left null.
 * Its id and tint both come from a ColorEntry, and changing that entry retints the swatch.
 */
package app.ui.selection;

import app.assets.GameAssets;
import colors.ColorEntry;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import ui.panel.LabelButton;

/**
 * Button showing a swatch tinted with its ColorEntry's colour. Its id is the option's id.
 */
public class IconItem extends LabelButton implements Identifiable, Checkable {
    /**
     * Swatch child image that refresh centres on the inherited icon's bounds.
     */
    private final Image icon2;
    private ColorEntry item;

    public IconItem(ColorEntry item) {
        this(item, (String) null);
    }

    public IconItem(ColorEntry item, String text) {
        this(item, text, GameAssets.getInstance().swatchRegion);
    }

    public IconItem(ColorEntry item, TextureRegion region) {
        this(item, null, region);
    }

    /**
     * A null texture goes to the superclass, so the swatch image alone shows the region. The
     * swatch takes the option's colour and a fixed 28 by 28 size.
     */
    public IconItem(ColorEntry option, String name, TextureRegion region) {
        super((TextureRegion) null, name);
        this.item = option;

        icon2 = new Image(region);
        icon2.setSize(28.0F, 28.0F);
        icon2.setColor(option.getColor());
        add(icon2);
    }

    @Override
    public void refresh() {
        super.refresh();
        // icon2 is still null if refresh runs during the superclass constructor, before this
        // constructor assigns it.
        if (icon2 != null) {
            // Centres the swatch on the icon bounds: an icon 40 wide at x 10 gives 10 + (40 - 28)
            // / 2 = 16.
            icon2.setPosition(icon.getX() + (icon.getWidth() - icon2.getWidth()) / 2,
                    icon.getY() + (icon.getHeight() - icon2.getHeight()) / 2);
        }
    }

    @Override
    public int getId() {
        return item.getId();
    }

    public ColorEntry getItem() {
        return item;
    }

    /**
     * Retints the swatch to match the new entry; getId then reports the new entry's id.
     */
    public void setItem(ColorEntry item) {
        this.item = item;
        icon2.setColor(item.getColor());
    }

    @Override
    public void setTexture(TextureRegion region) {
        TextureRegionDrawable drawable = (TextureRegionDrawable) icon2.getDrawable();
        drawable.setRegion(region);
    }
}
