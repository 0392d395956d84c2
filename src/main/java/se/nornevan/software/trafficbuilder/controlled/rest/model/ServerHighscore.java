/*
 * Represents one highscore entry: the map id and version, a dataMade long, the score, the user's
 * name and id, and a row int. Each field has a plain getter and setter.
 */
package se.nornevan.software.trafficbuilder.controlled.rest.model;

public class ServerHighscore {

    private long mapId;
    private long dataMade;
    private int score;
    private String username;
    private long userId;
    /**
     * row is stored as given and is not derived from score. Nothing here keeps the rows of several
     * entries ordered or unique, so two entries can both hold row 1.
     */
    private int row;
    private int mapVersion;

    public long getDataMade() {
        return dataMade;
    }

    public long getMapId() {
        return mapId;
    }

    public int getMapVersion() {
        return mapVersion;
    }

    public int getRow() {
        return row;
    }

    public int getScore() {
        return score;
    }

    public long getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public void setDataMade(long dataMade) {
        this.dataMade = dataMade;
    }

    public void setMapId(long mapId) {
        this.mapId = mapId;
    }

    public void setMapVersion(int mapVersion) {
        this.mapVersion = mapVersion;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

}
