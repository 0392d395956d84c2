/*
 * Drop-down style selector: a trigger button opens a popup table holding a SelectionManager's
 * items in a grid, and clicking an item toggles its selection. setSelection builds the items into
 * the content table and refreshes. The trigger's click hands the content and its height to the
 * PopupOpener, which calls setActive to check or uncheck the trigger. Each toggle updates the
 * manager first, then notifies the single change listener and the listener list.
 */
package app.ui.selection;

import app.assets.GameAssets;
import app.ui.ReactiveTable;
import app.ui.SelectableButton;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import ui.panel.ListPanel;

import java.util.ArrayList;
import java.util.List;

public class SelectionGroup extends ReactiveTable {
    private SelectionManager selection;
    private Actor[] items;
    private final SelectableButton trigger;
    private final Actor indicator;
    private final Table content;

    private PopupOpener opener;
    private SelectionListener listener;
    /**
     * Created on the first addSelectionListener and null until then; kept apart from the single
     * listener set by setChangeListener.
     */
    private List<SelectionListener> listeners;

    /**
     * Scratch vector that carries the grid width into arrangeGrid and is read back afterwards as
     * the content size.
     */
    private final Vector2 position = new Vector2();
    private int contentHeight;
    private final float width;

    /**
     * One shared listener instance, so it can be removed from an item before being re-added and
     * never attaches twice.
     */
    private final ClickListener clickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            toggleItem(event.getListenerActor());
        }
    };

    public SelectionGroup(SelectableButton trigger, float width) {
        setLayoutEnabled(false);
        this.width = width;
        this.trigger = trigger;
        this.trigger.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Without an opener the trigger click does nothing; the content height is
                // truncated to an int for the hint.
                if (opener != null)
                    opener.open(SelectionGroup.this, content, (int) content.getHeight());
            }
        });

        indicator = new Image(GameAssets.getInstance().indicatorIcon);
        indicator.setSize(40.0F, 40.0F);
        indicator.setTouchable(Touchable.disabled);

        content = new Highlight();

        addActor(this.trigger);
        addActor(indicator);
        markReady();
        setSize(this.trigger.getWidth(), this.trigger.getHeight());
    }

    /**
     * Content table whose translucent black background is kept as its first child and stretched to
     * the table's size.
     */
    private class Highlight extends ReactiveTable {
        private final Actor background;

        public Highlight() {
            setLayoutEnabled(false);
            background = new Image(GameAssets.getInstance().blankRegion);
            background.setColor(GameAssets.blackTranslucent);
            addActor(background);
            markReady();
        }

        @Override
        public void clear() {
            // clear drops the background too, so it is added back first; rebuildItems depends on
            // this.
            super.clear();
            addActor(background);
        }

        @Override
        public void refresh() {
            super.refresh();
            background.setSize(getWidth(), getHeight());
        }
    }

    private void rebuildItems() {
        content.clear();
        // The cast needs the manager's array to be an Actor array at runtime, such as one of
        // IconItem or LabelItem.
        items = (Actor[]) selection.getItems();
        for (int i = 0; i < items.length; i++) {
            // Removing first stops the shared listener from piling up when the same items are
            // rebuilt.
            items[i].removeListener(clickListener);
            items[i].addListener(clickListener);
            content.addActor(items[i]);
        }

        // The grid starts from the group width in x; what arrangeGrid leaves in the vector becomes
        // the content size.
        position.set(width, 0);
        ListPanel.arrangeGrid(items, position, 4);
        contentHeight = (int) position.y;
        content.setSize(position.x, position.y);
    }

    private void toggleItem(Actor actor) {
        // The last-item guard holds only while the manager is enabled; a disabled manager lets
        // every item toggle freely.
        if (selection.isEnabled()) {
            Checkable checkable = (Checkable) actor;
            if (checkable.isChecked()) {
                boolean[] tmp = selection.snapshotStates();
                int cnt = 0;
                for (boolean b : tmp) {
                    if (b)
                        cnt++;
                }
                // the last checked item cannot be unchecked; only notify the listeners
                if (cnt <= 1) {
                    if (listeners != null) {
                        for (SelectionListener listener : listeners) {
                            // These listeners get the unchanged true state, and the single change
                            // listener is not called.
                            listener.onChanged(actor, checkable.isChecked());
                        }
                    }
                    return;
                }
            }
        }

        // The manager may uncheck other items in single-select or recheck the default, so
        // listeners read the state back after the call. When the manager is disabled, hasSelection
        // reports true, so an unchecked last item stays unchecked.
        selection.setSelected((Identifiable) actor, !((Checkable) actor).isChecked());
        if (listener != null)
            listener.onChanged(actor, ((Checkable) actor).isChecked());
        if (listeners != null) {
            for (SelectionListener listener : listeners) {
                listener.onChanged(actor, ((Checkable) actor).isChecked());
            }
        }
    }

    /**
     * Called by the opener so the trigger shows checked while the popup is open.
     */
    public void setActive(boolean active) {
        trigger.setChecked(active);
    }

    @Override
    public void refresh() {
        super.refresh();
        // The indicator shows only for single-select. It is inset by half the spare height, e.g. a
        // height of 60 with the 40 icon gives 10.
        if (selection == null || !selection.isSingleSelect()) {
            indicator.setVisible(false);
        } else {
            indicator.setVisible(true);
            indicator.setPosition(trigger.getX() + (getHeight() - indicator.getHeight()) / 2,
                    (getHeight() - indicator.getHeight()) / 2);
        }
    }

    public abstract static class SelectionListener {
        public abstract void onChanged(Object obj, boolean isChanged);
    }

    public abstract static class PopupOpener {
        public abstract void open(SelectionGroup group, Actor actor, int maxHeight);
    }

    public void addSelectionListener(SelectionListener listener) {
        if (listeners == null)
            listeners = new ArrayList<>();
        listeners.add(listener);
    }

    public SelectionManager getSelection() {
        return selection;
    }

    public Table getContent() {
        return content;
    }

    public SelectableButton getTrigger() {
        return trigger;
    }

    public void setOpener(PopupOpener opener) {
        this.opener = opener;
    }

    /**
     * Same as setOpener.
     */
    public void setController(PopupOpener opener) {
        setOpener(opener);
    }

    public void setChangeListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Items are rebuilt only when a different manager is passed, while refresh always runs to
     * update the indicator.
     */
    public void setSelection(SelectionManager selection) {
        if (this.selection != selection) {
            this.selection = selection;
            rebuildItems();
        }
        refresh();
    }
}
