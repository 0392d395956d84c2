/*
 * A path node that can carry a traffic light and a pole. The pole lives in an ArrowPathRenderer
 * (mPoleSupport), created lazily by updatePole or setPoleSupport. The light prop lives in a
 * CurbRenderer (mTrafficLightProp), which updateTrafficLightProp creates or drops to match light
 * control, and the draw methods call that update before they use the prop. updatePoleState decides
 * whether the pole shows, based on the light, this node's segment and neighbouring segments, and
 * setLightControlled and reset (through updatePole) run it again. drawTop, drawBottom and
 * drawFront return early when getRotationLength is negative; drawBase, drawBack and drawSide have
 * no such check.
 */
package app.crossing;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import app.assets.GameAssets;
import app.game.Catalog;
import app.ingame.MeshDrawer;
import app.pathview.ArrowPathRenderer;
import app.pathview.Drivable;
import app.pathview.PathRenderer;
import app.roads.util.RoadUtils;
import app.traffic.DrawContext;

import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.model.extra.CurbRenderer;
import se.nornevan.software.trafficbuilder.model.pathing.PathType;
import se.nornevan.software.trafficbuilder.model.pathing.base.AbstractPathNode;
import se.nornevan.software.trafficbuilder.model.pathing.base.MutableBounds;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;

public class TrafficLightSegment extends AbstractPathNode implements Drivable {

    private static final long serialVersionUID = -6391783224584861858L;

    /**
     * Set in updatePole from the node angle plus 90 degrees; it keeps its old value (0 at first)
     * when no segment resolves.
     */
    private float mAngleDegree;
    /**
     * Null until updatePole runs on a major node or setPoleSupport is called; every accessor
     * treats null as having no pole.
     */
    private PathRenderer mPoleSupport;
    /**
     * Non-null only after updateTrafficLightProp has seen light control on, and dropped again once
     * it sees light control off.
     */
    private CurbRenderer mTrafficLightProp;

    public TrafficLightSegment(PathType p) {
        super(p);
    }

    @Override
    public float getAngle() {
        return this.mAngleDegree;
    }

    private void updatePole() {
        // Only major nodes get a renderer here, so on other nodes mPoleSupport stays null unless
        // setPoleSupport creates it.
        if (this.isMajorNode()) {
            if (this.resolveSegment() != null) {
                // Converts the node angle from radians and adds a quarter turn; for example, 0 rad
                // gives 90 degrees.
                this.mAngleDegree = (float) Math.toDegrees(RoadUtils.getNodeAngle(this)) + 90;
            }

            if (this.mPoleSupport == null) {
                this.mPoleSupport = new ArrowPathRenderer(this);
            }
            updatePoleState();
        }
    }

    private void updateTrafficLightProp() {
        if (!this.isLightControlled() && mTrafficLightProp != null) {
            mTrafficLightProp = null;

        } else if (this.isLightControlled() && mTrafficLightProp == null) {
            mTrafficLightProp = new CurbRenderer(this.mNodeFields.getSignalPlan());
            // A new prop is styled, prepared and placed through setSignalPlan, using the plan
            // already stored on the node.
            setSignalPlan(this.mNodeFields.getSignalPlan());
        }
    }

    @Override
    public void setLightControlled(boolean isLightControlled) {
        // A controlled light needs a plan, so the first trainLanes entry is stored first when none
        // is set; an existing plan is kept.
        if (isLightControlled && mNodeFields.getSignalPlan() == null) {
            mNodeFields.setSignalPlan(Catalog.getInstance().trainLanes[0]);
        }
        super.setLightControlled(isLightControlled);

        // Pole visibility depends on light control, so it is computed again after the change.
        updatePoleState();
    }

    @Override
    public void setSignalPlan(CurbRenderer.RoadStyle tp) {
        this.mNodeFields.setSignalPlan(tp);

        // Without a prop only the stored plan changes; the prop then picks up this plan when
        // updateTrafficLightProp creates it.
        if (this.mTrafficLightProp != null) {
            this.mTrafficLightProp.setStyle(tp);
            this.mTrafficLightProp.prepare(this.getNodeQueue());
            this.mTrafficLightProp.updateGeometry(this.getAngle(), 10);
        }
    }

    /**
     * Shows the pole when the light is visible, or when this or a connected segment requires one.
     */
    public void updatePoleState() {
        if (mPoleSupport != null) {
            // The checks run in order until one sets pole: a visible controlled light, then this
            // segment's requiresPole, then neighbouring segments. For example, an unlit node can
            // still show a pole because its own segment requires one.
            boolean pole = isLightControlled() && isSignalVisible();

            if (!pole && mSegment != null && (((Vehicle) mSegment).requiresPole())) {
                pole = true;
            }
            if (!pole) {
                // At the segment's first point the incoming neighbours are checked, and at its
                // last point the outgoing ones. A node that is neither uses only the first two
                // checks.
                boolean isStart = mSegment != null && mSegment.getFirstPoint() == this;

                if (isStart) {
                    for (int i = 0; i < countIncoming(); i++) {
                        if (((Vehicle) getIncomingRef(i).getTarget().resolveSegment()).requiresPole()) {
                            pole = true;

                            break;
                        }
                    }
                } else if (mSegment != null && mSegment.getLastPoint() == this) {
                    for (int i = 0; i < countOutgoing(); i++) {
                        if (((Vehicle) getOutgoing(i).getTarget().resolveSegment()).requiresPole()) {
                            pole = true;

                            break;
                        }
                    }
                }
            }
            // The result goes into the renderer's highlighted flag, which isWaiting reports back,
            // and the layout is refreshed.
            mPoleSupport.setHighlighted(pole);
            mPoleSupport.updateLayout();
        }
    }

    @Override
    public void setSignal(boolean b, boolean b2) {
        if (this.mPoleSupport != null) {
            this.mPoleSupport.setHovered(b, b2);
        }
    }

    @Override
    public void setPath(boolean b, Vector2 vec, Vector2 vec2, Drivable drivable, boolean b2) {
        if (mPoleSupport != null) {
            PathElement realP = this.resolveSegment();

            // Bounds are touched only when the open state actually changes. When opening, they are
            // widened to include vec2 at the segment's width.
            if (this.isPoleOpen() != b && realP != null) {
                realP.updateBounds();

                if (b && realP.getBounds() instanceof MutableBounds) {
                    ((MutableBounds) realP.getBounds()).includePoint(vec2.x, vec2.y, realP.getWidth());
                }
            }
            mPoleSupport.setSegment(b, vec, vec2, drivable, b2);
        }
    }

    @Override
    public boolean isWaiting() {
        // isWaiting, isPoleOpen and hasPole read the renderer's highlighted, active and hovered
        // flags in turn, and all return false while there is no renderer.
        return mPoleSupport != null ? mPoleSupport.isHighlighted() : false;
    }

    public boolean isPoleOpen() {
        return mPoleSupport != null ? mPoleSupport.isActive() : false;
    }

    public boolean hasPole() {
        return mPoleSupport != null ? mPoleSupport.isHovered() : false;
    }

    /**
     * Sets highlighted, then calls updatePole. On a major node that runs updatePoleState, which
     * recomputes highlighted and can override the value passed in.
     */
    public void setPoleSupport(boolean open) {
        if (this.mPoleSupport == null) {
            this.mPoleSupport = new ArrowPathRenderer(this);
        }
        this.mPoleSupport.setHighlighted(open);
        updatePole();
    }

    @Override
    public void reset() {
        super.reset();

        // After the base reset, the pole angle and pole state are rebuilt.
        updatePole();
    }

    @Override
    public void drawBase(DrawContext gameContext, PathElement seg) {
        drawStatus(GameAssets.getInstance().statusRegion, gameContext, seg);

    }

    @Override
    public void drawTop(DrawContext gameContext, PathElement seg) {
        if (this.getRotationLength() < 0) {
            return;
        }

        // The touch zone is drawn only when the node is light-controlled, the context is outlined
        // and the setting is on.
        if (this.isLightControlled() && gameContext.isOutlined()
                && GameSettings.getInstance().getShowLightTouchZone()) {
            this.getNodeQueue().drawTouchZone(x, y, gameContext);
        }
    }

    @Override
    public void drawBottom(DrawContext gameContext, PathElement seg) {
        if (this.getRotationLength() < 0) {
            return;
        }

        if (isLightControlled()) {
            // Called before the prop is used, so mTrafficLightProp is certain to be non-null
            // inside this branch.
            updateTrafficLightProp();

            if (isSignalVisible() && mTrafficLightProp.getStyle().isEnabled()) {
                this.getNodeQueue().drawLight(this.getX() + mTrafficLightProp.getExtentX(),
                        this.getY() + mTrafficLightProp.getExtentY(), mTrafficLightProp.getAngle(), gameContext);
            }
        }
        if (this.hasPole()) {
            gameContext.applyShadowColor();
            // Shadow pass: the base region is drawn 3 high, just below the pole endpoint, with
            // width equal to its height times the environment scale.
            final int size = GameAssets.getInstance().poleBaseRegion.getRegionHeight();

            gameContext.getBatch().draw(GameAssets.getInstance().poleBaseRegion,
                    mPoleSupport.getEndpoint().x, mPoleSupport.getEndpoint().y - 1.5f, size * gameContext.getEnvironment().getScale(), 3);

            if (this.isPoleOpen()) {
                final TextureRegion r = GameAssets.getInstance().poleRegion;

                // Two shifted mesh passes over the same line vertices, one scaled by 14 and one by
                // the base height.
                MeshDrawer.drawVerticesShifted(gameContext.getBatch(), 14 * gameContext.getEnvironment().getScale(),
                        0, mPoleSupport.getLineVertices(), r);
                MeshDrawer.drawVerticesShifted(gameContext.getBatch(), size * gameContext.getEnvironment().getScale(),
                        0, mPoleSupport.getLineVertices(), r);
            }
        }
    }

    @Override
    public void drawFront(DrawContext gameContext, PathElement seg) {
        if (this.getRotationLength() < 0) {
            return;
        }

        if (this.hasPole()) {
            gameContext.applyStyle(DrawContext.darkGrayStyle);
            final int size = GameAssets.getInstance().poleBaseRegion.getRegionHeight();
            final TextureRegion baseRegion = GameAssets.getInstance().poleBaseRegion;

            // The base is centered on the endpoint x, with integer halving of the width. Its y and
            // height together put its top edge exactly at the endpoint; for example, size 8 puts
            // the bottom at endpoint.y minus 8.5 with height 8.5.
            gameContext.getBatch().draw(baseRegion,
                    mPoleSupport.getEndpoint().x - baseRegion.getRegionWidth() / 2,
                    mPoleSupport.getEndpoint().y - size - 0.5f, baseRegion.getRegionWidth(), size + 0.5f);

            if (this.isPoleOpen()) {
                this.mPoleSupport.draw(gameContext, 14);
            }
        }
    }

    @Override
    public void drawBack(DrawContext gameContext, PathElement seg) {
        this.drawLaneIcons(GameAssets.getInstance().laneIconRegion, gameContext, seg, true);
    }

    @Override
    public CurbRenderer.RoadStyle getSignalPlan() {
        return this.mNodeFields.getSignalPlan();
    }

    @Override
    public void drawSide(DrawContext gameContext, boolean leftSide) {
        if (this.isLightControlled()) {
            updateTrafficLightProp();

            // The light is drawn only on the side whose flag matches the prop's facing, 14 units
            // below the node.
            if (this.isSignalVisible() && leftSide == mTrafficLightProp.isFacingForward()) {
                mTrafficLightProp.draw(gameContext, this.getX(), this.getY() - 14);
            }
        }
    }

}
