/*
 * Draws a fixed-height block as a roof quad plus the two wall quads beside the corner with the
 * greatest y, all using the default texture region. refreshShadows rebuilds the three vertex
 * buffers from the current corners, and computeShadows derives the wall tints from the fixed base
 * colour after the inherited shading runs. onDragStart draws only the outer shadow pass, and
 * onDragEnd draws the block itself.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import app.assets.GameAssets;
import app.ingame.MeshDrawer;
import app.traffic.DrawContext;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import app.trafficlight.Palette;
import colors.ColorEntry;

/**
 * A custom-shaped solid and opaque block that supports having both 4 corners and 4 walls of ANY shape.
 */
public class SolidWallBlock extends CornerShadowBody {

	/**
	 * Never reassigned in this class, so roof and walls always start from this colour.
	 */
	private ColorEntry mColor = new ColorEntry(2, Palette.colorFromBytes(92, 121, 77, 255));
	private Color mSide1Color = new Color();
	private Color mSide2Color = new Color();

	private final float[] mVertsRoof = MeshDrawer.newBatchBuffer();
	private final float[] mVertsWall1 = MeshDrawer.newBatchBuffer();
	private final float[] mVertsWall2 = MeshDrawer.newBatchBuffer();

	@Override
	protected void drawBody(DrawContext context) {
		context.setTintedColor(mColor.getColor());
		MeshDrawer.drawVerticesShifted(context.getBatch(), 0, 0, mVertsRoof, GameAssets.getInstance().defaultRegion);
	}

	@Override
	public void onLinked(TrafficElement source) {
		super.onLinked(source);
		if (source instanceof SolidWallBlock) {
			alignTo((SolidWallBlock) source);
		}
	}

	/**
	 * Tints are written into the preallocated colours, brightened by the inherited side shadow
	 * values after the base computation has run.
	 */
	@Override
	protected void computeShadows(WeatherEffect weatherEffect) {
		super.computeShadows(weatherEffect);
		Palette.brightenColorInto(mColor.getColor(), mSide1Shadow, mSide1Color);
		Palette.brightenColorInto(mColor.getColor(), mSide2Shadow, mSide2Color);
	}

	/**
	 * Shading is refreshed first, and only an outer-shadow pass draws anything here.
	 */
	@Override
	public void onDragStart(DrawContext context) {
		updateShadow(context);
		if (context.isOuterShadow()) {
			context.applyOuterShadowColor();
			drawShadowPass(context, true);
		}
	}

	@Override
	public void onDragEnd(DrawContext context) {
		drawBlock(context);
	}

	@Override
	public float getShadowHeight() {
		return 4.5f;
	}

	@Override
	protected boolean hasSideShadow() {
		return true;
	}

	@Override
	protected void refreshShadows() {
		super.refreshShadows();
		// Walls are as tall as the shadow height.
		float sh = getShadowHeight();
		// The roof is the corner outline moved sh toward smaller y, so it sits on top of the
		// walls.
		MeshDrawer.fillQuad(Color.WHITE, GameAssets.getInstance().defaultRegion, mVertsRoof,
				mCorner1.x, mCorner1.y - sh,
				mCorner2.x, mCorner2.y - sh,
				mCorner3.x, mCorner3.y - sh,
				mCorner4.x, mCorner4.y - sh);

		// Corners are checked 4, 3, 2, 1 with strict comparison, so on equal y the higher-numbered
		// corner wins.
		Corner lowest = mCorner4;
		if (mCorner3.y > lowest.y) {
			lowest = mCorner3;
		}
		if (mCorner2.y > lowest.y) {
			lowest = mCorner2;
		}
		if (mCorner1.y > lowest.y) {
			lowest = mCorner1;
		}

		Vector2 cornerLeft = getNeighbourCorner(lowest, -1);
		Vector2 cornerRight = getNeighbourCorner(lowest, 1);

		// Each wall runs from the edge between the lowest corner and a neighbour up to that edge
		// moved sh toward smaller y.
		MeshDrawer.fillQuad(Color.WHITE, GameAssets.getInstance().defaultRegion, mVertsWall1,
				lowest.x, lowest.y,
				cornerLeft.x, cornerLeft.y, cornerLeft.x, cornerLeft.y - sh,
				lowest.x, lowest.y - sh);

		MeshDrawer.fillQuad(Color.WHITE, GameAssets.getInstance().defaultRegion, mVertsWall2,
				lowest.x, lowest.y,
				cornerRight.x, cornerRight.y, cornerRight.x, cornerRight.y - sh,
				lowest.x, lowest.y - sh);
	}

	@Override
	protected void drawSideBody(DrawContext context) {
		context.setTintedColor(mSide1Color);
		MeshDrawer.drawVerticesShifted(context.getBatch(), 0, 0, mVertsWall1, GameAssets.getInstance().defaultRegion);
		context.setTintedColor(mSide2Color);
		MeshDrawer.drawVerticesShifted(context.getBatch(), 0, 0, mVertsWall2, GameAssets.getInstance().defaultRegion);
	}

	/**
	 * Starts with 9 by 50 bounds at the origin and render mask 6.
	 */
	public SolidWallBlock(ExtraContext context) {
		super(context);
		setRenderMask(6);
		setBounds(0, 0, 9, 50);
	}
}
