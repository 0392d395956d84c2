/*
 * Builds a rectangular overhead structure from four shadowed side faces and one top face, drawn in
 * two passes through a shared draw context. onTouchDown opens a stencil and draws the shadows in
 * the shadow colour. onTouchUp then closes that stencil and draws the body, so the two calls must
 * come in that order. reset re-centres a fixed 400 by 400 bounding box on the current position.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import app.assets.GameAssets;
import se.nornevan.software.trafficbuilder.model.extra.AngledShadowedObject;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.pathing.base.Bounds;
import app.traffic.DrawContext;

public class Gantry extends AngledShadowedObject {


	@Override
	public Bounds getBounds() {
		return mBoundingBox;
	}

	@Override
	public void onTouchDown(DrawContext batch) {
		batch.beginStencil();
		batch.applyShadowColor();
		drawShadows(batch);
	}

	@Override
	public void onTouchUp(DrawContext batch) {
		batch.endStencil();
		drawBody(batch);
	}

	@Override
	public void setPlaying(boolean isPlaying) {
	}

	@Override
	public void setDepth(float delta) {
	}

	@Override
	public void reset() {
		super.reset();
		// The box reaches 200 units each way from the position; at (1000, 500) it covers x 800 to
		// 1200 and y 300 to 700.
		mBoundingBox.setBounds(getX() - 200, getY() - 200, 400, 400);
	}


	public Gantry(ExtraContext context) {
		super(context);

		// The four sides trace a closed rectangle corner to corner: (-91,27), (91,27), (91,-27),
		// (-91,-27) and back. The long faces use the side texture and the short ones the end
		// texture, and all four share the final argument 21.
		setRoadSides(new RoadSide[]{
				new RoadSide(
						GameAssets.getInstance().gantrySide,
						GameAssets.getInstance().gantrySideShadow,
						-91f, 27f, 91f, 27f, 21

				),
				new RoadSide(
						GameAssets.getInstance().gantryEnd,
						GameAssets.getInstance().gantryEndShadow,
						91f, 27f, 91f, -27f, 21
				),
				new RoadSide(
						GameAssets.getInstance().gantrySide,
						GameAssets.getInstance().gantrySideShadow,
						91f, -27f, -91f, -27f, 21
				),
				new RoadSide(
						GameAssets.getInstance().gantryEnd,
						GameAssets.getInstance().gantryEndShadow,
						-91f, -27f, -91f, 27f, 21
				)
		});

		// The top spans x -113 to 113, which is wider than the 182-unit run of the side walls.
		setRoadTops(new RoadTop[]{
				new RoadTop(
						GameAssets.getInstance().gantryTop,
						GameAssets.getInstance().gantryTopShadow,
						-113f, -27f, 113f, 27f, 21
				)
		});

		// There are four shadow parts, the same count as the road sides.
		setShadowParts(new ShadowPart[]{
				new ShadowPart(),
				new ShadowPart(),
				new ShadowPart(),
				new ShadowPart()
		});

		setRenderMask(24);
	}
}
