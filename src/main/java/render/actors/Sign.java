/*
 * Draws a sign sprite that shows a lit image while enabledA is set and a dimmed unlit image
 * otherwise. SignFactory keeps the offsets so that new Sign instances can be made on demand.
 */
package render.actors;

import app.assets.GameAssets;
import app.traffic.DrawContext;
import app.ui.SpriteActor;
import com.badlogic.gdx.graphics.Color;

public class Sign extends ToggleActor
{
	private final SpriteActor sprite;

	public Sign(float x, int y)
	{
		this.sprite = new SpriteActor(GameAssets.getInstance().signDrawable);
		// The origin's x sits at the group's x of 0, so rotation pivots there. The sprite's centre
		// is placed at (x, -y).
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
			this.sprite.drawWith(context.getBatch(), false, GameAssets.getInstance().litSignDrawable);
		}
		else
		{
			// The disabled style colours the batch before the unlit sign drawable is drawn.
			context.applyStyle(DrawContext.disabledStyle);
			this.sprite.drawWith(context.getBatch(), false, GameAssets.getInstance().signDrawable);
		}
	}

	public static class SignFactory extends ToggleActor.ActorFactory
	{
		private final float x;
		private final int y;

		public SignFactory(float x, int y)
		{
			this.x = x;
			this.y = y;
		}

		@Override
		public ToggleActor create()
		{
			return new Sign(this.x, this.y);
		}
	}
}
