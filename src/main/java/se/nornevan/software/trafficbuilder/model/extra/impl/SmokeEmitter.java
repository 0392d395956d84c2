/*
 * Simulates a smoke plume with a fixed ring of ten particles. While playing, update reuses the
 * particle at mPointer every 0.3 seconds, respawning it at the emitter or switching it off when
 * emission is disabled. It then moves every active particle right while the particle grows and
 * turns. resetParticles spreads the ring out as if the plume had already been running; it runs
 * after loading and when path nodes are added. When not playing, drawMain shows the editor
 * highlight instead of particles.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.List;

import se.ralnora.marcal.mixed.DefaultMap;
import se.ralnora.marcal.mixed.DynamicMap;
import se.nornevan.software.trafficbuilder.MathUtil;
import se.nornevan.software.trafficbuilder.model.LevelContext;
import se.nornevan.software.trafficbuilder.model.RenderContext;
import se.nornevan.software.trafficbuilder.model.colors.ColorEntry;
import se.nornevan.software.trafficbuilder.model.extra.EffectWorldObject;
import se.nornevan.software.trafficbuilder.model.extra.ExtraEffectType;
import se.nornevan.software.trafficbuilder.model.extra.LogicEffectWorldObject;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathSegment;
import se.nornevan.software.trafficbuilder.view.render.assets.Assets;

/**
 * Smoke emitter in the game
 */
public class SmokeEmitter extends LogicEffectWorldObject {

    static final int halfWidth = Assets.getInstance().smokeTexture.r() / 2;
    static final int halfHeight = Assets.getInstance().smokeTexture.s() / 2;

    public static final ColorEntry LIGHT_SMOKE = new ColorEntry(new Color(0.8f, 0.8f, 0.8f, 1f), 1);

    /**
     * Selectable smoke palette whose ids are saved under "sc"; LIGHT_SMOKE, with id 1, is the
     * default.
     */
    public static final ColorEntry[] SMOKE_COLORS = new ColorEntry[]{
            new ColorEntry(new Color(1.0f, 1.0f, 1.0f, 1f), 2),
            LIGHT_SMOKE,
            new ColorEntry(new Color(0.6f, 0.6f, 0.6f, 1f), 3),
            new ColorEntry(new Color(0.4f, 0.4f, 0.4f, 1f), 4),
            new ColorEntry(new Color(0.2f, 0.2f, 0.2f, 1f), 5),
            new ColorEntry(new Color(0.0f, 0.0f, 0.0f, 1f), 6)
    };

    private float mScale = 1;

    /**
     * mPointer is the next slot to reuse and mTick the time since the last reuse.
     */
    int mPointer = 0;
    float mTick = 0;

    private boolean mEnabled = true;
    /**
     * Stays false until addPathNodes runs; until then setPlaying clears every particle, so the
     * plume starts empty.
     */
    private boolean mStartOn = false;

    /**
     * With ten slots and one reuse per 0.3 seconds, a particle lives about 3 seconds before it is
     * respawned.
     */
    final SmokeParticle[] mParticles = new SmokeParticle[10];
    ColorEntry mColor = LIGHT_SMOKE;

    public SmokeEmitter(ExtraEffectType extraEffectType) {
        super(extraEffectType);

        for (int i = 0; i < mParticles.length; i++) {
            mParticles[i] = new SmokeParticle(this);
        }

        setRenderMask(16);
    }

    @Override
    public void setPlaying(boolean playing) {
        super.setPlaying(playing);
        mEnabled = true;

        if (!mStartOn) {
            for (int i = 0; i < mParticles.length; i++) {
                mParticles[i].active = false;
            }
        }
    }

    private void resetParticles() {
        final float pointerStart = 0.3f;

        mPointer = 0;
        // offset is 0.3 × 10 = 3 seconds of age; factor runs from 1 for particle 0 to 0.1 for
        // particle 9, so particle 0 starts 72 × scale to the right and, since mPointer is 0, is
        // the first to be reused.
        float offset = pointerStart * mParticles.length;
        for (int i = 0; i < mParticles.length; i++) {
            SmokeParticle smokeParticle = mParticles[i];
            float factor = 1 - ((float) i / mParticles.length);
            smokeParticle.x = x + 24 * mScale * (factor * offset);
            smokeParticle.y = y;
            smokeParticle.rotation = MathUtil.random() * 360;
            // The size adds the growth of 0.6 × scale per second over the particle's assumed age.
            smokeParticle.size = randomSpeed() + offset * factor * (0.6f * mScale);
            smokeParticle.active = true;
        }
    }

    @Override
    public void addPathNodes(LevelContext levelContext, List<PathNode> pathNodes, List<PathSegment> pathSegments) {
        super.addPathNodes(levelContext, pathNodes, pathSegments);

        mStartOn = true;
        resetParticles();
    }

    @Override
    public void update(float dt) {
        if (isPlaying()) {
            mTick += dt;

            // Time beyond 0.3 is dropped when mTick resets, so long frames stretch the interval
            // between respawns.
            if (mTick >= 0.3f) {
                SmokeParticle activeParticle = mParticles[mPointer];

                if (mEnabled) {
                    activeParticle.size = randomSpeed();
                    activeParticle.x = x;
                    activeParticle.y = y;
                    activeParticle.rotation = MathUtil.random() * 360;
                    activeParticle.active = true;
                } else {
                    // When disabled, the slots go dark one per interval instead of refilling, so
                    // the plume drains over about 3 seconds.
                    activeParticle.active = false;
                }

                mPointer = (mPointer + 1) % mParticles.length;
                mTick = 0;
            }

            for (int i = 0; i < mParticles.length; i++) {
                SmokeParticle part = mParticles[i];

                if (part.active) {
                    // Per second, size grows by 0.6 × scale and x by 24 × scale, while rotation
                    // turns 30 / scale degrees, so larger plumes spin more slowly.
                    part.size += dt * 0.6f * mScale;
                    part.x += dt * 24 * mScale;
                    part.rotation += dt * 30 / mScale;
                }
            }
        }
    }

    private float randomSpeed() {
        // Returns a starting size between 0.1 and 0.13 times the scale, not a speed.
        return (0.1f + MathUtil.random() * 0.03f) * mScale;
    }

    public ColorEntry getColor() {
        return mColor;
    }

    public void setColor(ColorEntry color) {
        mColor = color;
    }

    public float getScale() {
        return mScale;
    }

    public void setScale(float scale) {
        mScale = scale;
        updateBounds();
    }

    @Override
    public void drawMain(RenderContext rc) {
        if (isPlaying()) {
            drawParticles(rc);
        } else {
            drawHighlight(rc);
        }
    }

    public void drawParticles(RenderContext rc) {
        rc.useSpriteBatch();

        // One colour is set for all particles, and each particle is drawn with its slot index.
        rc.setColor(mColor.getColor());
        for (int i = 0; i < mParticles.length; i++) {
            SmokeParticle part = mParticles[i];

            if (part.active) {
                part.draw(rc, i);
            }
        }

    }

    @Override
    public TextureRegion getTexture() {
        return Assets.getInstance().smokeEmitterIcon;
    }

    @Override
    public void loadState(DynamicMap<Integer> extras, DefaultMap extras2) {
        super.loadState(extras, extras2);

        mColor = ColorEntry.fromId(SMOKE_COLORS,
                extras2.getIntOrDefault("sc", LIGHT_SMOKE.getId()));

        // The scale is set before resetParticles so the spread uses the loaded scale; setScale
        // also refreshes the bounds.
        setScale(extras2.getFloatOrDefault("ss", mScale));

        resetParticles();
    }

    @Override
    public void saveState(DefaultMap extras2) {
        super.saveState(extras2);
        extras2.putWarnOnOverwrite("sc", mColor.getId());
        extras2.putWarnOnOverwrite("ss", mScale);
    }

    @Override
    protected int loadLayer(DefaultMap extras2) {
        return 1;
    }

    @Override
    public void updateBounds() {
        super.updateBounds();

        float baseWidth = 160;
        float baseHeight = 100;
        // Covers from 20 × scale left to 140 × scale right of the position, where the particles
        // drift, and 50 × scale above and below; at scale 1 it is 160 by 100.
        mBoundingBox.set(getX() - 20 * mScale,
                getY() - 50 * mScale,
                baseWidth * mScale,
                baseHeight * mScale);
    }

    @Override
    public void copyPropertiesFrom(EffectWorldObject obj) {
        super.copyPropertiesFrom(obj);

        if (obj instanceof SmokeEmitter) {
            // Only colour and scale are copied; the particles keep their state until the next
            // reset.
            SmokeEmitter sm = (SmokeEmitter) obj;

            setColor(sm.getColor());
            setScale(sm.getScale());
        }
    }

    public void setEnabled(boolean enabled) {
        this.mEnabled = enabled;
    }
}
