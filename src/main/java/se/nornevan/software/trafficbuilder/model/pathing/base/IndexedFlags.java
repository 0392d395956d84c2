/*
 * Declares a settable integer index and a separate settable indexed flag.
 */
package se.nornevan.software.trafficbuilder.model.pathing.base;

public interface IndexedFlags {

    boolean isIndexed();

    int getIndex();

    void setIndexed(boolean indexed);

    void setIndex(int index);
}
