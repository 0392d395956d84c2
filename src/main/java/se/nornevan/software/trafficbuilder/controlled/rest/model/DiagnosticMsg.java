/*
 * Pairs a down flag with a msg string; down defaults to false and msg to null until their setters
 * run.
 */
package se.nornevan.software.trafficbuilder.controlled.rest.model;

public class DiagnosticMsg {

    private boolean down;
    private String msg;

    public String getMsg() {
        return msg;
    }

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

}
