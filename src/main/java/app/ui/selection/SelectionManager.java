/*
 * Tracks the checked state of a fixed set of items and applies single- or multi-select rules. The
 * state lives in the items themselves through Checkable. Lookups scan linearly by id.
 * setSelectedById changes states and then calls ensureDefault, which checks the default id when
 * nothing is checked while enabled.
 */
package app.ui.selection;

public class SelectionManager {
    private final Identifiable[] items;
    /**
     * Scratch buffer for snapshotStates; callers get this same array, overwritten on each call.
     */
    private final boolean[] states;
    private final int defaultId;
    private boolean singleSelect = false;
    private boolean enabled = true;

    /**
     * Every item must also implement Checkable, since the state methods cast to it.
     */
    public SelectionManager(Identifiable[] items, int defId) {
        this.items = items;
        this.states = new boolean[items.length];
        this.defaultId = defId;
    }

    public void ensureDefault() {
        if (!hasSelection())
            selectById(defaultId);
    }

    public Identifiable getDefaultItem() {
        for (int i = 0; i < items.length; i++) {
            if (items[i].getId() == defaultId)
                return items[i];
        }
        // Falls back to the first item when no id matches; an empty array throws here.
        return items[0];
    }

    public int getDefaultId() {
        return defaultId;
    }

    public Identifiable findById(int id) {
        for (int i = 0; i < items.length; i++) {
            if (items[i].getId() == id)
                return items[i];
        }
        // Unknown ids resolve to the default item, never to null.
        return getDefaultItem();
    }

    public Identifiable[] getItems() {
        return items;
    }

    public Identifiable getSelectedItem() {
        for (int i = 0; i < items.length; i++) {
            // First checked item in array order; in multi-select, others may be checked too.
            if (((Checkable) items[i]).isChecked())
                return items[i];
        }
        return null;
    }

    public int getSelectedId() {
        Identifiable item = getSelectedItem();
        return item != null ? item.getId() : -1;
    }

    public boolean[] snapshotStates() {
        for (int i = 0; i < states.length; i++) {
            states[i] = ((Checkable) items[i]).isChecked();
        }
        return states;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSelected(int id) {
        for (int i = 0; i < items.length; i++) {
            if (items[i].getId() == id)
                return ((Checkable) items[i]).isChecked();
        }
        return false;
    }

    public boolean isSingleSelect() {
        return singleSelect;
    }

    public boolean hasSelection() {
        // While disabled this reports true, so ensureDefault never forces the default.
        if (enabled) {
            for (int i = 0; i < items.length; i++) {
                if (((Checkable) items[i]).isChecked())
                    return true;
            }
            return false;
        }
        return true;
    }

    public void selectById(int id) {
        for (int i = 0; i < items.length; i++) {
            if (items[i].getId() == id) {
                setSelected(items[i], true);
                // Only the first item with the id is checked. An unknown default id changes
                // nothing, so ensureDefault ends without recursing.
                return;
            }
        }
    }

    public void setEnabled(boolean isEnable) {
        enabled = isEnable;
    }

    public void setSelectedById(int id, boolean isChecked) {
        if (!isChecked) {
            for (int i = 0; i < items.length; i++) {
                if (items[i].getId() == id) {
                    ((Checkable) items[i]).setChecked(false);
                }
            }
        } else {
            for (int i = 0; i < items.length; i++) {
                // Single-select checks the matching id and unchecks every other item: selecting id
                // 3 among ids 1, 2 and 3 leaves only 3 checked.
                if (singleSelect) {
                    ((Checkable) items[i]).setChecked(items[i].getId() == id);
                } else {
                    if (items[i].getId() == id) {
                        ((Checkable) items[i]).setChecked(true);
                    }
                }
            }
        }
        // Unchecking the last checked item rechecks the default while the manager is enabled.
        ensureDefault();
    }

    public void setSelected(Identifiable item, boolean isChecked) {
        setSelectedById(item.getId(), isChecked);
    }

    public void setSingleSelect(boolean isSingle) {
        singleSelect = isSingle;
    }

    public void clearSelection() {
        deselectAll();
    }

    public void select(Identifiable item, boolean isChecked) {
        setSelected(item, isChecked);
    }

    /**
     * Unlike setSelectedById, this skips ensureDefault, so it can leave nothing checked.
     */
    public void deselectAll() {
        for (int i = 0; i < items.length; i++) {
            ((Checkable) items[i]).setChecked(false);
        }
    }
}
