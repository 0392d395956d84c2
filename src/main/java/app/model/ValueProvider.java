/*
 * Provider and Supplier joined under one get returning Object.
 */
package app.model;

import app.functions.Supplier;

public interface ValueProvider extends Provider, Supplier {

        Object get();

}
