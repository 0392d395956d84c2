package app.collections;

import java.util.Map;

/**
 * Map interface that adds a lookup by identifying name.
 */
interface LookupMap extends Map {

    Object lookup(Object identifyingName);
}
