/*
 * Describes a map saved on the device: name, file name, creation time, game mode, target and own
 * score, description and publish state. It fills the Vehicle interface from these fields, load
 * writes them into a TypedMap under short keys, and readFrom reads the same keys back with
 * defaults. The file name is created lazily from the creation time, and auto copies are told apart
 * by a file name ending in auto, which also picks their thumbnail name.
 */
package app.map;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import app.collect2.MapLoader;
import app.collect2.TypedMap;
import app.game.GameMath;
import app.traffic.GameMode2;

public class LocalMapEntry implements Vehicle, MapLoader {

    /**
     * Default game mode id used by readFrom when the map has no g key.
     */
    private static final int simulatorModeId = GameMode2.SIMULATOR.getId();

    private String fileName;
    private String mapName = "";
    private long createdTime;
    private GameMode2 gameMode = GameMode2.SIMULATOR;
    private int targetScore = 0;
    private int ownScore = -1;
    private String description = "";
    private boolean published = false;
    private boolean pendingUpload = false;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * With no creation time yet, the current time is taken first; createdTime 1000 gives
     * 1000.trzmap. getRawFile, getMapFileHandle, isAutoCopy and both copy methods call this, so
     * fileName is set after any of them.
     */
    private void ensureFileName() {
        if(fileName == null) {
            if(createdTime == 0) {
                createdTime = System.currentTimeMillis();
            }
            fileName = createdTime + ".trzmap";
        }
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public void markPublished() {
        published = true;
        pendingUpload = false;
    }

    public boolean isPublished() {
        return published;
    }

    // === vehicle interface === ///////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public GameMode2 getType() {
        return gameMode;
    }

    @Override
    public FileHandle getImageFile() {
        String filename = getImageFileName();
        if (filename != null) {
            return Gdx.files.local(filename);
        }

        return null;
    }

    @Override
    public int getPeakLength() {
        return 0;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void load(TypedMap map) {
        // Name and description are encoded before storage and decoded again by readFrom;
        // pendingUpload is not among the written keys.
        map.putLogged("n", GameMath.encodeProperty(mapName));
        map.putLogged("f", fileName);
        map.putLogged("d", createdTime);
        map.putLogged("g", gameMode.getId());
        map.putLogged("t", targetScore);
        map.putLogged("v", ownScore);
        map.putLogged("de", GameMath.encodeProperty(description));
        map.putLogged("wp", published);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if(!(o instanceof LocalMapEntry)) {
            return false;
        }

        // Entries are equal when their file names are equal, whatever the other fields hold.
        return ((LocalMapEntry)o).getFileName().equals(this.getFileName());
    }

    @Override
    public FileHandle getRawFile() {
        ensureFileName();
        return Gdx.files.local(fileName);
    }

    @Override
    public int getSlot() {
        return 0;
    }

    @Override
    public String getName() {
        return mapName;
    }

    @Override
    public int getDelay() {
        // The interface's delay is this entry's target score, and its arrival time is the creation
        // time.
        return targetScore;
    }

    @Override
    public long getArrivalTime() {
        return createdTime;
    }

    @Override
    public Vehicle getParent() {
        return null;
    }

    @Override
    public void setQueued(int minutes) {
    }

    @Override
    public String getImageFileName() {
        if(getRawFile() == null) {
            return null;
        }

        // nameWithoutExtension drops the part after the last dot: 1000.trzmap gives 1000.png, and
        // the auto copy 1000.trzmap.auto gives 1000.trzmap.auto.png.
        return isAutoCopy() ? (getRawFile().nameWithoutExtension() + ".auto.png") : (getRawFile().nameWithoutExtension() + ".png");
    }

    @Override
    public void setSlot(int slot) {

    }

    //  ==================================================================================================================

    public LocalMapEntry copyAsAuto() {
        ensureFileName();

        LocalMapEntry map = new LocalMapEntry();

        map.mapName = this.mapName;
        // Appends .auto so isAutoCopy is true for the copy; pendingUpload is not copied and starts
        // false.
        map.fileName = this.fileName + ".auto";
        map.createdTime = this.createdTime;
        map.gameMode = this.gameMode;
        map.targetScore = this.targetScore;
        map.ownScore = this.ownScore;
        map.description = this.description;
        map.published = this.published;

        return map;
    }

    public LocalMapEntry copyAsAutoChecked() {
        ensureFileName();

        LocalMapEntry map = new LocalMapEntry();

        map.mapName = this.mapName;
        // Same copy, but with the file name passed through GameMath.removeSuffix with .auto
        // instead of extended.
        map.fileName = GameMath.removeSuffix(this.fileName, ".auto");
        map.createdTime = this.createdTime;
        map.gameMode = this.gameMode;
        map.targetScore = this.targetScore;
        map.ownScore = this.ownScore;
        map.description = this.description;
        map.published = this.published;

        return map;
    }

    public String getFileName() {
        return fileName;
    }

    public int getOwnScore() {
        return ownScore;
    }

    public FileHandle getMapFileHandle() {
        ensureFileName();
        return Gdx.files.local(fileName);
    }

    public boolean isAutoCopy() {
        ensureFileName();
        // Checks only for the ending auto, without the dot.
        return fileName.endsWith("auto");
    }

    public boolean isPendingUpload() {
        return pendingUpload;
    }

    public void markPendingUpload() {
        this.pendingUpload = true;
    }

    public void readFrom(TypedMap map) {
        mapName = GameMath.decodeProperty(map.getStringOr("n", mapName));
        // A missing f key falls back to the current time plus .trzmap and a missing d key to the
        // current time, read by separate calls, so the two can differ.
        fileName = map.getStringOr("f", System.currentTimeMillis() + ".trzmap");
        createdTime = map.getLongOr("d", System.currentTimeMillis());
        gameMode = GameMode2.fromId(map.getIntOr("g", simulatorModeId));
        targetScore = map.getIntOr("t", targetScore);
        ownScore = map.getIntOr("v", ownScore);
        this.description = GameMath.decodeProperty(map.getStringOr("de", description));
        this.published = map.getBoolean("wp", published);
    }

    /**
     * Maps interface-style values onto fields: peakLength to targetScore, slot to ownScore,
     * arrivalTime to createdTime; file name and publish state stay as they are.
     */
    public void restore(GameMode2 type, int peakLength, int slot, long arrivalTime, String name, String description) {
        this.gameMode = type;
        this.targetScore = peakLength;
        this.ownScore = slot;
        this.mapName = name;
        this.createdTime = arrivalTime;
        this.description = description;
    }

    public void setCreated(long created) {
        this.createdTime = created;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
