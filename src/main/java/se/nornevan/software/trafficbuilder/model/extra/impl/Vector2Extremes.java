/*
 * Static helpers that pick the point with the smallest or largest x or y and fit an axis-aligned
 * rectangle around a point array. Comparisons are strict, so ties keep the earliest point.
 * input[0] is read first, so arrays must not be empty.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.math.Vector2;

import se.nornevan.software.trafficbuilder.model.pathing.base.MutableBounds;

public abstract class Vector2Extremes {
	
	public static final Vector2[] CORNERS = new Vector2[] { new Vector2(), new Vector2(), new Vector2(), new Vector2() };
	
	public static Vector2 findExtremeX(Vector2[] input, boolean min) {
		Vector2 result = input[0];
		
		for (int i = 1; i < input.length; i++) {
			if ((min && input[i].x < result.x) ||
		        (!min && input[i].x > result.x))
				result = input[i];
		}
		
		return result;
	}
	
	public static Vector2 findExtremeY(Vector2[] input, boolean min) {
		Vector2 result = input[0];
		
		for (int i = 1; i < input.length; i++) {
			if ((min && input[i].y < result.y) ||
		        (!min && input[i].y > result.y))
				result = input[i];
		}
		
		return result;
	}

	/**
	 * Points (1,5) and (4,2) give position (1,2) and size (3,3).
	 */
	public static void fitRect(Vector2[] points, MutableBounds rect) {
		float x = findExtremeX(points, true).x;
		float y = findExtremeY(points, true).y;
		float x2 = findExtremeX(points, false).x;
		float y2 = findExtremeY(points, false).y;
		rect.setPosition(x, y);
		rect.setSize(x2 - rect.getX(), y2 - rect.getY());
	}
}
