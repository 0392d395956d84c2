/*
 * Builds a drop-down panel whose indicator button shows the picked road style and whose content
 * lists one button per style, with a visibility toggle above them. Picking a style updates the
 * indicator image and calls the handler's onSelected, and a deselect calls onCleared. Clicking the
 * toggle flips its checked state and reports the new state through onToggled. reset, select,
 * showToggle and setToggled drive the same state from code. The handler may be null, in which case
 * events only update the panel.
 */
package app.signals;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import se.nornevan.software.trafficbuilder.model.extra.CurbRenderer.RoadStyle;

import app.ui.selection.SelectionGroup;
import app.ui.selection.SelectionManager;
import app.ui.selection.LabelItem;

import ui.panel.LabelButton;
import ui.panel.ListPanel;

import app.assets.GameAssets;

import norverix.Strings;

import app.game.GameMath;

/**
 * Panel that allows selection of a road style
 */
public class ItemSelectionPanel extends SelectionGroup {

    private final ToggleImage image;
    private SelectionHandler handler;
    private final LabelItem toggleButton;

    /**
     * Interface that allows the handling of selection events
     */
    public interface SelectionHandler {

        /**
         * Receiver of road style selection
         *
         * @param roadStyle Selected road style
         */
        void onSelected (RoadStyle roadStyle);

        /**
         * Called when a style is deselected
         */
        void onCleared();

        /**
         * Receives the toggle button's new checked state after each click.
         */
        void onToggled(boolean status);
    }

    /**
     * Button whose checked look is the OR of a sticky visibleOn flag and the transient state
     * passed in through setChecked.
     */
    public static class ToggleImage extends LabelButton {

        private boolean visibleOn = false;
        private boolean hovered = false;

        public ToggleImage(TextureRegion image, String label) {
            super(image, label);
            ListPanel.sizeButton(this, false);
        }

        public void setVisibleOn(boolean visibleOn) {
            this.visibleOn = visibleOn;
            super.setChecked(visibleOn || hovered);
        }

        /**
         * Keeps the button checked whenever visibleOn is true: with visibleOn set,
         * setChecked(false) still leaves it checked, and it unchecks only when visibleOn is
         * cleared while not hovered.
         */
        @Override
        public void setChecked(boolean status) {
            this.hovered = status;
            super.setChecked(visibleOn || status);
        }
    }

    private ItemSelectionPanel(ToggleImage iconButton, RoadStyle[] styles) {
        super(iconButton, 180f);

        this.image = iconButton;

        // One 46x46 item per style, keyed by the style id so the listener can look the style up
        // again.
        LabelItem[] container = new LabelItem[styles.length];
        for (int i=0; i<container.length; i++) {
            container[i] = new LabelItem(styles[i].getId(), styles[i].getImage(), null);
            container[i].setSize(46f, 46f);
        }

        // styles must hold at least one entry, because the first style's id is passed as the
        // initial selection.
        setSelection(new SelectionManager(container, styles[0].getId()));
        getSelection().setSingleSelect(true);
        getSelection().setEnabled(false);

        setChangeListener(new SelectionGroup.SelectionListener() {
            @Override
            public void onChanged (Object actor, boolean status) {
                handle((LabelItem)actor, status);
            }

            public void handle (LabelItem actor, boolean status) {
                if (status) {
                    // Maps the item id back to its RoadStyle; the ids were taken from this same
                    // array in the loop above.
                    final RoadStyle style = (RoadStyle) GameMath.findByIdArray(styles, actor.getId());
                    getImage(ItemSelectionPanel.this).setImage(style.getImage());

                    if (getHandler(ItemSelectionPanel.this) != null) {
                        getHandler(ItemSelectionPanel.this).onSelected(style);
                    }
                } else {
                    if (getHandler(ItemSelectionPanel.this) != null) {
                        getHandler(ItemSelectionPanel.this).onCleared();
                    }
                }
            }
        });

        // Added straight to the content rather than to the selection manager, so it is not part of
        // the single-select group of style items.
        toggleButton = new LabelItem(-1, GameAssets.getInstance().toggleRegion, Strings.get("ssp_visible"));
        toggleButton.addListener(new ClickListener () {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                // Flips the checked state by hand on each click, then reports the new value.
                getToggle(ItemSelectionPanel.this).setChecked(!getToggle(ItemSelectionPanel.this).isChecked());
                if (getHandler(ItemSelectionPanel.this) != null) {
                    getHandler(ItemSelectionPanel.this).onToggled(getToggle(ItemSelectionPanel.this).isChecked());
                }
            }
        });
        // Placed at the current top of the content, full width and 60 high; the content height
        // then grows by 60 to make room for it.
        toggleButton.setSize(getContent().getWidth(), 60f);
        toggleButton.setPosition(0f, getContent().getHeight());
        getContent().addActor(toggleButton);

        getContent().setHeight(toggleButton.getY() + toggleButton.getHeight());
    }

    private static LabelItem getToggle (ItemSelectionPanel itemSelectionPanel) {
        return itemSelectionPanel.toggleButton;
    }

    private static SelectionHandler getHandler (ItemSelectionPanel itemSelectionPanel) {
        return itemSelectionPanel.handler;
    }

    private static ToggleImage getImage (ItemSelectionPanel itemSelectionPanel) {
        return itemSelectionPanel.image;
    }

    public static ItemSelectionPanel create(RoadStyle[] styles) {

        ToggleImage iconButton = new ToggleImage(GameAssets.getInstance().buttonRegion, Strings.get("np_trafficlight"));
        ListPanel.sizeButton(iconButton, false);

        return new ItemSelectionPanel(iconButton, styles);
    }

    /**
     * Reset the selection state the panel
     */
    public void reset() {
        // Clears the style choice, blanks the indicator image and drops the sticky checked look.
        getSelection().deselectAll();
        image.setTexture(GameAssets.getInstance().emptyRegion);
        image.setVisibleOn(false);
    }

    /**
     * Mark the indicator button as checked
     */
    public void showToggle() {
        image.setVisibleOn(true);
    }

    /**
     * Select the given road style
     */
    public void select(RoadStyle style) {
        // Marks the style's item selected, shows its image on the indicator and keeps the
        // indicator checked.
        getSelection().setSelected(style, true);
        image.setImage(style.getImage());
        image.setVisibleOn(true);
    }

    public void setToggled(boolean status) {
        // onToggled is only called from the click listener, so this call does not invoke it.
        toggleButton.setChecked(status);
    }

    /**
     * Set selection handler
     */
    public void setHandler(SelectionHandler handler) {
        this.handler = handler;
    }

}
