/*
 * Runs the interactive tool for drawing new roads and reshaping existing ones on the traffic map.
 * Taps move a stage counter forward. Stage 0 places or attaches the start. Stage 1 places the
 * middle control handle, and with the straight tool also the end. Stage 2 places the end. Stage 3
 * is an editable preview whose three handles can be dragged. After each change, recomputePath
 * re-anchors the ends, builds a PathEdgeState and a preview PathElement, and renderLayer draws
 * that preview green or red according to canCommitPath; the info panel's primary action then
 * builds the real road through commitPath. Opening the state with a RoadSelection removes that
 * road and puts it straight into stage 3, keeping a saved copy that restoreState rebuilds when the
 * edit is cancelled or the state is left. The anonymous handles' reset methods read and change the
 * shared targets, headings, layer values and flags, so handles are reset after targets change and
 * before the path is rebuilt.
 */
package se.nornevan.software.trafficbuilder.controlled.state.ingame.sub;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.async.AsyncExecutor;

import java.util.ArrayList;
import java.util.List;

import app.assets.GameAssets;
import app.audio.SoundManager;
import app.dialog.ColorPickerPanel;
import app.ingame.MeshDrawer;
import app.roads.util.PathEdgeState;
import app.roads.util.RoadUtils;
import app.traffic.DrawContext;
import app.traffic.TrafficModel;
import app.trafficlight.GeometryUtils;
import app.trafficlight.MapEntity;
import app.trafficlight.MoveableEntity;
import app.ui.hud.DistanceOverlay;
import app.ui.hud.SignalControlPanel;
import ingame.input.IngameInputHandler;
import norverix.Strings;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.support.RouteRebuilder;
import se.nornevan.software.trafficbuilder.model.extra.RenderCache;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.pathing.RoadSegment;
import se.nornevan.software.trafficbuilder.model.pathing.PathType;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;
import se.nornevan.software.trafficbuilder.view.ingame.option.ToolOptionsPanel;

public class RoadBuildState extends IngameInputHandler {

    private static final Color guideColor = Color.BLUE;

    /**
     * Placement step: -1 until the first onEnter, 0 waiting for the start tap, 1 for the middle
     * handle, 2 for the end, 3 once both ends exist and the preview can be dragged; resetEditor
     * returns it to 0.
     */
    private int stage = -1;
    /**
     * Layer values of the two ends, taken from the render state's layer count on a tap or from an
     * anchor node's getRotationLength; resolve*Target compares anchors against them and the info
     * panel is given their difference.
     */
    private int endDistance, startDistance;

    /**
     * Draggable start handle. It always sits on the start position, and it is in the model's
     * entity list only while the start is free, so anchor searches cannot find it while it is
     * attached.
     */
    private MapEntity startHandleProxy;
    /**
     * Scratch MoveableEntity that resolveStartTarget fills with the start position when the path
     * must be built from a bare point instead of the anchor itself.
     */
    private MapEntity startProxy;
    /**
     * What the start is attached to: a PathNode, a ParentOffsetVector, or startHandleProxy itself
     * when free; null after resetFlags until a start is placed.
     */
    private MapEntity startTarget;

    /**
     * Middle control handle for curved paths; its reset also decides autoCurve and refills the
     * guide-line buffers.
     */
    private MapEntity previewHandle;

    /**
     * End counterparts of the three start fields above, used the same way by setEndTarget and
     * resolveEndTarget.
     */
    private MapEntity endHandleProxy;
    private MapEntity endProxy;
    private MapEntity endTarget;

    /**
     * Handle picked by onTouchStart in stage 3, or the edited end chosen in onEnter; while it is
     * non-null, drags move it and pan leaves the view alone.
     */
    private MapEntity draggedTarget;

    /**
     * The three draggable handles. Touch picking searches only these, and anchor searches exclude
     * them, so a handle never attaches to another handle.
     */
    private final MapEntity[] handleTargets;

    /**
     * editedRoad is the road being reshaped, set from a RoadSelection and null while drawing a new
     * road; newRoad is the preview element that each recomputePath rebuilds and renderLayer draws.
     */
    private se.nornevan.software.trafficbuilder.model.pathing.base.PathElement editedRoad, newRoad;

    /**
     * Vertex buffers that MeshDrawer.fillLine fills in the handles' reset methods with the guide
     * line from each end handle to previewHandle; renderLayer draws them with drawVerticesTexture.
     */
    private float[] startTint, endTint;

    private se.nornevan.software.trafficbuilder.view.ingame.LaneToolbar hud;
    /**
     * Overlay added to the model's renderables in onEnter; the end of recomputePath chooses
     * whether it shows a straight preview, a curved one or nothing.
     */
    private final DistanceOverlay roadRenderer;

    /**
     * Recomputed by every previewHandle.reset. It turns false only when both ends have headings
     * (or the path is blocked) and isReflexTurn rejects the handle for a directional type; false
     * makes recomputePath swap the spline for a cubic curve.
     */
    private boolean autoCurve;
    /**
     * True when the last built path reports a segment; previewHandle.reset then recentres the
     * handle between the two end handles.
     */
    private boolean blocked;

    /**
     * Unit headings at each end, filled by setStartTarget and setEndTarget from the anchor's node
     * angle; the two Has flags say whether each heading applies.
     */
    private final Vector2  startDirection, endDirection;
    private boolean startHasDirection, endHasDirection;

    /**
     * previousMode is the mode the current path is built with; recomputePath copies tool into it
     * first, unless a curved build has already been chosen for the current path.
     */
    private int tool, previousMode;
    /**
     * Lane type being drawn. It decides directionality, which segments an end may connect to and,
     * through its controller, the turn radius.
     */
    private PathType pathType;
    /**
     * Path geometry from the last recomputePath; null after a commit and on entering, so code that
     * reads it relies on the stage having reached 3.
     */
    private PathEdgeState currentPath;

    /**
     * ParentOffsetVector handles this state added to the model's entities; onLeave removes them
     * all again.
     */
    private final List extraHandles;

    /**
     * Created anew in each onEnter; every valid preview is passed to its rebuild.
     */
    private RouteRebuilder support;

    /**
     * Render hook whose onTouchUp(DrawContext) draws the preview road and guide lines.
     */
    private TrafficElement renderLayer;

    /**
     * updating stops recomputePath from re-entering itself through setStartTarget or setEndTarget
     * and then updateInfoPanel; routeReplaced marks that the spline was swapped for a cubic curve;
     * skipOptions suppresses showing and hiding the options panel.
     */
    private boolean updating, routeReplaced, skipOptions;
    private ToolOptionsPanel optionsPanel;
    /**
     * Set from pathType's controller by resetFlags and onEnter; offset handles sit half of the
     * segment width plus this radius away from their node.
     */
    private int turnRadius;

    /**
     * Panel placed near the end handle, carrying the commit and cancel actions and the path's fail
     * message; costPanel shows the current layer index.
     */
    private SignalControlPanel pathInfo;
    private se.nornevan.software.trafficbuilder.view.ingame.LayerEditorView costPanel;

    private SignalControlPanel.Listener infoListener;
    private ToolOptionsPanel.ToolOptionsHandler optionsListener;

    /**
     * Ends of the edited road that had more than one connection; restoreState reattaches to them,
     * and uses the free handles for ends that had only one.
     */
    private se.nornevan.software.trafficbuilder.model.pathing.base.PathNode startAnchor;
    private se.nornevan.software.trafficbuilder.model.pathing.base.PathNode endAnchor;

    /**
     * Handed to RouteRebuilder in each onEnter.
     */
    private final AsyncExecutor executor;

    /**
     * Snapshot of the edited road's end positions and path, taken in onEnter so restoreState can
     * rebuild the road unchanged.
     */
    private final Vector2 savedStart;
    private final Vector2 savedEnd;
    private final PathEdgeState savedPath;

    /**
     * Builds the handles, render hook and listeners once. They are inner classes that read and
     * write this state's fields, so all of them share one set of targets, flags and stage.
     */
    public RoadBuildState(se.nornevan.software.trafficbuilder.view.ingame.DebugInfoPanel view, TrafficModel owner, AsyncExecutor executor) {
        super(view, owner);
        this.executor = executor;

        // One buffer per guide line, reused for every redraw.
        this.startTint = MeshDrawer.newBatchBuffer();
        this.endTint = MeshDrawer.newBatchBuffer();

        this.savedStart = new Vector2();
        this.savedEnd = new Vector2();
        this.savedPath = new PathEdgeState();

        this.handleTargets = new MapEntity[3];
        this.extraHandles = new ArrayList<>();

        this.roadRenderer = new DistanceOverlay();

        this.startDirection = new Vector2();
        this.startHasDirection = false;

        this.endDirection = new Vector2();
        this.endHasDirection = false;

        this.autoCurve = true;
        this.blocked = false;

        this.pathType = PathType.TRAFFIC_LANE;

        // Starting tool 2 makes canTap send taps to handleTapAt instead of onPlacePoint until
        // another tool is chosen.
        this.tool = 2;
        // Scratch entities returned by resolveStartTarget and resolveEndTarget; they are never
        // added to the model.
        this.startProxy = new MoveableEntity();
        this.endProxy = new MoveableEntity();

        this.routeReplaced = false;
        this.skipOptions = false;

        this.previewHandle = new MapEntity() {

            private static final long serialVersionUID = -8144648840971975162L;

            @Override
            public int          getLayerMask            () {                                                    return 5;            }
            // While this returns false, which happens when both ends carry a heading,
            // onTouchDragged ignores drags on this handle.
            @Override
            public boolean      isMoveable              () {                                                    return !startHasDirection || !endHasDirection;            }

            @Override
            public void         drawShadow              (DrawContext g) {
                // The shadow shows under the same conditions as the guide lines that renderLayer
                // draws.
                if (RoadBuildState.this.canShowPreview()) {
                    super.drawShadow(g);
                }
            }

            @Override
            public void         reset                   () {
                // Recentres the handle between the two end handles first; ends at (0,0) and (10,4)
                // would put it at (5,2).
                if (RoadBuildState.this.blocked) {
                    this.set(GeometryUtils.midpoint(startHandleProxy, endHandleProxy));
                }

                RoadBuildState.this.autoCurve = true;
                // With both headings fixed, or when blocked, the handle goes where the two heading
                // lines meet and autoCurve is decided: true when they meet ahead of both ends or for
                // any non-directional path type. Otherwise the handle is pulled onto the heading
                // line of whichever end has one.
                if ((RoadBuildState.this.startHasDirection && RoadBuildState.this.endHasDirection) || RoadBuildState.this.blocked) {
                    // endNode and focalEnd tell whether the start and the end target are
                    // PathNodes; isReflexTurn gets them along with both headings and targets.
                    boolean endNode = RoadBuildState.this.startTarget instanceof se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
                    boolean focalEnd = RoadBuildState.this.endTarget instanceof se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

                    RoadBuildState.this.autoCurve = GeometryUtils.isReflexTurn(this, RoadBuildState.this.startDirection, RoadBuildState.this.startTarget, endNode, RoadBuildState.this.endDirection, RoadBuildState.this.endTarget, focalEnd)
                            || !RoadBuildState.this.pathType.isDirectional();
                } else {
                    if (RoadBuildState.this.startHasDirection)
                        GeometryUtils.snapToLine(this, RoadBuildState.this.startDirection, RoadBuildState.this.startTarget, RoadBuildState.this.startTarget instanceof se.nornevan.software.trafficbuilder.model.pathing.base.PathNode);

                    if (RoadBuildState.this.endHasDirection)
                        GeometryUtils.snapToLine(this, RoadBuildState.this.endDirection, RoadBuildState.this.endTarget, RoadBuildState.this.endTarget instanceof se.nornevan.software.trafficbuilder.model.pathing.base.PathNode);
                }

                // In stage 2 only a start handle exists, so only startTint is filled; stage 3
                // fills endTint as well. The labels are moved afterwards so the panel does not
                // cover the handle.
                switch (RoadBuildState.this.stage) {
                    case 3: MeshDrawer.fillLine(guideColor, endHandleProxy.x, endHandleProxy.y, this.x, this.y, 2.0f, GameAssets.getInstance().knobRegion, endTint);						// Falling through to draw the start guide too
                    case 2:	MeshDrawer.fillLine(guideColor, startHandleProxy.x, startHandleProxy.y, this.x, this.y, 2.0f, GameAssets.getInstance().knobRegion, startTint);
                        RoadBuildState.this.positionInfoLabels();

                    default:break;
                }
            }
        };

        this.endHandleProxy = new MapEntity() {

            private static final long serialVersionUID = 432031570416929921L;

            @Override
            public int       getLayerMask   () {                                                                    return 5;                                }

            @Override
            public boolean   isMoveable     () {                                                                    return true;                        }        // Always drag the handle

            @Override
            public void      reset          () {

                // End guides exist only in stage 3, when an end handle has been placed.
                if (RoadBuildState.this.stage == 3) {
                    // Snap onto the start direction when only the start is attached
                    if (RoadBuildState.this.startHasDirection && RoadBuildState.this.previousMode == 0
                            && RoadBuildState.this.startTarget != startHandleProxy && RoadBuildState.this.endTarget == endHandleProxy) {
                        GeometryUtils.snapToLine(this, RoadBuildState.this.startDirection, RoadBuildState.this.startTarget, RoadBuildState.this.startTarget instanceof se.nornevan.software.trafficbuilder.model.pathing.base.PathNode);
                    }

                    // Refills endTint with the line from this handle to the middle handle, for
                    // renderLayer to draw.
                    MeshDrawer.fillLine(guideColor, endHandleProxy.x, endHandleProxy.y, previewHandle.x, previewHandle.y, 2.0f, GameAssets.getInstance().knobRegion, endTint);
                    RoadBuildState.this.positionInfoLabels();
                }
            }

        };

        this.startHandleProxy = new MapEntity() {

            private static final long serialVersionUID = 432031570416929921L;

            @Override
            public int       getLayerMask   () {                                                                    return 5;                        }
            @Override
            public boolean   isMoveable     () {                                                                    return true;                                    }

            @Override
            public void      reset          () {

                // In stage 2 a start handle and a middle handle already exist, so the start guide
                // is drawn from then on.
                if (RoadBuildState.this.stage >= 2) {
                    // Snap onto the end direction when only the end is attached
                    if (RoadBuildState.this.endHasDirection && RoadBuildState.this.previousMode == 0
                            && RoadBuildState.this.endTarget != endHandleProxy && RoadBuildState.this.startTarget == startHandleProxy) {
                        GeometryUtils.snapToLine(this, RoadBuildState.this.endDirection, RoadBuildState.this.endTarget, RoadBuildState.this.endTarget instanceof se.nornevan.software.trafficbuilder.model.pathing.base.PathNode);
                    }

                    // Refills startTint with the line from this handle to the middle handle.
                    MeshDrawer.fillLine(guideColor, startHandleProxy.x, startHandleProxy.y, previewHandle.x, previewHandle.y, 2.0f, GameAssets.getInstance().knobRegion, startTint);
                    RoadBuildState.this.positionInfoLabels();
                }
            }
        };

        // Passed to the model's renderables; its only drawing happens in onTouchUp(DrawContext),
        // and the other callbacks do nothing.
        this.renderLayer = new TrafficElement(null) {

            private static final long serialVersionUID = -6907222317308674395L;

            @Override
            public void      updateOnScreen   (float x, float y, float x1, float y1) {                            }

            @Override
            public void      setPlaying       (boolean dragging) {                                                    }

            public void      advance          (float delta) {                                                        }

            // Draws by stage: stage 3 draws the preview road and both guides, stage 2 only the
            // start guide, other stages nothing.
            @Override
            public void      onTouchUp        (DrawContext context) {
                switch (RoadBuildState.this.stage) {
                    // The road is drawn only once there is a path and a preview, and while the two
                    // ends are at least 0.1 apart.
                    case 3:		if (RoadBuildState.this.currentPath != null && RoadBuildState.this.newRoad != null && !GeometryUtils.isNear(RoadBuildState.this.startTarget, RoadBuildState.this.endTarget, 0.1f)) {
                        // The base colour is saved and put back afterwards so the green or red
                        // tint does not reach later drawing.
                        final Color bak = context.getBaseColor();
                        // Green when canCommitPath would accept the path, red otherwise.
                        context.setBaseColor(RoadBuildState.this.canCommitPath() ? Color.GREEN : Color.RED);
                        RoadBuildState.this.newRoad.drawUnder(context);
                        RoadBuildState.this.newRoad.drawOverlay(context);
                        RoadBuildState.this.newRoad.drawLabels(context);
                        context.getBatch().setColor(0.0f, 0.0f, 1.0f, 1.0f);

                        // The marker region is chosen by the preview model's isOneWay.
                        if (RoadBuildState.this.newRoad.getModel().isOneWay()) {
                            RoadBuildState.this.newRoad.drawRegion(GameAssets.getInstance().validMarker, context);
                        }
                        else {
                            RoadBuildState.this.newRoad.drawRegion(GameAssets.getInstance().invalidMarker, context);
                        }

                        context.setBaseColor(bak);
                    }

                        // Guides are drawn only while canShowPreview holds, the same test the
                        // middle handle's shadow uses.
                        if (RoadBuildState.this.canShowPreview()) MeshDrawer.drawVerticesTexture     (context.getBatch(), endTint, GameAssets.getInstance().knobRegion);
                        // Falling through
                    case 2: if (RoadBuildState.this.canShowPreview()) MeshDrawer.drawVerticesTexture     (context.getBatch(), startTint, GameAssets.getInstance().knobRegion);

                    default:break;
                }
            }
        };

        // Index 0 is previewHandle; onTouchStart excludes it by reference outside curved mode.
        this.handleTargets[0] = this.previewHandle;
        this.handleTargets[1] = this.endHandleProxy;
        this.handleTargets[2] = this.startHandleProxy;

        this.infoListener = new SignalControlPanel.Listener() {

            @Override
            public void onPrimary() {
                // commitPath resets the editor whether or not a road was built.
                RoadBuildState.this.commitPath(RoadBuildState.this.currentPath);
                // editedRoad is cleared so that a later restoreState, such as the one onLeave
                // runs, resets the editor instead of rebuilding the saved road over the committed
                // one.
                if (RoadBuildState.this.editedRoad != null) {
                    RoadBuildState.this.editedRoad = null;
                    RoadBuildState.this.requestBack();
                }
            }

            @Override
            public void onSecondary() {
                // Read before restoreState, which clears editedRoad.
                final boolean wasEditing = RoadBuildState.this.editedRoad != null;
                RoadBuildState.this.restoreState();
                if (wasEditing) {
                    RoadBuildState.this.requestBack();
                }
            }

            @Override
            public void onDirectionSelected(int dir) {
                // The end layer becomes the start layer plus dir, so updateInfoPanel gives
                // setLightState dir back; start 2 with dir -1 gives end layer 1. The map then
                // shows that layer.
                RoadBuildState.this.endDistance = RoadBuildState.this.startDistance + dir;
                RoadBuildState.this.view.getMap().getRenderState().setLayerCount(RoadBuildState.this.endDistance);
                RoadBuildState.this.updateInfoPanel();
            }
        };

        this.optionsListener = new ToolOptionsPanel.ToolOptionsHandler() {

            @Override
            public void         apply                   (ColorPickerPanel.ColorListener listener) {
                RoadBuildState.this.openWith(ConnectorSelectState.class, listener);
            }

            @Override
            public void         setNodeType             (VehicleSpawner.VehicleType type) {
                // The chosen vehicle type is stored on the map's render state.
                RoadBuildState.this.view.getMap().getRenderState().setOverrideType(type);
            }

            @Override
            public void setCurved                () {
                selectMode(1);
            }

            @Override
            public void setStraight              () {
                selectMode(0);
            }

            @Override
            public void setLaneType              (PathType type) {
                // Nothing happens when the same type is picked again.
                if (RoadBuildState.this.pathType != type) {
                    RoadBuildState.this.pathType = type;
                    RoadBuildState.this.refreshOptions();

                    // resetEditor runs resetFlags, which reads the new type's turn radius; it has
                    // to run before the loop so the offsets below use that radius.
                    RoadBuildState.this.resetEditor();
                    // Every node's offset handles are moved to match the new radius.
                    for (int i = 0; i < RoadBuildState.this.owner.getNodes().size(); i++) {
                        final se.nornevan.software.trafficbuilder.model.pathing.base.PathNode node = (se.nornevan.software.trafficbuilder.model.pathing.base.PathNode) RoadBuildState.this.owner.getNodes().get(i);
                        RoadBuildState.this.updateHandleCurves(node);
                    }
                }
            }

            @Override
            public void showRestrictions         () {
                selectMode(4);
            }

            @Override
            public void setSegment               () {
                selectMode(3);
            }

            @Override
            public void setNode                  () {
                selectMode(2);
            }

            private void selectMode(int mode) {

                // Don't rebuild if the current mode is the same
                if (RoadBuildState.this.tool != mode) {
                    RoadBuildState.this.tool = mode;
                    // refreshOptions copies the new tool into previousMode and updates the panel;
                    // resetEditor drops any half-drawn road.
                    RoadBuildState.this.refreshOptions();

                    RoadBuildState.this.resetEditor();
                }
            }
        };
    }

    /**
     * Moves a major node's existing offset handles to half of the segment width plus turnRadius;
     * width 10 and radius 6 give 8. No handles are created here, unlike in ensureEndHandles.
     */
    private void updateHandleCurves(se.nornevan.software.trafficbuilder.model.pathing.base.PathNode node) {
        if (node.isMajorNode()) {
            if (node.getPrevious() instanceof se.nornevan.software.trafficbuilder.model.pathing.ParentOffsetVector) {
                ((se.nornevan.software.trafficbuilder.model.pathing.ParentOffsetVector)node.getPrevious()).offsetFromParent((node.resolveSegment().getWidth() + this.turnRadius) / 2);
            }

            if (node.getNext() instanceof se.nornevan.software.trafficbuilder.model.pathing.ParentOffsetVector) {
                ((se.nornevan.software.trafficbuilder.model.pathing.ParentOffsetVector) node.getNext()).offsetFromParent((node.resolveSegment().getWidth() + this.turnRadius) / 2);
            }
        }
    }

    /**
     * Rebuilds the preview from the current targets: it re-anchors the ends in stage 3, builds a
     * straight, spline or cubic path, checks the connections, creates newRoad and picks the
     * overlay. Many setters call it, so it has to tolerate being called with targets missing.
     */
    private void recomputePath() {
        // Calls that arrive while stage 3 re-anchoring is running through setStartTarget or
        // setEndTarget return here.
        if (this.updating) return;

        if (this.previousMode != 1) this.previousMode = this.tool;

        // Null only while a target is unset, because resolve*Target passes a null target through.
        MapEntity start = this.resolveStartTarget();
        MapEntity end = this.resolveEndTarget();


        if (start == null || end == null) {
            // Both ends are needed to build a path
            return;
        }

        this.updating = true;
        // Only in stage 3 are the ends re-anchored, to whatever node or offset handle lies within
        // 5 units on each end's own layer.
        if (this.stage == 3) {
            // The render state's layer count is switched to each end's layer for its search and
            // put back afterwards.
            int prevLayer = this.view.getMap().getRenderState().getLayerCount();

            {
                this.view.getMap().getRenderState().setLayerCount(this.startDistance);
                // The proxy is taken out of the entity list so the search cannot return it;
                // handleTargets keeps the other handles out too.
                this.owner.getEntities().remove(this.startHandleProxy);
                MapEntity anchor = this.findNearestUnlisted(this.startHandleProxy.x, this.startHandleProxy.y, this.owner.getEntities(), 5, this.view.getMap().getRenderState(), this.handleTargets);
                // Anything other than a node or offset handle leaves the end free, and the proxy
                // goes back into the entity list.
                if (!(anchor instanceof se.nornevan.software.trafficbuilder.model.pathing.base.PathNode) && !(anchor instanceof se.nornevan.software.trafficbuilder.model.pathing.ParentOffsetVector)) {
                    this.owner.getEntities().add(this.startHandleProxy);
                    anchor = this.startHandleProxy;
                }
                // setStartTarget ends in updateInfoPanel and recomputePath, which the updating
                // flag turns away here.
                this.setStartTarget(anchor);
            }

            {
                this.view.getMap().getRenderState().setLayerCount(this.endDistance);
                this.owner.getEntities().remove(this.endHandleProxy);
                MapEntity anchor = this.findNearestUnlisted(this.endHandleProxy.x, this.endHandleProxy.y, this.owner.getEntities(), 5, this.view.getMap().getRenderState(), this.handleTargets);
                if (!(anchor instanceof se.nornevan.software.trafficbuilder.model.pathing.base.PathNode) && !(anchor instanceof se.nornevan.software.trafficbuilder.model.pathing.ParentOffsetVector)) {
                    this.owner.getEntities().add(this.endHandleProxy);
                    anchor = this.endHandleProxy;
                }
                this.setEndTarget(anchor);
            }

            // Handles are reset only after both ends are settled so snapping and guides use the
            // final targets; the targets are then resolved again because re-anchoring may have
            // changed them.
            this.endHandleProxy.reset();
            this.previewHandle.reset();
            this.startHandleProxy.reset();

            start = this.resolveStartTarget();
            end = this.resolveEndTarget();

            this.view.getMap().getRenderState().setLayerCount(prevLayer);
        }

        // Cleared before building because from here on no target changes.
        this.updating = false;
        this.routeReplaced = false;
        // previousMode 0 builds the path from the two ends alone; previewHandle is not used.
        if (this.previousMode == 0) {
            this.currentPath = RoadUtils.createQuadraticCurve(start, end, this.turnRadius, 0.0f, 0.0f, this.startDistance, this.endDistance);
        }
        else {
            this.currentPath = RoadUtils.createSplineCurve(start, this.previewHandle, end, this.turnRadius, 0.0f, 0.0f, this.startDistance, this.endDistance);
            this.currentPath.setControlPoint(this.previewHandle);
            this.currentPath.setSettings(this.pathType);
            // blocked is updated before the reset so the handle is recentred when the spline
            // reports a segment, and the reset also recomputes autoCurve.
            this.blocked = this.currentPath.getSegment() != null;
            this.previewHandle.reset();

            // For a directional type the spline is replaced by a cubic curve between the ends when
            // the handle is rejected (autoCurve false), or when the spline is invalid although
            // both ends are attached.
            if (this.pathType.isDirectional() && (!this.autoCurve || (!this.currentPath.isValid() && this.startTarget != this.startHandleProxy && this.endTarget != this.endHandleProxy))) {
                this.currentPath = RoadUtils.createCubicCurve(start, end, this.turnRadius, 0.0f, 0.0f, this.startDistance, this.endDistance);

                if (this.currentPath.isComputed()) {
                    // The straight start-to-end angle is compared with getMinCtrl; 0.3 against 2.2
                    // rad differs by 1.9, more than π/2 ≈ 1.571, so the path gets a fail key that
                    // is later looked up with Strings.get.
                    float ctrlAngle = GeometryUtils.angleRadBetween(start, end);
                    final float diff = Math.abs(GeometryUtils.shortestAngleRad(ctrlAngle, this.currentPath.getMinCtrl()));

                    if (diff > (float) (Math.PI / 2.0)) {
                        this.currentPath.setFailReason("qBEAngle");
                    }
                }

                // autoCurve is forced true and routeReplaced set, so canCommitPath accepts the
                // cubic path in curved mode and the overlay shows it straight.
                this.autoCurve = true;
                this.routeReplaced = true;
            }

            // Updated again for the replacement path.
            this.blocked = this.currentPath.getSegment() != null;
            this.previewHandle.reset();
        }

        // Applied to whichever path is current now, including the cubic replacement, which has not
        // had it yet.
        this.currentPath.setSettings(this.pathType);
        se.nornevan.software.trafficbuilder.model.pathing.base.PathElement targetElement = null;
        se.nornevan.software.trafficbuilder.model.pathing.base.PathElement startElement = null;
        // A PathNode end must have a segment whose model accepts pathType; free ends, proxies and
        // offset handles pass the check.
        if (start instanceof se.nornevan.software.trafficbuilder.model.pathing.base.PathNode)
            startElement = ((se.nornevan.software.trafficbuilder.model.pathing.base.PathNode)start).resolveSegment();
        if (end instanceof se.nornevan.software.trafficbuilder.model.pathing.base.PathNode)
            targetElement = ((se.nornevan.software.trafficbuilder.model.pathing.base.PathNode)end).resolveSegment();
        boolean startOk = startElement == null || startElement.getModel().acceptsType(this.pathType);
        boolean targetOk = targetElement == null || targetElement.getModel().acceptsType(this.pathType);

        if (!startOk || !targetOk) {
            this.currentPath.setFailReason("qBEConnect");
        }

        // The preview is built against the two handles, which sit on the end positions whether the
        // ends are free or attached.
        this.newRoad = RoadUtils.createPath(this.pathType, this.currentPath, this.startHandleProxy, this.endHandleProxy, this.turnRadius);
        this.newRoad.refreshConnections(false);

        // A valid path goes to the rebuilder. An invalid one loses its forced flag, which makes
        // canCommitPath fail, and its fail reason is shown on the panel.
        if (this.currentPath.isValid()) {
            this.support.rebuild(this.newRoad, this.currentPath);
        }
        else {
            this.currentPath.setForced(false);
            this.pathInfo.setMessage(Strings.get(this.currentPath.getFailReason()));
        }

        this.positionInfoLabels();

        // The middle entry of the point list places the overlay; 7 points give index 3.
        final float cP[] = this.currentPath.getPoints()[this.currentPath.getPoints().length / 2];
        // With both headings fixed, or a segment reported, the overlay is shown straight whatever
        // the tool.
        if ((this.startHasDirection && this.endHasDirection) || this.currentPath.getSegment() != null) {
            this.roadRenderer.showStraightAt(this.startHandleProxy, this.endHandleProxy, cP[0], cP[1], this.startDistance, this.endDistance);
        }
        else {
            switch (this.tool) {

                // The straight tool shows the overlay from stage 2 on.
                case 0:
                    if (this.stage >= 2)                                    this.roadRenderer.showStraightAt(this.startHandleProxy, this.endHandleProxy, cP[0], cP[1], this.startDistance, this.endDistance);
                    else                                                    this.roadRenderer.hide          ();
                    break;

                case 1:
                    // The curved tool shows it only in stage 3: straight along newRoad when the
                    // route was replaced, otherwise through the middle handle.
                    if (this.stage >= 3) {
                        if (this.routeReplaced)                 this.roadRenderer.showStraight(this.startHandleProxy, this.endHandleProxy, this.startDistance, this.endDistance, this.newRoad);
                        else                                    this.roadRenderer.showCurved(this.startHandleProxy, this.previewHandle, this.endHandleProxy, this.startDistance, this.endDistance);
                    }
                    else                                            this.roadRenderer.hide();

                    break;

                default:this.roadRenderer.hide();
                    break;
            }
        }
    }

    /**
     * Clears per-path state but keeps tool, pathType and stage. It also refreshes turnRadius from
     * the current pathType, so it has to run after pathType changes.
     */
    private void resetFlags() {
        this.autoCurve = true;
        this.routeReplaced = false;
        this.blocked = false;

        this.startHasDirection = false;
        this.endHasDirection = false;

        this.previousMode = this.tool;
        this.startTarget = null;
        this.endTarget = null;

        this.turnRadius = this.pathType.createController().getTurnRadius();
    }

    /**
     * Attaches the end to anchor, or frees it when anchor is endHandleProxy, and derives its
     * heading and layer from the anchor. It then calls updateInfoPanel, which rebuilds the path
     * unless updating is set.
     */
    private void setEndTarget(MapEntity anchor) {
        // Removed first so the proxy appears in the handles list only once.
        this.owner.getHandles().remove(this.endHandleProxy);
        this.endTarget = anchor;
        this.endHandleProxy.set(anchor);
        this.owner.getHandles().add(this.endHandleProxy);

        // The heading starts as the type's directionality and is dropped for free ends and for
        // nodes whose segment type is not directional; offset handles keep it.
        this.endHasDirection = this.pathType.isDirectional();
        se.nornevan.software.trafficbuilder.model.pathing.base.PathNode node;
        if (anchor instanceof se.nornevan.software.trafficbuilder.model.pathing.base.PathNode) {
            node = (se.nornevan.software.trafficbuilder.model.pathing.base.PathNode) anchor;

            // The end heading points against the node angle: (-1,0) rotated by π/2 gives (0,-1),
            // where the start would get (0,1).
            if (node.getSegmentType().isDirectional())         this.endDirection.set(-1.0f, 0.0f).rotateRad(RoadUtils.getNodeAngle(node));
            else                                this.endHasDirection = false;

            this.endDistance = node.getRotationLength();
        }
        else if (anchor instanceof se.nornevan.software.trafficbuilder.model.pathing.ParentOffsetVector) {
            // An offset handle takes its heading and layer from its parent node.
            se.nornevan.software.trafficbuilder.model.pathing.ParentOffsetVector ph = (se.nornevan.software.trafficbuilder.model.pathing.ParentOffsetVector)anchor;

            this.endDirection.set(-1.0f, 0.0f).rotateRad(RoadUtils.getNodeAngle(ph.getParent()));

            node = ph.getParent();
            this.endDistance = node.getRotationLength();
        }
        else {
            this.endHasDirection = false;
        }

        this.updateInfoPanel();
    }

    /**
     * Mirror of setEndTarget for the start, with the heading along the node angle instead of
     * against it.
     */
    private void setStartTarget(MapEntity anchor) {
        this.owner.getHandles().remove(this.startHandleProxy);
        this.startTarget = anchor;
        this.startHandleProxy.set(anchor);
        this.owner.getHandles().add(this.startHandleProxy);

        this.startHasDirection = this.pathType.isDirectional();
        se.nornevan.software.trafficbuilder.model.pathing.base.PathNode node;
        if (anchor instanceof se.nornevan.software.trafficbuilder.model.pathing.base.PathNode) {
            node = ((se.nornevan.software.trafficbuilder.model.pathing.base.PathNode)anchor);

            // (1,0) rotated by the node angle, so an angle of π/2 gives (0,1).
            if (node.getSegmentType().isDirectional())         this.startDirection.set( 1.0f, 0.0f).rotateRad(RoadUtils.getNodeAngle(node));
            else                                this.startHasDirection = false;

            this.startDistance = node.getRotationLength();
        }
        else if (anchor instanceof se.nornevan.software.trafficbuilder.model.pathing.ParentOffsetVector) {
            se.nornevan.software.trafficbuilder.model.pathing.ParentOffsetVector ph = (se.nornevan.software.trafficbuilder.model.pathing.ParentOffsetVector)anchor;

            this.startDirection.set(1.0f, 0.0f).rotateRad(RoadUtils.getNodeAngle(ph.getParent()));

            node = ph.getParent();
            this.startDistance = node.getRotationLength();
        }
        else {
            this.startHasDirection = false;
        }

        this.updateInfoPanel();
    }

    /**
     * Handles a tap in the placing stages. It converts screen coordinates to map coordinates, acts
     * according to the stage and returns true when the tap was used; in stage 3 and before the
     * first onEnter it returns false.
     */
    private boolean onPlacePoint(float osX, float osY) {
        final float px = this.view.getProjection().toLocalXFlipped(osX, osY);
        final float py = this.view.getProjection().toLocalYFlipped(osX, osY);

        switch (this.stage) {

                case 0:
                    this.startHasDirection = false;
                    this.endHasDirection = false;

                    // The start attaches to a node or offset handle within 50 units on the current
                    // layer.
                    final MapEntity anchor = findNearestTypedObject(px, py, this.owner.getEntities(), 50, this.view.getMap().getRenderState());

                    this.startDistance = this.view.getMap().getRenderState().getLayerCount();
                    // The recomputePath this triggers returns at once, because no end target is
                    // set yet.
                    this.updateInfoPanel();

                    // Attach to the object under the point if possible

                    if (anchor != null && (anchor instanceof se.nornevan.software.trafficbuilder.model.pathing.base.PathNode || anchor instanceof se.nornevan.software.trafficbuilder.model.pathing.ParentOffsetVector))     this.setStartTarget(anchor);
                    else{
                        // With no anchor nearby the start is free: the proxy is moved to the tap
                        // and joins both the handle and entity lists.
                        this.startTarget = this.startHandleProxy;
                        this.moveSelected(this.startTarget.set(px, py));
                        this.owner.getHandles().add(this.startHandleProxy);
                        this.owner.getEntities().add(this.startHandleProxy);
                    }

                    // In stage 0 the reset draws nothing; it only runs the handle's own logic.
                    this.startHandleProxy.reset();
                    this.stage = 1;
                    return true;

                // The tap first places the middle handle; with the straight tool, the same point
                // also becomes the end further down.
                case 1:	this.moveSelected(this.previewHandle.set(px, py));
                    this.owner.getEntities().add(this.previewHandle);
                    this.stage = 2;
                    this.previewHandle.reset();

                    // previewHandle is excluded because it was just placed at this point.
                    MapEntity endAnchor = findNearestTypedObjectExcluding(px, py, this.owner.getEntities(), 50, this.view.getMap().getRenderState(), this.previewHandle);

                    this.endDistance = this.view.getMap().getRenderState().getLayerCount();
                    this.updateInfoPanel();

                    // An anchor under the tap ends the path right away and skips stage 2.
                    if (endAnchor != null && (endAnchor instanceof se.nornevan.software.trafficbuilder.model.pathing.base.PathNode || endAnchor instanceof se.nornevan.software.trafficbuilder.model.pathing.ParentOffsetVector)) {
                        this.setEndTarget(endAnchor);

                        this.stage = 3;
                        this.endHandleProxy.reset();
                        this.previewHandle.reset();
                        this.startHandleProxy.reset();

                        if (this.pathInfo != null) {
                            this.pathInfo.setActive(this.tool == 0);

                            this.positionInfoLabels();
                            this.updateInfoPanel();

                            this.view.panel().show(this.pathInfo);
                        }

                        // Switch to curved mode since we already know the end point (target)
                        if (this.previousMode == 0 && this.startTarget != this.startHandleProxy) {
                            this.previousMode = 1;
                            this.endHandleProxy.reset();
                            this.previewHandle.reset();
                        }

                        // Rebuilt after the possible switch to curved mode so the path uses
                        // previousMode's final value.
                        this.recomputePath();
                    }

                    // Without an anchor, the straight tool still ends here with a free end at the
                    // tapped point; the curved tool waits in stage 2 for a separate end tap.
                    if (this.stage == 2 && this.tool == 0) {
                        this.moveSelected(this.endHandleProxy.set(px, py));
                        this.endTarget = this.endHandleProxy;
                        this.owner.getEntities().add(this.endHandleProxy);
                        this.stage = 3;
                        this.endHandleProxy.reset();
                        this.previewHandle.reset();
                        this.startHandleProxy.reset();

                        if (this.pathInfo != null) {
                            this.pathInfo.setActive(this.tool == 0);
                            this.positionInfoLabels();
                            this.updateInfoPanel();
                            this.view.panel().show(this.pathInfo);
                        }

                        this.recomputePath();
                    }

                    return true;

                // Curved-tool end tap: the end attaches to a nearby node or offset handle, or
                // stays free at the tapped point.
                case 2:
                    endAnchor = findNearestTypedObject(px, py, this.owner.getEntities(), 50, this.view.getMap().getRenderState());

                    this.endDistance = this.view.getMap().getRenderState().getLayerCount();
                    this.updateInfoPanel();

                    if (endAnchor != null && (endAnchor instanceof se.nornevan.software.trafficbuilder.model.pathing.base.PathNode || endAnchor instanceof se.nornevan.software.trafficbuilder.model.pathing.ParentOffsetVector))
                        this.setEndTarget(endAnchor);
                    else{
                        this.endTarget = this.endHandleProxy;
                        this.moveSelected(this.endTarget.set(px, py));
                        this.owner.getEntities().add(this.endHandleProxy);
                    }

                    // Stage 3 is set before the resets so the end and start guides are filled.
                    this.stage = 3;
                    this.endHandleProxy.reset();
                    this.previewHandle.reset();
                    this.startHandleProxy.reset();

                    if (this.pathInfo != null) {
                        this.positionInfoLabels();
                        this.updateInfoPanel();
                        this.view.panel().show(this.pathInfo);
                    }

                    this.recomputePath();
                    return true;
        }

        return false;
    }

    /**
     * For a node with exactly one connection, gives each PathNode neighbour a fresh offset handle
     * in place of its link to this node, and clears this node's link.
     */
    private void insertConnectorHandles(se.nornevan.software.trafficbuilder.model.pathing.base.PathNode node) {

        if (node.getConnectionCount() == 1) {
            if (node.getPrevious() instanceof se.nornevan.software.trafficbuilder.model.pathing.base.PathNode) {
                final se.nornevan.software.trafficbuilder.model.pathing.base.PathNode other = (se.nornevan.software.trafficbuilder.model.pathing.base.PathNode)node.getPrevious();

                // isLeft records whether the neighbour links to this node as previous or as next,
                // so the handle takes over the same side.
                final boolean isLeft = other.getPrevious() == node;
                final se.nornevan.software.trafficbuilder.model.pathing.ParentOffsetVector ph = new se.nornevan.software.trafficbuilder.model.pathing.ParentOffsetVector(other, isLeft);

                // The handle first holds the unit vector from the neighbour towards this node; a
                // node at (4,3) with the neighbour at (0,0) gives (0.8,0.6). Then offsetFromParent
                // spaces it out along the saved normal.
                ph.set(node).sub(other).nor();
                ph.saveNormal();
                ph.offsetFromParent((other.resolveSegment().getWidth() + this.turnRadius) / 2);

                this.extraHandles.add(ph);
                this.owner.getEntities().add(ph);

                // The neighbour now points at the handle, and this node drops its link, so the
                // neighbour has an open end once the road is removed.
                if (isLeft)     other.setPrevious(ph);
                else            other.setNext(ph);

                node.setPrevious(null);
            }

            if (node.getNext() instanceof se.nornevan.software.trafficbuilder.model.pathing.base.PathNode) {
                final se.nornevan.software.trafficbuilder.model.pathing.base.PathNode other = (se.nornevan.software.trafficbuilder.model.pathing.base.PathNode)node.getNext();

                final boolean isLeft = other.getPrevious() == node;
                final se.nornevan.software.trafficbuilder.model.pathing.ParentOffsetVector ph = new se.nornevan.software.trafficbuilder.model.pathing.ParentOffsetVector(other, isLeft);

                ph.set(node).sub(other).nor();
                ph.saveNormal();
                ph.offsetFromParent((other.resolveSegment().getWidth() + this.turnRadius) / 2);

                this.extraHandles.add(ph);
                this.owner.getEntities().add(ph);

                if (isLeft)     other.setPrevious(ph);
                else            other.setNext(ph);

                node.setNext(null);
            }
        }
    }

    /**
     * For a node with exactly one connection, removes the offset handles linked as its previous or
     * next from the tracked list and the entities; the node's links to them stay in place.
     */
    private void removeConnectorHandles(se.nornevan.software.trafficbuilder.model.pathing.base.PathNode node) {
        if (node.getConnectionCount() == 1) {
            if (node.getPrevious() instanceof se.nornevan.software.trafficbuilder.model.pathing.ParentOffsetVector) {
                this.extraHandles.remove(node.getPrevious());
                this.owner.getEntities().remove(node.getPrevious());
            }

            if (node.getNext() instanceof se.nornevan.software.trafficbuilder.model.pathing.ParentOffsetVector) {
                this.extraHandles.remove(node.getNext());
                this.owner.getEntities().remove(node.getNext());
            }
        }
    }

    /**
     * previousMode follows the newly chosen tool, which cancels an automatic switch to curved.
     */
    private void refreshOptions() {
        this.previousMode = this.tool;

        // A lane type is selected in the panel only for the straight and curved tools.
        if (this.tool == 0 || this.tool == 1)     this.optionsPanel.selectLaneType(this.pathType);
        this.optionsPanel.selectAction(this.tool);
    }

    /**
     * Pushes the current layer and the end layers to the panels. Every call ends in recomputePath,
     * so any target or layer change rebuilds the preview.
     */
    private void updateInfoPanel() {

        final int localMode = this.view.getMap().getRenderState().getLayerCount();

        this.costPanel.setLayerIndex(localMode);
        this.pathInfo.updateEnabled(this.startDistance);
        // End minus start layer; layers 1 and 3 give 2.
        this.pathInfo.setLightState(this.endDistance - this.startDistance);


        this.recomputePath();
    }

    /**
     * Keeps the info panel above the end handle on screen and moves it vertically when it would
     * cover the start or middle handle. For the straight tool it also shows the rounded
     * start-to-end angle.
     */
    private void positionInfoLabels() {

        // Both pathInfo and endTarget must be set; startTarget is read as well.
        if ((this.pathInfo != null) && (this.endTarget != null)) {
            final float ex = this.view.getProjection().toLocalXFlipped(this.endTarget.x, this.endTarget.y);
            final float ey = this.view.getProjection().toLocalYFlipped(this.endTarget.x, this.endTarget.y);

            this.view.panel().placeAboveCenter(this.pathInfo, ex, ey);

            // Move the panel if it covers the start or the middle handle

            final float sx = this.view.getProjection().toLocalXFlipped(this.startTarget.x, this.startTarget.y);
            final float sy = this.view.getProjection().toLocalYFlipped(this.startTarget.x, this.startTarget.y);

            // A 20-pixel margin around the panel counts as covering.
            if (GeometryUtils.tableContainsPoint(this.pathInfo, sx, sy, 20.0f)) {
                this.view.panel().placeAboveCenter(this.pathInfo, ex, sy);
            }

            // A point far off screen that the middle-handle check uses unless the curved tool is
            // active.
            float mx = Float.MAX_VALUE;
            float my = Float.MAX_VALUE;
            if (this.tool == 1) {
                mx = this.view.getProjection().toLocalXFlipped(this.previewHandle.x, this.previewHandle.y);
                my = this.view.getProjection().toLocalYFlipped(this.previewHandle.x, this.previewHandle.y);
            }

            if (GeometryUtils.tableContainsPoint(this.pathInfo, mx, my, 20.0f)) {
                this.view.panel().placeAboveCenter(this.pathInfo, ex, my);
            }


            if (this.tool == 0) {
                // The angle is rounded to whole degrees; 44.6 is shown as 45.
                final float angle = GeometryUtils.angleDegBetween(this.startHandleProxy.x, this.startHandleProxy.y, this.endHandleProxy.x, this.endHandleProxy.y);

                this.pathInfo.setAngle(Math.round(angle));
            }

        }
    }

    /**
     * Builds the real road, attaches its end points and offset handles, carries over the preview's
     * connections (or relinks a restored road), and resets the editor in every case.
     */
    private void commitPath(PathEdgeState path) {
        // Null when a new path fails canCommitPath; only the editor reset below then runs.
        final se.nornevan.software.trafficbuilder.model.pathing.base.PathElement road = this.createRoadFromPath(path);

        if (road != null) {
            this.currentPath = null;
            this.attachRoad(road);
            this.mergeRoadHandles(road);

            // A rebuilt edited road whose first point is a finish node keeps the old road's lanes.
            if (this.editedRoad != null && road.getFirstPoint().isFinishNode()) {
                road.getFirstPoint().setLanes(this.editedRoad.getFirstPoint().getLanes());
            }

            // For a new path, the connections found by the preview are moved to the built road; a
            // restored saved path is relinked to its neighbours through RoadUtils instead.
            if (path != this.savedPath) {
                // Move the connections of the preview road over to the built road
                for (int i =0; i < this.newRoad.getConnections().size(); i++) {
                    final RoadSegment conn = (RoadSegment)this.newRoad.getConnections().get(i);

                    road.addConnection(conn);

                    se.nornevan.software.trafficbuilder.model.pathing.base.PathElement other;
                    // Whichever side of the connection was newRoad now points at the built road,
                    // and the other side also registers the connection.
                    if (conn.getNodeE() == this.newRoad) {
                        conn.setNodes(road, conn.getNodeF());
                        conn.getNodeF().addConnection(conn);
                        other = conn.getNodeF();
                    }
                    else {
                        conn.setNodes(conn.getNodeE(), road);
                        conn.getNodeE().addConnection(conn);
                        other = conn.getNodeE();
                    }

                    other.refreshConnections(true);
                    this.owner.getSegments().add(conn);
                }
            }
            else {
                RoadUtils.relinkNode(this.owner, road, true);
            }

            // The road is refreshed and the view pushed to the model only when it ended up with
            // connections.
            if (!road.getConnections().isEmpty()) {
                road.refreshConnections(true);
                this.view.pushViewToModel();
            }

            SoundManager.getInstance().playDefaultEffect(SoundManager.plop);
        }

        this.resetEditor();
    }

    /**
     * Gives a major node offset handles on any side whose link is empty, and re-spaces and tracks
     * any existing ones. The two sides point opposite ways: the previous handle is rotated by π
     * less than the next one.
     */
    private void ensureEndHandles(se.nornevan.software.trafficbuilder.model.pathing.base.PathNode anchor) {
        if (anchor.isMajorNode()) {
            se.nornevan.software.trafficbuilder.model.pathing.ParentOffsetVector ph = null;

            if (anchor.getPrevious() == null) {
                ph = new se.nornevan.software.trafficbuilder.model.pathing.ParentOffsetVector(anchor, true);

                // With no outgoing link the angle comes from the node's own segment start offset,
                // otherwise from the first outgoing target's segment end offset.
                if (anchor.countOutgoing() == 0)        ph.set(0.0f, 1.0f).rotateRad(anchor.resolveSegment().getStartOffset() - (float)Math.PI);
                else                                    ph.set(0.0f, 1.0f).rotateRad(anchor.getOutgoing(0).getTarget().resolveSegment().getEndOffset() - (float)Math.PI);

                ph.saveNormal();
                anchor.setPrevious(ph);
            }
            else if (anchor.getPrevious() instanceof se.nornevan.software.trafficbuilder.model.pathing.ParentOffsetVector) {
                ph = (se.nornevan.software.trafficbuilder.model.pathing.ParentOffsetVector)anchor.getPrevious();
            }

            if (ph != null) {
                ph.offsetFromParent((anchor.resolveSegment().getWidth() + this.turnRadius) / 2);

                this.extraHandles.add(ph);
                this.owner.getEntities().add(ph);
            }

            // Cleared so the next side does not add the previous side's handle again.
            ph = null;
            if (anchor.getNext() == null) {
                ph = new se.nornevan.software.trafficbuilder.model.pathing.ParentOffsetVector(anchor, false);

                if (anchor.countOutgoing() == 0)        ph.set(0.0f, 1.0f).rotateRad(anchor.resolveSegment().getStartOffset());
                else                                    ph.set(0.0f, 1.0f).rotateRad(anchor.getOutgoing(0).getTarget().resolveSegment().getEndOffset());

                ph.saveNormal();
                anchor.setNext(ph);
            }
            else if (anchor.getNext() instanceof se.nornevan.software.trafficbuilder.model.pathing.ParentOffsetVector) {
                ph = (se.nornevan.software.trafficbuilder.model.pathing.ParentOffsetVector)anchor.getNext();
            }

            if (ph != null) {
                ph.offsetFromParent((anchor.resolveSegment().getWidth() + this.turnRadius) / 2);

                this.extraHandles.add(ph);
                this.owner.getEntities().add(ph);
            }
        }
    }

    /**
     * Builds a road from path between the resolved ends, then refreshes the segments on both sides
     * so they pick up the new road.
     */
    private se.nornevan.software.trafficbuilder.model.pathing.base.PathElement createRoadFromPath(PathEdgeState path) {

        // The saved path is always rebuilt, a new one only if it can be committed
        if (path != this.savedPath && !this.canCommitPath())                                                 return null;

        final MapEntity targetA = this.resolveStartTarget();
        final MapEntity targetB = this.resolveEndTarget();

        final se.nornevan.software.trafficbuilder.model.pathing.base.PathElement road = RoadUtils.buildPath(this.pathType, this.owner, path, targetA, targetB, this.turnRadius);
        road.setCachedRoute(RenderCache.getInstance().getPathElement(this.pathType));

        road.refreshConnections(true);

        // Refreshes the segments behind the first point and beyond the last point so they see the
        // new road.
        for (int i = 0; i < road.getFirstPoint().countIncoming(); i++)       road.getFirstPoint().getIncoming(i).getTarget().resolveSegment().refreshConnections(false);
        for (int i = 0; i < road.getLastPoint().countOutgoing(); i++)           road.getLastPoint().getOutgoing(i).getTarget().resolveSegment().refreshConnections(false);

        return road;
    }

    /**
     * The curved tool also needs autoCurve or a replaced route; a forced path with autoCurve false
     * and no replacement is rejected, while the straight tool needs only the forced flag.
     */
    private boolean canCommitPath() {
        return (this.tool == 1) ? (this.currentPath.isForced() && (this.autoCurve || this.routeReplaced)) : this.currentPath.isForced();
    }

    /**
     * When an edit is open, puts the saved road back unchanged; otherwise it only resets the
     * editor.
     */
    private void restoreState() {
        if (this.editedRoad != null) {

            // Set back layers
            this.startDistance = this.savedPath.getFromIndex();
            this.endDistance = this.savedPath.getToIndex();

            // Move back handles
            this.startHandleProxy.set(this.savedStart);
            this.endHandleProxy.set(this.savedEnd);

            // Ends that had more than one connection reattach to their old nodes; the others are
            // rebuilt from the free handles.
            this.startTarget = (this.startAnchor == null) ? this.startHandleProxy : this.startAnchor;
            this.endTarget = (this.endAnchor == null) ? this.endHandleProxy : this.endAnchor;

            // The saved path passes createRoadFromPath without canCommitPath, goes through the
            // relinkNode branch and ends in resetEditor.
            this.commitPath(this.savedPath);
            this.editedRoad = null;
        }
        else{
            this.resetEditor();
        }
    }

    /**
     * Joins an offset handle lying on the anchor's layer within 2 units of the anchor on each
     * axis: nodes facing more than 90° apart are linked directly, others are joined by
     * PathNode.connectNodes. Each matched handle is taken out of the entity list.
     */
    private void mergeNearbyHandles(se.nornevan.software.trafficbuilder.model.pathing.base.PathNode anchor) {

        int i = 0;
        while (i < this.owner.getEntities().size()) {
            final MapEntity o = (MapEntity) this.owner.getEntities().get(i);

            // Check distance to all offset handles in the same layer

            if (o.acceptsLayer(anchor.getRotationLength()) && o instanceof se.nornevan.software.trafficbuilder.model.pathing.ParentOffsetVector) {
                final se.nornevan.software.trafficbuilder.model.pathing.ParentOffsetVector ca2 = (se.nornevan.software.trafficbuilder.model.pathing.ParentOffsetVector) o;

                if (GeometryUtils.isWithin(ca2.x, anchor.x, 2.0f) && GeometryUtils.isWithin(ca2.y, anchor.y, 2.0f)) {
                    // Link directly if the directions are more than 90 degrees apart
                    if (Math.abs(GeometryUtils.shortestAngleRad(RoadUtils.getNodeAngle(ca2.getParent()), RoadUtils.getNodeAngle(anchor))) > (float) (Math.PI / 2.0)) {
                        if (ca2.isLeft()) {
                            ca2.getParent().setPrevious(anchor);
                            anchor.setPrevious(ca2.getParent());
                        }
                        else{
                            ca2.getParent().setNext(anchor);
                            anchor.setNext(ca2.getParent());
                        }
                    }

                    // Attach as connector

                    else{
                        final boolean left = ca2.isLeft();
                        final se.nornevan.software.trafficbuilder.model.pathing.base.PathNode prt = (se.nornevan.software.trafficbuilder.model.pathing.base.PathNode) ca2.getParent();

                        if (left)       se.nornevan.software.trafficbuilder.model.pathing.base.PathNode.connectNodes(anchor, prt);
                        else            se.nornevan.software.trafficbuilder.model.pathing.base.PathNode.connectNodes(prt, anchor);
                    }

                    // The index is not advanced after a removal, because the next entity has
                    // shifted into this slot.
                    this.owner.getEntities().remove(i);
                    continue;
                }
            }

            i++;
        }
    }

    private void mergeRoadHandles(se.nornevan.software.trafficbuilder.model.pathing.base.PathElement road) {
        this.mergeNearbyHandles(road.getFirstPoint());
        this.mergeNearbyHandles(road.getLastPoint());

        road.refreshConnections(true);
    }

    /**
     * Hides the preview and the panel and returns to stage 0 with cleared flags; tool, pathType
     * and extraHandles stay.
     */
    private void resetEditor() {

        this.roadRenderer.hide();

        // The selection is cleared only if placement had started.
        if (this.stage > 0)                                                     this.owner.clearSelection();

        this.owner.getEntities().remove(this.startHandleProxy);
        this.owner.getEntities().remove(this.previewHandle);
        this.owner.getEntities().remove(this.endHandleProxy);

        this.view.panel().hide(this.pathInfo);
        this.pathInfo.setActive(false);

        this.stage = 0;
        this.resetFlags();
    }

    private void attachRoad(se.nornevan.software.trafficbuilder.model.pathing.base.PathElement road) {
        // The targets are free handles or the anchors themselves; the road's end points are added
        // back just after.
        this.owner.getEntities().remove(this.startTarget);
        this.owner.getEntities().remove(this.endTarget);

        this.owner.getEntities().add(road.getFirstPoint());
        this.owner.getEntities().add(road.getLastPoint());

        // Ends with exactly one connection get offset handles so a later road can attach to them.
        if (road.getPoint(0).getConnectionCount() == 1)                                this.ensureEndHandles(road.getPoint(0));
        if (road.getPoint(road.getPointCount() - 1).getConnectionCount() == 1)        this.ensureEndHandles(road.getPoint(road.getPointCount() - 1));
    }

    /**
     * Returns endTarget, or endProxy holding its position when it is free or on another layer than
     * endDistance; a null endTarget comes back as null. A node on layer 2 with endDistance 3
     * yields endProxy.
     */
    private MapEntity resolveEndTarget() {
        MapEntity end;

        // A free handle or an anchor on another layer is replaced by a copy of its position

        end = this.endTarget;
        if (end == this.endHandleProxy || ((end instanceof se.nornevan.software.trafficbuilder.model.pathing.base.PathNode) && ((se.nornevan.software.trafficbuilder.model.pathing.base.PathNode)end).getRotationLength() != this.endDistance)
                || ((end instanceof se.nornevan.software.trafficbuilder.model.pathing.ParentOffsetVector) && ((se.nornevan.software.trafficbuilder.model.pathing.ParentOffsetVector)end).getParent().getRotationLength() != this.endDistance)) {
            this.endProxy.set(end);
            end = this.endProxy;
        }
        return end;
    }

    /**
     * Mirror of resolveEndTarget for the start, checked against startDistance.
     */
    private MapEntity resolveStartTarget() {
        MapEntity start;

        // A free handle or an anchor on another layer is replaced by a copy of its position

        start = this.startTarget;
        if (start == this.startHandleProxy || ((start instanceof se.nornevan.software.trafficbuilder.model.pathing.base.PathNode) && ((se.nornevan.software.trafficbuilder.model.pathing.base.PathNode)start).getRotationLength() != this.startDistance)
                || ((start instanceof se.nornevan.software.trafficbuilder.model.pathing.ParentOffsetVector) && ((se.nornevan.software.trafficbuilder.model.pathing.ParentOffsetVector)start).getParent().getRotationLength() != this.startDistance)) {
            this.startProxy.set(start);
            start = this.startProxy;
        }
        return start;
    }

    /**
     * Guides and the middle-handle shadow show only for a curved build that was not replaced by a
     * cubic curve, when at most one end has a heading, and in stage 3 only while no segment is
     * reported.
     */
    private boolean canShowPreview() {
        return (this.stage != 3 || this.currentPath.getSegment() == null)
                && this.previousMode == 1 && !this.routeReplaced && (!this.startHasDirection || !this.endHasDirection);
    }

    /**
     * Prepares the tool: it attaches the render hooks and panels, adds offset handles to all road
     * ends and, for a RoadSelection, removes the selected road and opens it in stage 3 for
     * editing.
     */
    @Override
    public void          onEnter(Object param) {

        this.extraHandles.clear();
        // resetFlags runs before pathType is taken from the edited road, so turnRadius is read
        // again further down.
        this.resetFlags();

        if (param instanceof RoadSelection) {
            this.editedRoad = ((RoadSelection)param).road;
            this.pathType = this.editedRoad.getModel();
        }
        else{
            this.editedRoad = null;
        }

        this.view.getMap().setInteractive(true);
        // onLeave sets the default layer back to -5.
        this.view.getMap().getRenderState().setDefaultLayer(+1);
        this.owner.getRenderables().add(this.renderLayer);
        this.owner.getRenderables().add(this.roadRenderer);

        this.previousMode = this.tool;

        if (this.pathInfo == null) this.pathInfo = (SignalControlPanel) this.view.panel().findOrCreate(SignalControlPanel.class);
        if (this.pathInfo != null) this.pathInfo.setListener(this.infoListener);

        if (this.costPanel == null) this.costPanel = (se.nornevan.software.trafficbuilder.view.ingame.LayerEditorView) this.view.panel().findOrCreate(se.nornevan.software.trafficbuilder.view.ingame.LayerEditorView.class);

        this.currentPath = null;
        this.turnRadius = this.pathType.createController().getTurnRadius();

        // Reset state explicitly

        this.stage = 0;
        this.owner.clearSelection();

        ((se.nornevan.software.trafficbuilder.view.ingame.LaneToolbar) this.view.panel().findOrCreate(se.nornevan.software.trafficbuilder.view.ingame.LaneToolbar.class)).getLaneButton().setToggled(true);

        // Add offset handles to the road ends

        for (int i = 0; i < this.owner.getNodes().size(); i++) {
            // Every node gets its offset handles, so any road end can be attached to.
            final se.nornevan.software.trafficbuilder.model.pathing.base.PathNode anchor = (se.nornevan.software.trafficbuilder.model.pathing.base.PathNode) this.owner.getNodes().get(i);
            this.ensureEndHandles(anchor);
        }

        // Pick out hud elements
        if (this.hud == null)           this.hud = (se.nornevan.software.trafficbuilder.view.ingame.LaneToolbar) this.view.panel().findOrCreate(se.nornevan.software.trafficbuilder.view.ingame.LaneToolbar.class);
        if (this.optionsPanel == null)  this.optionsPanel = (ToolOptionsPanel) this.view.panel().findOrCreate(ToolOptionsPanel.class);

        // Add tools to panels

        this.optionsPanel.setHandler(this.optionsListener);
        // Runs before the edit branch sets tool 1, so the panel reflects the tool chosen earlier.
        this.refreshOptions();
        if (!this.skipOptions && this.editedRoad == null)                this.view.panel().show(this.optionsPanel);

        this.support = new RouteRebuilder(this.pathInfo, this.owner, this.executor);

        this.skipOptions = false;

        // Prepare editing of the passed road

        if (this.editedRoad != null) {
            // Editing always uses the curved tool from stage 3.
            this.stage = 3;
            this.tool = 1;

            // The snapshot is taken before the road is removed from the map.
            this.savedPath.init(this.editedRoad);
            this.savedStart.set(this.editedRoad.getFirstPoint());
            this.savedEnd.set(this.editedRoad.getLastPoint());

            // Only ends joined to other roads are remembered; free ends are rebuilt from the free
            // handles.
            this.startAnchor = (this.editedRoad.getFirstPoint().getConnectionCount() > 1) ? this.editedRoad.getFirstPoint() : null;
            this.endAnchor = (this.editedRoad.getLastPoint().getConnectionCount() > 1) ? this.editedRoad.getLastPoint() : null;

            // Enable connector handles

            this.removeConnectorHandles(this.editedRoad.getFirstPoint());
            this.removeConnectorHandles(this.editedRoad.getLastPoint());

            // Offset handles on single-connection ends are untracked first; the neighbours then
            // get fresh handles in place of their links to this road.
            this.insertConnectorHandles(this.editedRoad.getFirstPoint());
            this.insertConnectorHandles(this.editedRoad.getLastPoint());

            // Remove road from map
            RoadUtils.removePath(this.owner, this.editedRoad);

            // Set handles
            this.startHandleProxy.set(this.editedRoad.getFirstPoint());
            this.startTarget = this.startHandleProxy;
            this.endHandleProxy.set(this.editedRoad.getLastPoint());
            this.endTarget = this.endHandleProxy;

            // The middle handle joins the entities before the targets are set, because each setter
            // rebuilds the path.
            this.owner.getEntities().add(this.previewHandle);
            this.setStartTarget(this.startHandleProxy);
            this.setEndTarget(this.endHandleProxy);

            // Start dragging the selected endpoint

            this.draggedTarget = (((RoadSelection)param).segment == this.editedRoad.getFirstPoint()) ? this.startHandleProxy : this.endHandleProxy;

            this.startHandleProxy.reset();
            this.endHandleProxy.reset();
            this.previewHandle.reset();

            // Builds newRoad, which the next line requires to exist.
            this.recomputePath();

            this.newRoad.setCachedRoute(this.editedRoad);

            this.pathInfo.setActive(false);
            this.positionInfoLabels();
            this.updateInfoPanel();

            this.view.panel().show(this.pathInfo);
        }
    }

    /**
     * Detaches the tool. restoreState rebuilds an edit that was neither committed nor cancelled
     * before the hooks and extra handles are removed.
     */
    @Override
    public void          onLeave() {
        this.view.getMap().setInteractive(false);
        this.view.getMap().getRenderState().setDefaultLayer(-5);
        this.restoreState();

        ((se.nornevan.software.trafficbuilder.view.ingame.LaneToolbar) this.view.panel().findOrCreate(se.nornevan.software.trafficbuilder.view.ingame.LaneToolbar.class)).getLaneButton().setToggled(false);

        if (this.pathInfo != null) this.pathInfo.setListener(null);

        // Tracked offset handles are taken out of the entity list; their links on the nodes stay.
        this.owner.getEntities().removeAll(this.extraHandles);

        this.optionsPanel.setHandler(null);
        if (!this.skipOptions)              this.view.panel().hide(this.optionsPanel);

        this.owner.getRenderables().remove(this.renderLayer);
        this.owner.getRenderables().remove(this.roadRenderer);
    }

    @Override
    public void          update(float delta) {
        super.update(delta);
    }

    /**
     * Tools 3 and 2 pass the tap to handleTapAt with 1 and 2; any other tool places points through
     * onPlacePoint.
     */
    @Override
    public boolean          canTap(float localX, float localY) {
        if (this.tool == 3) return this.handleTapAt(localX, localY, 1);
        if (this.tool == 2) return this.handleTapAt(localX, localY, 2);
        return this.onPlacePoint(localX, localY);
    }

    @Override
    public void          onTouchUp(InputEvent event, float x, float y, int pointer, int button) {
        super.onTouchUp(event, x, y, pointer, button);

        // Cleared after super has handled the release, so no later drag moves a handle.
        this.draggedTarget = null;
    }

    /**
     * In stage 3, a touch within 50 units of a handle starts dragging it and is consumed;
     * otherwise the base handler gets it.
     */
    @Override
    public boolean       onTouchStart(InputEvent event, float x, float y, int pointer, int button) {
        this.draggedTarget = null;
        if (this.stage == 3) {
            final float px  = this.view.getProjection().toLocalXFlipped(x, y);
            final float py  = this.view.getProjection().toLocalYFlipped(x, y);

            // The middle handle can only be picked in curved mode
            this.draggedTarget = (MapEntity) ((this.tool == 1) ? findNearestVertex(px, py, this.handleTargets, 50) : findNearestVertexExcluding(px, py, this.handleTargets, 50, this.previewHandle));
            return (this.draggedTarget == null) ? super.onTouchStart(event, x, y, pointer, button) : (this.draggedTarget != null);
        }

        return super.onTouchStart(event, x, y, pointer, button);
    }

    /**
     * Drags the picked handle. End handles snap to a node or offset handle within 50 units or
     * detach back to free points; the middle handle just follows the finger. Afterwards the handle
     * is reset and the path rebuilt.
     */
    @Override
    public void          onTouchDragged(InputEvent event, float x, float y, int pointer) {
        // A locked middle handle swallows the drag without moving.
        if (this.draggedTarget != null && !this.draggedTarget.isMoveable())             return;

        if (this.draggedTarget != null) {
            final float px = this.view.getProjection().toLocalXFlipped(x, y);
            final float py = this.view.getProjection().toLocalYFlipped(x, y);

            // Attach to a node or offset handle near the dragged position

            MapEntity fourth = findNearestUnlisted(px, py, this.owner.getEntities(), 50, this.view.getMap().getRenderState(), this.handleTargets);
            if (fourth instanceof se.nornevan.software.trafficbuilder.model.pathing.base.PathNode || fourth instanceof se.nornevan.software.trafficbuilder.model.pathing.ParentOffsetVector) {
                if (this.draggedTarget == this.startHandleProxy) {
                    this.owner.getEntities().remove(this.startHandleProxy);
                    // setStartTarget moves the proxy onto the anchor, so the finger position
                    // itself is not used.
                    this.setStartTarget(fourth);

                    this.endHandleProxy.reset();
                    this.previewHandle.reset();
                    fourth = this.startHandleProxy;
                }
                else if (this.draggedTarget == this.endHandleProxy) {
                    this.owner.getEntities().remove(this.endHandleProxy);
                    this.setEndTarget(fourth);

                    this.endHandleProxy.reset();
                    this.previewHandle.reset();
                    fourth = this.startHandleProxy;
                }
                else{
                    // The middle handle does not attach to anything; it only moves.
                    this.moveSelected(this.draggedTarget.set(px, py));

                    fourth = this.draggedTarget;
                }
            }
            else {
                // A start handle leaving an anchor becomes free again at the anchor's position
                // before it follows the finger.
                if (this.draggedTarget == this.startHandleProxy && this.startHandleProxy != this.startTarget) {

                    // Resetting previousMode to the tool undoes the automatic switch to curved
                    // that happens when an end is anchored.
                    this.previousMode = this.tool;
                    this.owner.getEntities().add(this.startHandleProxy);
                    this.setStartTarget(this.startHandleProxy);

                    // Move the middle handle between the ends as well
                    if (this.startTarget != null && this.endTarget != null)
                        GeometryUtils.midpointInto(this.startTarget, this.endTarget, this.previewHandle);
                }
                else if (this.draggedTarget == this.endHandleProxy && this.endHandleProxy != this.endTarget) {

                    this.previousMode = this.tool;
                    this.owner.getEntities().add(this.endHandleProxy);
                    this.setEndTarget(this.endHandleProxy);

                    // Move the middle handle between the ends as well
                    if (this.startTarget != null && this.endTarget != null)
                        GeometryUtils.midpointInto(this.startTarget, this.endTarget, this.previewHandle);
                }

                // Normal drag

                this.moveSelected(this.draggedTarget.set(px, py));

                fourth = this.draggedTarget;
            }

            // The reset refills the guides for the moved handle before the path is rebuilt.
            fourth.reset();
            this.recomputePath();
        }
        else{
            super.onTouchDragged(event, x, y, pointer);
        }
    }

    @Override
    public boolean       isPanEnabled                () {                                                        return true;                                                            }
    /**
     * The view pans only while no handle is being dragged, and the panel is repositioned because
     * the handles moved on screen.
     */
    @Override
    public void          pan                         (float localX, float localY, float deltaX, float deltaY) {

        if (this.draggedTarget == null) {
            panView(localX, localY, deltaX, deltaY);
            this.positionInfoLabels();
        }
    }

    /**
     * Parameter for onEnter that opens road for editing; segment is compared with the road's first
     * point to choose which end starts out dragged.
     */
    public static class RoadSelection {
        public se.nornevan.software.trafficbuilder.model.pathing.base.PathNode segment;
        public se.nornevan.software.trafficbuilder.model.pathing.base.PathElement road;
    }
}
