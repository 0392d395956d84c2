/*
 * Describes another user: an id, a name, notification and follower counts, and following and muted
 * flags. Each field has a plain getter and setter that store the value as given.
 */
package se.nornevan.software.trafficbuilder.controlled.rest.model;

public class OtherUser {

    private long objectId;
    private String name;
    private int notifications;
    /**
     * followers is a plain int set directly, and setFollowing does not change it. A caller that
     * toggles following must update the count itself if the two are meant to agree.
     */
    private int followers;
    private boolean following;
    private boolean muted;

    public int getFollowers() {
        return followers;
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

    public boolean isFollowing() {
        return following;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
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


}
