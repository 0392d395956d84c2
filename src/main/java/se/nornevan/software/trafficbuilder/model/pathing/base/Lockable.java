/*
 * Declares reserved and open flags; open is written through setOpen2.
 */
package se.nornevan.software.trafficbuilder.model.pathing.base;

public interface Lockable {

    boolean isReserved();

    void setReserved(boolean reserved);

    void setOpen2(boolean open);

    boolean isOpen();
}
