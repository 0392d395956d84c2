/*
 * Static helpers that turn lines, polyline segments, quads and shape outlines into vertex arrays
 * for a libGDX Batch and submit them. Two layouts are used: full vertices of five floats (x, y,
 * packed colour, u, v) written by setVertex, and compact vertices of three floats (x, y, one
 * texture coordinate) written by writeVertex and expanded to the full layout by
 * drawVerticesTransformed. The fill methods write four vertices into a caller's buffer and return
 * it, or return the texture coordinate reached at the segment's end. The static scratch storage
 * (tmpVector, lineBuffer, td) is reused by every call, so calls must not run concurrently.
 */
package app.ingame;

import app.assets.GameAssets;
import app.trafficlight.GeometryUtils;
import app.traffic.DrawContext;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import se.nornevan.software.trafficbuilder.model.logic.geom.Bounds;
import se.nornevan.software.trafficbuilder.model.logic.geom.CompositeShape;
import se.nornevan.software.trafficbuilder.model.logic.geom.Point;

public abstract class MeshDrawer {
	private static final Vector2 tmpVector = new Vector2();

	/**
	 * Holds the quad built by drawLineTextured and is overwritten for every line drawn.
	 */
	private static final float[] lineBuffer = newBatchBuffer();
	private static final float[] tmpVertex = new float[5];

	// Writes one batch vertex: position, packed color and texture coordinates.
	public static void setVertex(float[] mesh, int ix, float x, float y, float u, float v1, float v2) {
		// ix counts vertices, not floats, so vertex 2 starts at float 10. The parameter named u
		// lands in the colour slot, and v1 and v2 land in u and v.
		int mx = ix * 5;
		mesh[mx + 0] = x;
		mesh[mx + 1] = y;
		mesh[mx + 2] = u;
		mesh[mx + 3] = v1;
		mesh[mx + 4] = v2;
	}

	/**
	 * Writes only vertices 1 and 2, the right edge at the region's u2, leaving 0 and 3 to
	 * fillLeftVertices; calling both fills a quad in a 20-float buffer. A null colour means white.
	 */
	public static float[] fillRightVertices(Color c, TextureRegion tex, float[] buf, float x1, float y1, float x2, float y2) {
		Color usedColor = c;
		if (usedColor == null) {
			usedColor = Color.WHITE;
		}
		float u = usedColor.toFloatBits();
		setVertex(buf, 1, x1, y1, u, tex.getU2(), tex.getV());
		setVertex(buf, 2, x2, y2, u, tex.getU2(), tex.getV2());
		return buf;
	}

	/**
	 * Left-edge counterpart: vertices 0 and 3 at the region's u.
	 */
	public static float[] fillLeftVertices(Color c, TextureRegion tex, float[] buf, float x1, float y1, float x2, float y2) {
		Color usedColor = c;
		if (usedColor == null) {
			usedColor = Color.WHITE;
		}
		float u = usedColor.toFloatBits();
		setVertex(buf, 0, x1, y1, u, tex.getU(), tex.getV());
		setVertex(buf, 3, x2, y2, u, tex.getU(), tex.getV2());
		return buf;
	}

	/**
	 * Builds one polyline segment as four compact vertices whose end edges follow the vector
	 * GeometryUtils.jointNormal returns for each end's angle and half its turn from the segment. A
	 * null prevPoint or nextPoint makes that end's angle equal the segment's own, so its half-turn
	 * is zero. Returns the along-length coordinate reached at `to`.
	 */
	public static float fillMitredSegment(Vector2 from, Vector2 to, Vector2 prevPoint, Vector2 nextPoint, float width, TextureRegion tex, float startOfset, float[] buf, float yOffsetA, float yOffsetB, float scale) {
		float width2 = width / 2.0f;
		float dist = GeometryUtils.distance(from.x, from.y, to.x, to.y);
		// The texture repeats along the length: dist 100, scale 1, region width 50 and u2 0.5 give
		// a2 = 100 / 50 * 0.5 = 1.
		float a2 = (dist / scale / tex.getRegionWidth()) * tex.getU2();
		// angle0 is read out before jointNormal reuses tmpVector.
		float angle0 = tmpVector.set(to).sub(from).angleRad();
		float angleA = prevPoint == null ? angle0 : GeometryUtils.angleRadBetween(prevPoint, from);
		float angleB = nextPoint == null ? angle0 : GeometryUtils.angleRadBetween(to, nextPoint);
		float aa = (angleA - angle0) / 2.0f;
		float ab = (angleB - angle0) / 2.0f;
		GeometryUtils.jointNormal(angleA, aa, tmpVector);
		float tu1 = tex.getU() + startOfset;
		// Vertices 0 and 1 lie on either side of `from`, 2 and 3 on either side of `to` in reverse
		// order, so 0-1-2-3 walks round the quad. The third float is the along-length coordinate,
		// which drawVerticesTransformed places in u when tfx is set.
		writeVertex(buf, 0, from.x - width2 * tmpVector.x, from.y - width2 * tmpVector.y + yOffsetA, tu1);
		writeVertex(buf, 1, from.x + width2 * tmpVector.x, from.y + width2 * tmpVector.y + yOffsetA, tu1);
		GeometryUtils.jointNormal(angleB, ab, tmpVector);
		float t2 = a2 + startOfset;
		writeVertex(buf, 2, to.x + width2 * tmpVector.x, to.y + width2 * tmpVector.y + yOffsetB, t2);
		writeVertex(buf, 3, to.x - width2 * tmpVector.x, to.y - width2 * tmpVector.y + yOffsetB, t2);
		return t2;
	}

	public static float[] fillLine(Color color, float x1, float y1, float x2, float y2, float width, TextureRegion tex, float[] buf) {
		return fillLineQuad(color, x1, y1, x2, y2, width, tex, buf, false);
	}

	/**
	 * Quad of the given width centred on the segment, written as four full vertices into buf,
	 * which needs 20 floats. Unlike fillQuad, color must not be null.
	 */
	public static float[] fillLineQuad(Color color, float x1, float y1, float x2, float y2, float width, TextureRegion tex, float[] buf, boolean extendTex) {
		float dx = x2 - x1;
		float dy = y2 - y1;
		// Half the width divided by the length, so (x, y) is the direction scaled to half the
		// width and (y, -x) is its perpendicular. For (0,0) to (10,0) with width 4, x = 2 and y =
		// 0, giving corners (0,-2), (0,2), (10,2), (10,-2). Coincident endpoints divide by zero
		// and give NaN corners.
		float scale = ((float) (1.0d / Math.sqrt((dx * dx) + (dy * dy)))) * (width / 2.0f);
		float x = dx * scale;
		float y = dy * scale;
		float c = color.toFloatBits();
		float v2 = tex.getV2();
		// Stretches v2 by length over region height so the texture repeats along the line: 64
		// units over a 16-pixel region multiplies v2 by 4.
		if (extendTex) {
			v2 *= GeometryUtils.distance(x1, y1, x2, y2) / tex.getRegionHeight();
		}
		setVertex(buf, 0, x1 + y, y1 - x, c, tex.getU(), tex.getV());
		setVertex(buf, 1, x1 - y, y1 + x, c, tex.getU2(), tex.getV());
		setVertex(buf, 2, x2 - y, y2 + x, c, tex.getU2(), v2);
		setVertex(buf, 3, x2 + y, y2 - x, c, tex.getU(), v2);
		return buf;
	}

	/**
	 * Same compact quad as fillMitredSegment, but with both end angles passed in and the
	 * along-length coordinate measured against region height and v2. With miter set, jointNormal
	 * gets a zero half-turn at both ends.
	 */
	public static float fillJoinedSegment(Color color, Vector2 from, Vector2 to, float angleA, float angleB, int width, TextureRegion tex, float startOffset, float[] buf, float yOffsetA, float yOffsetB, float scale, boolean miter) {
		float width2 = width / 2.0f;
		float dist = GeometryUtils.distance(from.x, from.y, to.x, to.y);
		float a2 = (dist / scale / tex.getRegionHeight()) * tex.getV2();
		float angle0 = tmpVector.set(to).sub(from).angleRad();
		GeometryUtils.jointNormal(angleA, miter ? 0.0f : (angleA - angle0) / 2.0f, tmpVector);
		float tu1 = tex.getV() + startOffset;
		writeVertex(buf, 0, from.x - (width2 * tmpVector.x), from.y - (width2 * tmpVector.y) + yOffsetA, tu1);
		writeVertex(buf, 1, from.x + (width2 * tmpVector.x), from.y + (width2 * tmpVector.y) + yOffsetA, tu1);
		GeometryUtils.jointNormal(angleB, miter ? 0.0f : (angleB - angle0) / 2.0f, tmpVector);
		float tu2 = a2 + startOffset;
		writeVertex(buf, 2, to.x + (width2 * tmpVector.x), to.y + (width2 * tmpVector.y) + yOffsetB, tu2);
		writeVertex(buf, 3, to.x - (width2 * tmpVector.x), to.y - (width2 * tmpVector.y) + yOffsetB, tu2);
		return tu2;
	}

	/**
	 * The end angle runs from `to` toward nextPoint (the yOffsetB added to both points cancels);
	 * the start angle is passed in. It is read as a float before fillJoinedSegment reuses
	 * tmpVector.
	 */
	public static float fillCappedStart(Color color, Vector2 from, Vector2 to, float angleA, Vector2 nextPoint, int width, TextureRegion tex, float startOffset, float[] buf, float yOffsetA, float yOffsetB, float scale) {
		return fillJoinedSegment(color, from, to, angleA, tmpVector.set(nextPoint.x, nextPoint.y + yOffsetB).sub(to.x, to.y + yOffsetB).angleRad(), width, tex, startOffset, buf, yOffsetA, yOffsetB, scale, false);
	}

	/**
	 * Mirror of fillCappedStart: the start angle runs from prevPoint toward `from`, and the end
	 * angle is passed in.
	 */
	public static float fillCappedEnd(Color color, Vector2 from, Vector2 to, Vector2 prevPoint, float angleB, int width, TextureRegion tex, float startOffset, float[] buf, float yOffsetA, float yOffsetB, float scale) {
		return fillJoinedSegment(color, from, to, tmpVector.set(from.x, from.y + yOffsetA).sub(prevPoint.x, prevPoint.y + yOffsetA).angleRad(), angleB, width, tex, startOffset, buf, yOffsetA, yOffsetB, scale, false);
	}

	/**
	 * Both end angles come from the neighbours, each read out of tmpVector before the next one
	 * overwrites it.
	 */
	public static float fillCappedBoth(Color color, Vector2 from, Vector2 to, Vector2 prevPoint, Vector2 nextPoint, int width, TextureRegion tex, float startOffset, float[] buf, float yOffsetA, float yOffsetB, float scale) {
		return fillJoinedSegment(color, from, to, tmpVector.set(from.x, from.y + yOffsetA).sub(prevPoint.x, prevPoint.y + yOffsetA).angleRad(), tmpVector.set(nextPoint.x, nextPoint.y + yOffsetB).sub(to.x, to.y + yOffsetB).angleRad(), width, tex, startOffset, buf, yOffsetA, yOffsetB, scale, false);
	}

	/**
	 * Four full vertices in the given order, mapped to the region's corners u,v / u2,v / u2,v2 /
	 * u,v2. buf needs 20 floats, and a null colour means white.
	 */
	public static float[] fillQuad(Color color, TextureRegion tex, float[] buf, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
		Color c = color == null ? Color.WHITE : color;
		float u = c.toFloatBits();
		setVertex(buf, 0, x1, y1, u, tex.getU(), tex.getV());
		setVertex(buf, 1, x2, y2, u, tex.getU2(), tex.getV());
		setVertex(buf, 2, x3, y3, u, tex.getU2(), tex.getV2());
		setVertex(buf, 3, x4, y4, u, tex.getU(), tex.getV2());
		return buf;
	}

	/**
	 * Like fillQuad, but each corner gets its own texture coordinates.
	 */
	public static float[] fillQuadUv(Color color, TextureRegion tex, float[] buf, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4, float u1, float v1, float u2, float v2, float u3, float v3, float u4, float v4) {
		Color c = color == null ? Color.WHITE : color;
		float u = c.toFloatBits();
		setVertex(buf, 0, x1, y1, u, u1, v1);
		setVertex(buf, 1, x2, y2, u, u2, v2);
		setVertex(buf, 2, x3, y3, u, u3, v3);
		setVertex(buf, 3, x4, y4, u, u4, v4);
		return buf;
	}

	/**
	 * Vertices 0 and 1 share (x1, y1), so the quad collapses to the triangle x1-x2-x3 while still
	 * filling a four-vertex slot. color must not be null.
	 */
	public static float[] fillDegenerateQuad(Color color, float x1, float y1, float x2, float y2, float x3, float y3, TextureRegion tex, float[] buf) {
		float c = color.toFloatBits();
		setVertex(buf, 0, x1, y1, c, tex.getU(), tex.getV());
		setVertex(buf, 1, x1, y1, c, tex.getU2(), tex.getV());
		setVertex(buf, 2, x2, y2, c, tex.getU2(), tex.getV2());
		setVertex(buf, 3, x3, y3, c, tex.getU(), tex.getV2());
		return buf;
	}

	/**
	 * Four compact vertices of three floats, for the segment builders.
	 */
	public static float[] newQuadBuffer() {
		return new float[12];
	}

	/**
	 * Four full vertices of five floats.
	 */
	public static float[] newBatchBuffer() {
		return new float[20];
	}

	public static void drawVertices(Batch batch, float offX, float offY, float[] vx, TextureRegion tex) {
		drawVerticesTransformed(batch, offX, offY, vx, tex, false);
	}

	/**
	 * Staging quad for the two expanding draw methods. It is always submitted whole, so the source
	 * has to fill all 20 floats or data from an earlier call is drawn with it.
	 */
	private static final float[] td = new float[20];

	/**
	 * Expands compact vertices into td, adding the offset and taking the colour from the batch.
	 * With tfx false the stored coordinate becomes v and u is chosen by vertex index (1 and 2 get
	 * u2, 0 and 3 get u), which suits fillJoinedSegment; with tfx true the roles swap, which suits
	 * fillMitredSegment. vx should hold exactly 12 floats.
	 */
	public static void drawVerticesTransformed(Batch batch, float offX, float offY, float[] vx, TextureRegion tex, boolean tfx) {
		float packedColor = batch.getPackedColor();
		for (int i = 0; i < vx.length / 3; i++) {
			int j = i * 3;
			int k = i * 5;
			td[k + 0] = vx[j + 0] + offX;
			td[k + 1] = vx[j + 1] + offY;
			td[k + 2] = packedColor;
			if (tfx) {
				td[k + 3] = vx[j + 2];
				td[k + 4] = i == 1 || i == 2 ? tex.getV2() : tex.getV();
			} else {
				td[k + 3] = i == 1 || i == 2 ? tex.getU2() : tex.getU();
				td[k + 4] = vx[j + 2];
			}
		}
		batch.draw(tex.getTexture(), td, 0, td.length);
	}

	public static void drawVerticesAtOrigin(Batch batch, float[] vx, TextureRegion tex) {
		drawVertices(batch, 0.0f, 0.0f, vx, tex);
	}

	/**
	 * Ends the context's stencil and applies its clear style, then draws a knob-region bar from
	 * `to` toward `from`. Its origin is the corner at `to`, so the bar lies beside the line rather
	 * than centred on it. Its thickness is 5 divided by the context's line width, for example 2.5
	 * at line width 2.
	 */
	public static void drawArrowLine(DrawContext context, Vector2 from, Vector2 to) {
		context.endStencil();
		context.applyStyle(DrawContext.clearStyle);
		float w = 5.0f;
		tmpVector.set(from).sub(to);
		float dist = tmpVector.len();
		float lineWidth = w / context.getLineWidth();
		context.getBatch().draw(GameAssets.getInstance().knobRegion, to.x, to.y, 0.0f, 0.0f, dist, lineWidth, 1.0f, 1.0f, tmpVector.angle());
	}

	public static void drawLine(Batch batch, float x1, float y1, float x2, float y2, float width, TextureRegion tex) {
		drawLineTextured(batch, x1, y1, x2, y2, width, tex, false);
	}

	public static void drawLineTextured(Batch batch, float x1, float y1, float x2, float y2, float width, TextureRegion tex, boolean extendTex) {
		// Uses the batch colour and submits the shared lineBuffer straight away.
		drawVerticesTexture(batch, fillLineQuad(batch.getColor(), x1, y1, x2, y2, width, tex, lineBuffer, extendTex), tex);
	}

	public static void drawComposite(Batch batch, CompositeShape shape, float d) {
		Bounds[] sub = shape.getShapes();
		for (int i = 0; i < sub.length; i++) {
			drawShape(batch, sub[i], d);
		}
	}

	/**
	 * Composites recurse into their parts. A plain shape is outlined as a closed loop, the modulo
	 * joining the last point back to the first (3 points give 0-1, 1-2, 2-0). Null points draw
	 * nothing.
	 */
	public static void drawShape(Batch batch, Bounds shape, float d) {
		if (shape instanceof CompositeShape) {
			drawComposite(batch, (CompositeShape) shape, d);
			return;
		}
		Point[] p = shape.getPoints();
		if (p != null) {
			for (int i = 0; i < p.length; i++) {
				Point a = p[i];
				Point b = p[(i + 1) % p.length];
				drawLine(batch, a.getX(), a.getY(), b.getX(), b.getY(), d, GameAssets.getInstance().knobRegion);
			}
		}
	}

	public static void drawText(Batch batch, float x, float y, String text) {
		// Creates a new Label on every call.
		Label label = new Label("", GameAssets.getInstance().labelSmall);
		drawLabel(batch, x, y, text, label);
	}

	public static void drawLabel(Batch batch, float x, float y, String text, Label label) {
		// The label takes its colour from the batch tint; any exception is printed and the draw
		// continues.
		try {
			label.setText(text);
			label.setPosition(x, y);
			label.setColor(batch.getColor());
			label.draw(batch, 1.0f);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void drawVerticesShifted(Batch batch, float x, float y, float[] vx, TextureRegion tex) {
		drawVerticesShiftedTextured(batch, x, y, vx, tex, false);
	}

	/**
	 * vx uses the full five-float layout and can hold at most 20 floats; its colours are replaced
	 * by the batch's. With ltfx set, texture coordinates are relative to the region and shifted by
	 * its u and v: a vertex u of 0.1 on a region at u 0.25 becomes 0.35.
	 */
	public static void drawVerticesShiftedTextured(Batch batch, float x, float y, float[] vx, TextureRegion tex, boolean ltfx) {
		float packedColor = batch.getPackedColor();
		for (int i = 0; i < vx.length / 5; i++) {
			int j = i * 5;
			td[j + 0] = vx[j + 0] + x;
			td[j + 1] = vx[j + 1] + y;
			td[j + 2] = packedColor;
			if (ltfx) {
				td[j + 3] = vx[j + 3] + tex.getU();
				td[j + 4] = vx[j + 4] + tex.getV();
			} else {
				td[j + 3] = vx[j + 3];
				td[j + 4] = vx[j + 4];
			}
		}
		batch.draw(tex.getTexture(), td, 0, td.length);
	}

	public static void drawVerticesTexture(Batch batch, float[] vx, TextureRegion tex) {
		// Submits vx unchanged, so its own packed colours are used instead of the batch colour.
		batch.draw(tex.getTexture(), vx, 0, vx.length);
	}

	// Writes a compact vertex: position and one texture coordinate.
	private static void writeVertex(float[] buf, int ix, float xIx, float yIx, float tuIx) {
		int xm = ix * 3;
		buf[xm + 0] = xIx;
		buf[xm + 1] = yIx;
		buf[xm + 2] = tuIx;
	}

}
