/*
 * Plain holder for one user account's display name, numeric id and auth string. The auth string is
 * either stored as given or built by AuthHelper from a user name and a server-side token.
 */
package se.nornevan.software.trafficbuilder.controlled.user.model;

import app.auth.AuthHelper;

public class UserAccountInfo {

    private String dispName;
    private String auth;
    private long userId;
    
    public void setAuth(String auth) {
        this.auth = auth;
    }
    
    /**
     * Replaces any stored auth with the value AuthHelper.buildAuth derives from the two arguments.
     */
    public void setAuth(String userName, String usrServerSideToken) {
        auth = AuthHelper.buildAuth(userName, usrServerSideToken);
    }

    public String getAuth() {
        return auth;
    }

    public String getDispName() {
        return dispName;
    }

    public long getUserId() {
        return userId;
    }
    
    public void setDispName(String dispName) {
        this.dispName = dispName;
    }
    
    public void setUserId(long userId) {
        this.userId = userId;
    }
}
