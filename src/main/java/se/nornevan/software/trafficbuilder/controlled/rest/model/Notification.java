/*
 * Describes one notification: its id, creation time, an int messageType, the other user and the
 * map it refers to, an extra payload string, resolved title and body strings, and a readAt time.
 * There are two constructors, an empty one and one that takes the id. Every field also has a plain
 * getter and setter.
 */
package se.nornevan.software.trafficbuilder.controlled.rest.model;

public class Notification {

    /**
     * The five MESSAGE_TYPE constants, 1 to 5, are the values defined here for messageType.
     * setMessageType accepts any int and does not check it against them, so a test such as
     * getMessageType() == MESSAGE_TYPE_COMMENT_REPLY matches only the value 2.
     */
    public final static int MESSAGE_TYPE_NEW_COMMENT = 1;
    public final static int MESSAGE_TYPE_COMMENT_REPLY = 2;
    public final static int MESSAGE_TYPE_FAVORITE_MAP_UPDATED = 3;
    public final static int MESSAGE_TYPE_FOLLOWING_AUTHOR_NEW_MAP = 4;
    public final static int MESSAGE_TYPE_FREETEXT = 5;

    private long objectId;
    private long createdAt;
    /**
     * messageType defaults to 0, which equals none of the constants. A Notification built with
     * either constructor therefore has none of the listed types until setMessageType runs.
     */
    private int messageType;
    private long otherUserId;
    private String otherUserName;
    private long mapId;
    private String mapName;
    private String extraPayload;

    private String resolvedTitle;
    private String resolvedBody;
    /**
     * readAt is a primitive long, so when unset it reads as 0 rather than null.
     */
    private long readAt;

    public Notification() {
    }

    public Notification(long objectId) {
        this.objectId = objectId;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getExtraPayload() {
        return extraPayload;
    }

    public long getMapId() {
        return mapId;
    }

    public String getMapName() {
        return mapName;
    }

    public int getMessageType() {
        return messageType;
    }

    public long getObjectId() {
        return objectId;
    }

    public long getOtherUserId() {
        return otherUserId;
    }

    public String getOtherUserName() {
        return otherUserName;
    }

    public long getReadAt() {
        return readAt;
    }

    public String getResolvedBody() {
        return resolvedBody;
    }

    public String getResolvedTitle() {
        return resolvedTitle;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setExtraPayload(String extraPayload) {
        this.extraPayload = extraPayload;
    }

    public void setMapId(long mapId) {
        this.mapId = mapId;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setObjectId(long objectId) {
        this.objectId = objectId;
    }

    public void setOtherUserId(long otherUserId) {
        this.otherUserId = otherUserId;
    }

    public void setOtherUserName(String otherUserName) {
        this.otherUserName = otherUserName;
    }

    public void setReadAt(long readAt) {
        this.readAt = readAt;
    }

    public void setResolvedBody(String resolvedBody) {
        this.resolvedBody = resolvedBody;
    }

    public void setResolvedTitle(String resolvedTitle) {
        this.resolvedTitle = resolvedTitle;
    }

}
