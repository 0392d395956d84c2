package se.nornevan.software.trafficbuilder.controlled.rest.model;

/**
 * Body of PUT /user/account: the new password and whether password login is enabled.
 */
public class AccountInfo {
    private String password;
    private boolean enable;

    public String getPassword() {
        return password;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
