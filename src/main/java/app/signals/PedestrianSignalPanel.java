/*
 * Builds a drop-down panel for choosing a pedestrian signal style. The content holds one button
 * per entry of SegmentElement.signalStyles, and the indicator button shows the colour of the
 * selected one. Both the buttons and the indicator draw the same small icon through drawLight: a
 * walk figure on the left, a glow in the style's colour in the middle and a lamp on the right,
 * each with a shadow. The indicator changes only when updateIndicator is called, which re-reads
 * the selected id.
 */
package app.signals;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;

import se.nornevan.software.trafficbuilder.model.pathing.base.SegmentElement;

import app.ui.selection.SelectionGroup;
import app.ui.selection.SelectionManager;
import app.ui.selection.LabelItem;

import ui.panel.LabelButton;
import ui.panel.ListPanel;

import app.traffic.DrawContext;

import app.assets.GameAssets;

import norverix.Strings;

import app.game.GameMath;

/**
 * Allows selection of Pedestrian Signal state
 */
public class PedestrianSignalPanel extends SelectionGroup {

    private final ColorStateActor indicator;

    /**
     * White at 65% alpha, used to dim the walk figure and the lamp around the coloured glow.
     */
    private static final Color dimColor = new Color(1f, 1f, 1f, 0.65f);

    /**
     * Color indicator for pedestrian signal state
     */
    public static class ColorStateActor extends LabelButton {

        /**
         * Drawn as white until setState is first called.
         */
        private Color stateColor = Color.WHITE;

        public ColorStateActor(String text) {
            super(GameAssets.getInstance().buttonRegion, text);
        }

        public void setState(int index) {
            // Resolves the id to a colour once here, so draw does no lookup on each frame.
            stateColor = lightColor(index);
        }

        @Override
        public void draw (Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);
            drawLight(getX(), getY(), batch, stateColor, icon);
        }
    }

    /**
     * Signal button
     */
    public static class SignalButton extends LabelItem {

        private final DrawContext.ColorStyle signal;

        public SignalButton(DrawContext.ColorStyle signal) {
            // The button id is the style id, which lets the panel's selected id be resolved again
            // in lightColor.
            super(signal.getId(), GameAssets.getInstance().buttonRegion, null);

            this.signal  = signal;
        }

        @Override
        public void draw (Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);
            drawLight(getX(), getY(), batch, signal.getColor(), icon);
        }
    }

    private PedestrianSignalPanel(ColorStateActor indicatorButton) {
        super(indicatorButton, 160f);

        this.indicator = indicatorButton;

        // One 46x46 button per signal style, in the order of SegmentElement.signalStyles; that
        // array must not be empty, because its first id is the initial selection.
        LabelItem[] container = new LabelItem[SegmentElement.signalStyles.length];
        for (int i=0; i< SegmentElement.signalStyles.length; i++) {
            container[i] = new SignalButton(SegmentElement.signalStyles[i]);
            container[i].setSize(46f, 46f);
        }

        setSelection(new SelectionManager(container, SegmentElement.signalStyles[0].getId()));
        // Only one signal can be selected at a time, matching the indicator's getSelectedId.
        getSelection().setSingleSelect(true);
        getSelection().setEnabled(true);
    }

    /**
     * Centres each region in the actor's icon by adding half the size difference. For example, an
     * icon 40 wide and a region 16 wide give originX + 12, and the -8 and +8 shifts put the walk
     * figure and the lamp on either side of the glow. A shadow pass draws the same layout 2 units
     * right and up before the coloured pass. The batch colour is left at dimColor on return.
     */
    private static void drawLight (float x, float y, Batch batch, Color onColor, Actor actor) {
        float originX = x + actor.getX();
        float originY = y + actor.getY();
        float originW = actor.getWidth();
        float originH = actor.getHeight();

        {
            batch.setColor(LabelButton.shadowColor);

            batch.draw(GameAssets.getInstance().walkRegion,
                    originX + (originW - GameAssets.getInstance().walkRegion.getRegionWidth()) / 2f - 8f +  + 2f,
                    originY + (originH - GameAssets.getInstance().walkRegion.getRegionHeight()) / 2f + 2f);

            // A style whose colour has zero alpha gets no glow shadow, matching its invisible
            // glow.
            if (onColor.a > 0f) {
                batch.draw(GameAssets.getInstance().glowRegion,
                        originX + (originW - GameAssets.getInstance().glowRegion.getRegionWidth()) / 2f +  + 2f,
                        originY + (originH - GameAssets.getInstance().glowRegion.getRegionHeight()) / 2f + 2f);
            }
            batch.draw(GameAssets.getInstance().lampRegion,
                    originX + (originW - GameAssets.getInstance().lampRegion.getRegionWidth()) / 2f + 8f +  + 2f,
                    originY + (originH - GameAssets.getInstance().lampRegion.getRegionHeight()) / 2f + 2f);
        }

        batch.setColor(dimColor);
        batch.draw(GameAssets.getInstance().walkRegion,
                originX + (originW - GameAssets.getInstance().walkRegion.getRegionWidth()) / 2f - 8f,
                originY + (originH - GameAssets.getInstance().walkRegion.getRegionHeight()) / 2f);

        // Only the glow takes the style's colour; the figure and lamp stay dimmed white.
        batch.setColor(onColor);
        batch.draw(GameAssets.getInstance().glowRegion,
                originX + (originW - GameAssets.getInstance().glowRegion.getRegionWidth()) / 2f,
                originY + (originH - GameAssets.getInstance().glowRegion.getRegionHeight()) / 2f);

        batch.setColor(dimColor);
        batch.draw(GameAssets.getInstance().lampRegion,
                originX + (originW - GameAssets.getInstance().lampRegion.getRegionWidth()) / 2f + 8f,
                originY + (originH - GameAssets.getInstance().lampRegion.getRegionHeight()) / 2f);
    }

    private static Color lightColor (int index) {

        DrawContext.ColorStyle color;

        // The id must belong to a style in allStyles, since the result is cast and
        // dereferenced without a check.
        color = (DrawContext.ColorStyle) GameMath.findByIdArray(DrawContext.allStyles, index);

        return color.getColor();
    }

    /**
     * @return Create a new signal selection panel
     */
    public static PedestrianSignalPanel create() {

        ColorStateActor indicator = new ColorStateActor(Strings.get("bp_color"));
        ListPanel.sizeButton(indicator, false);

        return new PedestrianSignalPanel(indicator);
    }

    public void updateIndicator () {
        // Looks up the colour for the selected id; an id not in DrawContext.allStyles fails inside
        // lightColor.
        indicator.setState(getSelection().getSelectedId());
    }
}
