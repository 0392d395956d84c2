/*
 * Draws two 3 by 10 ticks in the dark style. One sits at (offsetX, 0) and the other at (offsetX,
 * offsetStep), both rotated with the actor. Each is turned by its own sample of the animation
 * progress.
 */
package render.actors;

import app.assets.GameAssets;
import app.traffic.DrawContext;
import com.badlogic.gdx.math.Vector2;

public class Wheels extends AnimatedActor
{
	private final int offsetX;

	private static final Vector2 scratch = new Vector2();

	public Wheels(int offsetX, float progress)
	{
		super(progress);
		this.offsetX = offsetX;
	}

	@Override
	public void draw3(DrawContext context, float deltaSeconds)
	{
		context.applyStyle(DrawContext.darkStyle);

		scratch.set(this.offsetX, 0).rotate(this.getRotation());

		context.getBatch().draw(GameAssets.getInstance().tickRegion,
			getX() - 1.5f + scratch.x, getY() - 1.5f + scratch.y, getOriginX() + 1.5f, getOriginY() + 1.5f, 3f, 10f, 1f, 1f, this.getRotation() + samplePulse(progress));

		// The second tick moves sideways by offsetStep and uses sampleShift in place of
		// samplePulse.
		scratch.set(this.offsetX, offsetStep).rotate(this.getRotation());

		context.getBatch().draw(GameAssets.getInstance().tickRegion,
			getX() - 1.5f + scratch.x, getY() - 1.5f + scratch.y, getOriginX() + 1.5f, getOriginY() + 1.5f, 3f, 10f, 1f, 1f, this.getRotation() + sampleShift(progress));
	}
}
