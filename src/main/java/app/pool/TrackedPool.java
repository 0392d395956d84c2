package app.pool;

import java.util.List;

import app.collect2.SwapRemoveList;

/**
 * Used pooling one type of Objects
 */
public abstract class TrackedPool extends ObjectPool {

    /** Used to track all objects that we have begun to use */
    private final List tracked = new SwapRemoveList();

    @Override
    public Effectable obtain () {
        Effectable poolable = super.obtain();
        // Remembered so freeAll can return objects the caller never freed.
        tracked.add(poolable);
        return poolable;
    }

    @Override
    public void free (Effectable object) {
        super.free(object);
        // Removal keeps freeAll from freeing this object a second time.
        tracked.remove(object);
    }

    /**
     * Return all obtained objects to the pool and forget them
     */
    public void freeAll() {
        for (int ix = 0; ix < tracked.size(); ix++) {
            // Calls super.free so tracked is not changed while this loop walks it.
            super.free((Effectable) tracked.get(ix));
        }
        tracked.clear();
    }
}
