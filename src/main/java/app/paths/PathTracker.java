package app.paths;

import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

/**
 * Provides the node positions of pedestrian paths.
 */
public interface PathTracker {

    void setHighlighted(boolean highlighted);

    void clear();

    /**
     * Both flags are checked together; PathOverlay accepts every combination by returning true.
     */
    boolean isAllowed(boolean start, boolean end);

    /**
     * Update the positions of all path nodes.
     *
     * @param forward selects the side on which the nodes are placed
     * @return array of updated positions
     */
    PathNode[] updatePaths(boolean forward);

}
