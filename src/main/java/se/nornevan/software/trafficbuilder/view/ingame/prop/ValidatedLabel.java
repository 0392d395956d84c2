/*
 * Wrapping large-style label that turns green or red to show whether its content is valid, fixed
 * to the given width with its height fitted to the text plus 10.
 */
package se.nornevan.software.trafficbuilder.view.ingame.prop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.MultiLinedLabel;

import app.assets.GameAssets;

public class ValidatedLabel extends MultiLinedLabel {

    public void setValid(boolean isValid) {
        setColor(isValid ? Color.GREEN : Color.RED);
    }

    public ValidatedLabel(String text, int maxWith) {
        super(text, GameAssets.getInstance().labelStyleLarge);
        setWrap(true);
        setWidth(maxWith);
        setText(text);
        setWidth(maxWith);
        setHeight(getPrefHeight() + 10);
    }
}
