/*
 * Draws a straight fence between the element's own position and a second end point, built from a
 * catalog variant that supplies textures, thickness and tiling. reset() is the single place that
 * rebuilds geometry: it computes the texture repeat u2, fills the side and top vertex buffers and
 * the padded bounding box, and both end points route back to it. The side shadow is built lazily
 * in updateShadow, only when the environment's count changes. link/restore persist the variant id
 * and the second end point under the keys "f", "ox" and "oy".
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.collect2.StrictMap;
import app.collect2.TypedMap;
import app.game.Catalog;
import app.game.GameMath;
import app.ingame.MeshDrawer;
import app.traffic.DrawContext;
import app.ui.selection.Identifiable;

import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.Bounds;

public class Fence extends TrafficElement {

  /**
   * One scratch vector shared by every fence and used only inside reset(); its contents mean
   * nothing between calls.
   */
  private static final Vector2 scratchVector = new Vector2();

  /**
   * Catalog entry for one fence look; fences hold a reference to it and look it up again by id in
   * setVariantId and link.
   */
  public static class FenceVariant implements Identifiable {
    private final int id;

    private final Image image;

    private final TextureRegion topTexture, sideTexture;
    private final int thickness;
    private final float tileOffset;
    private final float length;
    private final DrawContext.ColorStyle colorSource;
    private final boolean tiled;
    private final float tileLength;

    public FenceVariant(int id, TextureRegion image, TextureRegion topTexture, TextureRegion sideTexture,
                        int thickness, int tileOffset, float length, DrawContext.ColorStyle colorSource,
                        boolean tiled, float tileLength) {
      this.id = id;

      this.image = new Image(image);
      // Only the preview image is scaled up; the textures used for the mesh are stored unscaled.
      this.image.setScale(1.4f);

      this.topTexture = topTexture;
      this.sideTexture = sideTexture;
      this.thickness = thickness;
      // Converted to texture-repeat units, so an offset of 16 becomes 0.5, which reset() adds to
      // u2 for tiled variants.
      this.tileOffset = tileOffset / 32f;
      this.length = length;
      this.colorSource = colorSource;
      this.tiled = tiled;
      this.tileLength = tileLength;
    }

    public Image getImage() {
      return image;
    }

    public Color getColor() {
      return colorSource.getColor();
    }

    @Override
    public int getId() {
      return id;
    }
  }

  /**
   * Right-hand U coordinate shared by the side, top and shadow quads, i.e. how many times the
   * texture repeats along the fence; set in reset().
   */
  private float u2;

  private final float[] sideVert = MeshDrawer.newBatchBuffer();
  private final float[] topVert = MeshDrawer.newBatchBuffer();

  // filled only in updateShadow(), but we store the vert here so we can reuse it
  private final float[] shadowVert = MeshDrawer.newBatchBuffer();

  /**
   * Defaults to the first catalog barrier so reset() has textures before link or setVariantId is
   * ever called.
   */
  private FenceVariant variant = Catalog.getInstance().barriers[0];

  /**
   * Environment count that shadowVert was built for; -1 means the buffer does not match the
   * current geometry.
   */
  private int shadowId = -1;

  // the second end point of the fence
  private final CornerOwnedPoint otherPoint = new CornerOwnedPoint() {
    @Override
    public TrafficElement getOwner() {
      return Fence.this;
    }

    // Forwarding to the fence means any reset of this end point rebuilds the whole fence mesh and
    // bounds.
    @Override
    public void reset() {
      Fence.this.reset();
    }
  };

  /**
   * Builds a quad from the fence line pushed along +x by thickness times the environment scale,
   * e.g. thickness 6 at scale 2 gives a 12-unit shadow. It reuses u2 from reset(), so it must run
   * after reset() for the current geometry.
   */
  private void updateShadow(WeatherEffect environment) {
    shadowId = environment.getCount();

    if (variant.sideTexture != null) {
      // prepare the side shadow
      float shadowLength = variant.thickness * environment.getScale();
      MeshDrawer.fillQuadUv(
          Color.WHITE,
          variant.sideTexture,
          shadowVert,

          getX(), getY(),
          otherPoint.x, otherPoint.y,
          otherPoint.x + shadowLength, otherPoint.y,
          getX() + shadowLength, getY(),

          0, variant.sideTexture.getV(),
          u2, variant.sideTexture.getV(),
          u2, variant.sideTexture.getV2(),
          0, variant.sideTexture.getV2()
      );
    }
  }

  @Override
  public void onLinked(TrafficElement source) {
    super.onLinked(source);

    // Another fence as source gives this one its variant and the same end-point offset: a source
    // at (10,10) ending at (60,10) has offset (50,0), so this fence at (100,0) ends at (150,0).
    if (source instanceof Fence) {
      // copy the variant
      Fence fence = (Fence) source;
      setVariantId(fence.getVariantId());

      // keep the same offset to the other end point
      this.otherPoint.set(fence.otherPoint.x - source.x, fence.otherPoint.y - source.y).add(this.x, this.y);
    }
  }

  @Override
  public Bounds getBounds() {
    return mBoundingBox;
  }

  @Override
  public void onDragStart(DrawContext context) {
    // Variants with a side texture only draw their shadow here, and only during the outer shadow
    // pass, rebuilding it when the environment has changed. Variants without one draw their flat
    // top strip here instead.
    if (variant.sideTexture != null) {
      // only check for environment change here
      if (context.isOuterShadow()) {
        if (context.getEnvironment().isDifferentFrom(shadowId)) {
          updateShadow(context.getEnvironment());
        }
        context.applyOuterShadowColor();
        MeshDrawer.drawVerticesShifted(context.getBatch(), 0, 0, shadowVert, variant.sideTexture);
      }
    } else {
      // top we're just drawing always
      context.applyStyle(variant.colorSource);
      MeshDrawer.drawVerticesShifted(context.getBatch(), 0, 0, topVert, variant.topTexture);
    }
  }

  @Override
  public void setDepth(float dt) {
  }

  /**
   * Only variants with a side texture draw in this pass, side first and then top, so the top strip
   * lands over the wall.
   */
  @Override
  public void onDragEnd(DrawContext context) {
    if (variant.sideTexture != null) {
      // draw them both
      context.applyStyle(variant.colorSource);
      MeshDrawer.drawVerticesShifted(context.getBatch(), 0, 0, sideVert, variant.sideTexture);
      MeshDrawer.drawVerticesShifted(context.getBatch(), 0, 0, topVert, variant.topTexture);
    }
  }

  public int getVariantId() {
    return variant.getId();
  }

  public void setVariantId(int id) {
    // Looks the variant up by id in the catalog barriers; geometry is not rebuilt here, so callers
    // that change the variant of a placed fence need reset() afterwards.
    this.variant = (FenceVariant) GameMath.findByIdArray(Catalog.getInstance().barriers, id);
  }

  @Override
  public void setPlaying(boolean playing) {
  }

  @Override
  public void link(StrictMap map, TypedMap attrib) {
    super.link(map, attrib);

    // A missing "f" keeps the current variant, and a missing end point defaults to 50 units to the
    // right of the fence. reset() runs last so the mesh matches the loaded values.
    variant = (FenceVariant) GameMath.findByIdArray(Catalog.getInstance().barriers,
        attrib.getIntOr("f", variant.getId()));
    otherPoint.set(
        attrib.getFloatOr("ox", getX() + 50),
        attrib.getFloatOr("oy", getY())
    );
    reset();
  }

  @Override
  public void restore(TypedMap attrib) {
    super.restore(attrib);

    // Writes the same keys that link() reads, so a saved fence reloads with the same variant and
    // end point.
    attrib.putLogged("ox", otherPoint.x);
    attrib.putLogged("oy", otherPoint.y);
    attrib.putLogged("f", variant.getId());
  }

  /**
   * For tiled variants u2 rounds up to whole tiles plus the offset, so the texture ends on a tile
   * edge. With length 100, tileLength 32 and offset 0.5, ceil(99/32)=4 gives u2=4.5. The -1 gives
   * a one-unit slack, so length 65 still gives 2 tiles rather than 3. Non-tiled variants stretch
   * instead: 100/32 gives 3.125.
   */
  @Override
  public void reset() {
    super.reset();

    // how long are we?
    if (variant.tiled) {
      // we're a tiled variant, so we take the max tiles
      u2 = variant.tileOffset + (int) Math.ceil((scratchVector.set(otherPoint).sub(this).len() - 1f) / variant.tileLength);
    } else {
      // standard variant
      u2 = scratchVector.set(otherPoint).sub(this).len() / variant.tileLength;
    }

    // main side, if side texture exist
    if (variant.sideTexture != null) {
      // The wall quad runs from the base line up by thickness (negative y), with U going from 0 to
      // u2 along the fence.
      MeshDrawer.fillQuadUv(
          Color.WHITE,
          variant.sideTexture,
          sideVert,

          getX(), getY(),
          otherPoint.x, otherPoint.y,
          otherPoint.x, otherPoint.y - variant.thickness,
          getX(), getY() - variant.thickness,

          0, variant.sideTexture.getV(),
          u2, variant.sideTexture.getV(),
          u2, variant.sideTexture.getV2(),
          0, variant.sideTexture.getV2()
      );
    }

    // LONG SIDE
    // get a perpendicular vector to move in to get the coords for the top texture
    Vector2 transform = scratchVector;
    // Direction of the fence, turned 90 degrees and cut to half the variant length, so the top
    // strip is variant.length wide and centred on the fence line. A length of 10 gives 5 units on
    // each side.
    transform.set(otherPoint).sub(this);
    transform.setLength(variant.length / 2f).rotate(90f);

    // The top strip sits at the height of the wall's upper edge (y minus thickness).
    MeshDrawer.fillQuadUv(
        Color.WHITE,
        variant.topTexture,
        topVert,

        getX() + transform.x, getY() - variant.thickness + transform.y,
        otherPoint.x + transform.x, otherPoint.y - variant.thickness + transform.y,
        otherPoint.x - transform.x, otherPoint.y - variant.thickness - transform.y,
        getX() - transform.x, getY() - variant.thickness - transform.y,

        0, variant.topTexture.getV(),
        u2, variant.topTexture.getV(),
        u2, variant.topTexture.getV2(),
        0, variant.topTexture.getV2()
    );

    // The geometry just changed, so the recorded environment count no longer describes shadowVert.
    shadowId = -1;

    // Axis-aligned box around both end points with 20 units of padding on every side.
    mBoundingBox.setCorners(
        Math.min(x, otherPoint.x) - 20,
        Math.min(y, otherPoint.y) - 20,
        Math.max(x, otherPoint.x) + 20,
        Math.max(y, otherPoint.y) + 20
    );
  }

  /**
   * The second end point starts at (50,0); link() later places it relative to the element's
   * position.
   */
  public Fence(ExtraContext context) {
    super(context);

    // default to a fence length of 50 points
    otherPoint.set(50, 0);

    // Both end points are registered, so either end can be moved and reset() rebuilds the mesh
    // each time.
    setEditorPoints(this, otherPoint);

    // what to render for
    setRenderMask(6);
  }
}
