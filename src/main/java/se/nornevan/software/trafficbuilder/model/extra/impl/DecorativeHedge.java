/*
 * Builds a low hedge on Block3D with a fixed roof height of 4.5. updateGeometry fills a roof quad
 * and two wall quads. The walls meet at the corner with the largest y and run to its two
 * neighbours, as given by offsetCorner. updateLighting shades the base colour with the side
 * shadows from the superclass to get the two wall colours that drawSides uses. drawAbove draws the
 * base, plus the shadow during the shadow pass, and selection draws the whole body.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.Color;

import se.nornevan.software.trafficbuilder.model.RenderContext;
import se.nornevan.software.trafficbuilder.model.colors.BuildingColor;
import se.nornevan.software.trafficbuilder.model.environment.Environment;
import se.nornevan.software.trafficbuilder.model.extra.ExtraEffectType;
import se.nornevan.software.trafficbuilder.model.logic.ColorUtil;
import se.nornevan.software.trafficbuilder.model.logic.EditorVector2;
import se.nornevan.software.trafficbuilder.view.render.MeshUtil;
import se.nornevan.software.trafficbuilder.view.render.assets.Assets;

/** Represents a simple hedge. */
public class DecorativeHedge extends Block3D {
	
	/**
	 * Its base colour is shaded to colour the walls, and its roof colour fills the roof quad.
	 */
	private BuildingColor mColor = new BuildingColor(2, ColorUtil.fromRgba(0x5C, 0x79, 0x4D, 0xFF));
	
	/** Color of the two sides. */
	private Color mSide1Color = new Color(), mSide2Color = new Color();
	/** Roof vertices. */
	private final float[] mVertsRoof = MeshUtil.createVertices();
	/** Side wall vertices. */
	private final float[] mVertsWall1 = MeshUtil.createVertices(), mVertsWall2 = MeshUtil.createVertices();
	
	public DecorativeHedge(ExtraEffectType effect) {
		super(effect);
		setRenderMask(6);
		
		setBounds(0, 0, 9, 50);
	}
	
	@Override
	public void drawAbove(RenderContext context) {
		drawBase(context);

		// The shadow is drawn only in the shadow pass; other passes draw just the base.
		if (context.isShadowPass()) {
			drawShadow(context, true);
		}
	}
	
	@Override
	public void drawSelection(RenderContext context) {
		drawBody(context);
	}
	
	@Override
	protected void drawSides(RenderContext context) {
		context.setColor(mSide1Color);
		MeshUtil.drawVertices(context.getBatch(), 0, 0, mVertsWall1, Assets.get().fillTexture);
		context.setColor(mSide2Color);
		MeshUtil.drawVertices(context.getBatch(), 0, 0, mVertsWall2, Assets.get().fillTexture);
	}
	
	@Override
	protected void drawRoof(RenderContext context) {
		context.setColor(mColor.getRoofColor());
		MeshUtil.drawVertices(context.getBatch(), 0, 0, mVertsRoof, Assets.get().fillTexture);
	}
	
	@Override
	protected void updateGeometry() {
		super.updateGeometry();
		
		// Every raised point is the ground point with roofY subtracted from y; a corner at y = 50
		// puts its roof at y = 45.5.
		float roofY = getRoofHeight();
		
		MeshUtil.fillQuad(Color.c, Assets.get().fillTexture, mVertsRoof,
				mCorner1.x, mCorner1.y - roofY,
				mCorner2.x, mCorner2.y - roofY, 
				mCorner3.x, mCorner3.y - roofY,
				mCorner4.x, mCorner4.y - roofY);
		
		// Find corner with largest y value
		EditorVector2 side1Point = mCorner4;
		// Checks run from corner 4 down to corner 1 using a strict >, so on a tie the corner
		// checked first wins; for example, corner 4 is kept over corner 3.
		if (mCorner3.y > side1Point.y) {
			side1Point = mCorner3;
		}
		if (mCorner2.y > side1Point.y) {
			side1Point = mCorner2;
		}
		if (mCorner1.y > side1Point.y) {
			side1Point = mCorner1;
		}
		
		// Both walls share the edge at side1Point, and each one ends at a different neighbouring
		// corner.
		EditorVector2 side2Point = offsetCorner(side1Point, -1);
		EditorVector2 side3Point = offsetCorner(side1Point, 1);
		
		// Each wall's bottom edge is on the ground and its top edge is the same two points raised
		// by roofY.
		MeshUtil.fillQuad(Color.c, Assets.get().fillTexture, mVertsWall1,
				side1Point.x, side1Point.y,
				side2Point.x, side2Point.y, 
				side2Point.x, side2Point.y - roofY,
				side1Point.x, side1Point.y - roofY);

		MeshUtil.fillQuad(Color.c, Assets.get().fillTexture, mVertsWall2,
				side1Point.x, side1Point.y,
				side3Point.x, side3Point.y, 
				side3Point.x, side3Point.y - roofY,
				side1Point.x, side1Point.y - roofY);
	}
	
	@Override
	protected void updateLighting(Environment environment) {
		super.updateLighting(environment);
		
		// This relies on super.updateLighting having already set mSide1Shadow and mSide2Shadow, so
		// the super call must come first.
		ColorUtil.shade(mColor.getBaseColor(), mSide1Shadow, mSide1Color);
		ColorUtil.shade(mColor.getBaseColor(), mSide2Shadow, mSide2Color);
	}
	
	@Override
	public float getRoofHeight() {
		return 4.5f;
	}
	
	@Override
	protected boolean hasRoof() {
		return true;
	}
	
}
