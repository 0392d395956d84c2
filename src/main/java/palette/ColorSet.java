package palette;

import colors.ColorEntry;

/**
 * A fixed list of colour entries with one of them as the default, looked up by its id.
 */
public class ColorSet {

    private final ColorEntry[] entries;
    private final ColorEntry defaultEntry;

    public ColorSet(ColorEntry[] entries, int defaultId) {
        this.entries = entries;
        this.defaultEntry = ColorEntry.findById(entries, defaultId);
    }

    public ColorEntry[] getEntries() {
        return entries;
    }

    public ColorEntry getDefault() {
        return defaultEntry;
    }
}
