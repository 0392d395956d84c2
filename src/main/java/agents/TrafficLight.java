/*
 * A pedestrian-only road segment that can be locked into a signalized crossing. Locking creates a
 * signal program. drawBackground, also reached through updateModel, then builds or refreshes a
 * light controller node at each end, registers both with the traffic model and sets them as the
 * program's stop and exit points; unlocking unregisters them. onRefresh decides whether each end
 * is clear for a stop marker and whether any connection leads to a traffic lane, and the draw
 * methods combine those flags with priority compared to zoom level. link and restore read and
 * write the id, active flag, state index, signal plan id and program state under short map keys.
 */
package agents;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import app.assets.GameAssets;
import app.collect2.StrictMap;
import app.collect2.TypedMap;
import app.game.Catalog;
import app.game.GameMath;
import app.map.TrafficSettings;
import app.mapfile.MapStorage;
import app.trafficlight.GeometryUtils;
import app.trafficlight.Palette;
import app.traffic.DrawContext;
import app.traffic.TrafficModel;
import se.nornevan.software.trafficbuilder.model.extra.CurbRenderer;
import se.nornevan.software.trafficbuilder.model.pathing.PathType;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
import se.nornevan.software.trafficbuilder.model.pathing.base.RoadSegment;
import se.nornevan.software.trafficbuilder.model.pathing.base.TrafficLightNode;

public class TrafficLight extends RoadSegment {
    private static final VehicleSpawner.VehicleType[] TYPES = new VehicleSpawner.VehicleType[] {
            VehicleSpawner.VehicleType.PEDESTRAIN};

    /**
     * Paper color darkened by 0.1; it tints the under-limit icons and the neutral light.
     */
    private static final Color DARK_PAPER = Palette.brightenColor(DrawContext.paperStyle.getColor(), -0.1f);

    /**
     * Set by onRefresh: true when the end's point resolves to this segment and no connected path
     * there lies in line or reversed within 8 degrees.
     */
    private boolean frontClear;
    private boolean backClear;

    private TextureRegion icon;
    /**
     * True when any connection's opposite node is a traffic lane; drawLabels draws the icon only
     * then.
     */
    private boolean hasTrafficLane;
    /**
     * Created lazily by drawBackground or anew by link; both controllers carry pathId.
     */
    private TrafficLightNode frontPath;
    private TrafficLightNode backPath;

    /**
     * Created by setLocked(true) and kept after unlocking.
     */
    private app.trafficlight.TrafficLight trafficInfo;

    private CurbRenderer.RoadStyle signalPlan;

    /**
     * Selects the icon through setStateIndex; the starting value 2 maps to the default icon.
     */
    private int stateIndex = 2;
    /**
     * Allocated fresh in the constructor and replaced by the stored value in link.
     */
    private int pathId;

    private boolean active = true;

    public TrafficLight(PathType model) {
        super(model);
        pathId = MapStorage.allocateId();
        setWidth(36);
        setStateIndex(stateIndex);
    }

    /**
     * Above the zoom level, the over-limit back and icon are drawn, with the icon 1.5 units lower;
     * otherwise the under-limit icon is drawn only down to zoom minus 2. For example, at zoom 5,
     * priority 6 is over the limit, 3 to 5 are under it, and 2 draws nothing.
     */
    private void drawLightState(final PathNode pathNode, DrawContext ctx) {
        final int zoomLevel = TrafficSettings.getInstance().getZoomLevel();
        final boolean atLimit = pathNode.getPriority() > zoomLevel;
        // Half the width centers a width-sized square on the node, e.g. width 36 spans 18 units
        // each side.
        final float halfWidth = (getWidth() / 2);
        if (atLimit) {
            ctx.applyStyle(DrawContext.mediumGrayStyle);
            ctx.getBatch().draw(GameAssets.getInstance().overLimitBack,
                    pathNode.x - halfWidth, pathNode.y - halfWidth,
                    getWidth(), getWidth());
            ctx.applyStyle(DrawContext.lightStyle);
            ctx.getBatch().draw(GameAssets.getInstance().overLimitIcon,
                    pathNode.x - halfWidth,
                    pathNode.y - halfWidth - 1.5f, getWidth(), getWidth());
        } else {
            if (pathNode.getPriority() < zoomLevel - 2) return;
            ctx.setTintedColor(DARK_PAPER);
            ctx.getBatch().draw(GameAssets.getInstance().underLimitIcon,
                    pathNode.x - halfWidth, pathNode.y - halfWidth,
                    getWidth(), getWidth());
        }
    }

    public boolean isActive() {
        return active;
    }

    /** The crossing's signal program; null until it is first signalized. */
    public app.trafficlight.TrafficLight getSignalProgram() {
        return trafficInfo;
    }

    /** Registers (or removes) the crossing's lights with the model, as drawBackground does. */
    public void updateModel(TrafficModel trafficModel) {
        drawBackground(trafficModel);
    }

    /** The middle point of the crossing. */
    public PathNode getCenterNode() {
        // With an even count, e.g. 4 points, index 2 picks the later of the two middle points.
        return getPoint(getPointCount() / 2);
    }

    @Override
    public void drawBackground(TrafficModel trafficModel) {
        super.drawBackground(trafficModel);
        if (isLocked()) {
            if (signalPlan == null) {
                // The first pedestrian lane style in the catalog, picked only while no plan is
                // set.
                signalPlan = Catalog.getInstance().pedestrianLanes[0];
            }

            PathNode node1 = getPoint(0);
            PathNode node2 = getPoint(1);
            // Shared scratch vector: it holds the first leg's direction here and is overwritten
            // with the last leg's direction below.
            Vector2 ln = GeometryUtils.scratchOut;
            GeometryUtils.vectorFromTo(node1, node2, ln);

            // Light angle, major flag and id are set only on creation; the plan, rotation length,
            // position and queue are refreshed on every call.
            if (frontPath == null) {
                frontPath = new TrafficLightNode();
                frontPath.setLightAngle(ln.angle()+90);
                frontPath.setMajorNode(true);
                frontPath.setId(pathId);
            }

            frontPath.setSignalPlan(signalPlan);
            // Half the priority rounded up, e.g. priority 5 gives 3.
            frontPath.setRotationLength((int) Math.ceil(getPriority() / 2.0f));
            // An offset of half the width on both axes, rotated to the leg's angle and then moved
            // onto the end point; width 36 starts from (18, 18).
            frontPath.set(getWidth()/2, getWidth()/2);
            frontPath.rotateRad(ln.angleRad());
            frontPath.add(getPoint(0));
            frontPath.setQueue(true, trafficInfo);

            trafficModel.addLightController(frontPath);

            // The back leg runs from the last point toward the second-to-last point.
            node1 = getPoint(getPointCount()-1);
            node2 = getPoint(getPointCount()-2);
            GeometryUtils.vectorFromTo(node1, node2, ln);

            if (backPath == null) {
                backPath = new TrafficLightNode();
                backPath.setLightAngle(ln.angle()+90);
                backPath.setMajorNode(true);
                backPath.setId(pathId);
            }

            backPath.setSignalPlan(signalPlan);
            backPath.setRotationLength((int) Math.ceil(getPriority() / 2.0f));
            backPath.set(getWidth()/2, getWidth()/2);
            backPath.rotateRad(ln.angleRad());
            backPath.add(getPoint(getPointCount() - 1));
            backPath.setQueue(true, trafficInfo);

            trafficModel.addLightController(backPath);

            // Relies on trafficInfo, which setLocked(true) creates.
            trafficInfo.setStopPoint(frontPath);
            trafficInfo.setExitPoint(backPath);
        } else {
            // The controllers are unmarked and removed from the model but kept, so relocking
            // reuses them with the light angle and id they already have.
            if (frontPath != null) {
                frontPath.setLightControlled(false);
                trafficModel.removeLightByTask(frontPath);
            }
            if (backPath != null) {
                backPath.setLightControlled(false);
                trafficModel.removeLightByTask(backPath);
            }
        }
    }

    @Override
    public app.trafficlight.TrafficLight findTarget() {
        // The signal program, which is null until the crossing is first locked.
        return trafficInfo;
    }

    @Override
    public void copyFrom(PathElement otherPath) {
        super.copyFrom(otherPath);

        // Only the icon and state index are copied; the plan, program and controllers stay as they
        // are.
        if (otherPath instanceof TrafficLight) {
            TrafficLight trafficLight = (TrafficLight) otherPath;

            this.icon = trafficLight.icon;
            this.stateIndex = trafficLight.stateIndex;
        }
    }

    @Override
    public void drawJunction(DrawContext ctx) {
        super.drawJunction(ctx);
        // Below zoom minus 1 a warning icon is drawn; otherwise an active, locked crossing draws
        // its controllers, which must already exist from drawBackground or link.
        if (getPriority() < TrafficSettings.getInstance().getZoomLevel() - 1) {
            ctx.setTintedColor(GameAssets.grayLight);
            drawEach(GameAssets.getInstance().warningIcon, ctx, 0, -2f);
        } else if (isActive() && isLocked()) {
            frontPath.drawFront(ctx, null);
            backPath.drawFront(ctx, null);
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        // Connected paths within 8 degrees (0.13962634 rad) of this one, or of its reverse, hide the end marker.
        PathElement frontPath = getFirstPoint().resolveSegment();
        // The end is clear only if its point resolves to this segment. Any incoming path ending,
        // or outgoing path starting, at the same heading then clears the flag, but this segment
        // itself is skipped only for the same-heading test, not for the reversed one. E.g. 0.1 rad
        // is within 0.1396 of 0, and 3.05 rad is within 0.1396 of pi.
        frontClear = frontPath == this;
        if (frontClear) {
            int numRefs = getFirstPoint().countIncoming();

            for (int i = 0 ; i < numRefs; i ++) {
                PathNode pathNode = getFirstPoint().getIncomingRef(i).getNode();
                PathElement nodePath = pathNode.resolveSegment();
                float angle = GeometryUtils.shortestAngleRad(nodePath.getEndOffset(), getStartOffset());
                angle = Math.abs(angle);

                if ((nodePath != this && GeometryUtils.isWithin(angle, 0, 0.13962634f)) ||
                        (GeometryUtils.isWithin(angle, 3.1415927f, 0.13962634f))) {
                    frontClear = false;
                    break;
                }
            }

            numRefs = getFirstPoint().countOutgoing();

            for (int i = 0 ; i < numRefs; i ++) {
                PathNode pathNode = getFirstPoint().getOutgoing(i).getNode();
                PathElement nodePath = pathNode.resolveSegment();
                float angle = GeometryUtils.shortestAngleRad(nodePath.getStartOffset(), getStartOffset());
                angle = Math.abs(angle);

                if ((nodePath != this && GeometryUtils.isWithin(angle, 0, 0.13962634f)) ||
                        (GeometryUtils.isWithin(angle, 3.1415927f, 0.13962634f))) {
                    frontClear = false;
                    break;
                }
            }
        }

        PathElement backPath = getLastPoint().resolveSegment();
        // Same tests as the front, measured against this segment's end offset.
        backClear = backPath == this;
        if (backClear) {
            int numRefs = getLastPoint().countIncoming();

            for (int i = 0 ; i < numRefs; i ++) {
                PathNode pathNode = getLastPoint().getIncomingRef(i).getNode();
                PathElement nodePath = pathNode.resolveSegment();
                float angle = GeometryUtils.shortestAngleRad(nodePath.getEndOffset(), getEndOffset());
                angle = Math.abs(angle);

                if ((nodePath != this && GeometryUtils.isWithin(angle, 0, 0.13962634f)) ||
                        (GeometryUtils.isWithin(angle, 3.1415927f, 0.13962634f))) {
                    backClear = false;
                    break;
                }
            }

            numRefs = getLastPoint().countOutgoing();

            for (int i = 0 ; i < numRefs; i ++) {
                PathNode pathNode = getLastPoint().getOutgoing(i).getNode();
                PathElement nodePath = pathNode.resolveSegment();
                float angle = GeometryUtils.shortestAngleRad(nodePath.getStartOffset(), getEndOffset());
                angle = Math.abs(angle);

                if ((nodePath != this && GeometryUtils.isWithin(angle, 0, 0.13962634f)) ||
                        (GeometryUtils.isWithin(angle, 3.1415927f, 0.13962634f))) {
                    backClear = false;
                    break;
                }
            }
        }

        // Reset before the scan so that a removed traffic-lane connection clears it.
        hasTrafficLane = false;

        for (int i = 0; i < getConnections().size(); i ++) {
            // Every connection must be a pathing RoadSegment for this cast to succeed.
            se.nornevan.software.trafficbuilder.model.pathing.RoadSegment segment = (se.nornevan.software.trafficbuilder.model.pathing.RoadSegment) getConnections().get(i);

            if (segment.getOppositeNode(this).getModel() == PathType.TRAFFIC_LANE) {
                hasTrafficLane = true;
                break;
            }
        }
    }

    @Override
    public void drawOverlay(DrawContext ctx) {
        if (getVisible()) {
            ctx.applyStyle(DrawContext.paperStyle);

            final int zoomLevel = TrafficSettings.getInstance().getZoomLevel();
            final float halfWidth = getWidth() / 2;

            ctx.applyStyle(DrawContext.paperStyle);
            PathNode pathNode = getFirstPoint();
            // Each clear end draws a stop marker when its node's priority is at least zoom minus
            // 2.
            if (frontClear && pathNode.getPriority() >= zoomLevel - 2) {
                ctx.getBatch().draw(GameAssets.getInstance().stopMarker,
                        pathNode.x - halfWidth, pathNode.y - halfWidth,
                        getWidth(), getWidth());
            }


            pathNode = getLastPoint();
            if (backClear && pathNode.getPriority() >= zoomLevel - 2) {
                ctx.getBatch().draw(GameAssets.getInstance().stopMarker,
                        pathNode.x - halfWidth, pathNode.y - halfWidth,
                        getWidth(), getWidth());
            }

            // Even priority picks lightEven and odd picks lightOdd, e.g. priority 3 gives
            // lightOdd.
            TextureRegion iRegion = (getPriority() % 2) == 0 ?
                    GameAssets.getInstance().lightEven :
                    GameAssets.getInstance().lightOdd;

            drawRegion(iRegion, ctx);
        }
    }

    @Override
    public void drawUnder(DrawContext ctx) {
        final int zoomLevel = TrafficSettings.getInstance().getZoomLevel();

        // Equal to zoom draws the neutral light in dark paper, above zoom the go light plus the
        // lower icon, and below zoom the neutral light in light gray.
        if (getPriority() == zoomLevel) {
            ctx.setTintedColor(DARK_PAPER);
            drawRegion(GameAssets.getInstance().lightNeutral, ctx);
        } else if (getPriority() >= zoomLevel) {
            ctx.applyStyle(DrawContext.mediumGrayStyle);
            drawRegion(GameAssets.getInstance().lightGo, ctx);

            ctx.applyStyle(DrawContext.lightStyle);
            drawEach(GameAssets.getInstance().iconLower, ctx, 0, -1.5f);
        } else {
            ctx.setTintedColor(GameAssets.grayLight);
            drawRegion(GameAssets.getInstance().lightNeutral, ctx);
        }

        if (frontClear) {
            drawLightState(getFirstPoint(), ctx);
        }

        if (backClear) {
            drawLightState(getLastPoint(), ctx);
        }
    }

    @Override
    public void drawTop(DrawContext ctx) {
    }

    public int getStateIndex() {
        return stateIndex;
    }

    @Override
    public void drawLabels(DrawContext ctx) {
        if (getVisible()) {
            if (hasTrafficLane) {
                ctx.applyStyle(DrawContext.paperStyle);

                drawRegion(icon, ctx);
            }
        }
    }

    public void setStateIndex(int stateIndex) {
        this.stateIndex = stateIndex;
        // States 0, 1, 3 and 4 have their own icons; any other value, including 2, gets the
        // default icon.
        switch (this.stateIndex) {
            case 0:
                this.icon = GameAssets.getInstance().cvIcon0;
                break;
            case 1:
                this.icon = GameAssets.getInstance().cvIcon1;
                break;
            case 3:
                this.icon = GameAssets.getInstance().cvIcon3;
                break;
            case 4:
                this.icon = GameAssets.getInstance().cvIcon4;
                break;
            default:
                this.icon = GameAssets.getInstance().cvIconDefault;
        }
    }

    @Override
    public void setLocked(boolean locked) {
        super.setLocked(locked);
        // The program is made only on the first lock, and unlocking keeps it.
        if (locked) {
            if (trafficInfo == null) {
                trafficInfo = new app.trafficlight.TrafficLight();
            }
        }
    }

    @Override
    public void drawDebug(DrawContext ctx) {
        super.drawDebug(ctx);
        // A locked crossing draws debug for both controllers, which must exist.
        if (getPriority() >= TrafficSettings.getInstance().getZoomLevel() - 1) {
            if (isLocked()) {
                frontPath.drawTop(ctx, null);
                backPath.drawTop(ctx, null);
            }
        }
    }

    @Override
    public void link(StrictMap registry, TypedMap map) {
        super.link(registry, map);

        // Each key falls back to the current value when absent; the stored id replaces the
        // allocated one.
        pathId = map.getIntOr("t1", pathId);
        active = map.getBoolean("tlvi", active);
        // Called again so that a locked crossing has its program before the controllers are given
        // it below.
        setLocked(isLocked());
        setStateIndex(map.getIntOr("cv", stateIndex));

        // Fresh controllers are built and only the front one is put in the registry; their light
        // angle is not set here, and unlink sets it.
        if (isLocked()) {
            frontPath = new TrafficLightNode();
            frontPath.setId(pathId);
            frontPath.setMajorNode(true);
            frontPath.setQueue(true, trafficInfo);
            registry.put(pathId, frontPath);

            backPath = new TrafficLightNode();
            backPath.setId(pathId);
            backPath.setMajorNode(true);
            backPath.setQueue(true, trafficInfo);

            // With -1, when no plan id was stored, the current plan is kept; if it is null,
            // drawBackground later picks the default.
            int typeId = map.getIntOr("tlv", -1);

            if (typeId != -1) {
                signalPlan = (CurbRenderer.RoadStyle) GameMath.findByIdArray(Catalog.getInstance().pedestrianLanes, typeId);
            }

            trafficInfo.load(map, "tr");
        }
    }

    @Override
    public void drawEdge(DrawContext ctx) {
        super.drawEdge(ctx);

        if (isActive() && getPriority() >= TrafficSettings.getInstance().getZoomLevel() - 1) {
            if (isLocked()) {
                frontPath.drawBottom(ctx, null);
                backPath.drawBottom(ctx, null);
            }
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void restore(TypedMap map) {
        super.restore(map);

        // Only a locked crossing stores its active flag, id, plan id when one is set, and program
        // state; the state index is stored only when linked.
        if (isLocked()) {
            map.putIfChanged("tlvi", active, Boolean.TRUE);
            map.putLogged("t1", pathId);
            if (signalPlan != null) {
                map.putLogged("tlv", signalPlan.getId());
            }
            if (trafficInfo != null) {
                trafficInfo.save(map, "tr");
            }
        }

        if (isLinked()) {
            map.putLogged("cv", stateIndex);
        }
    }

    public void setSignalPlan(CurbRenderer.RoadStyle signalPlan) {
        this.signalPlan = signalPlan;
    }

    @Override
    public void unlink(StrictMap dataMap) {
        super.unlink(dataMap);

        // Each light angle is the end leg's direction plus 90 degrees, e.g. a leg along +x gives
        // 90.
        if (frontPath != null) {
            PathNode node1 = getPoint(0);
            PathNode node2 = getPoint(1);
            Vector2 ln = GeometryUtils.scratchOut;
            GeometryUtils.vectorFromTo(node1, node2, ln);

            frontPath.setLightAngle(ln.angle() + 90);
        }

        if (backPath != null) {
            PathNode node1 = getPoint(getPointCount() - 1);
            PathNode node2 = getPoint(getPointCount() - 2);
            Vector2 ln = GeometryUtils.scratchOut;
            GeometryUtils.vectorFromTo(node1, node2, ln);

            backPath.setLightAngle(ln.angle() + 90);
        }
    }

    @Override
    public VehicleSpawner.VehicleType[] getLaneTypes() {
        return TYPES;
    }

    @Override
    public int getDrawWidth() {
        // Priority below zoom draws 2 units wider, e.g. width 36 becomes 38.
        if (getPriority() < TrafficSettings.getInstance().getZoomLevel()) {
            return getWidth() + 2;
        } else {
            return getWidth();
        }
    }

    public CurbRenderer.RoadStyle getSignalPlan() {
        return signalPlan;
    }
}
