/*
 * Fills a DecorativeColorRectangle with the colour of a chosen MaterialType. Optional hash bars
 * show as the closed-region marker, and a flag chooses whether the shape is drawn below or above
 * the asphalt. Choosing the material with id 4 turns water on. saveState and loadState store the
 * corners through the superclass, then material, bar colour, bar count and flag under "m", "hc",
 * "b" and "s". attachTo copies all four settings from another material.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import se.ralnora.marcal.mixed.DefaultMap;
import se.ralnora.marcal.mixed.DynamicMap;
import se.nornevan.software.trafficbuilder.model.LaneConnector;
import se.nornevan.software.trafficbuilder.model.RenderContext;
import se.nornevan.software.trafficbuilder.model.colors.ColorEntry;
import se.nornevan.software.trafficbuilder.model.extra.EffectWorldObject;
import se.nornevan.software.trafficbuilder.model.extra.ExtraEffectType;
import se.nornevan.software.trafficbuilder.view.render.assets.Assets;

/** Represents a simple material. */
public class DecorativeMaterial extends DecorativeColorRectangle {

	/**
	 * The last entry, id 4, is also stored as DEFAULT_MATERIAL while the array is built; it is the
	 * one setMaterialType treats as water.
	 */
	public static final MaterialType[] MATERIAL_TYPES = {
		new MaterialType(RenderContext.COLOR_2, 2),
		new MaterialType(RenderContext.COLOR_0, 0),
		new MaterialType(RenderContext.COLOR_5, 5),
		new MaterialType(RenderContext.COLOR_7, 7),
		new MaterialType(RenderContext.COLOR_1, 1),
		new MaterialType(RenderContext.COLOR_8, 8),
		new MaterialType(RenderContext.COLOR_6, 6),
		new MaterialType(RenderContext.COLOR_3, 3),
		DEFAULT_MATERIAL = new MaterialType(RenderContext.COLOR_4, 4)
	};

	private static final MaterialType DEFAULT_MATERIAL;
	public static final LaneConnector[] BAR_COLORS = {
		RenderContext.DEFAULT_COLOR,
		RenderContext.ALT_COLOR
	};
	
	/** Material type of this rectangle. */
	private MaterialType mColor = MaterialType.fromId(MATERIAL_TYPES, 0);
	
	/** Current hash texture. */
	private TextureRegion mHashTexture = Assets.get().hashTexture;
	
	/** Number of bars to display. */
	private int mBars = 0;
	/**
	 * Returned by getBarColor, so the superclass draws the closed-region marker in this colour.
	 */
	private LaneConnector mHashBarColor = RenderContext.DEFAULT_COLOR;

	/** True if this material is mixed / rendered below the asphalt. */
	private boolean mUnderAsphalt = true;

	public DecorativeMaterial(ExtraEffectType effect) {
		super(effect);
		
		// Zero bars turns the closed region off, and drawing below the asphalt is the starting
		// mode.
		setBars(mBars);
		setUnderAsphalt(true);
	}
	
	@Override
	public LaneConnector getBarColor() {
		return mHashBarColor;
	}

	public void setHashBarColor(LaneConnector hashBarColor) {
		mHashBarColor = hashBarColor;
	}
	
	@Override
	public void drawAbove(RenderContext context) {
		// Only one of drawAbove and drawBelow draws the shape, depending on mUnderAsphalt.
		if (!mUnderAsphalt) {
			drawShape(context);
		}
	}

	@Override
	public void drawBelow(RenderContext context) {
		if (mUnderAsphalt) {
			drawShape(context);
		}
	}

	@Override
	protected TextureRegion getTexture() {
		return mHashTexture;
	}
	
	public int getBars() {
		return mBars;
	}
	
	/** Changes the amount of bars on the material. */
	public void setBars(int bars) {
		// Any non-zero count turns on the closed marker; counts other than 1 to 3 keep the
		// previous hash texture.
		setClosedRegion(bars != 0);
		mBars = bars;
		
		switch (mBars) {
		case 1:
			mHashTexture = Assets.get().hashTexture;
			break;
		case 2:
			mHashTexture = Assets.get().hashTexture2;
			break;
		case 3:
			mHashTexture = Assets.get().hashTexture3;
			break;
		}
	}

	@Override
	public LaneConnector getFillColor() {
		// The superclass constructor calls updateVertices, and so this method, before this class's
		// field initialisers run, so mColor can still be null here.
		if (mColor == null) {
			mColor = MATERIAL_TYPES[0];
		}
		
		return mColor.color;
	}

	@Override
	public void saveState(DefaultMap map) {
		super.saveState(map);
		map.putWarnOnOverwrite("m",  mColor.getId());
		map.putWarnOnOverwrite("hc", mHashBarColor.getId());
		map.putWarnOnOverwrite("b",  mBars);
		map.putWarnOnOverwrite("s",  mUnderAsphalt);
	}

	@Override
	public void loadState(DynamicMap<Integer> version, DefaultMap map) {
		super.loadState(version, map);
		// Missing keys fall back to the current values, and ids are turned back into entries
		// through ColorEntry.findById.
		setMaterialType(ColorEntry.findById(MATERIAL_TYPES, map.getIntOrDefault("m", mColor.getId())));
		mHashBarColor = ColorEntry.findById(RenderContext.HASH_COLORS, map.getIntOrDefault("hc", mHashBarColor.getId()));
		setBars(map.getIntOrDefault("b", mBars));
		setUnderAsphalt(map.getBooleanOrDefault("s", mUnderAsphalt));
		// Rebuilds the superclass geometry after all the settings have been applied.
		updateBounds();
	}

	/** Changes the material type of this rectangle. */
	public void setMaterialType(MaterialType material) {
		mColor = material;
		// Material id 4 enables water, which rebuilds the water vertices.
		setWater(material.getId() == 4);
	}

	/** Resets a material to the default value. */
	public void reset() {
		setMaterialType(DEFAULT_MATERIAL);
	}

	public MaterialType getMaterialType() {
		return mColor;
	}

	/** Sets if this material is mixed below the asphalt. */
	public void setUnderAsphalt(boolean isUnderAsphalt) {
		mUnderAsphalt = isUnderAsphalt;
		// The render mask changes together with which draw method, drawBelow or drawAbove, renders
		// the shape.
		setRenderMask(isUnderAsphalt ? 1 : 2);

	}

	public boolean isUnderAsphalt() {
		return mUnderAsphalt;
	}

	@Override
	public void attachTo(EffectWorldObject object) {
		super.attachTo(object);
		
		if (object instanceof DecorativeMaterial) {
			setMaterialType(((DecorativeMaterial)object).getMaterialType());
			// For a material, getBarColor returns its hash bar colour, so this copies that colour.
			setHashBarColor(((DecorativeMaterial)object).getBarColor());
			setBars(((DecorativeMaterial)object).getBars());
			setUnderAsphalt(((DecorativeMaterial)object).isUnderAsphalt());
		}
	}

}
