/*
 * Maps points between a board actor's local space and stage space using only the actor's position
 * and scale: the toStage methods compute local * scale + position, and the toLocal methods invert
 * that.
 */
package app.ingame;

import se.nornevan.software.trafficbuilder.view.ingame.BoardActor;

public class ViewTransform {
	private final BoardActor actor;

	public ViewTransform(BoardActor actor) {
		this.actor = actor;
	}

	// Axis swapping is currently never enabled.
	private boolean isFlipped() {
		return false;
	}

	/**
	 * Example: an actor at x 100 with scale 2 maps local 10 to 120, and toLocalX(120) returns 10.
	 */
	public float toStageX(float x) {
		return x * actor.getScaleX() + actor.getX();
	}

	/**
	 * In the flipped branch, local (x, y) maps to stage (-y * scaleX, x * scaleY) plus position, a
	 * quarter turn that the toLocal flipped methods invert. While isFlipped returns false, each
	 * flipped method matches its plain one.
	 */
	public float toStageXFlipped(float x, float y) {
		return (isFlipped() ? -(actor.getScaleX() * y) : x * actor.getScaleX()) + actor.getX();
	}

	public float toStageY(float y) {
		return y * actor.getScaleY() + actor.getY();
	}

	public float toStageYFlipped(float x, float y) {
		if (isFlipped()) {
			return x * actor.getScaleY() + actor.getY();
		}
		return y * actor.getScaleY() + actor.getY();
	}

	public float getActorHeight() {
		return actor.getHeight();
	}

	public float getActorWidth() {
		return actor.getWidth();
	}

	public float toLocalX(float x) {
		// A zero scale divides by zero.
		return (x - actor.getX()) / actor.getScaleX();
	}

	public float toLocalXFlipped(float x, float y) {
		if (isFlipped()) {
			return (y - actor.getY()) / actor.getScaleY();
		}
		return (x - actor.getX()) / actor.getScaleX();
	}

	public float toLocalY(float y) {
		return (y - actor.getY()) / actor.getScaleY();
	}

	public float toLocalYFlipped(float x, float y) {
		if (isFlipped()) {
			return -(x - actor.getX()) / actor.getScaleX();
		}
		return (y - actor.getY()) / actor.getScaleY();
	}
}
