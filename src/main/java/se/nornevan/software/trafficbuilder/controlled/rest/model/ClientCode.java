/*
 * Groups three strings, clientid, code and deviceid, each with its own getter and setter. None of
 * them is checked, so each stays null until its setter runs.
 */
package se.nornevan.software.trafficbuilder.controlled.rest.model;

public class ClientCode {

    private String clientid;
    private String code;
    private String deviceid;

    public String getClientid() {
        return clientid;
    }

    public String getCode() {
        return code;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setClientid(String clientid) {
        this.clientid = clientid;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }
}
