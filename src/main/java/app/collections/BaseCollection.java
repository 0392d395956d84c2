/*
 * Abstract Collection whose final size() delegates to the abstract count() each subclass supplies.
 */
package app.collections;

import java.util.AbstractCollection;
import java.util.Collection;

public abstract class BaseCollection extends AbstractCollection implements Collection {

    protected BaseCollection() {}

    public abstract int count();

    @Override
    public final int size() {
        return count();
    }
}
