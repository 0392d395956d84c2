/*
 * Builds a drop-down panel for setting a two-lamp traffic light. Three buttons choose the left
 * lamp (ids 0-2) and three choose the right lamp (ids 3-5), and the pair is stored as one state
 * index from 0 to 8. A press clears the other buttons of the same lamp, rebuilds the index with
 * mapIndex from the pressed id and the other lamp's current id, reports it to the StateListener
 * and refreshes the indicator. toLight and toState split an index back into its two button ids,
 * which select uses to restore the buttons. colorFor turns an index into the two side-lamp colours
 * the indicator draws.
 */
package app.signals;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;

import app.ui.selection.SelectionGroup;
import app.ui.selection.SelectionManager;
import app.ui.selection.LabelItem;

import ui.panel.LabelButton;
import ui.panel.ListPanel;

import app.traffic.DrawContext;

import app.assets.GameAssets;

import app.traffic.DrawContext.ColorStyle;

import norverix.Strings;

/**
 * Allows selection of Traffic Light state
 */
public class TrafficLightPanel extends SelectionGroup {

    private final ColorIndicator indicator;
    /**
     * Combined state of both lamps, 0-8; it is 0 until select or a press sets it.
     */
    private int selectedIndex;
    private StateListener listener;

    private static final Color dimColor = new Color(1f, 1f, 1f, 0.65f);
    /**
     * White at 20% alpha, drawn on the third button of each lamp.
     */
    private static final Color faintColor = new Color(1f, 1f, 1f, 0.2f);

    /**
     * Color indicator for traffic light state
     */
    public static class ColorIndicator extends LabelButton {

        /**
         * Both colours stay white until setState runs.
         */
        private Color onColor = Color.WHITE;
        private Color offColor = Color.WHITE;

        public ColorIndicator (String text) {
            super(GameAssets.getInstance().buttonRegion, text);
        }

        /**
         * @param state State index in range [0-8]
         */
        public void setState (int state) {
            // Splits the index into the two lamp colours. For example, state 6 gives yellowStyle
            // on the left and Color.CLEAR on the right, matching buttons 1 and 5.
            onColor = colorFor(true, state);
            offColor = colorFor(false, state);
        }

        @Override
        public void draw (Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);
            drawLights(getX(), getY(), batch, onColor, offColor, icon);
        }
    }

    /**
     * Individual color/light selection button
     */
    public static class ColorButton extends LabelItem {

        private final Color topColor;
        private final Color bottomColor;

        public ColorButton (Color topColor, Color bottomColor, int id) {
            super(id, GameAssets.getInstance().buttonRegion, null);

            this.topColor = topColor;
            this.bottomColor = bottomColor;
        }

        @Override
        public void draw (Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);
            drawLights(getX(), getY(), batch, topColor, bottomColor, icon);
        }
    }

    public interface StateListener {
        /**
         * Receives the combined state index 0-8 after each press of a lamp button.
         */
        void onSelect ( int state);
    }

    private TrafficLightPanel (ColorIndicator indicatorButton) {
        super(indicatorButton, 160f);

        this.indicator = indicatorButton;

        // Buttons 0-2 colour only the left side lamp and buttons 3-5 only the right one; the third
        // button of each lamp uses faintColor.
        LabelItem[] container = new LabelItem[6];

        container[0] = new ColorButton(DrawContext.defaultStyle.getColor(), Color.CLEAR, 0);
        container[1] = new ColorButton(DrawContext.yellowStyle.getColor(), Color.CLEAR, 1);
        container[2] = new ColorButton(faintColor, Color.CLEAR, 2);

        container[3] = new ColorButton(Color.CLEAR, DrawContext.defaultStyle.getColor(), 3);
        container[4] = new ColorButton(Color.CLEAR, DrawContext.yellowStyle.getColor(), 4);
        container[5] = new ColorButton(Color.CLEAR, faintColor, 5);

        for (int i=0; i<container.length; i++) {
            container[i].setSize(46f, 46f);
        }

        // -1 matches none of the ids 0-5. Multi-select is on so that one button per lamp can be
        // selected at once; the listener enforces one choice per lamp itself.
        setSelection(new SelectionManager(container, -1));
        getSelection().setSingleSelect(false);
        getSelection().setEnabled(true);

        setChangeListener(new SelectionGroup.SelectionListener() {
            @Override
            public void onChanged (Object actor, boolean status) {
                handle((LabelItem)actor, status);
            }

            public void handle (LabelItem actor, boolean status) {
                // When a button turns off it is turned straight back on, so a lamp cannot be left
                // with no button selected. With no listener set, a press is left to the
                // SelectionManager alone, and selectedIndex does not change.
                if (status == false) {
                    getSelection().setSelectedById(actor.getId(), true);
                } else if (getListener(TrafficLightPanel.this) != null) {

                    if (actor.getId() == 0 || actor.getId() == 1 || actor.getId() == 2) {
                        // Pressing one of the left lamp buttons
                        getSelection().setSelectedById(0, actor.getId() == 0);
                        getSelection().setSelectedById(1, actor.getId() == 1);
                        getSelection().setSelectedById(2, actor.getId() == 2);

                        // Keeps the right lamp as it was. For example, from selectedIndex 4
                        // (buttons 0 and 5), a press on id 1 gives toState(4) = 5 and mapIndex(1,
                        // 5) = 6.
                        setSelectedIndex(TrafficLightPanel.this, mapIndex(actor.getId(), toState(getSelectedIndex(TrafficLightPanel.this))));
                    } else {
                        // Pressing one of the right lamp buttons
                        getSelection().setSelectedById(3, actor.getId() == 3);
                        getSelection().setSelectedById(4, actor.getId() == 4);
                        getSelection().setSelectedById(5, actor.getId() == 5);

                        // Keeps the left lamp as it was. For example, from index 6, a press on id
                        // 3 gives toLight(6) = 1 and mapIndex(1, 3) = 3.
                        setSelectedIndex(TrafficLightPanel.this, mapIndex(toLight(getSelectedIndex(TrafficLightPanel.this)), actor.getId()));
                    }

                    getListener(TrafficLightPanel.this).onSelect(getSelectedIndex(TrafficLightPanel.this));
                    updateIndicator();
                }
            }
        });
    }

    /**
     * Combine a left lamp button id (0-2) and a right lamp button id (3-5) into a state index
     */
    private static int mapIndex (int light, int state) {
        // Nine states as (left, right) pairs: left 0 gives 0, 2 and 4 for right 3, 4 and 5; left 1
        // gives 3, 1 and 6; left 2 gives 5, 7 and 8. Any left id other than 0 or 1 is treated as
        // 2, and any right id other than 3 or 4 as 5.
        switch (light) {
            case 0:
                switch (state) {
                    case 3: return 0;
                    case 4: return 2;
                    default: return 4;
                }
            case 1:
                switch (state) {
                    case 3: return 3;
                    case 4: return 1;
                    default: return 6;
                }
            default:
                switch (state) {
                    case 3: return 5;
                    case 4: return 7;
                    default: return 8;
                }
        }
    }

    /**
     * @return id of the left lamp button (0-2) for the given state index
     */
    private static int toLight (int i) {
        // Left-lamp half of the inverse of mapIndex, so mapIndex(toLight(i), toState(i)) == i for
        // every i in 0-8; indices outside that range map to 2.
        switch (i) {
            case 0: case 2: case 4: return 0;
            case 1: case 3: case 6: return 1;
            default: return 2;
        }
    }

    /**
     * @return id of the right lamp button (3-5) for the given state index
     */
    private static int toState (int i) {
        // Right-lamp half of the inverse: 0, 3 and 5 give 3; 1, 2 and 7 give 4; everything else,
        // including out-of-range values, gives 5.
        switch (i) {
            case 0: return 3;
            case 1: case 2: case 7: return 4;
            case 3: case 5: return 3;
            default: return 5;
        }
    }

    /**
     * The listener may be null until setListener is called.
     */
    static StateListener getListener (TrafficLightPanel trafficLightPanel) {
        return trafficLightPanel.listener;
    }

    static void setSelectedIndex (TrafficLightPanel trafficLightPanel, int index) {
        trafficLightPanel.selectedIndex = index;
    }

    /**
     * Color for state indicator
     */
    private static Color colorFor (boolean on, int key) {

        ColorStyle color;

        // The on (left) colour follows toLight. States whose left button is 0 use defaultStyle and
        // those with left button 1 use yellowStyle. Left button 2 gives Color.CLEAR rather than
        // the faint colour its button shows.
        if (on) {
            switch (key) {
                case 0:
                    color = DrawContext.defaultStyle;
                    break;
                case 2:
                    color = DrawContext.defaultStyle;
                    break;
                case 4:
                    color = DrawContext.defaultStyle;
                    break;
                case 1:
                    color = DrawContext.yellowStyle;
                    break;
                case 3:
                    color = DrawContext.yellowStyle;
                    break;
                case 6:
                    color = DrawContext.yellowStyle;
                    break;
                default:
                    return Color.CLEAR;
            }
        } else  {
            // The off (right) colour follows toState the same way: right button 3 gives
            // defaultStyle, 4 gives yellowStyle and 5 gives Color.CLEAR.
            switch (key) {
                case 0:
                    color = DrawContext.defaultStyle;
                    break;
                case 3:
                    color = DrawContext.defaultStyle;
                    break;
                case 5:
                    color = DrawContext.defaultStyle;
                    break;
                case 1:
                    color = DrawContext.yellowStyle;
                    break;
                case 2:
                    color = DrawContext.yellowStyle;
                    break;
                case 7:
                    color = DrawContext.yellowStyle;
                    break;
                default:
                    return Color.CLEAR;
            }
        }

        return color.getColor();
    }

    /**
     * Draw the light buttons
     *
     * @param x Lower left X
     * @param y Lower left Y
     * @param batch Batch to use
     * @param onColor Color of the left lamp
     * @param offColor Color of the right lamp
     * @param actor Actor to anchor the button on
     */
    private static void drawLights (float x, float y, Batch batch,
                                    Color onColor, Color offColor, Actor actor) {
        // Side lamps sit 8 units left and right of a centred lamp, and each region is centred by
        // half the size difference. For example, an icon 40 wide and a region 12 wide put the left
        // lamp at originX + 14 - 8. Shadows are drawn first, 2 units up and right.
        float originX = x + actor.getX();
        float originY = y + actor.getY();
        float originW = actor.getWidth();
        float originH = actor.getHeight();

        {
            batch.setColor(LabelButton.shadowColor);

            // A clear side lamp casts no shadow, so an unlit lamp leaves nothing behind it.
            if (onColor.a > 0f) {
                batch.draw(GameAssets.getInstance().sideLampRegion,
                        originX + (originW - GameAssets.getInstance().sideLampRegion.getRegionWidth()) / 2f - 8f +  + 2f,
                        originY + (originH - GameAssets.getInstance().sideLampRegion.getRegionHeight()) / 2f + 2f);
            }
            batch.draw(GameAssets.getInstance().lampRegion,
                    originX + (originW - GameAssets.getInstance().lampRegion.getRegionWidth()) / 2f +  + 2f,
                    originY + (originH - GameAssets.getInstance().lampRegion.getRegionHeight()) / 2f + 2f);
            if (offColor.a > 0f) {
                batch.draw(GameAssets.getInstance().sideLampRegion,
                        originX + (originW - GameAssets.getInstance().sideLampRegion.getRegionWidth()) / 2f + 8f +  + 2f,
                        originY + (originH - GameAssets.getInstance().sideLampRegion.getRegionHeight()) / 2f + 2f);
            }
        }

        batch.setColor(onColor);
        batch.draw(GameAssets.getInstance().sideLampRegion,
                originX + (originW - GameAssets.getInstance().sideLampRegion.getRegionWidth()) / 2f - 8f,
                originY + (originH - GameAssets.getInstance().sideLampRegion.getRegionHeight()) / 2f);

        // The centre lamp is always dimmed white; only the side lamps carry state colours. The
        // batch colour is left at offColor on return.
        batch.setColor(dimColor);
        batch.draw(GameAssets.getInstance().lampRegion,
                originX + (originW - GameAssets.getInstance().lampRegion.getRegionWidth()) / 2f,
                originY + (originH - GameAssets.getInstance().lampRegion.getRegionHeight()) / 2f);

        batch.setColor(offColor);
        batch.draw(GameAssets.getInstance().sideLampRegion,
                originX + (originW - GameAssets.getInstance().sideLampRegion.getRegionWidth()) / 2f + 8f,
                originY + (originH - GameAssets.getInstance().sideLampRegion.getRegionHeight()) / 2f);
    }

    /**
     * @return Create a new signal selection panel
     */
    public static TrafficLightPanel create() {

        ColorIndicator indicator = new ColorIndicator(Strings.get("bp_color"));
        ListPanel.sizeButton(indicator, false);

        return new TrafficLightPanel(indicator);
    }

    /**
     * @return The selected state index, in range [0 - 8]
     */
    static int getSelectedIndex (TrafficLightPanel trafficLightPanel) {
        // Read by the listener to keep the lamp that was not pressed.
        return trafficLightPanel.selectedIndex;
    }

    /**
     * @param selectedIndex Selected index to set
     */
    public void select(int selectedIndex) {
        // Restores the buttons from a stored index; for example, 7 selects buttons 2 and 4. Values
        // outside 0-8 select buttons 2 and 5, while selectedIndex keeps the given value.
        this.selectedIndex = selectedIndex;
        getSelection().deselectAll();
        getSelection().setSelectedById(toLight(selectedIndex), true);
        getSelection().setSelectedById(toState(selectedIndex), true);
        updateIndicator();
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    public void updateIndicator () {
        // The indicator colours come from selectedIndex, not from which buttons are selected.
        indicator.setState(selectedIndex);
    }
}
