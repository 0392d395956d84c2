/*
 * A road agent drawn from a cycle of animation frames, which keeps two rectangle bounds that are
 * refreshed lazily from its position and heading. move raises a dirty flag for each bounds
 * whenever the position changes, and getShape and getShapeCopy rebuild their bounds only when the
 * flag is set and the cache is not requested. When the agent is removed while unfinished,
 * onRemoved creates a Box2D dynamic body that carries its velocity. Once finished, move copies
 * that body's transform into the render position and drawOverlay draws a randomly chosen arrow
 * frame. finishRoute destroys the body.
 */
package agents;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;

import app.assets.GameAssets;
import app.game.GameMath;
import app.simulation.SimulationHolder;
import app.trafficlight.Palette;
import app.traffic.DrawContext;
import app.traffic.TrafficModel;
import app.traffic.spawn.PathSequence;
import app.ui.SpriteActor;
import app.ui.anim.Binding;
import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;
import se.nornevan.software.trafficbuilder.model.logic.geom.Bounds;
import se.nornevan.software.trafficbuilder.model.logic.geom.EmptyBounds;
import se.nornevan.software.trafficbuilder.model.logic.geom.RectBounds;
import se.nornevan.software.trafficbuilder.model.pathing.RoadAgent;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

public class PhysicsVehicle extends RoadAgent {
    /**
     * Scratch vector shared by all instances; steer overwrites it each time it computes a heading.
     */
    private static final Vector2 tmpVector2 = new Vector2();

    private final TextureRegion[] frames;

    private float frameDuration = 0.1f;
    private float frameTimer = 0;
    private int frameIndex = 0;
    /**
     * Chosen once per instance by scaling a random value by the arrow frame count; drawOverlay
     * uses it in the finished state.
     */
    private int deadFrameIndex = (int) (GameMath.nextRandomA() * GameAssets.getInstance().arrowFrames.length);
    /**
     * Raised by move when the position changes and cleared by getShape's rebuild; while it is
     * raised, getShapeNow returns empty bounds.
     */
    private boolean boundsDirty;
    /**
     * Same role as boundsDirty, but for secondBounds, and cleared by getShapeCopy.
     */
    private boolean secondBoundsDirty;
    /**
     * Random extra speed picked in startRoute; steer adds it when the previous path's lights have
     * waiters.
     */
    private float waitTime2;

    protected Body body;

    private final Bounds bounds;
    private final Bounds secondBounds;

    private boolean waiting = false;

    private SpriteActor sprite;

    public PhysicsVehicle(VehicleSpawner.VehicleType type, TextureRegion[] frames, WeatherEffect weather, Binding parentBinding) {
        super(type, weather, 2, false, parentBinding);
        this.frames = frames;
        // Half the first frame's size, used as the origin and as a negative offset so the sprite
        // is centered on the actor; every frame is drawn at the sprite's size.
        final int rw = frames[0].getRegionWidth() / 2;
        final int rh = frames[0].getRegionHeight() / 2;

        sprite = new SpriteActor(frames[0]);
        sprite.setOrigin(rw, rh);
        sprite.setPosition(-rw, -rh);
        this.actor.addActor(sprite);
        this.bounds = new RectBounds(0, 0, 12, 12, 6, 6);
        this.secondBounds = new RectBounds(0, 0, 40, 40, 20, 20);
    }

    @Override
    public void move(float dt) {
        // Position read before super.move so the dirty checks below can compare before and after.
        float x1 = getPosition2().x;
        float y1 = getPosition2().y;

        // Physics positions are in meters; 0.05 converts from world units.
        if (this.isFinished() && body != null) {
            // Dividing by 0.05 multiplies by 20, so a body at 3 m maps to 60 world units.
            renderPosition.x = body.getTransform().getPosition().x / 0.05f;
            renderPosition.y = body.getTransform().getPosition().y / 0.05f;
            setHeading(body.getTransform().getRotation());
        }

        super.move(dt);

        // The flags are only raised here, never cleared, so a move stays remembered until the
        // matching bounds are rebuilt.
        if (!boundsDirty) {
            boundsDirty = x1 != getPosition2().x || y1 != getPosition2().y;
        }

        if (!secondBoundsDirty) {
            secondBoundsDirty = x1 != getPosition2().x || y1 != getPosition2().y;
        }
    }

    @Override
    public void handleEvent(int event, DrawContext ctx) {
        // Draws the current frame only while the route is unfinished; the batch color is
        // multiplied by the sprite tint, e.g. batch alpha 0.5 times sprite alpha 0.8 gives 0.4,
        // and the batch keeps that color afterwards.
        if (!isFinished()) {
            final Color actorColor = this.sprite.getColor();
            final Color tintColor = ctx.getBatch().getColor();
            final float r = tintColor.r * actorColor.r;
            final float g = tintColor.g * actorColor.g;
            final float b = tintColor.b * actorColor.b;
            final float a = tintColor.a * actorColor.a * 1.0f;
            ctx.getBatch().setColor(r, g, b, a);

            // The heading is in radians, and the batch rotation takes degrees.
            float deg = (float) Math.toDegrees(getHeading());

            TextureRegion iRegion = frames[frameIndex];

            ctx.getBatch().draw(iRegion, sprite.getX(), sprite.getY(),
                    sprite.getOriginX(), sprite.getOriginY(), sprite.getWidth(), sprite.getHeight(),
                    1, 1, deg);
        }
    }

    @Override
    public Bounds getShape(boolean useCache) {
        if (isFinished()) return super.getShape(useCache);

        // With useCache true, the bounds come back as they are, even if the position has changed
        // since the last rebuild.
        if (boundsDirty && !useCache) {
            this.bounds.setX(getX());
            this.bounds.setY(getY());
            this.bounds.setAngle(-getHeading());
            boundsDirty = false;
        }

        return this.bounds;
    }

    @Override
    public void drawOverlay(int event, DrawContext ctx) {
        // The finished arrow is drawn at its own region size, not at the sprite's size.
        if (isFinished()) {
            final Color actorColor = this.sprite.getColor();
            final Color tintColor = ctx.getBatch().getColor();
            final float r = tintColor.r * actorColor.r;
            final float g = tintColor.g * actorColor.g;
            final float b = tintColor.b * actorColor.b;
            final float a = tintColor.a * actorColor.a * 1.0f;
            ctx.getBatch().setColor(r, g, b, a);

            float deg = (float) Math.toDegrees(getHeading());

            TextureRegion iRegion = GameAssets.getInstance().arrowFrames[deadFrameIndex];

            ctx.getBatch().draw(iRegion, sprite.getX(), sprite.getY(),
                    sprite.getOriginX(), sprite.getOriginY(), iRegion.getRegionWidth(), iRegion.getRegionHeight(),
                    1, 1, deg);
        } else if (ctx.isGlowing()) {
            ctx.applyGlowColor();

            // The bar width scales with the environment: a scale of 2 gives a width of 8.
            ctx.getBatch().draw(GameAssets.getInstance().highlightBar, sprite.getX() + 4, sprite.getY() + 3, ctx.getEnvironment().getScale() * 4, 6);
        }
    }

    @Override
    public void startRoute(PathSequence path) {
        Palette.ROAD_PALETTE.applyTo(sprite.getColor());
        // Both flags are raised so that the first shape queries on the new route rebuild the
        // bounds.
        boundsDirty = true;
        secondBoundsDirty = true;
        super.startRoute(path);

        // Larger spacing gives faster animation, e.g. spacing 70 gives 0.09 - 0.5 * 0.04 = 0.07 s
        // per frame.
        frameDuration = 0.09f - this.spacing / 140.0f * 0.04f;
        // A random value of 0.5 gives 0.5 * 10 + 5 = 10.
        waitTime2 = GameMath.nextRandomA() * 10 + 5;
    }

    @Override
    public Bounds getShapeCopy(boolean useCache) {
        // A finished agent returns the base shape, the same one getShape returns.
        if (isFinished()) return super.getShape(useCache);

        if (secondBoundsDirty && !useCache) {
            this.secondBounds.setX(getX());
            this.secondBounds.setY(getY());
            this.secondBounds.setAngle(-getHeading());
            secondBoundsDirty = false;
        }

        return this.secondBounds;
    }

    @Override
    public float getLength() {
        return 2;
    }

    @Override
    public float getRadius() {
        // Returns the acceleration, which is 1 here.
        return getAcceleration();
    }

    @Override
    public Bounds getShapeNow() {
        if (isFinished()) return super.getShapeNow();
        // Returns empty bounds while a move is not yet reflected in the bounds, or before the
        // agent is ready.
        if (boundsDirty || !isReady()) {
            return EmptyBounds.getInstance();
        }
        return this.bounds;
    }

    @Override
    public void steer(float dt) {
        // The speed before steering, kept to detect the step on which the agent stops.
        final float lastSpeed = getSpeed();
        // waiting acts once: it zeroes the speed for one steer call and then clears itself.
        if (waiting) {
            setSpeed(0);
            waiting = false;
        } else {
            super.steer(dt);
        }

        if (getSpeed() == 0) {
            // A stopped agent shows frame 4, so frames must hold at least five regions.
            this.frameIndex = 4;


            // Only on the step it stops, and with an active sensor, the agent turns toward the
            // last point of the path one node ahead.
            if (lastSpeed != 0) {
                if (this.sensor.isActive()) {
                    PathElement nextPath = getNodeAt(1);
                    if (nextPath != null) {
                        PathNode endNode = nextPath.getLastPoint();
                        setHeading(tmpVector2.set(endNode).sub(sprite.getX(), sprite.getY()).angleRad());
                    }
                }
            }
        } else {
            // While moving, a locked previous path whose traffic info has waiters sets the speed
            // to limit plus spacing plus waitTime2, e.g. 10 + 5 + 7 = 22.
            PathElement prePath = getCurrentNode().getRoot();
            if (prePath != null) {
                if (prePath.isLocked() && prePath.getTrafficInfo() != null) {
                    if (prePath.getTrafficInfo().hasWaiters()) {
                        setSpeed(speedLimit + spacing + waitTime2);
                    }
                }
            }

            // Subtracting the duration instead of zeroing keeps the leftover time, e.g. a timer of
            // 0.08 with a duration of 0.07 leaves 0.01; the modulo wraps back to frame 0.
            frameTimer += dt;
            if (frameTimer >= frameDuration) {
                frameIndex = (frameIndex + 1) % frames.length;
                frameTimer -= frameDuration;
            }
        }
    }

    @Override
    public boolean canBeFollowed() {
        return false;
    }

    @Override
    public float getAcceleration() {
        return 1;
    }

    /**
     * Read and cleared by the next steer call.
     */
    public void setWaiting(boolean b) {
        this.waiting = b;
    }

    @Override
    public void finishRoute() {
        // The field is cleared before destroyBody so that move stops reading a destroyed body's
        // transform.
        if (body != null) {
            Body temp = body;
            body = null;
            SimulationHolder.getInstance().getWorld().destroyBody(temp);
        }
        super.finishRoute();
    }

    @Override
    public void onRemoved(TrafficModel model) {
        // Read before super.onRemoved runs, so the choice to create a body uses the state from
        // before removal.
        final boolean finished = isFinished();
        final Bounds shape = getShape(true);

        super.onRemoved(model);

        if (!finished) {
            if (shape != EmptyBounds.getInstance()) {
                BodyDef def = new BodyDef();
                def.type = BodyDef.BodyType.DynamicBody;
                def.position.set(0, 0);
                def.linearDamping = 1.7f;

                // Converted to meters at 0.05, e.g. 100 units/s becomes 5 m/s.
                def.linearVelocity.x = velocity.x * 0.05f;
                def.linearVelocity.y = velocity.y * 0.05f;
                def.angularDamping = 2.5f;
                def.angularVelocity = 0;

                Body theBody = SimulationHolder.getInstance().getWorld().createBody(def);
                final PolygonShape pShape = new PolygonShape();
                // Half-extents of 0.3 m give a 0.6 m square, which is 12 world units at 20 units
                // per meter, offset 0.15 m along local x.
                pShape.setAsBox(0.3f, 0.3f, new Vector2(0.15f, 0), 0.0f);
                FixtureDef fDef = new FixtureDef();
                fDef.shape = pShape;
                fDef.density = 1000;
                fDef.friction = 2.5f;
                fDef.restitution = 0;
                Filter filter = fDef.filter;
                // Category bit 2 with mask bit 1: the fixture collides only with fixtures whose
                // category includes bit 1.
                filter.categoryBits = 0x0002;
                filter.maskBits = 0x0001;

                theBody.createFixture(fDef);
                // Box2D copies the shape into the fixture, so the shape can be disposed at once.
                pShape.dispose();

                // Placed after creation, in meters, with the heading as the body angle.
                theBody.setTransform(this.getX() * 0.05f, this.getY() * 0.05f, getHeading());

                this.body = theBody;
            }
        }
    }

    @Override
    public float getHalfWidth() {
        return 2;
    }
}
