package app.pool;

/**
 * An object that an ObjectPool hands out and takes back. The pool tells each object it hands out
 * which pool it came from, so the object can free itself when done.
 */
public interface Effectable {

    void setPool(ObjectPool pool);

    /**
     * Advances the object by one step of the given length. Objects without a timed state keep
     * this no-op.
     */
    default void setDepth(float delta) {
    }
}
