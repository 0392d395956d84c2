/*
 * Holds one int, maxMaps, through a getter and a setter; if it is never set, it reads as 0.
 */
package se.nornevan.software.trafficbuilder.controlled.rest.model;

public class Capacity {
    private int maxMaps;

    public int getMaxMaps() {
        return maxMaps;
    }

    public void setMaxMaps(int maxMaps) {
        this.maxMaps = maxMaps;
    }
}
