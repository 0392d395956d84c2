/*
 * A beacon whose glow pulses while playing. setPeriod turns a period into a phase speed, and
 * setDepth advances the phase by depth times that speed and looks up the glow alpha from it.
 * drawBase draws the base sprite, then adds an orange glow at that alpha only when the beacon is
 * playing and flashing. drawTrail draws a short scaled stub during inner-shadow passes. The
 * flashing flag is read under "fl" in link, written by restore and copied when linked to another
 * beacon.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl.clutter;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

import app.assets.GameAssets;
import app.collect2.StrictMap;
import app.collect2.TypedMap;
import app.game.GameMath;
import app.traffic.DrawContext;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.Bounds;

public class FlashingBeacon extends TrafficElement {


    private boolean mPlay;
    private boolean mFlash = true;
    private float mTickSpeed = 0;
    private float mTick = 0;
    private float mAlpha = 0;


    @Override
    public void onLinked(TrafficElement target) {
        super.onLinked(target);
        if (target instanceof FlashingBeacon){
            this.mFlash =((FlashingBeacon) target).mFlash;
        }
    }


    @Override
    public Bounds getBounds () {
        return this.mBoundingBox;
    }


    @Override
    public void onDragStart (DrawContext context) {
        this.drawTrail(context);
    }

    @Override
    public void onDragEnd (DrawContext context) {
        this.drawBase(context);
    }


    @Override
    public void setPlaying (boolean playing) {
        this.mPlay = playing;
        // Every call, whether play starts or stops, picks a random phase of 10 times nextRandomA,
        // so beacons started together begin at different phases.
        this.mTick = 10 * GameMath.nextRandomA();
    }

    @Override
    public void link (StrictMap id, TypedMap map) {
        super.link(id, map);
        this.mFlash = map.getBoolean("fl", true);
        this.reset();
    }

    public boolean isFlashing () {
        return mFlash;
    }

    private static final Color highlightColor = Color.ORANGE;

    public void drawBase (DrawContext context) {
        context.endStencil();
        context.resetBaseColor();
        final TextureRegion baseRegion = GameAssets.getInstance().beaconBase;
        context.getBatch().draw(baseRegion, this.x - baseRegion.getRegionWidth() / 2f, this.y - 7.5f, baseRegion.getRegionWidth(), baseRegion.getRegionHeight());

        if (this.mPlay && this.mFlash) {
            // The batch is left tinted orange at the glow alpha; the next drawBase clears the tint
            // through resetBaseColor before drawing the base.
            context.getBatch().setColor(FlashingBeacon.highlightColor.r, FlashingBeacon.highlightColor.g, FlashingBeacon.highlightColor.b, this.mAlpha);
            final TextureRegion lightRegion = GameAssets.getInstance().flashGlow;
            // The 26 by 26 glow is centred on x and 5 units below y, over the base drawn from
            // y-7.5.
            context.getBatch().draw(lightRegion, this.x - 13,  this.y - 13 - 5, 26, 26);
        }
    }

    public void drawTrail (DrawContext context) {
        if (context.isInnerShadow()){
            final TextureRegion base = GameAssets.getInstance().knobRegion;
            context.applyInnerShadowColor();
            context.endStencil();
            // The width follows the environment scale, so a negative scale draws the stub on the
            // other side of x; the 3-unit height is centred on y.
            context.getBatch().draw(base, this.x, this.y - 1.5f, 6f * context.getEnvironment().getScale(), 3);
        }
    }


    @Override
    public void restore (TypedMap map) {
        super.restore(map);
        map.putIfChanged("fl", this.mFlash, true);
    }


    public void setFlash (boolean flash) {
        this.mFlash = flash;
    }

    public void setPeriod (float period) {
        // Sets the phase advance per unit of depth to pi over the period. For example, a period of
        // 2 gives about 1.571.
        this.mTickSpeed = MathUtils.PI / period;
    }


    @Override
    public void setDepth (float depth) {
        // With flashing off, the phase and alpha stay frozen, and drawBase skips the glow.
        if (this.mFlash) {
            this.mAlpha = GameMath.windowLookup((this.mTick += depth * this.mTickSpeed));
        }
    }

    @Override
    public void reset () {
        super.reset();
        this.mBoundingBox.setBounds(this.getX() - 20, this.getY() - 20, 40, 40);
    }


    public FlashingBeacon (ExtraContext context) {
        super(context);
        this.setPeriod(1.2f + GameMath.nextRandomA());
        this.setRenderMask(6);
    }
}
