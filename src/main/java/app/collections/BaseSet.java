/*
 * Abstract Set whose final size() delegates to the abstract count().
 */
package app.collections;

import java.util.AbstractSet;
import java.util.Set;

public abstract class BaseSet extends AbstractSet implements Set {

    protected BaseSet() {}

    public abstract int count();

    @Override
    public final int size() {
        return count();
    }
}
