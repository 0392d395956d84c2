/*
 * Road agent for a bicycle that is drawn from scene2d images while it rides its route, and turns
 * into two loose Box2D bodies if it is removed before finishing. While riding, move marks the
 * agent dirty whenever its position changes, and a non-strict getShape uses that flag to
 * reposition the rotated rectangle bounds. getShapeNow reports empty bounds until that refresh has
 * happened. onRemoved creates a front and a rear dynamic body at the bike's pose; from then on
 * move copies the front body's pose into the render position and drawGhost draws a sprite on each
 * body. finishRoute destroys any bodies and clears both references, which move and drawGhost check
 * for null.
 */
package app.cyrinor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.assets.GameAssets;
import app.game.GameMath;
import app.ingame.MeshDrawer;
import app.simulation.SimulationHolder;
import app.traffic.DrawContext;
import app.traffic.TrafficModel;
import app.traffic.spawn.PathSequence;
import app.trafficlight.GeometryUtils;
import app.trafficlight.Palette;
import app.ui.SpriteActor;
import app.ui.anim.Binding;
import app.ui.anim.BobbingImage;

import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;
import se.nornevan.software.trafficbuilder.model.logic.geom.Bounds;
import se.nornevan.software.trafficbuilder.model.logic.geom.EmptyBounds;
import se.nornevan.software.trafficbuilder.model.logic.geom.RectBounds;
import se.nornevan.software.trafficbuilder.model.pathing.RoadAgent;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;

public class PhysicsBicycle extends RoadAgent {
    private float viewDistance;
    private boolean showRider;
    /**
     * Set by startRoute and by move when the position changes; only a non-strict getShape clears
     * it, after repositioning the bounds.
     */
    private boolean dirty;

    /**
     * Both bodies are null until onRemoved creates them and again after finishRoute, and every
     * reader checks for null first.
     */
    protected Body frontBody;
    protected Body rearBody;

    private final float[] vertices = MeshDrawer.newBatchBuffer();
    private int lastStep = -1;
    private int frameIndex;

    private final SpriteActor bodyImage;
    private final Image shadowImage;
    private final Image overlayImage;
    private final TextureRegion wheelRegion;
    private final Bounds bounds;


    private final Image marker;

    public PhysicsBicycle(VehicleSpawner.VehicleType vehicleType, WeatherEffect environment, Binding binding) {
        super(vehicleType, environment, 14, false, binding);
        frameIndex = (int) (GameMath.nextRandomA() * GameAssets.getInstance().arrowFrames.length);
        bodyImage = new SpriteActor(GameAssets.getInstance().shadowRegionA);
        int offset = 5;
        // The pivot sits 5 units in from the left edge at mid-height, and the position below puts
        // that pivot on the actor's local origin, so the sprite turns about it when the actor
        // rotates.
        bodyImage.setOrigin(offset, bodyImage.getHeight() / 2);
        bodyImage.setPosition(-bodyImage.getOriginX(), -bodyImage.getOriginY());

        actor.addActor(bodyImage);

        shadowImage = new Image(GameAssets.getInstance().shadowRegionB);
        shadowImage.setOrigin(bodyImage.getOriginX(), bodyImage.getOriginY());
        shadowImage.setPosition(-bodyImage.getOriginX(), -bodyImage.getOriginY());


        actor.addActor(shadowImage);

        TextureRegion overlayRegion = GameAssets.pickRandomRegion(GameAssets.getInstance().overlayRegions);
        overlayImage = new Image(overlayRegion);
        overlayImage.setColor(1, 1, 1, 0.5f);
        overlayImage.setSize(overlayRegion.getRegionWidth() * 1.5f, overlayRegion.getRegionHeight() * 1.5f);
        // Origin (-20, h/2) with position (20, -h/2) keeps the pivot on the actor's origin while
        // the image sits 20 units ahead; for a height of 10 that gives origin (-20, 5) at (20,
        // -5), pivot (0, 0).
        overlayImage.setOrigin(-20f, (int) (overlayImage.getHeight() / 2f));
        overlayImage.setPosition(20f, (int) (-overlayImage.getHeight() / 2f));

        actor.addActor(overlayImage);
        wheelRegion = GameAssets.getInstance().shadowRegionD;
        // getRadius returns getAcceleration, which is 24 in this class, so the third argument is
        // 24; getShape fills in x, y and angle later.
        bounds = new RectBounds(0, 0, (int) getRadius(), 6, offset, 3);
        marker = new BobbingImage(GameAssets.getInstance().glowRegion2, 2f);

        marker.setSize(23, 23);
        marker.setOrigin(marker.getWidth() / 2, marker.getHeight() / 2);
    }

    @Override
    public void move(float delta) {
        float ox = getPosition2().x;
        float oy = getPosition2().y;

        // After removal the physics body leads: its position is divided by the same 0.05 factor
        // that onRemoved multiplies by, so a body at (5, 3) renders at (100, 60).
        if (isFinished() && frontBody != null) {
            renderPosition.x = frontBody.getTransform().getPosition().x / 0.05f;
            renderPosition.y = frontBody.getTransform().getPosition().y / 0.05f;
            setHeading(frontBody.getTransform().getRotation());
        }

        super.move(delta);

        // Once set, dirty stays true across frames until getShape consumes it, even if later moves
        // leave the position unchanged.
        if (!dirty) {
            dirty = ox != getPosition2().x || oy != getPosition2().y;
        }
    }

    @Override
    public void handleEvent(int arg, DrawContext drawContext) {
        if (!isFinished()) {
            bodyImage.draw(drawContext.getBatch(), 1f);
            // The shadow needs both the per-route showRider roll and the draw context reporting
            // viewDistance out of range; drawOverlay applies the same test to the overlay.
            if (showRider && !drawContext.isInRange(viewDistance)) {
               shadowImage.draw(drawContext.getBatch(), 1f);
            }
        }
    }

    @Override
    public void drawDriver(DrawContext drawContext) {
        boolean braking = this.isBraking();

        Vector2 dotPos = braking ? GeometryUtils.midpoint(getPosition2(), getCenter()) : null;

        if (braking) {
            marker.setPosition(dotPos.x - marker.getOriginX(), dotPos.y - marker.getOriginY() + -25f);
            marker.draw(drawContext.getBatch(), 1f);
        }
    }

    @Override
    public Bounds getShape(boolean strict) {
        if (isFinished()) {
            return super.getShape(strict);
        }
        // A non-strict call moves the bounds to x, y and the negated heading and clears dirty; a
        // strict call returns the bounds as last placed and leaves dirty set.
        if (dirty || strict) {
            if (!strict) {
                bounds.setX(getX());
                bounds.setY(getY());
                bounds.setAngle(-getHeading());
                dirty = false;
            }
        }

        return bounds;
    }

    @Override
    public void drawOverlay(int arg, DrawContext drawContext) {
        if (!isFinished()) {
            if (showRider && !drawContext.isInRange(viewDistance)) {
                overlayImage.draw(drawContext.getBatch(), 1f);
            }
        }
    }

    @Override
    public void drawGhost(int arg, DrawContext drawContext) {
        if (isFinished()) {
            if (frontBody == null || rearBody == null) {
                return;
            }
            Color c = bodyImage.getColor();
            // The batch tint is copied before being multiplied by the body image's color, so it
            // can be restored after both sprites are drawn.
            Color temp = drawContext.getBatch().getColor().cpy();
            drawContext.getBatch().setColor(temp.r * c.r, temp.g * c.g, temp.b * c.b, temp.a * c.a
                    * 1);
            TextureRegion arrow = GameAssets.getInstance().arrowFrames[frameIndex];
            float x1 = frontBody.getTransform().getPosition().x / 0.05f;
            float y1 = frontBody.getTransform().getPosition().y / 0.05f;
            // Box2D rotation is in radians, while Batch.draw takes degrees.
            float rotation = (float) Math.toDegrees(frontBody.getTransform().getRotation());

            drawContext.getBatch().draw(arrow,
                    x1,
                    y1,
                    bodyImage.getOriginX(), bodyImage.getOriginY(), arrow.getRegionWidth(), arrow.getRegionHeight(),
                    1, 1, rotation);
            TextureRegion rear = GameAssets.getInstance().rearRegion;
            x1 = rearBody.getTransform().getPosition().x / 0.05f;
            y1 = rearBody.getTransform().getPosition().y / 0.05f;
            rotation = (float) Math.toDegrees(rearBody.getTransform().getRotation());

            drawContext.getBatch().draw(rear,
                    x1,
                    y1,
                    bodyImage.getOriginX(), bodyImage.getOriginY(), rear.getRegionWidth(), rear.getRegionHeight(),
                    1, 1, rotation);
            drawContext.getBatch().setColor(temp);
        } else if (drawContext.isGlowing()) {
            lastStep = drawContext.getEnvironment().getCount();
            Vector2 scratch = GeometryUtils.scratchOut;
            // A unit vector along the heading is scaled to a point 25 units ahead; at heading 0
            // that gives px = 25, py = 0, and scale 2 makes the width 10.
            scratch.set(1, 0).rotateRad(getHeading());
            float width = drawContext.getEnvironment().getScale() * 5.0f;
            float px = scratch.x * 25.0f;
            float py = scratch.y * 25.0f;
            MeshDrawer.fillQuad(Color.WHITE, wheelRegion, vertices, px + width, py, width, 0f, 0f, 0f, px, py);
            drawContext.applyGlowColor();
            MeshDrawer.drawVerticesShifted(drawContext.getBatch(), getX(), getY(), vertices, wheelRegion);
        }
    }

    @Override
    public void startRoute(PathSequence pathSequence) {
        // A new route recolors the body and sets dirty, so getShapeNow stays empty until the first
        // non-strict getShape has placed the bounds.
        Palette.ROAD_PALETTE.applyTo(bodyImage.getColor());
        dirty = true;
        showRider = GameMath.nextRandomA() > 0.7f;
        viewDistance = GameMath.nextRandomA()*2f - GameMath.nextRandomA();
        super.startRoute(pathSequence);

    }

    @Override
    public float getLength() {
        return 0;
    }

    @Override
    public float getRadius() {
        return getAcceleration();
    }

    @Override
    public Bounds getShapeNow() {
        // While dirty or not ready the bike reports no shape at all, rather than bounds that lag
        // behind its position.
        if(isFinished()) {
            return super.getShapeNow();
        } else if(dirty || !isReady()) {
            return EmptyBounds.getInstance();
        } else {
            return bounds;
        }
    }

    @Override
    public boolean canBeFollowed() {
        return true;
    }

    @Override
    public float getAcceleration() {
        return 24f;
    }

    @Override
    public void finishRoute() {
        if (frontBody != null) {
            // The field is cleared before destroyBody, so move and drawGhost, which test for null,
            // never reach a destroyed body.
            Body front = frontBody;
            frontBody = null;
            SimulationHolder.getInstance().getWorld().destroyBody(front);
        }
        if (rearBody != null) {
            Body rear = rearBody;
            rearBody = null;
            SimulationHolder.getInstance().getWorld().destroyBody(rear);
        }

        super.finishRoute();
    }

    @Override
    public float getHalfWidth() {
        return 0;
    }

    @Override
    public void onRemoved(TrafficModel trafficModel) {
        // The finished state and the strict shape are read before super.onRemoved, so the decision
        // uses the state from before removal.
        boolean finished = isFinished();
        Bounds shape = getShape(true);
        super.onRemoved(trafficModel);
        // Physics bodies are created only when the bike had not finished and its shape is not the
        // empty instance.
        if (!finished && shape != EmptyBounds.getInstance()) {
            BodyDef front = new BodyDef();
            front.type = BodyDef.BodyType.DynamicBody;
            front.position.set(0, 0);
            front.linearDamping = 1.7f;
            // Velocity is scaled by the same 0.05 factor as position, so both bodies carry on at
            // the bike's current speed and direction.
            front.linearVelocity.x = velocity.x * 0.05f;
            front.linearVelocity.y = velocity.y * 0.05f;
            front.angularDamping = 2f;
            front.angularVelocity = GameMath.nextRandomA() * 2f - GameMath.nextRandomA();
            frontBody = SimulationHolder.getInstance().getWorld().createBody(front);

            BodyDef rear = new BodyDef();
            rear.type = BodyDef.BodyType.DynamicBody;
            rear.position.set(0, 0);
            rear.linearDamping = 1.7f;
            rear.linearVelocity.x = velocity.x * 0.05f;
            rear.linearVelocity.y = velocity.y * 0.05f;
            rear.angularDamping = 2f;
            rear.angularVelocity = GameMath.nextRandomA() * 2f - GameMath.nextRandomA();
            rearBody = SimulationHolder.getInstance().getWorld().createBody(rear);
            PolygonShape polygonShape = new PolygonShape();

            polygonShape.setAsBox(0.3f, 0.3f, new Vector2(0.15f, 0.0f), 0.0f);

            FixtureDef fixtureDef = new FixtureDef();
            fixtureDef.shape = polygonShape;
            fixtureDef.density = 20f;
            fixtureDef.friction = 2.5f;
            fixtureDef.restitution = 0f;
            // With category 2 and mask 1, these fixtures can only touch fixtures in category bit
            // 1; the two bodies never collide with each other, because mask 1 excludes category 2.
            fixtureDef.filter.categoryBits = 2;
            fixtureDef.filter.maskBits = 1;
            frontBody.createFixture(fixtureDef);
            // Box2D copies the shape into the fixture, so the native shape can be disposed right
            // after createFixture.
            polygonShape.dispose();

            PolygonShape polygonShape2 = new PolygonShape();

            polygonShape2.setAsBox(1.25f, 1.25f, new Vector2(0.6f, 0.6f), 0.0f);

            FixtureDef fixtureDef2 = new FixtureDef();
            fixtureDef2.shape = polygonShape2;
            fixtureDef2.density = 20f;
            fixtureDef2.friction = 2.5f;
            fixtureDef2.restitution = 0f;
            fixtureDef2.filter.categoryBits = 2;
            fixtureDef2.filter.maskBits = 1;
            rearBody.createFixture(fixtureDef2);
            polygonShape2.dispose();
            // Both bodies start at the bike's position scaled by 0.05 and at its heading, which is
            // already in radians.
            frontBody.setTransform(getX() * 0.05f, getY() * 0.05f, getHeading());
            rearBody.setTransform(getX() * 0.05f, getY() * 0.05f, getHeading());
        }
    }
}
