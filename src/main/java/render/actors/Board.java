/*
 * Draws a board sprite that shows a lit image while enabledA is set and a dimmed unlit image
 * otherwise. BoardFactory keeps the offsets so that new Board instances can be made on demand.
 */
package render.actors;

import app.assets.GameAssets;
import app.traffic.DrawContext;
import app.ui.SpriteActor;
import com.badlogic.gdx.graphics.Color;

public class Board extends ToggleActor
{
	private final SpriteActor sprite;

	public Board(float x, int y)
	{
		this.sprite = new SpriteActor(GameAssets.getInstance().boardDrawable);
		// The origin's x sits at the group's x of 0, so rotation pivots there. For example, with a
		// sprite width of 20 and x 5, the position x is -5 and the origin x is 5. The sprite's
		// centre is placed at (x, -y).
		this.sprite.setOrigin(this.sprite.getWidth() / 2 - x, this.sprite.getHeight() / 2);
		this.sprite.setPosition(-this.sprite.getWidth() / 2 + x, -this.sprite.getHeight() / 2 - y);

		this.addActor(this.sprite);
	}

	@Override
	public void drawSign(DrawContext context)
	{
		if (enabledA)
		{
			context.getBatch().setColor(Color.WHITE);
			this.sprite.drawWith(context.getBatch(), false, GameAssets.getInstance().litBoardDrawable);
		}
		else
		{
			// The disabled style colours the batch before the unlit board drawable is drawn.
			context.applyStyle(DrawContext.disabledStyle);
			this.sprite.drawWith(context.getBatch(), false, GameAssets.getInstance().boardDrawable);
		}
	}

	public static class BoardFactory extends ToggleActor.ActorFactory
	{
		private final float x;
		private final int y;

		public BoardFactory(float x, int y)
		{
			this.x = x;
			this.y = y;
		}

		@Override
		public ToggleActor create()
		{
			return new Board(this.x, this.y);
		}
	}
}
