/*
 * Runs a timed simulation event that waits a random span between its minimum and maximum duration
 * before it may fire. start() or restart() draws a fresh target through reset(), and
 * advance(delta) adds to elapsed until the target is reached. Subclasses supply tick, begin,
 * finish and isFinished. The static helpers look for a single usable neighbouring segment of a
 * path node, and the list helpers test, claim or release elements in a shared EventList. Setting
 * the static skipAll flag makes every advance succeed at once.
 */
package app.traffic.base;

import java.util.List;

import app.game.GameMath;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

public abstract class Event {
	public static boolean skipAll = false;

	private final float minDuration;
	private final float maxDuration;
	private float elapsed = 0f;
	private float target;

	public Event(float minDuration, float maxDuration) {
		this.minDuration = minDuration;
		this.maxDuration = maxDuration;
	}

	private void reset() {
		elapsed = 0f;
		// The target falls between minDuration and maxDuration, scaled by GameMath.randomFloat();
		// for example, min 10, max 20 and a random value of 0.25 give 10 + 10 × 0.25 = 12.5.
		target = minDuration + ((maxDuration - minDuration) * GameMath.randomFloat());
	}

	/**
	 * Returns the only unselected segment leaving node, skipping selected segments. It returns
	 * null when there is no such segment or more than one, or as soon as an unselected candidate
	 * is linked or ends at a point with no outgoing connections.
	 */
	protected static PathElement findSoleOutgoing(PathNode node) {
		PathElement match = null;

		for (int i = 0; i < node.countOutgoing(); i ++) {
			PathElement candidate = node.getOutgoing(i).getNode().resolveSegment();

			if (candidate.isSelected()) {
				continue;
			}

			if (candidate.isLinked() || candidate.getLastPoint().countOutgoing() == 0) {
				return null;
			}

			if (match != null) {
				return null;
			}

			match = candidate;
		}

		return match;
	}

	/**
	 * Mirrors findSoleOutgoing over incoming connections: an unselected candidate is rejected if
	 * it is linked or if its first point has no incoming connections.
	 */
	protected static PathElement findSoleIncoming(PathNode node) {
		PathElement match = null;

		for (int i = 0; i < node.countIncoming(); i ++) {
			PathElement candidate = node.getIncomingRef(i).getNode().resolveSegment();

			if (candidate.isSelected()) {
				continue;
			}

			if (candidate.isLinked() || candidate.getFirstPoint().countIncoming() == 0) {
				return null;
			}

			if (match != null) {
				return null;
			}

			match = candidate;
		}

		return match;
	}

	public void start() {
		reset();
	}

	public void restart() {
		reset();
	}

	public boolean advance(float delta) {
		if (skipAll) {
			return true;
		}

		elapsed += delta;

		// Elapsed keeps growing past the target until the next reset, so an expired event that is
		// not restarted becomes more overdue every frame.
		return elapsed >= target;
	}

	public abstract void tick(float delta);

	/**
	 * Returns true for an empty list, and false as soon as any element is already claimed.
	 */
	protected boolean containsNone(EventList active, List elements) {
		for (int i = 0; i < elements.size(); i ++) {
			if (active.contains(elements.get(i))) {
				return false;
			}
		}

		return true;
	}

	protected void addAll(EventList active, List elements) {
		for (int i = 0; i < elements.size(); i ++) {
			active.add(elements.get(i));
		}
	}

	protected void removeAll(EventList active, List elements) {
		for (int i = 0; i < elements.size(); i ++) {
			active.remove(elements.get(i));
		}
	}

	public abstract boolean isFinished();

	public void resetElapsed() {
		elapsed = 0f;
	}

	public float remaining() {
		if (skipAll) {
			return GameMath.randomFloat();
		}

		// Positive once the event is overdue; the scheduler starts the candidate with the largest
		// value. Under skipAll it returns a random value, so the pick among ready events is
		// random.
		return (elapsed - target);
	}

	public abstract void begin();
	public abstract void finish();
}
