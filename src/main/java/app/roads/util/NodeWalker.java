/*
 * Follows a chain of PathNodes through their next or previous links, one node per next() call. The
 * walk must be reset with start(), which sets the node, the direction, the same-class restriction,
 * and zeroes the step count. When the reached node is linked back toward the current one, the walk
 * reverses direction to keep moving along the chain and toggles flipped. The walk ends on a null
 * link, a non-PathNode neighbour, a class change when sameType is set, or after 64 steps. getLast
 * drives next() to the end of the chain.
 */
package app.roads.util;

import app.trafficlight.MapEntity;

import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

public class NodeWalker {
	
	private PathNode current;
	private boolean backwards, flipped;
	private boolean sameType;
	
	private int steps;

	/**
	 * Returns the last node the walk reached; if the first step fails, that is the start node
	 * itself. Steps already taken by next() count toward the 64 limit.
	 */
	public PathNode getLast() {
		PathNode lastNode = current;
		int i = 0;
		PathNode node;
		while (true) {
			node = next();
			if (node == null) {
				return lastNode;
			}
			if (++i >= 64) {
				break;
			}
			lastNode = node;
		}
		System.err.println("More than 64 neighbours, broken node getMost()");
		return node;
	}

	public PathNode next() {
		if (current == null) {
			return null;
		}
		// The step count persists across next() and getLast calls until start() resets it, which
		// cuts off loops in cyclic chains.
		steps++;
		if (steps >= 64) {
			System.err.println("More than 64 neighbours, broken node getNext()");
			return null;
		}
		
		MapEntity road = backwards ? current.getPrevious() : current.getNext();
		if (!(road instanceof PathNode) || sameType && road.getClass() != current.getClass()) {
			return null;
		}
		
		PathNode actualNode = (PathNode)road;
		
		// Example: moving forward from A to B where B.getNext() is A means B is wired the other
		// way round. The walk then continues through B.getPrevious(), and flipped records the odd
		// number of reversals.
		if (backwards && actualNode.getPrevious() == current || !backwards && actualNode.getNext() == current) {
			backwards = !backwards;
			flipped = !flipped;
		}
		current = actualNode;
		return current;
	}

	public boolean isFlipped() {
		return flipped;
	}

	public NodeWalker start(PathNode path, boolean backward, boolean sameType) {
		current = path;
		backwards = backward;
		flipped = false;
		this.sameType = sameType;
		steps = 0;
		
		return this;
	}
	
}
