/*
 * Holds one browsed map's listing state: a type and id fixed at construction, a timestamp with no
 * setter, loaded and stale flags that can only be switched on, and map data attached later.
 */
package browse;

import se.nornevan.software.trafficbuilder.controlled.rest.model.BrowseMapData;

public class MapEntry {
    private final int type;
    private final long mapId;
    private long timestamp;
    private boolean loaded;
    private boolean stale;

    /**
     * Null until setMapData is called; toString prints it as it is.
     */
    private BrowseMapData mapData;

    public MapEntry(int type, long mapId, long timestamp) {
        this.type = type;
        this.mapId = mapId;
        this.timestamp = timestamp;
    }

    public BrowseMapData getMapData() {
        return mapData;
    }

    public long getMapId() {
        return mapId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isStale() {
        return stale;
    }

    public void markLoaded() {
        this.loaded = true;
    }

    public void markStale() {
        this.stale = true;
    }

    public void setMapData(BrowseMapData mapData) {
        this.mapData = mapData;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " - type: " + type + ", mapId: " + mapId + ", mapData: " + mapData;
    }
}
