package app.trafficlight;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;

import app.assets.GameAssets;
import app.ingame.MeshDrawer;
import app.traffic.DrawContext;
import se.nornevan.software.trafficbuilder.view.ingame.BoardActor;

/**
 * An entity's position is its own x and y, inherited from Vector2.
 */
public abstract class MapEntity extends Vector2 {

	private static final long serialVersionUID = 8667784048647948097L;
	
	public abstract void reset();
	
	public int getLayerMask() {
		return 0xFFFFFFFB; // All layer bits except the third.
	}
	
	public boolean acceptsLayer(int layerCount) {
		return true;
	}
	
	public boolean isMoveable() {
		return false;
	}

	/**
	 * Vectors normally compare by value; entities only compare by identity.
	 * 
	 * @param other an object also being tested for equality.
	 * @return true only if {@code other} is this same object.
	 */
	@Override
	public boolean equals(final Object other) {
		// hashCode is still inherited from Vector2 and follows x and y. An entity kept in a
		// hash-based collection must not be moved while it is there.
		return this == other;
	}

	public boolean passesFilter(BoardActor.LayerState layerState) {
		// acceptsLayer is consulted only when isVisible2() is true; the mask test below always
		// applies.
		if (layerState.isVisible2() && !acceptsLayer(layerState.getLayerCount()) ) {
			return false;
		}
		
		int intersectionMask = getLayerMask();

		// With the default mask, a resolved layer of exactly 4 fails.
		if ((intersectionMask & layerState.resolveLayer()) != 0) {
			return true;
		}

		return false;
	}
	
	/**
	 * 'Nudges' the current <code>MapEntity</code> by the given values.
	 */
	public void nudge(float sx, float sy) {
		this.x += sx;
		this.y += sy;
	}

	public void drawLineTo(Batch batch, MapEntity state) {
		float regionEquivalentTransmissionWidth = 20f;
		// The width is fixed at 20, whatever the line width of the draw context.
		MeshDrawer.drawLine(batch, x, y, state.x, state.y, regionEquivalentTransmissionWidth, GameAssets.getInstance().knobRegion);
	}

	public void drawMarker(DrawContext drawContext) {
		float lineWidth = drawContext.getLineWidth();
		// Example: line width 2 gives 8, and 0.5 gives 32, capped at 20. A width of 0 yields
		// Infinity, which min also caps at 20. The marker is then scaled by line spacing and
		// centred on the entity.
		float dim = Math.min(16 / lineWidth, 20);
		float dimSc = dim * drawContext.getLineSpacing();

		float drawX = x - dimSc/2f;
		float drawY = y - dimSc/2f;

		drawContext.getBatch().draw(GameAssets.getInstance().knobRegion, drawX, drawY, dimSc, dimSc);
	}

	public void drawShadow(DrawContext drawContext) {
		float lineWidth = drawContext.getLineWidth();
		float dim = Math.min(16 / lineWidth, 20);

		float drawX = x - dim/2f;
		float drawY = y - dim/2f;

		// The tint stays on the batch after this call.
		drawContext.getBatch().setColor(0.2f, 0.2f, 0.2f, 0.5f);
		drawContext.getBatch().draw(GameAssets.getInstance().knobRegion, drawX, drawY, dim, dim);
	}
}
