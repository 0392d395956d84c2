/*
 * Short-lived crash debris effect: spawn creates a small random number of dynamic physics bodies
 * at the crash point, and drawMain draws one debris texture on each body's position and rotation.
 * update makes the sprites grow over the first half second and fades the L component of the shaded
 * colour over twenty seconds, after which isFinished reports true. Instances are pooled: reset,
 * also reached through recycle, destroys the bodies and resets the PoolSupport so the same object
 * can be spawned again.
 */
package se.nornevan.software.trafficbuilder.model.tempeffect;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;

import se.nornevan.software.trafficbuilder.model.RenderContext;
import se.nornevan.software.trafficbuilder.model.physics.PhysicsWorldHolder;
import se.nornevan.software.trafficbuilder.model.pool.PoolSupport;
import se.nornevan.software.trafficbuilder.model.pool.PoolableEffect;
import se.nornevan.software.trafficbuilder.model.logic.ColorUtil;
import se.nornevan.software.trafficbuilder.MathUtil;
import se.nornevan.software.trafficbuilder.view.resources.assets.Assets;

public class CrashDebris extends TempEffectObject implements PoolableEffect {
    private static final Vector2 scratchVector = new Vector2();
    private final PoolSupport mPoolSupport = new PoolSupport();

    private final Color mColor = new Color();
    /**
     * The body count is fixed when the instance is built, so a pooled instance keeps the same
     * count on every spawn; with random() in [0, 1) it is 1 to 3.
     */
    private final Body[] mBodies = new Body[(int)(3 * MathUtil.random()) + 1];
    private final int[] mTexIndice;
    private float mSize;
    private float mTick;
    private float mGrowMax;
    private float mFadeMax;

    public CrashDebris() {
        // One texture index per body, chosen once here and kept across spawns, so a reused piece
        // keeps its look.
        this.mTexIndice = new int[mBodies.length];

        for (int i=0; i<mTexIndice.length; i++) {
            this.mTexIndice[i] = (int)(Assets.get().debrisTextures.length * MathUtil.random());
        }
    }

    @Override
    public void update(final float delta) {
        this.mTick += delta;

        if (this.mTick < this.mGrowMax) {
            // Linear growth from 10 toward 30: at tick 0.25 with mGrowMax 0.5 the size is 10 + 20
            // * 0.5 = 20; once tick passes mGrowMax the last computed size is kept.
            this.mSize = 10 + 20 * this.mTick / this.mGrowMax;
        }

        if (this.mTick < this.mFadeMax) {
            // Fades L from 0.7 down to 0 across mFadeMax; at tick 10 of 20 it is 0.5 * 0.7 = 0.35.
            this.mColor.L = (1 - (this.mTick / this.mFadeMax)) * 0.7f;
        }
    }

    @Override
    public boolean isFinished() {
        // Before the first spawn, tick and mFadeMax are both zero, so a fresh instance already
        // counts as finished.
        return this.mTick >= this.mFadeMax;
    }

    @Override
    public void setPlaying(final boolean pFlag) { }

    public void spawn(float x, float y, float w, float h, Color color) {
        this.setPosition(x, y);
        // Darkens the given colour by a random 0.2 to 0.4 into mColor; L is overwritten with 0.7
        // afterwards so every fade starts from the same value.
        ColorUtil.shade(color, -0.2f - (MathUtil.random() * 0.2f), this.mColor);
        this.mSize = 10;
        this.mTick = 0;
        this.mGrowMax = 0.5f;
        this.mFadeMax = 20f;
        this.mColor.L = 0.7f;

        for (int i=0; i<mBodies.length; i++) {
            BodyDef bd = new BodyDef();
            bd.type = BodyType.DynamicBody;
            bd.b.a(0, 0);
            bd.f = 1.7f;

            // Scaled by 60 to 100 percent of w and h, times 0.05, the same factor that turns pixel
            // coordinates into physics units in setTransform below.
            bd.d.x = (0.6f + (0.4f * MathUtil.random())) * w * 0.05f;
            bd.d.y = (0.6f + (0.4f * MathUtil.random())) * h * 0.05f;

            bd.g = 2f;
            // Two separate random() draws, so the result can fall anywhere between -1 and 2.
            bd.e = MathUtil.random() * 2f - MathUtil.random();
            Body body = PhysicsWorldHolder.get().getWorld().createBody(bd);

            PolygonShape shape = new PolygonShape();
            // Half extents of 0.25 give a 0.5 unit box, which is 10 pixels at the 0.05 scale and
            // matches the starting mSize.
            shape.setAsBox(0.25f, 0.25f, new Vector2(0,0), 0);

            FixtureDef fixtureDef = new FixtureDef();
            fixtureDef.shape = shape;

            fixtureDef.d = 20f;

            fixtureDef.b = 2.5f;

            fixtureDef.c = 0f;

            fixtureDef.filter.a = 2;
            fixtureDef.filter.b = 1;

            body.createFixture(fixtureDef);

            shape.c();

            // Every body starts at the same crash point, converted to physics units, with a random
            // angle of up to 3 radians.
            body.setTransform(x * 0.05f, y * 0.05f, MathUtil.random() * 3f);

            mBodies[i] = body;
        }
    }

    @Override
    public void drawMain(final RenderContext pContext) {
        pContext.setColor(mColor);

        for (int i=0; i<mBodies.length; i++) {
            Body body = mBodies[i];

            // Slots are null before the first spawn and after reset.
            if (body != null) {
                // Dividing by 0.05 undoes the pixel-to-physics scale used in spawn.
                final float x = body.a().a().x / 0.05f;
                final float y = body.a().a().y / 0.05f;
                final float rotation = (float)Math.toDegrees(body.a().b());

                final int texIndex = mTexIndice[i];

                // Setting the origin to half the size turns the texture around its centre, which
                // sits on the body position.
                pContext.getBatch().draw(
                        Assets.get().debrisTextures[texIndex],
                        x - (mSize / 2), y - (mSize / 2),
                        mSize / 2, mSize / 2,
                        mSize, mSize,
                        1, 1,
                        rotation);
            }
        }
    }

    @Override
    public void recycle() {
        this.reset();
    }

    @Override
    public boolean isInPool() {
        return this.mPoolSupport.isInPool();
    }

    @Override
    public void setInPool() {
        this.mPoolSupport.setInPool();
    }

    @Override
    public void reset() {
        if (mBodies != null) {
            for (int i=0; i<mBodies.length; i++) {
                Body body = mBodies[i];
                // Clearing the slot lets drawMain skip this piece once its body is gone from the
                // physics world.
                mBodies[i] = null;
                PhysicsWorldHolder.get().getWorld().destroyBody(body);
            }
        }

        this.mPoolSupport.reset();
    }
}
