/*
 * Keeps key/value entries in a doubly linked list in insertion order, finds keys by a linear scan
 * from the head, and hands out iterators that stay usable while entries are removed. Each iterator
 * made by iterator(), descendingIterator() or cursor() is stored as a weak key in iterators.
 * remove() notifies every live iterator before it unlinks the entry, so each one can reposition
 * while the removed entry's links are still intact. put never replaces a value, and entries cannot
 * be changed.
 */
package app.collect;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class IterableMap implements Iterable {
    /**
     * First and last entries. Both are null exactly when the map is empty, as addEntry and remove
     * keep them in step.
     */
    Entry head;
    private Entry tail;

    @SuppressWarnings("rawtypes")
    private WeakHashMap iterators = new WeakHashMap();
    /**
     * Kept up to date by addEntry and remove, so size() is constant time.
     */
    private int count = 0;

    /**
     * Get the first inserted element.
     *
     * @return the oldest element
     */
    public Map.Entry eldest() {
        return head;
    }

    /**
     * Searches linear for an entry with a key matching the provided key.
     *
     * @param key key to search for
     * @return matching entry or <code>null</code>
     */
    protected Entry find(Object key) {
        // Returns the first entry, from the oldest, whose key is equal by equals(), so a lookup
        // takes time linear in the size.
        Entry current = head;

        while (current != null) {
            if (current.key.equals(key)) {
                return current;
            }

            current = current.next;
        }

        return null;
    }

    /**
     * Get an iterator from the head entry (oldest entry).
     */
    public ExternalIterator cursor() {
        // Unlike the other two iterators, this one reads the live links on every step, so it also
        // reaches entries appended after it was created.
        ExternalIterator it = new ExternalIterator();
        iterators.put(it, Boolean.FALSE);
        return it;
    }

    /**
     * Get the last inserted entry.
     */
    public Map.Entry newest() {
        return tail;
    }

    /**
     * Get an iterator from the end (newest).
     */
    public Iterator descendingIterator() {
        // The end is the head as it is at this call, so the walk stops there.
        DescendingIterator it = new DescendingIterator(tail, head);
        iterators.put(it, Boolean.FALSE);
        return it;
    }

    /**
     * Adds a new entry. Note that this call does not guard against duplicate keys.
     */
    protected Entry addEntry(Object key, Object value) {
        Entry entry = new Entry(key, value);
        // On an empty map the entry becomes both head and tail. With A,B present it is linked
        // after B and becomes the new tail. The caller must make sure the key is absent.
        count++;

        Entry lastEntry = tail;

        if (lastEntry == null) {
            head = entry;
        } else {
            lastEntry.next = entry;
            entry.prev = lastEntry;
        }

        tail = entry;

        return entry;
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof IterableMap)) {
            return false;
        }

        IterableMap other = (IterableMap) obj;

        // Sizes are compared first, then entries pairwise in insertion order. Two maps holding the
        // same entries in a different order are therefore not equal, and Entry.equals needs both
        // key and value to match.
        if (size() != other.size()) {
            return false;
        }

        Iterator left = iterator();
        Iterator right = other.iterator();

        while (left.hasNext() && right.hasNext()) {
            Map.Entry leftEntry = (Map.Entry) left.next();
            Object rightEntry = right.next();

            if ((leftEntry == null && rightEntry != null) || (leftEntry != null && !leftEntry.equals(rightEntry))) {
                return false;
            }
        }

        if (left.hasNext() || right.hasNext()) {
            return false;
        }

        return true;
    }

    public Object put(Object key, Object value) {
        // A present key keeps its stored value, which is returned unchanged. Only an absent key is
        // appended, and then null is returned.
        Entry entry = find(key);

        if (entry != null) {
            return entry.value;
        }

        addEntry(key, value);

        return null;
    }

    public Object remove(Object key) {
        Entry entry = find(key);

        if (entry == null) {
            return null;
        }

        // Listeners run before unlinking, so they can still follow the removed entry's prev and
        // next links to find their new position.
        count--;

        if (!iterators.isEmpty()) {
            Set keys = iterators.keySet();
            Iterator it = keys.iterator();

            while (it.hasNext()) {
                RemovalListener listener = (RemovalListener) it.next();
                listener.onRemoved(entry);
            }
        }

        // Bridges the neighbours. Removing B from A,B,C links A to C. Removing the head moves head
        // to its successor, and removing the tail moves tail to its predecessor.
        Entry prev = entry.prev;
        Entry next = entry.next;

        if (prev != null) {
            prev.next = next;
        } else {
            head = next;
        }

        if (entry.next != null) {
            entry.next.prev = prev;
        } else {
            tail = prev;
        }

        // Detaches the removed entry so it no longer reaches into the list.
        entry.next = null;
        entry.prev = null;

        return entry.value;
    }

    public int hashCode() {
        int count = 0;

        // Sums each entry's key hash XOR value hash. The sum does not depend on order, so maps
        // equal by equals() also get equal hashes.
        for (Map.Entry entry : (Iterable<Map.Entry>) this) {
            count += entry.hashCode();
        }

        return count;
    }

    /**
     * Get an iterator from the front (oldest).
     */
    public Iterator iterator() {
        // Walks from the head to the tail as it is at this call, so entries appended later are not
        // visited.
        AscendingIterator it = new AscendingIterator(head, tail);
        iterators.put(it, Boolean.FALSE);
        return it;
    }

    public int size() {
        return count;
    }

    public String toString() {
        // Two entries a=1 and b=2 give "[a=1, b=2]".
        StringBuilder builder = new StringBuilder();
        builder.append("[");

        Iterator iter = iterator();
        while (iter.hasNext()) {
            builder.append(iter.next().toString());

            if (iter.hasNext()) {
                builder.append(", ");
            }
        }

        builder.append("]");

        return builder.toString();
    }

    interface RemovalListener {

        void onRemoved(Entry entry);

    }

    /**
     * Walks from cursor to end, both included. retreat steps in the direction of iteration and
     * advance steps back toward the start, so the two subclasses share this logic with the
     * directions swapped.
     */
    private abstract static class SupportIterator implements Iterator, RemovalListener {
        Entry cursor;
        Entry end;

        SupportIterator(Entry cursor, Entry end) {
            this.end = end;
            this.cursor = cursor;
        }

        abstract Entry advance(Entry entry);

        abstract Entry retreat(Entry entry);

        private Entry nextNode() {
            // Once the cursor is on end, this returns null, so end is the last entry returned. A
            // null end, as on an empty map, also stops the walk.
            if (cursor == end || end == null) {
                return null;
            }

            return retreat(cursor);
        }

        /**
         * If the removed entry is both cursor and end, both are cleared and iteration stops. A
         * removed end moves one step back toward the start, and a removed cursor moves forward
         * along its still-intact link. Ascending over A,B,C with the cursor on B: removing B moves
         * the cursor to C, and removing C makes B the last entry returned.
         */
        public void onRemoved(Entry entry) {
            if (end == entry) {
                if (entry == cursor) {
                    cursor = end = null;
                }
            }

            if (end == entry) {
                end = advance(end);
            }

            if (cursor == entry) {
                cursor = nextNode();
            }
        }

        public Map.Entry next() {
            Entry current = cursor;
            cursor = nextNode();
            return current;
        }

        public boolean hasNext() {
            return cursor != null;
        }
    }

    private static class DescendingIterator extends SupportIterator {

        DescendingIterator(Entry cursor, Entry end) {
            super(cursor, end);
        }

        @Override
        Entry advance(Entry entry) {
            return entry.next;
        }

        @Override
        Entry retreat(Entry entry) {
            return entry.prev;
        }
    }

    static class AscendingIterator extends SupportIterator {

        AscendingIterator(Entry cursor, Entry end) {
            super(cursor, end);
        }

        Entry advance(Entry entry) {
            return entry.prev;
        }

        @Override
        Entry retreat(Entry entry) {
            return entry.next;
        }
    }

    /**
     * An iterator from the head that steps back to the previous entry when its current entry is removed.
     */
    private class ExternalIterator implements Iterator, RemovalListener {

        /**
         * While true, next() returns the head. It is set again when the current entry was the head
         * and got removed, so iteration restarts from the new head.
         */
        private boolean started = true;

        private Entry current;

        public void onRemoved(Entry entry) {
            if (entry == current) {
                // Steps back to the predecessor so the following next() yields the removed entry's
                // successor. Over A,B,C with current on B, removing B sets current to A, and
                // next() then returns C.
                current = current.prev;
                started = current == null;
            }
        }

        public Map.Entry next() {
            if (started) {
                current = head;
                started = false;
            } else {
                current = current != null ? current.next : null;
            }

            return current;
        }

        public boolean hasNext() {
            if (started) {
                return head != null;
            }

            // True only when the current entry has a successor. Calling next() past the last entry
            // returns null.
            return current != null && current.next != null;
        }
    }

    /**
     * A doubly linked entry.
     */
    static class Entry implements Map.Entry {
        /**
         * Key and value are fixed at construction, and setValue always throws.
         */
        final Object key;
        final Object value;

        Entry next;
        Entry prev;

        Entry(Object key, Object value) {
            this.key = key;
            this.value = value;
        }

        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }

            if (!(obj instanceof Entry)) {
                return false;
            }

            Entry other = (Entry) obj;

            if (!key.equals(other.key) || !value.equals(other.value)) {
                return false;
            }

            return true;
        }

        public Object getKey() {
            return key;
        }

        public Object getValue() {
            return value;
        }

        public int hashCode() {
            // Combined the same way on both sides, so entries equal by equals() share a hash.
            return key.hashCode() ^ value.hashCode();
        }

        public Object setValue(Object value) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        public String toString() {
            return key + "=" + value;
        }
    }
}
