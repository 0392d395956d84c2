/*
 * A pole that hosts wires through a WireSupport and draws the pole, up to two crossing axles and
 * its own wires in both the selection and main passes. updateLayout counts how the connected wires
 * divide between the first axle and the one perpendicular to it. It derives mAxleAngle1 from the
 * first one or two connections, passes each wire's end points to MeshUtil, and grows the bounding
 * box to cover the wires this pole hosts. Saving, loading, reading, resetting and detaching hand
 * the wire data to mWireSupport.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import java.util.List;

import se.ralnora.marcal.mixed.DefaultMap;
import se.ralnora.marcal.mixed.DynamicMap;
import se.nornevan.software.trafficbuilder.model.RenderContext;
import se.nornevan.software.trafficbuilder.model.extra.EffectWorldObject;
import se.nornevan.software.trafficbuilder.model.extra.ExtraEffectType;
import se.nornevan.software.trafficbuilder.model.extra.WireHost;
import se.nornevan.software.trafficbuilder.model.extra.WireConnection;
import se.nornevan.software.trafficbuilder.model.extra.WireSupport;
import se.nornevan.software.trafficbuilder.model.logic.AngleUtil;
import se.nornevan.software.trafficbuilder.model.pathing.base.BoundingBox;
import se.nornevan.software.trafficbuilder.view.graphics.MeshUtil;
import se.nornevan.software.trafficbuilder.view.graphics.assets.Assets;

public class PhonePole extends EffectWorldObject implements WireHost {
    private static final long serialVersionUID = 4969563310190222170L;
    private static final Vector2 tmpVector = new Vector2();

    private static final int poleHeight = Assets.get().poleRegion.s();
    /**
     * 98% of the pole region's s(), truncated; for example, 50 gives 49. It offsets axle and wire
     * ends from the pole's position.
     */
    private static final int poleInset = (int) (poleHeight*0.98f);

    /**
     * Counts rather than flags; each axle is drawn only when its count is above zero.
     */
    private int mAxle1; //Wires running along the first axle or opposite to it
    private int mAxle2; //Wires roughly perpendicular to the first axle

    /**
     * Held in degrees, the same unit as the batch rotation argument and the 90-degree offset of
     * the second axle.
     */
    private float mAxleAngle1;

    private final WireSupport mWireSupport = new WireSupport(this);

    public PhonePole(ExtraEffectType type) {
        super(type);

        setRenderMask(20);
    }

    @Override
    public void updateBounds() {
        super.updateBounds();
        mWireSupport.updateWires();
    }

    @Override
    public BoundingBox getBoundingBox() {
        return mBoundingBox;
    }

    @Override
    public void animate(float delta) {
    }

    @Override
    public void drawSelection(RenderContext context) {
        // Ending and restarting the context begins a fresh batch. The horizontal axle offset is
        // scaled by the camera's shadow scale.
        if (context.isSelectionPass()) {
            //Axles
            context.end();
            context.begin();
            if (mAxle1 > 0) {
                TextureRegion r = Assets.get().axleRegion;
                context.getBatch().a(
                    r,
                    getX() - r.r()/2f + (poleInset*context.getCamera().getShadowScale()),
                    getY() - r.s()/2f,
                    r.r()/2f,
                    r.s()/2f,
                    r.r(),
                    r.s(),
                    1,
                    1, mAxleAngle1);
            }
            if (mAxle2 > 0) {
                TextureRegion r = Assets.get().axleRegion;
                context.getBatch().a(
                    r,
                    getX() - r.r()/2f + (poleInset*context.getCamera().getShadowScale()),
                    getY() - r.s()/2f,
                    r.r()/2f,
                    r.s()/2f,
                    r.r(),
                    r.s(),
                    1,
                    1, 90 + mAxleAngle1);
            }

            TextureRegion r = Assets.get().poleRegion;
            context.getBatch().a(r, getX() - 1, getY() - 1, poleHeight*context.getCamera().getShadowScale(), r.r());

            //Wires
            for (int i = 0; i < getConnections().size(); i++) {
                WireConnection conn = getConnections().get(i);
                // Only the hosting pole draws a wire, so a wire between two poles is drawn once.
                if (conn.host == this) {
                    MeshUtil.drawWireLine(context.getBatch(),
                        poleInset*context.getCamera().getShadowScale(), poleInset, conn.angle,
                        Assets.get().wireTexture);
                }
            }
        }
    }

    @Override
    public void drawMain(RenderContext context) {
        if (context.isMainPass()) {
            context.begin();

            // The main pass offsets the axles by poleInset on y, with no shadow scaling.
            if (mAxle1 > 0) {
                TextureRegion r = Assets.get().axleRegion;
                context.getBatch().a(
                    r,getX() - r.r()/2f, getY() - r.s()/2f - poleInset,
                    r.r()/2f,
                    r.s()/2f,
                    r.r(),
                    r.s(),
                    1,
                    1, mAxleAngle1);
            }
            if (mAxle2 > 0) {
                TextureRegion r = Assets.get().axleRegion;
                context.getBatch().a(
                    r,
                    getX() - r.r()/2f, getY() - r.s()/2f - poleInset,
                    r.r()/2f,
                    r.s()/2f,
                    r.r(),
                    r.s(),
                    1,
                    1, 90 + mAxleAngle1);
            }

            TextureRegion r = Assets.get().poleRegion;
            context.getBatch().a(r, getX() - 1, getY() - poleHeight, r.r(), poleHeight + 1);

            for (int i = 0; i < getConnections().size(); i++) {
                WireConnection conn = getConnections().get(i);
                if (conn.host == this) {
                    MeshUtil.drawWire(context.getBatch(), conn.angle, Assets.get().wireTexture);
                }
            }
        }
    }

    @Override
    public void setPlaying(boolean playing) {
        // The flag is ignored, and the wire support is reset whether play starts or stops.
        mWireSupport.reset();
    }

    @Override
    public void saveState(DefaultMap stateMap) {
        super.saveState(stateMap);

        mWireSupport.save(stateMap);
    }

    @Override
    public void loadState(DynamicMap<Integer> globalMap, DefaultMap stateMap) {
        super.loadState(globalMap, stateMap);

        mWireSupport.load(globalMap, stateMap);
    }

    @Override
    public void readState(DynamicMap<Integer> globalMap) {
        super.readState(globalMap);

        mWireSupport.read(globalMap);
    }

    @Override
    public void attachTo(EffectWorldObject other) {
        super.attachTo(other);

        if (other instanceof PhonePole) {
        }
    }

    @Override
    public int getFilterMask() {
        // Adds the wire flag, 16, to the inherited mask.
        return super.getFilterMask() | getWireFlag();
    }

    @Override
    public int getWireFlag() {
        return 16;
    }

    @Override
    public void updateLayout() {
        // The counts are rebuilt on each call because computeAxle only increments them.
        mAxle1 = 0;
        mAxle2 = 0;

        // The starting box is 180 by 70, centred on the pole.
        float minX = getX() - 90;
        float maxX = getX() + 90;
        float minY = getY() - 35;
        float maxY = 35 + getY();

        // With two or more wires, only the first two set the axle: their bisector, turned 90
        // degrees. For example, a1 = 0 with a signed difference of 90 gives 135. Java's % keeps
        // the sign of a negative sum.
        if (getConnections().size() == 1) {
            mAxleAngle1 = tmpVector.a(getConnections().get(0).getPosition(this)).b(this).g();
        } else if (getConnections().size() >= 2) {
            float a1 = tmpVector.a(getConnections().get(0).getPosition(this)).b(this).g();
            float a2 = tmpVector.a(getConnections().get(1).getPosition(this)).b(this).g();

            mAxleAngle1 = (a1 + (AngleUtil.signedDifference(a1, a2) / 2) + 90) % 360;
        }

        for (int i = 0; i < getConnections().size(); i++) {
            WireConnection wire = getConnections().get(i);

            float a = tmpVector.a(wire.getPosition(this)).b(this).g();
            computeAxle(a, tmpVector);

            // Hosted wires go to the back-line call with the +normal end first, while other wires
            // go to the front-line call with the ends reversed. Only hosted wires widen the
            // bounds.
            if (wire.host == this) {
                MeshUtil.drawWireLineBack(Color.c,
                        Assets.get().wireTexture, wire.angle,
                        getX() + tmpVector.x, getY() + tmpVector.y - poleInset, getX() - tmpVector.x, getY() - tmpVector.y - poleInset);

                minX = Math.min(minX, wire.point.x - poleInset);
                maxX = Math.max(maxX, wire.point.x);
                minY = Math.min(minY, wire.point.y - poleInset);
                maxY = Math.max(maxY, wire.point.y);
            } else {
                MeshUtil.drawWireLineFront(Color.c,
                        Assets.get().wireTexture, wire.angle,
                        getX() - tmpVector.x, getY() - tmpVector.y - poleInset, getX() + tmpVector.x, getY() + tmpVector.y - poleInset);
            }
        }

        mBoundingBox.set(minX, minY, maxX - minX, maxY - minY);
    }

    /**
     * An absolute difference of up to 45 counts toward axle 1 with a (0, 7) normal, and 135 or
     * more toward axle 1 with (0, -7). Values in between count toward axle 2, turned by -90 when
     * norm is positive and +90 otherwise; for example, norm = 100 uses mAxleAngle1 - 90.
     */
    private void computeAxle(float a, Vector2 normalVector) {
        float norm = AngleUtil.signedDifference(a, mAxleAngle1);
        float norma = Math.abs(norm);

        if (norma <= 45) {
            mAxle1++;
            normalVector.a(0, 7).f(mAxleAngle1);
        } else if (norma < 135) {
            mAxle2++;

            if (norm > 0) {
                normalVector.a(0, 7).f(mAxleAngle1 - 90);
            } else {
                normalVector.a(0, 7).f(mAxleAngle1 + 90);
            }
        } else {
            mAxle1++;
            normalVector.a(0, -7).f(mAxleAngle1);
        }
    }

    @Override
    public void attachHost(WireHost host) {
        mWireSupport.attachHost(host);
    }

    @Override
    public void detach() {
        // Wire connections are cleared after the inherited detach runs.
        super.detach();
        mWireSupport.clear();
    }

    @Override
    public List<WireConnection> getConnections() {
        return mWireSupport.getConnections();
    }
}
