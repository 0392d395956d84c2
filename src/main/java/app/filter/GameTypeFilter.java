package app.filter;

import norverix.Strings;

/**
 * A tab of the online map browser, picked in the filter panel's type list (top/new, trending, newest, random, search, favourites). The
 * browser tells its tabs apart by identity; the list shows the text of the key.
 */
public class GameTypeFilter {

    private final String key;

    public GameTypeFilter(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return Strings.get(key);
    }
}
