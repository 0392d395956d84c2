package se.nornevan.software.trafficbuilder.model.pathing.base;

/**
 * Enabled and toggled are separate flags, each with its own getter and setter.
 */
public interface Toggleable {

    void setEnabled(boolean enabled);

    void setToggled(boolean toggled);

    boolean isEnabled();

    boolean isToggled();
}
