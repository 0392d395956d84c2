/*
 * Turns a moving position and angle into pairs of skid-mark segments in a SkidMarkPool, at most
 * one update per 0.1 of delta. Each accepted update computes a left and a right point, half the
 * junction's row away on either side of the heading. Once the left point has moved more than 3
 * from its last spot, it joins old to new on both sides, tagged with the lane given to
 * startEmitting.
 */
package app.vehicle;

import app.assets.Junction;
import com.badlogic.gdx.math.Vector2;

public class SkidMarkEmitter {
	
	private float timer;
	private boolean first;
	private int lane;
	
	private final Junction road;
	private final SkidMarkPool marks;
	
	private final Vector2 lastLeft = new Vector2();
	private final Vector2 lastRight = new Vector2();
	
	/**
	 * Scratch vectors shared by all instances; update fills them and reads them within a single
	 * call.
	 */
	private static final Vector2 tmpStart = new Vector2();
	private static final Vector2 tmpEnd = new Vector2();

	public SkidMarkEmitter(Junction road, SkidMarkPool marks) {
		this.road = road;
		this.marks = marks;
	}

	/**
	 * The timer starts at 0.1 so the next update passes the gate at once, and first makes that
	 * update only record points, since no earlier pair exists to join.
	 */
	public void startEmitting(int lane) {
		first = true;
		this.lane = lane;
		timer = 0.1f;
	}
	
	public void update(Vector2 pos, float angle, float delta) {
		
		// update the frame lag
		if ((timer = timer + delta) < 0.1f) {
			return;
		} 
		
		timer = 0;
		
		// (0, row/2) rotated by angle is the half-width offset; subtracting it from pos gives the
		// left point and adding it gives the right. For example, row 8 at angle 0 gives pos -
		// (0,4) and pos + (0,4).
		tmpStart.set(0, road.getRow() / 2).rotateRad(angle);
		
		tmpEnd.set(pos.x + tmpStart.x, pos.y + tmpStart.y);
		tmpStart.set(pos.x - tmpStart.x, pos.y - tmpStart.y);
		
		if (tmpStart.dst(lastLeft) > 3) {
			if (first) {
				first = false;
			} else {
				marks.addMark(lastLeft.x, lastLeft.y, tmpStart.x, tmpStart.y, lane);
				marks.addMark(lastRight.x, lastRight.y, tmpEnd.x, tmpEnd.y, lane);
			}
		}
		
		// Saved on every accepted update, including moves of 3 or less, so the next distance is
		// measured from here.
		lastLeft.set(tmpStart);
		lastRight.set(tmpEnd);
	}
	

}
