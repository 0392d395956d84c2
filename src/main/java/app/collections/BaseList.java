/*
 * AbstractList adapter: the final size() and remove(int) route to the abstract count() and
 * removeAt(), which subclasses must implement.
 */
package app.collections;

import java.util.AbstractList;
import java.util.List;

public abstract class BaseList extends AbstractList implements List {

    protected BaseList() {}

    public abstract Object removeAt(int index);

    public abstract int count();

    @Override
    public final Object remove(int paramIndex) {
        return removeAt(paramIndex);
    }

    @Override
    public final int size() {
        return count();
    }
}
