package app.collect;

import java.util.HashMap;
import java.util.Map;

/**
 * An IterableMap that also indexes its entries in a HashMap for faster lookups.
 */
public class CachedLinkedMap extends IterableMap {

    /**
     * Key-to-entry index over the linked list. put adds to both structures and remove drops from
     * both, so they always hold the same keys.
     */
    private HashMap map = new HashMap();

    @Override
    protected Entry find(Object key) {
        return (Entry) map.get(key);
    }

    public boolean contains(Object key) {
        return map.containsKey(key);
    }

    @Override
    public Object put(Object key, Object value) {
        // find is overridden here, so this is a hash lookup rather than a linear scan.
        Entry entry = find(key);

        if (entry != null) {
            return entry.value;
        }

        Entry newEntry = addEntry(key, value);
        map.put(key, newEntry);

        return null;
    }

    @Override
    public Object remove(Object key) {
        Object removedValue = super.remove(key);

        // Must run after super.remove, because that call finds the entry through this index.
        map.remove(key);

        return removedValue;
    }

    /**
     * Get the entry inserted right before the entry of the given key.
     */
    public Map.Entry getPrevious(Object key) {
        if (contains(key)) {
            return find(key).prev;
        }
        return null;
    }
}
