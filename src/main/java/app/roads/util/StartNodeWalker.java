/*
 * Node walker that stops as soon as it reaches a node with any outgoing connections.
 */
package app.roads.util;

import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

/**
 * The shared INSTANCE keeps walk state, so each walk must be restarted with start() before use.
 */
public class StartNodeWalker extends NodeWalker {

	public static final StartNodeWalker INSTANCE = new StartNodeWalker();

	@Override
	public PathNode next() {
		PathNode found = super.next();
		if (found == null || found.countOutgoing() != 0) {
			return null;
		}
		return found;
	}
}
