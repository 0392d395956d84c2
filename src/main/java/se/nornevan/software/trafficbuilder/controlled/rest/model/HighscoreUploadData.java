/*
 * Holds the values for one highscore upload: score, a vehicleInfo string, timer, overhead and
 * mapVersion. The four numbers are primitive ints, so any that is unset reads as 0. Nothing here
 * checks ranges or ties score to the other values.
 */
package se.nornevan.software.trafficbuilder.controlled.rest.model;

public class HighscoreUploadData {

    private int score;
    private String vehicleInfo;
    private int timer;
    private int overhead;
    private int mapVersion;

    public int getMapVersion() {
        return mapVersion;
    }

    public int getOverhead() {
        return overhead;
    }

    public int getScore() {
        return score;
    }

    public int getTimer() {
        return timer;
    }

    public String getVehicleInfo() {
        return vehicleInfo;
    }

    public void setMapVersion(int mapVersion) {
        this.mapVersion = mapVersion;
    }

    public void setOverhead(int overhead) {
        this.overhead = overhead;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setTimer(int timer) {
        this.timer = timer;
    }

    public void setVehicleInfo(String vehicleInfo) {
        this.vehicleInfo = vehicleInfo;
    }




}
