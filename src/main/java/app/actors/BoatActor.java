/*
 * Implements a boat road agent whose parts are built from a Junction config. The constructor
 * attaches optional child images and an effect to the actor group, each chosen by a config flag.
 * While the boat is on a route, move advances it and adds a sine sway. Once it is finished and has
 * a physics body, move copies the Box2D transform back instead. The dirty flag is shared by move,
 * getShape, getShapeNow and startRoute, so collision bounds are refreshed only after the position
 * has changed. onRemoved creates the physics body and finishRoute destroys it.
 */
package app.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.assets.GameAssets;
import app.assets.Junction;
import app.effects.Effect;
import app.game.GameMath;
import app.simulation.SimulationHolder;
import app.trafficlight.GeometryUtils;
import app.traffic.DrawContext;
import app.traffic.TrafficModel;
import app.traffic.spawn.PathSequence;
import app.ui.SpriteActor;
import app.ui.anim.BobbingImage;
import app.ui.anim.Binding;

import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;
import se.nornevan.software.trafficbuilder.model.logic.geom.Bounds;
import se.nornevan.software.trafficbuilder.model.logic.geom.EmptyBounds;
import se.nornevan.software.trafficbuilder.model.logic.geom.RectBounds;
import se.nornevan.software.trafficbuilder.model.pathing.RoadAgent;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;

public class BoatActor extends RoadAgent {
	private static final Vector2 TMP_VEC = new Vector2();
	private static final Color TMP_COLOR = new Color();
	/**
	 * Color passed to the parts in startRoute; config flags decide which parts receive it.
	 */
	protected final Color tint = new Color();
	protected final Junction config2;
	protected Body body;
	private final SpriteActor boatImage;
	private final SpriteActor wakeImage;
	/**
	 * Sway periods are a random value plus 2. Each phase starts at a random point inside its own
	 * period, so boats created together do not bob in step.
	 */
	private final float wheelPeriod = GameMath.nextRandomA() + 2;
	private float phase1 = GameMath.nextRandomA() * wheelPeriod;
	private final float cycleB = GameMath.nextRandomA() + 2;
	private float phase2 = GameMath.nextRandomA() * cycleB;
	protected final Effect wheelsAnim;
	private final Bounds bounds;
	private final Image shadowImage;
	private final SpriteActor flagImage;

	/**
	 * Scale factor for the bubble drawn in drawGhost; setDepth lets it decay toward a speed-based
	 * floor.
	 */
	private float speedBoost;
	/**
	 * Alpha of the bubble, capped at 0.5 in setDepth.
	 */
	private float lean;
	/**
	 * Set when the position changes or a route starts, and cleared only by getShape(false).
	 */
	private boolean dirty;
	/**
	 * Draw anchors recomputed on every move: drawPosA lies half the padding ahead along the
	 * heading, and drawPosB lies 70 units ahead.
	 */
	private final Vector2 drawPosA = new Vector2();
	private final Vector2 drawPosB = new Vector2();

	private final Image marker;

	public BoatActor(VehicleSpawner.VehicleType type, Junction config, WeatherEffect weatherEffect, Binding animator) {
		// The value handed to the superclass is padding - index - maxWidth; for example, padding
		// 60, index 20 and maxWidth 30 give 10.
		super(type, weatherEffect, config.getPadding() - config.getIndex() - config.getMaxWidth(), config.isOpen(), animator);
		this.config2 = config;

		// Each image is offset by (-imageX, -imageY) and uses (imageX, imageY) as its origin. That
		// puts this image point on the actor origin and makes rotation pivot there.
		float imageX = config.getIndex() + config.getWidth();
		float imageY = config.getRow() / 2f + config.getSpacing();
		bounds = new RectBounds(0, 0, config.getPadding(), config.getRow(), config.getIndex(), config.getRow() / 2);

		int trafficLightOffset = config.getHeight();
		int shadowOffset = config.getColumn();

		if (config.getUpDrawable() != null) {
			shadowImage = new Image(config.getUpDrawable());
			shadowImage.setColor(0, 0, 0, 1f);
			shadowImage.setOrigin(imageX,  imageY);
			shadowImage.setPosition(-imageX, -imageY);
			actor.addActor(shadowImage);
		} else {
			shadowImage = null;
		}
		if (config.getFocusDrawable() != null) {
			boatImage = new SpriteActor(config.getFocusDrawable());
			boatImage.setOrigin(imageX,  imageY);
			// The image behind boatImage is lowered by the config height; wakeImage and wheelsAnim
			// are lowered by the config column.
			boatImage.setPosition(-imageX, -imageY - trafficLightOffset);
			actor.addActor(boatImage);
		} else {
			boatImage = null;
		}
		if (config.isDisabled()) {
			wakeImage = new SpriteActor(config.getRegionLookup().getBackground());
			wakeImage.setOrigin(imageX,  imageY);
			wakeImage.setPosition(-imageX, -imageY - shadowOffset);
			actor.addActor(wakeImage);
		} else {
			wakeImage = null;
		}
		if (config.isPressed()) {
			wheelsAnim = config.getTextStyle().create();
			wheelsAnim.setOrigin(0,0);
			wheelsAnim.setPosition(0, -shadowOffset);
			actor.addActor(wheelsAnim);
		} else {
			wheelsAnim = null;
		}

		if (config.isRemovable()) {
			flagImage = new SpriteActor(config.getDownDrawable());
			flagImage.setOrigin(imageX, imageY);
			flagImage.setPosition(-imageX, -imageY-1);
			// flagImage uses the down drawable drawn flipped, one unit lower than the reference
			// point.
			flagImage.setFlipped(true);
			actor.addActor(flagImage);
		} else {
			flagImage = null;
		}

		// A 23x23 marker with its origin at the centre (11.5, 11.5), so drawDriver can place it by
		// its midpoint.
		this.marker = new BobbingImage(GameAssets.getInstance().glowRegion2, 2f);
		this.marker.setSize(23, 23);
		this.marker.setOrigin(marker.getWidth()/2,marker.getHeight()/2);
	}

	@Override
	public void move(float delta) {
		// Position captured before super.move, so the change can be detected afterwards.
		final float xx = getPosition2().x;
		final float yy = getPosition2().y;

		if (isFinished()) {
			if (body != null) {
				// Physics positions are scaled by 0.05 relative to render positions
				renderPosition.x = body.getTransform().getPosition().x / 0.05f;
				renderPosition.y = body.getTransform().getPosition().y / 0.05f;
				float heading2 = body.getTransform().getRotation();
				setHeading(heading2);

				// For a root agent, position is placed length units ahead of the physics centre
				// along the heading. For example, heading 0 and length 40 put it 40 units further
				// along x.
				if (isRoot()) {
					TMP_VEC.set(length, 0).rotateRad(heading2);
					position.set(TMP_VEC).add(renderPosition);
				}
			}
		} else if (isBraking()) {
			marker.act(delta);
		}

		super.move(delta);

		// Sticky: once set, the flag stays set across frames until getShape(false) clears it, even
		// if later moves leave the position unchanged.
		dirty = (!dirty) ? (xx != getPosition2().x || yy != getPosition2().y) : true;

		phase1 += delta;
		// Subtracting the period keeps each phase in [0, period) without drifting.
		if (phase1 >= wheelPeriod) {
			phase1 -= wheelPeriod;
		}

		phase2 += delta;
		if (phase2 >= cycleB) {
			phase2 -= cycleB;
		}

		// Phase divided by period, times 2π, gives exactly one sine cycle per period.
		float swayA = GameMath.sinLookup(phase1/wheelPeriod * 6.2831855f);
		float swayB = GameMath.sinLookup(phase2/cycleB * 6.2831855f);

		actor.moveBy(swayA,swayB);
		// Example: padding 40 and heading π/2 put drawPosA 20 units above the actor in y.
		drawPosA.set(config2.getPadding() / 2, 0).rotateRad(getHeading()).add(actor.getX(),actor.getY());
		drawPosB.set(70, 0).rotateRad(getHeading()).add(actor.getX(),actor.getY());
	}

	@Override
	public void handleEvent(int pass, DrawContext context) {
		context.applyGlowColor();
		// First pass in glow colour: a 2-high strip whose width is the line region height times
		// the environment scale. The second pass redraws the region at natural size in base
		// colour, offset left by 1 and down by its height plus 2.
		context.getBatch().draw(GameAssets.getInstance().lineRegion, drawPosA.x, drawPosA.y-3, context.getEnvironment().getScale() * GameAssets.getInstance().lineRegion.getRegionHeight(),2);

		context.resetBaseColor();
		context.getBatch().draw(GameAssets.getInstance().lineRegion, drawPosA.x-1, drawPosA.y-2-GameAssets.getInstance().lineRegion.getRegionHeight());
	}

	@Override
	public void drawDriver(DrawContext context) {
		boolean hit = isBraking();
		// The midpoint is computed only while braking, so pos is read only inside the guarded
		// branch.
		Vector2 pos = hit ? GeometryUtils.midpoint(getPosition2(),getCenter()) : null;

		if (hit) {
			marker.setPosition(pos.x-marker.getOriginX(), pos.y-marker.getOriginY() - 25);
			marker.draw(context.getBatch(), 1f);
		}
	}

	@Override
	public Bounds getShape(boolean clean) {
		// With clean true the stored bounds are returned unchanged and dirty stays set. The angle
		// is stored with its sign flipped relative to the heading.
		if (dirty && !clean) {
			bounds.setX(getX());
			bounds.setY(getY());
			bounds.setAngle(-getHeading());
			dirty = false;
		}
		return bounds;
	}

	@Override
	public void drawGhost(int pass, DrawContext context) {
		context.resetBaseColor();
		context.setAlpha(this.lean);
		TextureRegion region = GameAssets.getInstance().bubbleRegion;

		float headingDeg = getHeading() * 57.295776f;
		// The region origin (width - 5, height / 2) is placed on drawPosB and rotated by the
		// heading in degrees. It is stretched by speedBoost, twice along x and 1.5 times along y.
		context.getBatch().draw(region, drawPosB.x - (float)(region.getRegionWidth() - 5), drawPosB.y - (float)(region.getRegionHeight() / 2), region.getRegionWidth() - 5, region.getRegionHeight() / 2, region.getRegionWidth(), region.getRegionHeight(), speedBoost * 2f, speedBoost * 1.5f, headingDeg);
	}

	@Override
	public void drawFront(int pass, DrawContext context) {
		// Draw order sets layering: shadow (glow pass only, with the glow radius as alpha), flag
		// (inverted pass only), boatImage, wakeImage, then the effect on top.
		if (context.isGlowing()) {
			if (shadowImage != null) {
				shadowImage.draw(context.getBatch(), context.getGlowRadius());
				context.resetBaseColor();
			}
		}
		if (context.isInverted() && flagImage != null) {
			context.applyStyle(DrawContext.disabledStyle);
			flagImage.draw(context.getBatch(), 1f);
		}
		if (boatImage != null) {
			// Stroked passes use the focus drawable; all other passes use the disabled drawable.
			boatImage.setDrawable(context.isStroked() ? config2.getFocusDrawable() : config2.getDisabledDrawable());
			context.resetBaseColor();
			boatImage.draw(context.getBatch(), 1f);
		}
		if (wakeImage != null) {
			context.resetBaseColor();
			wakeImage.draw(context.getBatch(), 1f);
		}
		if (wheelsAnim != null) {
			context.resetBaseColor();
			wheelsAnim.draw4(context);
		}
	}

	@Override
	public void startRoute(PathSequence route) {
		if (config2.isLinked()) {
			config2.setBackColor(tint);
		}
		if (boatImage != null && config2.isLocked()) {
			boatImage.setColor(tint);
		}
		if (wakeImage != null) {
			if (config2.isMovable()) {
				wakeImage.setColor(tint);
			}
			Junction.SegmentStyle segmentStyle = config2.getAltRegionLookup();
			wakeImage.setDrawable(segmentStyle.getBackground());
		}
		if (wheelsAnim != null) {
			wheelsAnim.applyTint(tint);
			wheelsAnim.setActive(true);
			wheelsAnim.reset();
		}
		// Forces one bounds refresh for the new route; until getShape(false) runs, getShapeNow
		// reports empty bounds.
		dirty = true;
		super.startRoute(route);
	}

	@Override
	public float getLength() {
		return config2.getMaxWidth();
	}

	@Override
	public int getMaxLevel() {
		return getBaseLevel();
	}

	@Override
	public float getRadius() {
		return config2.getPadding();
	}

	@Override
	public Bounds getShapeNow() {
		// Empty bounds are returned while the position is unsynced or the agent is not ready, so
		// callers never see stale bounds.
		if (dirty || !isReady()) {
			return EmptyBounds.getInstance();
		}
		return bounds;
	}

	@Override
	public void refreshRange() {
		if (shadowImage != null) {
			int imageX = config2.getIndex() + config2.getWidth();
			int imageY = config2.getRow() / 2 + config2.getSpacing();

			// The shadow is repositioned in actor-parent space. It is shifted right by the
			// environment scale times (column - 1) and one unit up from its constructor placement.
			shadowImage.setPosition(-imageX + environment.getScale() * (config2.getColumn()-1) + actor.getX(), -imageY + 1 + actor.getY());

			super.refreshRange();
		}
	}

	@Override
	public float getAcceleration() {
		return config2.getPadding();
	}

	@Override
	public void setDepth(float depth) {
		if (wheelsAnim != null) {
			wheelsAnim.update(depth);
		}

		// Example: at speed 30, lean is min(0.5, 0.5) = 0.5. A speedBoost of 2 with depth 1
		// becomes max(2 - 0.4, 0.5) = 1.6, so it decays by 20% of depth per call but never drops
		// below speed/60 or 0.5.
		lean = Math.min(.5f, getSpeed() / 60f);
		float speed2 = Math.max(.5f, getSpeed() / 60f);
		speedBoost = Math.max(speedBoost-speedBoost * depth * .2f,speed2);

		super.setDepth(depth);
	}

	@Override
	public void finishRoute() {
		// The field is cleared before destroyBody, so move stops reading a body that no longer
		// exists.
		Body removed = body;
		if (removed != null) {
			body = null;
			SimulationHolder.getInstance().getWorld().destroyBody(removed);
		}
		super.finishRoute();
	}

	@Override
	public float getHalfWidth() {
		return config2.getIndex();
	}

	@Override
	public void onRemoved(TrafficModel model) {
		// Captured before super.onRemoved, so the body decision uses the state at the moment of
		// removal.
		boolean wasFinished = isFinished();
		super.onRemoved(model);

		if (!wasFinished && getShape(true) != EmptyBounds.getInstance()) {
			// Physics body, sizes scaled by 0.05 into physics units
			BodyDef bodyDef = new BodyDef();
			bodyDef.type = BodyDef.BodyType.DynamicBody;
			bodyDef.position.set(0,0);
			bodyDef.linearDamping = 1.7f;
			bodyDef.linearVelocity.x = velocity.x * 0.05f;
			bodyDef.linearVelocity.y = velocity.y * 0.05f;
			bodyDef.angularDamping = 2.5f;
			bodyDef.angularVelocity = 0;
			body = SimulationHolder.getInstance().getWorld().createBody(bodyDef);

			// Box half sizes are padding/2 by row/2, centred padding/2 - index ahead of the
			// origin. Example: padding 60 and index 20 give x from -20 to 40 in render units, or
			// -1 to 2 in physics units.
			float halfX = config2.getPadding() / 2;
			float halfY = config2.getRow() / 2;
			float posX = config2.getPadding() / 2 - config2.getIndex();
			PolygonShape polygonShape = new PolygonShape();
			polygonShape.setAsBox(halfX * 0.05f, halfY * 0.05f, new Vector2(posX * 0.05f,0), 0);

			FixtureDef fixtureDef = new FixtureDef();
			fixtureDef.shape = polygonShape;
			fixtureDef.density = config2.getScale();
			fixtureDef.friction = 2.5f;
			fixtureDef.restitution = 0;
			fixtureDef.filter.categoryBits = 1;
			// Category 1 with mask 3 makes the fixture collide with fixtures in category bits 1 or
			// 2.
			fixtureDef.filter.maskBits = 3;

			body.createFixture(fixtureDef);
			// createFixture copies the shape into the fixture, so the shape can be disposed right
			// away.
			polygonShape.dispose();
			body.setTransform(getX() * 0.05f, getY() * 0.05f, getHeading());
		}
	}
}
