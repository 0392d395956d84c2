package app.functions;

import app.lang.FunctionType;

/**
 * A marker interface with no behavior.
 */
public interface Marker extends FunctionType {
}
