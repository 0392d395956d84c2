/*
 * Builds a deformable grass shape from three texture layers and pushes its edges in or out at
 * random. Each raise or lower call changes a random number of offset entries by steps of one
 * tenth. The result is clamped so that each edge stays within a margin of `width` from the shape's
 * inset bounds. The draw methods then paint layer 0, 1 or 2 at the position given.
 */
package render.actors;

import app.assets.Junction;
import app.game.GameMath;
import app.shape.DeformableShape;
import app.traffic.DrawContext;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Grass extends DeformableShape
{
	private final float width;

	public Grass(Junction junction, TextureRegion base, TextureRegion mid, TextureRegion dark)
	{
		super(junction.getCount() + junction.getIndex(),
			junction.getHighlightDrawable().getRegion().getRegionHeight() / 2f,
			base.getRegionWidth(), base.getRegionHeight(),
			8, 6);
		// Margin used by all four clamps below.
		this.width = 4;

		// The layers are added in the order base, mid, dark, so their indices 0, 1 and 2 match
		// drawFront, drawMiddle and drawBack.
		this.addLayer(base, 0);
		this.addLayer(mid, -junction.getHeight());
		this.addLayer(dark, -junction.getColumn());
	}

	public void raiseTop(float amount)
	{
		// The count and the step size both grow with amount. For example, amount 1.5 gives
		// randomInt(2, 5) offsets. Each offset moves by randomInt(1, 15) / 10, which means steps
		// from 0.1 up to 1.5.
		int random = GameMath.randomInt(2, 2 + (int) (2 * amount));
		int raiseScaled = (int) (amount * 10);

		for (int i = 0; i < random; i++)
		{
			int index = columns + 1 + rows + columns + GameMath.randomInt(0, rows - 1);
			// Raising adds to component 0 and stops at -inset + width.
			this.offsets[index][0] = Math.min(-this.inset + this.width, this.offsets[index][0] + GameMath.randomInt(1, raiseScaled) / 10f);
		}
	}

	public void lowerTop(float amount)
	{
		int random = GameMath.randomInt(2, 2 + (int) (2 * amount));
		int lowerScaled = (int) (amount * 10);

		for (int i = 0; i < random; i++)
		{
			int index = columns + 1 + GameMath.randomInt(0, rows);
			// Lowering subtracts from component 0 and stops at rangeX - inset - width.
			this.offsets[index][0] = Math.max(this.rangeX - this.inset - this.width, this.offsets[index][0] - GameMath.randomInt(1, lowerScaled) / 10f);
		}
	}

	public void raiseBottom(float amount)
	{
		int random = GameMath.randomInt(2, 2 + (int) (2 * amount));
		int raiseScaled = (int) (amount * 10);

		for (int i = 0; i < random; i++)
		{
			int index = 1 + GameMath.randomInt(0, columns);
			// The bottom methods change component 1. Raising is capped at -inset + width.
			this.offsets[index][1] = Math.min(-this.inset + this.width, this.offsets[index][1] + GameMath.randomInt(1, raiseScaled) / 10f);
		}
	}

	public void lowerBottom(float amount)
	{
		int random = GameMath.randomInt(2, 2 + (int) (2 * amount));
		int lowerScaled = (int) (amount * 10);

		for (int i = 0; i < random; i++)
		{
			int index = columns + 1 + rows + GameMath.randomInt(0, columns);
			// Lowering is floored at rangeY - inset - width.
			this.offsets[index][1] = Math.max(this.rangeY - this.inset - this.width, this.offsets[index][1] - GameMath.randomInt(1, lowerScaled) / 10f);
		}
	}

	public void drawFront(DrawContext context, float x, float y)
	{
		this.drawLayer(0, context, x, y);  // Base
	}

	public void drawMiddle(DrawContext context, float x, float y)
	{
		this.drawLayer(1, context, x, y);  // Mid level
	}

	public void drawBack(DrawContext context, float x, float y)
	{
		this.drawLayer(2, context, x, y);  // Dark level
	}
}
