/*
 * Adds ten pulsing flame sprites to a particle emitter. setPlaying scatters the flames around the
 * position and sets the fire intensity and a grey smoke colour. setDepth advances each flame's
 * pulse by the given step. drawParticles draws the flames additively in orange before the base
 * emitter draws its own particles with normal blending.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

import app.assets.GameAssets;
import colors.ColorEntry;
import app.traffic.DrawContext;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContract;
import app.game.GameMath;

public class FireEffect extends ParticleEmitter implements ExtraContract {

    private static final long serialVersionUID = -4632710474524939584L;

    private class Flame {

        private float angle;
        private float x, y;
        private float scale;
        private boolean active;

        public Flame() {
            // A random starting phase keeps the flames pulsing out of step with each other.
            angle = GameMath.nextRandom() * MathUtils.PI2;
        }

        public void draw(DrawContext rc, int i) {
            Batch g = rc.getBatch();

            TextureRegion region = GameAssets.getInstance().flameRegion;
            // Draws a 30 by 30 sprite centred on (x, y), scaled about its centre.
            g.draw(region, x - 15, y - 15, 15, 15, 30, 30, scale, scale, 0);
        }

    }

    private static final Color flameColor = new Color(1, 0.6f, 0, 1);
    private static final ColorEntry smokeDecal = new ColorEntry(new Color(0.3f, 0.3f, 0.3f, 1), -1);

    private float mFireAlpha;
    private final Flame[] mFlames = new Flame[10];

    public FireEffect(ExtraContext p) {
        super(p);

        for (int i = 0; i < mFlames.length; i++) {
            mFlames[i] = new Flame();
        }
    }

    @Override
    public void setPlaying(boolean playing) {
        super.setPlaying(playing);

        // Alpha is zeroed here and then set to 1 by setFire below, so after each start the flames
        // are fully opaque.
        mFireAlpha = 0;

        for (int i = 0; i < mFlames.length; i++) {
            // Each flame lands within 35 units of the position on each axis.
            mFlames[i].x = getX() + GameMath.nextRandom() * 70 - 35;
            mFlames[i].y = getY() + GameMath.nextRandom() * 70 - 35;
            mFlames[i].scale = 0;
            mFlames[i].active = true;
        }

        setFire(6, 1);

        setColor8(smokeDecal);
    }

    @Override
    public void setDepth(float e) {
        super.setDepth(e);

        for (int i = 0; i < mFlames.length; i++) {
            if (mFlames[i].active) {
                mFlames[i].angle += e;
                // Scale is 2 plus half the looked-up sine of the phase, so it swings around 2; for
                // example, a sine of 1 gives 2.5.
                mFlames[i].scale = GameMath.sinLookup(mFlames[i].angle) * 0.5f + 2;
            }
        }
    }

    @Override
    public void drawParticles(DrawContext rc) {
        // Flames are drawn after the stencil ends and with additive blending. Normal blending is
        // restored before the base particles are drawn, so the smoke is not drawn additively.
        rc.endStencil();

        rc.applyAdditiveBlend();

        Batch g = rc.getBatch();
        g.setColor(flameColor.r, flameColor.g, flameColor.b, mFireAlpha);

        for (int i = 0; i < mFlames.length; i++) {
            Flame f = mFlames[i];
            if (f.active) {
                f.draw(rc, i);
            }
        }

        rc.applyNormalBlend();
        super.drawParticles(rc);
    }

    public void setFire(float intensity, float fireAlpha) {
        setScale(intensity);
        mFireAlpha = fireAlpha;
    }
}
