/*
 * Walks across path elements that RoadUtils reports as sharing a left or right neighbour, one
 * element per next() call. start() resets the element, direction, flip flag and step count. When
 * the found element's first point links back to the current element's last point, the walk
 * reverses direction and toggles flipped. The walk ends on a null neighbour, on a class change
 * when sameType is set, or after 64 steps. getLast returns the final element reached.
 */
package app.roads.util;

import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;

public class SegmentWalker {

	private PathElement current;
	private boolean backwards, flipped;
	private boolean sameType;
	
	private int steps;

	/**
	 * Returns the last element before the walk ends, or the start element if no step succeeds.
	 * Steps counted by next() share the 64 limit.
	 */
	public PathElement getLast() {
		PathElement lastSegment = current;
		int i = 0;
		PathElement node;
		while (true) {
			node = next();
			if (node == null) {
				return lastSegment;
			}
			if (++i >= 64) {
				break;
			}
			lastSegment = node;
		}
		System.err.println("More than 64 neighbours, broken segment getMost()");
		return node;
	}

	public PathElement next() {
		if (current == null) {
			return null;
		}
		steps++;
		if (steps >= 64) {
			System.err.println("More than 64 neighbours, broken segment getNext()");
			return null;
		}
		
		PathElement actualSegment = null;
		if (backwards) {
			// Backward walks ask for the left neighbour and forward walks ask for the right one.
			actualSegment =  RoadUtils.findSharedLeftAtPath(current);
		} else {
			actualSegment =  RoadUtils.findSharedRightAtPath(current);
		}
		
		if (actualSegment == null || sameType && actualSegment.getClass() != current.getClass()) {
			return null;
		}
		
		// The orientation test links the candidate's first point to the current element's last
		// point. A match means the candidate faces the other way, so the direction is reversed.
		if (backwards && actualSegment.getFirstPoint().getPrevious() == current.getLastPoint() || !backwards && actualSegment.getFirstPoint().getNext() == current.getLastPoint()) {
			backwards = !backwards;
			flipped = !flipped;
		}
		current = actualSegment;
		return actualSegment;
	}

	public boolean isFlipped() {
		return flipped;
	}

	public SegmentWalker start(PathElement s, boolean backward) {
		current = s;
		backwards = backward;
		flipped = false;
		steps = 0;
		
		return this;
	}
	
}
