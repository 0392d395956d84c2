package se.nornevan.software.trafficbuilder.model.logic;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;

import se.nornevan.software.trafficbuilder.model.RenderContext;
import se.nornevan.software.trafficbuilder.view.render.MeshUtil;
import se.nornevan.software.trafficbuilder.view.render.assets.Assets;
import se.nornevan.software.trafficbuilder.view.ingame.EditorFilter;

/**
 * An editor vector is a Vector2 with some extra parameters.
 */
public abstract class EditorVector2 extends Vector2{

	private static final long serialVersionUID = 8667784048647948097L;

	

	/**
	 * Draws this point
	 */
	public void drawHandle(RenderContext context) {
		// Handle size in world units is 16 divided by the zoom level, capped at 20. Zoom level 2
		// gives 8; zoom level 0.5 would give 32 and is capped to 20.
		float zoom = Math.min(16f / context.getZoomLevel(), 20f);
		// Half the size, so the square is centred on the point.
		float diff = zoom / 2;
		context.getBatch().setColor(0.2f, 0.2f, 0.2f, 0.5f);
		context.getBatch().draw(Assets.getInstance().handleTexture, x-diff, y-diff, zoom, zoom);
	}
	
	
	public void drawScaledHandle(RenderContext context) {
		float zoom = Math.min(16f / context.getZoomLevel(), 20f);
		float scale = context.getHandleScale();
		// The scale is applied after the cap, so a scale above 1 can push the size past 20.
		zoom *= scale;
		float diff = zoom / 2;
		context.getBatch().draw(Assets.getInstance().handleTexture, x-diff, y-diff, zoom, zoom);
	}

	public void drawLine(Batch batch, EditorVector2 other) {
		MeshUtil.drawLine(batch, x, y, other.x, other.y, 20f, Assets.getInstance().handleTexture);
	}

	/**
	 * Translates (moves) this point by the given values.
	 */
	public void translate(float x, float y) {
		this.x += x;
		this.y += y;
	}
	
	/**
	 * The default filter mask: every filter bit except 0x4.
	 */
	public int getFilterMask() {
		return -5;
	}
	
	/**
	 * Returns true when this point matches the given point type.
	 */
	public boolean matchesType(int pointType) {
		return true; //assume this type of point is visible in all cases
	}

	/**
	 * Returns true if this point matches the given filter.
	 */
	public boolean matchesFilter(EditorFilter filter) {
		// A point matches only if the type matches and it shares at least one bit with the
		// filter's mask.
		return matchesType(filter.getType()) && ((getFilterMask() & filter.getMask()) != 0);
	}
	
	/**
	 * Indicates if this point is moveable.
	 */
	public boolean isMoveable() {
		return false;
	}
	
	/**
	 * This compares the reference, not the actual values.
	 */
	@Override
	public boolean equals(Object o) {
		return (this == o);
	}
	
	public abstract void updateBounds();
}
