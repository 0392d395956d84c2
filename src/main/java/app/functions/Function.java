package app.functions;

import app.lang.FunctionType;

/**
 * describes a function that takes one argument and produces a result.
 *
 * @param <T> The type of the input
 * @param <R> The type of the resulting output
 */
public interface Function<T, R> extends FunctionType {

    /**
     * Applies this function to the input and returns the result.
     *
     * @param input the input
     * @return the result
     */
    R apply(T input);
}
