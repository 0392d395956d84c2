/*
 * Keeps a set of panels that are created only when first asked for, on a layer that applies its
 * own scale. Subclasses register TableEntry factories in registerAll. reset rebuilds the entry
 * list and sizes the parallel table and FlashEffect arrays to match it, so reset or initialize
 * must run before any lookup. findOrCreate builds a panel and its optional FlashEffect on first
 * request. show adds the panel as a child sized to the layer, and hide or remove detaches it. The
 * placement helpers convert click coordinates by the layer scale and clamp panels inside the
 * layer's bounds.
 */
package app.ui;

import app.ui.panel.FlashEffect;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import se.nornevan.software.trafficbuilder.GameSettings;

import java.util.ArrayList;
import java.util.List;

public abstract class TableLayer extends ReactiveTable {

    protected abstract void registerAll();

    /**
     * These arrays share indices with entries. A null slot means that panel has not been created
     * yet.
     */
    private Table[] tables;
    private FlashEffect[] tableAnimators;
    private final List entries = new ArrayList();

    public TableLayer() {

        this.setLayoutEnabled(false);
        this.setTransform(true);

        this.markReady();
    }

    /**
     * Only one branch runs. Position 90 with length 30 on a 100-long screen becomes 90 - 20 = 70.
     * If the component is longer than the screen, the result can still be negative.
     */
    private float clampPosition(float position, float componentLength, float screenLength) {

        if (position < 0) {
            position = 0;
        }
        else if (position + componentLength > screenLength) {
            position -= position + componentLength - screenLength;
        }

        return position;
    }

    private float clampX(float x, float pixelWidth) {
        return this.clampPosition(x, pixelWidth, this.getWidth());
    }

    private float clampY(float y, float pixelHeight) {
        return this.clampPosition(y, pixelHeight, this.getHeight());
    }

    /**
     * Matches by reference among the created panels and returns -1 for anything else.
     */
    private int indexOf(Table table) {
        for (int i = 0; i < this.tables.length; i++) {
            if (this.tables[i] == table) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Clearing first keeps repeated calls from duplicating entries. The fresh arrays forget every
     * panel built before, so later lookups create new instances.
     */
    public void reset() {
        this.entries.clear();
        this.registerAll();
        this.tables = new Table[this.entries.size()];
        this.tableAnimators = new FlashEffect[this.entries.size()];
    }

    /**
     * Place a table at the given position, clamped so that it doesn't go off screen,
     * using whole-pixel coordinates.
     */
    private void placeTable(Table table, float x, float y) {

        // The int cast truncates toward zero.
        x = this.clampX(x, table.getWidth());
        y = this.clampY(y, table.getHeight());

        table.setPosition((int)x, (int)y);
        table.setPosition((int)x, (int)y);
    }

    /**
     * The camera is scaling on rendering - need to translate from actor's coords into current screen
     * coordinates.
     */
    public void placeAt(Table table, float clickedWorldX, float clickedWorldY, float relX, float relY) {
        // Clicks arrive in scaled coordinates. With a scale of 2, a click at x = 400 and relX =
        // -50 gives 200 - 50 = 150.
        this.placeTable(table, clickedWorldX / this.getScaleX() + relX, clickedWorldY / this.getScaleY() + relY);
    }

    public void placeAboveCenter(Table table, float clickedWorldX, float clickedWorldY) {
        // The x offset centers the table on the click. The y offset moves it down by its height
        // plus a 20-unit gap divided by the scale. A 100 by 60 table at scale 2 gets (-50, -70).
        this.placeAt(table, clickedWorldX, clickedWorldY,
                -table.getWidth() / 2,
                -table.getHeight() - 20 / this.getScaleY());
    }

    /**
     * Only ReactiveTable children receive the layer's size and horizontal scale. Other actors are
     * left alone.
     */
    @Override
    public void refresh() {

        Array<Actor> children = this.getChildren();

        for (int i = 0, n = children.size; i < n; i++) {

            Actor child = children.get(i);

            if (child instanceof ReactiveTable) {

                ((ReactiveTable)child).onUpdate(this.getWidth(), this.getHeight(), this.getScaleX());
            }
        }
    }

    /**
     * A registered type must be a ReactiveTable subclass or the cast throws. An unregistered type
     * gives null, which show ignores.
     */
    public ReactiveTable open(Class type) {
        ReactiveTable instance = (ReactiveTable)TableLayer.this.findOrCreate(type);
        this.show(instance);

        return instance;
    }

    public void show(ReactiveTable widget) {
        this.show(widget, true);
    }

    /**
     * Show a widget, animating it in when requested and an animator exists for it.
     */
    public void show(ReactiveTable widget, boolean animate) {

        if (widget != null) {

            // The widget is prepared and sized before being added. Adding an existing child moves
            // it to the top of the draw order.
            widget.onReady();
            widget.onUpdate(this.getWidth(), this.getHeight(), this.getScaleX());

            int index = this.indexOf(widget);

            FlashEffect tableAnimator;

            // The animation runs only when GameSettings.isRoadVisible is true, animation was asked
            // for, and the entry has an animator. Otherwise the widget just becomes visible.
            if (GameSettings.isRoadVisible && animate && (tableAnimator = this.tableAnimators[index]) != null) {
                tableAnimator.start(widget, true);
            }
            else {
                widget.setVisible(true);
            }

            this.addActor(widget);
        }
    }

    /**
     * Factory returns instances of given type. Lazies up those instances on request.
     */
    @SuppressWarnings("unchecked")
    public <T extends Table> T findOrCreate(Class<T> type) {

        int i;
        int n;

        for (i = 0, n = entries.size(); i < n; i++) {

            TableEntry entry = (TableEntry)entries.get(i);

            if (TableEntry.getType(entry) == type) {

                Table table = this.tables[i];

                if (table == null) {
                    System.out.println("Creating a new instance of " + TableEntry.getType(entry).getSimpleName());
                    table = entry.createTable();
                    this.tables[i] = table;

                    // Entries that are not animated store null, so show falls back to a plain
                    // setVisible.
                    this.tableAnimators[i] = TableEntry.isAnimated(entry) ? new FlashEffect() : null;
                    this.add(this.tableAnimators[i]);
                }

                return (T) table;
            }
        }

        return null;
    }

    /**
     * The names the screens and states use for findOrCreate, typed to the asked class.
     */
    public <T extends Table> T get(Class<T> type) {
        return this.findOrCreate(type);
    }

    /**
     * find, obtain, getWidget and findPanel all forward to get, so each of them creates the panel
     * if it does not yet exist.
     */
    public <T extends Table> T find(Class<T> type) {
        return this.get(type);
    }

    public <T extends Table> T obtain(Class<T> type) {
        return this.get(type);
    }

    public <T extends Table> T getWidget(Class<T> type) {
        return this.get(type);
    }

    public <T extends Table> T findPanel(Class<T> type) {
        return this.get(type);
    }

    /**
     * showPanel and showWidget are aliases of open.
     */
    public ReactiveTable showPanel(Class type) {
        return this.open(type);
    }

    public ReactiveTable showWidget(Class type) {
        return this.open(type);
    }

    /**
     * close, hidePanel and hideWidget go through hide(Class). That creates the panel if needed,
     * and then does nothing else when it is not a child.
     */
    public void close(Class type) {
        this.hide(type);
    }

    public void hidePanel(Class type) {
        this.hide(type);
    }

    public void hideWidget(Class type) {
        this.hide(type);
    }

    public void initialize() {
        this.reset();
    }

    /**
     * Removes every slot without animation; remove skips null slots. This needs reset to have run,
     * because tables is unset before that.
     */
    public void hideAll() {
        for (Table table : this.tables) {
            this.remove(table, false);
        }
    }

    public void hide(Table table) {
        this.remove(table, true);
    }

    public void remove(Table table, boolean animate) {

        // Nothing happens unless the table really was a child of this layer.
        if (table != null && this.removeActor(table)) {

            int index = this.indexOf(table);

            if (GameSettings.isRoadVisible && animate) {
                FlashEffect tableAnimator = this.tableAnimators[index];

                if (tableAnimator != null) {
                    tableAnimator.start(table, false);
                }
            }
        }
    }

    public void hide(Class type) {
        this.hide( (ReactiveTable)this.findOrCreate(type) );
    }

    /**
     * The catch absorbs a failure while printing the name, and the entry is still added. Entries
     * must be registered from registerAll so that reset sizes the arrays to include them.
     */
    public void register(TableEntry entry) {
        try {
            System.out.println("Registered " + TableEntry.getType(entry).getSimpleName());
        }
        catch (Exception e) {
            // No name. Whatever.
        }

        this.entries.add(entry);
    }

    /**
     * Pairs a panel class, used as the lookup key, with a factory for that panel and a flag that
     * says whether it gets a FlashEffect.
     */
    public abstract static class TableEntry {

        private final Class type;
        private final boolean animated;

        public TableEntry(Class type, boolean animated) {
            this.type = type;
            this.animated = animated;
        }

        public abstract Table createTable();

        static boolean isAnimated(TableEntry entry) {
            return entry.animated;
        }

        static Class getType(TableEntry entry) {
            return entry.type;
        }
    }
}
