/*
 * Draws one rotated sprite whose texture and size come from a catalogue variant and whose tint
 * comes from a colour style, or from a fixed override for variant 1. The angle handle adds each
 * rotation step to mAngle in degrees and calls reset, which moves the handle and rebuilds the
 * bounding box around the centre. Variant, angle and colour are saved under 'v', 'a' and 'c' and
 * reapplied in link, which ends with reset so the box matches the loaded variant.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import app.collect2.StrictMap;
import app.collect2.TypedMap;
import app.game.Catalog;
import app.game.GameMath;
import app.traffic.DrawContext;
import app.ui.selection.Identifiable;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import se.nornevan.software.trafficbuilder.model.extra.DirectionIndicator;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.Bounds;
import app.trafficlight.Palette;
import colors.ColorEntry;

public class RotatingObject extends TrafficElement {

	/**
	 * Its callback converts each change from radians, so a step of π/2 adds 90 to mAngle.
	 */
	private final DirectionIndicator mAngleVector;
	/**
	 * Half sizes come from integer division, e.g. width 15 gives 7; they are both the drawing
	 * origin and the box offset.
	 */
	private int mHalfWidth;
	private int mHalfHeight;
	private int mWidth;
	private int mHeight;

	private TextureRegion mTexture;
	private float mAngle = 0;

	/**
	 * Fallback until a variant is found; the constructor replaces it with id 1 when the catalogue
	 * has one.
	 */
	private Variant mVariant = Catalog.getInstance().markers[0];
	private DrawContext.ColorStyle mColor = COLOR_SET[0];

	/**
	 * Non-null only for variant 1, and then used instead of the colour style when drawing.
	 */
	private Color mOverrideColor;

	public RotatingObject(ExtraContext context) {
		super(context);
		mAngleVector = new DirectionIndicator(this) {
			@Override
			protected void onAngleChanged(float radians) {
				mAngle += Math.toDegrees(radians);
				RotatingObject.this.reset();
			}
		};
		setExtraPoints(mAngleVector);
		setVariantId(1);
		setRenderMask(2);

	}

	/**
	 * Ends any stencil, then draws the sprite centred on x, y and rotated by mAngle degrees about
	 * its centre; the variant's offset is passed as alpha with the colour style.
	 */
	@Override
	public void onDragStart(DrawContext context) {
		context.endStencil();
		if (mOverrideColor != null) {
			context.setTintedColor(mOverrideColor);
		} else {
			context.applyStyleWithAlpha(mColor, Variant.getOffset(mVariant));
		}
		context.getBatch().draw(
				mTexture,
				x - mHalfWidth,
				y - mHalfHeight,
				mHalfWidth,
				mHalfHeight,
				mWidth,
				mHeight,
				1, 1, mAngle
		);
	}

	@Override
	public void setDepth(float depth) {
		// nop
	}

	/**
	 * An unknown id changes nothing, keeping size, texture and override from the previous variant;
	 * id 1 gets a fresh jitter of Tree.ochreColor by 0.1 each time it is set.
	 */
	public void setVariantId(int id) {
		Variant variant = (Variant) GameMath.findByIdArray(Catalog.getInstance().markers, id);
		if (variant != null) {
			mWidth = Variant.getWidth(variant);
			mHeight = Variant.getHeight(variant);
			mTexture = Variant.getTexture(variant);
			mHalfWidth = mWidth / 2;
			mHalfHeight = mHeight / 2;
			mVariant = variant;
			mOverrideColor = ((variant.getId() == 1) ? Palette.jitterColor(Tree.ochreColor, 0.1f) : null);
		}
	}

	public int getVariantId() {
		return mVariant.getId();
	}

	@Override
	public void setPlaying(boolean playing) {
		// nop
	}

	/**
	 * Copies angle, colour style and variant from another rotating object and turns the handle to
	 * the copied angle.
	 */
	@Override
	public void onLinked(TrafficElement source) {
		super.onLinked(source);
		if (source instanceof RotatingObject) {
			RotatingObject item = (RotatingObject) source;
			mAngle = item.mAngle;
			mAngleVector.rotateRad((float) Math.toRadians(mAngle));
			setColorStyle(item.getColor());
			setVariantId(item.getVariantId());
		}
	}

	/**
	 * The box is axis-aligned and ignores mAngle, sized to the variant and centred on x, y.
	 */
	@Override
	public void reset() {
		super.reset();
		mAngleVector.updatePosition();
		mBoundingBox.setBounds(x - mHalfWidth, y - mHalfHeight, mWidth, mHeight);
	}

	@Override
	public Bounds getBounds() {
		return mBoundingBox;
	}

	public DrawContext.ColorStyle getColor() {
		return mColor;
	}

	public void setColorStyle(DrawContext.ColorStyle style) {
		mColor = style;
	}

	@Override
	public void restore(TypedMap properties) {
		super.restore(properties);
		properties.putLogged("a", mAngle);
		properties.putLogged("v", mVariant.getId());
		properties.putLogged("c", mColor.getId());
	}

	/**
	 * Missing keys keep current values; the colour id is looked up with ColorEntry.findById in
	 * COLOR_SET and the preset styles.
	 */
	@Override
	public void link(StrictMap strictMap, TypedMap properties) {
		super.link(strictMap, properties);
		setVariantId(properties.getIntOr("v", mVariant.getId()));
		mAngle = properties.getFloatOr("a", mAngle);
		mAngleVector.rotateRad((float) Math.toRadians(mAngle));
		mColor = (DrawContext.ColorStyle) ColorEntry.findById(COLOR_SET, DrawContext.presetStyles, properties.getIntOr("c", mColor.getId()));
		reset();
	}

	/**
	 * Colour styles offered for this object; the first is the default.
	 */
	public static final  DrawContext.ColorStyle[] COLOR_SET = {
			DrawContext.defaultStyle,
			DrawContext.yellowStyle,
			DrawContext.lightGrayStyle,
			DrawContext.grayStyle,
			DrawContext.darkGrayStyle,
			DrawContext.charcoalStyle,
			DrawContext.greenStyle,
			DrawContext.redStyle,
			DrawContext.blueStyle
	};

	/**
	 * Catalogue entry holding a scaled icon image, a colour, and the texture, size and alpha
	 * offset used when drawing.
	 */
	public static class Variant implements Identifiable {

		public Image getImage() {
			return image;
		}

		public Color getColor() {
			return color;
		}

		static float getOffset(Variant v) { return v.offset; }
		static TextureRegion getTexture(Variant v) { return v.texture; }
		static int getWidth(Variant v) { return v.width; }
		static int getHeight(Variant v) { return v.height; }

		private final int id;
		private final Image image;
		private final Color color;

		private final TextureRegion texture;
		private final int width;
		private final int height;
		private final float offset;

		public Variant(int id, TextureRegion icon, float iconScale, Color color, TextureRegion tex, int w, int h, float offset) {
			this.id = id;
			this.image = new Image(icon);
			image.setScale(iconScale);
			this.color = color;
			this.texture = tex;
			this.width = w;
			this.height = h;
			this.offset = offset;
		}

		@Override
		public int getId() {
			return id;
		}
	}

}
