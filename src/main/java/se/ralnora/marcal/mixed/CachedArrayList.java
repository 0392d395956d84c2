package se.ralnora.marcal.mixed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is an extended Array List that also caches arrays
 * created from calling toCachedArray.
 */
public abstract class CachedArrayList<E> extends ArrayList<E>
{
    private static final long serialVersionUID = 3711388206413328009L;

    private final Map<Integer, E[]> mCachedArrays;

    public CachedArrayList()
    {
        mCachedArrays = new HashMap<Integer, E[]>();
    }

    /**
     * Arrays are cached per size, so every call at the same size returns the same array instance
     * and overwrites its contents. An empty list caches a zero-length array.
     */
    public E[] toCachedArray()
    {
        E[] a = mCachedArrays.get(size());
        if (a == null)
        {
            a = createArray(size());
            mCachedArrays.put(size(), a);
        }
        for (int i = 0; i < size(); i++)
            a[i] = this.get(i);
        return a;
    }

    /**
     * Create a new array of the specified size.
     */
    protected abstract E[] createArray(int size);

}
