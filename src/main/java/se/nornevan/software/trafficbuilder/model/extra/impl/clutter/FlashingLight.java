/*
 * A light that pulses like FlashingBeacon but has its own base sprite. setPeriod sets a phase
 * speed of pi over the period, and setDepth advances the phase by depth times that speed and
 * derives the glow alpha from it. drawBase draws the base, then an orange glow only while the
 * light is playing with flashing on. The flashing flag round-trips through the key "fl" and is
 * copied when the light is linked to another light.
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

public class FlashingLight extends TrafficElement {


    private boolean mPlay;
    private boolean mFlash = true;
    private float mTickSpeed = 0;
    private float mTick = 0;
    private float mAlpha = 0;





    @Override
    public void onLinked(TrafficElement target) {
        super.onLinked(target);
        if (target instanceof FlashingLight){
            this.mFlash =((FlashingLight) target).mFlash;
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
        // Sets a random starting phase of 10 times nextRandomA on every call, whether play starts
        // or stops, so lights started together are out of step.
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
        final TextureRegion baseRegion = GameAssets.getInstance().lightBase;
        context.getBatch().draw(baseRegion, this.x - baseRegion.getRegionWidth() / 2f, this.y - 7.5f, baseRegion.getRegionWidth(), baseRegion.getRegionHeight());

        if (this.mPlay && this.mFlash) {
            // The batch keeps this orange tint after drawing; resetBaseColor at the start of the
            // next drawBase removes it.
            context.getBatch().setColor(FlashingLight.highlightColor.r, FlashingLight.highlightColor.g, FlashingLight.highlightColor.b, this.mAlpha);
            final TextureRegion lightRegion = GameAssets.getInstance().flashGlow;
            // The glow sits 6 units below y, one unit lower than the beacon's, centred on x over
            // the base drawn from y-7.5.
            context.getBatch().draw(lightRegion, this.x - 13,  this.y - 13 - 6f, 26, 26);
        }
    }

    public void drawTrail (DrawContext context) {
        if (context.isInnerShadow()){
            final TextureRegion base = GameAssets.getInstance().knobRegion;
            context.applyInnerShadowColor();
            context.endStencil();
            // This 2-unit stub starts at y rather than being centred on it; its width is 6 times
            // the scale, so the sign of the scale picks the side of x.
            context.getBatch().draw(base, this.x, this.y, 6f * context.getEnvironment().getScale(), 2);
        }
    }


    @Override
    public void restore (TypedMap map) {
        super.restore(map);
        // Passes true as the comparison value, the same default link uses when "fl" is absent.
        map.putIfChanged("fl", this.mFlash, true);
    }

    public void setFlash (boolean flash) {
        this.mFlash = flash;
    }

    public void setPeriod (float period) {
        this.mTickSpeed = MathUtils.PI / period;
    }

    @Override
    public void setDepth (float depth) {
        if (this.mFlash) {
            // For example, a period of 2 gives a speed of pi/2, so a depth step of 0.5 moves the
            // phase by about 0.785 before the alpha lookup.
            this.mAlpha = GameMath.windowLookup((this.mTick += depth * this.mTickSpeed));
        }
    }



    @Override
    public void reset () {
        super.reset();
        this.mBoundingBox.setBounds(this.getX() - 20, this.getY() - 20, 40, 40);
    }


    public FlashingLight (ExtraContext context) {
        super(context);
        this.setPeriod(1.2f + GameMath.nextRandomA());
        this.setRenderMask(6);
    }
}
