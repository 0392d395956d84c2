/*
 * Saved account state for a device: which user id is active, the device's user name, and a list of
 * other UserAccountInfo entries.
 */
package se.nornevan.software.trafficbuilder.controlled.user.model;

import java.util.List;

public class UserAccountInfoSaveStruct {

    private long activeUserId;
    private String deviceUserName;
    private List<UserAccountInfo> otherAccounts;
    
    public long  getActiveUserId() {
        return activeUserId;
    }
    
    public String getDeviceUserName() {
        return deviceUserName;
    }
    
    public List<UserAccountInfo> getOtherAccounts() {
        return otherAccounts;
    }
    
    public void setActiveUserId(long i) {
        this.activeUserId = i;
    }
    
    public void setDeviceUserName(String v) {
        this.deviceUserName = v;
    }
    
    /**
     * Keeps the caller's list reference, so later changes to that list show through
     * getOtherAccounts.
     */
    public void setOtherAccounts(List<UserAccountInfo> accounts) {
        this.otherAccounts = accounts;
    }
}
