/*
 * Label button with a fixed integer id, so a SelectionManager can find it and check it. The
 * constructors only forward their icon, image or style arguments to LabelButton and store the id.
 */
package app.ui.selection;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import ui.panel.LabelButton;

public class LabelItem extends LabelButton implements Identifiable, Checkable {
    /**
     * Set once in each constructor; SelectionManager compares it with default and requested ids.
     */
    private final int id;

    public LabelItem(int id, TextureRegion tex, String text) {
        super(tex, text);
        this.id = id;
    }

    public LabelItem(int id, Image img, String text) {
        super(img, text);
        this.id = id;
    }

    public LabelItem(int id, String tex, String text) {
        super(tex, text);
        this.id = id;
    }

    public LabelItem(int id, Label.LabelStyle labelStyle, String text, String fontRes) {
        super(labelStyle, text, fontRes);
        this.id = id;
    }

    @Override
    public int getId() {
        return id;
    }

    /**
     * getIcon and getRegion both return the same button texture.
     */
    public TextureRegion getIcon() {
        return getTexture();
    }

    public TextureRegion getRegion() {
        return getTexture();
    }

    public String getLabel() {
        return getLabelText();
    }
}
