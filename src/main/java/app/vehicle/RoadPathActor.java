/*
 * A drawable road lane segment that keeps lane-level display settings and turns them into
 * textures, colours and geometry: direction arrows, a label marker or multi-line text, a border or
 * badge, merge icons and a wire polyline. After relinking, applyLinkKinds does the main work. It
 * reads neighbouring segments and the enabled vehicle types to pick icons, base colour and tram
 * state, updates the signal poles at the end nodes it owns, and then refreshes the arrows, the
 * label layout and the active badge. The draw passes (junction, edge, under, overlay, labels,
 * debug) each compare getPriority against the zoom level to choose a plain or detailed look. link
 * reads the settings from a TypedMap, restore writes them back under the same keys, and copyFrom
 * copies them between segments.
 */
package app.vehicle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.MultiLinedLabel;

import java.util.ArrayList;
import java.util.List;

import app.assets.GameAssets;
import app.assets.RoadType;
import app.cyrinor.CyriNor;
import app.collect2.StrictMap;
import app.collect2.TypedMap;
import colors.ColorEntry;
import app.game.Catalog;
import app.game.GameMath;
import app.ingame.MeshDrawer;
import app.map.TrafficSettings;
import app.roads.util.ArcPoint;
import app.roads.util.RoadUtils;
import app.traffic.DrawContext;
import app.trafficlight.GeometryUtils;
import app.ui.selection.Identifiable;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.model.pathing.PathType;
import se.nornevan.software.trafficbuilder.model.pathing.SwitchedPath;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;
import se.nornevan.software.trafficbuilder.model.pathing.base.Colorable;
import se.nornevan.software.trafficbuilder.model.pathing.base.FlagSet;
import se.nornevan.software.trafficbuilder.model.pathing.base.Lockable;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathMarker;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
import se.nornevan.software.trafficbuilder.model.pathing.base.RoadSegment;
import se.nornevan.software.trafficbuilder.model.pathing.base.SegmentElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.SelectionListener;
import se.nornevan.software.trafficbuilder.model.pathing.base.SpeedEntry;

public class RoadPathActor extends RoadSegment
    implements SelectionListener, FlagSet, Lockable, SegmentElement, PathMarker, Colorable
{
    /**
     * Scratch matrices shared by every instance. drawLabels uses one to save the batch transform
     * and the other to build the rotated label transform.
     */
    private static final Matrix4 tmpMatrix = new Matrix4();
    private static final Matrix4 tmpMatrix2 = new Matrix4();

    /**
     * Scratch objects shared by every instance and used by buildPolyline. Because they are static,
     * building two polylines at once would overwrite each other's intermediate points.
     */
    private static final ArcPoint tmpArc = new ArcPoint();
    private static final Vector2 tmpPoint = new Vector2();

    /**
     * Palette that link searches, together with DrawContext.presetStyles, when it resolves a
     * stored colour-override id.
     */
    public static final DrawContext.ColorStyle[] COLOR_STYLES = new DrawContext.ColorStyle[] {
        DrawContext.lightGrayStyle, DrawContext.grayStyle, DrawContext.darkGrayStyle, DrawContext.paperStyle, DrawContext.redStyle, DrawContext.greenStyle, DrawContext.blueStyle
    };

    /**
     * Returned by getLaneTypes. applyLinkKinds reads getLaneFlags()[i] for each index of this
     * array, so the flags array must have at least this many entries.
     */
    private static final VehicleSpawner.VehicleType[] ALLOWED_TYPES =
        new VehicleSpawner.VehicleType[] { VehicleSpawner.VehicleType.NORMAL_TRAFFIC, VehicleSpawner.VehicleType.TRUCK, VehicleSpawner.VehicleType.BUS,
            VehicleSpawner.VehicleType.TRAM, VehicleSpawner.VehicleType.SERVICE_VEHICLES };

    /**
     * Speed threshold for the lane icons in applyLinkKinds: a getLimitCap at or above LIMIT_LOW
     * picks the Fast icon variants, anything lower picks the Slow ones.
     */
    public static final double LIMIT_LOW = GameMath.kmhToInternal(69.5);
    public static final double LIMIT_HIGH = GameMath.kmhToInternal(89.5);

    /**
     * badge is the one set explicitly or loaded by link. activeBadge is the one drawUnder actually
     * draws: either badge or a fallback chosen in updateActiveBadge.
     */
    private Badge badge;
    private Badge activeBadge;

    /**
     * When true, drawLabels tints leftIcon with endStyle instead of startStyle. It is set only for
     * the merge icon.
     */
    private boolean iconAltColor;

    private TextureRegion leftIcon;
    private TextureRegion rightIcon;

    /**
     * Set by updateOverlayRegion and cleared by refreshConnections. drawLabels draws it with the
     * default style.
     */
    private TextureRegion overlayRegion;
    /**
     * Chosen by pickDirectionRegion. When it is null, drawLabels draws no arrow, and
     * refreshDirectionArrows resets it to null before deciding again.
     */
    private TextureRegion directionRegion;

    /**
     * Created lazily. After RoadUtils.getPointAtDistance fills them, the draw code uses position
     * as the centre and the length field as a rotation in degrees.
     */
    private ArcPoint arrowPoint;
    private ArcPoint labelPoint;

    private TextureRegion markerRegion;

    /**
     * Used only for label type 6. It is created on first layout and reused afterwards, with only
     * its text replaced.
     */
    private MultiLinedLabel multiLabel;

    /**
     * A value of 1 means trolley wires (see isTrolleyRoute). With the default 2, the wire polyline
     * is shown only when trams are enabled on the lane. updateSignalPole reads this field on
     * neighbouring segments.
     */
    private int overlayType = 2;

    private boolean tramLane = false;
    private boolean showPolyline = false;

    /**
     * Holds float[] quad buffers from MeshDrawer. An empty list means "rebuild on next use", which
     * is why refreshConnections and updateCost clear it.
     */
    private final List polyline = new ArrayList();
    /**
     * When null, applyLinkKinds derives baseColor from the lane's vehicle types and connections.
     * Otherwise baseColor is this override.
     */
    private DrawContext.ColorStyle colorOverride = null;
    private DrawContext.ColorStyle baseColor = DrawContext.grayStyle;

    private boolean slotLeft = true;
    private boolean slotRight = true;
    private boolean useToggleController = false;
    private boolean autoMode = true;
    private boolean arrowLeft = false;
    private boolean arrowStraight = false;
    private boolean arrowRight = false;

    private boolean primaryOverlay = false;
    private boolean secondaryOverlay = false;

    /**
     * Fraction of the segment length where the direction arrow sits: 0.5 puts it at the middle.
     */
    private float arrowFraction = 0.5f;

    private int labelType = 0;
    /**
     * Passed to getPointAtDistance as a distance without being multiplied by the length, unlike
     * arrowFraction. copyFrom rescales it between segments of different length.
     */
    private float labelDistance = 0.1f;

    private String labelText = null;

    /**
     * Tints for the merge and lane icons in drawLabels. They are stored by id under two keys in
     * restore.
     */
    private DrawContext.ColorStyle startStyle = DrawContext.defaultStyle;
    private DrawContext.ColorStyle endStyle = DrawContext.yellowStyle;

    /**
     * Style code that setBorderStyle turns into borderRegion and borderColor. It is persisted on
     * its own so link can rebuild both.
     */
    private int borderStyle = 0;
    private TextureRegion borderRegion = GameAssets.getInstance().blankRegion;
    private DrawContext.ColorStyle borderColor = startStyle;

    private DrawContext.ColorStyle iconColor = startStyle;
    private DrawContext.ColorStyle arrowColor = startStyle;

    /**
     * Speed cap returned by getLimitCap. It starts from the PathType, is overwritten by link and
     * onSelect, and picks the speed icon in applyLabelType.
     */
    private int laneCapacity;

    public RoadPathActor(PathType pathType) {
        super(pathType);
        laneCapacity = pathType.getLaneCapacity();
        // getDrawWidth adds a border to this, so a width of 36 draws as 42 or 44.
        setWidth(36);
    }

    /**
     * A neighbour counts as reserved only if it implements Lockable and reports reserved. Any
     * other element is treated as not reserved.
     */
    private static boolean isReservedElement(PathElement element) {
        return element instanceof Lockable
                && ((Lockable) element).isReserved();
    }

    /**
     * Classifies each outgoing path at the end node as left, straight or right and tags it with
     * setIndex2 (1, 2 or 3). It then picks the matching arrow texture and places arrowPoint along
     * the lane.
     */
    private void updateDirectionArrows() {
        PathNode tail = getLastPoint();
        float baseAngle = RoadUtils.getNodeAngle(tail);

        boolean left = false;
        boolean right = false;
        boolean straight = false;

        for (int i = 0; i < tail.countOutgoing(); i++) {
            SwitchedPath sp = tail.getOutgoing(i);
            PathNode other = sp.getNode();
            PathElement edge = other.resolveSegment();
            // Signed shortest angle between this lane's end direction and the end direction of the
            // next segment. For example, a result of 1.0 rad is above 0.785, so that path is
            // tagged 3 and counted as a right turn.
            float rotation = GeometryUtils.shortestAngleRad(baseAngle, RoadUtils.getNodeAngle(edge.getLastPoint()));

            // within 45 degrees counts as straight ahead
            if (rotation < 0.7853982f && rotation > -0.7853982f) {
                sp.setIndex2(2);
                straight = true;
            } else if (rotation > 0.7853982f) {
                sp.setIndex2(3);
                right = true;
            } else if (rotation < -0.7853982f) {
                sp.setIndex2(1);
                left = true;
            }
        }

        directionRegion = pickDirectionRegion(left, right, straight);

        if (arrowPoint == null) {
            arrowPoint = new ArcPoint();
        }

        // Places the arrow at arrowFraction of the length. For example, 0.5 on a 40-unit lane puts
        // it 20 units along.
        RoadUtils.getPointAtDistance(this, arrowFraction * getLength(), -1f, arrowPoint);
    }

    /**
     * Chooses the texture in order of precedence: primaryOverlay, then secondaryOverlay, then the
     * arrow set. In manual mode the stored arrow flags replace the detected directions before the
     * set is chosen, so in auto mode the geometry decides.
     */
    private TextureRegion pickDirectionRegion(boolean left, boolean right, boolean straight) {
        GameAssets assets = GameAssets.getInstance();

        if (primaryOverlay) {
            return assets.overlayPrimary;
        }

        if (secondaryOverlay) {
            return assets.overlaySecondary;
        }

        if (!autoMode) {
            left = arrowLeft;
            straight = arrowStraight;
            right = arrowRight;
        }

        return useToggleController ? assets.toggleController.pick(left, straight, right) : assets.toggleDefault.pick(left, straight, right);
    }

    /**
     * Sets the pole flag on the node. It is true if any incoming segment has wires (type 1) or has
     * the default overlay with trams enabled. Otherwise outgoing segments are checked the same
     * way, and if none match the flag is false. The casts require the node to be a LampPoleSignal
     * and every neighbouring segment to be a RoadPathActor.
     */
    private void updateSignalPole(PathNode point) {
        boolean showPole;
        boolean notTrolley = false;

        for (int i = 0; i < point.countIncoming(); i++) {
            RoadPathActor incomingSeg = (RoadPathActor) point.getIncomingRef(i).getNode().resolveSegment();

            if (incomingSeg.overlayType == 2 && incomingSeg.isEnabledFor(VehicleSpawner.VehicleType.TRAM)) {
                notTrolley = true;
                break;
            }

            if (incomingSeg.overlayType == 1) {
                notTrolley = true;
                break;
            }
        }

        if (!notTrolley) {
            for (int i = 0; i < point.countOutgoing(); i++) {
                RoadPathActor outSeg = (RoadPathActor) point.getOutgoing(i).getNode().resolveSegment();

                if (outSeg.overlayType == 2 && outSeg.isEnabledFor(VehicleSpawner.VehicleType.TRAM)) {
                    showPole = true;
                    ((LampPoleSignal) point).setPoleFlag(showPole);
                    return;
                }

                if (outSeg.overlayType == 1) {
                    showPole = true;
                    ((LampPoleSignal) point).setPoleFlag(showPole);
                    return;
                }
            }
        }

        showPole = notTrolley;
        ((LampPoleSignal) point).setPoleFlag(showPole);
    }

    /*
     * The names the property editor and tool options use: arrows (position and colour), markings
     * (the label: type, text, distance and icon colour) and wires (the overlay type).
     */
    public float getArrowPosition() {
        return getArrowFraction();
    }

    public void setArrowPosition(float position) {
        setArrowFraction(position);
    }

    public DrawContext.ColorStyle getArrowStyle() {
        return getArrowColor();
    }

    public void setArrowStyle(DrawContext.ColorStyle style) {
        setArrowColor(style);
    }

    public int getMarking() {
        return getLabelType();
    }

    public String getMarkingText() {
        return getLabelText();
    }

    /**
     * Goes through applyLabelType, so the marker texture or multi-line layout is rebuilt together
     * with the stored type and text.
     */
    public void setMarking(int type, String text) {
        applyLabelType(type, text);
    }

    public float getMarkingPosition() {
        return getLabelDistance();
    }

    public void setMarkingPosition(float position) {
        setLabelDistance(position);
    }

    public DrawContext.ColorStyle getMarkingStyle() {
        return getIconColor();
    }

    public void setMarkingStyle(DrawContext.ColorStyle style) {
        setIconColor(style);
    }

    public int getWireMode() {
        return getOverlayType();
    }

    public void setWireMode(int mode) {
        setOverlayType(mode);
    }

    public int getWiresMode() {
        return getOverlayType();
    }

    public void setWiresMode(int mode) {
        setOverlayType(mode);
    }

    /**
     * @return true when the lane carries trolley wires (overlay type 1)
     */
    public boolean isTrolleyRoute() {
        return overlayType == 1;
    }

    /**
     * Does nothing for label type 0. Otherwise it positions labelPoint, and for type 6 it also
     * creates or updates the multi-line label and fits its font to the lane width.
     */
    private void updateLabelLayout() {
        if (labelType == 0) {
            return;
        }

        if (labelPoint == null) {
            labelPoint = new ArcPoint();
        }

        RoadUtils.getPointAtDistance(this, labelDistance, -1, labelPoint);

        if (labelType == 6) {
            MultiLinedLabel label = multiLabel;

            if (label == null) {
                label = multiLabel = new MultiLinedLabel(labelText, GameAssets.getInstance().labelFull);
                label.setAlignment(1); // centered
                label.setSize(getWidth(), getWidth());
            } else {
                label.setText(labelText);
            }

            // Reset font size to recalculate
            label.setPosition(-label.getWidth() / 2f, -label.getHeight() / 2f);
            // The scale is reset to 1 before layout so that getPrefWidth below measures the text
            // at natural size rather than at the previous scale.
            label.setFontScale(1f, 1f);
            label.layout();

            // general scaling
            float scale = Math.max(0.2f, (float) Math.floor(Math.min(2f, getWidth() / label.getPrefWidth() * 2.8f) * 2f) / 2f);
            // The horizontal scale is divided by 2.8, so the text is narrower than it is tall.
            label.setFontScale(scale / 2.8f, scale);
        }
    }

    /**
     * The buffers are built once and then reused until the list is emptied. The list is cleared
     * when the segment is relinked or its cost is updated, so geometry changes are rebuilt here.
     */
    private void buildPolyline() {
        if (!polyline.isEmpty()) {
            return;
        }

        // One quad for every three points: 10 points give 3 quads. With fewer than 3 points steps
        // is 0, nothing is added, and the list stays empty, so the method runs again on every
        // call.
        int steps = (int) Math.floor(getPointCount() / 3.f);

        tmpPoint.set(getFirstPoint());

        Vector2 point;
        ArcPoint arcPoint = tmpArc;
        float lastAngle = getStartOffset();
        float currentAngle;

        for (int i = 1; i <= steps; i++) {

            // The last step uses the exact end node and end offset so the strip finishes on the
            // node rather than on a sampled point.
            if (i == steps) {
                currentAngle = getEndOffset();
                point = getLastPoint();
            } else {
                float fraction = (float) i / steps;
                RoadUtils.getPointAtDistance(this, fraction * getLength(), -1, arcPoint);
                point = arcPoint.position;
                // The arc point's angle is in degrees, but fillJoinedSegment takes radians here,
                // as the start and end offsets do.
                currentAngle = (float) Math.toRadians(arcPoint.length);
            }

            float[] buffer = MeshDrawer.newQuadBuffer();

            MeshDrawer.fillJoinedSegment(Color.GREEN, tmpPoint, point, lastAngle, currentAngle, getDrawWidth(), GameAssets.getInstance().lineTexture,
                0f, buffer, 0f, 0f, 1f, true);

            polyline.add(buffer);
            // Carries this quad's end point over as the start of the next quad, so consecutive
            // quads join.
            tmpPoint.set(point);

            // The end angle becomes the next quad's start angle, so the joins share one angle.
            lastAngle = currentAngle;
        }

    }

    /**
     * Each point is told to update after the visibility change, so nodes that depend on this
     * segment can refresh.
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        for (int i = 0; i < getPointCount(); i++) {
            getPoint(i).onUpdate();
        }
    }

    @Override
    public void setEndColor(DrawContext.ColorStyle colorStyle) {
        this.endStyle = colorStyle;
    }

    @Override
    public boolean isReserved() {
        return slotRight;
    }

    @Override
    public void setReserved(boolean active) {
        this.slotLeft = active;
    }

    @Override
    public boolean isActive() {
        return autoMode;
    }

    @Override
    public void setActive(boolean active) {
        this.arrowLeft = active;
    }

    @Override
    public void refreshConnections(boolean activeUpdate) {
        // Clearing these first forces the overlay icon to be set again and the polyline to be
        // rebuilt lazily for the new connections.
        this.overlayRegion = null;
        polyline.clear();
        super.refreshConnections(activeUpdate);
    }

    /**
     * Recomputes the derived visual state from the two join kinds and the neighbours. The join
     * kinds arrive as normalStart and normalEnd. Kind 2 means a merge, and kind 1 at the start
     * means a lane change or single lane.
     */
    @Override
    protected void applyLinkKinds(int normalStart, int normalEnd) {
        int joinLeft = normalStart;
        int joinRight = normalEnd;

        iconAltColor = false;
        leftIcon = null;
        rightIcon = null;

        // A shared left neighbour is kept only if it is Lockable. Otherwise it is dropped and the
        // left join kind becomes 0, so no left icon is set.
        PathElement portal = RoadUtils.findSharedLeftAtPath(this);

        if (portal != null && !(portal instanceof Lockable)) {
            portal = null;
            joinLeft = 0;
        }

        PathElement portalRight = RoadUtils.findSharedRightAtPath(this);

        if (portalRight != null && !(portalRight instanceof Lockable)) {
            portalRight = null;
            joinRight = 0;
        }

        TextureRegion iconRegion;
        GameAssets assets = GameAssets.getInstance();

        // Icons that depend on a neighbour are set only when this segment owns its start and at
        // least one of the two segments is unlinked.
        if (portal != null && isOwnerAtStart() && (!isLinked() || !portal.isLinked())) {
            // Merge: both segments own their start and are the same class, or the neighbour is a
            // CyriNor. The icon is drawn in endStyle.
            if (joinLeft == 2 && portal.isOwnerAtStart()) {
                if (getClass() == portal.getClass() || portal instanceof CyriNor) {
                    leftIcon = assets.mergeIcon;
                    iconAltColor = true;
                }
            } else if (joinLeft == 1 && portal.isOwnerAtEnd()) {
                if (getClass() == portal.getClass()) {
                    if (isOpen() && isReservedElement(portal)) {
                        iconRegion = getLimitCap() >= LIMIT_LOW ? assets.laneIconFastA : assets.laneIconSlowA;
                    } else if (isOpen() && !isReservedElement(portal)) {
                        iconRegion = getLimitCap() >= LIMIT_LOW ? assets.laneIconFastB : assets.laneIconSlowB;
                    } else if (!isOpen() && isReservedElement(portal)) {
                        iconRegion = getLimitCap() >= LIMIT_LOW ? assets.laneIconFastC : assets.laneIconSlowC;
                    } else {
                        iconRegion = assets.laneIconDefault;
                    }
                } else {
                    iconRegion = assets.laneIconDefault;
                }
                leftIcon = iconRegion;
            }
        } else if (joinLeft == 1) {
            leftIcon = assets.laneIconSingle;
        }

        // The right cross icon needs a same-class or CyriNor neighbour that also owns its end, a
        // merge join kind, and at least one of the two unlinked.
        if (portalRight != null && isOwnerAtEnd() && portalRight.isOwnerAtEnd() && (!isLinked() || !portalRight.isLinked())
            && joinRight == 2 && (getClass() == portalRight.getClass() || portalRight instanceof CyriNor)) {
            rightIcon = assets.laneIconCross;
        }

        VehicleSpawner.VehicleType[] types = getLaneTypes();
        boolean[] flags = getLaneFlags();

        boolean hasBus = false;
        boolean hasAppropriatePathway = false;
        boolean hasTram = false;

        // Only types whose flag is enabled count. Each boolean latches once it is true. Tram sets
        // both hasBus and hasTram, and only normal traffic or truck sets hasAppropriatePathway.
        for (int i = 0; i < types.length; i++) {
            if (!flags[i]) {
                continue;
            }

            if (!hasBus) {
                hasBus = types[i] == VehicleSpawner.VehicleType.BUS || types[i] == VehicleSpawner.VehicleType.TRAM;
            }

            if (!hasAppropriatePathway) {
                hasAppropriatePathway = types[i] == VehicleSpawner.VehicleType.NORMAL_TRAFFIC || types[i] == VehicleSpawner.VehicleType.TRUCK;
            }

            if (!hasTram) {
                hasTram = types[i] == VehicleSpawner.VehicleType.TRAM;
            }
        }

        DrawContext.ColorStyle color = colorOverride;

        // Unconnected lanes only open to buses and trams are drawn red
        if (color == null) {
            if (hasBus && !hasAppropriatePathway && getConnections().isEmpty()) {
                color = DrawContext.redStyle;
            } else {
                color = DrawContext.grayStyle;
            }
        }

        baseColor = color;
        tramLane = hasTram;
        // Wire overlay 1 always shows the polyline. Overlay 2 shows it only on tram lanes, and any
        // other value never does.
        showPolyline = (overlayType == 2 && hasTram || overlayType == 1);

        // A node's pole is updated only by the segment it resolves to, so each node is handled
        // once rather than by every segment touching it.
        if (getFirstPoint().resolveSegment() == this) {
            updateSignalPole(getFirstPoint());
        }

        if (getLastPoint().resolveSegment() == this) {
            updateSignalPole(getLastPoint());
        }

        // These run last because they read state set above: arrows use the connections, and the
        // badge fallback depends on priority.
        refreshDirectionArrows();
        updateLabelLayout();
        updateActiveBadge();
    }

    @Override
    public void setHighlighted(boolean highlighted) {
        arrowRight = highlighted;
    }

    @Override
    public void setOpen2(boolean open) {
        slotRight = open;
    }

    @Override
    public boolean isJunction() {
        return true;
    }

    @Override
    public boolean isLocked2() {
        return arrowLeft;
    }

    @Override
    public boolean isCrossing() {
        return true;
    }

    @Override
    public boolean isPortal() {
        return true;
    }

    @Override
    public void setLocked2(boolean locked) {
        arrowStraight = locked;
    }

    /**
     * Copies every display setting from another RoadPathActor. The Badge instance and the texture
     * and style references are shared, not duplicated.
     */
    @Override
    public void copyFrom(PathElement e) {
        super.copyFrom(e);

        if (e instanceof RoadPathActor) {
            RoadPathActor source = (RoadPathActor) e;
            laneCapacity = source.laneCapacity;

            slotLeft = source.slotLeft;
            slotRight = source.slotRight;
            arrowFraction = source.arrowFraction;
            autoMode = source.autoMode;
            primaryOverlay = source.primaryOverlay;
            secondaryOverlay = source.secondaryOverlay;
            useToggleController = source.useToggleController;
            arrowLeft = source.arrowLeft;
            arrowStraight = source.arrowStraight;
            arrowRight = source.arrowRight;
            labelText = source.labelText;
            markerRegion = source.markerRegion;
            // Normalized positioning
            if (getPointCount() == 0) {
                // Scales the label distance by the ratio of the two lengths. For example, 10 on a
                // 50-unit source becomes 20 on a 100-unit target. If either segment has no points,
                // only the available length is applied.
                labelDistance = source.labelDistance / e.getLength();
            } else if (e.getPointCount() == 0) {
                labelDistance = source.labelDistance * getLength();
            } else {
                labelDistance = source.labelDistance / e.getLength() * getLength();
            }

            labelType = source.labelType;
            borderRegion = source.borderRegion;
            borderColor = source.borderColor;
            endStyle = source.endStyle;
            startStyle = source.startStyle;
            borderStyle = source.borderStyle;
            colorOverride = source.colorOverride;
            overlayType = source.overlayType;
            arrowColor = source.arrowColor;
            iconColor = source.iconColor;
            badge = source.badge;
        }
    }

    /**
     * Low-priority segments are drawn flat in light grey. Otherwise the handler underlay and the
     * owned start node are drawn, followed by the wire polyline in black, shifted 8 units down.
     */
    @Override
    public void drawJunction(DrawContext batch) {
        super.drawJunction(batch);
        int opacityZoom = TrafficSettings.getInstance().getZoomLevel();

        if (getPriority() >= opacityZoom - 1) {
            if (getHandler() != null) {
                getHandler().drawUnderlay(batch.getBatch(), 1f, batch);
            }

            if (getFirstPoint().resolveSegment() == this) {
                getFirstPoint().drawFront(batch, null);
            }
        }

        if (getPriority() < opacityZoom - 1) {
            batch.setTintedColor(GameAssets.grayLight);
            // drawEach is called with offset -2 for this flat pass.
            drawEach(GameAssets.getInstance().blankRegion, batch, 0f, -2f);
        } else {
            if (showPolyline) {
                buildPolyline();
                batch.getBatch().setColor(Color.BLACK);

                for (int i = 0; i < polyline.size(); i++) {
                    float[] buffer = (float[]) polyline.get(i);
                    MeshDrawer.drawVertices(batch.getBatch(), 0f, -8f, buffer, GameAssets.getInstance().lineTexture);
                }
            }
        }
    }

    @Override
    public void setSelected2(boolean selected) {
        primaryOverlay = selected;
    }

    @Override
    public int getBorderStyle() {
        return borderStyle;
    }

    /**
     * Tints the overlay icon black at low priority, otherwise with the derived baseColor.
     */
    @Override
    public void drawOverlay(DrawContext batch) {
        int viewMode = TrafficSettings.getInstance().getZoomLevel();

        if (getPriority() < viewMode - 1) {
            batch.getBatch().setColor(Color.BLACK);
        } else {
            int priority = getPriority();
            batch.applyStyle(baseColor);
        }

        super.drawRegion(GameAssets.getInstance().overlayIcon, batch);
    }

    /**
     * The threshold here is the zoom level itself, not zoom − 1 as in the other passes, so one
     * extra priority step is drawn plain. A badge replaces the border and is drawn in two layers:
     * the base region, then the alternate region along each edge.
     */
    @Override
    public void drawUnder(DrawContext batch) {
        int viewMode = TrafficSettings.getInstance().getZoomLevel();
        TextureRegion region;

        if (getPriority() < viewMode) {
            batch.setTintedColor(GameAssets.grayLight);
            region = GameAssets.getInstance().blankRegion;
        } else {
            Badge b = this.activeBadge;

            if (b != null) {
                batch.applyStyle(Badge.colorOf(b));
                drawRegion(Badge.regionOf(b), batch);
                batch.applyStyle(Badge.altColorOf(b));
                drawEach(Badge.altRegionOf(b), batch, 0f, -1.5f);
                return;
            }

            batch.applyStyle(borderColor);
            region = borderRegion;
        }

        drawRegion(region, batch);
    }

    @Override
    public boolean isHighlighted() {
        return useToggleController;
    }

    @Override
    public void drawLabels(DrawContext batch) {
        // Merge and lane icons and the overlay icon appear only while the segment is visible. The
        // tram overlay and what follows are drawn either way.
        if (getVisible()) {
            // Icon merge states
            if (leftIcon != null) {
                batch.applyStyle(iconAltColor ? endStyle : startStyle);
                super.drawRegion(leftIcon, batch);
            }

            if (rightIcon != null) {
                batch.applyStyle(endStyle);
                super.drawRegion(rightIcon, batch);
            }

            batch.applyDefaultStyle();
            super.drawRegion(overlayRegion, batch);
        }

        if (tramLane) {
            batch.applyDefaultStyle();
            super.drawRegion(GameAssets.getInstance().tramOverlay, batch);
        }

        if (getFirstPoint().resolveSegment() == this) {
            getFirstPoint().drawOverlay(batch, this);
        }

        if (directionRegion != null) {
            batch.applyStyle(arrowColor);

            // Draws the arrow centred on arrowPoint and rotated about its own centre by the lane
            // angle in degrees.
            batch.getBatch().draw(directionRegion, arrowPoint.position.x - directionRegion.getRegionWidth() / 2, arrowPoint.position.y - directionRegion.getRegionHeight() / 2,
                directionRegion.getRegionWidth() / 2, directionRegion.getRegionHeight() / 2, directionRegion.getRegionWidth(), directionRegion.getRegionHeight(), 1, 1, arrowPoint.length);
        }

        if (labelType != 0 && labelPoint != null) {
            batch.applyStyle(iconColor);

            if (labelType == 6) {
                // The batch transform is saved first and restored at the end, so later draws are
                // not translated and rotated along with the label.
                Matrix4 oldMatrix = tmpMatrix;
                Matrix4 labelMatrix = tmpMatrix2;

                multiLabel.setColor(batch.getBatch().getColor());
                oldMatrix.set(batch.getBatch().getTransformMatrix());

                labelMatrix.set(batch.getBatch().getTransformMatrix());
                labelMatrix.translate(labelPoint.position.x, labelPoint.position.y, 0);
                labelMatrix.rotate(0, 0, 1, 90 + labelPoint.length);
                batch.getBatch().setTransformMatrix(labelMatrix);

                // The text is drawn twice, half a unit apart horizontally, which thickens it. The
                // second moveBy returns the label to its original position.
                multiLabel.moveBy(-0.5f, 0f);
                multiLabel.draw(batch.getBatch(), 1f);
                multiLabel.moveBy(0.5f, 0f);
                multiLabel.draw(batch.getBatch(), 1f);

                batch.getBatch().setTransformMatrix(oldMatrix);
            } else {
                // The marker is rotated by 90 degrees plus the lane angle, the same rotation
                // applied to the multi-line label.
                batch.getBatch().draw(markerRegion, labelPoint.position.x - markerRegion.getRegionWidth() / 2, labelPoint.position.y - markerRegion.getRegionHeight() / 2,
                    markerRegion.getRegionWidth() / 2, markerRegion.getRegionHeight() / 2, markerRegion.getRegionWidth(), markerRegion.getRegionHeight(), 1, 1, 90 + labelPoint.length);
            }
        }

        int opacityZoom = TrafficSettings.getInstance().getZoomLevel();

        if (getPriority() >= opacityZoom - 1 && getHandler() != null) {
            getHandler().drawLabel(batch.getBatch(), 1f, batch);
        }
    }

    /**
     * Skipped entirely for low-priority segments. Otherwise the handler selection and the owned
     * start node's top layer are drawn.
     */
    @Override
    public void drawDebug(DrawContext batch) {
        int opacityZoom = TrafficSettings.getInstance().getZoomLevel();

        if (getPriority() < opacityZoom - 1) {
            return;
        }

        if (getHandler() != null) {
            getHandler().drawSelection(batch.getBatch(), 1f, batch);
        }

        if (getFirstPoint().resolveSegment() == this) {
            getFirstPoint().drawTop(batch, null);
        }
    }

    public DrawContext.ColorStyle getArrowColor() {
        return arrowColor;
    }

    /**
     * Each key falls back to the current field value, apart from the label type and colour ids,
     * which fall back to fixed defaults. The keys match the ones restore writes.
     */
    @Override
    public void link(StrictMap source, TypedMap p) {
        super.link(source, p);

        overlayType = p.getIntOr("ol", overlayType);
        useToggleController = p.getBoolean("ra", useToggleController);
        labelDistance = p.getFloatOr("is", labelDistance);
        arrowFraction = p.getFloatOr("as", arrowFraction);
        slotLeft = p.getBoolean("sl", slotLeft);
        slotRight = p.getBoolean("sr", slotRight);
        laneCapacity = p.getIntOr("s", laneCapacity);

        // one decimal digit per arrow flag, negative for automatic arrows
        int arrowFlags = p.getIntOr("ao", -1);

        // For example, 10101 decodes to left 1, straight 0, right 1, primary 0, secondary 1. In
        // auto mode the two overlay flags keep their previous values.
        if (arrowFlags < 0) {
            autoMode = true;
            arrowLeft = false;
            arrowRight = false;
            arrowStraight = false;
        } else {
            autoMode = false;
            arrowLeft = arrowFlags % 10 == 1;
            arrowStraight = arrowFlags % 100 / 10 == 1;
            arrowRight = arrowFlags % 1000 / 100 == 1;
            primaryOverlay = arrowFlags % 10000 / 1000 == 1;
            secondaryOverlay = arrowFlags / 10000 == 1;
        }

        String text = p.getString("it", labelText);
        labelText = text;

        // The text is decoded only when present, so a missing key keeps the previous text
        // unchanged.
        if (text != null) {
            labelText = GameMath.decodeProperty(text);
        }

        // Only the type is stored here. The marker texture is resolved later by applyLabelType,
        // which unlink and onSelect call.
        labelType = p.getIntOr("li", 0);

        DrawContext.ColorStyle[] styles = DrawContext.allStyles;
        startStyle = (DrawContext.ColorStyle) ColorEntry.findById(styles, p.getIntOr("smc", DEFAULT_START_COLOR));
        endStyle = (DrawContext.ColorStyle) ColorEntry.findById(styles, p.getIntOr("omc", DEFAULT_END_COLOR));
        setBorderStyle(p.getIntOr("blc", 0));

        int colorId = p.getIntOr("lc", -1);

        // Only ids above 0 set an override, so a missing key leaves any existing colorOverride in
        // place.
        if (colorId > 0) {
            setColor2(ColorEntry.findById(COLOR_STYLES, DrawContext.presetStyles, colorId));
        }

        iconColor = (DrawContext.ColorStyle) ColorEntry.findById(styles, p.getIntOr("icc", iconColor.getId()));
        arrowColor = (DrawContext.ColorStyle) ColorEntry.findById(styles, p.getIntOr("arc", arrowColor.getId()));

        int badgeId = p.getIntOr("bv", -1);

        // The badge is looked up by id in the catalog's junction array. A missing key keeps the
        // current badge.
        if (badgeId != -1) {
            badge = (Badge) GameMath.findByIdArray(Catalog.getInstance().junctions, badgeId);
        }
    }

    /**
     * Skipped for low-priority segments. Otherwise the handler overlay, the owned start node's
     * bottom layer and the polyline shadow are drawn.
     */
    @Override
    public void drawEdge(DrawContext batch) {
        int opacityZoom = TrafficSettings.getInstance().getZoomLevel();

        if (getPriority() < opacityZoom - 1) {
            return;
        }

        if (getHandler() != null) {
            getHandler().drawOverlay(batch.getBatch(), 1f, batch);
        }

        if (getFirstPoint().resolveSegment() == this) {
            getFirstPoint().drawBottom(batch, null);
        }

        // draw polyline
        if (showPolyline) {
            buildPolyline();

            batch.applyShadowColor();
            float scale = batch.getEnvironment().getScale();
            // The shadow is shifted along x by 8 units times the environment scale: 4 at scale
            // 0.5.
            float offset = 8f * scale;

            for (int i = 0; i < polyline.size(); i++) {
                float[] buffer = (float[]) polyline.get(i);
                MeshDrawer.drawVertices(batch.getBatch(), offset, 0f, buffer, GameAssets.getInstance().lineTexture);
            }
        }
    }

    public float getArrowFraction() {
        return arrowFraction;
    }

    /**
     * Clears the cached polyline after the base update, so the next draw rebuilds it.
     */
    @Override
    public void updateCost() {
        super.updateCost();
        polyline.clear();
    }

    public int getLabelType() {
        return labelType;
    }

    public String getLabelText() {
        return labelText;
    }

    public Badge getBadge() {
        return badge;
    }

    @Override
    public void restore(TypedMap p) {
        super.restore(p);

        p.putLogged("sl", slotLeft);
        p.putLogged("sr", slotRight);
        p.putLogged("s", laneCapacity);

        // Packs the arrow state as decimal digits, the inverse of link. For example, manual mode
        // with left and right gives 1 + 100 = 101, and auto mode gives -1.
        p.putLogged("ao", autoMode ? -1 : (arrowLeft ? 1 : 0) + (arrowStraight ? 10 : 0) + (arrowRight ? 100 : 0) + (primaryOverlay ? 1000 : 0) + (secondaryOverlay ? 10000 : 0));

        // putIfChanged gets the same defaults that link falls back to, so values at their default
        // round-trip unchanged.
        p.putIfChanged("li", labelType, 0);
        p.putIfChanged("smc", startStyle.getId(), DEFAULT_START_COLOR);
        p.putIfChanged("omc", endStyle.getId(), DEFAULT_END_COLOR);
        p.putIfChanged("blc", borderStyle, 0);

        if (colorOverride != null) {
            p.putLogged("lc", colorOverride.getId());
        }

        p.putLogged("is", labelDistance);
        p.putLogged("as", arrowFraction);
        p.putLogged("ra", useToggleController);

        if (labelText != null) {
            p.putLogged("it", GameMath.encodeProperty(labelText));
        }

        p.putIfChanged("ol", overlayType, 2);
        p.putLogged("icc", iconColor.getId());
        p.putLogged("arc", arrowColor.getId());

        if (badge != null) {
            p.putLogged("bv", badge.getId());
        }
    }

    @Override
    public void setVisible2(boolean visible) {
        secondaryOverlay = visible;
    }

    public DrawContext.ColorStyle getIconColor() {
        return iconColor;
    }

    public int getOverlayType() {
        return overlayType;
    }

    @Override
    public boolean isVisible() {
        return arrowRight;
    }

    /**
     * Offsets are measured from the end: as the offset grows, the slot index shrinks. For example,
     * length 100 with 4 quads and offset 75 gives slot (1 − 0.75) × 4 = 1. Offset 25 gives 3,
     * which takes the end branch.
     */
    public void samplePolyline(float offset, Vector2 point, Vector2 angle) {
        buildPolyline();

        // A poor simple approximation
        int slot = Math.max(0, (int) ((1f - offset / getLength()) * polyline.size()));

        if (slot >= polyline.size() - 1) {
            float[] buffer = (float[]) polyline.get(polyline.size() - 1);
            // The point is the midpoint of the coordinate pairs stored at indices 0–1 and 3–4 of
            // the last quad. The second output receives the end node's position, not an angle.
            point.set(buffer[0] + (buffer[3] - buffer[0]) / 2f, buffer[1] + (buffer[4] - buffer[1]) / 2f);
            angle.set(getLastPoint());
        } else {
            float[] buffer = (float[]) polyline.get(slot);
            point.set(buffer[0] + (buffer[3] - buffer[0]) / 2f, buffer[1] + (buffer[4] - buffer[1]) / 2f);

            buffer = (float[]) polyline.get(slot + 1);
            // The second output is also a point: the same midpoint taken from the next quad.
            angle.set(buffer[0] + (buffer[3] - buffer[0]) / 2f, buffer[1] + (buffer[4] - buffer[1]) / 2f);
        }
    }

    @Override
    public ColorEntry getColor() {
        return colorOverride;
    }

    @Override
    public boolean isOpen() {
        return slotLeft;
    }

    public float getLabelDistance() {
        return labelDistance;
    }

    @Override
    public void unlink(StrictMap p) {
        super.unlink(p);
        applyLabelType(labelType, labelText);
    }

    @Override
    public VehicleSpawner.VehicleType[] getLaneTypes() {
        return ALLOWED_TYPES;
    }

    public boolean isPolylineVisible() {
        return showPolyline;
    }

    public void setArrowColor(DrawContext.ColorStyle arrowColor) {
        this.arrowColor = arrowColor;
    }

    @Override
    public DrawContext.ColorStyle getEndColor() {
        return endStyle;
    }

    @Override
    public void setColor2(ColorEntry color) {
        this.colorOverride = (DrawContext.ColorStyle) color;
    }

    public void setArrowFraction(float arrowFraction) {
        this.arrowFraction = arrowFraction;
    }

    /**
     * An icon is set only when both the everything and roundabout flags are true, with highlight
     * choosing the on or off marker. Any other combination clears the icon.
     */
    public void updateOverlayRegion(boolean everything, boolean highlight, boolean roundabout) {
        TextureRegion icon = null;

        if (everything && roundabout) {
            GameAssets assets = GameAssets.getInstance();
            icon = highlight ? assets.markerOn : assets.markerOff;
        }

        overlayRegion = icon;
    }

    @Override
    public boolean isBlocked() {
        return arrowStraight;
    }

    /**
     * Stores the type and text, then resolves the marker texture. Type 6 lays out the multi-line
     * label and returns, and unknown types also return. In both cases the previous markerRegion is
     * kept.
     */
    public void applyLabelType(int labelType, String labelText) {
        TextureRegion label = null;
        this.labelText = labelText;
        this.labelType = labelType;

        switch (labelType) {
            case 0:
                break;
            case 1:

                // The speed table depends on the unit setting, and the icon index is the table
                // value divided by 5. For example, an entry of 50 picks speedIcons[10].
                if (GameSettings.getInstance().getKmh()) {
                    SpeedEntry e = SpeedEntry.nearestPrimary(laneCapacity);
                    label = GameAssets.getInstance().speedIcons[e.getWidth() / 5];
                } else {
                    SpeedEntry e = SpeedEntry.nearestSecondary(laneCapacity);
                    label = GameAssets.getInstance().speedIcons[e.getRange() / 5];
                }

                break;
            case 2:
                label = GameAssets.getInstance().truckIcon;
                break;
            case 3:
                label = GameAssets.getInstance().busIcon;
                break;
            case 4:
                label = GameAssets.getInstance().tramIcon;
                break;
            case 5:
                label = GameAssets.getInstance().trolleyIcon;
                break;
            case 6:
                // a separate mechanism
                updateLabelLayout();
                return;
            case 7:
                label = GameAssets.getInstance().trainIcon;
                break;
            case 8:
                label = GameAssets.getInstance().bikeIcon;
                break;
            default:
                return;
        }

        markerRegion = label;
    }

    @Override
    public DrawContext.ColorStyle getStartColor() {
        return startStyle;
    }

    /**
     * For example, width 36 gives 44 below the priority threshold and 42 otherwise.
     */
    @Override
    public int getDrawWidth() {
        int drawZoom = TrafficSettings.getInstance().getZoomLevel();

        // Use an extra border
        if (getPriority() < drawZoom - 1) {
            return getWidth() + 8;
        }

        return getWidth() + 6;
    }

    public void setBadge(Badge badge) {
        this.badge = badge;
    }

    public void setIconColor(DrawContext.ColorStyle iconColor) {
        this.iconColor = iconColor;
    }

    @Override
    public boolean isMarked() {
        return primaryOverlay;
    }

    public void setOverlayType(int overlayType) {
        this.overlayType = overlayType;
    }

    public void setLabelDistance(float labelDistance) {
        this.labelDistance = labelDistance;
    }

    @Override
    public void setStartColor(DrawContext.ColorStyle colorStyle) {
        this.startStyle = colorStyle;
    }

    /**
     * In auto mode, arrows appear only on lanes without connections whose end node leads to at
     * least one linked segment. Manual mode always lays them out.
     */
    public void refreshDirectionArrows() {
        directionRegion = null;

        if (autoMode) {
            if (getConnections().isEmpty()) {
                // Determine when to use direction arrows
                for (int i = 0; i < getLastPoint().countOutgoing(); i++) {
                    PathNode next = getLastPoint().getOutgoing(i).getNode();
                    if (next.resolveSegment().isLinked()) {
                        updateDirectionArrows();
                        break;
                    }
                }
            }
        } else {
            updateDirectionArrows();
        }
    }

    /**
     * Normal traffic gets a dedicated decoration set, and every other type uses the base
     * decorations.
     */
    @Override
    public RoadType[] getDecorations(VehicleSpawner.VehicleType type) {
        if (type == VehicleSpawner.VehicleType.NORMAL_TRAFFIC) {
            return GameAssets.getInstance().normalTrafficDecorations;
        }

        return super.getDecorations(type);
    }

    /**
     * With no explicit badge, a segment whose priority is above the zoom level falls back to the
     * first junction badge in the catalog. Otherwise activeBadge is null and drawUnder draws the
     * border.
     */
    public void updateActiveBadge() {
        Badge b = this.badge;

        if (b == null) {
            if (getPriority() > TrafficSettings.getInstance().getZoomLevel()) {
                b = Catalog.getInstance().junctions[0];
            }
        }

        this.activeBadge = b;
    }

    @Override
    public void setMarked(boolean markedAsFirst) {
        this.useToggleController = markedAsFirst;
    }

    @Override
    public int getLimitCap() {
        return laneCapacity;
    }

    @Override
    public boolean isPassable() {
        return secondaryOverlay;
    }

    @Override
    public void onSelect(int centi_km_h) {
        // After storing the new cap, the label is re-resolved so a speed-limit marker (type 1)
        // shows the matching icon.
        laneCapacity = centi_km_h;
        applyLabelType(labelType, labelText);
    }

    @Override
    public void setPassable(boolean on) {
        this.autoMode = on;
    }

    /**
     * Codes 2 to 5 pick a type icon in the default colour, and 0 or any unknown code gives a blank
     * border. Codes 6 and 7 and code 1 use yellow. Code 8 clears the region and leaves borderColor
     * as it was.
     */
    @Override
    public void setBorderStyle(int style) {
        this.borderStyle = style;
        TextureRegion region;

        switch (style) {
            default:
            case 0:
                // No border;
                region = GameAssets.getInstance().blankRegion;
                this.borderRegion = region;
                this.borderColor = DrawContext.defaultStyle;
                break;
            case 2:
                region = GameAssets.getInstance().typeIconA;
                break;
            case 3:
               region = GameAssets.getInstance().typeIconB;
                break;
             case 4:
                 region = GameAssets.getInstance().typeIconC;
                 break;
             case 5:
                 region = GameAssets.getInstance().typeIconD;
                 break;
            case 6:
                this.borderRegion = GameAssets.getInstance().typeIconC;
                this.borderColor = DrawContext.yellowStyle;
                return;
            case 7:
                this.borderRegion = GameAssets.getInstance().typeIconD;
                this.borderColor = DrawContext.yellowStyle;
                return;
            case 8:
                this.borderRegion = null;
                return;
            case 1:

                this.borderRegion = GameAssets.getInstance().blankRegion;
                this.borderColor = DrawContext.yellowStyle;
                return;
        }

        this.borderRegion = region;
        this.borderColor = DrawContext.defaultStyle;
    }

    @Override
    public boolean hasPolyline() {
        return isPolylineVisible();
    }

    /**
     * Junction badge looked up by id in the catalog. drawUnder draws region in color and then
     * altRegion in altColor along each edge. The icon image is shown at twice its size.
     */
    public static class Badge implements Identifiable {

        private final int id;
        private final Image image;
        private final TextureRegion region;
        private final TextureRegion altRegion;
        private final DrawContext.ColorStyle color;
        private final DrawContext.ColorStyle altColor;

        public Badge(int id, TextureRegion iconRegion, TextureRegion baseRegion, DrawContext.ColorStyle color, TextureRegion altRegion, DrawContext.ColorStyle altColor) {
            this.id = id;
            image = new Image(iconRegion);
            image.setScale(2);

            this.region = baseRegion;
            this.altRegion = altRegion;
            this.color = color;
            this.altColor = altColor;
        }

        /**
         * Package-level accessors read by drawUnder for the two drawing layers.
         */
        static TextureRegion regionOf(Badge b) {
            return b.region;
        }

        static DrawContext.ColorStyle colorOf(Badge b) {
            return b.color;
        }

        static TextureRegion altRegionOf(Badge b) {
            return b.altRegion;
        }

        static DrawContext.ColorStyle altColorOf(Badge b) {
            return b.altColor;
        }

        public Image getImage() {
            return image;
        }

        @Override
        public int getId() {
            return id;
        }
    }
}
