/*
 * Builds the data for uploading a map from a LocalMapEntry. constructUploadMapData copies values
 * from the entry into the five fields, which can then be read through the getters.
 */
package se.nornevan.software.trafficbuilder.controlled.rest.model;

import app.map.LocalMapEntry;

public class UploadMapData {

    private String name;
    private String desc;
    private int gameVersion;
    private int gameModeGroup;
    private int targetScore;

    /**
     * This method overwrites every field from entry, so calling it again on the same object
     * replaces the earlier values. entry must not be null, and entry.getType() must not return
     * null, or the calls throw a NullPointerException.
     */
    public void constructUploadMapData(LocalMapEntry entry) {
        setDesc("");
        setGameModeGroup(entry.getType().getApiType());
        setGameVersion(entry.getOwnScore());
        setName(entry.getName());
        setTargetScore(entry.getDelay());
        setDesc(entry.getDescription());

    }

    public String getDesc() {
        return desc;
    }

    public int getGameModeGroup() {
        return gameModeGroup;
    }

    public int getGameVersion() {
        return gameVersion;
    }

    public String getName() {
        return name;
    }

    public int getTargetScore() {
        return targetScore;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setGameModeGroup(int gameModeGroup) {
        this.gameModeGroup = gameModeGroup;
    }

    public void setGameVersion(int gameVersion) {
        this.gameVersion = gameVersion;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTargetScore(int targetScore) {
        this.targetScore = targetScore;
    }
}
