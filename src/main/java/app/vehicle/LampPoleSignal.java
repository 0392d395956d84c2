/*
 * Models a road path node that draws a lamp pole with its support arm and bracket, a lamp glow and
 * halo, the node's control icon and a traffic-light prop. State lives in a flag bit set, a
 * PathRenderer support built lazily for major nodes only, and a CurbRenderer prop built on first
 * draw while light-controlled. Most setters fill in a default icon or style from Catalog before
 * calling super, then call refreshState, which recomputes the angle, the support highlight and
 * whether any neighbouring segment is visible. The top, bottom and front passes read that cached
 * state and skip nodes whose priority is below half the zoom level.
 */
package app.vehicle;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import app.assets.GameAssets;
import app.game.Catalog;
import app.ingame.MeshDrawer;
import app.collect2.StrictMap;
import app.collect2.TypedMap;
import app.map.TrafficSettings;
import app.pathview.Drivable;
import app.pathview.PathRenderer;
import app.roads.util.RoadUtils;
import app.traffic.DrawContext;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.model.extra.CurbRenderer;
import se.nornevan.software.trafficbuilder.model.pathing.PathType;
import se.nornevan.software.trafficbuilder.model.pathing.base.AbstractPathNode;
import se.nornevan.software.trafficbuilder.model.pathing.base.IndexedFlags;
import se.nornevan.software.trafficbuilder.model.pathing.base.LaneIcon;
import se.nornevan.software.trafficbuilder.model.pathing.base.MutableBounds;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;

/**
 * Path node that draws a lamp pole, its lamp and an optional traffic-light prop.
 */
public class LampPoleSignal extends AbstractPathNode implements Drivable, IndexedFlags {
	private static final long serialVersionUID = -6391783224584861858L;

	/**
	 * Bits of mPoleMask: SIGNALIZED is set by setPoleFlag, INDEXED by setIndexed and SUPPORT by
	 * setLightControlled.
	 */
	private static final int BIT_SIGNALIZED = 1;
	private static final int BIT_INDEXED = 2;
	private static final int BIT_SUPPORT = 4;


	/**
	 * True when a segment reached through any outgoing or incoming link is visible; it stays true
	 * until refreshState first recomputes it.
	 */
	private boolean mSegmentVisible;

	// Bit set of the BIT_* flags.
	private int mPoleMask;

	/**
	 * Null for non-major nodes, in which case every support query returns false and setSignal and
	 * setPath do nothing.
	 */
	private PathRenderer mPoleSupport;

	/**
	 * Node angle in degrees plus 90; it keeps its previous value when no segment resolves.
	 */
	private float mAngleDegree;

	/**
	 * Lamp index, read and written under the key lm by link and restore; a missing key yields 0.
	 */
	private int mLamp;
	private boolean mLampLeft;

	private CurbRenderer mTrafficLightProp;


	public LampPoleSignal(PathType pathType) {
		super(pathType);
		this.mSegmentVisible = true;

		this.mPoleMask = 0;
		this.mLamp = 0;

		this.mLampForcedOff = false;
	}

	private void setPoleBit(int mask, boolean enabled) {
		// Sets or clears the given bits: clearing mask 2 from 7 gives 5, and setting 4 on 1 gives
		// 5.
		this.mPoleMask = enabled ? mask | this.mPoleMask : ~mask & this.mPoleMask;
	}

	private boolean hasPoleBit(int mask) {
		return (mask & this.mPoleMask) != 0;
	}

	private void refreshState() {
		PathElement pathElement = this.resolveSegment();
		if (pathElement != null) {
			// getNodeAngle is converted from radians, so an angle of 0 becomes 90 degrees.
			this.mAngleDegree = (float) Math.toDegrees(RoadUtils.getNodeAngle(this)) + 90.0F;
		}

		if (this.isMajorNode()) {
			if (this.mPoleSupport == null) {
				this.mPoleSupport = new PathRenderer(this);
			}

			// The highlight mirrors isPoleSupportEnabled, and isWaiting later reports it.
			this.mPoleSupport.setHighlighted(this.isPoleSupportEnabled());
			this.mPoleSupport.updateLayout();
		}

		// Reset before scanning. Outgoing links are checked first, incoming ones only if no
		// outgoing segment was visible, and each scan stops at the first visible one.
		this.mSegmentVisible = false;

		int i;
		PathElement pathElement2;
		for (i = 0; i < this.countOutgoing(); ++i) {
			pathElement2 = this.getOutgoing(i).getNode().resolveSegment();
			if (pathElement2 != null && pathElement2.getVisible()) {
				this.mSegmentVisible = true;
				break;
			}
		}

		if (!this.mSegmentVisible) {
			for (i = 0; i < this.countIncoming(); ++i) {
				pathElement2 = this.getIncomingRef(i).getNode().resolveSegment();
				if (pathElement2 != null && pathElement2.getVisible()) {
					this.mSegmentVisible = true;
					break;
				}
			}
		}

	}

	private void updateLightProp() {
		// The prop is dropped when light control is off and built once when it is on. Building it
		// also runs setSignalPlan, so the new prop gets its style, queue and geometry at once.
		if (!this.isLightControlled() && this.mTrafficLightProp != null) {
			this.mTrafficLightProp = null;
		} else if (this.isLightControlled() && this.mTrafficLightProp == null) {
			this.mTrafficLightProp = new CurbRenderer(this.mNodeFields.getRoadStyle());
			this.setSignalPlan(this.mNodeFields.getRoadStyle());
		}

	}

	@Override
	public void setStopFlag(boolean value) {
		// Supplying a default secondary icon before super gives the stop branch of drawOverlay an
		// icon to draw.
		if (value && this.mNodeFields.getSecondaryIcon() == null) {
			this.mNodeFields.setSecondaryIcon(Catalog.getInstance().cyclePaths[0]);
		}

		super.setStopFlag(value);
		this.refreshState();
	}

	@Override
	public boolean isIndexed() {
		return this.hasPoleBit(BIT_INDEXED);
	}

	@Override
	protected float getAlphaScale() {
		PathElement pathElement = this.resolveSegment();
		// The segment must exist here. A cap above LIMIT_HIGH gives 3, above LIMIT_LOW gives 2, and
		// otherwise 1.
		double cap = pathElement.getLimitCap();
		if (cap > RoadPathActor.LIMIT_HIGH) {
			return 3.0F;
		} else {
			return cap > RoadPathActor.LIMIT_LOW ? 2.0F : 1.0F;
		}
	}

	@Override
	public int getIndex() {
		return this.mLamp;
	}

	private boolean mLampForcedOff;

	public void setLampForcedOff(boolean value) {
		this.mLampForcedOff = value;
	}

	public boolean isLampForcedOff() {
		return this.mLampForcedOff;
	}

	public boolean isPoleSupportEnabled() {
		// True when either bit is set, because the combined mask is 5: a mask of 4 gives 4 & 5 =
		// 4, which counts as enabled.
		return this.hasPoleBit(BIT_SIGNALIZED | BIT_SUPPORT);
	}

	@Override
	public void setSignal(boolean visible, boolean mirrored) {
		if (this.mPoleSupport != null) {
			this.mPoleSupport.setHovered(visible, mirrored);
			// The side is stored only while the support exists; otherwise isLampLeft keeps its
			// last value.
			this.mLampLeft = mirrored;
		}

	}

	public boolean isLampLeft() {
		return this.mLampLeft;
	}

	@Override
	public float getAngle() {
		return this.mAngleDegree;
	}

	public boolean isPoleSupportActive() {
		return this.mPoleSupport != null ? this.mPoleSupport.isActive() : false;
	}

	public boolean isSupportReady() {
		return this.mPoleSupport != null ? this.mPoleSupport.isHovered() : false;
	}

	public void setPoleFlag(boolean value) {
		this.setPoleBit(BIT_SIGNALIZED, value);
		this.refreshState();
	}

	@Override
	public void setLightControlled(boolean value) {
		// A default road style is supplied before super so the prop built later in updateLightProp
		// has a style.
		if (value && this.mNodeFields.getRoadStyle() == null) {
			this.mNodeFields.setRoadStyle(Catalog.getInstance().roadLanes[0]);
		}

		super.setLightControlled(value);
		// The support bit follows the new flag only together with isSignalVisible(), which is read
		// after super has run.
		this.setPoleBit(BIT_SUPPORT, value && this.isSignalVisible());
		this.refreshState();
	}

	@Override
	public void link(StrictMap pool, TypedMap entry) {
		super.link(pool, entry);
		this.mLamp = entry.getIntOr("lm", 0);
	}

	@Override
	public void restore(TypedMap map) {
		super.restore(map);
		// Writes the same key that link reads, so the lamp index round-trips.
		map.putLogged("lm", this.mLamp);
	}

	@Override
	public void setSignalPlan(CurbRenderer.RoadStyle amount) {
		super.setSignalPlan(amount);
		// Only an existing prop is restyled; it takes the node queue, then lays itself out with
		// the current angle and 10.0F.
		if (this.mTrafficLightProp != null) {
			this.mTrafficLightProp.setStyle(amount);
			this.mTrafficLightProp.prepare(this.getNodeQueue());
			this.mTrafficLightProp.updateGeometry(this.getAngle(), 10.0F);
		}

	}

	@Override
	public void setPath(boolean enabled, Vector2 origin, Vector2 target, Drivable actor, boolean invertVerticesOrder) {
		if (this.mPoleSupport != null) {
			PathElement pathElement = this.resolveSegment();
			// Bounds are rebuilt only when the active state actually changes. When turning on,
			// they are widened to include the target point with the segment width, provided they
			// are MutableBounds.
			if (this.isPoleSupportActive() != enabled && pathElement != null) {
				pathElement.updateBounds();
				if (enabled && pathElement.getBounds() instanceof MutableBounds) {
					((MutableBounds) pathElement.getBounds()).includePoint(target.x, target.y, pathElement.getWidth());
				}
			}

			this.mPoleSupport.setSegment(enabled, origin, target, actor, invertVerticesOrder);
		}

	}

	@Override
	public boolean isWaiting() {
		return this.mPoleSupport != null ? this.mPoleSupport.isHighlighted() : false;
	}

	@Override
	public void onUpdate() {
		super.onUpdate();
		// refreshState runs after super so it sees the node's updated links and segment.
		this.refreshState();
	}

	@Override
	public void reset() {
		super.reset();
		this.refreshState();
	}

	@Override
	public void setPaused(boolean enabled) {
		// A default primary icon is supplied before super so the paused branch of drawOverlay has
		// one.
		if (enabled && this.mNodeFields.getPrimaryIcon() == null) {
			this.mNodeFields.setPrimaryIcon(Catalog.getInstance().paths[0]);
		}

		super.setPaused(enabled);
		this.refreshState();
	}

	@Override
	public void drawBase(DrawContext context, PathElement segment) {
	}

	@Override
	public void drawOverlay(DrawContext context, PathElement segment) {
		TextureRegion region;
		LaneIcon icon;
		// Paused outranks stop-controlled, which outranks light-controlled; a node with none of
		// these draws nothing.
		if (this.isPaused()) {
			context.applyDefaultStyle();
			icon = this.mNodeFields.getPrimaryIcon();
			region = icon.getUpTexture();
		} else if (this.isStopControlled()) {
			context.applyDefaultStyle();
			icon = this.mNodeFields.getSecondaryIcon();
			region = icon.getUpTexture();
		} else {
			if (!this.isLightControlled()) {
				return;
			}

			context.applyDefaultStyle();
			region = GameAssets.getInstance().stopIcon;
		}

		// Halving uses integer division before the cast, so a 33-pixel region gives 16. The sprite
		// is centred on the node and rotated about its centre by mAngleDegree.
		float width = (float) (region.getRegionWidth() / 2);
		float height = (float) (region.getRegionHeight() / 2);
		context.getBatch().draw(region, this.getX() - width, this.getY() - height, width, height, (float) region.getRegionWidth(), (float) region.getRegionHeight(), 1.0F, 1.0F, this.mAngleDegree);
	}

	@Override
	public void setIndexed(boolean value) {
		// Only the bit changes; unlike setIndex, no refreshState runs.
		this.setPoleBit(BIT_INDEXED, value);
	}

	@Override
	public void drawTop(DrawContext context, PathElement segment) {
		// Skips low-priority nodes: at zoom level 6, any priority below 3 is not drawn.
		if (this.getPriority() < TrafficSettings.getInstance().getZoomLevel() / 2) {
			return;
		}

		if (this.isLightControlled() && context.isOutlined() && GameSettings.getInstance().getShowLightTouchZone()) {
			this.getNodeQueue().drawIcon(this.x, this.y, context);
		}

		// The glow needs a hovered support, a visible neighbour segment or an active support, a
		// non-reversed context and the indexed bit, and it is skipped while the lamp is forced
		// off.
		if (this.isSupportReady() && (this.mSegmentVisible || this.isPoleSupportActive()) && !context.isReversed() && this.isIndexed()) {
			if (!this.mLampForcedOff) {
				context.getBatch().setColor(1.0F, 1.0F, 0.8F, 1.0F);
				TextureRegion glow = GameAssets.getInstance().lampGlow;
				// A 40x40 quad starting 20 left of x and 20 plus the pole sprite height below y.
				context.getBatch().draw(glow, this.getX() - 20.0F, this.getY() - 20.0F - (float) GameAssets.getInstance().poleSprite.getRegionHeight(), 40.0F, 40.0F);
			}
		}

	}

	@Override
	public void setUnsignalized(boolean enabled) {
		if (enabled && this.mNodeFields.getSecondaryIcon() == null) {
			this.mNodeFields.setSecondaryIcon(Catalog.getInstance().cyclePaths[0]);
		}

		super.setUnsignalized(enabled);
	}

	@Override
	public void drawBottom(DrawContext context, PathElement segment) {
		if (this.getPriority() < TrafficSettings.getInstance().getZoomLevel() / 2) {
			return;
		}

		// Every read of mPoleSupport inside this block relies on isSupportReady having confirmed
		// it is non-null.
		if (this.isSupportReady()) {
			context.applyShadowColor();
			int poleHeight = this.isIndexed() ? GameAssets.getInstance().poleSprite.getRegionHeight() : 14;
			float shift;
			TextureRegion region;
			if (this.mSegmentVisible || this.isPoleSupportActive()) {
				region = GameAssets.getInstance().poleSprite;
				// The width is the scaled pole height and the height is the sprite width, so this
				// shadow extends along x from the support endpoint, 1.5 below it.
				context.getBatch().draw(region, this.mPoleSupport.getEndpoint().x, this.mPoleSupport.getEndpoint().y - 1.5F, (float) poleHeight * context.getEnvironment().getScale(), (float) region.getRegionWidth());
			}

			if (this.isPoleSupportActive()) {
				shift = context.getEnvironment().getScale() * 14.0F;
				region = GameAssets.getInstance().armSprite;
				MeshDrawer.drawVerticesShifted(context.getBatch(), shift, 0.0F, this.mPoleSupport.getLineVertices(), region);
			}

			if (this.isIndexed() && (this.mSegmentVisible || this.isPoleSupportActive())) {
				shift = (float) GameAssets.getInstance().poleSprite.getRegionHeight() * context.getEnvironment().getScale();
				region = GameAssets.getInstance().bracketSprite;
				// The bracket shadow is shifted along x by the scaled pole sprite height, while
				// the arm above it shifts by 14 scaled units.
				MeshDrawer.drawVerticesShifted(context.getBatch(), shift, 0.0F, this.mPoleSupport.getArrowVertices(), region);
			}
		}

		if (this.isLightControlled()) {
			// Ensures the prop exists before its style and extents are read below.
			this.updateLightProp();
			if (this.isSignalVisible() && this.mTrafficLightProp.getStyle().isEnabled()) {
				this.getNodeQueue().drawLight(this.getX() + this.mTrafficLightProp.getExtentX(), this.getY() + this.mTrafficLightProp.getExtentY(), this.mTrafficLightProp.getAngle(), context);
			}
		}

		// Same conditions as the glow in drawTop. The halo is a 140x140 quad centred on the node
		// at alpha 0.2, rotated by the support's angle.
		if (this.isSupportReady() && (this.mSegmentVisible || this.isPoleSupportActive()) && !context.isReversed() && this.isIndexed()) {
			if (!this.mLampForcedOff) {
				context.getBatch().setColor(1.0F, 1.0F, 0.8F, 0.2F);
				TextureRegion halo = GameAssets.getInstance().lampHaloSprite;
				context.getBatch().draw(halo, this.getX() - 70.0F, this.getY() - 70.0F, 70.0F, 70.0F, 140.0F, 140.0F, 1.0F, 1.0F, this.mPoleSupport.getAngle());
			}
		}

	}

	@Override
	public void drawFront(DrawContext context, PathElement segment) {
		if (this.getPriority() < TrafficSettings.getInstance().getZoomLevel() / 2) {
			return;
		}

		if (this.isSupportReady()) {
			// The upright pole is drawn only in blurred contexts, while the arm below is drawn
			// whenever the support is active.
			if (context.isBlurred()) {
				context.applyDefaultStyle();
				int poleHeight = this.isIndexed() ? GameAssets.getInstance().poleSprite.getRegionHeight() : 14;
				TextureRegion region;
				if (this.mSegmentVisible || this.isPoleSupportActive()) {
					region = GameAssets.getInstance().poleSprite;
					// With h the pole sprite height (or 14 for unindexed poles), this spans
					// endpoint.y - h - 0.5 to endpoint.y, with x centred using integer halving of
					// the width.
					context.getBatch().draw(region, this.mPoleSupport.getEndpoint().x - region.getRegionWidth() / 2, this.mPoleSupport.getEndpoint().y - (float) poleHeight - 0.5F, (float) region.getRegionWidth(), (float) poleHeight + 0.5F);
				}
			}

			if (this.isPoleSupportActive()) {
				this.mPoleSupport.draw(context, 14);
			}

			if (context.isBlurred() && this.isIndexed() && (this.mSegmentVisible || this.isPoleSupportActive())) {
				// Shifted along y by minus the unscaled pole sprite height, unlike the scaled x
				// shift used for the bracket's shadow.
				float shiftY = (float) (-GameAssets.getInstance().poleSprite.getRegionHeight());
				TextureRegion region = GameAssets.getInstance().bracketSprite;
				MeshDrawer.drawVerticesShifted(context.getBatch(), 0.0F, shiftY, this.mPoleSupport.getArrowVertices(), region);
			}
		}

	}

	@Override
	public void setIndex(int value) {
		this.mLamp = value;
		// Unlike setIndexed, this refreshes the cached state.
		this.refreshState();
	}

	@Override
	public void drawBack(DrawContext context, PathElement segment) {
		this.drawLaneIcons(GameAssets.getInstance().lampIcon, context, segment, true);
	}

	@Override
	public void drawSide(DrawContext context, boolean leftSide) {
		if (this.isLightControlled()) {
			this.updateLightProp();
			// Drawn only on the side whose flag matches the prop's facing, at y minus 14.
			if (this.isSignalVisible() && leftSide == this.mTrafficLightProp.isFacingForward()) {
				this.mTrafficLightProp.draw(context, this.getX(), this.getY() - 14.0F);
			}
		}

	}
}
