/*
 * Holds ad settings fixed at construction, either from an ad unit and failure limit alone or
 * copied from a ServerData object. The host receives the object through Platform.setupAds and
 * Platform.scheduleAd, and reads the values through the getters.
 */
package app.core;

import se.nornevan.software.trafficbuilder.controlled.rest.model.ServerData;

public class AdConfig {

    /**
     * The three platformFrom values start at 0 and keep it unless the ServerData constructor
     * overwrites them.
     */
    private int platformFrom0 = 0;
    private int platformFrom1 = 0;
    private int platformFrom2 = 0;
    private String adUnit, interUnit;
    private int maxAdFailures;
    private String epomAdUnit, epomInterAdUnit, epomServer, applovingUnit, applovingInterUnit;
    private long epomInterTime;
    private boolean epomInterEnabled;
    private int epomRefresh;
    private long interInitialTime, interTime;

    /**
     * Only the banner unit and failure limit are set, so interUnit is null and both inter times
     * stay 0 when read through the getters.
     */
    public AdConfig(String adUnit, int maxAdFailures) {
        this.adUnit = adUnit;
        this.maxAdFailures = maxAdFailures;
    }

    /**
     * Each field is copied once from the matching ServerData getter, taking the slot-1 variant
     * where the data offers numbered units.
     */
    public AdConfig(ServerData data) {
        adUnit = data.getAdUnit1();
        interUnit = data.getInterUnit1();
        applovingUnit = data.getApplovingUnit1();
        applovingInterUnit = data.getApplovingInterUnit1();

        maxAdFailures = data.getMaxAdFailures();
        epomAdUnit = data.getEpomAdUnit1();
        epomServer = data.getEpomServer();
        platformFrom0 = data.getPlatformFrom0();
        platformFrom1 = data.getPlatformFrom1();
        platformFrom2 = data.getPlatformFrom2();

        epomInterAdUnit = data.getEpomInterAdUnit1();
        epomInterTime = data.getEpomInterTime();
        epomInterEnabled = data.isEpomInterEnabled();
        epomRefresh = data.getEpomRefresh();

        interInitialTime = data.getInterInitialTime();
        interTime = data.getInterTime();
    }

    public String getAdUnit() {
        return adUnit;
    }

    public long getInterInitialTime() {
        return interInitialTime;
    }

    public long getInterTime() {
        return interTime;
    }

    public String getInterUnit() {
        return interUnit;
    }

    public int getMaxAdFailures() {
        return maxAdFailures;
    }

    public int getPlatformFrom0() {
        return platformFrom0;
    }
}
