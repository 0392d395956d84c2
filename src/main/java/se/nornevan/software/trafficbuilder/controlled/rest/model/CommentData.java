/*
 * Carries the fields sent for a new comment: the content text, an optional replyToUserId and an
 * rtl flag, each with a plain getter and setter.
 */
package se.nornevan.software.trafficbuilder.controlled.rest.model;

public class CommentData {

    private String content;
    /**
     * This is a boxed Long that may be null, and unboxing a null value throws a
     * NullPointerException.
     */
    private Long replyToUserId;
    private boolean rtl;

    public CommentData() {}

    public String getContent() {
        return content;
    }

    public Long getReplyToUserId() {
        return replyToUserId;
    }

    public boolean isRtl() {
        return rtl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setReplyToUserId(Long replyToUserId) {
        this.replyToUserId = replyToUserId;
    }

    public void setRtl(boolean rtl) {
        this.rtl = rtl;
    }
}
