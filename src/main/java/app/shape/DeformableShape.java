package app.shape;

import app.ingame.MeshDrawer;
import app.traffic.DrawContext;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

/**
 * A rectangle of width by height split into columns by rows quads, whose outline points can be
 * moved one by one. Each layer draws its region over the whole grid, so moving an outline point
 * bends every layer's picture with it; the inner points follow the outline (a Coons patch).
 * <p>
 * offsets holds the outline points in shape coordinates (0, 0 is the rectangle's lower left
 * corner), counter-clockwise from the lower left corner: the bottom edge (columns + 1 points),
 * the right edge (rows points), the top edge (columns points), the left edge (rows points, down
 * to the lower left corner again, so the loop closes on its first point).
 */
public class DeformableShape
{
	/** How far the outline reaches beyond the rectangle on each side; the outline starts on its edges. */
	protected final float inset = 0;
	/** The rectangle's extent: the right edge lies at rangeX - inset, the top edge at rangeY - inset. */
	protected final float rangeX, rangeY;
	protected final int columns, rows;
	protected final float[][] offsets;

	private final float originX, originY;
	private final Array<TextureRegion> layerRegions = new Array<TextureRegion>();
	private final FloatArray layerShifts = new FloatArray();
	private final float[] gridX, gridY;
	private final float[] buf = MeshDrawer.newBatchBuffer();
	private float angle;

	/** originX, originY: the point of the rectangle drawn at the position given to drawLayer, and rotated about. */
	public DeformableShape(float originX, float originY, float width, float height, int columns, int rows)
	{
		this.originX = originX;
		this.originY = originY;
		this.rangeX = width;
		this.rangeY = height;
		this.columns = columns;
		this.rows = rows;
		this.offsets = new float[2 * columns + 2 * rows + 1][2];
		for (int k = 0; k < offsets.length; k++)
		{
			int i = column(k), j = row(k);
			offsets[k][0] = -inset + (rangeX + 2 * inset) * i / columns;
			offsets[k][1] = -inset + (rangeY + 2 * inset) * j / rows;
		}
		this.gridX = new float[(columns + 1) * (rows + 1)];
		this.gridY = new float[(columns + 1) * (rows + 1)];
	}

	private int column(int k)
	{
		if (k <= columns) return k;
		if (k <= columns + rows) return columns;
		if (k <= 2 * columns + rows) return 2 * columns + rows - k;
		return 0;
	}

	private int row(int k)
	{
		if (k <= columns) return 0;
		if (k <= columns + rows) return k - columns;
		if (k <= 2 * columns + rows) return rows;
		return 2 * columns + 2 * rows - k;
	}

	// The outline point at grid corner (i, j); the lower left corner is both the first and the
	// last entry, and takes the moves of both.
	private float outline(int i, int j, int axis)
	{
		if (i == 0 && j == 0) return offsets[0][axis] + offsets[offsets.length - 1][axis] + inset;
		if (j == 0) return offsets[i][axis];
		if (i == columns) return offsets[columns + j][axis];
		if (j == rows) return offsets[2 * columns + rows - i][axis];
		return offsets[2 * columns + 2 * rows - j][axis];
	}

	/** Adds a layer drawing region over the shape, shifted by shiftY along the shape's own y axis. */
	public void addLayer(TextureRegion region, float shiftY)
	{
		layerRegions.add(region);
		layerShifts.add(shiftY);
	}

	/** The rotation about the origin, in radians. */
	public void setAngle(float angle)
	{
		this.angle = angle;
	}

	/** Draws the given layer with its origin at x, y, in the batch's colour. */
	public void drawLayer(int layer, DrawContext context, float x, float y)
	{
		TextureRegion region = layerRegions.get(layer);
		float shift = layerShifts.get(layer);
		float cos = MathUtils.cos(angle), sin = MathUtils.sin(angle);
		for (int j = 0; j <= rows; j++)
		{
			float v = (float) j / rows;
			for (int i = 0; i <= columns; i++)
			{
				float u = (float) i / columns;
				float px = 0, py = 0;
				for (int axis = 0; axis < 2; axis++)
				{
					// Coons patch: blend of the four edges minus the blend of the four corners.
					float value = (1 - v) * outline(i, 0, axis) + v * outline(i, rows, axis)
						+ (1 - u) * outline(0, j, axis) + u * outline(columns, j, axis)
						- ((1 - u) * (1 - v) * outline(0, 0, axis) + u * (1 - v) * outline(columns, 0, axis)
						+ u * v * outline(columns, rows, axis) + (1 - u) * v * outline(0, rows, axis));
					if (axis == 0) px = value - originX; else py = value - originY + shift;
				}
				int g = j * (columns + 1) + i;
				gridX[g] = x + px * cos - py * sin;
				gridY[g] = y + px * sin + py * cos;
			}
		}
		Batch batch = context.getBatch();
		float du = region.getU2() - region.getU(), dv = region.getV() - region.getV2();
		for (int j = 0; j < rows; j++)
		{
			for (int i = 0; i < columns; i++)
			{
				int a = j * (columns + 1) + i, b = a + 1, c = b + columns + 1, d = a + columns + 1;
				float u1 = region.getU() + du * i / columns, u2 = region.getU() + du * (i + 1) / columns;
				float v1 = region.getV2() + dv * j / rows, v2 = region.getV2() + dv * (j + 1) / rows;
				MeshDrawer.fillQuadUv(batch.getColor(), region, buf,
					gridX[a], gridY[a], gridX[b], gridY[b], gridX[c], gridY[c], gridX[d], gridY[d],
					u1, v1, u2, v1, u2, v2, u1, v2);
				MeshDrawer.drawVerticesTexture(batch, buf, region);
			}
		}
	}
}
