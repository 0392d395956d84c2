/*
 * Draws a water element at its position. It has a randomly chosen water decal, rotated by the
 * water angle and faded by a settable alpha, plus a wave strip when selected and an anchor mark.
 * The decal stays hidden after setPlaying until setWaterDecalAlpha gives it a positive alpha.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import app.assets.GameAssets;
import app.traffic.DrawContext;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import app.game.GameMath;

public class WaterSurface extends TrafficElement {

    private float mDecalAngle;
    private float mWaterAngleRad;
    private float mWaterDecalAlpha;
    private final TextureRegion mWaterDecal;

    public WaterSurface(ExtraContext p) {
        super(p);

        // Picks one of the two water decal variants at random
        int r = (int) (GameMath.nextRandom() * 2) + 1;
        mWaterDecal = (r != 1 ? GameAssets.getInstance().waterDecalAlternate : GameAssets.getInstance().waterDecal);
        setRenderMask(6);
    }

    @Override
    public void onDragStart(DrawContext rc) {
        if (mWaterDecalAlpha > 0) {
            rc.setAlpha(mWaterDecalAlpha);

            // The 200 by 200 decal is placed at (x - 30, y - 100) with origin (30, 100), so it
            // rotates about the element's position by mDecalAngle degrees.
            rc.getBatch().draw(mWaterDecal, x - 30, y - 100, 30, 100, 200, 200, 1, 1, mDecalAngle);
        }

        if (rc.isSelected()) {
            TextureRegion tr = GameAssets.getInstance().waveRegion;

            rc.beginStencil();

            rc.endStencil();

            // The strip is 3 units tall just above y, and its width is 4 units per unit of
            // environment scale.
            rc.getBatch().draw(tr, x, y - 3, rc.getEnvironment().getScale() * 4, 3);
        }
    }

    @Override
    public void onDragEnd(DrawContext rc) {
        rc.endStencil();

        TextureRegion tr = GameAssets.getInstance().anchorRegion;
        // The anchor is centred on x using integer halving of its width (for example, 9 gives 4)
        // and spans from y - 7 to y.
        rc.getBatch().draw(tr, x - tr.getRegionWidth() / 2, y - 4 - 3, tr.getRegionWidth(), 7);
    }

    @Override
    public void setPlaying(boolean playing) {
        mWaterDecalAlpha = 0;
    }

    @Override
    public void setDepth(float e) {
    }

    public float getWaterAngle() {
        return mWaterAngleRad;
    }

    public void setWaterAngle(float mWaterAngle) {
        this.mWaterAngleRad = mWaterAngle;
        // Radians are kept for getWaterAngle; degrees are kept for the batch rotation in
        // onDragStart.
        this.mDecalAngle = (float) Math.toDegrees(mWaterAngle);
    }

    public void setWaterDecalAlpha(float mWaterDecalAlpha) {
        this.mWaterDecalAlpha = mWaterDecalAlpha;
    }

    @Override
    public void reset() {
        super.reset();
        // The bounds become a 20 by 20 box centred on the position.
        mBoundingBox.setBounds(this.getX() - 10, this.getY() - 10, 20, 20);
    }
}
