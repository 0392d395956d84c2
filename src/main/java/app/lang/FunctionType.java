package app.lang;

/**
 * The common supertype of the function and marker interfaces in app.functions.
 */
public interface FunctionType {
}
