/*
 * Holds one posted comment as a mutable bean: its own id, post time, author id and name, the map
 * it belongs to, the text, an int flag and an rtl boolean, plus optional reply details. Each field
 * has a plain getter and setter with no validation.
 */
package se.nornevan.software.trafficbuilder.controlled.rest.model;

public class Comment {

    private long objectId;
    private long datePosted;
    private long user;
    private String username;
    private long map;
    private String comment;
    private int flag;
    private boolean rtl;

    /**
     * replyToUserId is a boxed Long, unlike the primitive ids above, so it can be null. A caller
     * that unboxes it into a long must check for null first, or it gets a NullPointerException.
     */
    private Long replyToUserId;
    /**
     * replyUsername is set separately from replyToUserId, so either one can be present without the
     * other.
     */
    private String replyUsername;

    public String getComment() {
        return comment;
    }

    public long getDatePosted() {
        return datePosted;
    }

    public int getFlag() {
        return flag;
    }

    public long getMap() {
        return map;
    }

    public long getObjectId() {
        return objectId;
    }

    public boolean isRtl() {
        return rtl;
    }

    public Long getReplyToUserId() {
        return replyToUserId;
    }

    public String getReplyUsername() {
        return replyUsername;
    }

    public long getUser() {
        return user;
    }

    public String getUsername() {
        return username;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDatePosted(long datePosted) {
        this.datePosted = datePosted;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setMap(long map) {
        this.map = map;
    }

    public void setObjectId(long objectId) {
        this.objectId = objectId;
    }

    public void setReplyToUserId(Long replyToUserId) {
        this.replyToUserId = replyToUserId;
    }

    public void setReplyUsername(String replyUsername) {
        this.replyUsername = replyUsername;
    }

    public void setRtl(boolean rtl) {
        this.rtl = rtl;
    }

    public void setUser(long user) {
        this.user = user;
    }

    public void setUsername(String username) {
        this.username = username;
    }

}
