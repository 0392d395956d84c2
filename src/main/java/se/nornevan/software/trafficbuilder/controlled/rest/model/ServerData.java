/*
 * Holds configuration values in a bean: ad unit strings, timing values, platform thresholds with
 * their chances, disclaimer text and version, a game version and a serverDown flag. Every field
 * has a getter, but only some have setters. The rest are private, and the class has no constructor
 * that sets them, so they can be filled only by reflection, such as a field-based JSON mapper.
 * Otherwise they stay at 0, false or null.
 */
package se.nornevan.software.trafficbuilder.controlled.rest.model;

public class ServerData {
    private String adUnit1;
    /**
     * applovingUnit1, applovingInterUnit1 and interUnit1V101 have no setters, so only reflective
     * field access can give them values.
     */
    private String applovingUnit1;

    private String fallbackAdUnit1;
    private String applovingInterUnit1;
    /**
     * The getter for this field is getInterUnit1, without the V101 suffix. A mapper that binds by
     * field name uses the suffixed name, so renaming the field does not rename the getter, and
     * renaming the getter does not rename the field.
     */
    private String interUnit1V101;

    private String epomServer;
    private String epomAdUnit1;

    private String epomInterAdUnit1;
    /**
     * This field is read through isEpomInterEnabled, whose name drops the V101 suffix that
     * field-based binding would use.
     */
    private boolean epomInterEnabledV101;
    private long epomInterTime;

    private int epomRefresh;

    private String disclaimer;
    private int disclaimerVersion;

    /**
     * This field is read through isHideAdsIngame, which likewise drops the V101 suffix.
     */
    private boolean hideAdsIngameV101;
    private String discordUrl;
    private boolean joinDiscord;

    /**
     * This field is read through getPlatformFrom0, which drops the V135 suffix; platformFrom1 and
     * platformFrom2 keep their plain names.
     */
    private int platformFrom0V135;
    /**
     * Each platformFrom value is paired with a float chance. The three pairs are separate fields,
     * and nothing here checks that a chance lies in any range or that the chances sum to any
     * total.
     */
    private float platform0chance;

    private int platformFrom1;
    private float platform1chance;
    private int platformFrom2;
    private float platform2chance;

    private int maxAdFailures;
    private int gameVersion;
    private long interInitialTime;
    private long interTime;

    private boolean serverDown;

    public String getAdUnit1() {
        return adUnit1;
    }

    public String getApplovingInterUnit1() {
        return applovingInterUnit1;
    }

    public String getApplovingUnit1() {
        return applovingUnit1;
    }

    public String getDisclaimer() {
        return disclaimer;
    }

    public int getDisclaimerVersion() {
        return disclaimerVersion;
    }

    public String getDiscordUrl() {
        return discordUrl;
    }

    public String getEpomAdUnit1() {
        return epomAdUnit1;
    }

    public String getEpomInterAdUnit1() {
        return epomInterAdUnit1;
    }

    public long getEpomInterTime() {
        return epomInterTime;
    }

    public int getEpomRefresh() {
        return epomRefresh;
    }

    public String getEpomServer() {
        return epomServer;
    }

    public String getFallbackAdUnit1() {
        return fallbackAdUnit1;
    }

    public int getGameVersion() {
        return gameVersion;
    }

    public long getInterInitialTime() {
        return interInitialTime;
    }

    public long getInterTime() {
        return interTime;
    }

    public String getInterUnit1() {
        return interUnit1V101;
    }

    public int getMaxAdFailures() {
        return maxAdFailures;
    }

    public float getPlatform0chance() {
        return platform0chance;
    }

    public float getPlatform1chance() {
        return platform1chance;
    }

    public float getPlatform2chance() {
        return platform2chance;
    }

    public int getPlatformFrom0() {
        return platformFrom0V135;
    }

    public int getPlatformFrom1() {
        return platformFrom1;
    }

    public int getPlatformFrom2() {
        return platformFrom2;
    }

    public boolean isEpomInterEnabled() {
        return epomInterEnabledV101;
    }

    public boolean isHideAdsIngame() {
        return hideAdsIngameV101;
    }

    public boolean isJoinDiscord() {
        return joinDiscord;
    }

    public boolean isServerDown() {
        return serverDown;
    }

    public void setAdUnit1(String adUnit1) {
        this.adUnit1 = adUnit1;
    }

    public void setEpomAdUnit1(String epomAdUnit1) {
        this.epomAdUnit1 = epomAdUnit1;
    }

    public void setEpomServer(String epomServer) {
        this.epomServer = epomServer;
    }

    public void setFallbackAdUnit1(String fallbackAdUnit1) {
        this.fallbackAdUnit1 = fallbackAdUnit1;
    }

    public void setGameVersion(int gameVersion) {
        this.gameVersion = gameVersion;
    }

    public void setMaxAdFailures(int maxAdFailures) {
        this.maxAdFailures = maxAdFailures;
    }

    public void setPlatform0chance(float platform0chance) {
        this.platform0chance = platform0chance;
    }

    public void setPlatform1chance(float platform1chance) {
        this.platform1chance = platform1chance;
    }

    public void setServerDown(boolean serverDown) {
        this.serverDown = serverDown;
    }
}
