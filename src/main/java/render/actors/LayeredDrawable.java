/*
 * Draws any mix of four shared layer drawables from GameAssets, each chosen by its own flag. Both
 * draw overloads ignore this drawable's own region. They draw the enabled layers in order 1 to 4,
 * so later layers land on top in the batch. The flags start cleared. showLayer calls only set a
 * flag, so resetLayers is the one way to hide a layer again.
 */
package render.actors;

import app.assets.GameAssets;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class LayeredDrawable extends TextureRegionDrawable
{
	private boolean layer1;
	private boolean layer2;
	private boolean layer3;
	private boolean layer4;

	@Override
	public void draw(Batch batch, float x, float y, float width, float height)
	{
		// Each enabled layer gets the full bounds, so every layer fills the same rectangle.
		if (layer1) GameAssets.getInstance().firstLayerDrawable.draw(batch, x, y, width, height);
		if (layer2) GameAssets.getInstance().secondLayerDrawable.draw(batch, x, y, width, height);
		if (layer3) GameAssets.getInstance().thirdLayerDrawable.draw(batch, x, y, width, height);
		if (layer4) GameAssets.getInstance().fourthLayerDrawable.draw(batch, x, y, width, height);
	}

	public LayeredDrawable()
	{
		this.resetLayers();
	}

	public void showLayer1()
	{
		this.layer1 = true;
	}

	public void showLayer2()
	{
		this.layer2 = true;
	}

	public void showLayer3()
	{
		this.layer3 = true;
	}

	public void showLayer4()
	{
		this.layer4 = true;
	}

	@Override
	public void draw(Batch batch, float x, float y, float originX, float originY, float width, float height, float scaleX,
		float scaleY, float rotation)
	{
		// Selects layers in the same way as the plain overload, while passing on the origin, scale
		// and rotation.
		if (layer1) GameAssets.getInstance().firstLayerDrawable.draw(batch, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
		if (layer2) GameAssets.getInstance().secondLayerDrawable.draw(batch, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
		if (layer3) GameAssets.getInstance().thirdLayerDrawable.draw(batch, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
		if (layer4) GameAssets.getInstance().fourthLayerDrawable.draw(batch, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
	}

	public void resetLayers()
	{
		this.layer1 = false;
		this.layer2 = false;
		this.layer3 = false;
		this.layer4 = false;
	}
}
