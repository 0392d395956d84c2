/*
 * Lazily created singleton that records the strongest noise weight among the positions passed to
 * accumulate, then plays the crossing effect at that level. setMap must be called before
 * accumulate, and resetLevel starts a new measurement.
 */
package app.audio;

import app.ingame.ViewTransform;

public class NoiseMeter {

    private static NoiseMeter instance;
    private ViewTransform map;
    private float level;

    private NoiseMeter() {
        this.level = 0.0f;
    }

    public static NoiseMeter getInstance() {
        if (instance == null) {
            instance = new NoiseMeter();
        }
        return instance;
    }

    /**
     * Returns a weight in 0..1 that is 1 at the middle of the view plus its margin and falls
     * linearly to 0 at the edges, multiplied across both axes. Example: a view width of 640 gives
     * roi 800 and vx 400, so projX 200 gives 0.5 on that axis.
     */
    private float computeLevel(float x, float y) {
        // weight falls off from the view center towards a margin of 80 around the view
        float offsetX = 80f;
        float offsetY = 80f;
        float lx = x + offsetX;
        float ly = y + offsetY;
        float roi = this.map.getActorWidth() + (2 * (80));
        float roii = this.map.getActorHeight() + (2 * (80));
        float vx = roi / 2f;
        float vy = roii / 2f;
        // project into stage coordinates relative to the view
        float projX = this.map.toStageXFlipped(lx, ly);
        float projY = this.map.toStageYFlipped(lx, ly);
        // filter out
        if (projX < 0 || projX > roi) {
            return 0;
        }
        if (projY < 0 || projY > roii) {
            return 0;
        }

        return (1f - (Math.abs(projX - vx) / vx)) * (1f - (Math.abs(projY - vy) / vy));
    }

    public void clearInstance() {
        instance = null;
    }

    public void playNoise() {
        SoundManager.getInstance().playEffectAt(SoundManager.trainCrossing, this.level);
    }

    public void resetLevel() {
        this.level = 0.0f;
    }

    public void setMap(ViewTransform view) {
        this.map = view;
    }

    public void accumulate(float x, float y) {
        // Keeping the maximum means the loudest source reported since the last reset decides the
        // level that is played.
        this.level = Math.max(this.level, computeLevel(x, y));
    }
}
