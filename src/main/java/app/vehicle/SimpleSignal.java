package app.vehicle;

import se.nornevan.software.trafficbuilder.model.pathing.PathType;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

/**
 * Plain path node without additional behavior.
 */
public class SimpleSignal extends PathNode {

	/**
	 * Creates a signal node with the requested path behavior.
	 *
	 * @param type node behavior type
	 */
	public SimpleSignal(PathType type) {
		// Adds nothing to PathNode. All behavior comes from the given path type.
		super(type);
	}

}
