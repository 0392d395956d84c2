/*
 * Holds one selectable set of maps with its mode, enabled flag, preview path and string-table key,
 * and looks up the key through Strings when a name is asked for.
 */
package app.mapfile;

import app.map.VehicleInstance;
import norverix.Strings;
import app.traffic.GameMode2;

public class MapGroup {

    private final boolean enabled;
    private final GameMode2 mode;
    private final VehicleInstance[] maps;
    private final String previewPath;
    private final String resourceKey;

    public MapGroup(boolean enabled, GameMode2 mode, String resourceKey, String previewPath, VehicleInstance[] maps) {
        this.enabled = enabled;
        this.mode = mode;
        this.resourceKey = resourceKey;
        this.maps = maps;
        this.previewPath = previewPath;

        // Links each map to the next one: for [a, b, c], a gets parent b and b gets parent c,
        // while c and any null slot get none. A null array, as in the user group, skips linking.
        if (maps != null) {
            for (int i = 0; i < maps.length - 1; i++) {
                if (maps[i] != null) {
                    maps[i].setParent(maps[i + 1]);
                }
            }
        }
    }

    public VehicleInstance[] getMaps() {
        return maps;
    }

    public String getLocalizedName() {
        return Strings.get(resourceKey);
    }

    public String getResourceKey() {
        return resourceKey;
    }

    public String getPreviewPath() {
        return previewPath;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
