/*
 * Holds every pairing of one list's items with another's, plus one boolean flag per pair set to a
 * shared default. size() reads the table that fillPairs builds.
 */
package app.graph;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.List;

public abstract class CrossPairTable {

    private Object[][] crossPairs;
    private boolean[] overridememnt;

    public int size() {
        return crossPairs.length;
    }

     public void fillPairs(List from, List to, boolean defValue) {

        // Pairs are stored row by row: from of size 2 and to of size 3 give 6 pairs, and pair 4 is
        // (from[1], to[1]).
        crossPairs = new Object[from.size() * to.size()][2];
        int p = 0;

        for(int fp = 0; fp < from.size(); fp++) {

            for(int tp = 0; tp < to.size(); tp ++) {
                crossPairs[p][0] = from.get(fp);
                crossPairs[p][1] = to.get(tp);
                p++;
            }
        }

        overridememnt = new boolean[crossPairs.length];
        Arrays.fill(overridememnt, defValue);
    }

}
