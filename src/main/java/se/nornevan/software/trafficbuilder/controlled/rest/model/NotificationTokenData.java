/*
 * Collects the data for registering a notification token: a list of user ids, the token string,
 * two send flags and a language. Each setter returns this so calls can be chained, as in new
 * NotificationTokenData().setToken(t).setSendMaps(true). There are no getters, so outside this
 * class the private fields can be read only through reflection.
 */
package se.nornevan.software.trafficbuilder.controlled.rest.model;

import java.util.List;

public class NotificationTokenData {

    private List<Long> userIds;
    private String token;
    private boolean sendComments;
    private boolean sendMaps;
    private String language;

    public NotificationTokenData() {
    }

    public NotificationTokenData setLanguage(String language) {
        this.language = language;
        return this;
    }

    public NotificationTokenData setSendComments(boolean sendComments) {
        this.sendComments = sendComments;
        return this;
    }

    public NotificationTokenData setSendMaps(boolean sendMaps) {
        this.sendMaps = sendMaps;
        return this;
    }

    public NotificationTokenData setToken(String token) {
        this.token = token;
        return this;
    }

    public NotificationTokenData setUserIds(List<Long> userIds) {
        this.userIds = userIds;
        return this;
    }

}
