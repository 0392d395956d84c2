package app.functions;

import app.lang.FunctionType;

/**
 * A marker interface with no behavior.
 */
public interface Tag extends FunctionType {
}
