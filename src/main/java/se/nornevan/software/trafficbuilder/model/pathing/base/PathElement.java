/*
 * Abstract base for one path on the map: an ordered list of PathNode points, the RoadSegment
 * connections to other paths, per-lane enable flags parallel to the subclass's getLaneTypes(), and
 * cached per-point distances. refreshConnections derives the one-way and linked flags from the
 * connections, then calls the onRefresh hook and resets the renderer. It can also refresh
 * neighbouring elements, one level deep. Persistence runs in two steps: link reads fields and raw
 * point ids from a TypedMap, then unlink resolves those ids into PathNodes through a StrictMap.
 * restore writes the same keys back. The draw methods are empty hooks for subclasses.
 */
package se.nornevan.software.trafficbuilder.model.pathing.base;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.assets.RoadType;
import app.collect2.StrictMap;
import app.collect2.TypedMap;
import app.traffic.lanes.CostTable;
import app.mapfile.MapStorage;
import app.traffic.DrawContext;
import app.traffic.TrafficModel;
import app.trafficlight.Linkable;
import app.trafficlight.MapEntity;
import app.trafficlight.TrafficLight;
import se.nornevan.software.trafficbuilder.model.extra.ElementLayerRenderer;
import se.nornevan.software.trafficbuilder.model.pathing.RoadSegment;
import se.nornevan.software.trafficbuilder.model.pathing.IndexedPoint;
import se.nornevan.software.trafficbuilder.model.pathing.PathType;
import se.nornevan.software.trafficbuilder.model.pathing.RoadAgent;
import se.nornevan.software.trafficbuilder.model.pathing.SwitchHolder;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner.VehicleType;

public abstract class PathElement implements Linkable {
	/**
	 * One shared instance whose origin is state: sortConnections sets it immediately before each
	 * sort, so the origin and the sort must stay paired.
	 */
	public static final DistanceComparator COMPARATOR = new DistanceComparator();

	private int id;
	protected PathElement master;
	protected PathElement sibling;

	private PathElement previous, next;

	/**
	 * Ordered from start to end; getFirstPoint and getLastPoint index into it directly, so both
	 * require at least one point.
	 */
	private List<PathNode> points;
	private List<RoadSegment> connections;
	private ElementLayerRenderer handler;

	private boolean visible = true;
	private boolean locked;
	private boolean entering;
	private boolean oneWay;
	private boolean flagged;
	private boolean open = true;
	private boolean linked, suspended, closed;

	private float speed;
	private int weight;
	private float startOffset, endOffset;
	private int laneCount;
	private int width;
	private boolean selected;

	private CostTable attachment;
	private List<Integer> costs;
	private int priority;
	/**
	 * Caps the limit: updateLimit sets limit to the smaller of this and getLimitCap().
	 */
	private int maxPriority = Integer.MAX_VALUE;
	private int limit = Integer.MAX_VALUE;

	protected MutableBounds bounds;
	private float totalCost;
	private int totalCount;
	private SwitchHolder routeCache;
	/**
	 * Holds point ids only between link and unlink; unlink clears it to null after resolving them.
	 */
	private int[] pointIds;
	private final PathType model;
	/**
	 * laneFlags[i] tells whether lane type getLaneTypes()[i] is enabled; it is sized once, in the
	 * constructor, and every lane starts disabled.
	 */
	private final boolean[] laneFlags;

	/**
	 * Set by setPriority so that updateCost stops recomputing the priority from the endpoints.
	 */
	private boolean priorityFixed;

	/**
	 * Refreshes, without cascading, every element reached through a node's incoming and outgoing
	 * refs; a non-PathNode entity, or null, does nothing.
	 */
	private void clearChildFlags(MapEntity segment) {
		if (segment instanceof PathNode) {
			PathNode pathNode = (PathNode) segment;

			for (int i = 0; i < pathNode.countIncoming(); i++) {
				PathElement child = pathNode.getIncomingRef(i).getPoint().resolveSegment();
				child.refreshConnections(false);
			}

			for (int i = 0; i < pathNode.countOutgoing(); i++) {
				PathElement child = pathNode.getOutgoing(i).getPoint().resolveSegment();
				child.refreshConnections(false);
			}
		}
	}

	public void insertPoint(int index, PathNode p){
		if(p != null){
			points.add(index, p);
		}
	}
	
	protected void onRefresh(){
		// For subclasses
	}
	
	public void setVisible(boolean b){
		visible = b;
	}
	
	public boolean isRoutable(){
		return linked && open && !closed;
	}
	
	/**
	 * The lane flag array is sized from the subclass's getLaneTypes() here, and a fresh id is
	 * taken from MapStorage for each new element.
	 */
	public PathElement(PathType pathType) {
		this.model = pathType;
		laneFlags = new boolean[getLaneTypes().length];

		updateSpeed();
		
		costs = new ArrayList<>();
		points = new ArrayList<>();
		connections = new ArrayList<>();

		id = MapStorage.allocateId();
		laneCount = 1;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Does nothing until bounds exist (initBounds or getBounds creates them). Pads the point box
	 * by half the width on each side, with integer division; e.g. points (0,0),(10,4) at width 6
	 * give (-3,-3) with size 16×10.
	 */
	public void updateBounds() {
		if (bounds != null) {
			float x1 = 0, x2 = 0;
			float y1 = 0, y2 = 0;

			for (int i = 0; i < getPointCount(); i++) {
				Vector2 p = getPoint(i);
				
				if (i == 0) {
					x1 = p.x;
					y1 = p.y;
					x2 = x1;
					y2 = y1;

				} else {
					if (p.x < x1) {
						x1 = p.x;
					}
					else if (p.x > x2) {
						x2 = p.x;
					}

					if (p.y < y1) {
						y1 = p.y;
					}
					else if (p.y > y2) {
						y2 = p.y;
					}
				}
			}

			bounds.setBounds(
					x1 - (getWidth() / 2), y1 - (getWidth() / 2),
					x2 - x1 + getWidth(), y2 - y1 + getWidth());
		}
	}

	public boolean isLinked() {
		return linked;
	}

	/**
	 * The comparator orders by descending RoadSegment cost from this element, with nulls last.
	 */
	public void sortConnections() {
		COMPARATOR.setOrigin(this);
		Collections.sort(connections, COMPARATOR);
	}

	/**
	 * costs[i] becomes the polyline distance from point i to the last point, so costs[last] is 0.
	 * For points (0,0), (3,4), (3,10) this gives [11, 6, 0]. With no points, costs is left empty.
	 */
	public void updateDistances() {
		while (costs.size() > getPointCount()) {
			// Point removed
			costs.remove(costs.size() - 1);
		}

		while (costs.size() < getPointCount()) {
			// Point added
			costs.add(0);
		}

		if (points.isEmpty()) {
			return;
		}

		costs.set(points.size() - 1, 0);

		float distance = 0;
		PathNode prev;
		PathNode next;

		for (int i = points.size() - 2; i >= 0; i--) {
			prev = points.get(i);
			next = points.get(i + 1);

			distance += prev.dst(next);
			// The running float total is truncated at each point, not the sum of truncated steps.
			costs.set(i, (int) distance);
		}
	}

	public boolean isOneWay() {
		return oneWay;
	}

	public boolean isEntering() {
		return entering;
	}

	/**
	 * The flag fork stays true only if every connection is skipped. A connection is skipped when
	 * its far side shares this last point and has exactly one connection, or shares this first
	 * point, or prefers horizontal, or either side is selected. Points are compared by reference.
	 */
	public void refreshConnections(boolean branch) {
		if (points == null || points.isEmpty()) {
			return;
		}

		boolean fork = true;

		for (int i = 0, s = getConnections().size(); i < s; i++) {
			RoadSegment p1 = getConnections().get(i);
			final PathElement farSide = p1.getOppositeNode(this);
		
			if ((farSide.getLastPoint() == getLastPoint() && farSide.getConnections().size() == 1) ||
					farSide.getFirstPoint() == getFirstPoint() || p1.isPreferHorizontal() ||
					isSelected() || p1.getOppositeNode(this).isSelected()) {
				continue;
			}

			fork = false;
			break;
		}

		// With no connections, fork stays true, so the element ends up neither one-way nor linked;
		// one unskipped connection makes it linked and not one-way.
		setOneWay(!getConnections().isEmpty() && fork);
		setLinked(!fork);

		onRefresh();

		// The cascade passes false to every refresh it makes, so it reaches only elements next to
		// both endpoints, each connected far side and what feeds its first point, and what feeds
		// this first point.
		if (branch) {
			clearChildFlags(getFirstPoint().getPrevious());
			clearChildFlags(getFirstPoint().getNext());
			clearChildFlags(getLastPoint().getPrevious());
			clearChildFlags(getLastPoint().getNext());

			for (int i = 0; i < getConnections().size(); i++) {
				PathElement segment = getConnections().get(i).getOppositeNode(this);
				segment.refreshConnections(false);

				for (int j = 0; j < segment.getFirstPoint().countIncoming(); j++) {
					PathElement child = segment.getFirstPoint().getIncomingRef(j).getPoint().resolveSegment();

					child.refreshConnections(false);
				}
			}

			for (int i = 0; i < getFirstPoint().countIncoming(); i++) {
				PathElement child = getFirstPoint().getIncomingRef(i).getPoint().resolveSegment();
				child.refreshConnections(false);
			}
		}
		if(handler != null){
			handler.reset2();
		}
	}

	/**
	 * True when the first point's farthest outgoing ref resolves back to this element.
	 */
	public boolean isOwnerAtStart() {
		IndexedPoint favorite = getFirstPoint().getFarthestOutgoing();

		if (favorite != null && favorite.getPoint().resolveSegment() == this) {
			return true;
		}

		return false;
	}

	public int getPriority() {
		return priority;
	}

	/**
	 * Checks the first point's nearest outgoing ref, not the last point's.
	 */
	public boolean isOwnerAtEnd() {
		IndexedPoint favorite = getFirstPoint().getNearestOutgoing();

		if (favorite != null && favorite.getPoint().resolveSegment() == this) {
			return true;
		}

		return false;
	}

	/**
	 * Service vehicles take the flag of the first lane type that is NORMAL_TRAFFIC or BUS, even if
	 * that flag is false; e.g. types [BUS, NORMAL_TRAFFIC] with flags [false, true] give false. A
	 * type with no lane gives false.
	 */
	public boolean isEnabledFor(VehicleType vehicleType) {
		VehicleType indexes[] = getLaneTypes();

		if (vehicleType == VehicleType.SERVICE_VEHICLES) {
			for (int i = 0; i < indexes.length; i++) {
				VehicleType t = indexes[i];

				if (t == VehicleType.NORMAL_TRAFFIC || t == VehicleType.BUS) {
					return laneFlags[i];
				}
			}
		}
		else {
			for (int i = 0; i < indexes.length; i++) {
				if (indexes[i] == vehicleType) {
					return laneFlags[i];
				}
			}
		}

		return false;
	}

	public boolean isSuspended() {
		return suspended;
	}

	public boolean isLocked() {
		return locked;
	}

	public void addConnection(RoadSegment segment) {
		connections.add(segment);
	}

	/**
	 * A shared element is used from more than one way: a junction.
	 */
	public boolean isShared() {
		return isJunction();
	}

	public boolean isJunction() {
		return false;
	}

	public void addPoint(PathNode p) {
		if (p != null) {
			points.add(p);
		}
	}

	public boolean isCrossing() {
		return false;
	}

	public void drawBackground(TrafficModel trafficModel) {

	}

	public boolean isFlagged() {
		return flagged;
	}

	public TrafficLight findTarget() {
		return null;
	}

	public TrafficLight getTrafficInfo() {
		return findTarget();
	}

	public boolean hasTrafficLights() {
		return findTarget() != null;
	}

	/**
	 * Registers this element's lights with the model (drawBackground).
	 */
	public void cacheTrafficLights(TrafficModel trafficModel) {
		drawBackground(trafficModel);
	}

	public boolean isClosed() {
		return closed;
	}

	public boolean getVisible() {
		return visible;
	}

	/**
	 * Accumulates until updateCost or reset zeroes both totals.
	 */
	public void addCost(float cost, int segments) {
		totalCost += cost;
		totalCount += segments;
	}

	/**
	 * Only interior points (indices 1 to size-2) are disconnected, so the endpoints keep their
	 * links; with two or fewer points none are.
	 */
	public void clearPoints() {
		for (int i = 1; i < points.size() - 1; i++) {
			points.get(i).disconnectAll();
		}

		points.clear();
	}
	
	public boolean isPortal() {
		return false;
	}
	
	/**
	 * Copies lane flags index by index, so the source must have at least as many lane flags as
	 * this element's lane types.
	 */
	public void copyFrom(PathElement segment){
		this.open = segment.open;
		this.visible = segment.visible;

		final VehicleType indexes[] = getLaneTypes();
		if (indexes != null) {
			for (int i = 0; i < indexes.length; i++) {
				laneFlags[i] = segment.laneFlags[i];
			}
		}
	}
	
	public abstract VehicleType [] getLaneTypes();
	
	public void updateLimit(){
		limit = Math.min(maxPriority, getLimitCap());
	}

	public void initBounds() {
		bounds = new MutableBounds();
		updateBounds();
	}

	public void removeConnection(RoadSegment segment) {
		connections.remove(segment);
	}

	public void removePointAt(int i) {
		points.remove(i);
	}

	public Bounds getBounds() {
		if (bounds == null) {
			initBounds();
		}

		return bounds;
	}

	public void drawOverlay(DrawContext drawContext) {
		// For subclasses
	}

	public int getWeight() {
		return weight;
	}

	public void drawUnder(DrawContext drawContext) {
		// For subclasses
	}

	public RoadAgent getCachedRoute() {
		return routeCache != null && routeCache.isValid() ? routeCache.getTrackSwitch() : null;
	}

	public void drawTop(DrawContext drawContext) {
		// For subclasses
	}

	/**
	 * Equals costs[0], the truncated polyline length from the first point to the last, or 0 with
	 * no points.
	 */
	public float getLength(){
		return getCostAt(0);
	}

	public void drawRegion(TextureRegion field, DrawContext drawContext) {
		// For subclasses
	}

	public float getEndOffset() {
		return endOffset;
	}

	public void drawLabels(DrawContext drawContext) {
		// For subclasses
	}

	public void setLocked(boolean b) {
		locked = b;
	}

	/** Signalized is locked: a locked crossing (agents.TrafficLight) has lights and a signal program. */
	public boolean isSignalized() {
		return isLocked();
	}

	public void setSignalized(boolean signalized) {
		setLocked(signalized);
	}

	public PathNode getLastPoint() {
		return points.get(points.size() - 1);
	}
	
	/**
	 * Returns 1 when the first point is paused or stop-controlled, otherwise 0.
	 */
	public int getEndpointKind(){
		if(getFirstPoint() != null && (getFirstPoint().isPaused() || getFirstPoint().isStopControlled())){
			return 1;
		}
		
		return 0;
	}

	public void drawDebug(DrawContext drawContext) {
		// For subclasses
	}

	/**
	 * A missing key keeps the current value for sa, ea, w and b, and gives true for v and false
	 * for l. Point ids are only stored here; unlink adds the points. Lane flags are cleared first,
	 * then "ac" ids (default 1) are read from a0, a1, and so on. An id that findTypeById does not
	 * know is skipped.
	 */
	@Override
	public void link(StrictMap store, TypedMap data) {
		visible = data.getBoolean("v", true);
		startOffset = data.getFloatOr("sa", startOffset);
		endOffset = data.getFloatOr("ea", endOffset);
		width = data.getIntOr("w", width);
		open = !data.getBoolean("b", !open);
		locked = data.getBoolean("l", false);

		int count = data.getIntOr("nc", 0);
		pointIds = new int[count];
		for (int i = 0; i < count; i++) {
			pointIds[i] = data.getIntOr("n" + i, -1);
		}

		Arrays.fill(laneFlags, false);
		int activeCount = data.getIntOr("ac", 1);
		for (int i = 0; i < activeCount; i++) {
			VehicleType type = VehicleSpawner.findTypeById(data.getIntOr("a" + i, -1));
			if (type != null) {
				setLaneEnabled(type, true);
			}
		}
	}

	public List<RoadSegment> getConnections() {
		return connections;
	}

	public void drawEdge(DrawContext drawContext) {
		// For subclasses
	}

	public PathElement getPrevious() {
		return previous;
	}

	/**
	 * With equal endpoint rotation lengths r the priority is 2r, otherwise twice the smaller one
	 * plus 1; e.g. 3 and 3 give 6, 3 and 5 give 7.
	 */
	public void updateCost() {
		totalCost = 0;
		totalCount = 0;
		
		if(!priorityFixed){
			priority = getFirstPoint().getRotationLength() == getLastPoint().getRotationLength() ? 
					getFirstPoint().getRotationLength() * 2 : Math.min(getFirstPoint().getRotationLength(), getLastPoint().getRotationLength()) * 2 + 1;
		}
	}

	public int getLaneCount() {
		return laneCount;
	}

	public void updateSpeed() {
		speed = model.getMaxTargetOffset();
	}

	public int getLimit() {
		return limit;
	}

	public void setOffsets(float sa, float a) {
		startOffset = sa;
		endOffset = a;
	}

	public float getSpeed() {
		return speed;
	}

	public void setOpen(boolean b) {
		open = b;
	}
	
	/**
	 * Writes the keys that link reads; the third putIfChanged argument equals the default link
	 * uses. Enabled lanes are written densely as a0..a(ln-1) in lane-type order, with "ac" = ln.
	 * "b" is written only while linked.
	 */
	@Override
	public void restore(TypedMap libs) {
		if (model != null) {
			model.writeTo(libs);
		}

		libs.putIfChanged("v", visible, true);
		libs.putLogged("nc", points.size());

		libs.putLogged("sa", startOffset);
		libs.putLogged("ea", endOffset);

		libs.putLogged("w", width);

		for (int i = 0; i < points.size(); i++) {
			libs.putLogged("n" + i, points.get(i).getId());
		}

		final VehicleType indexes[] = getLaneTypes();
		int ln = 0;

		for (int i = 0; i < laneFlags.length; i++) {
			if (laneFlags[i]) {
				libs.putLogged("a" + ln++, indexes[i].getId());
			}
		}

		libs.putIfChanged("ac", ln, 1);
		
		if(isLinked()){
			libs.putIfChanged("b", !open, false);
		}
		
		libs.putIfChanged("l", locked, false);
	}

	public PathNode getPoint(int i) {
		return points.get(i);
	}

	public void setSelected(boolean b) {
		selected = b;
	}

	/**
	 * Only a change in point count triggers a recompute here, so moving a point needs an explicit
	 * updateDistances. With costs [11,6,0], index 1 gives 6, index 5 gives 0 and -1 gives 0.
	 */
	public float getCostAt(int i) {
		if (costs.size() != getPointCount()) {
			// Out of date, update !
			updateDistances();
		}

		if (i < 0) {
			return 0;
		}

		if (costs.isEmpty()) {
			return 0;
		}

		return i >= costs.size() ? costs.get(costs.size() - 1) : costs.get(i);
	}

	public void setWeight(int i) {
		weight = i;
	}

	public int getPointCount() {
		return points.size();
	}

	/**
	 * Keeps the route with the larger pathDistance plus acceleration: cached 10+2 is replaced by
	 * 11+2, while an equal sum keeps the cached one. An invalid cache is always replaced.
	 */
	public void attachRoute(RoadAgent trackSwitch) {
		if (routeCache == null) {
			routeCache = new SwitchHolder();
		}

		if (!routeCache.isValid() || routeCache.getTrackSwitch().getPathDistance() + routeCache.getTrackSwitch().getAcceleration() < trackSwitch.getPathDistance() + trackSwitch.getAcceleration()) {
			routeCache.setTrackSwitchFlagged(trackSwitch, false);
		}
	}
	
	public PathElement getRoot(){
		return master != null ? master : this;
	}

	public void setPriority(int i) {
		priority = i;
		priorityFixed = true;
	}

	/**
	 * Appends resolved points after any already held; ids with no PathNode in the store are
	 * dropped. It needs link to have run first, for pointIds. The loaded lock state is then passed
	 * through the overridable setter.
	 */
	@Override
	public void unlink(StrictMap libs) {
		for (int i = 0; i < pointIds.length; i++) {
			final PathNode p = (PathNode) libs.getIfInstance(pointIds[i], PathNode.class);

			if (p != null) {
				points.add(p);
			}
		}

		pointIds = null;

		setLocked(locked);
	}
	
	@Override
	public int getId(){
		return id;
	}
	
	@Override
	public void setId(int id){
		this.id = id;
	}

	public void setLinked(boolean b) {
		linked = b;
	}

	public boolean[] getLaneFlags() {
		return laneFlags;
	}

	public void setOneWay(boolean b) {
		oneWay = b;
	}

	public CostTable getAttachment() {
		return attachment;
	}

	public void setEntering(boolean b) {
		entering = b;
	}

	public int getMaxPriority() {
		return maxPriority;
	}

	public void setPrevious(PathElement segment) {
		previous = segment;
	}

	public float getTotalCost() {
		return totalCost;
	}

	public void setLaneCount(int i) {
		laneCount = i;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setSpeed(float maxTargetOffset) {
		speed = maxTargetOffset;
	}
	
	public int getDrawWidth(){
		return getWidth();
	}

	public void setOwner(PathElement parent) {
		master = parent;
	}

	/** The path this one was split from (setOwner), e.g. the crossing of a pedestrian piece; null if none. */
	public PathElement getJunction() {
		return master;
	}

	public PathElement getNext() {
		return next;
	}

	/**
	 * Changes only the first lane whose type has this id; an unknown id changes nothing.
	 */
	public void setLaneEnabledById(int i, boolean b) {
		final VehicleType indexes[] = getLaneTypes();

		for (int j = 0; j < indexes.length; j++) {
			if (indexes[j].getId() == i) {
				laneFlags[j] = b;
				break;
			}
		}
	}
	
	public ElementLayerRenderer getHandler(){
		return handler;
	}

	public void setLaneEnabled(VehicleType index, boolean b) {
		final VehicleType indexes[] = getLaneTypes();

		for (int i = 0; i < indexes.length; i++) {
			if (indexes[i] == index) {
				laneFlags[i] = b;
				break;
			}
		}
	}

	public PathType getModel() {
		return model;
	}

	/**
	 * The given array must be at least as long as laneFlags.
	 */
	public void copyLaneFlags(boolean[] lanes) {
		for (int i = 0; i < laneFlags.length; i++) {
			laneFlags[i] = lanes[i];
		}
	}

	public PathElement getSibling() {
		return sibling;
	}

	public void setAttachment(CostTable costTable) {
		attachment = costTable;
	}

	public RoadType [] getDecorations(VehicleType type) {
		return null;
	}

	public void setSuspended(boolean b) {
		suspended = b;
	}

	public int getLimitCap(){
		return Integer.MAX_VALUE;
	}

	/**
	 * Also refreshes limit; e.g. 5 with the default cap gives a limit of 5.
	 */
	public void setMaxPriority(int i) {
		maxPriority = i;
		updateLimit();
	}

	public float getStartOffset() {
		return startOffset;
	}

	public void setNext(PathElement segment) {
		next = segment;
	}

	/**
	 * An element is light controlled through the light at its entry point.
	 */
	public boolean isLightControlled() {
		return getFirstPoint().isLightControlled();
	}

	public TrafficLight getNodeQueue() {
		return getFirstPoint().getNodeQueue();
	}

	/*
	 * The names the simulation builder uses: points are its nodes, the offsets at the ends are its
	 * angles, the root is the element a simulated one was built from, and the maximum priority is
	 * its speed cap.
	 */
	public int getNodeCount() {
		return getPointCount();
	}

	public PathNode getNode(int i) {
		return getPoint(i);
	}

	public PathElement getSource() {
		return getRoot();
	}

	public float getStartAngle() {
		return getStartOffset();
	}

	public float getEndAngle() {
		return getEndOffset();
	}

	public int getMaxSpeed() {
		return getMaxPriority();
	}

	public void setMaxSpeed(int speed) {
		setMaxPriority(speed);
	}

	/*
	 * The names the train signals, the path panel and the road tool use: the base segment is the
	 * root, its intersections are its connections, a type is allowed where its lane is enabled,
	 * and a cached route is a template the element copies its settings from.
	 */
	public PathElement getBaseSegment() {
		return getRoot();
	}

	public List<RoadSegment> getIntersections() {
		return getConnections();
	}

	public boolean allowsType(VehicleType vehicleType) {
		return isEnabledFor(vehicleType);
	}

	public void setCachedRoute(PathElement template) {
		if (template != null) {
			copyFrom(template);
		}
	}

	public PathNode getStartNode() {
		return getFirstPoint();
	}

	public PathNode getEndNode() {
		return getLastPoint();
	}

	public PathNode getFirstPoint() {
		return points.get(0);
	}
	
	/**
	 * Refreshes without cascading so that the new renderer gets its reset2 call at once.
	 */
	public void setHandler(ElementLayerRenderer handler){
		this.handler = handler;
		refreshConnections(false);
	}

	public int getWidth() {
		return width;
	}

	/** The width a new path of this kind is built with: RoadUtils.buildPath sets it as the path's width. */
	public int getTurnRadius() {
		return getWidth();
	}

	public void setSibling(PathElement oppositeNode) {
		sibling = oppositeNode;
	}

	public void setFlagged(boolean b) {
		flagged = b;
	}
	
	public boolean isSplittable(){
		return false;
	}

	public void setClosed(boolean b) {
		closed = b;
	}

	/*
	 * The per-compile state the simulation builder keeps on an element: its chunk count and
	 * offset, the ids of its lane neighbours, the kind flags copied from its source, whether it is
	 * reachable from an entry, and whether its drawn texture is up to date.
	 */
	private int chunkCount, offset;
	private int leftNeighbour = -1, rightNeighbour = -1;
	private boolean connector, bridge, tunnel, parking, reachable, textureValid;

	public int getChunkCount() {
		return chunkCount;
	}

	public void setChunkCount(int chunkCount) {
		this.chunkCount = chunkCount;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setLeftNeighbour(int id) {
		leftNeighbour = id;
	}

	public void setRightNeighbour(int id) {
		rightNeighbour = id;
	}

	public boolean isConnector() {
		return connector;
	}

	public void setConnector(boolean b) {
		connector = b;
	}

	public boolean isBridge() {
		return bridge;
	}

	public void setBridge(boolean b) {
		bridge = b;
	}

	public boolean isTunnel() {
		return tunnel;
	}

	public void setTunnel(boolean b) {
		tunnel = b;
	}

	public boolean isParking() {
		return parking;
	}

	public void setParking(boolean b) {
		parking = b;
	}

	public boolean isReachable() {
		return reachable;
	}

	public void setReachable(boolean b) {
		reachable = b;
	}

	public boolean isTextureValid() {
		return textureValid;
	}

	public void setTextureValid(boolean b) {
		textureValid = b;
	}

	/**
	 * Drops what vehicles left on the element: the queued cost totals and the cached route.
	 */
	public void reset() {
		totalCost = 0;
		totalCount = 0;
		routeCache = null;
	}
	
	public static class DistanceComparator implements Comparator<RoadSegment> {
		private PathElement origin;

		@Override
		public int compare(RoadSegment o1, RoadSegment o2) {
			return compareByDistance(o1, o2);
		}

		public int compareByDistance(RoadSegment o1, RoadSegment o2) {
			if (o1 == null) {
				return 1;
			}

			if (o2 == null) {
				return -1;
			}

			// Negating the difference gives descending cost order. The int cast truncates, so
			// costs less than 1 apart compare equal; e.g. 2.5 and 2.0 give 0.
			return (int) -(o1.getCost(origin) - o2.getCost(origin));
		}

		public void setOrigin(PathElement node) {
			origin = node;
		}
	}
}
