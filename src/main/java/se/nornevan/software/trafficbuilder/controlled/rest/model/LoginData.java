/*
 * Carries a registeredDevice string and a gameVersion int. The int defaults to 0 and the string to
 * null until set, and neither setter checks its value.
 */
package se.nornevan.software.trafficbuilder.controlled.rest.model;

public class LoginData {

    private String registeredDevice;
    private int gameVersion;

    public int getGameVersion() {
        return gameVersion;
    }

    public String getRegisteredDevice() {
        return registeredDevice;
    }

    public void setGameVersion(int gameVersion) {
        this.gameVersion = gameVersion;
    }

    public void setRegisteredDevice(String registeredDevice) {
        this.registeredDevice = registeredDevice;
    }
}
