/*
 * Defines a placeable signal head: a stack of frame segments, one per unit of height, with an
 * optional light drawn over each segment. A fixed palette supplies its body colour, and
 * SignalVariant supplies the textures. reset rebuilds the bounds and the two cached quads from
 * position, variant width and angle, and the angle handle calls reset whenever it turns. onTouchUp
 * draws those quads once per segment, shifted down 7 units each time. It recomputes the shaded
 * colour and which lights are lit only when the environment count differs from shadowPointer. link
 * reads the state from a map under the keys "v", "a", "c" and "h", and restore writes it back
 * under the same keys.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import app.collect2.StrictMap;
import app.collect2.TypedMap;
import app.trafficlight.Palette;
import app.game.Catalog;
import app.game.GameMath;
import app.ingame.MeshDrawer;
import app.traffic.DrawContext;
import app.ui.selection.Identifiable;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import colors.ColorEntry;
import se.nornevan.software.trafficbuilder.model.extra.DirectionIndicator;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.Bounds;

public class SignalHead extends TrafficElement {

  private static final Vector2 scratchVector = new Vector2();
  private static final Color highlightColor = Palette.colorFromBytes(255, 249, 226, 255);

  /**
   * Palette entries carry ids 1 to 8, and link looks up the stored "c" id among these entries and
   * DrawContext.presetStyles.
   */
  public static final ColorEntry[] colorPalette = new ColorEntry[] {
      new ColorEntry(Color.WHITE , 1),
      new ColorEntry(Palette.colorFromBytes(219, 219, 219, 255), 2),
      new ColorEntry(Palette.colorFromBytes(188, 188, 188, 255), 3),
      new ColorEntry(Palette.colorFromBytes(119, 119, 119, 255), 4),

      new ColorEntry(Palette.colorFromBytes(246, 238, 227, 255), 5),
      new ColorEntry(Palette.colorFromBytes(205, 191, 178, 255), 6),
      new ColorEntry(Palette.colorFromBytes(166, 156, 146, 255), 7),
      new ColorEntry(Palette.colorFromBytes(105, 87, 85, 255), 8),
  };

  public static class SignalVariant implements Identifiable {
    public static final Color amberColor = new Color(1.0f, 0.85f, 0, 1);

    private final int id;
    private final Image image;
    private final TextureRegion frameRegion;
    private final TextureRegion lightRegion;
    /**
     * Pixel width of the variant; reset uses it for the bounding box and, halved with integer
     * division, for the quad's half-width (11 gives 5).
     */
    private final int width;

    public SignalVariant(int id, TextureRegion imageRegion, TextureRegion frameRegion, TextureRegion lightRegion, int pixWidth) {
      this.id = id;
      this.image = new Image(imageRegion);
      this.image.setScale(1f);
      this.frameRegion = frameRegion;
      this.lightRegion = lightRegion;
      this.width = pixWidth;
    }

    @Override
    public int getId() {
      return id;
    }

    public Image getImage() {
      return image;
    }
  }

  private SignalVariant variant = Catalog.getInstance().signals[0];
  private int height = 0;
  private float[] lightOffset;
  /**
   * lightOffset and lightOn both have one slot per segment, so their lengths always equal height
   * once setHeight has run.
   */
  private boolean[] lightOn;

  private ColorEntry color = colorPalette[0];
  private final Color shadedColor = new Color();
  private final Vector2 shadowVector = new Vector2();
  private final float[] frameOverVert = MeshDrawer.newBatchBuffer();
  private final float[] lightVert = MeshDrawer.newBatchBuffer();
  /**
   * Holds the environment count seen when shadedColor and lightOn were last computed. reset,
   * setColor and setPlaying set it to -1 so the comparison in onTouchUp is redone.
   */
  private int shadowPointer = -1;

  private final DirectionIndicator angleVector = new DirectionIndicator(this) {
    @Override
    protected void onAngleChanged(float angle) {
      // Rebuilds the quads whenever the handle turns, because their corners depend on the angle.
      SignalHead.this.reset();
    }
  };

  public SignalHead(ExtraContext context) {
    super(context);

    // height starts at 0, so this call always allocates the light arrays and runs the first reset.
    this.setHeight(1);

    setEditorPoints(this);
    setExtraPoints(angleVector);
    setRenderMask(1 << 4);
  }

  @Override
  public Bounds getBounds() {
    return this.mBoundingBox;
  }

  @Override
  public void onLinked(TrafficElement other) {
    super.onLinked(other);

    // Copies variant, height, colour and angle from another signal head. setHeight and the angle
    // change both trigger a reset.
    if (other instanceof SignalHead) {
      SignalHead t = (SignalHead)other;

      this.setVariant(t.variant);
      this.setHeight(t.height);
      this.setColor(t.color);
      this.angleVector.setAngleRad(t.angleVector.getAngleRad());
    }
  }

  @Override
  public void onTouchUp(DrawContext context) {
    // Shading and light states are refreshed only when the environment count has moved since the
    // last refresh, not on every draw.
    boolean requestRead = context.getEnvironment().isDifferentFrom(this.shadowPointer);
    if (requestRead) {
      context.getEnvironment().drawBand(context.getEnvironment().computeDrag(this.shadowVector), this.color.getColor(), this.shadedColor);
      this.shadowPointer = context.getEnvironment().getCount();

      for (int i=0; i<this.lightOn.length; i++) {
        float lOffset = this.lightOffset[i];
        // A light is lit only if its offset is non-zero and the context reports that offset as out
        // of range.
        this.lightOn[i] = lOffset != 0F && !context.isInRange(lOffset);
      }
    }

    context.setTintedColor(this.shadedColor);

    // Segment i is drawn i*7 units lower, matching the 7-unit height of the quad built in reset.
    for (int i=0; i<this.lightOn.length; i++) {
      MeshDrawer.drawVerticesShifted(context.getBatch(),
          0f, -7 * i,
          this.frameOverVert, this.variant.frameRegion
      );
    }

    if (this.variant.lightRegion != null) {
      context.getBatch().setColor(highlightColor);

      for (int i=0; i<this.lightOn.length; i++) {
        if (this.lightOn[i]) {
          MeshDrawer.drawVerticesShifted(context.getBatch(),
              0f, -7 * i,
              this.lightVert, this.variant.lightRegion);
        }
      }
    }
  }

  @Override
  public void setDepth(float depth) {
  }

  @Override
  public void link(StrictMap context, TypedMap map) {
    super.link(context, map);

    // Missing keys fall back to the current variant id, colour id, a zero angle and a height of 1.
    this.variant = (SignalVariant) GameMath.findByIdArray(Catalog.getInstance().signals,
        map.getIntOr("v", this.variant.getId()));

    // rotateRad adds the stored angle to the current angle rather than replacing it.
    this.angleVector.rotateRad(map.getFloatOr("a", 0));
    this.color = ColorEntry.findById(
        colorPalette, DrawContext.presetStyles, map.getIntOr("c", color.getId()));
    this.setHeight(map.getIntOr("h", 1));

    // setHeight resets only when the height changes, so this reset is still needed to rebuild the
    // quads for a new variant or angle.
    this.reset();
  }

  @Override
  public void restore(TypedMap map) {
    super.restore(map);
    map.putLogged("a", this.angleVector.getAngleRad());
    map.putLogged("v", this.variant.getId());
    // Height is written only when it differs from 1, the same default that link uses when "h" is
    // absent.
    map.putIfChanged("h", this.height, 1);
    map.putLogged("c", this.color.getId());
  }

  @Override
  public void reset() {
    super.reset();
    this.angleVector.updatePosition();

    // The box spans the variant width on each side of x, and its height grows by 8 per segment.
    // For example, width 10 and height 2 give x-10 to x+10, and a span of 56 starting at y-36.
    this.mBoundingBox.setBounds(
        this.x - this.variant.width,
        this.y - 20 - this.height * 8,
        this.variant.width * 2,
        this.height * 8 + 40
    );

    // ov is half the width along the rotated axis. The quad runs from (x,y)+ov to (x,y)-ov and
    // then 7 units down, giving one segment's strip.
    Vector2 ov = scratchVector
        .set(0, this.variant.width / 2)
        .rotateRad(this.angleVector.getAngleRad());
    Color c = Color.WHITE;

    MeshDrawer.fillQuad(c, this.variant.frameRegion, this.frameOverVert,
        this.x + ov.x, this.y + ov.y,
        this.x - ov.x, this.y - ov.y,
        this.x - ov.x, this.y - ov.y - 7,
        this.x + ov.x, this.y + ov.y - 7);

    if (this.variant.lightRegion != null) {
      MeshDrawer.fillQuad(c, this.variant.lightRegion, this.lightVert,
          this.x + ov.x, this.y + ov.y,
          this.x - ov.x, this.y - ov.y,
          this.x - ov.x, this.y - ov.y - 7,
          this.x + ov.x, this.y + ov.y - 7);
    }

    // Unit vector along the current angle, passed to computeDrag when the shading is recomputed.
    this.shadowVector.set(1, 0).rotateRad(this.angleVector.getAngleRad());
    this.shadowPointer = -1;
  }

  @Override
  public void setPlaying(boolean playing) {
    this.shadowPointer = -1;
  }

  public ColorEntry getColor() {
    return this.color;
  }

  public SignalVariant getVariant() {
    return this.variant;
  }

  public void setVariantId(int id) {
    this.setVariant((SignalVariant) GameMath.findByIdArray(Catalog.getInstance().signals, id));
  }

  public void setVariant(SignalVariant variant) {
    // Only stores the variant; the bounds and quads reflect it after the next reset.
    this.variant = variant;
  }

  public void setHeight(int height) {
    if (this.height != height) {
      this.lightOffset = new float[height];
      this.lightOn = new boolean[height];
      for (int i=0; i<this.lightOffset.length; i++) {
        // A zero offset keeps that light switched off
        this.lightOffset[i] = GameMath.randomFloat() > 0.7f ? 0f : GameMath.randomFloat() * 2 - 1;
      }

      this.height = height;
      this.reset();
    }
  }

  public int getHeight() {
    return this.height;
  }

  public void setColor(ColorEntry c) {
    // Forces the shaded colour to be recomputed from the new colour on the next draw.
    this.shadowPointer = -1;
    this.color = c;
  }

  public Vector2 setAngle(float v) {
    // Calling reset on the handle after setting the angle updates its state.
    this.angleVector.setAngle(v);
    this.angleVector.reset();
    return this;
  }

}
