/*
 * Wraps an array with Arrays.asList, giving a fixed-size view backed by that array.
 */
package app.collections;

import java.util.Arrays;
import java.util.List;

abstract class ListUtil {

    static List toList(Object[] array) {
        return Arrays.asList(array);
    }
}
