/*
 * Selectable button that centres an icon image over a background image, tinted hoverColor when
 * selected and normalColor when not. The background actor always exists and is tinted and sized in
 * refresh. It is only added as a child when the private constructor's flag asks, and the public
 * constructor always passes true.
 */
package app.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import app.assets.GameAssets;

/**
 * An image over a background that changes color when selected
 */
public class ImageButton extends SelectableButton {

    protected final com.badlogic.gdx.scenes.scene2d.ui.Image icon;
    private final Color normalColor;
    private final Color hoverColor;
    protected final Actor background;


    public ImageButton(TextureRegion region, Color normalColor, Color hoverColor) {
        this(region, true, normalColor, hoverColor);
    }

    @Override
    public void refresh() {
        background.setSize(getWidth(), getHeight());
        // A 32-wide icon in a 48-wide button lands at x (48 - 32) / 2 = 8.
        icon.setPosition((getWidth()-icon.getWidth())/2f, (getHeight()-icon.getHeight())/2f);
    }

    @Override
    protected void onSelect() {
        tintBackground(hoverColor);
    }

    @Override
    protected void onDeselect() {
        tintBackground(normalColor);
    }

    protected void tintBackground(Color color) {
        background.setColor(color);
    }

    private ImageButton(TextureRegion region, boolean withBackground, Color normalColor, Color hoverColor) {
        super();
        this.normalColor = normalColor;
        this.hoverColor = hoverColor;
        this.icon = new Image(region);
        setLayoutEnabled(false);

        background = new Image(GameAssets.getInstance().knobRegion);
        if(withBackground) {
            add(background);
        }

        // Added after the background so the icon is drawn on top of it.
        add(icon);
        // Called before refresh, so any later resize re-centres the icon.
        markReady();
        onDeselect();
        
        refresh();
    }
}
