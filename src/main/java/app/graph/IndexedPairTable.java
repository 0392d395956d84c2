/*
 * Adds one object slot per pair, allocated empty again each time the pairs are refilled.
 */
package app.graph;

import java.util.List;

public class IndexedPairTable extends CrossPairTable {

    private Object[] obj;

    @Override
    public void fillPairs(List a, List b, boolean val) {
        super.fillPairs(a, b, val);
        obj = new Object[size()];
    }
}
