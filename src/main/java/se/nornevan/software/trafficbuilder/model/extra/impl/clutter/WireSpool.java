/*
 * Static editor clutter with no animation, since update and setPlaying do nothing. When the render
 * context is visible it draws a line strip beside its position with an arrow past the strip's far
 * end. When selected it shows a spool image. Its bounding box is set from its position, and
 * loadState rebuilds the box so it follows the loaded coordinates.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl.clutter;

import se.ralnora.marcal.mixed.DefaultMap;
import se.ralnora.marcal.mixed.DynamicMap;
import se.nornevan.software.trafficbuilder.model.RenderContext;
import se.nornevan.software.trafficbuilder.model.extra.EffectWorldObject;
import se.nornevan.software.trafficbuilder.model.extra.ExtraEffectType;
import se.nornevan.software.trafficbuilder.model.pathing.base.BoundingBox;
import se.nornevan.software.trafficbuilder.view.render.assets.Assets;

public class WireSpool extends EffectWorldObject {

	public WireSpool(ExtraEffectType type) {
		super(type);
		
		setRenderMask(6);
	}

	@Override
	public void update(float dt) {
	}

	@Override
	public void drawAbove(RenderContext context) {
		if (context.isVisible()) {
			context.pushState();
			context.beginDraw();
			// The width is -4 times the zoom, so the 20-unit-tall strip runs between x and x +
			// 4*zoom, whichever side that falls on.
			context.getBatch().draw(Assets.getInstance().lineTexture, getX() + context.getCamera().getZoom()*4f, getY()-10f, -4f * context.getCamera().getZoom(), 20f);
			// The sign of the zoom picks the side, so the 10-unit arrow always lies just beyond
			// the strip's end away from x, mirrored by a negative width when zoom is positive.
			if (context.getCamera().getZoom() > 0)
				context.getBatch().draw(Assets.getInstance().arrowTexture, getX() +context.getCamera().getZoom()*4f + 10f, getY()-10f, -10f, 20f);
			else
				context.getBatch().draw(Assets.getInstance().arrowTexture, getX() +context.getCamera().getZoom()*4f - 10f, getY()-10f, 10f, 20f);
		}
	}

	@Override
	public void drawSelection(RenderContext context) {
		context.beginDraw();
		context.getBatch().draw(Assets.getInstance().spoolTexture, x-10f, y-14f);
	}

	@Override
	public void updateBounds() {
		super.updateBounds();
		mBoundingBox.set(x - 30f, y - 20f, 60f, 40f);
	}

	@Override
	public BoundingBox getBoundingBox() {
		return mBoundingBox;
	}

	@Override
	public void setPlaying(boolean playing) {
	}

	@Override
	public void loadState(DynamicMap<Integer> d, DefaultMap r) {
		super.loadState(d, r);
		updateBounds();
	}
}
