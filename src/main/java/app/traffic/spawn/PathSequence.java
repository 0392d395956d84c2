package app.traffic.spawn;

import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;

/**
 * A sequence of path nodes that can be walked forward one by one. Nodes may be
 * built on demand instead of being held in a prebuilt list. Size can be truncated
 * to reflect a path that is taken.
 */
public interface PathSequence {

    int size();

    /**
     * An implementation may leave the sequence unchanged.
     */
    void truncate(int offset);

    /**
     * Returns null when no node exists at index, and may build nodes as a side effect.
     */
    PathElement nodeAt(int index);

    boolean hasNodeAt(int index);

    int getTurnIndex();
}
