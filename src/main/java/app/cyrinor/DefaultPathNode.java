package app.cyrinor;

import se.nornevan.software.trafficbuilder.model.pathing.PathType;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

/**
 *
 * <p>Default path node</p>
 *
 */
public class DefaultPathNode extends PathNode {

	/**
	 * Creates a new instance with the given {@link PathType}
	 * @param pathType the type of path
	 */
	public DefaultPathNode(PathType pathType) {
		// Adds nothing to PathNode; the path type is passed through unchanged.
		super(pathType);
	}

}
