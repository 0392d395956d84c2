/*
 * Keeps an anchor actor at an offset from this actor: moveBy and rotateBy reposition the anchor,
 * and rotation also turns the offset, so the anchor circles this actor.
 */
package app.trafficlight;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class AttachedActor extends Actor {

	private final Vector2 offset = new Vector2();
	private final Actor anchor;
	
	public AttachedActor(Actor anchor, float x, float y) {
		this.anchor = anchor;
		this.offset.set(x, y);
	}

	private void syncPosition() {
		// Subtracting the anchor's origin puts its origin point, not its corner, at this position
		// plus offset.
		this.anchor.setPosition(getX() + offset.x - anchor.getOriginX(), getY() + offset.y - anchor.getOriginY());
	}

	@Override
	public void moveBy(float x, float y) {
		super.moveBy(x, y);
		syncPosition();
	}

	@Override
	public void rotateBy(float rotationAmount) {
		super.rotateBy(rotationAmount);

		offset.rotate(rotationAmount);
		syncPosition();
	}
}
