/*
 * Models a bogie node in a lane network: its wire connections live in an inner ConnectionNode, and
 * it draws axle, bogie and wire sprites around its own position. clearLinks derives the axle angle
 * from the first two connections and sorts every connection onto one of two axles through
 * computeAxleOffset. It also fills each wire's mesh vertices and rebuilds the bounding box, and
 * the two draw callbacks then read the axle counts and angle it left behind. Linking, saving,
 * loading and resetting each run the superclass step first and then the same step on the wire
 * node.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import java.util.List;

import se.nornevan.software.trafficbuilder.model.extra.ConnectionNode;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.LaneNode;
import se.nornevan.software.trafficbuilder.model.extra.LaneNode.LaneLink;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.Bounds;
import app.assets.GameAssets;
import app.collect2.StrictMap;
import app.collect2.TypedMap;
import app.ingame.MeshDrawer;
import app.trafficlight.GeometryUtils;
import app.traffic.DrawContext;

public class Bogie extends TrafficElement implements LaneNode {
    private static final long serialVersionUID = 4969563310190222170L;

    /**
     * One vector shared by every bogie for angle and offset maths; each use overwrites it, so its
     * value only holds until the next calculation.
     */
    private static final Vector2 SCRATCH_VECTOR = new Vector2();
    private static final int AXLE_SPRITE_HEIGHT = GameAssets.getInstance().bogieRegion.getRegionHeight();
    /**
     * Vertical shift applied to axles and wires: 98% of the bogie sprite height, truncated to an
     * int, so a sprite 50 pixels high gives 49.
     */
    private static final int AXLE_OFFSET = (int) (AXLE_SPRITE_HEIGHT*0.98f);
    /**
     * Holds this bogie's connections; getConnections, setNext and the persistence methods delegate
     * to it.
     */
    private final ConnectionNode mWireSupport = new ConnectionNode(this, false);
    /**
     * Rotation in degrees of the first axle, set by clearLinks and left unchanged when there are
     * no connections; the second axle is drawn at this angle plus 90.
     */
    private float mAxleAngle1;
    /**
     * Connections assigned to each axle during the last clearLinks; a count of zero hides that
     * axle's sprite in both draw callbacks.
     */
    private int mAxle1;
    private int mAxle2;

    /**
     * Counts the connection towards the matching axle and stores the attachment
     * point of the wire, relative to this element, in {@code offset}.
     */
    private void computeAxleOffset(float angle, Vector2 offset) {
        // Bands on the size of the angle difference: up to 45 goes to the first axle on its
        // positive side, above 45 and under 135 to the second axle on the side given by the sign
        // of da, and 135 or more to the first axle on its negative side. A difference of size 100,
        // for example, lands on the second axle; the offset length is 7 in every band.
        float da = GeometryUtils.shortestAngleDeg(angle, mAxleAngle1);
        float da2 = Math.abs(da);

        if (da2 <= 45) {
            mAxle1++;
            offset.set(0, 7).rotate(mAxleAngle1);
        } else if (da2 < 135) {
            mAxle2++;

            if (da > 0) {
                offset.set(0, 7).rotate(mAxleAngle1 - 90);
            } else {
                offset.set(0, 7).rotate(mAxleAngle1 + 90);
            }
        } else {
            mAxle1++;
            offset.set(0, -7).rotate(mAxleAngle1);
        }
    }

    @Override
    public void onLinked(TrafficElement other) {
        super.onLinked(other);

        boolean bogie = other instanceof Bogie;
    }

    @Override public Bounds getBounds() {
        return mBoundingBox;
    }

    @Override
    public void clearLinks() {
        // Counts are rebuilt from zero because computeAxleOffset only ever increments them.
        mAxle1 = 0;
        mAxle2 = 0;
        // Bounds start as a 180 by 70 box centred on the bogie and only grow from there.
        float minX = -90 + getX();
        float maxX = 90 + getX();
        float minY = -35 + getY();
        float maxY = 35 + getY();

        // With one connection the axle points straight at the other end.
        if (getConnections().size() == 1) {
            // The cast needs the far end of each link to be a Vector2; its direction from this
            // bogie gives the angle.
            float a1 = SCRATCH_VECTOR.set((Vector2) ((LaneLink) getConnections().get(0)).getOther(this)).sub(this).angle();
            mAxleAngle1 = a1;
        } else if (getConnections().size() >= 2) {
            float a1 = SCRATCH_VECTOR.set((Vector2) ((LaneLink) getConnections().get(0)).getOther(this)).sub(this).angle();
            float a2 = SCRATCH_VECTOR.set((Vector2) ((LaneLink) getConnections().get(1)).getOther(this)).sub(this).angle();
            float da = GeometryUtils.shortestAngleDeg(a1, a2);

            // perpendicular to the mean direction of the first two connections
            mAxleAngle1 = ((a1) + da/2 + 90) % 360;
        }

        for (int i = 0; i < getConnections().size(); i++) {
            LaneLink connection = (LaneLink) getConnections().get(i);
            // axles aliases the shared scratch vector: the angle argument is read from it before
            // computeAxleOffset overwrites it with the wire offset.
            Vector2 axles = SCRATCH_VECTOR;

            computeAxleOffset(axles.set((Vector2) connection.getOther(this)).sub(this).angle(), axles);

            // Links that start at this bogie get right-side vertices and may widen the bounds
            // using the far end's coordinates; links that arrive here get left-side vertices with
            // the two offset points swapped.
            if (connection.prev == this) {
                MeshDrawer.fillRightVertices(
                    Color.WHITE,
                    GameAssets.getInstance().wireRegion,
                    connection.startPoint,
                    getX() + axles.x,
                    getY() + axles.y - AXLE_OFFSET,
                    getX() - axles.x,
                    getY() - axles.y - AXLE_OFFSET
                );
                minX = Math.min(minX, ((Vector2)connection.next).x-AXLE_OFFSET);
                maxX = Math.max(maxX, ((Vector2)connection.next).x);
                minY = Math.min(minY, ((Vector2)connection.next).y-AXLE_OFFSET);
                maxY = Math.max(maxY, ((Vector2)connection.next).y);
            } else {
                MeshDrawer.fillLeftVertices(
                    Color.WHITE,
                    GameAssets.getInstance().wireRegion,
                    connection.startPoint,
                    getX() - axles.x,
                    getY() - axles.y - AXLE_OFFSET,
                    getX() + axles.x,
                    getY() + axles.y - AXLE_OFFSET
                );
            }
        }

        // Stores the grown box as origin plus width and height.
        mBoundingBox.setBounds(minX, minY, maxX - minX, maxY - minY);
    }

    @Override
    public void setNext(LaneNode other) {
        mWireSupport.setNext(other);
    }

    @Override
    public List getConnections() {
        return mWireSupport.getConnections();
    }

    @Override
    public void onStart() {
        super.onStart();
        mWireSupport.disconnectAll();
    }

    @Override public void onTouchUp(DrawContext c) {
        // Everything below runs only in a blurred pass, and the stencil is ended before any sprite
        // is drawn.
        if (c.isBlurred()) {
            c.endStencil();

            // Both axle sprites share one centre, shifted down by AXLE_OFFSET and rotated about
            // their own middle; the second differs only by a 90 degree turn.
            if (mAxle1 > 0) {
                TextureRegion region = GameAssets.getInstance().axleRegion;

                c.getBatch().draw(
                    region, getX() - region.getRegionWidth() / 2f,
                    getY() - region.getRegionHeight()/2f - AXLE_OFFSET,
                    region.getRegionWidth() / 2f, region.getRegionHeight() / 2f,
                    region.getRegionWidth(), region.getRegionHeight(),
                    1f, 1f, mAxleAngle1
                );
            }

            if (mAxle2 > 0) {
                TextureRegion region = GameAssets.getInstance().axleRegion;

                c.getBatch().draw(
                    region, getX() - region.getRegionWidth() / 2f,
                    getY() - region.getRegionHeight()/2f - AXLE_OFFSET,
                    region.getRegionWidth() / 2f, region.getRegionHeight() / 2f,
                    region.getRegionWidth(), region.getRegionHeight(),
                    1f, 1f, mAxleAngle1 + 90
                );
            }

            // The bogie sprite is drawn one pixel left of the position and one pixel taller than
            // its region height, hanging down from the position.
            TextureRegion region = GameAssets.getInstance().bogieRegion;
            c.getBatch().draw(
                region,
                getX()-1,
                getY() - AXLE_SPRITE_HEIGHT,
                region.getRegionWidth(),
                AXLE_SPRITE_HEIGHT +1
            );

            for (int i = 0; i < getConnections().size(); i++) {
                LaneLink connection = (LaneLink) getConnections().get(i);

                // Only wires that start here are drawn, so each bogie draws just the links it
                // starts.
                if (connection.prev == this) {
                    MeshDrawer.drawVerticesTexture(c.getBatch(), connection.startPoint, GameAssets.getInstance().wireRegion);
                }
            }

        }
    }

    @Override public int getLayerMask() {
        // Adds the lane bits from getLaneIndex, 0x0010, to the inherited mask.
        return super.getLayerMask() | getLaneIndex();
    }

    @Override
    public void onDragEnd(DrawContext c) {
        // Shadow pass: runs only when inner shadows are on, tints with the shadow colour and
        // closes the stencil first; axles and wires are then shifted sideways by AXLE_OFFSET times
        // the environment scale.
        if (c.isInnerShadowEnabled()) {
            c.applyShadowColor();
            c.endStencil();

            if (mAxle1 > 0) {
                TextureRegion region = GameAssets.getInstance().axleRegion;

                c.getBatch().draw(
                    region,
                    getX()-region.getRegionWidth()/2f+ AXLE_OFFSET*c.getEnvironment().getScale(),
                    getY()-region.getRegionHeight()/2f,
                    region.getRegionWidth() / 2f,
                    region.getRegionHeight() / 2f,
                    region.getRegionWidth(),
                    region.getRegionHeight(),
                    1f, 1f,
                    mAxleAngle1
                );
            }

            if (mAxle2 > 0) {
                TextureRegion region = GameAssets.getInstance().axleRegion;

                c.getBatch().draw(
                    region,
                    getX()-region.getRegionWidth()/2f + AXLE_OFFSET*c.getEnvironment().getScale(),
                    getY()-region.getRegionHeight()/2f,
                    region.getRegionWidth() / 2f,
                    region.getRegionHeight() / 2f,
                    region.getRegionWidth(),
                    region.getRegionHeight(),
                    1f, 1f,
                    mAxleAngle1 + 90
                );
            }

            TextureRegion region = GameAssets.getInstance().bogieRegion;
            c.getBatch().draw(
                region,
                getX()-1,
                getY()-1,
                AXLE_SPRITE_HEIGHT * c.getEnvironment().getScale(),
                region.getRegionWidth()
            );

            for (int i = 0; i < getConnections().size(); i++) {
                LaneLink connection = (LaneLink) getConnections().get(i);

                if (connection.prev == this) {
                    MeshDrawer.drawVerticesShifted(
                        c.getBatch(),
                        AXLE_OFFSET*c.getEnvironment().getScale(),
                        AXLE_OFFSET,
                        connection.startPoint,
                        GameAssets.getInstance().wireRegion
                    );
                }
            }
        }
    }

    @Override
    public void setPlaying(boolean playing) {
        // The flag is ignored; any change of play state flushes pending wire changes.
        mWireSupport.flushChanges();
    }

    @Override
    public void link(StrictMap cache, TypedMap data) {
        // Each persistence step runs on the element first and then on the wire node, so the wire
        // data is read and written alongside the element's own.
        super.link(cache, data);
        mWireSupport.link(cache, data);
    }

    @Override
    public void restore(TypedMap data) {
        super.restore(data);
        mWireSupport.restore(data);
    }

    @Override public void unlink(StrictMap cache) {
        super.unlink(cache);
        mWireSupport.unlink(cache);
    }

    /**
     * Depth changes have no effect on a bogie.
     */
    @Override public void setDepth(float depth) {
    }

    @Override public void reset() {
        super.reset();
        // After the base reset, the links held by the wire node are refreshed.
        mWireSupport.refreshLinked();
    }

    @Override
    public int getLaneIndex() {
        return 0x0010;
    }

    public Bogie(ExtraContext context) {
        super(context);
        // Render mask bits 0x0004 and 0x0010; the second matches getLaneIndex.
        setRenderMask(0x0004 | 0x0010);
    }
}
