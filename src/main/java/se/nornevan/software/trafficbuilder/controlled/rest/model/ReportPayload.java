package se.nornevan.software.trafficbuilder.controlled.rest.model;

/**
 * Body of the map, user and comment reports: the reason the player typed.
 */
public class ReportPayload {
    private String reason;

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
