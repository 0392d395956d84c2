/*
 * Draws a pole that holds wire links to other lane nodes and hands connection storage, saving,
 * loading and relinking to a ConnectionNode. clearLinks builds wire and wire-shadow vertices for
 * every connection and grows the bounding box around the far ends of links that start at this
 * pole. onTouchDown draws the wire shadows inside the stencil when inner shadows are enabled, and
 * onTouchUp draws the wires after the stencil. Both draw only links whose prev is this pole. One
 * static scratch vector is shared by all instances for per-link math.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;

import java.util.List;

import app.assets.GameAssets;
import app.ingame.MeshDrawer;
import se.nornevan.software.trafficbuilder.model.extra.AngledShadowedObject;
import se.nornevan.software.trafficbuilder.model.extra.ConnectionNode;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.LaneNode;
import se.nornevan.software.trafficbuilder.model.pathing.base.Bounds;
import app.collect2.StrictMap;
import app.collect2.TypedMap;
import app.traffic.DrawContext;
import app.trafficlight.GeometryUtils;

/**
 * A pole that carries wires to the poles it is connected to.
 */
public class WiredPole extends AngledShadowedObject implements LaneNode {
	private static final long serialVersionUID = 1L;

	private final ConnectionNode mWiredPoleSupport;

	/**
	 * Static scratch vector shared by all poles; its contents are valid only within a single call.
	 */
	private static final Vector2 temp = new Vector2();

	/**
	 * Sets the wire offset on the side of the pole that faces the given angle.
	 */
	private void positionWireOffset(float angle, Vector2 pointerStart) {

		// diff measures how far the target direction lies from the pole's wrapped angle plus 90. A
		// diff of 10 in size keeps the 18-unit offset along the pole angle, while one of 120 turns
		// it by an extra pi.
		float diff = GeometryUtils.shortestAngleDeg(angle, getWrappedAngle() + 90);

		if (Math.abs(diff) < 90) {
			pointerStart.set(18, 0).rotateRad(getAngle());
		} else {
			pointerStart.set(18, 0).rotateRad(getAngle() + (float) Math.PI);
		}
	}


	public WiredPole(ExtraContext context) {
		super(context);

		// The end faces sit at x = ±7 while the sides run to ±29, so the ends are drawn inside the
		// side span; all four share the final argument 63.
		setRoadSides(new RoadSide[]{
				new RoadSide(
						GameAssets.getInstance().wiredPoleSide,
						GameAssets.getInstance().wiredPoleSideShadow,
						-29f, 4.5f, 29f, 4.5f, 63f),
				new RoadSide(
						GameAssets.getInstance().wiredPoleEnd,
						GameAssets.getInstance().wiredPoleEndShadow,
						7, 4.5f, 7, -4.5f, 63f),
				new RoadSide(
						GameAssets.getInstance().wiredPoleSide,
						GameAssets.getInstance().wiredPoleSideShadow,
						29f, -4.5f, -29f, -4.5f, 63f),
				new RoadSide(
						GameAssets.getInstance().wiredPoleEnd,
						GameAssets.getInstance().wiredPoleEndShadow,
						-7, -4.5f, -7, 4.5f, 63f)
		});

		setShadowParts(new ShadowPart[]{
				new ShadowPart(),
				new ShadowPart(),
				new ShadowPart(),
				new ShadowPart()
		});

		// All connection bookkeeping goes through this node.
		mWiredPoleSupport = new ConnectionNode(this, true);

		setRenderMask(24);
	}

	@Override
	public Bounds getBounds() {
		return mBoundingBox;
	}

	@Override
	public void clearLinks() {

		// The starting box is 500 wide, with y running from position-100 to position+10, before
		// the links extend it.
		float minX = getX() - 250;
		float maxX = getX() + 250;
		float minY = getY() - 100;
		float maxY = getY() + 10;

		// Build the wires to each connection
		for (int i = 0; i < getConnections().size(); i++) {

			final LaneLink link = (LaneLink) getConnections().get(i);

			// Vector from this pole to the other end; its angle picks the wire side, and the same
			// vector is then overwritten with the offset.
			Vector2 pointerStart = temp.set((Vector2) link.getOther(this)).sub(this);
			float angle = pointerStart.angle();

			positionWireOffset(angle, pointerStart);

			// Links that start here fill vertices to the right and extend the bounds; links that
			// end here fill to the left and leave the bounds alone.
			if (link.prev == this) {

				float extended = 30f;

				MeshDrawer.fillRightVertices(
						Color.WHITE,
						GameAssets.getInstance().wire,
						link.startPoint,
						getX() + pointerStart.x, getY() + pointerStart.y,
						getX() - pointerStart.x, getY() - pointerStart.y);

				MeshDrawer.fillRightVertices(
						Color.WHITE,
						GameAssets.getInstance().wireShadow,
						link.endPoint,
						getX() + pointerStart.x, getY() + pointerStart.y,
						getX() - pointerStart.x, getY() - pointerStart.y);

				// A pole at x=0 with next at x=400 gives maxX = max(250, 430) = 430.
				minX = Math.min(minX, ((Vector2) link.next).x - extended);
				maxX = Math.max(maxX, ((Vector2) link.next).x + extended);
				minY = Math.min(minY, ((Vector2) link.next).y - 70);
				maxY = Math.max(maxY, ((Vector2) link.next).y + 20);

			} else {

				MeshDrawer.fillLeftVertices(
						Color.WHITE,
						GameAssets.getInstance().wire,
						link.startPoint,
						getX() - pointerStart.x, getY() - pointerStart.y,
						getX() + pointerStart.x, getY() + pointerStart.y);

				MeshDrawer.fillLeftVertices(
						Color.WHITE,
						GameAssets.getInstance().wireShadow,
						link.endPoint,
						getX() - pointerStart.x, getY() - pointerStart.y,
						getX() + pointerStart.x, getY() + pointerStart.y);
			}
		}

		// Width and height come from the extremes, so the box is at least 500 by 110.
		mBoundingBox.setBounds(minX, minY, maxX - minX, maxY - minY);
	}

	@Override
	public void setNext(LaneNode point) {
		mWiredPoleSupport.setNext(point);
	}

	@Override
	public List getConnections() {
		return mWiredPoleSupport.getConnections();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Starting clears every wire connection.
		mWiredPoleSupport.disconnectAll();
	}


	@Override
	public void onTouchDown(DrawContext batch) {
		batch.beginStencil();
		batch.applyShadowColor();
		drawShadows(batch);

		if (batch.isInnerShadowEnabled()) {

			// The 41 and 55 shadow offsets scale with the environment; onTouchUp uses the same
			// numbers unscaled as vertical wire offsets.
			float left = 41f * batch.getEnvironment().getScale();
			float right = 55f * batch.getEnvironment().getScale();

			// Draw the wire shadows
			for (int i = 0; i < getConnections().size(); i++) {
				final LaneLink link = (LaneLink) getConnections().get(i);

				if (link.prev == this) {
					MeshDrawer.drawVerticesShifted(batch.getBatch(), left, 0, link.endPoint, GameAssets.getInstance().wireShadow);
					MeshDrawer.drawVerticesShifted(batch.getBatch(), right, 0, link.endPoint, GameAssets.getInstance().wireShadow);
				}
			}
		}
	}

	@Override
	public void onTouchUp(DrawContext batch) {
		// The stencil is closed before the wires and body are drawn, pairing with beginStencil in
		// onTouchDown.
		batch.endStencil();

		for (int i = 0; i < getConnections().size(); i++) {

			final LaneLink link = (LaneLink) getConnections().get(i);

			if (link.prev == this) {
				// Each link that starts here draws two wire strands, shifted by -41 and -55 in y.
				MeshDrawer.drawVerticesShifted(batch.getBatch(), 0, -41, link.startPoint, GameAssets.getInstance().wire);
				MeshDrawer.drawVerticesShifted(batch.getBatch(), 0, -55, link.startPoint, GameAssets.getInstance().wire);
			}
		}

		drawBody(batch);
	}

	@Override
	public int getLayerMask() {
		// Adds the lane index bit 32 to whatever mask the base class returns.
		return super.getLayerMask() | getLaneIndex();
	}

	@Override
	public void setPlaying(boolean isPlaying) {
		// Pending connection changes are flushed on every play-state change.
		mWiredPoleSupport.flushChanges();
	}

	@Override
	public void link(StrictMap map, TypedMap in) {
		super.link(map, in);
		// Connections load after the base state, and restore and unlink keep the same
		// base-then-connections order.
		mWiredPoleSupport.link(map, in);
	}

	@Override
	public void restore(TypedMap out) {
		super.restore(out);
		mWiredPoleSupport.restore(out);
	}

	@Override
	public void unlink(StrictMap map) {
		super.unlink(map);
		mWiredPoleSupport.unlink(map);
	}


	@Override
	public void setDepth(float delta) {
	}

	@Override
	public void reset() {
		super.reset();
		// Linked nodes are refreshed after the base reset.
		mWiredPoleSupport.refreshLinked();
	}

	@Override
	public int getLaneIndex() {
		return 32;
	}
}
