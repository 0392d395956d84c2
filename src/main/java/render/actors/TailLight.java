/*
 * Draws two 3-pixel-high light strips from a vehicle's end, one mirrored on each side of its
 * centreline. setup derives the start point, the signed strip length and the spread from the
 * vehicle's size and direction. drawLights rotates both strip ends by the actor's rotation, shifts
 * the far end down by yShift, and draws each strip along the angle between its two ends.
 */
package render.actors;

import app.assets.GameAssets;
import app.traffic.DrawContext;
import app.trafficlight.GeometryUtils;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class TailLight extends Actor
{
	private float baseX, baseY;
	private float length;
	private float halfHeight;
	private int yShift;
	private Color tint;

	/**
	 * Static, so all instances share them. Their values are only valid during a single drawLights
	 * call.
	 */
	private static final Vector2 scratchNear = new Vector2();
	private static final Vector2 scratchFar = new Vector2();

	public void drawLights(DrawContext context, float deltaSeconds)
	{
		// With a null tint, the batch keeps whatever colour it already has.
		if (tint != null) context.setTintedColor(tint);

		float angle;

		if (length > 0)
		{
			// Mirror the upper light about the centerline.
			scratchNear.set(baseX, baseY).rotate(getRotation());
			scratchFar.set(baseX + length, halfHeight).rotate(getRotation()).add(0, -yShift);
			angle = GeometryUtils.angleDegBetween(scratchNear, scratchFar);
			// The -1.5 y offset and the +1.5 origin centre the 3-pixel strip on the near point.
			context.getBatch().draw(GameAssets.getInstance().tailLightRegion,
				getX() + scratchNear.x, getY() - 1.5f + scratchNear.y, getOriginX() + 0, getOriginY() + 1.5f, length, 3, 1f, 1f, angle);
			scratchNear.set(baseX, -baseY).rotate(getRotation());
			scratchFar.set(baseX + length, -halfHeight).rotate(getRotation()).add(0, -yShift);
			angle = GeometryUtils.angleDegBetween(scratchNear, scratchFar);
			context.getBatch().draw(GameAssets.getInstance().tailLightRegion,
				getX() + scratchNear.x, getY() - 1.5f + scratchNear.y, getOriginX() + 0, getOriginY() + 1.5f, length, 3, 1f, 1f, angle);
		}
		else
		{
			scratchNear.set(baseX, baseY).rotate(getRotation());
			scratchFar.set(baseX + length, halfHeight).rotate(getRotation()).add(0, -yShift);
			angle = GeometryUtils.angleDegBetween(scratchNear, scratchFar);
			// Here length is negative, so -length gives a positive strip width.
			context.getBatch().draw(GameAssets.getInstance().tailLightRegion,
				getX() + scratchNear.x, getY() - 1.5f + scratchNear.y, getOriginX() + 0, getOriginY() + 1.5f, -length, 3, 1f, 1f, angle);
			scratchNear.set(baseX, -baseY).rotate(getRotation());
			scratchFar.set(baseX + length, -halfHeight).rotate(getRotation()).add(0, -yShift);
			angle = GeometryUtils.angleDegBetween(scratchNear, scratchFar);
			context.getBatch().draw(GameAssets.getInstance().tailLightRegion,
				getX() + scratchNear.x, getY() - 1.5f + scratchNear.y, getOriginX() + 0, getOriginY() + 1.5f, -length, 3, 1f, 1f, angle);
		}
	}

	public void setup(int car_length, int direction, int car_width, int car_height, Color tint, int yShift)
	{
		if (direction > 0)
		{
			this.baseX = car_length - 0.5f;
			// For example, direction 1 gives length 3 and direction -1 gives length -3. A
			// direction of 0 takes the else branch and gives -2.
			this.length = direction + 1 + 1;
		}
		else
		{
			this.baseX = car_length + 0.5f;
			this.length = direction - 1 - 1;
		}
		// For example, width 10 gives baseY 4.5 and height 8 gives halfHeight 3.2.
		this.baseY = car_width / 2f - 0.5f;
		this.halfHeight = car_height / 2f - 0.8f;
		this.tint = tint;
		this.yShift = yShift;
	}
}
