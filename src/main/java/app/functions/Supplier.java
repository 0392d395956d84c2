package app.functions;

import app.lang.FunctionType;

/**
 * Describe a supplier method
 *
 * @param <T> the result type
 */
public interface Supplier<T> extends FunctionType {

    /**
     * Supply a result of the specified type
     *
     * @return a type
     */
    T get2();
}
