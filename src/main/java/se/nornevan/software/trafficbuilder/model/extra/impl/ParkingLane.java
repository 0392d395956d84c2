/*
 * Models a rotatable strip of parking bays, drawn as tiled slices of a variant texture. While
 * playing, its bays are filled with vehicle slots. reset rebuilds the drawn regions, their
 * positions along the lane angle and the bounding box from the bay count, the double-row flag and
 * the variant; setBays, setDoubleBays, link and the angle indicator each call it after changing
 * those inputs. setPlaying sizes and places one slot per bay, and onDragStart and onDragEnd draw
 * the lane and the occupied slots. link and restore use the same short keys, and onLinked copies
 * every setting from another lane.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.util.ArrayList;
import java.util.List;

import app.assets.GameAssets;
import app.collect2.StrictMap;
import app.collect2.TypedMap;
import app.game.Catalog;
import app.game.GameMath;
import app.traffic.DrawContext;
import app.ui.selection.Identifiable;
import se.nornevan.software.trafficbuilder.model.extra.DirectionIndicator;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.Bounds;
import colors.ColorEntry;

/**
 * Implements a parking lane. Supports base texture variants.
 */
public class ParkingLane extends TrafficElement {
	/**
	 * Occupancy chance handed to every vehicle slot when placeCar positions it; stored under key
	 * c.
	 */
	private float mChance = 0.3f;
	/**
	 * Bays in one row; when mDoubleBays is set there are two rows, so the slot count becomes twice
	 * this.
	 */
	private int mBays = 4;
	private boolean mDoubleBays = true;
	/**
	 * Starts as the first catalog entry; link and setVariantId replace it by looking up an id.
	 */
	private LaneVariant mVariant = Catalog.getInstance().trees[0];
	/**
	 * Lane rotation in degrees, used both as the draw rotation of every tile and to rotate slot
	 * and corner offsets.
	 */
	private float mAngle = 0.0f;
	
	/**
	 * This array is what is actually drawn. 
	 * These textures are to be filled into the regions available for this particular road variant.
	 */
	private final TextureRegion[] mTextures = new TextureRegion[5];
	
	/**
	 * World position of each tile, parallel to mTextures; only the first mTexturesInUse entries
	 * are meaningful.
	 */
	private final Vector2[] mPositions = new Vector2[mTextures.length];
	
	private int mTexturesInUse = 0;
	/**
	 * Shared by every lane; each use sets and consumes it within one call, so it carries nothing
	 * between calls.
	 */
	private static final Vector2 scratch = new Vector2();
	/**
	 * When false the textures are hidden during play but still drawn at 40% alpha while editing.
	 */
	private boolean mVisible = true;
	private boolean mPlay = false;
	
	/**
	 * The first mBays slots form the near row and, with double bays, the next mBays form the far
	 * row.
	 */
	private final List<RandomVehicleSlot> mCarSpawners = new ArrayList<RandomVehicleSlot>();
	
	
	/**
	 * Styles offered for the lane; the first one is the initial mColor.
	 */
	public final static DrawContext.ColorStyle[] COLORS = 
			new DrawContext.ColorStyle[] {
			DrawContext.defaultStyle,
			DrawContext.yellowStyle
	};
	
	/**
	 * Geometry of one lane texture, in pixels of its source region, plus a half-scale icon; the
	 * static accessors let the outer class read the private fields.
	 */
	public static class LaneVariant implements Identifiable {
		
		private final int variantId;
		private final Image image;
		private final TextureRegion texture;
		private final int spacing;
		private final int padding;
		private final int bayWidth;
		private final int bayDepth;
		private final int baysPerTile;
		
		
		/**
		 * Creates a variant for tiling a lane section texture
		 */
		public LaneVariant(int id, TextureRegion svgIconRend, TextureRegion texture, int spacing, int padding, int bpt, int bayWidth, int bayDepth) {
			variantId = id;
			image = new Image(svgIconRend);
			image.setScale(0.5f);
			this.texture = texture;
			this.spacing = spacing;
			this.padding = padding;
			baysPerTile = bpt;
			this.bayWidth = bayWidth;
			this.bayDepth = bayDepth;
		}
		
		
		@Override
		public int getId() {
			return variantId;
		}


		public Image getImage() {
			return image;
		}

		static int getBayDepth(LaneVariant t) {
			return t.bayDepth;
		}


		static int getBayWidth(LaneVariant t) {
			return t.bayWidth;
		}


		static int getBaysPerTile(ParkingLane.LaneVariant t) {
			return t.baysPerTile;
		}

		static TextureRegion getTexture(ParkingLane.LaneVariant t) {
			return t.texture;
		}
		
		static int getSpacing(ParkingLane.LaneVariant t) {
			return t.spacing;
		}


		static int getPadding(ParkingLane.LaneVariant t) {
			return t.padding;
		}
		
	}
	
	/**
	 * Crops target to the corner of the variant texture that covers the given bays: width is
	 * spacing+(spacing+bayWidth)*bays, height is padding plus one or two bay depths, each turned
	 * into UV by its fraction of the source size. Example: spacing 4, bayWidth 20, 3 bays gives
	 * 24*3+4 = 76 pixels, which is half the U range of a 152-pixel-wide region.
	 */
	private void updateTextureRegion(TextureRegion target, int bays, boolean doubleBays) {
		final TextureRegion source = LaneVariant.getTexture(mVariant);
		final int width = (LaneVariant.getSpacing(mVariant) + LaneVariant.getBayWidth(mVariant)) * bays + LaneVariant.getSpacing(mVariant);
		final int height = LaneVariant.getPadding(mVariant) + (doubleBays ? LaneVariant.getBayDepth(mVariant)*2 : LaneVariant.getBayDepth(mVariant));
		target.setRegion(
				source.getU(),
				source.getV(),
				source.getU() + (source.getU2() - source.getU()) * (width/((float)source.getRegionWidth())),
				source.getV() + (source.getV2() - source.getV()) * (height/((float)source.getRegionHeight())));
	}
	
	/**
	 * Places a vehicle slot at the given offset, facing the given angle with a random flip and jitter.
	 */
	private void placeCar(RandomVehicleSlot car, Vector2 tille, float preAngle) {
		car.setChance(mChance);
		car.set(this).add(tille);
		float angle = preAngle;
		if (Math.random() < 0.2f) {
			angle = -preAngle;
		}
		final int theta = 3;
		angle += (float) (Math.random()*2*theta) - theta;
		car.setEffectRotation(mAngle + angle);
		car.setPlaying(mPlay);
	}
	
	@Override
	public void onLinked(TrafficElement linked) {
		super.onLinked(linked);
		if (linked instanceof ParkingLane) {
			ParkingLane sl = (ParkingLane) linked;
			setChance(sl.getChance());
			final float oa = sl.mAngle;
			mAngle = oa;
			// Turns the direction indicator to the copied angle, which it expects in radians.
			mAngleVector.rotateRad((float) Math.toRadians(oa));
			setVariantId(sl.getVariantId());
			setBays(sl.getBays());
			mVisible = sl.mVisible;
			setDoubleBays(sl.isDoubleBays());
			setColor(sl.getColor());
		}
	}
	
	@Override
	public Bounds getBounds() {
		return mBoundingBox;
	}
	
	@Override
	public void onDragStart(DrawContext context) {
		// Textures are skipped only when the lane is hidden during play; a hidden lane in edit
		// mode is drawn translucent instead of in its style colour.
		if (isVisible() || !mPlay) {
			context.endStencil();
			if (!mPlay && !isVisible()) {
				context.getBatch().setColor(1.0f, 1.0f, 1.0f, 0.4f);
			} else {
				context.applyStyle(mColor);
			}
			for(int i = 0; i < mTexturesInUse; i++) {
				// Origin 0,0 makes each tile rotate about its own corner at its stored position,
				// matching how reset lays tiles along the rotated direction.
				context.getBatch().draw(
						mTextures[i],
						mPositions[i].x,
						mPositions[i].y,
						0,
						0,
						mTextures[i].getRegionWidth(),
						mTextures[i].getRegionHeight(),
						1.0f,
						1.0f,
						mAngle);
			}
		}
		if (mPlay) {
			for(int i = 0; i < mCarSpawners.size(); i++) {
				if (mCarSpawners.get(i).hasVehicle()) {
					mCarSpawners.get(i).onDragStart(context);
				}
			}
		}
		
	}
	
	@Override
	public void onDragEnd(DrawContext context) {
		// In play, each occupied slot draws its second pass; the base colour is reset before each
		// one so a previous vehicle's colour does not carry over.
		if (mPlay) {
			context.endStencil();
			for(int i = 0; i < mCarSpawners.size(); i++) {
				if (mCarSpawners.get(i).hasVehicle()) {
					context.resetBaseColor();
					mCarSpawners.get(i).onDragEnd(context);
				}
			}
		}
	}
	
	/**
	 * Matches the number of vehicle slots to the bays and places them when playing.
	 */
	@Override
	public void setPlaying(boolean play) {
		mPlay = play;
		if (play) {
			int cars = mBays;
			if (mDoubleBays) cars += mBays;
			
			for(int i = mCarSpawners.size(); i < cars; i++) {
				mCarSpawners.add(new RandomVehicleSlot(ExtraContext.PARKED_CAR));
			}
			while (mCarSpawners.size() > cars) {
				mCarSpawners.remove(mCarSpawners.size()-1);
			}
			
			// The near row sits half a bay deep and faces 90 degrees; the far row sits past the
			// padding and faces -90. A single row faces -90.
			if (mDoubleBays) {
				for(int i = 0; i < mBays; i++) {
					final RandomVehicleSlot car = mCarSpawners.get(i);
					scratch.set(i*LaneVariant.getBayWidth(mVariant)+LaneVariant.getBayWidth(mVariant)/2+LaneVariant.getSpacing(mVariant)*(i+1), LaneVariant.getBayDepth(mVariant)/2).rotate(mAngle);
					placeCar(car, scratch, 90.0f);
				}
				for(int i = 0; i < mBays; i++) {
					final RandomVehicleSlot car = mCarSpawners.get(mBays + i);
					scratch.set(i*LaneVariant.getBayWidth(mVariant)+LaneVariant.getBayWidth(mVariant)/2+LaneVariant.getSpacing(mVariant)*(i+1), LaneVariant.getBayDepth(mVariant)+LaneVariant.getPadding(mVariant)+LaneVariant.getBayDepth(mVariant)/2).rotate(mAngle);
					placeCar(car, scratch, -90.0f);
				}
			} else {
				for(int i = 0; i < mBays; i++) {
					final RandomVehicleSlot car = mCarSpawners.get(i);
					scratch.set(i*LaneVariant.getBayWidth(mVariant)+LaneVariant.getBayWidth(mVariant)/2+LaneVariant.getSpacing(mVariant)*(i+1), LaneVariant.getBayDepth(mVariant)/2).rotate(mAngle);
					placeCar(car, scratch, -90.0f);
				}
			}
		}
	}
	
	@Override
	public void link(StrictMap loadContext, TypedMap saveArgs) {
		super.link(loadContext, saveArgs);
		mAngle = saveArgs.getFloatOr("a", mAngle);
		mChance = saveArgs.getFloatOr("c", mChance);
		mDoubleBays = saveArgs.getBoolean("d", mDoubleBays);
		mBays = saveArgs.getIntOr("b", mBays);
		mVisible = saveArgs.getBoolean("w", mVisible);
		mColor = ColorEntry.findById(DrawContext.allStyles, saveArgs.getIntOr("mc", mColor.getId()));
		mVariant = GameMath.findById(Catalog.getInstance().trees, saveArgs.getIntOr("v", mVariant.getId()));
		reset();
		mAngleVector.rotateRad((float) Math.toRadians(mAngle));
	}

	public int getBays() {
		return mBays;
	}
	
	@Override
	public void restore(TypedMap saveArgs) {
		super.restore(saveArgs);
		saveArgs.putLogged("a", mAngle);
		saveArgs.putLogged("c", mChance);
		saveArgs.putLogged("d", mDoubleBays);
		saveArgs.putLogged("b", mBays);
		saveArgs.putLogged("w", mVisible);
		saveArgs.putLogged("mc", mColor.getId());
		saveArgs.putLogged("v", mVariant.getId());
	}
	
	public DrawContext.ColorStyle getColor() {
		return mColor;
	}

	public float getChance() {
		return mChance;
	}

	public int getVariantId() {
		return mVariant.getId();
	}

	public boolean isDoubleBays() {
		return mDoubleBays;
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void setBays(int bays) {
		mBays = bays;
		reset();
	}
	
	public void setColor(DrawContext.ColorStyle color) {
		mColor = color;
	}

	public void setDoubleBays(boolean doubleBays) {
		mDoubleBays = doubleBays;
		reset();
	}
	
	@Override
	public void setDepth(float depth) {
	}
	
	/**
	 * Resets the result so it corresponds to the contained regions
	 */
	@Override
	public void reset() {
		super.reset();
		mAngleVector.updatePosition();
		final int standardTiles = mBays / LaneVariant.getBaysPerTile(mVariant);
		final int fracBays = mBays % LaneVariant.getBaysPerTile(mVariant);
		mTexturesInUse = standardTiles;
		for(int i = 0; i < mTextures.length; i++) {
			// Restores every region to the full variant texture before cropping, since
			// updateTextureRegion measures against it.
			mTextures[i].setRegion(LaneVariant.getTexture(mVariant));
		}
		for(int i = 0; i < standardTiles; i++) {
			updateTextureRegion(mTextures[i], LaneVariant.getBaysPerTile(mVariant), mDoubleBays);
		}
		if (fracBays > 0) {
			updateTextureRegion(mTextures[standardTiles], fracBays, mDoubleBays);
			mTexturesInUse++;
		}
		
		// Each tile starts its width minus one spacing after the previous one, so neighbouring
		// tiles share one spacing strip. A 4-bay tile of width 100 with spacing 4 puts the next
		// tile at 96.
		float advX = 0.0f;
		scratch.set(1.0f, 0.0f).rotate(mAngle);
		for(int i = 0; i < mTexturesInUse; i++) {
			if (i == 0) {
				mPositions[i].set(this);
			} else {
				scratch.setLength(advX);
				mPositions[i].set(this).add(scratch);
			}
			advX += mTextures[i].getRegionWidth()-LaneVariant.getSpacing(mVariant);
		}
		
		// The corners span the full lane rectangle of spacing*(bays+1)+bayWidth*bays by padding
		// plus one or two bay depths. They are rotated, moved to the lane position and fitted into
		// the bounding box.
		final Vector2[] corners = Vector2Extremes.CORNERS;
		corners[0].set(0, 0).rotate(mAngle).add(getX(), getY());
		corners[1].set(LaneVariant.getSpacing(mVariant)*(mBays+1) + LaneVariant.getBayWidth(mVariant)*mBays, 0).rotate(mAngle).add(getX(), getY());
		corners[2].set(LaneVariant.getSpacing(mVariant)*(mBays+1) + LaneVariant.getBayWidth(mVariant)*mBays, LaneVariant.getPadding(mVariant) + LaneVariant.getBayDepth(mVariant)+(isDoubleBays() ? LaneVariant.getBayDepth(mVariant) : 0)).rotate(mAngle).add(getX(), getY());
		corners[3].set(0, LaneVariant.getPadding(mVariant) + LaneVariant.getBayDepth(mVariant)+(isDoubleBays() ? LaneVariant.getBayDepth(mVariant) : 0)).rotate(mAngle).add(getX(), getY());
		Vector2Extremes.fitRect(corners, mBoundingBox);
	}
	
	public void setChance(float chance) {
		mChance = chance;
	}

	public void setVariantId(int variantId) {
		mVariant = GameMath.findById(Catalog.getInstance().trees, variantId);
	}

	public void setVisible(boolean vis) {
		mVisible = vis;
	}

	public ParkingLane(ExtraContext ec) {
		super(ec);
		for(int i = 0; i < mTextures.length; i++) {
			mTextures[i] = new TextureRegion(GameAssets.getInstance().parkingLaneRegion.getTexture());
			mPositions[i] = new Vector2();
		}
		// Angle changes arrive as radian deltas and are accumulated into mAngle as degrees before
		// reset repositions everything.
		mAngleVector = new DirectionIndicator(this) {
			
			@Override
			protected void onAngleChanged(float deltaRad) {
				ParkingLane.this.mAngle = (float) (ParkingLane.this.mAngle + Math.toDegrees(deltaRad)); // yes that's DEG!
				ParkingLane.this.reset();
			}
		};
		setEditorPoints(this);
		setExtraPoints(mAngleVector);
		setRenderMask(6);
	}

	/**
	 * Saved and loaded by its id under key mc.
	 */
	private DrawContext.ColorStyle mColor = COLORS[0];
	private final DirectionIndicator mAngleVector;

	/**
	 * Package-level access to the angle in degrees.
	 */
	static float getAngle(ParkingLane parkingLane) {
		return parkingLane.mAngle;
	}

	static void setAngle(ParkingLane parkingLane, float f) {
		parkingLane.mAngle = f;
	}
	
}
