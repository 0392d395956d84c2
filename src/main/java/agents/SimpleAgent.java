/*
 * A path node that adds only a constructor, which forwards the path type, and a fixed
 * serialization id.
 */
package agents;

import se.nornevan.software.trafficbuilder.model.pathing.PathType;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

public class SimpleAgent extends PathNode {
    private static final long serialVersionUID = -2547993662728453026L;

    public SimpleAgent(PathType model) {
        super(model);
    }
}
