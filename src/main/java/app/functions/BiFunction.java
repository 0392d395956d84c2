package app.functions;

import app.lang.FunctionType;

/**
 * A method that combines two (2) input values.
 *
 * @param <R> the result and first argument type
 * @param <T> the second argument type
 */
public interface BiFunction<R, T> extends FunctionType {

    /**
     * arg1 shares the result type, so a result can be passed back in as arg1.
     */
    R combine(R arg1, T arg2);
}
