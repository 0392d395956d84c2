/*
 * Smoke puff made of one to three small Box2D bodies that drift from a spawn point and are drawn
 * as tinted, rotated marker frames. spawn creates the bodies and resets the size, tick and color,
 * and setDepth advances the tick to grow the puff and fade its alpha. onTouchUp draws each live
 * body, and isDead reports when the fade time has passed. release or recycle destroys the bodies
 * and returns the object to the pool given by setPool.
 */
package app.effects2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;

import app.assets.GameAssets;
import app.game.GameMath;
import app.pool.Effectable;
import app.pool.ObjectPool;
import app.simulation.SimulationHolder;
import app.traffic.DrawContext;
import app.trafficlight.Palette;

public class SmokeEffect extends Effect implements Effectable {

	private static final Vector2 tmpVector = new Vector2();

	private float mFadeMax;
	private float mGrowMax;
	private float mSize;
	private float mTick;
	private final Color mColor = new Color();
	/**
	 * The body count is fixed per instance at construction, as 1, 2 or 3, and each spawn fills
	 * this same array.
	 */
	private final Body[] mBodies = new Body[(int)(GameMath.random()*3)+1];
	/**
	 * Each body keeps one randomly chosen marker frame for the life of this instance.
	 */
	private final int[] mTexIndice = new int[mBodies.length];
	private ObjectPool pool;

	public SmokeEffect() {
		for (int i = 0; i < mTexIndice.length; i++) {
			mTexIndice[i] = (int) (GameAssets.getInstance().markerFrames.length * GameMath.random());
		}
	}


	@Override
	public void onTouchUp(DrawContext context) {
		context.setTintedColor(mColor);

		for (int i = 0; i < mBodies.length; i++) {

			Body b = mBodies[i];
			if (b != null) {
				// Dividing by 0.05 turns physics units back into draw units, undoing the 0.05
				// scale applied in spawn.
				float tsx = b.getTransform().getPosition().x / 0.05f;
				float tsy = b.getTransform().getPosition().y / 0.05f;
				float angle = (float) Math.toDegrees(b.getTransform().getRotation());

				int indx = mTexIndice[i];
				float halfSz = mSize / 2;

				Batch batch = context.getBatch();
				TextureRegion region = GameAssets.getInstance().markerFrames[indx];
				// The origin is set at half size so the sprite is centred on the body and rotates
				// about its own centre.
				batch.draw(region, tsx - halfSz, tsy - halfSz, halfSz, halfSz, mSize, mSize, 1, 1, angle);

			}
		}

	}

	@Override
	public void setPool(ObjectPool parent) {
		pool = parent;
	}

	@Override
	public void setPlaying(boolean isPlaying) {

	}

	@Override
	public boolean isDead() {
		return mTick >= mFadeMax;
	}

	@Override
	public void release() {
		recycle();
	}

	public void spawn(float x, float y, float vx, float vy, final Color color) {
		set(x, y);

		// Darkens the given color by a random amount between 0.2 and 0.4 into mColor, so the
		// caller's color is not changed.
		Palette.brightenColorInto(color, -0.2f - GameMath.random() * 0.2f, mColor);
		mSize = 10;
		mTick = 0;
		mGrowMax = 0.5f;
		mFadeMax = 20f;

		mColor.a = 0.7f;

		for (int i = 0; i < mBodies.length; i++) {
			BodyDef def = new BodyDef();
			def.type = BodyDef.BodyType.DynamicBody;
			def.position.set(0, 0);
			def.linearDamping = 1.7f;
			// Each body gets 60 to 100 percent of the requested velocity, scaled into physics
			// units.
			def.linearVelocity.x = (GameMath.random() * 0.4f + 0.6f) * vx * 0.05f;
			def.linearVelocity.y = (GameMath.random() * 0.4f + 0.6f) * vy * 0.05f;
			def.angularDamping = 2f;
			// Gives a random spin between -1 and 2 radians per second.
			def.angularVelocity = GameMath.random() * 2 - GameMath.random();
			Body body = SimulationHolder.getInstance().getWorld().createBody(def);

			PolygonShape shape = new PolygonShape();
			shape.setAsBox(0.25f, 0.25f, new Vector2(0, 0), 0);

			FixtureDef fixtureDef = new FixtureDef();
			fixtureDef.shape = shape;

			fixtureDef.density = 20f;
			fixtureDef.friction = 2.5f;
			fixtureDef.restitution = 0f;
			Filter filter = fixtureDef.filter;
			// Category 2 with mask 1 means these fixtures can collide only with category 1
			// fixtures.
			filter.categoryBits = 2;
			filter.maskBits = 1;

			body.createFixture(fixtureDef);

			// Box2D copies the shape into the fixture, so it can be disposed right after
			// createFixture.
			shape.dispose();

			// Places the body at the spawn point in physics units with a random start angle of 0
			// to 3 radians.
			body.setTransform(x * 0.05f, 0.05f * y, GameMath.random() * 3);

			mBodies[i] = body;
		}
	}

	public void recycle() {

		if (mBodies != null) {
			for (int i = 0; i < mBodies.length; i++) {
				Body b = mBodies[i];
				mBodies[i] = null;
				SimulationHolder.getInstance().getWorld().destroyBody(b);
			}
		}
		// Needs setPool to have run, or pool is null.
		pool.free(this);
	}

	@Override
	public void setDepth(float timeStep) {
		mTick += timeStep;
		if (mTick < mGrowMax) {
			// Grows the size linearly from 10 to 30 over the grow time, so a tick of 0.25 gives
			// 20.
			mSize = 20 * mTick / mGrowMax + 10;
		}
		if (mTick < mFadeMax) {
			// Fades alpha from 0.7 to 0 over 20 time units, so a tick of 10 gives 0.35.
			mColor.a = (1f - (mTick / mFadeMax)) * 0.7f;
		}
	}
}
