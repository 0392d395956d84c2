/*
 * Draws the traffic board as a scene2d actor. Each frame, draw calls renderMap, which sets up the
 * shared DrawContext from the zoom level and settings, clears the screen, then walks the model's
 * layers from low to high through drawLayer. drawLayer runs drawSelectedNodes, drawLayerBody,
 * drawLayerShaded and drawLayerOverlay in a fixed order. In stencil mode, layers above the current
 * one are drawn in white into an offscreen frame buffer, which is then laid over the board as a
 * translucent shadow. After the layers come overlays, agents, route lines, optional debug drawings
 * and the selection glow; when a screenshot path is set, the centred square of the frame is saved
 * as a 128x128 PNG. act advances the pulse that animates line spacing and the shared clear style,
 * and the inner LayerState holds the layer count and override type that both drawing and grid
 * snapping read.
 */
package se.nornevan.software.trafficbuilder.view.ingame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import app.assets.GameAssets;
import app.crossing.Vehicle;
import app.cyrinor.CyriNor;
import app.effects2.Effect;
import app.game.GameMath;
import app.ingame.MeshDrawer;
import app.ingame.ViewTransform;
import app.roads.util.RoadUtils;
import app.traffic.DrawContext;
import app.traffic.TrafficModel;
import app.traffic.lanes.CostTable;
import app.traffic.spawn.PathSequence;
import app.trafficlight.GeometryUtils;
import app.trafficlight.MapEntity;
import app.trafficlight.Palette;
import app.trafficlight.TrafficLightPoint;
import app.ui.ReactiveTable;
import app.vehicle.ArticulatedVehicle;
import app.vehicle.RoadPathActor;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.extra.impl.RoadHatching;
import se.nornevan.software.trafficbuilder.model.extra.impl.TrafficLightExtra;
import se.nornevan.software.trafficbuilder.model.overlay.FadingLabel;
import se.nornevan.software.trafficbuilder.model.pathing.RoadAgent;
import se.nornevan.software.trafficbuilder.model.pathing.RoadSegment;
import se.nornevan.software.trafficbuilder.model.pathing.SwitchHolder;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;
import se.nornevan.software.trafficbuilder.model.pathing.base.Bounds;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

/**
 * Renders the board.
 */
public class BoardActor extends ReactiveTable {

	// Set while a screenshot frame is being rendered
	public static boolean capturing;
	/**
	 * Tint for the selected agent's route glow; it is used fully opaque for the segments and at
	 * 0.2 alpha for the line to the turn junction.
	 */
	private static final Color selectionColor = Palette.colorFromBytes(0, 179, 253, 255);
	/**
	 * Tint applied to the shadow frame buffer texture when it is drawn back over the board: black
	 * at 40% opacity.
	 */
	private static final Color shadowColor = new Color(0, 0, 0, 0.4f);
	/**
	 * Base colour and fade for upper layers drawn into the shadow buffer, so that every shape adds
	 * a uniform white mask whatever its own colour.
	 */
	private static final Color fullWhite = new Color(1, 1, 1, 1);

	/**
	 * Integer division gives 36 / 4 = 9 when GameSettings.isAdFree is set, otherwise 36 / 2 = 18;
	 * updateTileSize multiplies this by zoomFactor.
	 */
	public static final int CELL_SIZE = 36 / (GameSettings.isAdFree ? 4 : 2);
	/**
	 * When true, renderMap turns on every detail flag whatever the zoom, the same as
	 * GameSettings.fullDetail.
	 */
	public static boolean lowDetail = false;

	private final float baseScale;
	private final TrafficModel model;
	/**
	 * Converts actor-space corners into the board's flipped local coordinates; used for the
	 * darkening quad, the shadow quad and the map border bounds.
	 */
	private final ViewTransform projector;

	/**
	 * Value kept between 0 and 1 by act, assuming the sine lookup stays within [-1, 1]; renderMap
	 * passes pulse + 1 as line spacing.
	 */
	private float pulse;
	/**
	 * Bounds set by setLayerRange are levels, not layers; the non-stencil pass draws layers
	 * min*2-1 through max*2+1.
	 */
	private int minLayer;
	private int maxLayer;
	/**
	 * Both tile sizes are derived only by updateTileSize and must be refreshed whenever zoomFactor
	 * changes.
	 */
	private float tileWidth;
	private float tileHeight;
	/**
	 * Chooses the snap grid: true snaps to a square grid of tileWidth, false to a diagonal grid of
	 * tileHeight.
	 */
	private boolean isometric;
	private boolean snapEnabled;
	private boolean useStencil;
	private boolean drawOutlines;
	/**
	 * A non-null value means the next rendered frame is captured to this local file; renderMap
	 * clears it after the capture.
	 */
	private String screenshotPath;
	/**
	 * Always a power of two set by setZoom, starting at 2.
	 */
	private int zoomFactor;

	private LayerState renderState;

	private boolean compact;
	/**
	 * Selection mode switches to the primary shader, a white base colour and a grey background,
	 * and enables the game-over heat view, the alternate shader and the debug view.
	 */
	private boolean selectionMode;
	private boolean altShader;
	private boolean debugView;
	private boolean panEnabled = true;
	private boolean zoomEnabled = true;
	/**
	 * These two flags override the zoom-based detail rules, turning highlighting and dimming on at
	 * any scale.
	 */
	private boolean forceHighlight;
	private boolean forceDimming;

	/**
	 * A single DrawContext is shared by every element drawn; elements change its colour and state,
	 * so passes reset the base colour before each element.
	 */
	private DrawContext drawContext;
	/**
	 * Holds the agent whose remaining route is drawn as a glow; the glow appears only while
	 * isValid() returns true.
	 */
	private SwitchHolder pathSelection;
	/**
	 * Fixed 512x512 target for the shadow pass; its texture is stretched over the whole screen, so
	 * the shadows are low resolution and smoothed by linear filtering.
	 */
	private FrameBuffer frameBuffer;
	/**
	 * Hatching drawn as the background when the viewport tint id is 4; its bounds come from
	 * updateMapBorder.
	 */
	private final RoadHatching mapBorder;
	/**
	 * Advances three times faster than real time in act and drives the pulse.
	 */
	private float animTime;

	/**
	 * With the defaults (zoomFactor 2, not ad-free) the tile width becomes 18 * 2 = 36 and the
	 * tile height 36 * sqrt(2), about 50.9. Creating the FrameBuffer needs a current GL context.
	 */
	public BoardActor(TrafficModel model) {

		drawOutlines = false;
		useStencil = false;
		snapEnabled = false;
		zoomFactor = 2;
		tileWidth = 1.0f;
		tileHeight = 1.0f;
		isometric = false;
		renderState = new LayerState();
		compact = false;
		selectionMode = false;
		altShader = false;
		debugView = false;
		drawContext = new DrawContext();
		pathSelection = new SwitchHolder();
		mapBorder = new RoadHatching(null);
		frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, 512, 512, false);
		animTime = 0f;
		baseScale = 3.0f;

		updateTileSize();
		mapBorder.resetColor();
		setLayoutEnabled(false);

		this.model = model;

		// The ViewTransform is built from this actor only after the model and other fields have
		// been set.
		projector = new ViewTransform(this);

		// Called last, once every field is ready.
		markReady();
	}

	/**
	 * Draws a single layer index in a fixed order. For targetLayer 4: the bases of layer 5 (when
	 * drawNow), then layer 4's body, the model renderables accepting 4, the shaded agents on 4,
	 * the bucket-2 extras through onDragEnd, and finally the overlay pass of layer 3 (when
	 * drawEarlier).
	 */
	private void drawLayer(Batch batch, Color fade, float parentAlpha, int targetLayer, boolean drawNow, boolean drawEarlier) {

		int earlierLayer = targetLayer - 1;
		int laterLayer = targetLayer + 1;

		// The next layer's bases are painted first, so this layer's body is drawn on top of them.
		if (drawNow) drawSelectedNodes(batch, fade, parentAlpha, laterLayer);

		drawLayerBody(batch, fade, parentAlpha, targetLayer);

		drawContext.endStencil();

		// The model's renderables on this layer (the build tool's previews)
		for (int i = 0; i < model.getRenderables().size(); i++) {
			// Only renderables whose acceptsLayer matches this layer are drawn, each starting from
			// a freshly reset base colour.
			TrafficElement renderable = (TrafficElement) model.getRenderables().get(i);
			if (renderable.acceptsLayer(targetLayer)) {
				drawContext.resetBaseColor();
				renderable.onTouchUp(drawContext);
			}
		}

		drawLayerShaded(batch, fade, parentAlpha, targetLayer);

		List<TrafficElement> dragItems;

		// Extras are bucketed per level, so only even layers have a bucket: layer 4 reads bucket
		// 2, and any odd layer (including -1) asks for bucket -100. A null result skips the pass.
		dragItems = model.getExtraBucket(targetLayer % 2 == 0 ? targetLayer/2 : -100);

		if (dragItems != null) {
			for (int i = 0; i < dragItems.size(); i++) {
				drawContext.resetBaseColor();
				dragItems.get(i).onDragEnd(drawContext);
			}
		}

		// Drawn last in this call, so the overlay of layer n is painted after the body of layer
		// n+1 while renderMap walks the layers upward.
		if (drawEarlier) drawLayerOverlay(batch, fade, parentAlpha, earlierLayer);
	}

	/**
	 * drawLayer passes targetLayer + 1 here. The bases are drawn only while inner shadows are
	 * enabled (zoom above 0.4 or full detail) and the layer has a lane bucket.
	 */
	private void drawSelectedNodes(Batch batch, Color fade, float parentAlpha, int currentLayer) {

		drawContext.resetBaseColor();

		List<se.nornevan.software.trafficbuilder.model.pathing.base.RoadSegment> segments = model.laneBucketFor(currentLayer);

		// The batch colour is set to the fade once for the whole loop; segments that are hidden or
		// not renderable are skipped.
		if (drawContext.isInnerShadowEnabled() && segments != null) {
			batch.setColor(fade);

			for (int i = 0; i < segments.size(); i++) {
				se.nornevan.software.trafficbuilder.model.pathing.base.RoadSegment segment = segments.get(i);

				if (segment.isRenderable() && segment.getVisible()) {
					segment.drawBase(drawContext);
				}
			}
		}
	}

	/**
	 * Draws a layer's main geometry in this order: extras through onHoverExit, segment undersides,
	 * tops, overlays, labels, extras through onDragStart, then discarded effects. When the layer
	 * has no lane bucket, nothing is drawn, not even its extras or discarded items.
	 */
	private void drawLayerBody(Batch batch, Color fade, float parentAlpha, int targetLayer) {

		List<se.nornevan.software.trafficbuilder.model.pathing.base.RoadSegment> segments = model.laneBucketFor(targetLayer);
		List<TrafficElement> extras = model.getExtraBucket(targetLayer % 2 == 0 ? targetLayer/2 : -100);

		if (segments != null) {

			if (extras != null) {
				for (int i = 0; i < extras.size(); i++) {
					batch.setColor(fade);
					extras.get(i).onHoverExit(drawContext);
				}
			}

			drawContext.endStencil();

			// The underside pass walks the list backwards, so the undersides of earlier segments
			// end up painted over those of later ones.
			for (int i = segments.size() - 1; i >= 0; i--) {
				se.nornevan.software.trafficbuilder.model.pathing.base.RoadSegment segment = segments.get(i);

				// Unless the dimmed detail flag is set (zoom above 0.3, full detail, or forced),
				// only Vehicle segments get their underside and top drawn.
				if ((drawContext.isDimmed() || segment instanceof Vehicle) && segment.isRenderable() && segment.getVisible()) {
					batch.setColor(fade);
					segment.drawUnder(drawContext);
				}
			}

			for (int i = 0; i < segments.size(); i++) {
				se.nornevan.software.trafficbuilder.model.pathing.base.RoadSegment segment = segments.get(i);

				if ((drawContext.isDimmed() || segment instanceof Vehicle) && segment.isRenderable() && segment.getVisible()) {
					batch.setColor(fade);
					segment.drawTop(drawContext);
				}
			}

			for (int i = 0; i < segments.size(); i++) {
				se.nornevan.software.trafficbuilder.model.pathing.base.RoadSegment segment = segments.get(i);

				// Overlays are drawn for every visible renderable segment, whatever the dimmed
				// flag.
				if (segment.isRenderable() && segment.getVisible()) {
					batch.setColor(fade);
					segment.drawOverlay(drawContext);
				}
			}

			for (int i = 0; i < segments.size(); i++) {
				se.nornevan.software.trafficbuilder.model.pathing.base.RoadSegment segment = segments.get(i);

				// Labels check only isRenderable, so hidden segments still draw their labels.
				if (segment.isRenderable()) {
					batch.setColor(fade);
					segment.drawLabels(drawContext);
				}
			}

			if (extras != null) {
				for (int i = 0; i < extras.size(); i++) {
					batch.setColor(fade);
					extras.get(i).onDragStart(drawContext);
				}
			}

			// Discarded items on this layer
			for (int i = 0; i < model.getDiscardedItems().size(); i++) {
				// Discarded items are cast to Effect and drawn only on the layer they accept.
				Effect s = (Effect) model.getDiscardedItems().get(i);

				if (s.acceptsLayer(targetLayer)) {
					drawContext.resetBaseColor();
					s.onTouchUp(drawContext);
				}
			}
		}
	}

	/**
	 * drawLayer calls this for the layer below its target, and renderMap calls it directly for the
	 * layer below the current one in stencil mode.
	 */
	private void drawLayerOverlay(Batch batch, Color fade, float parentAlpha, int targetLayer) {

		List<se.nornevan.software.trafficbuilder.model.pathing.base.RoadSegment> segments = model.laneBucketFor(targetLayer);

		if (segments != null) {

			drawContext.endStencil();

			// Edges depend on the inner-shadow detail flag; junctions and debug marks are drawn at
			// any zoom.
			if (drawContext.isInnerShadowEnabled()) {
				for (int i = 0; i < segments.size(); i++) {
					se.nornevan.software.trafficbuilder.model.pathing.base.RoadSegment segment = segments.get(i);

					if (segment.isRenderable()) {
						batch.setColor(fade);
						segment.drawEdge(drawContext);
					}
				}
			}

			for (int i = 0; i < segments.size(); i++) {
				se.nornevan.software.trafficbuilder.model.pathing.base.RoadSegment segment = segments.get(i);

				if (segment.isRenderable()) {
					batch.setColor(fade);
					segment.drawJunction(drawContext);
				}
			}

			for (int i = 0; i < segments.size(); i++) {
				se.nornevan.software.trafficbuilder.model.pathing.base.RoadSegment segment = segments.get(i);

				if (segment.isRenderable()) {
					batch.setColor(fade);
					segment.drawDebug(drawContext);
				}
			}
		}

		// Extras
		List<TrafficElement> extras = model.getExtraBucket(targetLayer % 2 == 0 ? targetLayer/2 : -100);

		if (extras != null) {
			// Three separate passes, so every extra finishes onDrag before any starts onTouchDown,
			// and so on.
			for (int i = 0; i < extras.size(); i++) {
				drawContext.resetBaseColor();
				extras.get(i).onDrag(drawContext);
			}

			for (int i = 0; i < extras.size(); i++) {
				drawContext.resetBaseColor();
				extras.get(i).onTouchDown(drawContext);
			}

			for (int i = 0; i < extras.size(); i++) {
				drawContext.resetBaseColor();
				extras.get(i).onTouchUp(drawContext);
			}
		}
	}

	/**
	 * Draws an optional game-over heat tint, then the retired signals that belong to this layer.
	 */
	private void drawLayerShaded(Batch batch, Color fade, float parentAlpha, int targetLayer) {

		// The heat view appears only in selection mode once the model reports game over.
		if (selectionMode && model.isGameOver()) {
			// The secondary shader is used for the red heat regions, then the primary one is
			// restored; that matches what renderMap set for selection mode.
			batch.setShader(GameAssets.getInstance().shaderSecondary);

			List<se.nornevan.software.trafficbuilder.model.pathing.base.RoadSegment> segments = model.laneBucketFor(targetLayer);

			if (segments != null) {
				for (int i = 0; i < segments.size(); i++) {
					se.nornevan.software.trafficbuilder.model.pathing.base.RoadSegment segment = segments.get(i);

					// Only RoadPathActor, CyriNor and Vehicle segments are tinted.
					if (segment instanceof RoadPathActor || segment instanceof CyriNor || segment instanceof Vehicle) {
						// The red alpha is overlap divided by elapsed time, capped at 1. An
						// overlap of 3 after 12 time units gives 0.25, and an overlap at least as
						// large as the elapsed time gives full red. With zero elapsed time, a
						// positive overlap divides to infinity and is capped at 1.
						batch.setColor(1,0,0,Math.min(1.0f, segment.getMaxOverlap() / model.getElapsedTime()));

						segment.drawRegion(GameAssets.getInstance().fadedRegion, drawContext);
					}
				}
			}

			batch.setShader(GameAssets.getInstance().shaderPrimary);
		}

		// The alternate shader wraps only the retired-signal passes below and is switched back to
		// primary at the end of the method.
		if (selectionMode && altShader) {
			batch.setShader(GameAssets.getInstance().shaderSecondary);
		}

		drawContext.endStencil();

		List<RoadAgent> events = model.getRetiredSignals();

		for (int i = 0; i < events.size(); i++) {
			RoadAgent agent = events.get(i);
			// Ghosts are drawn only on an agent's top level, while fronts and events are drawn on
			// every level the agent occupies. Agents that are not ready are skipped in all three
			// passes.
			if (agent.isReady() && agent.getMaxLevel() == targetLayer) {
				batch.setColor(fade);
				agent.drawGhost(targetLayer, drawContext);
			}
		}

		// Each pass covers all agents before the next pass starts, so every front on this layer
		// lies above every ghost.
		for (int i = 0; i < events.size(); i++) {
			RoadAgent agent = events.get(i);
			if (agent.isReady() && agent.isAtLevel(targetLayer)) {
				batch.setColor(fade);
				agent.drawFront(targetLayer, drawContext);
			}
		}

		for (int i = 0; i < events.size(); i++) {
			RoadAgent agent = events.get(i);
			if (agent.isReady() && agent.isAtLevel(targetLayer)) {
				batch.setColor(fade);
				agent.handleEvent(targetLayer, drawContext);
			}
		}

		if (selectionMode && altShader) {
			batch.setShader(GameAssets.getInstance().shaderPrimary);
		}
	}

	/**
	 * Both sizes come from cs = CELL_SIZE * zoomFactor. The width is cs itself and the height is
	 * the diagonal cs * sqrt(2); for example cs = 36 gives a height of about 50.9.
	 */
	private void updateTileSize() {
		float cs = CELL_SIZE * zoomFactor;
		tileWidth = cs;
		tileHeight = (float)Math.sqrt(cs * cs * 2.0f);
	}

	/**
	 * Renders one complete frame of the board. Steps that use the world transform run between
	 * applyTransform and resetTransform, with the stencil test enabled; the car spawns, clock
	 * overlay and screenshot come after the transform is reset.
	 */
	private void renderMap(Batch batch, float parentAlpha) {

		// Read once, so the preparation and the restore below always pair up within the same
		// frame.
		boolean takingSnapshot = isScreenshotPending();    // Are we going to capture a screenshot this frame?

		long stashedTime = 0;

		// For a capture, the clock is rewound to the viewport's start time and every extra is set
		// playing. A failure here is printed and the frame still renders.
		if (takingSnapshot) {
			capturing = true;

			try {
				stashedTime = model.getClock().getTime();
				model.getClock().setTime(model.getViewport().getStartTime());

				for (int i = 0; i < model.getExtras().size(); i++) {
					((TrafficElement) model.getExtras().get(i)).setPlaying(true);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		// Selection mode draws with the primary shader and normal play with the secondary one; in
		// selection mode the shader is reset to null near the end of the frame.
		if (selectionMode) {
			batch.setShader(GameAssets.getInstance().shaderPrimary);
		} else {
			batch.setShader(GameAssets.getInstance().shaderSecondary);
		}

		// The resolved layer only decides further down whether the active overlays are drawn.
		int activeLayer = renderState.resolveLayer();
		renderState.getLayerCount();

		// Line width follows the horizontal scale, and line spacing swings between 1 and 2 with
		// the pulse.
		drawContext.setLineWidth(getScaleX());
		drawContext.setLineSpacing(pulse+1);
		drawContext.setEnvironment(model.getEnvironment());
		drawContext.setTrack(model.getClock());
		drawContext.setLabelStyle(renderState);
		drawContext.setBatch(batch);
		drawContext.setOutlined(compact);

		// Detail levels depend on the zoom
		if (!GameSettings.fullDetail && !lowDetail) {
			// Each effect switches on above its own scale threshold. The fade factors ramp
			// linearly over 0.2 of scale: at scale 0.5 the inner shadow and glow factor is (0.5 -
			// 0.4) / 0.2 = 0.5, and the outer shadow is already at 1.
			drawContext.setDimmed(getScaleX() > 0.3f);
			drawContext.setInnerShadow(getScaleX() > 0.4f, getScaleX() >= 0.6f ? 1.0f : (getScaleX() - 0.4f)/0.2f);
			drawContext.setOuterShadow(getScaleX() > 0.3f, getScaleX() >= 0.5f ? 1.0f : (getScaleX() - 0.3f)/0.2f);
			drawContext.setFilled(getScaleX() > 0.6f);
			drawContext.setGlowing(getScaleX() > 0.4f, getScaleX() >= 0.6f ? 1.0f : (getScaleX() - 0.4f)/0.2f);
			drawContext.setStroked(getScaleX() > 0.8f);
			drawContext.setDashed(true);
			drawContext.setBlurred(getScaleX() > 0.4f);
			drawContext.setSelected(getScaleX() > 1.4f);
			drawContext.setHighlighted(getScaleX() > 0.8f);
			drawContext.setInverted(getScaleX() > 1.4f);
		} else {
			// Enable every detail regardless of zoom
			drawContext.setDimmed(true);
			drawContext.setInnerShadow(true, 1.0f);
			drawContext.setFilled(true);
			drawContext.setGlowing(true, 1.0f);
			drawContext.setStroked(true);
			drawContext.setDashed(true);
			drawContext.setBlurred(true);
			drawContext.setOuterShadow(true, 1.0f);
			drawContext.setSelected(true);
			drawContext.setHighlighted(true);
			drawContext.setInverted(true);
		}

		// A tutorial can force highlighting and dimming on whatever the zoom
		if (forceHighlight) drawContext.setHighlighted(true);
		if (forceDimming) drawContext.setDimmed(true);

		// In selection mode the base colour is pure white, ignoring the clock's colour.
		Color realColor = model.getClock().getColor();
		realColor = (selectionMode) ? Color.WHITE : realColor;
		drawContext.setBaseColor(realColor);

		// Tint id 4 clears the screen without setting a clear colour here, so the last one set
		// stays in use, and the map border hatching forms the background.
		if (model.getViewport().getTint().getId() == 4) {

			// The transform is applied before clearing, and the stencil buffer is reset to 0 with
			// stencil testing enabled for the whole frame; the test is turned off again after
			// resetTransform.
			applyTransform(batch, computeTransform());

			Gdx.gl.glClearStencil(0);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT | GL20.GL_STENCIL_BUFFER_BIT);
			Gdx.gl.glEnable(GL20.GL_STENCIL_TEST);

			if (useStencil) {
				drawContext.setBaseColor(realColor);
			}

			mapBorder.onHoverExit(drawContext);
		} else {
			// Paint background with background color
			Color background = model.getViewport().getTint().getColor();
			// The clear colour is the clock colour multiplied by the tint per channel. A clock of
			// (1, 0.8, 0.6) over a tint of (0.5, 0.5, 0.5) clears to (0.5, 0.4, 0.3).
			float red = realColor.r * background.r;
			float green = realColor.g * background.g;
			float blue = realColor.b * background.b;

			if (selectionMode) {
				// In selection mode the background becomes a light grey driven by the red product
				// alone: red 0.5 gives 0.6 + 0.2 = 0.8.
				float c = 0.6f + 0.4f * red;
				Gdx.gl.glClearColor(c, c, c, 1);
			} else {
				Gdx.gl.glClearColor(red, green, blue, 1);
			}

			applyTransform(batch, computeTransform());

			Gdx.gl.glClearStencil(0);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT | GL20.GL_STENCIL_BUFFER_BIT);
			Gdx.gl.glEnable(GL20.GL_STENCIL_TEST);
		}

		batch.setColor(realColor);

		// Stencil mode splits the layers around the current count c. Layers below the current band
		// are drawn normally and then darkened, the band c*2-1 to c*2+1 is drawn on top, and the
		// layers above go into the shadow buffer.
		if (useStencil) {

			// Runs from minLevel*2-1 up to c*2-2 inclusive; with minLevel 0 and c = 1 that is
			// layers -1 and 0.
			for (int layer = GameSettings.minLevel * 2 - 1; layer < LayerState.layerCountOf(renderState) * 2 - 1; layer++) {
				drawLayer(batch, realColor, 1.0f, layer, true, true);
			}

			// The overlay of layer c*2-2 is drawn here, before the darkening, because the call for
			// layer c*2-1 below passes drawEarlier false.
			drawLayerOverlay(batch, realColor, 1.0f, LayerState.layerCountOf(renderState) * 2 - 2);

			// Darken everything below the current layer
			if (LayerState.layerCountOf(renderState) > 0) {
				// The quad covers the actor's area in flipped local coordinates; with a layer
				// count of zero or less nothing is darkened.
				batch.setColor(0.0f, 0.0f, 0.0f, 0.6f);

				float ax = getProjector().toLocalXFlipped(0, 0);
				float ay = getProjector().toLocalYFlipped(0, 0);
				float aw = getProjector().toLocalXFlipped(getWidth(), getHeight()) - ax;
				float ah = getProjector().toLocalYFlipped(getWidth(), getHeight()) - ay;

				batch.draw(GameAssets.getInstance().shadeRegion, ax, ay, aw, ah);
			}

			drawContext.setBaseColor(realColor);

			// For c = 1 these are layers 1, 2 and 3. The last call passes drawNow false, so layer
			// 4's bases are left for the shadow pass.
			drawLayer(batch, realColor, 1.0f, LayerState.layerCountOf(renderState) * 2 - 1, true, false);
			drawLayer(batch, realColor, 1.0f, LayerState.layerCountOf(renderState) * 2, true, true);
			drawLayer(batch, realColor, 1.0f, LayerState.layerCountOf(renderState) * 2 + 1, false, true);

			// Flushing before binding the frame buffer sends the pending sprites to the screen
			// rather than into the shadow target.
			batch.flush();

			// Cast shadows: upper layers are drawn in white into the frame buffer
			frameBuffer.begin();

			// The transparent clear means only the upper layers leave alpha in the buffer.
			Gdx.gl.glClearColor(0, 0, 0, 0);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT | GL20.GL_STENCIL_BUFFER_BIT);

			// With source factor one, overlapping white coverage builds up towards opaque instead
			// of being scaled again by its own alpha.
			batch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
			drawContext.setBaseColor(fullWhite);

			// Covers layers c*2+2 through maxLevel*2+1; for c = 1 and maxLevel 3 that is layers 4
			// to 7.
			for (int layer = LayerState.layerCountOf(renderState) * 2 + 2; layer <= GameSettings.maxLevel * 2 + 1; layer++) {
				drawLayer(batch, fullWhite, 1.0f, layer, false, true);
			}

			drawContext.setBaseColor(realColor);
			// The base colour is restored and the batch flushed before frameBuffer.end, so the
			// shadow geometry lands in the buffer.
			batch.flush();

			frameBuffer.end();

			// Normal blending is restored before the buffer texture is composited.
			drawContext.applyNormalBlend();

			Texture t = frameBuffer.getColorBufferTexture();
			t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

			batch.setColor(shadowColor);
			// The texture is stretched from the screen origin to the full back-buffer size,
			// converted to local coordinates, and tinted with shadowColor.
			batch.draw(t, projector.toLocalXFlipped(0, 0), projector.toLocalYFlipped(0, 0), projector.toLocalXFlipped(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()) - projector.toLocalXFlipped(0, 0), projector.toLocalYFlipped(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()) - projector.toLocalYFlipped(0, 0));
		} else {
			// A capture draws every level in GameSettings. Otherwise the setLayerRange bounds
			// apply: min 0 and max 2 draw layers -1 through 5.
			int min = (takingSnapshot) ? GameSettings.minLevel : minLayer;
			int max = (takingSnapshot) ? GameSettings.maxLevel : maxLayer;

			for (int layer = min * 2 - 1; layer <= max * 2 + 1; layer++) {
				drawLayer(batch, realColor, 1.0f, layer, true, true);
			}
		}

		// Overlays
		if (!takingSnapshot) {
			for (int i = 0; i < model.getOverlayItems().size(); i++) {
				TrafficElement track = (TrafficElement) model.getOverlayItems().get(i);
				drawContext.resetBaseColor();
				track.onTouchUp(drawContext);
			}
		}

		// Debug view
		if (selectionMode && debugView) {
			batch.setShader(GameAssets.getInstance().shaderSecondary);

			drawContext.applyNormalBlend();

			for (int i = 0; i < model.getLightPoints().size(); i++) {
				PathNode segment = ((TrafficLightPoint) model.getLightPoints().get(i)).getPathNode();

				// Light points without a path node are skipped.
				if (segment != null) {
					segment.drawBottom(drawContext, null);
					segment.drawFront(drawContext, null);
					segment.drawTop(drawContext, null);
				}
			}

			for (int i = 0; i < model.getExtras().size(); i++) {
				// Only TrafficLightExtra instances are drawn here, each through onDragStart,
				// onDrag and onTouchUp.
				if (model.getExtras().get(i) instanceof TrafficLightExtra) {
					drawContext.resetBaseColor();
					((TrafficElement) model.getExtras().get(i)).onDragStart(drawContext);
					((TrafficElement) model.getExtras().get(i)).onDrag(drawContext);
					((TrafficElement) model.getExtras().get(i)).onTouchUp(drawContext);
				}
			}

			for (int i = 0; i < model.getOverlayItems().size(); i++) {
				TrafficElement ovr = (TrafficElement) model.getOverlayItems().get(i);
				drawContext.resetBaseColor();
				ovr.onTouchUp(drawContext);
			}

			batch.setShader(GameAssets.getInstance().shaderPrimary);
		}

		if (selectionMode && altShader) {
			batch.setShader(GameAssets.getInstance().shaderSecondary);
		}

		// Drivers are drawn after every layer, so they appear above all layers.
		for (int i = 0; i < model.getRetiredSignals().size(); i++) {
			RoadAgent e = (RoadAgent) model.getRetiredSignals().get(i);
			batch.setColor(realColor);
			e.drawDriver(drawContext);
		}

		if (selectionMode && altShader) {
			batch.setShader(GameAssets.getInstance().shaderPrimary);
		}

		batch.setColor(realColor);

		// With LayerState's defaults, resolveLayer gives -5, which is non-zero, so the active
		// overlays are drawn.
		if (activeLayer != 0) {
			for (int i = 0; i < model.getActiveOverlays().size(); i++) {
				MapEntity t = (MapEntity) model.getActiveOverlays().get(i);
				if (t.passesFilter(renderState)) t.drawShadow(drawContext);
			}
		}

		for (int i = 0; i < model.getPendingOverlays().size(); i++) {
			// The pending markers and route lines use clearStyle, whose colour act pulses each
			// frame.
			drawContext.applyStyle(DrawContext.clearStyle);
			((MapEntity) model.getPendingOverlays().get(i)).drawMarker(drawContext);
		}

		// Route construction lines
		for (int i = 0; i < model.getRouteQueue().size(); i++) {
			PathElement rt = (PathElement) model.getRouteQueue().get(i);

			drawContext.applyStyle(DrawContext.clearStyle);

			// Draws a line between each pair of consecutive points; a route with fewer than two
			// points draws nothing.
			for (int j = 0; j < rt.getPointCount() - 1; j++) {
				rt.getPoint(j).drawLineTo(batch, rt.getPoint(j + 1));
			}
		}

		// Selection outlines
		if (drawOutlines) {
			// Without an override vehicle type, every element keeps this 40% black. With one set,
			// elements enabled for that type turn opaque blue and the rest go back to 40% black.
			batch.setColor(0, 0, 0, 0.4f);

			for (int i = 0; i < model.getSegments().size(); i++) {
				PathElement t = (PathElement) model.getSegments().get(i);

				if (LayerState.overrideTypeOf(renderState) != null) {
					if (t.isEnabledFor(LayerState.overrideTypeOf(renderState))) {
						batch.setColor(0, 0, 1, 1);
					} else {
						batch.setColor(0, 0, 0, 0.4f);
					}
				}

				// The region marks whether the element's model is the active one.
				t.drawRegion(t.getModel().isActiveModel() ? GameAssets.getInstance().activeRegion : GameAssets.getInstance().inactiveRegion, drawContext);

			}
		}

		for (int i = 0; i < model.getPedestrianSpawns().size(); i++) {
			FadingLabel e = (FadingLabel) model.getPedestrianSpawns().get(i);

			e.draw(drawContext);
		}

		// Program debugging etc.

		batch.setColor(realColor);

		// All the debug drawing below runs only when the ad-free flag or the grid flag in
		// GameSettings is set.
		if (GameSettings.isAdFree || GameSettings.isGridVisible) {

			if (GameSettings.debugSegmentQueues) {
				// One Label is reused for every number drawn in this block.
				Label l = new Label("", GameAssets.getInstance().labelSmall);

				for (int i = 0; i < model.getIdleItems().size(); i++) {
					RoadSegment t = (RoadSegment) model.getIdleItems().get(i);
					// Forward-queue agents are joined to the segment's exit in blue, and
					// reverse-queue agents to its entry in red; null slots are skipped.
					RoadAgent[] a = t.getQueueFwd();

					if (a != null) {
						batch.setColor(Color.BLUE);

						for (int j = 0; j < a.length; j++) {
							if (a[j] != null) {
								MeshDrawer.drawLine(batch, t.getExitX(), t.getExitY(), a[j].getX(), a[j].getY(), 1, GameAssets.getInstance().knobRegion);
							}
						}
					}

					a = t.getQueueRev();

					if (a != null) {
						batch.setColor(Color.RED);

						for (int j = 0; j < a.length; j++) {
							if (a[j] != null) {
								MeshDrawer.drawLine(batch, t.getEntryX(), t.getEntryY(), a[j].getX(), a[j].getY(), 1, GameAssets.getInstance().knobRegion);
							}
						}
					}

					if (t.getCountB() != 0) {
						batch.setColor(Color.WHITE);
						MeshDrawer.drawLabel(batch, t.getExitX(), t.getExitY(), "" + t.getCountB(), l);
					}

					if (t.getCountE() != 0) {
						batch.setColor(Color.WHITE);
						MeshDrawer.drawLabel(batch, t.getEntryX(), t.getEntryY(), "" + t.getCountE(), l);
					}

					Color c;

					int w;

					// The link line is red and 3 wide for a positive count, transparent and 1 wide
					// for zero, and purple and 3 wide for a negative count.
					if (t.getCountB() > 0) {
						c = Color.RED;
						batch.setColor(c);
						w = 3;
					} else if (t.getCountB() >= 0) {
						c = Color.CLEAR;
						batch.setColor(c);
						w = 1;
					} else {
						c = Color.PURPLE;
						batch.setColor(c);
						w = 3;
					}

					// The ends are nudged by +1 and -1 so the link stays visible even when both
					// points coincide.
					MeshDrawer.drawLine(batch, t.getLinkBeyondF().getExitX() + 1, t.getLinkBeyondF().getExitY() + 1, t.getLinkOnF().getExitX() - 1, t.getLinkOnF().getExitY() - 1, w, GameAssets.getInstance().knobRegion);

					if (t.getCountE() > 0) {
						c = Color.RED;
						batch.setColor(c);
						w = 3;
					} else if (t.getCountE() >= 0) {
						c = Color.CLEAR;
						batch.setColor(c);
						w = 1;
					} else {
						c = Color.PURPLE;
						batch.setColor(c);
						w = 3;
					}

					MeshDrawer.drawLine(batch, t.getLinkBeyondE().getEntryX() + 1, t.getLinkBeyondE().getEntryY() + 1, t.getLinkOnE().getEntryX() - 1, t.getLinkOnE().getEntryY() - 1, w, GameAssets.getInstance().knobRegion);
				}
			}

			if (GameSettings.debugPriority) {
				for (int i = 0; i < model.getIdleItems().size(); i++) {
					RoadSegment t = (RoadSegment) model.getIdleItems().get(i);

					// Priority segments get a pink line from exit to entry, and a pending
					// reservation gets a red line from its centre to the entry.
					if (t.isPriority()) {
						batch.setColor(Color.PINK);
						MeshDrawer.drawLine(batch, t.getExitX(), t.getExitY(), t.getEntryX(), t.getEntryY(), 2, GameAssets.getInstance().knobRegion);
					}

					if (t.peekReservation() != null) {
						batch.setColor(Color.RED);

						MeshDrawer.drawLine(batch, t.peekReservation().getCenter().x, t.peekReservation().getCenter().y, t.getEntryX(), t.getEntryY(), 2, GameAssets.getInstance().knobRegion);
					}
				}
			}

			// DEBUG: Traffic graph

			if (GameSettings.debugAgents) {
				batch.setColor(Color.WHITE);

				Label l = new Label("", GameAssets.getInstance().labelSmall);

				for (int i = 0; i < model.getSignals().size(); i++) {
					RoadAgent t = (RoadAgent) model.getSignals().get(i);

					MeshDrawer.drawLabel(batch, t.getX(), t.getY(), t.describe(), l);

					// Links each agent's centre to its second position.
					MeshDrawer.drawLine(batch, t.getCenter().x, t.getCenter().y, t.getPosition2().x, t.getPosition2().y, 2, GameAssets.getInstance().knobRegion);
				}
			}

			if (GameSettings.debugAgentHeadings) {
				batch.setColor(Color.WHITE);

				for (int i = 0; i < model.getSignals().size(); i++) {
					RoadAgent t = (RoadAgent) model.getSignals().get(i);

					Vector2 v = t.getPositionVector();
					// The scratch vector is shared, so it is reset to (0, 12) and rotated before
					// each use. Each mark is a 24-unit line across the heading, drawn at both the
					// simulation position and the render position.
					Vector2 u = GeometryUtils.scratchOut.set(0, 12).rotateRad(t.getHeading());

					MeshDrawer.drawLine(batch, v.x + u.x, v.y + u.y, v.x - u.x, v.y - u.y, 1, GameAssets.getInstance().knobRegion);

					v = t.getRenderPosition();
					u = GeometryUtils.scratchOut.set(0, 12).rotateRad(t.getHeading());

					MeshDrawer.drawLine(batch, v.x + u.x, v.y + u.y, v.x - u.x, v.y - u.y, 1, GameAssets.getInstance().knobRegion);

					if (t instanceof ArticulatedVehicle) {
						// Each part of an articulated vehicle gets the same pair of heading marks.
						for (RoadAgent k : ((ArticulatedVehicle)t).getSegments()) {
							v = k.getPositionVector();
							u = GeometryUtils.scratchOut.set(0, 12).rotateRad(k.getHeading());

							MeshDrawer.drawLine(batch, v.x + u.x, v.y + u.y, v.x - u.x, v.y - u.y, 1, GameAssets.getInstance().knobRegion);

							v = k.getRenderPosition();
							u = GeometryUtils.scratchOut.set(0, 12).rotateRad(k.getHeading());

							MeshDrawer.drawLine(batch, v.x + u.x, v.y + u.y, v.x - u.x, v.y - u.y, 1, GameAssets.getInstance().knobRegion);
						}
					}
				}
			}

			if (GameSettings.debugSelectedAttachments) {
				List<? extends PathElement> lst = model.getWeatherModel().getNodes();
				Label l = new Label("", GameAssets.getInstance().labelMini);

				if (lst != null) {
					for (int i = 0; i < lst.size(); i++) {
						PathElement r = lst.get(i);

						// Selected nodes show their attachment as text at their first point.
						if (r.isSelected()) {
							MeshDrawer.drawLabel(batch, r.getFirstPoint().x, r.getFirstPoint().y, String.valueOf(r.getAttachment()), l);
						}
					}
				}
			}

			if (GameSettings.debugWeights) {
				List<? extends PathElement> lst = model.getWeatherModel().getNodes();
				Label l = new Label("", GameAssets.getInstance().labelMini);

				if (lst != null) {
					for (int i = 0; i < lst.size(); i++) {
						PathElement r = lst.get(i);

						if (!r.isSelected()) {
							// Unselected nodes label weight/lanes halfway along the line from the
							// first to the last point: from (0, 0) to (10, 4), the label sits at
							// (5, 2).
							MeshDrawer.drawLabel(batch, (r.getLastPoint().x - r.getFirstPoint().x)/2 + r.getFirstPoint().x, (r.getLastPoint().y - r.getFirstPoint().y)/2 + r.getFirstPoint().y, "" + r.getWeight() + "/" + r.getLaneCount(), l);
						}
					}
				}
			}

			if (GameSettings.debugSelectedPaths) {
				List<? extends PathElement> lst = model.getWeatherModel().getNodes();

				if (lst != null) {
					for (int i = 0; i < lst.size(); i++) {
						PathElement r = lst.get(i);

						if (r.isSelected()) {
							batch.setColor(Color.RED);
							drawOutline(batch, r);
						}
					}
				}
			}

			if (GameSettings.debugPathIndices) {
				List<? extends PathElement> lst = model.getWeatherModel().getNodes();
				Label l = new Label("", GameAssets.getInstance().labelMini);

				if (lst != null) {
					for (int i = 0; i < lst.size(); i++) {
						PathElement r = lst.get(i);

						// The label sits at the middle point, pointCount / 2, which is index 2 for
						// five points. A random shift of 0 to 3 units is added before truncating
						// to int.
						PathNode k = r.getPoint(r.getPointCount() / 2);

						MeshDrawer.drawLabel(batch, (int)(k.x + Math.random()*3), (int)(k.y + Math.random()*3), "" + (i), l);
					}
				}
			}

			if (GameSettings.debugPathPriorities) {
				List<? extends PathElement> lst = model.getWeatherModel().getNodes();

				if (lst != null) {
					for (int i = 0; i < lst.size(); i++) {
						PathElement r = lst.get(i);

						// Color by priority
						switch (r.getPriority()) {
							case 0:
								batch.setColor(0.0f, 0.0f, 0.33f, 1.0f);
								break;
							case 1:
								batch.setColor(0.0f, 0.0f, 0.66f, 1.0f);
								break;
							case 2:
								batch.setColor(0.0f, 0.0f, 1.0f, 1.0f);
								break;
							case 3:
								batch.setColor(0.33f, 0.0f, 0.0f, 1.0f);
								break;
							case 4:
								batch.setColor(0.66f, 0.0f, 0.0f, 1.0f);
								break;
							case 5:
								batch.setColor(1.0f, 0.0f, 0.0f, 1.0f);
								break;
							case 6:
								batch.setColor(0.0f, 0.33f, 0.0f, 1.0f);
								break;
							case 7:
								batch.setColor(0.0f, 0.66f, 0.0f, 1.0f);
								break;
							case 8:
								batch.setColor(0.0f, 1.0f, 0.0f, 1.0f);
								break;
						}

						for (int j = 0; j < r.getPointCount() - 1; j++) {
							PathNode p1 = r.getPoint(j);
							PathNode p2 = r.getPoint(j + 1);

							float p1x, p1y, p2x, p2y;
							TextureRegion region;

							// Elements whose first point resolves to the root's first point are
							// drawn shifted by 2 units; both branches use the same region.
							if (r.getFirstPoint().getOriginalOrSelf() == r.getRoot().getFirstPoint()) {
								p1x = p1.x + 2.0f;
								p1y = p1.y + 2.0f;
								p2x = p2.x + 2.0f;
								p2y = p2.y + 2.0f;
								region = GameAssets.getInstance().knobRegion;
							} else {
								p1x = p1.x;
								p1y = p1.y;
								p2x = p2.x;
								p2y = p2.y;
								region = GameAssets.getInstance().knobRegion;
							}

							MeshDrawer.drawLine(batch, p1x, p1y, p2x, p2y, 1, region);

						}

						batch.setColor(Color.YELLOW);

						Vector2 v = r.getFirstPoint();

						// A short yellow mark at the first point shows the direction's start;
						// linked elements are then also outlined in red.
						MeshDrawer.drawLine(batch, v.x + 1, v.y + 1, v.x, v.y, 2, GameAssets.getInstance().knobRegion);

						if (r.isLinked()) {
							batch.setColor(Color.RED);
							drawOutline(batch, r);
						}

					}
				}
			}

			// DEBUG: Blocked roads
			if (GameSettings.debugBlockedRoads) {
				List<PathNode> r = model.getRoads();
				for (int i = 0; i < r.size(); i++) {
					// Each road node gets a short 10-wide diagonal mark, red when blocked and
					// green otherwise.
					batch.setColor((r.get(i).isBlocked()) ? Color.RED : Color.GREEN);
					float x = r.get(i).x;
					float y = r.get(i).y;
					MeshDrawer.drawLine(batch, x + 1, y + 1, x - 1, y - 1, 10, GameAssets.getInstance().knobRegion);
				}
			}

			// Debug total costs
			if (GameSettings.debugTotalCosts) {
				List<? extends PathElement> lst = model.getWeatherModel().getNodes();

				if (lst != null) {
					Label l = new Label("", GameAssets.getInstance().labelMini);

					batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);

					for (int i = 0; i < lst.size(); i++) {
						PathElement r = lst.get(i);

						PathNode k = r.getPoint(r.getPointCount() / 2);

						MeshDrawer.drawLabel(batch, (int)(k.x + Math.random()*3), (int)(k.y + Math.random()*3), "" + (r.getTotalCost()), l);
					}
				}
			}

			// Debug outlines for opened/closed sets
			if (GameSettings.debugClosedPaths) {
				List<? extends PathElement> lst = model.getWeatherModel().getNodes();

				if (lst != null) {
					for (int i = 0; i < lst.size(); i++) {
						PathElement r = lst.get(i);

						batch.setColor((r.isClosed()) ? Color.RED : Color.GREEN);
						drawOutline(batch, r);
					}
				}
			}

			// DEBUG: Collisions between queued agents
			if (GameSettings.debugCollisions && model.getGameMode() != null && model.getGameMode().getRules().isEnabled()) {
				// Collects every pair tested this frame. A pair seen before is counted and
				// printed, then added again.
				List<RoadAgent[]> l = new ArrayList<RoadAgent[]>();

				for (int i = 0; i < model.getBuildQueue().size(); i++) {
					RoadSegment t = (RoadSegment) model.getBuildQueue().get(i);

					// Pairs each unfinished agent in the forward queue beyond node F with each
					// unfinished agent in the reverse queue beyond node E.
					RoadAgent[] a = t.getLinkBeyond(t.getNodeF()).getQueueFwd();
					RoadAgent[] b = t.getLinkBeyond(t.getNodeE()).getQueueRev();

					if (a != null && b != null) {
						for (int j = 0; j < a.length; j++) {
							for (int k = 0; k < b.length; k++) {
								RoadAgent agent1 = a[j];
								RoadAgent agent2 = b[k];

								if (agent1 != null && !agent1.isFinished()) {
									if (agent2 != null && !agent2.isFinished()) {
										RoadAgent[] n = new RoadAgent[2];

										n[0] = agent1;
										n[1] = agent2;

										int d = 0;

										for (int m = 0; m < l.size(); m++) {
											if (l.get(m)[0] == n[0] && l.get(m)[1] == n[1]) {
												d++;
											}
										}

										if (d > 0) {
											System.out.println("Duplicate check:: " + d);
										}

										l.add(n);

										// Overlapping shapes are outlined in red at width 4, and a
										// line is printed to stdout.
										if (agent1.getShape(false).intersects(agent2.getShape(false))) {
											batch.setColor(Color.RED);
											MeshDrawer.drawShape(batch, agent1.getShape(true), 4.0f);
											MeshDrawer.drawShape(batch, agent2.getShape(true), 4.0f);
											System.out.println("CRASH BY RENDER");
										}
									}
								}
							}
						}
					}
				}
			}

			// DEBUG: Path costs for ALL paths

			if (GameSettings.debugCostTables) {

				// For every road node with a cost table, a red line and a label are drawn to each
				// junction for which any lane type has a non-negative cost.
				Label tmp = new Label("", GameAssets.getInstance().labelStyleLarge);

				List<PathNode> seg = model.getRoads();

				for (int i = 0; i < seg.size(); i++) {
					PathElement t = seg.get(i).resolveSegment();

					CostTable vals = t.getAttachment();

					VehicleSpawner.VehicleType[] l = t.getLaneTypes();

					if (vals != null) {
						for (int j = 0; j < model.getJunctions().size(); j++) {
							for (int k = 0; k < l.length; k++) {

								if (vals.getCost(j, l[k]) >= 0.0f) {
									batch.setColor(1.0f, 0.0f, 0.0f, 1.0f);

									MeshDrawer.drawLine(batch, seg.get(i).x, seg.get(i).y, ((PathNode) model.getJunctions().get(j)).x, ((PathNode) model.getJunctions().get(j)).y, 1, GameAssets.getInstance().knobRegion);

									// Labels shift 80 units right per junction index, so the costs
									// for successive junctions sit side by side.
									MeshDrawer.drawLabel(batch, seg.get(i).x + j * 80, seg.get(i).y, "" + (int)vals.getCost(j, l[k]), tmp);
								}
							}
						}
					}
				}

				batch.setColor(Color.YELLOW);

				for (int i = 0; i < model.getSignals().size(); i++) {
					RoadAgent a = (RoadAgent) model.getSignals().get(i);
					// Every agent's current shape is outlined in yellow.
					MeshDrawer.drawShape(batch, a.getShapeNow(), 1);
				}
			}

			if (GameSettings.debugPairedIdle) {
				for (int i = 0; i < model.getIdleItems().size(); i++) {
					RoadSegment t = (RoadSegment) model.getIdleItems().get(i);

					// A yellow diagonal at the entry marks pairing through node E, and the
					// opposite green diagonal at the exit marks pairing through node F.
					if (t.isPairedThrough(t.getNodeE())) {
						batch.setColor(Color.YELLOW);
						MeshDrawer.drawLine(batch, t.getEntryX()-1, t.getEntryY()-1, t.getEntryX()+1, t.getEntryY()+1, 1, GameAssets.getInstance().knobRegion);
					}
					if (t.isPairedThrough(t.getNodeF())) {
						batch.setColor(Color.GREEN);
						MeshDrawer.drawLine(batch, t.getExitX()-1, t.getExitY()+1, t.getExitX()+1, t.getExitY()-1, 1, GameAssets.getInstance().knobRegion);
					}
				}
			}

			if (GameSettings.debugPairedBuild) {
				for (int i = 0; i < model.getBuildQueue().size(); i++) {
					RoadSegment t = (RoadSegment) model.getBuildQueue().get(i);

					if (t.isPairedThrough(t.getNodeE())) {
						batch.setColor(Color.YELLOW);
						MeshDrawer.drawLine(batch, t.getEntryX()-1, t.getEntryY()-1, t.getEntryX()+1, t.getEntryY()+1, 1, GameAssets.getInstance().knobRegion);
					}
					if (t.isPairedThrough(t.getNodeF())) {
						batch.setColor(Color.GREEN);
						MeshDrawer.drawLine(batch, t.getExitX()-1, t.getExitY()+1, t.getExitX()+1, t.getExitY()-1, 1, GameAssets.getInstance().knobRegion);
					}
				}
			}

			if (GameSettings.debugBuildQueues) {
				for (int i = 0; i < model.getBuildQueue().size(); i++) {
					RoadSegment t = (RoadSegment) model.getBuildQueue().get(i);

					// The same queues the collision check reads: forward queue agents are linked
					// to the exit in green, reverse queue agents to the entry in red.
					RoadAgent[] a = t.getLinkBeyond(t.getNodeF()).getQueueFwd();
					RoadAgent[] b = t.getLinkBeyond(t.getNodeE()).getQueueRev();

					if (a != null) {
						batch.setColor(Color.GREEN);

						for (int j = 0; j < a.length; j++) {
							if (a[j] != null) {
								MeshDrawer.drawLine(batch, t.getExitX(), t.getExitY(), a[j].getX(), a[j].getY(), 1, GameAssets.getInstance().knobRegion);
							}
						}
					}
					if (b != null) {
						batch.setColor(Color.RED);

						for (int j = 0; j < b.length; j++) {
							if (b[j] != null) {
								MeshDrawer.drawLine(batch, t.getEntryX(), t.getEntryY(), b[j].getX(), b[j].getY(), 1, GameAssets.getInstance().knobRegion);
							}
						}
					}
				}
			}

			if (GameSettings.debugBuildLinks) {
				for (int i = 0; i < model.getBuildQueue().size(); i++) {
					RoadSegment t = (RoadSegment) model.getBuildQueue().get(i);

					// Translucent lines as wide as nodes F and E show the link spans, plus short
					// blue and cyan ticks at each link end.
					batch.setColor(1.0f, 0.0f, 0.0f, 0.2f);
					MeshDrawer.drawLine(batch, t.getLinkBeyondF().getExitX()-1, t.getLinkBeyondF().getExitY()-1, t.getLinkOnF().getExitX(), t.getLinkOnF().getExitY(), t.getNodeF().getWidth(), GameAssets.getInstance().knobRegion);

					batch.setColor(0.0f, 1.0f, 0.0f, 0.2f);
					MeshDrawer.drawLine(batch, t.getLinkBeyondE().getEntryX()-1, t.getLinkBeyondE().getEntryY()-1, t.getLinkOnE().getEntryX(), t.getLinkOnE().getEntryY(), t.getNodeE().getWidth(), GameAssets.getInstance().knobRegion);

					batch.setColor(0.0f, 0.0f, 1.0f, 0.2f);
					MeshDrawer.drawLine(batch, t.getLinkOnF().getExitX()-1, t.getLinkOnF().getExitY()-1, t.getLinkOnF().getExitX(), t.getLinkOnF().getExitY(), 1, GameAssets.getInstance().knobRegion);
					MeshDrawer.drawLine(batch, t.getLinkOnE().getEntryX()-1, t.getLinkOnE().getEntryY()-1, t.getLinkOnE().getEntryX(), t.getLinkOnE().getEntryY(), 1, GameAssets.getInstance().knobRegion);

					batch.setColor(0.0f, 1.0f, 1.0f, 0.2f);
					MeshDrawer.drawLine(batch, t.getLinkBeyondF().getExitX()-1, t.getLinkBeyondF().getExitY()-1, t.getLinkBeyondF().getExitX(), t.getLinkBeyondF().getExitY(), 1, GameAssets.getInstance().knobRegion);
					MeshDrawer.drawLine(batch, t.getLinkBeyondE().getEntryX()-1, t.getLinkBeyondE().getEntryY()-1, t.getLinkBeyondE().getEntryX(), t.getLinkBeyondE().getEntryY(), 1, GameAssets.getInstance().knobRegion);
				}
			}

			// DEBUG: Traffic graph outlines

			if (GameSettings.debugAgentShapes) {
				batch.setColor(Color.RED);

				for (int i = 0; i < model.getSignals().size(); i++) {
					RoadAgent t = (RoadAgent) model.getSignals().get(i);

					MeshDrawer.drawShape(batch, t.getShape(false), 1);
				}
			}

			if (GameSettings.debugCachedRoutes) {
				List<? extends PathElement> lst = model.getWeatherModel().getNodes();

				if (lst != null) {
					batch.setColor(Color.RED);

					for (int i = 0; i < lst.size(); i++) {
						PathElement r = lst.get(i);

						// Links the cached route's centre to the node's last point.
						if (r.getCachedRoute() != null) {
							MeshDrawer.drawLine(batch, r.getCachedRoute().getCenter().x, r.getCachedRoute().getCenter().y, r.getLastPoint().getX(), r.getLastPoint().getY(), 1, GameAssets.getInstance().knobRegion);
						}
					}
				}
			}

			// DEBUG: Routability outlines

			if (GameSettings.debugRoutable) {
				List<? extends PathElement> lst = model.getWeatherModel().getNodes();

				if (lst != null) {
					for (int i = 0; i < lst.size(); i++) {
						PathElement r = lst.get(i);

						// Outlines routable nodes in red and the rest in green.
						batch.setColor((r.isRoutable()) ? Color.RED : Color.GREEN);
						drawOutline(batch, r);
					}
				}
			}

			//  DEBUG: Boundary rectangles

			if (GameSettings.debugSegmentBounds) {
				List<? extends PathElement> lst = model.getSegments();

				batch.setColor(Color.RED);

				if (lst != null) {
					for (int i = 0; i < lst.size(); i++) {
						// Bounds are truncated to int before the rectangle is drawn.
						Bounds k = lst.get(i).getBounds();
						drawRectOutline(batch, (int)k.getX(), (int)k.getY(), (int)k.getWidth(), (int)k.getHeight());
					}
				}
			}

			//  DEBUG: Extras boundary rectangles

			if (GameSettings.debugExtraBounds) {
				batch.setColor(Color.RED);

				for (int i = 0; i < model.getExtras().size(); i++) {
					Bounds b = ((TrafficElement) model.getExtras().get(i)).getBounds();

					// Extras without bounds are skipped.
					if (b != null) {
						drawRectOutline(batch, (int)b.getX(), (int)b.getY(), (int)b.getWidth(), (int)b.getHeight());
					}
				}
			}

			if (GameSettings.debugLinkedSegments) {
				List<? extends PathElement> lst = model.getSegments();

				if (lst != null) {
					for (int i = 0; i < lst.size(); i++) {
						PathElement r = lst.get(i);

						batch.setColor(r.isLinked() ? Color.RED : Color.GREEN);
						drawOutline(batch, r);
					}
				}
			}

			if (GameSettings.debugBaseOffsets) {
				List<? extends PathElement> lst = model.getSegments();

				if (lst != null) {
					for (int i = 0; i < lst.size(); i++) {
						PathNode r = lst.get(i).getFirstPoint();
						MeshDrawer.drawText(batch, r.x, r.y, String.valueOf(r.getBaseOffset()));
					}
				}
			}

			if (GameSettings.debugPriorityLimits) {
				List<? extends PathElement> lst = model.getWeatherModel().getNodes();
				batch.setColor(Color.RED);
				Label tmp = new Label("", GameAssets.getInstance().labelMicro);

				if (lst != null) {
					for (int i = 0; i < lst.size(); i++) {
						PathElement r = lst.get(i);
						PathNode p = r.getPoint(r.getPointCount() / 2);
						// Shows "maxPriority / limitCap" at the middle point.
						MeshDrawer.drawLabel(batch, p.x, p.y, r.getMaxPriority() + " / " + r.getLimitCap(), tmp);
					}
				}
			}

			// DEBUG: Lane edges
			if (GameSettings.debugLaneEdges) {
				List<? extends PathElement> lst = model.getWeatherModel().getNodes();

				if (lst != null) {
					for (int i = 0; i < lst.size(); i++) {
						PathElement r = lst.get(i);

						for (int j = 0; j < r.getPointCount() - 1; j++) {
							PathNode p1 = r.getPoint(j);
							PathNode p2 = r.getPoint(j + 1);

							Vector2 v1 = new Vector2();
							Vector2 v2 = new Vector2();

							v1.set(0, 1).rotateRad(RoadUtils.getPointAngle(r, p1));
							v2.set(0, 1).rotateRad(RoadUtils.getPointAngle(r, p2));

							// Both edges lie (width - 6) * 0.45 from the centre line along the
							// rotated normal at each point; a width of 20 gives 6.3 units on each
							// side.
							float offset1 = r.getWidth() - 6;
							float offset2 = r.getWidth() - 6;

							batch.setColor(Color.BLUE);
							MeshDrawer.drawLine(batch, p1.x + v1.x * offset1 * 0.45f, p1.y + v1.y * offset1 * 0.45f, p2.x + v2.x * offset2 * 0.45f, p2.y + v2.y * offset2 * 0.45f, 1, GameAssets.getInstance().knobRegion);
							MeshDrawer.drawLine(batch, p1.x - v1.x * offset1 * 0.45f, p1.y - v1.y * offset1 * 0.45f, p2.x - v2.x * offset2 * 0.45f, p2.y - v2.y * offset2 * 0.45f, 1, GameAssets.getInstance().knobRegion);
						}
					}
				}
			}

			if (GameSettings.debugClosedHighlight) {
				List<? extends PathElement> lst = model.getWeatherModel().getNodes();

				if (lst != null) {
					for (int i = 0; i < lst.size(); i++) {
						PathElement r = lst.get(i);

						if (r.isClosed()) {
							batch.setColor(Color.BLUE);
							drawOutline(batch, r);
						}
					}
				}
			}

			// DEBUG: Draw direction indicators
			if (GameSettings.debugNodeAngles) {

				Vector2 v = new Vector2();
				List<? extends PathElement> roads = model.getSegments();

				for (int i = 0; i < roads.size(); i++) {
					PathNode p1 = roads.get(i).getFirstPoint();

					// A 20-unit green line through each element's first point, along its node
					// angle.
					float angle = RoadUtils.getNodeAngle(p1);
					v.set(0, 10).rotateRad(angle);

					batch.setColor(Color.GREEN);
					MeshDrawer.drawLine(batch, p1.x + v.x, p1.y + v.y, p1.x - v.x, p1.y - v.y, 1, GameAssets.getInstance().knobRegion);
				}
			}

			if (GameSettings.debugAttachmentState) {
				List<? extends PathElement> lst = model.getWeatherModel().getNodes();

				for (int i = 0; i < lst.size(); i++) {
					PathElement r = lst.get(i);

					// Outlined red when the attachment is null and green otherwise.
					batch.setColor((r.getAttachment() == null) ? Color.RED : Color.GREEN);
					drawOutline(batch, r);
				}
			}
		}

		// Disable shader again
		if (selectionMode) {
			// Resets the shader chosen for selection mode at the start of the frame; outside
			// selection mode the shader is left as set.
			batch.setShader(null);
		}

		// Draw selection glow around segment
		if (pathSelection.isValid()) {
			// The glow runs from the agent's current segment index to the end of its route. Each
			// segment is shifted by the agent's jitter times that segment's speed and drawn 6
			// wide.
			RoadAgent a = pathSelection.getTrackSwitch();

			PathSequence r = a.getRoute();
			batch.setColor(selectionColor);

			PathElement last = null;

			int from = a.getSegmentIndex();

			for (int i = from; i < r.size(); i++) {
				int width = 6;

				boolean start = (i == a.getSegmentIndex());

				last = r.nodeAt(i);

				// Only the first segment is clipped to start at the target node, with a connector
				// to the agent's second position; later segments are drawn whole.
				drawPathSegments(batch, last, a.getJitterX() * last.getSpeed(), a.getJitterY() * last.getSpeed(), width, (start ? a.getTargetSegment() : null), (start ? a.getPosition2() : null));
			}

			// last stays null when the index is already at or past the route's end, and then no
			// junction line is drawn.
			if (last != null) {
				Color t = selectionColor;

				batch.setColor(t.r, t.g, t.b, 0.2f);

				// A negative turn index draws no line; otherwise a faint line joins the shifted
				// route end to that junction.
				if (r.getTurnIndex() >= 0) {
					PathNode junction = ((PathNode) model.getJunctions().get(r.getTurnIndex()));

					float mx = last.getLastPoint().x;
					float my = last.getLastPoint().y;

					mx += a.getJitterX() * last.getSpeed();
					my += a.getJitterY() * last.getSpeed();

					MeshDrawer.drawLine(batch, mx, my, junction.x, junction.y, 6, GameAssets.getInstance().knobRegion);
				}
			}
		}

		// After the reset, the car spawns and the clock overlay are drawn in screen coordinates,
		// outside the stencil test.
		resetTransform(batch);

		Gdx.gl.glDisable(GL20.GL_STENCIL_TEST);

		for (int i = 0; i < model.getCarSpawns().size(); i++) {
			((TrafficElement) model.getCarSpawns().get(i)).onTouchUp(drawContext);
		}

		batch.setColor(realColor);
		// The clock overlay gets the actor's bounds truncated to int.
		model.getClock().drawOverlay(batch, 1.0f, drawContext, (int)getWidth(), (int)getHeight(), (int)getX(), (int)getY());

		// Screenshot: the centred square is saved as a 128x128 png file

		if (takingSnapshot) {

			try {
				int x = 0;
				int y = 0;
				int w = Gdx.graphics.getWidth();
				int h = Gdx.graphics.getHeight();

				// Crops the centred square: on a 1920x1080 screen, x = 420 and the width becomes
				// 1080.
				if (w > h) {
					x = (w - h)/2;
					w = h;
				} else {
					y = (h - w)/2;
					h = w;
				}

				// Pixels are read with a vertical flip so the image comes out upright.
				byte[] pixels = ScreenUtils.getFrameBufferPixels(x, y, w, h, true);

				Pixmap pmap0 = new Pixmap(w, h, Pixmap.Format.RGBA8888);
				BufferUtils.copy(pixels, 0, pmap0.getPixels(), pixels.length);

				Pixmap pmap1 = new Pixmap(128, 128, pmap0.getFormat());

				// Bilinear filtering with blending off scales the square down to 128x128 by
				// overwriting the pixels.
				pmap1.setFilter(Pixmap.Filter.BiLinear);
				pmap1.setBlending(Pixmap.Blending.None);

				pmap1.drawPixmap(pmap0, 0, 0, pmap0.getWidth(), pmap0.getHeight(), 0, 0, pmap1.getWidth(), pmap1.getHeight());

				PixmapIO.writePNG(Gdx.files.local(screenshotPath), pmap1);
				pmap0.dispose();
				pmap1.dispose();
			} catch (Throwable e) {
				e.printStackTrace();
			}

			try {
				for (int i = 0; i < model.getExtras().size(); i++) {
					((TrafficElement) model.getExtras().get(i)).setPlaying(false);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}

			// The clock time is restored, and clearing the path means only one frame is captured.
			model.getClock().setTime(stashedTime);

			screenshotPath = null;
			capturing = false;
		}

	}

	/**
	 * Draws the whole element with no offset, one unit wide.
	 */
	private void drawOutline(Batch batch, PathElement r) {
		drawPathSegments(batch, r, 0f, 0f, 1, null, null);
	}

	/**
	 * With a null startPoint, every segment is drawn. Otherwise nothing is drawn until a point
	 * matches startPoint by reference; from there, every following segment is drawn, plus a
	 * connector from startPoint to positionOverride. If startPoint is the last point, only that
	 * connector is drawn, and if it never matches, nothing is drawn.
	 */
	private void drawPathSegments(Batch batch, PathElement rt, float xOffset, float yOffset, int width, PathNode startPoint, Vector2 positionOverride) {

		boolean drawAll = (startPoint == null);

		for (int j = 0; j < rt.getPointCount() - 1; j++) {
			PathNode t1 = rt.getPoint(j);

			if (t1 == startPoint || drawAll) {

				drawAll = true;

				PathNode t2 = rt.getPoint(j + 1);

				float p1x = t1.x + xOffset;
				float p1y = t1.y + yOffset;
				float p2x = t2.x + xOffset;
				float p2y = t2.y + yOffset;

				MeshDrawer.drawLine(batch, p1x, p1y, p2x, p2y, width, GameAssets.getInstance().knobRegion);

				// Connect the start point to the override position
				if (t1 == startPoint && positionOverride != null) {
					MeshDrawer.drawLine(batch, t1.x + xOffset, t1.y + yOffset, positionOverride.x, positionOverride.y, width, GameAssets.getInstance().knobRegion);
				}
			}
		}

		if (rt.getLastPoint() == startPoint) {
			if (positionOverride != null) {
				MeshDrawer.drawLine(batch, rt.getLastPoint().x + xOffset, rt.getLastPoint().y + yOffset, positionOverride.x, positionOverride.y, width, GameAssets.getInstance().knobRegion);
			}
		}
	}

	/**
	 * Traces the rectangle edge by edge, from (x, y) through (x + w, y) and (x + w, y + h) to (x,
	 * y + h) and back.
	 */
	private void drawRectOutline(Batch b, int x, int y, int w, int h) {
		MeshDrawer.drawLine(b, x, y, x + w, y, 1, GameAssets.getInstance().knobRegion);
		MeshDrawer.drawLine(b, x + w, y, x + w, y + h, 1, GameAssets.getInstance().knobRegion);
		MeshDrawer.drawLine(b, x + w, y + h, x, y + h, 1, GameAssets.getInstance().knobRegion);
		MeshDrawer.drawLine(b, x, y + h, x, y, 1, GameAssets.getInstance().knobRegion);
	}

	/**
	 * Whether the map defines a playable area; points outside it are not on the board.
	 */
	public boolean hasBounds() {
		return model.getViewport().isBounded();
	}

	/**
	 * Treats getTopLeft as the minimum corner and getBottomRight as the maximum. The tests are
	 * strict: with margin 10 and minX 0, x must be above 10. A negative margin widens the accepted
	 * area.
	 */
	public boolean isInsideMap(float x, float y, int margin) {
		float minX = model.getViewport().getTopLeft().x;
		float minY = model.getViewport().getTopLeft().y;
		float maxX = model.getViewport().getBottomRight().x;
		float maxY = model.getViewport().getBottomRight().y;

		return (x - margin > minX && x + margin < maxX && y - margin > minY && y + margin < maxY);
	}

	public boolean isPointInsideMap(Vector2 p, int margin) {
		return isInsideMap(p.x, p.y, margin);
	}

	public boolean isObjectInsideMap(RoadAgent o, int margin) {
		// The object counts as inside when either its second position or its centre passes the
		// test.
		return isPointInsideMap(o.getPosition2(), margin) || isPointInsideMap(o.getCenter(), margin);
	}

	public boolean isCompact() {
		return compact;
	}

	public boolean isScreenshotPending() {
		return (screenshotPath != null);
	}

	public boolean isSelectionMode() {
		return selectionMode;
	}

	/**
	 * Also clears the model's game-over flag, which turns off the heat view in drawLayerShaded.
	 */
	public void resetModes() {
		selectionMode = false;
		debugView = false;
		altShader = false;
		model.setGameOver(false);
	}

	public void selectNode(RoadAgent node) {
		// Once pathSelection is valid, renderMap draws the node's remaining route as a glow.
		pathSelection.setTrackSwitchFlagged(node, true);
	}

	public void setDrawOutlines(boolean drawOutlines) {
		this.drawOutlines = drawOutlines;
	}

	public void setLayerRange(int min, int max) {
		minLayer = min;
		maxLayer = max;
	}

	public void setIsometric(boolean iso) {
		isometric = iso;
	}

	public void setSnapEnabled(boolean snapEnabled) {
		this.snapEnabled = snapEnabled;
	}

	public void setZoom(int zm) {
		// The factor is 2^(zm-1): zm 1 gives 1 and zm 3 gives 4. A zm of 0 or less truncates to 0,
		// which makes both tile sizes zero.
		zoomFactor = (int)Math.pow(2, zm - 1);
		updateTileSize();
	}

	public void setUseStencil(boolean useStencil) {
		this.useStencil = useStencil;
	}

	public void setCompact(boolean compact) {
		this.compact = compact;
	}

	public void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
	}

	public void setDebugView(boolean debugView) {
		this.debugView = debugView;
	}

	public void setAltShader(boolean altShader) {
		this.altShader = altShader;
	}

	/**
	 * The square grid snaps each axis on its own. The diagonal grid rotates the point into tile
	 * units along both diagonals, rounds, and rotates back. With a tile height of 10 and v = (12,
	 * 3), this gives y' = 1.5 → 2 and x' = 0.9 → 1, so v becomes (15, 5) before the layer offset
	 * of 7 units per layer is subtracted from y.
	 */
	public void snapToGrid(Vector2 v) {
		if (isSnapEnabled()) {
			if (isometric) {
				v.set(snapX(v.x), snapY(v.y));
			} else {
				float y = v.x/getTileHeight() + v.y/getTileHeight();
				float x = (v.x/getTileHeight() - v.y/getTileHeight());
				v.set(getTileHeight()*Math.round(x)/2 + getTileHeight()*Math.round(y)/2, Math.round(y)*getTileHeight()/2 - Math.round(x)*getTileHeight()/2 - (LayerState.layerCountOf(renderState)*7));
			}
		}
	}

	public void setScreenshotPath(String screenshotPath) {
		this.screenshotPath = screenshotPath;
	}

	public void updateMapBorder() {
		// The bounds use the projector's current transform when called, so they need refreshing
		// after the view changes.
		mapBorder.setBounds(projector.toLocalXFlipped(0, 0), projector.toLocalYFlipped(0, 0), projector.toLocalXFlipped(getWidth(), getHeight()), projector.toLocalYFlipped(getWidth(), getHeight()));
	}

	public LayerState getRenderState() {
		return renderState;
	}

	/**
	 * Editor rendering: the lane outlines, marked for the vehicle type being edited.
	 */
	public void setEditMode(boolean editMode) {
		setDrawOutlines(editMode);
	}

	/**
	 * The grid is drawn (GridOverlay) and snapped to while snapping is on.
	 */
	public boolean isGridVisible() {
		return isSnapEnabled();
	}

	public void setGridVisible(boolean visible) {
		setSnapEnabled(visible);
	}

	/**
	 * Selects the square (isometric) grid instead of the diagonal one.
	 */
	public void setOverlayVisible(boolean visible) {
		setIsometric(visible);
	}

	public void setInteractive(boolean interactive) {
		setTouchable(interactive ? Touchable.enabled : Touchable.disabled);
	}

	public boolean isPanEnabled() {
		return panEnabled;
	}

	public void setPanEnabled(boolean panEnabled) {
		this.panEnabled = panEnabled;
	}

	public boolean isZoomEnabled() {
		return zoomEnabled;
	}

	public void setZoomEnabled(boolean zoomEnabled) {
		this.zoomEnabled = zoomEnabled;
	}

	public void setHighlightEnabled(boolean enabled) {
		forceHighlight = enabled;
	}

	public void setDimmingEnabled(boolean enabled) {
		forceDimming = enabled;
	}

	public float getTileWidth() {
		return tileWidth;
	}

	public float getTileHeight() {
		return tileHeight;
	}

	/**
	 * The square grid rounds to multiples of tileWidth and the diagonal grid to multiples of
	 * tileHeight: x = 50 with a width of 36 snaps to 36.
	 */
	public float snapX(float x) {
		if (isSnapEnabled()) {
			if (isometric) {
				return Math.round(x / getTileWidth()) * getTileWidth();
			} else {
				return Math.round(x / getTileHeight()) * getTileHeight();
			}
		} else {
			return x;
		}
	}

	public float snapY(float y) {
		if (isSnapEnabled()) {
			if (isometric) {
				// After rounding, 7 units per counted layer are subtracted, so at layer count 2 a
				// value snapped to 72 becomes 58.
				return Math.round(y / getTileWidth()) * getTileWidth() - (LayerState.layerCountOf(renderState) * 7);
			} else {
				return Math.round(y / getTileHeight()) * getTileHeight() - (LayerState.layerCountOf(renderState) * 7);
			}
		} else {
			return y;
		}
	}

	public ViewTransform getProjector() {
		return projector;
	}

	public boolean isIsometric() {
		return isometric;
	}

	public boolean isSnapEnabled() {
		return snapEnabled;
	}

	public boolean isUseStencil() {
		return useStencil;
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		animTime += delta * 3.0f;

		pulse = 0.5f * GameMath.sinLookup(animTime) + 0.5f;

		DrawContext.clearStyle.getColor().set((pulse * 0.0f + 0.0f) / 255.0f, (58.0f * pulse + 124.0f) / 255.0f, 1.0f, (1.0f - pulse) * 0.5f + 0.2f);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (isVisible()) {
			try {
				renderMap(batch, parentAlpha);
			} catch (Exception ex) {
				if (selectionMode) {
					batch.setShader(null);
				}
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void setRotation(float degrees) {
		super.setRotation(degrees);
	}

	/**
	 * Layer view state shared by renderMap, grid snapping and getRenderState callers. layerCount
	 * is the current layer: it splits the stencil pass, gates darkening and offsets snapped y
	 * values.
	 */
	public class LayerState {

		/**
		 * Returned by resolveLayer while no override layer is set.
		 */
		private int defaultLayer = -5;
		/**
		 * Zero means no override.
		 */
		private int overrideLayer = 0;
		private int layerCount = 0;
		private boolean visible = true;
		private boolean locked = false;
		/**
		 * When set, the outline pass draws elements enabled for this type in blue.
		 */
		private VehicleSpawner.VehicleType overrideType = null;
		private ExtraContext group = null;

		/**
		 * Static helpers that renderMap and the snapping methods use to read the counts and the
		 * override type.
		 */
		static int layerCountOf(LayerState state) {
			return state.layerCount;
		}

		static VehicleSpawner.VehicleType overrideTypeOf(LayerState state) {
			return state.overrideType;
		}

		public int resolveLayer() {
			// A non-zero override wins; otherwise the default is returned, so the defaults give
			// -5.
			return (overrideLayer != 0) ? overrideLayer : defaultLayer;
		}

		public int getLayerCount() {
			return layerCount;
		}

		public ExtraContext getGroup() {
			return group;
		}

		public boolean isVisible2() {
			return visible;
		}

		public boolean isLocked() {
			return locked;
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
		}

		public void setDefaultLayer(int defaultLayer) {
			this.defaultLayer = defaultLayer;
		}

		public void setLayerCount(int count) {
			layerCount = count;
		}

		/**
		 * The lowest layer that may be selected; the editor allows layers below ground.
		 */
		public void setMinimum(int minimum) {
			// Only ever raises the count: with a count of 0 and a minimum of -2 it stays 0, while
			// a count of -3 with a minimum of -1 becomes -1.
			if (layerCount < minimum) {
				layerCount = minimum;
			}
		}

		public void setGroup(ExtraContext group) {
			this.group = group;
		}

		public void setOverrideType(VehicleSpawner.VehicleType overrideType) {
			this.overrideType = overrideType;
		}

	}

}
