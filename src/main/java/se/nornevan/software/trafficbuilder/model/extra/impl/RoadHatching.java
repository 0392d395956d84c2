/*
 * Fills a quad with a colour chosen from fixed presets and, optionally, a hatch texture of one to
 * three bars tinted by a separate style. Each preset is a WrappedColor that pairs a ColorStyle
 * with a stable id, and getTint unwraps it for drawing. The under-asphalt flag selects render mask
 * 1 or 2, and it decides whether the quad is drawn on drag start or on hover exit. Colour id, bar
 * tint id, bar count and the flag are persisted under keys "m", "hc", "b" and "s".
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import app.assets.GameAssets;
import colors.ColorEntry;
import app.collect2.StrictMap;
import app.collect2.TypedMap;
import app.traffic.DrawContext;
import app.traffic.DrawContext.ColorStyle;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;

/**
 * Colored brush
 */
public class RoadHatching extends QuadObject {
    /**
     * Pairs a ColorStyle with the numeric id used for persistence, so getTint can recover the
     * style from the entry.
     */
    public static class WrappedColor extends ColorEntry {
		private final ColorStyle hashColor;
		
		private WrappedColor(ColorStyle color, int value) {
			super(color.getColor(), value);
			hashColor = color;
		}
		
		static ColorStyle unwrap(WrappedColor color) {
			return color.hashColor;
		}
	}
	
	private static final ColorEntry plainColor;
	
	static {
		// The sand preset has id 4, which setColor treats as water. Array order does not follow
		// the ids, so lookups must go through findById.
		plainColor = new WrappedColor(DrawContext.sandStyle, 4);
		
		colorPresets = new ColorEntry[] {
			new WrappedColor( DrawContext.lightGrayStyle, 2 ),
			new WrappedColor( DrawContext.grayStyle, 0),
			new WrappedColor( DrawContext.darkGrayStyle, 5),
			new WrappedColor( DrawContext.paleGreenStyle, 7),
			new WrappedColor( DrawContext.limeStyle , 1),
			new WrappedColor( DrawContext.softGreenStyle, 8),
			new WrappedColor( DrawContext.paperStyle, 6),
			new WrappedColor( DrawContext.creamStyle, 3 ),
			plainColor,
		};

		hashBarColors = new ColorStyle[] {
			DrawContext.defaultStyle,
			DrawContext.yellowStyle,
		};
	}
	
	public final static ColorStyle[] hashBarColors;
	
	public final static ColorEntry[] colorPresets;
	
	/**
	 * Starts on id 0, the gray preset.
	 */
	private ColorEntry mColor = ColorEntry.findById(colorPresets, 0);
	private TextureRegion mHashTexture;
	private int mBars;
	private ColorStyle mHashBarColor;
	private boolean mUnderAsphalt;
	
	public RoadHatching(ExtraContext context) {
		super( context );

		mHashTexture = GameAssets.getInstance().hashRegion1;
		mBars = 0;
		mHashBarColor = DrawContext.defaultStyle;
		mUnderAsphalt = true;
		
		setBars(0);
		
		setUnderAsphalt(true);
	}

	@Override
	public void onLinked(TrafficElement copyFrom) {
		super.onLinked(copyFrom);

		if ( copyFrom instanceof RoadHatching ) {
			final  RoadHatching hatching = (RoadHatching) copyFrom;
			setColor(hatching.getColor());
			setHashBarColor(hatching.getClosedTint());
			setBars(hatching.getBars());
			setUnderAsphalt(hatching.isUnderAsphalt());
		}
	}

	@Override
	public void onDragStart(DrawContext drawContext) {
		// Exactly one of these two hooks draws the quad, chosen by the under-asphalt flag.
		if ( !mUnderAsphalt) {
			drawQuad( drawContext );
		}
	}

	@Override
	public void onHoverExit(DrawContext drawContext) {
		if ( mUnderAsphalt ) {
			drawQuad( drawContext );
		}
	}

	@Override
	public void link(StrictMap propertyContext, TypedMap propertyMap) {
		super.link(propertyContext, propertyMap);
		
		// Missing keys fall back to the current ids. The colour id is searched in both
		// colorPresets and DrawContext.presetStyles, so mColor can become a plain ColorStyle
		// instead of a WrappedColor.
		setColor( ColorEntry.findById( colorPresets, DrawContext.presetStyles, propertyMap.getIntOr("m", mColor.getId())));
		
		mHashBarColor = (ColorStyle) ColorEntry.findById( DrawContext.allStyles, propertyMap.getIntOr("hc", mHashBarColor.getId()));
		setBars(propertyMap.getIntOr("b", mBars));
		setUnderAsphalt(propertyMap.getBoolean("s",mUnderAsphalt));

		// reset runs only after every property has been applied.
		reset();
	}

	@Override
	public void restore(TypedMap propertyMap) {
		super.restore(propertyMap);

		propertyMap.putLogged("m", mColor.getId());
		propertyMap.putLogged("hc",  mHashBarColor.getId());
		propertyMap.putLogged("b", mBars);
		propertyMap.putLogged("s", mUnderAsphalt);
	}

	@Override
	public ColorStyle getClosedTint() {
		return mHashBarColor;
	}
	
	@Override
	protected TextureRegion getClosedTexture() {
		return mHashTexture;
	}
	
	@Override
	public ColorStyle getTint() {
		ColorEntry c = mColor;
		
		// Plain entries are cast to ColorStyle, so a non-wrapped colour must be one. A null colour
		// falls back to the first preset, light gray.
		if ( !(c instanceof WrappedColor) ) {
			// a plain style is returned as is
			if ( c != null ) {
				return (ColorStyle) c;
			}
			
			c = colorPresets[0] ;
		}
		
		return WrappedColor.unwrap((WrappedColor) c);
	}

	public int getBars() {
		return mBars;
	}

	public ColorEntry getColor() {
		return mColor;
	}

	public boolean isUnderAsphalt() {
		return mUnderAsphalt;
	}

	public void setBars(final int bars) {
		// Any nonzero count enables the closed region, but only 1 to 3 change the texture. With 5,
		// the region turns on and the previous texture stays; with 0, it turns off.
		setClosedRegion(bars != 0);

		mBars = bars;
		
		switch (bars) {
		case 1: 
			mHashTexture = GameAssets.getInstance().hashRegion1;
			break;
		case 2: 
			mHashTexture = GameAssets.getInstance().hashRegion2;
			break;
		case 3: 
			mHashTexture = GameAssets.getInstance().hashRegion3;
			break;
		default:
			return ;
		}

	}
	
	public void setHashBarColor(ColorStyle color) {
		mHashBarColor = color;
	}

	public void setColor(ColorEntry color) {
		mColor = color;
		// The colour must not be null, since its id is read here.
		setWater( mColor.getId() == 4);
	}
	
	public void resetColor() {
		setColor( plainColor );
	}

	public void setUnderAsphalt(boolean underAsphalt) {
		mUnderAsphalt = underAsphalt;
		// Under asphalt uses render mask 1; otherwise 2.
		setRenderMask(underAsphalt ? 1 : 2);
	}
}
