package app.pool;

import java.util.List;

import app.game.GameMath;

/**
 * Object pool that will pick elements at random and
 * not just by the LIFO method
 */
public abstract class RandomizedPool extends ObjectPool {

    /**
     * @param querySize number of objects to create before freed ones are reused
     */
    public RandomizedPool(final int querySize) {
        super(querySize);
    }

    @Override
    public Effectable obtain () {
        // Same rule as the base pool: create until limit is reached or when nothing is free.
        if (freeList.isEmpty() || getCreated() < getLimit()) {
            return super.obtain();
        }

        List freeList = this.freeList;
        // Index comes from scaling a random value by the free list size, not from the end.
        Effectable obj = (Effectable) freeList.remove((int)(freeList.size() * GameMath.nextRandomA()));
        obj.setPool(this);
        return obj;
    }

    @Override
    public void free (Effectable retired) {
        // When the random value is 0.92 or more, the retired object is dropped; a fresh one
        // replaces it unless the free list already exceeds limit.
        if (!(GameMath.nextRandomA() < 0.92f)) {
            if (freeList.size() > getLimit()) {
                return;
            }
            // create a new one instead
            retired = create();
        }
        super.free(retired);
    }

}
