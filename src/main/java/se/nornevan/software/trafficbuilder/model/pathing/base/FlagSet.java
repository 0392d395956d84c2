/*
 * Declares boolean state flags, mostly as getter and setter pairs; selection can only be set and
 * the blocked state can only be read.
 */
package se.nornevan.software.trafficbuilder.model.pathing.base;

public interface FlagSet {

    boolean isActive();

    void setActive(boolean active);

    void setHighlighted(boolean highlight);

    boolean isLocked2();

    void setLocked2(boolean locked);

    void setSelected2(boolean selected);

    boolean isHighlighted();

    void setVisible2(boolean visible);

    boolean isVisible();

    boolean isBlocked();

    boolean isMarked();

    void setMarked(boolean marked);

    boolean isPassable();

    void setPassable(boolean passable);
}
