/*
 * Holds an account's data: id, name, a passwordable flag, game version, registration time and
 * device, a key string, and map and notification counts. Each field has a plain getter and setter
 * that store values as given.
 */
package se.nornevan.software.trafficbuilder.controlled.rest.model;

public class User {

    private long objectId;
    private String name;
    private boolean passwordable;
    private int gameVersion;
    private long registered;
    private String registeredDevice;
    /**
     * key is a String that setKey does not check, so it stays null until set and can be replaced
     * at any time through the setter.
     */
    private String key;
    /**
     * maps and notifications are plain ints set directly and are not counted from other data here;
     * when unset they read as 0.
     */
    private int maps;
    private int notifications;

    public int getGameVersion() {
        return gameVersion;
    }

    public String getKey() {
        return key;
    }

    public int getMaps() {
        return maps;
    }

    public String getName() {
        return name;
    }

    public int getNotifications() {
        return notifications;
    }

    public long getObjectId() {
        return objectId;
    }

    public long getRegistered() {
        return registered;
    }

    public String getRegisteredDevice() {
        return registeredDevice;
    }

    public boolean isPasswordable() {
        return passwordable;
    }

    public void setGameVersion(int gameVersion) {
        this.gameVersion = gameVersion;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMaps(int maps) {
        this.maps = maps;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotifications(int notifications) {
        this.notifications = notifications;
    }

    public void setObjectId(long objectId) {
        this.objectId = objectId;
    }

    public void setPasswordable(boolean passwordable) {
        this.passwordable = passwordable;
    }

    public void setRegistered(long registered) {
        this.registered = registered;
    }

    public void setRegisteredDevice(String registeredDevice) {
        this.registeredDevice = registeredDevice;
    }

}
