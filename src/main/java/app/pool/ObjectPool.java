package app.pool;

import java.util.List;

import app.collect2.SwapRemoveList;

/**
 * Helper for pooling of Objects
 */
public abstract class ObjectPool {

    /** Objects that has been freed */
    protected final List freeList;

    /** Number of objects created */
    private int created;

    /** Number of objects to create before freed ones are reused */
    private int limit;

    /**
     * Pool that reuses freed objects as soon as there are any
     */
    public ObjectPool () {
        this(0);
    }

    /**
     * Create pool
     * @param querySize number of objects to create before freed ones are reused
     */
    public ObjectPool(final int querySize) {
        this.limit = querySize;
        this.freeList = new SwapRemoveList();
    }


    /**
     * Obtain an object. Freed objects are reused once {@link #limit}
     * objects have been created.
     * @return object
     */
    public Effectable obtain () {
         Effectable obj;
        // Until limit objects exist, a new one is always created even if freed ones wait. With
        // limit 3, the first three obtains create; the fourth reuses a freed object if one exists.
        if (created < limit || freeList.isEmpty()) {
            obj = create();
            created++;
        } else {
            // Takes from the end, so the most recently freed object comes back first.
            obj = (Effectable) freeList.remove(freeList.size() -1);
        }
        // Records this pool as the object's source.
        obj.setPool(this);
        return obj;
    }

    /**
     * Clear out current state
     */
    public void reset () {
        // Only forgets freed objects and the count; objects still in use are not tracked here.
        freeList.clear();
        created = 0;
    }

    /**
     * @return the number of objects created by this pool
     */
    public int getCreated () {
        return created;
    }

    /**
     * Bring this object back to the pool.
     */
    public void free (final Effectable retired) {
        // Freed objects stay pooled until obtained again.
        freeList.add(retired);
    }

    /**
     * @return the limit
     */
    public int getLimit () {
        return limit;
    }

    /**
     * @return a new pooled object
     */
    public abstract Effectable create ();
}
