/*
 * Node walker that stops as soon as it reaches a node with any incoming connections.
 */
package app.roads.util;

import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

/**
 * The shared INSTANCE keeps walk state, so each walk must be restarted with start() before use.
 */
public class EndNodeWalker extends NodeWalker {

	public static final EndNodeWalker INSTANCE = new EndNodeWalker();

	@Override
	public PathNode next() {
		PathNode found = super.next();
		if (found == null || found.countIncoming() != 0) {
			return null;
		}
		return found;
	}
}
