/*
 * A plain PathNode subclass whose only code passes the given PathType to the base constructor.
 */
package app.crossing;

import se.nornevan.software.trafficbuilder.model.pathing.PathType;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

public class BasicSegment extends PathNode {

    public BasicSegment(PathType p) {
        super(p);
    }

}
