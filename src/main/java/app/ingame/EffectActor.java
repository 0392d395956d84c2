/*
 * Draws short visual effects around UI positions: three one-shot pulses that grow and fade over
 * 0.16 seconds, and three looping effects that breathe until they are stopped. The static start
 * and stop methods write into the EffectActor constructed last. act advances the timers of the
 * active effects, and draw renders each active effect centred on its stored point, with positions
 * and sizes multiplied by the UI scale. Each effect has its own active flag and timer, so all six
 * can run at once, and restarting one resets its timer.
 */
package app.ingame;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

import app.assets.GameAssets;
import app.game.GameMath;
import se.nornevan.software.trafficbuilder.GameSettings;

/**
 * Self contained animations pulsating
 */
public class EffectActor extends Actor {

    /**
     * Set by the constructor, so the static start and stop methods do nothing until an EffectActor
     * exists, and they target the newest one if several are built.
     */
    private static EffectActor instance = null;

    private TextureRegion slideRegion;
    private float slideX;
    private float slideY;

    private TextureRegion pulseRegion;
    private float pulseRegionX;
    private float pulseRegionY;

    private boolean dotActive = false;
    private float dotTime = 0.0f;
    private float dotX;
    private float dotY;
    private boolean flashActive = false;
    private float flashTime = 0.0f;
    private float flashX;
    private float flashY;
    private float flashW;
    private float flashH;
    private boolean haloActive = false;
    private float haloTime = 0.0f;
    private float haloX;
    private float haloY;
    private float haloW;
    private float haloH;
    private boolean slideInActive = false;
    private float slideInTime = 0.0f;
    private float slideInX;
    private float slideInY;
    private boolean slideRegionActive = false;
    private float slideRegionTime = 0.0f;
    private boolean pulseRegionActive = false;
    private float pulseRegionTime = 0.0f;

    public EffectActor() {
        instance = this;
    }

    public static void startSlideIn(float cx, float cy) {
        if (instance != null) {
            instance.slideInX = cx;
            instance.slideInY = cy;
            instance.slideInTime = 0;
            instance.slideInActive = true;
        }
    }

    public static void startPulse(float x, float y) {
        if (instance != null) {
            instance.dotX = x;
            instance.dotY = y;
            instance.dotTime = 0;
            instance.dotActive = true;
        }
    }

    public static void startRegionSlide(TextureRegion region, float cx, float cy) {
        if (instance != null) {
            instance.slideRegion = region;
            instance.slideX = cx;
            instance.slideY = cy;
            instance.slideRegionActive = true;
            instance.slideRegionTime = 0;
        }
    }

    public static void startRegionPulse(TextureRegion region, float x, float y) {
        if (instance != null) {
            instance.pulseRegion = region;
            instance.pulseRegionX = x;
            instance.pulseRegionY = y;
            instance.pulseRegionTime = 0;
            instance.pulseRegionActive = true;
        }
    }

    /**
     * Stores the centre of the rectangle and keeps its size to grow from, so a rectangle at (10,
     * 20) sized 40 by 30 is haloed around (30, 35).
     */
    public static void startHighlight(float x, float y, float w, float h) {
        if (instance != null) {
            instance.haloX = x + w/2.0f;
            instance.haloY = y + h/2.0f;
            instance.haloW = w;
            instance.haloH = h;
            instance.haloActive = true;
            instance.haloTime = 0;
        }
    }

    public static void startFlash(float x, float y, float w, float h) {
        if (instance != null) {
            instance.flashX = x + w/2.0f;
            instance.flashY = y + h/2.0f;
            instance.flashW = w;
            instance.flashH = h;
            instance.flashTime = 0;
            instance.flashActive = true;
        }
    }

    /**
     * Only the looping effects have stop methods; the dot, flash and region pulses end on their
     * own in act.
     */
    public static void stopSlideIn() {
        if (instance != null) {
            instance.slideInActive = false;
        }
    }

    public static void stopRegionSlide() {
        if (instance != null) {
            instance.slideRegionActive = false;
        }
    }

    public static void stopHighlight() {
        if (instance != null) {
            instance.haloActive = false;
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // The short-circuit means the timer only advances while the effect is active, and the
        // effect turns off once 0.16 seconds have passed. At 0.1 seconds per frame, the second act
        // sets dotTime to 0.2 and ends it, so draw last sees u = 0.1 / 0.16 = 0.625.
        if (dotActive && (dotTime += delta) >= 0.16f) {
            dotActive = false;
        }

        if (flashActive && (flashTime += delta) >= 0.16f) {
            flashActive = false;
        }

        if (pulseRegionActive && (pulseRegionTime += delta) >= 0.16f) {
            pulseRegionActive = false;
        }

        // The looping effects never end here. Their timers grow at 10 or 9 units per second of
        // delta and are only fed to halfSinLookup, so they run until the matching stop method is
        // called.
        if (haloActive) {
            haloTime += delta * 10f;
        }

        if (slideInActive) {
            slideInTime += delta * 9f;
        }

        if (slideRegionActive) {
            slideRegionTime += delta * 9f;
        }
    }

    /**
     * Each block subtracts half the size before multiplying both corner and size by the UI scale,
     * so stored points and sizes are in unscaled units and the effect stays centred after scaling.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {

        // u runs from 0 towards 1 over the pulse, taking the alpha from 0.4 down to 0 and the
        // square from one to three times the side region height; at u = 0.5 it is drawn at alpha
        // 0.2 and twice the height.
        if (dotActive) {
            float u = dotTime / 0.16f;
            batch.setColor(1, 1, 1, 0.4f - u * 0.4f);
            float size = GameAssets.getInstance().sideRegion.getRegionHeight() * (1f + u * 2f);
            batch.draw(GameAssets.getInstance().sideRegion,
                    (dotX - size / 2.0f) * GameSettings.getInstance().getUiScale(),
                    (dotY - size / 2.0f) * GameSettings.getInstance().getUiScale(),
                    size * GameSettings.getInstance().getUiScale(),
                    size * GameSettings.getInstance().getUiScale()
            );
        }

        // Width and height each grow by u * 100 units, so at u = 0.5 a 40 by 30 flash is drawn 90
        // by 80 at alpha 0.15 around its stored centre.
        if (flashActive) {
            float u = flashTime / 0.16f;
            batch.setColor(1, 1, 1, 0.3f - u * 0.3f);
            float w = u * 2.5f * 40 + flashW;
            float h = u * 2.5f * 40 + flashH;
            batch.draw(GameAssets.getInstance().knobRegion,
                    (flashX - w / 2.0f) * GameSettings.getInstance().getUiScale(),
                    (flashY - h / 2.0f) * GameSettings.getInstance().getUiScale(),
                    w *  GameSettings.getInstance().getUiScale(),
                    h *  GameSettings.getInstance().getUiScale()
            );
        }

        // The halo's growth is halfSinLookup of the scaled timer times 28, added equally to width
        // and height, at a constant alpha of 0.2.
        if (haloActive) {
            float u = GameMath.halfSinLookup(haloTime);
            batch.setColor(1, 1, 1, 0.2f);
            float grow = u * 28f;
            float w = haloW + grow;
            float h = haloH + grow;
            batch.draw(GameAssets.getInstance().knobRegion,
                    (haloX - w / 2.0f) * GameSettings.getInstance().getUiScale(),
                    (haloY - h / 2.0f) * GameSettings.getInstance().getUiScale(),
                    w * GameSettings.getInstance().getUiScale(),
                    h * GameSettings.getInstance().getUiScale()
            );
        }

        // Same breathing as the halo, but on the side region, starting from a square of its
        // height.
        if (slideInActive) {
            float u = GameMath.halfSinLookup(slideInTime);
            batch.setColor(1, 1, 1, 0.2f);
            float size = GameAssets.getInstance().sideRegion.getRegionHeight() + u * 28f;
            batch.draw(GameAssets.getInstance().sideRegion,
                    (slideInX - size / 2.0f) * GameSettings.getInstance().getUiScale(),
                    (slideInY - size / 2.0f) * GameSettings.getInstance().getUiScale(),
                    size * GameSettings.getInstance().getUiScale(),
                    size * GameSettings.getInstance().getUiScale()
            );
        }

        // Reads slideRegion, which startRegionSlide sets in the same call that turns this flag on.
        if (slideRegionActive) {
            float u = GameMath.halfSinLookup(slideRegionTime);
            batch.setColor(1, 1, 1, 0.2f);
            float size = slideRegion.getRegionHeight() + u * 28f;
            batch.draw(slideRegion,
                    (slideX - size / 2.0f) * GameSettings.getInstance().getUiScale(),
                    (slideY - size / 2.0f) * GameSettings.getInstance().getUiScale(),
                    size * GameSettings.getInstance().getUiScale(),
                    size * GameSettings.getInstance().getUiScale()
            );
        }

        // Repeats the dot pulse math on the region the caller passed in.
        if (pulseRegionActive) {
            float u = pulseRegionTime / 0.16f;
            batch.setColor(1, 1, 1, 0.4f - u * 0.4f);
            float size = pulseRegion.getRegionHeight() * (1f + u * 2f);
            batch.draw(pulseRegion,
                    (pulseRegionX - size / 2.0f) * GameSettings.getInstance().getUiScale(),
                    (pulseRegionY - size / 2.0f) * GameSettings.getInstance().getUiScale(),
                    size * GameSettings.getInstance().getUiScale(),
                    size * GameSettings.getInstance().getUiScale()
            );
        }
    }
}
