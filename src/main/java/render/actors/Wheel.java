/*
 * Draws a single 3 by 10 tick in the dark style. The tick sits at offsetX along the actor's
 * rotation and is turned by an extra angle sampled from the animation progress.
 */
package render.actors;

import app.assets.GameAssets;
import app.traffic.DrawContext;
import com.badlogic.gdx.math.Vector2;

public class Wheel extends AnimatedActor
{
	private final int offsetX;

	private static final Vector2 scratch = new Vector2();

	public Wheel(int offsetX, float progress)
	{
		super(progress);
		this.offsetX = offsetX;
	}

	@Override
	public void draw3(DrawContext context, float deltaSeconds)
	{
		context.applyStyle(DrawContext.darkStyle);

		float angle = sampleAngle(progress);
		// Rotating the offset keeps the tick at the same place on the actor as the actor turns.
		scratch.set(this.offsetX, 0).rotate(this.getRotation());

		context.getBatch().draw(GameAssets.getInstance().tickRegion,
			getX() - 1.5f + scratch.x, getY() - 1.5f + scratch.y, getOriginX() + 1.5f, getOriginY() + 1.5f, 3f, 10f, 1f, 1f, this.getRotation() + angle);
	}
}
