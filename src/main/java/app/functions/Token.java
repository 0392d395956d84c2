package app.functions;

import app.lang.FunctionType;

/**
 * A marker interface with no (intended) behavior.
 */
public interface Token extends FunctionType {
}
