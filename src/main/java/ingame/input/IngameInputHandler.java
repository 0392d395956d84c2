/*
 * Turns touch, drag, tap, pinch and zoom-key input on the in-game map into selection, object
 * dragging, panning and zooming. Stage coordinates are converted to map-local coordinates through
 * the view's projection. A family of nearest-item searches then picks the entity, node, vertex,
 * road element or segment under the pointer, within a pixel radius that screenToWorld rescales by
 * the map scale and UI scale. A touch start either picks a selected object to drag or, failing
 * that, records the current map scale in baseScale; later drags move the picked object by its grab
 * offset. Pinches and zoom keys scale relative to baseScale and then pan so the pinch center stays
 * in place, while taps select entities or road elements and open the matching sub-screens.
 */
package ingame.input;

import app.compile.BaseScreen;
import app.compile.SubScreen;
import app.game.GameMath;
import app.traffic.Positioned;
import app.traffic.TrafficModel;
import app.trafficlight.GeometryUtils;
import app.trafficlight.MapEntity;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import java.util.List;

import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.PairEditState;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.SegmentEditState;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.extra.impl.CornerOwnedPoint;
import se.nornevan.software.trafficbuilder.model.pathing.RoadAgent;
import se.nornevan.software.trafficbuilder.model.pathing.base.MutableBounds;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;
import se.nornevan.software.trafficbuilder.view.ingame.BoardActor;

/**
 * Subclasses reuse the search helpers and override the hooks onDragged, handleDefaultTouch and
 * moveSelected; object dragging works only if subclasses route touch events through beginDrag and
 * dragSelected.
 */
public abstract class IngameInputHandler extends BaseScreen {

    /**
     * Static scratch objects are shared by every instance and reused on each call, so a vector
     * held from one search is overwritten by the next; tmpDirection even serves as both the
     * direction and the segment end inside one segment search.
     */
    private static final MutableBounds searchRect = new MutableBounds();
    private static final MutableBounds segmentRect = new MutableBounds();
    private static final Vector2 tmpOffset = new Vector2();
    private static final Vector2 tmpSegment = new Vector2();
    private static final Vector2 tmpPoint = new Vector2();
    private static final Vector2 tmpDirection = new Vector2();
    private static final Vector2 tmpEndpoint = new Vector2();
    /**
     * Set by beginDrag and cleared only at the next drag start; while it is non-null, panView
     * ignores pan gestures.
     */
    protected MapEntity draggedObject;

    /**
     * Map scale captured before a gesture; zoomByRatio multiplies this value, not the live scale,
     * so repeated pinch events within one gesture do not compound.
     */
    private float baseScale;

    protected final AbstractMapView view;

    /**
     * Difference between the object's position and the touch point at drag start, so the object
     * keeps the same grab point under the finger instead of jumping to it.
     */
    private float dragOffsetX;
    private float dragOffsetY;

    public IngameInputHandler(AbstractMapView view, TrafficModel owner) {
        super(owner);

        this.view = view;
    }

    private void storeScale() {
        baseScale = view.getMap().getScaleX();
    }

    /**
     * Converts a pixel radius to map units. Example: 50 px at map scale 2 and UI scale 1 gives 25
     * units, so the pick radius stays constant on screen as the map zooms.
     */
    private float screenToWorld(float screenDistance) {
        return ( screenDistance / view.getMap().getScaleX()) * GameSettings.getInstance().getUiScale();
    }

    /**
     * Does nothing unless tutorials are enabled or findOrCreate returns null. Otherwise it walks
     * the chain of nextScreenClass links recursively until it reaches a screen whose shouldExit is
     * true, then opens that class.
     */
    public void openState(Class clazz) {
        if (GameSettings.getInstance().getTutsEnabled()) {
            SubScreen nextState = (SubScreen) findOrCreate(clazz);
            if (nextState!=null) {
                if (nextState.shouldExit()) {
                    openNew(clazz);
                } else {
                    openState(nextState.nextScreenClass());
                }
            }
        }
    }

    /** Call from extending classes to support object dragging */
    protected boolean beginDrag(InputEvent event, float wcX, float wcY, int fingerId, int pointer) {
        // Clearing first ensures that a touch with no candidate leaves no stale object from an
        // earlier drag.
        draggedObject = null;

        float wpX = view.getProjection().toLocalXFlipped(wcX, wcY);
        float wpY = view.getProjection().toLocalYFlipped(wcX, wcY);

        // Only objects already in the selection can be dragged, within 50 screen pixels and
        // filtered by the map's current render-state layer.
        draggedObject = findNearestObject(wpX, wpY, owner.getSelection(), 50, view.getMap().getRenderState());

        if (draggedObject!=null) {
            // Example: object at (10,20) and touch at (12,25) give an offset of (-2,-5); a later
            // touch at (30,30) places the object at (28,25).
            dragOffsetX = draggedObject.x - wpX;
            dragOffsetY = draggedObject.y - wpY;
        }

        return (draggedObject!=null);
    }

    /** Call from extending classes to support object dragging */
    protected void dragSelected(InputEvent event, float wpX, float wpY, int fingerId) {

        // A picked but non-moveable object absorbs the drag without moving, and because
        // draggedObject is set, the map does not pan either.
        if (draggedObject!=null && draggedObject.isMoveable()) {

            float offsetX = view.getProjection().toLocalXFlipped(wpX, wpY);
            float offsetY = view.getProjection().toLocalYFlipped(wpX, wpY);

            // The raw position is set first and then passed to moveSelected, which by default
            // snaps it to the map grid.
            draggedObject.set(offsetX + dragOffsetX, offsetY + dragOffsetY);

            moveSelected(draggedObject);

            draggedObject.reset();
        }
    }

    /**
     * Empty hook; onTouchUp forwards every touch-up here.
     */
    protected void onDragged(InputEvent event, float wpX, float wpY, int fingerId, int pointer) {

    }

    protected PathElement findNearestRoad(float offsetX, float offsetY, List roads, float maxDistance) {
        return findNearestRoadFiltered(offsetX, offsetY, roads, maxDistance, null);
    }

    protected PathElement findNearestRoadFiltered(float offsetX, float offsetY, List roads, float maxDistance,
            BoardActor.LayerState layerState) {
        PathElement segment = null;
        float previousDistance = 0.f;
        float allowedDistance = screenToWorld(maxDistance);

        for (int i=0; i<roads.size(); i++) {

            PathElement se = (PathElement) roads.get(i);

            // With a layer given, an element is considered if either of its end points passes the
            // filter; interior points are not checked.
            if (layerState == null
                    || se.getFirstPoint().passesFilter(layerState)
                    || se.getLastPoint().passesFilter(layerState)) {

                // Each pair of consecutive points forms one sub-segment, so an element with fewer
                // than two points can never be picked.
                for (int j = 0; j < se.getPointCount() - 1; j++) {
                    float distance = distanceToSegment(offsetX, offsetY, se.getPoint(j), se.getPoint(j + 1), allowedDistance);

                    // distanceToSegment returns -1 for out-of-range sub-segments; across all
                    // elements the single closest sub-segment wins, and its element is returned.
                    if (distance > -1 && (segment == null || previousDistance > distance)) {
                        segment = se;
                        previousDistance = distance;
                    }
                }
            }
        }

        return segment;
    }

    @Override
    public boolean canTap(float x, float y) {
        return handleTap(x, y);
    }

    protected Positioned findNearestNode(float wpX, float wpY, List nodes, int maxDistance) {
        return findNearestNodeExcluding(wpX, wpY, nodes, maxDistance, null);
    }

    @Override
    public void onIndexChanged(int index) {
        super.onIndexChanged(index);

        // Zoom keys simulate a horizontal pinch around the view center. Example: with a width of
        // 1000, MINUS moves the pointers from 100/900 (800 apart) to 150/850 (700 apart), giving a
        // ratio of 0.875. PLUS reverses this for about 1.143.
        switch (index) {

            case Input.Keys.MINUS:
            case Input.Keys.COMMA:
            case Input.Keys.S:
            case Input.Keys.DPAD_DOWN:
                // Needed because zoomByRatio scales baseScale; without it, a key press would scale
                // from the scale stored at the last touch.
                storeScale();
                pinch(new Vector2(view.getWidth() / 2f - view.getWidth() / 2f * 0.8f, view.getHeight() / 2f), new Vector2(view.getWidth() / 2f + view.getWidth() / 2f * 0.8f, view.getHeight() / 2f),
                        new Vector2(view.getWidth() / 2f - view.getWidth() / 2f * 0.7f, view.getHeight() / 2f), new Vector2(view.getWidth() / 2f + view.getWidth() / 2f * 0.7f, view.getHeight() / 2f));

                break;

            case Input.Keys.PLUS:
            case Input.Keys.PERIOD:
            case Input.Keys.W:
            case Input.Keys.DPAD_UP:
                storeScale();
                pinch(new Vector2(view.getWidth() / 2f - view.getWidth() / 2f * 0.7f, view.getHeight() / 2f), new Vector2(view.getWidth() / 2f + view.getWidth() / 2f * 0.7f, view.getHeight() / 2f),
                        new Vector2(view.getWidth() / 2f - view.getWidth() / 2f * 0.8f, view.getHeight() / 2f), new Vector2(view.getWidth() / 2f + view.getWidth() / 2f * 0.8f, view.getHeight() / 2f));
                break;
        }
    }

    /**
     * Scanned from last to first. The first accepted node must lie inside the radius; later ones
     * replace it only when strictly closer, so on a tie the node nearer the end of the list wins.
     */
    protected Positioned findNearestNodeExcluding(float wpX, float wpY, List nodes, int maxDistance, Positioned exclude) {

        float allowedDistance = screenToWorld(maxDistance);

        Positioned node = null;
        float previousDistance = 0.f;

        for (int i=nodes.size()-1; i>=0; i--) {
            Positioned n = (Positioned) nodes.get(i);

            BaseScreen.tempVector.set(n.getX(), n.getY());

            float distance = BaseScreen.tempVector.dst(wpX, wpY);

            // exclude is compared by reference; passing null excludes nothing.
            if (n!=exclude && ( (node == null && distance < allowedDistance) || (node!=null && distance < previousDistance))) {
                node = n;
                previousDistance = distance;
            }
        }

        return node;
    }

    protected MapEntity findNearestObject(float wpX, float wpY, List entities, int maxDistance, BoardActor.LayerState layer) {
        return findNearestObjectExcluding(wpX, wpY, entities, maxDistance, layer, null);
    }

    @Override
    public void onTouchUp(InputEvent event, float x, float y, int pointer, int button) {

        // The pointer and button values are passed into onDragged's fingerId and pointer
        // parameters.
        onDragged(event, x, y, pointer, button);
    }

    protected MapEntity findNearestObjectExcluding(float wpX, float wpY, List entities, int maxDistance, BoardActor.LayerState layer, MapEntity exclude) {

        float allowedDistance = screenToWorld(maxDistance);

        MapEntity entity = null;
        float previousDistance = 0.f;

        for (int i=entities.size()-1; i>=0; i--) {
            MapEntity n = (MapEntity) entities.get(i);

            BaseScreen.tempVector.set(n.x, n.y);

            float distance = BaseScreen.tempVector.dst(wpX, wpY);

            if (n!=exclude && (layer==null || n.passesFilter(layer))) {

                if (layer!=null && layer.isLocked()) { // skip minor nodes while the layer is locked
                    if (n instanceof PathNode) {
                        if (!((PathNode) n).isMajorNode()) {
                            continue;
                        }
                    }
                }

                // The radius limits only the first pick; after that, a strictly smaller distance
                // alone decides.
                if ((entity == null && distance < allowedDistance) || (entity!=null && distance < previousDistance)) {
                    entity = n;
                    previousDistance = distance;
                }

            }
        }

        return entity;
    }

    //
    // Generic search by distance implementation
    //

    protected RoadAgent findNearestSegment(float offsetX, float offsetY, List agents, float maxDistance) {
        // Each agent gets two tests: a line-distance test, run only when its bounds overlap the
        // search box, and an end-point test, run for every agent. Either test can replace the
        // current best.
        RoadAgent agent = null;
        float previousDistance = 0.f;
        maxDistance = screenToWorld(maxDistance);

        // The search box has a fixed half-size of 50 local units and does not depend on map scale.
        searchRect.setCorners(offsetX - 50, offsetY - 50, offsetX + 50, offsetY + 50);

        for (int i = agents.size() - 1; i >= 0; i--) {

            RoadAgent ra = (RoadAgent) agents.get(i);

            segmentRect.setFromPoints(ra.getCenter(), ra.getPosition2());

            if (segmentRect.overlapsBounds(searchRect)) {
                // Builds the test line along the agent's axis: it extends past position2 by the
                // length and behind the center by the half width. Example: center (0,0), position2
                // (10,0), length 5 and half width 2 give a direction of (1,0), a start of (15,0)
                // and an end of (-2,0).
                Vector2 linePoint = tmpDirection.set(ra.getPosition2()).sub(ra.getCenter()).setLength(1);
                Vector2 lineStart = tmpEndpoint.set(
                        ra.getPosition2().x + linePoint.x * ra.getLength(),
                        ra.getPosition2().y + linePoint.y * ra.getLength());
                // Java evaluates the arguments before set runs, so the direction components are
                // read before tmpDirection is overwritten with the end point.
                Vector2 lineEnd = linePoint.set(
                        ra.getCenter().x - linePoint.x * ra.getHalfWidth(),
                        ra.getCenter().y - linePoint.y * ra.getHalfWidth());

                float distance = distanceToSegment(offsetX, offsetY, lineStart, lineEnd, maxDistance);
                if (distance != -1 && (agent == null || distance < previousDistance)) {
                    previousDistance = distance;
                    agent = ra;
                }
            }

            // The nearer of the two end points is compared with the current best, so an agent
            // whose ends are close can win even if its line test failed.
            float distance1 = Math.min(ra.getCenter().dst(offsetX, offsetY), ra.getPosition2().dst(offsetX, offsetY));

            if (agent == null || distance1 < previousDistance) {
                if (distance1 < maxDistance) {
                    previousDistance = distance1;
                    agent = ra;
                }
            }
        }

        return agent;
    }

    @Override
    public boolean onTouchStart(InputEvent event, float x, float y, int pointer, int button) {
        // Short-circuit evaluation: handleDefaultTouch, and with it storeScale, runs only when no
        // draggable object was found.
        return beginDrag(event, x, y, pointer, button) || handleDefaultTouch(event, x, y, pointer, button);
    }

    protected Vector2 findNearestVertex(float wpX, float wpY, Vector2[] vertices, int maxDistance) {
        return findNearestVertexExcluding(wpX, wpY, vertices, maxDistance, null);
    }

    @Override
    public boolean onTouchDown(InputEvent event, float x, float y, int pointer, int button) {
        return handleDefaultTouch(event, x, y, pointer, button);
    }

    /**
     * Besides the usual nearest rule, a PathNode element replaces the current best when it is up
     * to 5 units farther. Example: best at 10 and a PathNode at 14 means the PathNode is chosen
     * and the best distance becomes 14.
     */
    protected Vector2 findNearestVertexExcluding(float wpX, float wpY, Vector2[] vertices, int maxDistance, Vector2 exclude) {

        float allowedDistance = screenToWorld(maxDistance);

        Vector2 vertex = null;
        float previousDistance = 0.f;

        for (int i = vertices.length-1; i>=0; i--) {
            Vector2 n = vertices[i];

            BaseScreen.tempVector.set(n.x, n.y);

            float distance = BaseScreen.tempVector.dst(wpX, wpY);

            if (n!=exclude && ( (vertex == null && distance < allowedDistance)
                    || (vertex!=null && distance < previousDistance)
                    || (vertex!=null && distance<=previousDistance+5 && n instanceof PathNode ))) {
                vertex = n;
                previousDistance = distance;
            }
        }

        return vertex;
    }

    @Override
    public void onTouchDragged(InputEvent event, float x, float y, int pointer) {
        dragSelected(event, x, y, pointer);
    }

    protected MapEntity findNearestTypedObject(float wpX, float wpY, List entities, int maxDistance, BoardActor.LayerState layer) {
        return findNearestTypedObjectExcluding(wpX, wpY, entities, maxDistance, layer, null);
    }

    /**
     * Same selection rule as findNearestVertexExcluding, with a layer filter and an identity
     * exclusion added.
     */
    protected MapEntity findNearestTypedObjectExcluding(float wpX, float wpY, List entities, int maxDistance, BoardActor.LayerState layer, MapEntity exclude) {

        float allowedDistance = screenToWorld(maxDistance);

        MapEntity entity = null;
        float previousDistance = 0.f;

        for (int i = entities.size()-1; i>=0; i--) {
            MapEntity n = (MapEntity) entities.get(i);

            BaseScreen.tempVector.set(n.x, n.y);

            float distance = BaseScreen.tempVector.dst(wpX, wpY);

            if (n!=exclude && (layer==null || n.passesFilter(layer))) {

                if ((entity == null && distance < allowedDistance)
                        || (entity!=null && distance < previousDistance )
                        || (entity!=null && distance<=previousDistance+5 && n instanceof PathNode ) ) {
                    entity = n;
                    previousDistance = distance;
                }

            }
        }

        return entity;
    }

    /**
     * Skips every entity that GameMath.containsIdentity reports as present in exclude; otherwise
     * it matches findNearestTypedObjectExcluding.
     */
    protected MapEntity findNearestUnlisted(float wpX, float wpY, List entities, int maxDistance, BoardActor.LayerState layer, MapEntity[] exclude) {

        float allowedDistance = screenToWorld(maxDistance);

        MapEntity entity = null;
        float previousDistance = 0.f;

        for (int i=entities.size()-1; i>=0; i--) {
            MapEntity n = (MapEntity) entities.get(i);

            BaseScreen.tempVector.set(n.x, n.y);

            float distance = BaseScreen.tempVector.dst(wpX, wpY);

            if (!GameMath.containsIdentity(exclude,n) && (layer==null || n.passesFilter(layer))) {

                if ((entity == null && distance < allowedDistance)
                        || (entity!=null && distance < previousDistance )
                        || (entity!=null && distance<=previousDistance+5 && n instanceof PathNode ) ) {
                    entity = n;
                    previousDistance = distance;
                }

            }
        }

        return entity;
    }

    /**
     * Same two-test search as findNearestSegment, but agents whose canBeFollowed returns false are
     * skipped entirely, including the end-point test.
     */
    protected RoadAgent findNearestEnabledSegment(float offsetX, float offsetY, List agents, float maxDistance) {
        RoadAgent agent = null;
        float previousDistance = 0.f;
        maxDistance = screenToWorld(maxDistance);

        searchRect.setCorners(offsetX - 50, offsetY - 50, offsetX + 50, offsetY + 50);

        for (int i = agents.size() - 1; i >= 0; i--) {

            RoadAgent ra = (RoadAgent) agents.get(i);

            if (ra.canBeFollowed()) {
                segmentRect.setFromPoints(ra.getCenter(), ra.getPosition2());

                if (segmentRect.overlapsBounds(searchRect)) {
                    Vector2 linePoint = tmpDirection.set(ra.getPosition2()).sub(ra.getCenter()).setLength(1);
                    Vector2 lineStart = tmpEndpoint.set(
                            ra.getPosition2().x + linePoint.x * ra.getLength(),
                            ra.getPosition2().y + linePoint.y * ra.getLength());
                    Vector2 lineEnd = linePoint.set(
                            ra.getCenter().x - linePoint.x * ra.getHalfWidth(),
                            ra.getCenter().y - linePoint.y * ra.getHalfWidth());

                    float distance = distanceToSegment(offsetX, offsetY, lineStart, lineEnd, maxDistance);
                    if (distance != -1 && (agent == null || distance < previousDistance)) {
                        previousDistance = distance;
                        agent = ra;
                    }
                }

                float distance1 = Math.min(ra.getCenter().dst(offsetX, offsetY), ra.getPosition2().dst(offsetX, offsetY));

                if (agent == null || distance1 < previousDistance) {
                    if (distance1 < maxDistance) {
                        previousDistance = distance1;
                        agent = ra;
                    }
                }
            }
        }
        return agent;
    }

    /** Returns the distance from the point to the segment if it is below the provided distance, or -1 if not */
    protected float distanceToSegment(float fromX, float fromY, Vector2 lineStart, Vector2 lineEnd, float dist) {

        BaseScreen.tempVector.set(fromX, fromY);
        Vector2 aToX = tmpOffset.set(fromX, fromY).sub(lineStart);
        Vector2 nextV = tmpSegment.set(lineEnd).sub(lineStart);

        float dot = aToX.x * nextV.x + aToX.y * nextV.y;
        float len_sq = nextV.len() * nextV.len();
        float param = dot / len_sq;

        nextV = nextV.set(nextV.x * param, nextV.y * param);

        Vector2 projection = tmpPoint.set(nextV).add(lineStart);

        if (GeometryUtils.isStraddling(lineStart, lineEnd, projection)) {

            // Subtracting the projected part leaves the perpendicular component, whose length is
            // the point-to-line distance.
            aToX.set(aToX.x - nextV.x, aToX.y - nextV.y);

            float distance = aToX.len();
            if (distance < dist) {
                return distance;
            }
        }

        return -1;
    }

    protected boolean selectObject(float wpX, float wpY, MapEntity entity) {
        // Tapping an entity that is already selected keeps the current selection and screen, and
        // reports success.
        if (owner.getSelection().contains(entity)) {return true;}

        owner.clearSelection();
        owner.select(entity);

        // PathNode goes to the segment editor, TrafficElement and CornerOwnedPoint go to their
        // composite's editor, and any other type stays selected but returns false. Each editor is
        // navigated to when registered and opened with openFlag otherwise.
        if (entity instanceof PathNode) {
            if (isRegistered(SegmentEditState.class)) {
                navigateTo(SegmentEditState.class, null, false);
            } else {
                openFlag(SegmentEditState.class, null, false);
            }

            return true;
        } else if (entity instanceof TrafficElement) {
            selectComposite((TrafficElement) entity);
            return true;
        } else if (entity instanceof CornerOwnedPoint) {
            selectComposite(((CornerOwnedPoint) entity).getOwner());
            return true;
        }

        return false;
    }

    /**
     * Whether dragging pans the map; the map can lock it (following a vehicle).
     */
    public boolean isPanEnabled() {
        return view.getMap().isPanEnabled();
    }

    protected void panView(float zdX, float zdY, float zwX, float zwY) {
        // Panning is ignored while an object is being dragged or when the map disallows it.
        if (draggedObject == null && isPanEnabled()) {
            float startX = view.getMap().getX();
            float startY = view.getMap().getY();

            view.getMap().moveBy(zwX, zwY);
            view.clampView();

            float param1 = view.getMap().getX() - startX;
            float param2 = view.getMap().getY() - startY;

            // The change is measured after clampView, so a pan fully blocked at the map edge does
            // not mark the history as changed.
            if (Math.abs(param1) > 0.01f || Math.abs(param2) > 0.01f) {
                owner.getHistory().markChanged();
            }
        }
    }

    @Override
    protected BaseScreen navigateTo(Class clazz, Object param, boolean flag) {
        // Passing null while a SubScreen is active sends settimeflow with 1; navigating to any
        // SubScreen subclass sends tmppausetimeflow. Other navigation sends no event.
        if (clazz == null && getActiveChild() instanceof SubScreen) {
            onEvent("settimeflow", 1);
        } else if (clazz != null && (SubScreen.class.isAssignableFrom(clazz))) {
            onEvent("tmppausetimeflow", null);
        }

        return super.navigateTo(clazz, param, flag);
    }

    protected boolean applyPinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {

        // The midpoint of the initial pointers becomes the anchor, converted to map-local
        // coordinates before the zoom changes the projection.
        BaseScreen.tempVector.set(initialPointer2).sub(initialPointer1);

        float initialDistance = BaseScreen.tempVector.len();

        BaseScreen.tempVector.set(BaseScreen.tempVector.x/2,BaseScreen.tempVector.y/2).add(initialPointer1);

        float aX = BaseScreen.tempVector.x;
        float aY = BaseScreen.tempVector.y;

        float aWX = view.getProjection().toLocalXFlipped(aX, aY);
        float aWY = view.getProjection().toLocalYFlipped(aX, aY);

        BaseScreen.tempVector.set(pointer2).sub(pointer1);

        float distance = BaseScreen.tempVector.len();

        BaseScreen.tempVector.set(BaseScreen.tempVector.x/2,BaseScreen.tempVector.y/2).add(pointer1);

        zoomByRatio(initialDistance, distance);

        // keep the world point under the initial pinch center in place
        float dX = view.getProjection().toStageXFlipped(aWX, aWY) - aX;
        float dY = view.getProjection().toStageYFlipped(aWX, aWY) - aY;

        // Example: if the anchor drifts from stage (500,300) to (520,290) after zooming, dX is 20
        // and dY is -10, and the view pans by (-20,10).
        pan(0, 0, -dX, -dY);

        // The result is ignored by pinch, which always reports the gesture as handled.
        return false;
    }

    @Override
    public void pan(float x, float y, float deltaX, float deltaY) {
        panView(x, y, deltaX, deltaY);
    }

    @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        applyPinch(initialPointer1, initialPointer2, pointer1, pointer2);
        return true;
    }

    protected void moveSelected(Vector2 entity) {
        // Snaps the given position to the map grid in place; dragSelected relies on this for
        // dropped objects.
        view.getMap().snapToGrid(entity);
    }

    protected boolean handleTap(float wpX, float wpY) {
        return handleTapAt(wpX, wpY, 0);
    }

    /**
     * e selects a mode: 2 skips the entity pick, 1 skips the road pick, and 0 tries entities first
     * and then roads. Entities use a 50-pixel radius over all model entities; roads use 100
     * pixels.
     */
    protected boolean handleTapAt(float wpX, float wpY, int e) {

        float worldX = view.getProjection().toLocalXFlipped(wpX, wpY);
        float worldY = view.getProjection().toLocalYFlipped(wpX, wpY);

        MapEntity entity = findNearestObject(worldX, worldY, owner.getEntities(), 50, view.getMap().getRenderState());

        if (entity!=null && e != 2) {
            // The entity's own position is converted back to stage coordinates and divided by the
            // UI scale before being passed on, rather than the raw tap point.
            float wpX1 = view.getProjection().toStageXFlipped(entity.x, entity.y);
            float wpY1 = view.getProjection().toStageYFlipped(entity.x, entity.y);

            return selectObject(wpX1/GameSettings.getInstance().getUiScale(), wpY1/GameSettings.getInstance().getUiScale(), entity);
        }

        PathElement segment = null;

        if (e!=1) {
            segment = findNearestRoadFiltered(worldX, worldY, owner.getPathElements(), 100, view.getMap().getRenderState());

            if (segment != null) {
                owner.clearSelection();
                owner.selectSegment(segment);

                if (isRegistered(PairEditState.class)) {
                    navigateTo(PairEditState.class, null, false);
                } else {
                    openFlag(PairEditState.class, null, false);
                }

                return true;
            }
        }

        // Reached when nothing was picked or the mode excluded the hits; the selection is cleared
        // so a tap on empty map deselects.
        owner.clearSelection();

        return false;
    }

    /**
     * Replaces the selection with every editor point, adds any extra points (the array may be
     * null), and opens the editor class of the element's type if it has one.
     */
    protected void selectComposite(TrafficElement entity) {
        owner.clearSelection();

        for (int i = 0; i<entity.getEditorPoints().length; i++) {
            owner.select(entity.getEditorPoints()[i]);
        }

        if (entity.getExtraPoints()!=null) {
            for (int i = 0; i < entity.getExtraPoints().length; i++) {
                owner.select(entity.getExtraPoints()[i]);
                owner.addToSelection(entity.getExtraPoints()[i]);
            }
        }

        if (entity.getType() != null) {
            boolean registered = isRegistered(entity.getType().getTargetClass());
            Class toOpen = entity.getType().getTargetClass();
            if (registered) {
                navigateTo(toOpen, null, false);
            } else {
                openFlag(toOpen, null, false);
            }
        }
    }

    protected boolean handleDefaultTouch(InputEvent event, float x, float y, int pointer, int button) {
        // Records the scale at touch-down, so a pinch that follows scales relative to the zoom at
        // the start of the gesture.
        storeScale();
        return true;
    }

    public void setZoom(float scale) {
        if (!view.getMap().isZoomEnabled()) {
            return;
        }

        // The scale is clamped to the range 0.1 to 10 only when TrafficModel.debug is set.
        if (TrafficModel.debug) {
            if (scale < 0.1f) {
                scale = 0.1f;
            } else if (scale > 10) {
                scale = 10;
            }
        }

        // The map-local point at the view center is recorded before scaling so that it can be
        // moved back to the center afterwards.
        float midX = view.getProjection().toLocalXFlipped(view.getWidth() / 2.f, view.getHeight() / 2.f);
        float midY = view.getProjection().toLocalYFlipped(view.getWidth() / 2.f, view.getHeight() / 2.f);
        view.getMap().setScale(scale);
        view.zoomToFit();

        // The scale is read back after zoomToFit because zoomToFit may change it.
        float zoom = view.getMap().getScaleX();
        float midX2 = view.getProjection().toLocalXFlipped(view.getWidth() / 2.f, view.getHeight() / 2.f);
        float midY2 = view.getProjection().toLocalYFlipped(view.getWidth() / 2.f, view.getHeight() / 2.f);
        // Example: center x shifts from 100 to 90 local units at a resulting zoom of 2, so moveBy
        // receives -20 in x.
        view.getMap().moveBy(-((midX - midX2) * zoom), -((midY - midY2) * zoom));

        view.clampView();
    }

    /** Scales the zoom stored at touch-down by the ratio of the two distances; always returns false */
    public boolean zoomByRatio(float initialDistance, float distance) {
        // Example: a baseScale of 1.5 with pointer distance going from 200 to 300 requests a scale
        // of 2.25.
        setZoom(this.baseScale * ( distance / initialDistance ));

        return false;
    }

    @Override
    public boolean zoom (float initialDistance, float distance) {
        // Scaling is handled through pinch instead, so this only reports the gesture as handled
        // without changing the zoom.
        return true;
    }

}
