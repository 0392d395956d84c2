/*
 * Pairs a deviceid string with a msg string, each with a plain getter and setter; both stay null
 * until set.
 */
package se.nornevan.software.trafficbuilder.controlled.rest.model;

public class DeviceBlock {
    private String deviceid;
    private String msg;

    public String getDeviceid() {
        return deviceid;
    }

    public String getMsg() {
        return msg;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
