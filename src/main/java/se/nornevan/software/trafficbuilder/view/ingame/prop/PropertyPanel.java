/*
 * Base for element property panels. The constructor builds a header row with a close button and,
 * optionally, move, copy and delete icons, each passing the current item to the PropertyListener.
 * It then adds a title header and calls the subclass's initContent. Because initContent runs
 * inside this constructor, subclass constructors and field initializers have not run yet at that
 * point. setItem stores the element and shows its type title on one line.
 */
package se.nornevan.software.trafficbuilder.view.ingame.prop;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.assets.GameAssets;
import app.dialog.ColorPickerPanel.ColorPickerCallback;
import ui.panel.HeaderSection;
import ui.panel.ListPanel;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;

/**
 * An abstract panel for an element's properties, with an optional header set of
 * move / copy / delete icon buttons next to the edit button.
 */
public abstract class PropertyPanel extends ListPanel{

    /**
     * Null until setItem is called; button clicks pass whatever item is current, null included.
     */
    protected TrafficElement item;

    public interface PropertyListener extends ColorPickerCallback {

        /**
         * Delete the current element
         * @param element
         */
        void onDelete(TrafficElement element);

        /**
         * Copy the current element
         * @param element
         */
        void onCopy(TrafficElement element);

        /**
         * Open the current element for editing
         * @param element
         */
        void onEdit(TrafficElement element);

        /**
         * Start moving the current element
         * @param element
         */
        void onMove(TrafficElement element);
    }

    /**
     * When no listener is set, every header button click does nothing.
     */
    protected PropertyListener listener;
    private final HeaderSection infoLabel;

    public PropertyPanel() {
        // Default: no spacer, header buttons shown.
        this(false, true);
    }


    public void setItem(final TrafficElement item) {
        this.item = item;
        // Line breaks in the type title become spaces, so "Traffic\nLight" shows as "Traffic
        // Light".
        this.infoLabel.setTitle(item.getType().getTitle().replace("\n", " "));
    }

    public void setListener(PropertyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onUpdate(float width, float height, float deltaTime) {
        super.onUpdate(width, height, deltaTime);
        this.alignRightEdge(width, height, deltaTime);
    }

    protected abstract void initContent();

    public PropertyPanel(boolean addSpacer, boolean buttonSet) {
        super(addSpacer);
        // Width is fixed before the header is built, because the spacer width below is computed
        // from it.
        setWidth(200);

        final Actor closeButton = createCloseButton();
        // The close button reports onEdit with the current item, not a separate close event.
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (PropertyPanel.this.listener != null) {
                    PropertyPanel.this.listener.onEdit(PropertyPanel.this.item);
                }
            }
        });


        if (buttonSet) {
            final Actor copy = createIcon(GameAssets.getInstance().copyIcon);
            copy.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (PropertyPanel.this.listener != null) {
                        PropertyPanel.this.listener.onCopy(PropertyPanel.this.item);
                    }
                }
            });

            final Actor erase = createIcon(GameAssets.getInstance().removeIcon);

            erase.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (PropertyPanel.this.listener != null) {
                        PropertyPanel.this.listener.onDelete(PropertyPanel.this.item);
                    }
                }
            });


            final Actor move = createIcon(GameAssets.getInstance().moveIcon);
            move.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (PropertyPanel.this.listener != null) {
                        PropertyPanel.this.listener.onMove(PropertyPanel.this.item);
                    }
                }
            });



            // This empty actor fills the width left after the four icons, which pushes the close
            // button to the right edge. A 200-wide panel with four icons 40 wide leaves 40.
            final Actor header = new Actor();
            header.setSize(getWidth() - move.getWidth() - copy.getWidth() - erase.getWidth() - closeButton.getWidth(), 0);

            addHeader("", move, copy, erase, header, closeButton);
        } else {
            addHeader("", closeButton);
        }


        // The title gets its own header below the button row, and setItem later updates it.
        this.infoLabel = addHeader("NA");

        // END OF HEADER BLOCK

        initContent();

        refresh2();
    }


}
