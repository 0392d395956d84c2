/*
 * Draws a rectangular block with a flat roof and two visible walls on the four corners kept by
 * CornerShadowBody. refreshShadows fills the roof and wall vertex buffers at a fixed height of 7
 * after the base class has refreshed. computeShadows derives the wall tints by brightening the
 * base colour with the base class's side shadow values. drawBody and drawSideBody are the hooks
 * the base class calls to draw the roof and the walls, and onDrag draws the outer shadow pass.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import app.assets.GameAssets;
import app.ingame.MeshDrawer;
import colors.ColorEntry;
import app.trafficlight.Palette;
import app.traffic.DrawContext;

import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;

public class RoofedBlock extends CornerShadowBody {

  /**
   * Default base colour is a dark grey (70,70,70, opaque); both wall tints are derived from it.
   */
  private ColorEntry mColor = new ColorEntry(-1, Palette.colorFromBytes(70, 70, 70, 255));

  /**
   * Wall tints filled in place by computeShadows, so they stay in step with the current
   * environment and base colour.
   */
  private Color mSide1Color = new Color();
  private Color mSide2Color = new Color();

  private final float[] mVertsRoof = MeshDrawer.newBatchBuffer();
  private final float[] mVertsWall1 = MeshDrawer.newBatchBuffer();
  private final float[] mVertsWall2 = MeshDrawer.newBatchBuffer();

  @Override
  protected void drawBody(DrawContext context) {
    // The roof uses the base colour untinted by any shadow factor.
    context.setTintedColor(mColor.getColor());
    MeshDrawer.drawVerticesShifted(context.getBatch(), 0, 0, mVertsRoof, GameAssets.getInstance().blockTop);
  }

  @Override
  protected void computeShadows(WeatherEffect environment) {
    // The base class computes mSide1Shadow and mSide2Shadow first, and these lines depend on them.
    // Wall 1 (front) uses side 1 and wall 2 (side) uses side 2.
    super.computeShadows(environment);
    Palette.brightenColorInto(mColor.getColor(), mSide1Shadow, mSide1Color);
    Palette.brightenColorInto(mColor.getColor(), mSide2Shadow, mSide2Color);
  }

  @Override
  public void onTouchUp(DrawContext context) {
    drawBlock(context);
  }

  @Override
  public void onDrag(DrawContext context) {
    // The shadow state is refreshed before drawing so the outer shadow pass uses current data.
    updateShadow(context);
    if (context.isOuterShadow()) {
      context.applyOuterShadowColor();
      drawShadowPass(context, false);
    }
  }

  @Override
  public float getShadowHeight() {
    // Raises the roof and the tops of the walls 7 units in negative y.
    return 7f;
  }

  @Override
  protected TextureRegion getShadowRegion1() {
    return GameAssets.getInstance().blockSide;
  }

  @Override
  protected TextureRegion getShadowRegion2() {
    return GameAssets.getInstance().blockFront;
  }

  @Override
  protected TextureRegion getShadowRegionTop() {
    return GameAssets.getInstance().blockTop;
  }

  @Override
  protected boolean hasSideShadow() {
    return true;
  }

  @Override
  protected void refreshShadows() {
    // The base class may move the corners, so the block's own quads are rebuilt only after it has
    // run.
    super.refreshShadows();

    final float height = getShadowHeight();
    final Color white = Color.WHITE;

    // roof
    MeshDrawer.fillQuad(
        white,
        GameAssets.getInstance().blockTop,
        mVertsRoof,

        mCorner1.x, mCorner1.y - height,
        mCorner2.x, mCorner2.y - height,
        mCorner3.x, mCorner3.y - height,
        mCorner4.x, mCorner4.y - height
    );

    // Front wall along the corner3–corner4 edge, which is the +y edge with the default corners.
    MeshDrawer.fillQuad(
        white,
        GameAssets.getInstance().blockFront,
        mVertsWall1,

        mCorner3.x, mCorner3.y,
        mCorner4.x, mCorner4.y,
        mCorner4.x, mCorner4.y - height,
        mCorner3.x, mCorner3.y - height
    );

    // Side wall along the corner3–corner2 edge, which is the +x edge with the default corners;
    // both walls share corner3.
    MeshDrawer.fillQuad(
        white,
        GameAssets.getInstance().blockSide,
        mVertsWall2,

        mCorner3.x, mCorner3.y,
        mCorner2.x, mCorner2.y,
        mCorner2.x, mCorner2.y - height,
        mCorner3.x, mCorner3.y - height
    );
  }

  @Override
  protected void drawSideBody(DrawContext context) {
    // Each wall gets its own brightened tint from computeShadows, so the two faces read as
    // differently lit.
    context.setTintedColor(mSide1Color);
    MeshDrawer.drawVerticesShifted(context.getBatch(), 0, 0, mVertsWall1, GameAssets.getInstance().blockFront);
    context.setTintedColor(mSide2Color);
    MeshDrawer.drawVerticesShifted(context.getBatch(), 0, 0, mVertsWall2, GameAssets.getInstance().blockSide);
  }

  public RoofedBlock(ExtraContext context) {
    super(context);

    mForcedTopShadow = true;
    mForcedShadowSide1 = 1;
    mForcedShadowSide2 = 2;

    // Default footprint is 60 by 16, centred on the element, with corners listed in order around
    // the rectangle.
    mCorner1.set(-30, -8);
    mCorner2.set(30, -8);
    mCorner3.set(30, 8);
    mCorner4.set(-30, 8);

    setEditorPoints(this);
    setExtraPoints(mAngleRotationVector);

    setRenderMask(24);
  }
}
