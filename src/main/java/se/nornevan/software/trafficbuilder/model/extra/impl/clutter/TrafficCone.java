/*
 * A traffic cone that draws its texture in the selection pass and a shadow region in the above
 * pass. While playing, it adds a light dome tinted by a fixed color whose alpha pulses. update
 * advances mTick by mTickSpeed times delta and turns it into mAlpha through MathUtil.pulse.
 * setPeriod sets that speed, and setPlaying switches the light and gives mTick a random start so
 * cones placed together do not pulse in step.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl.clutter;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import se.ralnora.marcal.mixed.DefaultMap;
import se.ralnora.marcal.mixed.DynamicMap;
import se.nornevan.software.trafficbuilder.MathUtil;
import se.nornevan.software.trafficbuilder.model.WorldRenderer;
import se.nornevan.software.trafficbuilder.model.extra.EffectWorldObject;
import se.nornevan.software.trafficbuilder.model.extra.ExtraEffectType;
import se.nornevan.software.trafficbuilder.model.pathing.base.BoundingBox;
import se.nornevan.software.trafficbuilder.view.render.assets.Assets;

public class TrafficCone extends EffectWorldObject {

    private static final Color LIGHT_COLOR = Color.v;
    private boolean mPlay;
    private float mTickSpeed = 0f;
    private float mTick = 0f;
    private float mAlpha = 0f;

    public TrafficCone(ExtraEffectType type) {
        super(type);

        // The period is 1.2 seconds plus MathUtil.random(), so each cone gets its own pulse rate.
        setPeriod(1.2f + MathUtil.random());
        setRenderMask(6);
    }

    @Override
    public void update(float delta) {
       // Scaling by delta keeps the pulse rate independent of the frame rate.
       mTick += mTickSpeed * delta;
       mAlpha = MathUtil.pulse(mTick);
    }

    public void drawLight(WorldRenderer render) {
        if (render.isVisible()) {
            TextureRegion region = Assets.get().shadow;

            render.save();
            render.beginDraw();

            // The width argument scales with zoom: 6 at zoom 1, 12 at zoom 2.
            render.getBatch().a(region, x, y - 1.5f, 6f * render.getCamera().getZoom(), 3f);
        }
    }

    public void drawFloor(WorldRenderer render) {
        render.beginDraw();
        render.resetColor();
        TextureRegion cone = Assets.get().trafficCone;
        // Offset by half of r() from x, with r() and s() passed as the last two arguments.
        render.getBatch().a(cone, x - cone.r() / 2f, y - 7.5f, cone.r(), cone.s());

        // The dome is drawn only while playing, using the mAlpha value from the latest update.
        if (mPlay) {
            render.getBatch().a(LIGHT_COLOR.I, LIGHT_COLOR.J, LIGHT_COLOR.K, mAlpha);
            TextureRegion light_dome = Assets.get().lightDome;
            // The 26 by 26 dome has its corner 13 to the left and 18 below y, which centres it on
            // (x, y - 5).
            render.getBatch().a(light_dome, x - 13f, y - 13f - 5f, 26f, 26f);
        }
    }

    @Override
    public void drawAbove(WorldRenderer render) {
        drawLight(render);
    }

    @Override
    public void drawSelection(WorldRenderer render) {
        drawFloor(render);
    }

    @Override
    public void setPlaying(boolean play) {
        mPlay = play;
        // A random phase of up to ten times MathUtil.random(), so each cone starts its pulse at a
        // different point.
        mTick = MathUtil.random() * 10f;
    }

    public void setPeriod(float seconds) {
        // Pi divided by the period: with 2 seconds the speed is about 1.571 per second, so mTick
        // grows by pi every 2 seconds.
        mTickSpeed = (float) Math.PI / seconds;
    }

    @Override
    public void updateBounds() {
        super.updateBounds();
        mBoundingBox.set(getX() - 20f, getY() - 20f, 40f, 40f);
    }

    @Override
    public BoundingBox getBoundingBox() {
        return mBoundingBox;
    }

    @Override
    public void loadState(DynamicMap<Integer> strings, DefaultMap properties) {
        super.loadState(strings, properties);
        // Recomputes the 40 by 40 box around the loaded position.
        updateBounds();
    }
}
