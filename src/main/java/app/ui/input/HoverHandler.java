package app.ui.input;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.ui.selection.PopupController;

/**
 * Opens the popup list of an OptionList over the panel that owns it: the PopupController under
 * the names the settings and welcome panels use.
 */
public class HoverHandler extends PopupController {

    public HoverHandler(Table panel) {
        super(panel);
    }

    /**
     * Called from the panel's onUpdate with the parent's size.
     */
    public void update(float width, float height, float delta) {
        resize(width, height, delta);
    }

    /**
     * Attaching null, as the panels do when shown again, closes a list left open.
     */
    public void attach(Actor item) {
        close(item);
    }
}
