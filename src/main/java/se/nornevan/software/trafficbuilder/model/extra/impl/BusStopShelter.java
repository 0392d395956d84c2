/*
 * Describes a fixed-size bus stop shelter as a textured 3D box: a grey roof on top and two visible
 * walls that share the third corner. `updateVertices` rebuilds the three meshes from the inherited
 * corners at a fixed height of 7. `updateShadowState` recomputes the two wall colours. `drawWalls`
 * and `drawRoof` then paint those meshes with those colours.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import se.nornevan.software.trafficbuilder.model.RenderContext;
import se.nornevan.software.trafficbuilder.model.color.BuildingColor;
import se.nornevan.software.trafficbuilder.model.environment.Environment;
import se.nornevan.software.trafficbuilder.model.extra.ExtraEffectType;
import se.nornevan.software.trafficbuilder.model.logic.ColorUtil;
import se.nornevan.software.trafficbuilder.model.logic.EditorVector2;
import se.nornevan.software.trafficbuilder.view.render.MeshUtil;
import se.nornevan.software.trafficbuilder.view.render.assets.Assets;

public class BusStopShelter extends Block3D {
	
	/**
	 * Single colour source: the roof uses its roof colour, and both walls are derived from its
	 * base colour in `updateShadowState`.
	 */
	private BuildingColor mColor = new BuildingColor(-1, ColorUtil.fromRgba(70, 70, 70, 255));
	private Color mSide1Color = new Color();
	private Color mSide2Color = new Color();
	
	// Used exclusively by this building type
	private final float[] mVertsRoof;
	private final float[] mVertsWall1;
	private final float[] mVertsWall2;
	
	public BusStopShelter(ExtraEffectType type) {
		super(type);
		mVertsRoof = MeshUtil.newVerts();
		mVertsWall1 = MeshUtil.newVerts();
		mVertsWall2 = MeshUtil.newVerts();
		
		// Shadow side numbers stay fixed at 1 and 2 here, unlike `ContainerStack`, which
		// recomputes them from its lowest corner.
		mForcedTopShadow = true;
		mForcedShadowSide1 = 1;
		mForcedShadowSide2 = 2;
		
		// Specify preset bounds
		mCorner1.a(-30, -8);
		mCorner2.a(30, -8);
		mCorner3.a(30, 8);
		mCorner4.a(-30, 8);
		
		setEditorPoints(new EditorVector2[]{this, mAngleRotationVector});
		setRenderMask(24);
	}
	
	@Override
	public void drawOverlay(RenderContext rc) {
		// The base is drawn before the shadow so the shadow lands on top of it, and the shadow is
		// skipped entirely when the render context disables shadows.
		drawBase(rc);
		if(rc.isShadowEnabled()) {
			drawShadow(rc, false);
		}
	}
	
	@Override
	public void drawMain(RenderContext rc) {
		drawBody(rc);	
	}
	
	@Override
	protected void drawWalls(RenderContext rc) {
		// Draw wall 1
		rc.setColor(mSide1Color);
		MeshUtil.drawVerts(rc.getBatch(), 0, 0, mVertsWall1, Assets.get().wall1Texture);
		rc.setColor(mSide2Color);
		MeshUtil.drawVerts(rc.getBatch(), 0, 0, mVertsWall2, Assets.get().wall2Texture);
	}
	
	@Override
	protected void drawRoof(RenderContext rc) {
		rc.setColor(mColor.getRoofColor());
		MeshUtil.drawVerts(rc.getBatch(), 0, 0, mVertsRoof, Assets.get().roofTexture);
	}
	
	@Override
	protected void updateVertices() {
		// Update basic box info
		super.updateVertices();
		
		// This is where we compute the mesh for this item.
		float side_h = getHeight();

		// The roof
		MeshUtil.fillQuad(Color.c, Assets.get().roofTexture, mVertsRoof,
				mCorner1.x, mCorner1.y - side_h,
				mCorner2.x, mCorner2.y - side_h,
				mCorner3.x, mCorner3.y - side_h,
				mCorner4.x, mCorner4.y - side_h
		);
		
		// Wall 1 runs from corner 3 to corner 4 and rises by `side_h`. With the preset corners
		// that is the 60-wide face along y = 8, reaching up to y = 1.
		MeshUtil.fillQuad(Color.c, Assets.get().wall1Texture, mVertsWall1,
				mCorner3.x, mCorner3.y,
				mCorner4.x, mCorner4.y,
				mCorner4.x, mCorner4.y - side_h,
				mCorner3.x, mCorner3.y - side_h
		);
		
		// Wall 2 shares corner 3 with wall 1 and runs to corner 2. With the preset corners that is
		// the 16-wide face along x = 30.
		MeshUtil.fillQuad(Color.c, Assets.get().wall2Texture, mVertsWall2,
				mCorner3.x, mCorner3.y,
				mCorner2.x, mCorner2.y,
				mCorner2.x, mCorner2.y - side_h,
				mCorner3.x, mCorner3.y - side_h
		);
	}
	
	@Override
	protected void updateShadowState(Environment environment) {
		super.updateShadowState(environment);
		// Runs after the inherited update, so the wall colours use `mSide1Shadow` and
		// `mSide2Shadow` as that update leaves them.
		ColorUtil.applyShadow(mColor.getBaseColor(), mSide1Shadow, mSide1Color);
		ColorUtil.applyShadow(mColor.getBaseColor(), mSide2Shadow, mSide2Color);
	}
	
	@Override
	protected TextureRegion getShadowTexture1() {
		// Shadow side 1 takes the wall 2 texture, and shadow side 2 takes the wall 1 texture.
		return Assets.get().wall2Texture;
	}
	
	@Override
	protected TextureRegion getShadowTexture2() {
		return Assets.get().wall1Texture;
	}
	
	@Override
	protected TextureRegion getShadowTopTexture() {
		return Assets.get().roofTexture;
	}
	
	@Override
	public float getHeight() {
		// Fixed height, used by `updateVertices` to lift the roof and the wall tops by 7.
		return 7;
	}
	
	@Override
	protected boolean isTopShadowed() {
		return true;
	}
}
