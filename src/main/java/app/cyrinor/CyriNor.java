/*
 * A bike-only road segment that reports itself as a junction, crossing and portal. applyLinkKinds
 * looks at the neighbouring shared paths and sets the side icons, the overlay flag and the fill
 * colour. The draw methods then read those fields and compare the segment's priority with the
 * current zoom level. link reads the colour and border codes from a TypedMap, and restore writes
 * them back under the same keys. setBorderStyle derives the body region and body colour that
 * drawUnder paints.
 */
package app.cyrinor;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import app.assets.GameAssets;
import app.collect2.StrictMap;
import app.collect2.TypedMap;
import colors.ColorEntry;
import app.map.TrafficSettings;
import app.roads.util.RoadUtils;
import app.traffic.DrawContext;
import app.traffic.DrawContext.ColorStyle;
import app.vehicle.RoadPathActor;
import se.nornevan.software.trafficbuilder.model.pathing.PathType;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner.VehicleType;
import se.nornevan.software.trafficbuilder.model.pathing.base.Colorable;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathMarker;
import se.nornevan.software.trafficbuilder.model.pathing.base.RoadSegment;
import se.nornevan.software.trafficbuilder.model.pathing.base.SegmentElement;

public class CyriNor extends RoadSegment implements PathMarker, SegmentElement, Colorable {

	/**
	 * Bikes are the only lane type. getLaneTypes returns this shared array itself, not a copy.
	 */
	private static final VehicleType[] allowedTypes = { VehicleType.BIKE };

	/**
	 * The explicit colour, set through setColor2 or from the "lc" key. When it is null,
	 * applyLinkKinds picks a fill colour from the segment's connections.
	 */
	private ColorStyle color = null;
	
	/**
	 * leftIcon, rightIcon and hasOverlay are rebuilt on each applyLinkKinds call, and drawLabels
	 * reads them.
	 */
	private TextureRegion leftIcon;
	private TextureRegion rightIcon;
	private boolean hasOverlay;
	
	private ColorStyle fillColor;
	private ColorStyle startColor;
	private ColorStyle endColor;
	/**
	 * The border code handled by setBorderStyle. bodyRegion and bodyColor are derived from it.
	 */
	private int borderStyle;
	private TextureRegion bodyRegion;
	private ColorStyle bodyColor;

	public CyriNor(PathType type) {
		super(type);
		
		this.fillColor = DrawContext.greenStyle;
		
		this.startColor = DrawContext.defaultStyle;
		this.endColor = DrawContext.yellowStyle;
		this.borderStyle = 0;
		this.bodyRegion = GameAssets.getInstance().defaultIcon;
		// With border 0, these are the same default icon and default style that setBorderStyle(0)
		// would set.
		this.bodyColor = startColor;
		
		// getDrawWidth adds 6 to this, so the segment is drawn 24 wide.
		setWidth(18);
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		
        // Each point's hidden-draw flag follows the segment's visibility.
        for (int i = 0; i < getPointCount(); i++) {
        	getPoint(i).setDrawHidden(!visible);
        }
    }
	
	@Override
	public void setEndColor(final ColorStyle endColor) {
		this.endColor = endColor;
	}
	
	@Override
	protected void applyLinkKinds(int leftKind, int rightKind) {
		// Reset first, so icons from an earlier link state don't survive a neighbour being
		// removed.
		this.hasOverlay = false;
		this.leftIcon = null;
		this.rightIcon = null;
		
		PathElement leftLane = RoadUtils.findSharedLeftAtPath(this);
		// A neighbour that is not a PathMarker is dropped and its kind forced to 0, so it yields
		// no icon, not even halfIconB.
		if (leftLane != null && !(leftLane instanceof PathMarker)) {
			leftLane = null;
			leftKind = 0;
		}
		PathElement rightLane = RoadUtils.findSharedRightAtPath(this);
		if (rightLane != null && !(rightLane instanceof PathMarker)) {
			rightLane = null;
			rightKind = 0;
		}
		
		GameAssets assets = GameAssets.getInstance();
		// If the segment is unlinked and has a marker on the left: kind 2 shows linkIconA only
		// when the neighbour is the same class with a lower id, so only one of the two draws it,
		// and the overlay is set either way. Kind 1 shows halfIconA. Otherwise, kind 1 shows
		// halfIconB.
		if (!this.isLinked() && leftLane != null) {
			if (leftKind == 2) {
				this.leftIcon = (leftLane.getId() < this.getId() && leftLane.getClass() == this.getClass()) ? assets.linkIconA : null;
				this.hasOverlay = true;
			} else if (leftKind == 1) {
				this.leftIcon = assets.halfIconA;
			}
		} else if (leftKind == 1) {
			this.leftIcon = assets.halfIconB;
		}
		
		// The right side reacts only to kind 2 and never sets hasOverlay.
		if (!this.isLinked() && rightLane != null && rightKind == 2) {
			this.rightIcon = (rightLane.getId() < this.getId() && rightLane.getClass() == this.getClass()) ? assets.linkIconB : null;
		}
		
		// An explicit colour wins. Otherwise the fill is green with no connections and gray with
		// any.
		this.fillColor = this.color;
		if (this.fillColor == null) {
			this.fillColor = this.getConnections().isEmpty() ? DrawContext.greenStyle : DrawContext.grayStyle;
		}
	}
	
	@Override
	public boolean isJunction() {
		return true;
	}

	@Override
	public boolean isCrossing() {
		return true;
	}
	
	@Override
	public boolean isPortal() {
		return true;
	}
	
	@Override
	public void copyFrom(PathElement element) {
		super.copyFrom(element);
		
		// Only state from another CyriNor is copied. Icons, overlay flag and fill are left as
		// they are until applyLinkKinds rebuilds them.
		if (element instanceof CyriNor) {
			final CyriNor other = (CyriNor) element;
			this.endColor = other.endColor;
			this.startColor = other.startColor;
			this.borderStyle = other.borderStyle;
			this.color = other.color;
			this.bodyColor = other.bodyColor;
			this.bodyRegion = other.bodyRegion;
		}
	}
	
	@Override
	public void drawJunction(DrawContext ctx) {
		
		// From priority -1 upward, the handler's underlay and the junction hover are drawn. Below
		// -1, only the gray default icon is drawn.
		if (this.getPriority() >= -1) {
			if (getHandler() != null) {
				getHandler().drawUnderlay(ctx.getBatch(), 1.0f, ctx);
			}
			
			if (getJunctionInfo().getHoverTarget() == this) {
				getJunctionInfo().drawJunctionHover(ctx, null);
			}
		}
		if (this.getPriority() < -1) {
			ctx.setTintedColor(GameAssets.grayLight);
			
			drawEach(GameAssets.getInstance().defaultIcon, ctx, 0, -2);
		}
	}
	
	@Override
	public int getBorderStyle() {
		return this.borderStyle;
	}
	
	@Override
	public void drawOverlay(DrawContext ctx) {
		// Negative priority shows the blocked icon. So -1 gets the blocked icon here, yet still
		// gets the underlay in drawJunction.
		ctx.applyStyle(this.fillColor);

		super.drawRegion(this.getPriority() < 0 ? 
				GameAssets.getInstance().blockedIcon : 
				GameAssets.getInstance().allowedIcon, ctx);
	}
	
	@Override
	public void drawUnder(DrawContext ctx) {
		// Priority is compared with the zoom level. At zoom 2: priority 2 paints the body, 3
		// paints the warn and limit icons and returns early, and 1 paints the gray default icon.
		final int zoom = TrafficSettings.getInstance().getZoomLevel();
		
		TextureRegion region;
		
		if (this.getPriority() == zoom) {
			ctx.applyStyle(this.bodyColor);
			
			region = this.bodyRegion;
		} else if (this.getPriority() >= zoom){
			ctx.applyStyle(DrawContext.mediumGrayStyle);
			drawRegion(GameAssets.getInstance().warnIcon, ctx);
			
			ctx.applyStyle(DrawContext.lightStyle);
			drawEach(GameAssets.getInstance().limitIcon, ctx, 0, -1.5f);
			
			return;
		} else { 
			ctx.setTintedColor(GameAssets.grayLight);
			
			region = GameAssets.getInstance().defaultIcon;
		} 
		
		drawRegion(region, ctx);
	}

	@Override
	public void drawLabels(DrawContext ctx) {
		// Side icons are drawn only while visible. The left icon takes endColor when the overlay
		// is set and startColor otherwise, and the right icon always takes endColor.
		if (this.getVisible()) {
			if (leftIcon != null) {
				ctx.applyStyle(this.hasOverlay ? endColor : startColor);
				super.drawRegion(leftIcon, ctx);
			}
			if (rightIcon != null) {
				ctx.applyStyle(this.endColor);
				super.drawRegion(rightIcon, ctx);
			}
			
			// Restores the default style so that later drawing isn't tinted by the side-icon
			// colours.
			ctx.applyDefaultStyle();
		}
		
		// The hover label is drawn even when the segment is hidden.
		if (getJunctionInfo().getHoverTarget() == this) {
			getJunctionInfo().drawLabelHover(ctx, this);
		}
	}
	
	@Override
	public void drawDebug(DrawContext ctx) {
		// Calls the parent's drawJunction, not this class's override.
		super.drawJunction(ctx);
		
		if (this.getPriority() < -1) {
			return;
		}
		if (getHandler() != null) {
			getHandler().drawLabel(ctx.getBatch(), 1.0f, ctx);
		}
		
		if (getJunctionInfo().getHoverTarget() == this) {
			getJunctionInfo().drawDebugHover(ctx, null);
		}
	}
	
	@Override
	public void link(final StrictMap pathwork, final TypedMap data) {
		super.link(pathwork, data);
		
		// A missing key gives -1. Only positive codes set a colour, so 0 or a missing key leaves
		// the current colour in place.
		int lictCode = data.getIntOr("lc", -1);
		if (lictCode > 0) {
			this.setColor2(ColorEntry.findById(RoadPathActor.COLOR_STYLES, DrawContext.presetStyles, lictCode));
		}
		
		final ColorStyle[] allColors = DrawContext.allStyles;
		
		this.startColor = (ColorStyle) ColorEntry.findById(allColors, data.getIntOr("smc", SegmentElement.DEFAULT_START_COLOR));
		this.endColor = (ColorStyle) ColorEntry.findById(allColors, data.getIntOr("omc", SegmentElement.DEFAULT_END_COLOR));
		// Goes through setBorderStyle so the body region and body colour are derived again.
		this.setBorderStyle(data.getIntOr("blc", 0));
	}
	
	@Override
	public void drawEdge(DrawContext ctx) {
		if (this.getPriority() < -1) {
			return;
		}
		
		if (getHandler() != null) {
			getHandler().drawOverlay(ctx.getBatch(), 1.0f, ctx);
		}
		if (getJunctionInfo().getHoverTarget() == this) {
			getJunctionInfo().drawEdgeHover(ctx, null);
		}
	}
	
	@Override
	public void updateCost() {
		super.updateCost();
	}
	
	@Override
	public void restore(final TypedMap data) {
		super.restore(data);
		
		// Uses the same keys and defaults that link reads.
		data.putIfChanged("smc", startColor.getId(), SegmentElement.DEFAULT_START_COLOR);
		data.putIfChanged("omc", endColor.getId(), SegmentElement.DEFAULT_END_COLOR);
		data.putIfChanged("blc", borderStyle, 0);
		
		// "lc" is written only when an explicit colour exists, which matches link skipping
		// non-positive codes.
		if (this.color != null) {
			data.putLogged("lc", this.color.getId());
		}
	}
	
	@Override
	public ColorEntry getColor() {
		return this.color;
	}
	
	@Override
	public void unlink(StrictMap pathwork) {
		super.unlink(pathwork);
		
		// Once the segment is unlinked, its junction info refreshes its owner.
		getJunctionInfo().refreshOwner();
	}
	
	@Override
	public VehicleType[] getLaneTypes() {
		return allowedTypes;
	}
	
	@Override
	public ColorStyle getEndColor() {
		return this.endColor;
	}
	
	@Override
	public void setColor2(final ColorEntry color) {
		this.color = (ColorStyle) color;
	}

	@Override
	public ColorStyle getStartColor() {
		return this.startColor;
	}

	@Override
	public int getDrawWidth() {
		this.getPriority();
		// Adds a margin of 6, so the default width of 18 gives 24.
		return getWidth() + 6;
	}
	
	@Override
	public void setStartColor(ColorStyle startColor) {
		this.startColor = startColor;
	}

	@Override
	public void setBorderStyle(int borderStyle) {
		this.borderStyle = borderStyle;
		
		final GameAssets assets = GameAssets.getInstance();
		
		TextureRegion region;
		switch (borderStyle) {
		case 1:  region = assets.defaultIcon; this.bodyRegion = region; this.bodyColor = DrawContext.yellowStyle; return;
		case 2:  region = assets.borderIcon2; break;
		case 3:  region = assets.borderIcon3; break;
		case 4:  region = assets.borderIcon4; break;
		case 5:  region = assets.borderIcon5; break;
		case 6:  region = this.bodyRegion = assets.borderIcon4; this.bodyColor = DrawContext.yellowStyle; return;
		case 7:  region = this.bodyRegion = assets.borderIcon5; this.bodyColor = DrawContext.yellowStyle; return;
		case 8:  this.bodyRegion = null; return;
		default: region = assets.defaultIcon; break;
		}
		
		// Reached only from cases 2–5 and the default case.
		this.bodyRegion = region;
		this.bodyColor = DrawContext.defaultStyle;
	}
}
