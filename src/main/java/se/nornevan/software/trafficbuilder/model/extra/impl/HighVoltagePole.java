/*
 * Renders a pole built from four textured side faces and four shadow segments, and links it to
 * other wire hosts through a WireSupport helper that owns the wire list. Save, load, read, bounds
 * and angle calls run the base class first and then the helper; play changes and new wires go only
 * to the helper. updateBounds2 refills each wire's vertices and grows the bounding box to the far
 * end of wires this pole sources. drawMain and drawOverlay then draw each of those strips twice,
 * once per offset.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;

import java.util.List;

import se.ralnora.marcal.mixed.DefaultMap;
import se.ralnora.marcal.mixed.DynamicMap;
import se.nornevan.software.trafficbuilder.model.RenderContext;
import se.nornevan.software.trafficbuilder.model.extra.ExtraEffectType;
import se.nornevan.software.trafficbuilder.model.extra.SpecificVertObject;
import se.nornevan.software.trafficbuilder.model.extra.ShadowSegment;
import se.nornevan.software.trafficbuilder.model.extra.SideFace;
import se.nornevan.software.trafficbuilder.model.extra.WireHost;
import se.nornevan.software.trafficbuilder.model.extra.WireConnection;
import se.nornevan.software.trafficbuilder.model.extra.WireSupport;
import se.nornevan.software.trafficbuilder.model.logic.AngleUtil;
import se.nornevan.software.trafficbuilder.model.pathing.base.BoundingBox;
import se.nornevan.software.trafficbuilder.view.render.MeshUtil;
import se.nornevan.software.trafficbuilder.view.render.assets.Assets;

/**
 * High voltage pole. With support for wires.
 */
public class HighVoltagePole extends SpecificVertObject implements WireHost {

	private static final long serialVersionUID = 1L;

	/**
	 * Scratch vector shared by every pole instance; its value only holds within a single
	 * updateBounds2 call, so nothing may rely on it between calls.
	 */
	private static final Vector2 tempVector = new Vector2();
	
	/**
	 * Holds the wires; getWires, addWire and the save, load and read methods all delegate here.
	 */
	private final WireSupport mWiredPoleSupport;
	
	public HighVoltagePole(ExtraEffectType ofType) {
		super(ofType);
		// Sides
		setSides(new SideFace[] { 
			new SideFace(this, Assets.getInstance().highVoltagePoleLongSide, Assets.getInstance().highVoltagePoleLongSideShadow, -29, 4.5f, 29, 4.5f, 63), 
			new SideFace(this, Assets.getInstance().highVoltagePoleShortSide, Assets.getInstance().highVoltagePoleShortSideShadow, 7, 4.5f, 7, -4.5f, 63),
			new SideFace(this, Assets.getInstance().highVoltagePoleLongSide, Assets.getInstance().highVoltagePoleLongSideShadow, 29, -4.5f, -29, -4.5f, 63), 
			new SideFace(this, Assets.getInstance().highVoltagePoleShortSide, Assets.getInstance().highVoltagePoleShortSideShadow, -7, -4.5f, -7, 4.5f, 63) });
		// Shadows
		setShadows(new ShadowSegment[] { new ShadowSegment(this), new ShadowSegment(this), new ShadowSegment(this), new ShadowSegment(this) });
		
		mWiredPoleSupport = new WireSupport(this);
		
		setRenderMask(24);
	}
	
	@Override
	public void update(float delta) {
	}

	@Override
	public void setPlaying(boolean playing) {
		// The playing flag itself is neither stored nor passed on; the helper is only told that
		// the state changed.
		mWiredPoleSupport.onPlayingChanged();
	}
	
	@Override
	public void updateBounds() {
		super.updateBounds();
		mWiredPoleSupport.updateBounds();
	}
	
	@Override
	public void drawMain(RenderContext context) {
		context.beginDefault();
		
		// Draw the wires that start at this pole
		for (int i = 0; i < getWires().size(); i++) {
			WireConnection wire = getWires().get(i);
			// Only the source end draws a wire, so a wire linking two poles is drawn once rather
			// than by both hosts.
			if (wire.source == this) {
				// draw inner wire at offset 41
				MeshUtil.drawMesh(context.getBatch(), 0, -41, wire.vertices, Assets.getInstance().highVoltagePoleWire);
				// draw outer wire at offset 55
				MeshUtil.drawMesh(context.getBatch(), 0,-55, wire.vertices, Assets.getInstance().highVoltagePoleWire);
			}
		}
		
		drawSides(context);
	}

	@Override
	public void drawOverlay(RenderContext context) {
		context.beginShadows();
		drawShadows(context);
		
		if (context.isLightPass()) {
			context.beginDefault();
			context.beginLights();
			
			// Render wires
			float wiredSmall = context.getCamera().getZoom() * 41;
			float wiredLarge = context.getCamera().getZoom() * 55;
			for (int i = 0; i < getWires().size(); i++) {
				WireConnection wire = getWires().get(i);
				if (wire.source == this) {
					// draw inner wire at offset 41
					MeshUtil.drawMesh(context.getBatch(), wiredSmall, 0, wire.vertices, Assets.getInstance().highVoltagePoleWire);
					// draw outer wire at offset 55
					MeshUtil.drawMesh(context.getBatch(), wiredLarge, 0, wire.vertices, Assets.getInstance().highVoltagePoleWire);
				}
			}
		}		
	}
	
	@Override
	public void saveState(DefaultMap map) {
		super.saveState(map);
		// Wire state goes into the same map after the base fields, and loadState and readState
		// read it back in the same order.
		mWiredPoleSupport.saveState(map);
	}

	@Override
	public void loadState(DynamicMap<Integer> fileMap, DefaultMap defaultMap) {
		super.loadState(fileMap, defaultMap);
		mWiredPoleSupport.loadState(fileMap, defaultMap);
	}

	@Override
	public void readState(DynamicMap<Integer> fileMap) {
		super.readState(fileMap);
		mWiredPoleSupport.readState(fileMap);
	}
	
	@Override
	public void getAngleRadians() {
		super.getAngleRadians();
		// Base angle handling runs first, then the wire helper is refreshed.
		mWiredPoleSupport.refresh();
	}
	
	@Override
	public int getFilterMask() {
		// Adds this pole's wire flag to the base mask; a base mask of 8, for example, yields 8 |
		// 32 = 40.
		return super.getFilterMask() | getWireFlags();
	}
	
	@Override
	public int getWireFlags() {
		return 32; 
	}

	@Override
	public void addWire(WireHost with) {
		mWiredPoleSupport.addWire(with);
	}
	
	@Override
	public void updateBounds2() {
		// Bounds for the pole itself
		float minX = getX() - 250f;
		float maxX = getX() + 250f;
		float minY = getY() - 100;
		float maxY = getY() + 10;
		// Apply wires
		for (int i = 0; i < getWires().size(); i++) {
			WireConnection wire = getWires().get(i);
	        // Offset of the wire at the pole, from the angle towards the other end
			computeWireOffset((tempVector.a((Vector2)wire.getOtherEnd(this)).b(this)).g(), tempVector);
			// The source end builds the strip from +offset to -offset and extends the box; the
			// target end builds it reversed and leaves the box alone, since the source's box
			// covers the span.
			if (wire.source == this) {
				MeshUtil.updateLine(Color.c, Assets.getInstance().highVoltagePoleWire, wire.vertices, getX() + tempVector.x, getY() + tempVector.y, getX() - tempVector.x, getY() - tempVector.y);
				// Include the other end of the wire
				minX = Math.min(minX, ((Vector2)wire.target).x - 30f);
				maxX = Math.max(maxX, ((Vector2)wire.target).x + 30f);
				minY = Math.min(minY, ((Vector2)wire.target).y - 70f);
				maxY = Math.max(maxY, ((Vector2)wire.target).y + 20f);
			} else {
				MeshUtil.updateLineReversed(Color.c, Assets.getInstance().highVoltagePoleWire, wire.vertices, getX() - tempVector.x, getY() - tempVector.y, getX() + tempVector.x, getY() + tempVector.y);
			}
		}
		mBoundingBox.set(minX, minY, maxX - minX, maxY - minY);
	}
	
	/**
	 * Compute the offset at which the wire should go given the angle of the wire
	 * at the pole.
	 */
	private void computeWireOffset(float angle, Vector2 tempVector) {
		// Compares the wire angle with the pole angle plus 90 degrees; within a quarter turn
		// either way the 18-unit offset follows the pole's angle, otherwise it is turned by pi
		// radians to the opposite side.
		float angleDiff = AngleUtil.difference(angle, getAngle2() + 90);
		if (Math.abs(angleDiff) < 90) {
			tempVector.a(18, 0).g(getAngleRadians2());
		} else {
			// Divert!
			tempVector.a(18, 0).g(getAngleRadians2() + 3.1415927f);
		}
	}

	@Override
	public List<WireConnection> getWires() {
		return mWiredPoleSupport.getWires();
	}
	
	@Override
	public BoundingBox getBoundingBox() {
		// Returns the inherited box field, the one updateBounds2 sets.
		return mBoundingBox;
	}

}
