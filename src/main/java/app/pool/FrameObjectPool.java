package app.pool;

import java.util.ArrayList;
import java.util.List;

/**
 * Pooling of objects within a single frame so we don't have to
 * create garbage during the game
 */
public abstract class FrameObjectPool {

    /**
     * Items are created on demand and never removed; the list only grows.
     */
    private final List items = new ArrayList();

    // highest marked index plus one
    private int highWater = 0;

    /**
     * Shift added to every index; nextFrame raises it by one.
     */
    private int offset = 0;

    private void ensureSize(final int size) {
        int delta = size - items.size();
        for (int ix = 0; ix < delta; ix++) {
            items.add(create());
        }
    }

    /**
     * Reset pool for new frame
     */
    public void reset() {
        // Items are kept and reused, so callers must reinitialise what get returns.
        this.highWater = 0;
        this.offset = 0;
    }

    /**
     * @return an object for use in the game logic
     */
    public Object get(int dirtyIndex) {
        // Offset 2 and dirtyIndex 3 give item 5.
        int index = offset + dirtyIndex;

        if (items.size() <= index) {
            // Creates every missing item up to and including index.
            ensureSize(index+1);
        }

        return items.get(index);
    }

    public boolean isEmpty () {
        return highWater == 0;
    }

    public void mark(int dirtyIndex) {
        // Plus one so highWater is one past the highest marked index; mark(0) at offset 0 gives 1.
        int index = offset + dirtyIndex + 1;
        if (index > highWater) {
            highWater = index;
        }
    }

    /**
     * Create a new object
     */
    protected abstract Object create();

    /**
     * Mark a skip forward in the pool
     */
    public void nextFrame () {
        this.offset++;
    }

    /**
     * @return number of marked objects past the current offset
     */
    public int getRemaining () {
        // Negative once offset has moved past highWater.
        return highWater - offset;
    }
}
