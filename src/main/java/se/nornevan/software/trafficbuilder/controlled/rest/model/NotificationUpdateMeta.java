package se.nornevan.software.trafficbuilder.controlled.rest.model;

import java.util.List;

/**
 * Body of POST /user/notifications/read: the notifications to mark read, named by objectId.
 */
public class NotificationUpdateMeta {
    private List<Notification> notifications;

    public List<Notification> getNotifications() {
        return notifications;
    }

    public void setNotifications(List<Notification> notifications) {
        this.notifications = notifications;
    }
}
