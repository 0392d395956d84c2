package app.collections;

import java.util.Iterator;

/**
 * An iterator over ints: subclasses write nextInt and hasNext, and next boxes nextInt.
 */
public abstract class Handle implements Iterator<Integer> {

    public abstract int nextInt();

    @Override
    public final Integer next() {
        return nextInt();
    }
}
