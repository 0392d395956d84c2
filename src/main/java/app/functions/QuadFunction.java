package app.functions;

import app.lang.FunctionType;

/**
 * Describes a method that applies 4 different arguments to a function
 *
 * @param <R> The return type
 * @param <A> Argument 1 type
 * @param <B> Argument 2 type
 * @param <C> Argument 3 type
 * @param <D> Argument 4 type
 */
public interface QuadFunction<R, A, B, C, D> extends FunctionType {

    /**
     * Arguments are passed in type-parameter order: A, B, C, then D.
     */
    R apply4(A arg1, B arg2, C arg3, D arg4);
}
