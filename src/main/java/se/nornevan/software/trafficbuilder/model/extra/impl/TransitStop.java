/*
 * Places a transit stop on a road segment and, when level path nodes are built, wires a pedestrian
 * platform onto the pavement beside the road on the driving side. addPathNodes inserts a stop node
 * into the road and creates two waiting points on the pavement. It then fills two fixed arrays of
 * eight reusable pedestrian segments: walks from both pavement ends to the waiting points and
 * back, plus four spawn and four despawn branches. The attached road lives in SegmentEffectHelper,
 * which every connection, bounds, angle and state call here goes through. Two flags decide whether
 * the spawn nodes are registered as pedestrian destinations and sources.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import java.util.List;

import se.ralnora.marcal.mixed.DefaultMap;
import se.ralnora.marcal.mixed.DynamicMap;
import se.nornevan.software.trafficbuilder.controlled.simulation.core.Simulation;
import se.nornevan.software.trafficbuilder.controlled.tools.AngleCalc;
import se.nornevan.software.trafficbuilder.model.LevelContext;
import se.nornevan.software.trafficbuilder.model.RenderContext;
import se.nornevan.software.trafficbuilder.model.extra.EffectWorldObject;
import se.nornevan.software.trafficbuilder.model.extra.ExtraEffectType;
import se.nornevan.software.trafficbuilder.model.extra.LogicEffectWorldObject;
import se.nornevan.software.trafficbuilder.model.extra.PathSegmentHolder;
import se.nornevan.software.trafficbuilder.model.extra.SegmentEffectHelper;
import se.nornevan.software.trafficbuilder.model.logic.AngleUtil;
import se.nornevan.software.trafficbuilder.model.logic.EditorVector2;
import se.nornevan.software.trafficbuilder.model.pathing.BehaviourInjector;
import se.nornevan.software.trafficbuilder.model.pathing.SegmentType;
import se.nornevan.software.trafficbuilder.model.pathing.Vehicle;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathSegment;
import se.nornevan.software.trafficbuilder.model.pathing.common.nodes.PathNodeSource;
import se.nornevan.software.trafficbuilder.model.pathing.traffic.StopControlledObject;
import se.nornevan.software.trafficbuilder.view.graphics.assets.Assets;

public class TransitStop extends LogicEffectWorldObject implements PathSegmentHolder {

	private static final long serialVersionUID = -431167988733294203L;

	/**
	 * Always 4; with the extra 4 below, each connection array has 8 slots: indices 0-3 hold the
	 * pavement walks and 4-7 the spawn or despawn branches.
	 */
	private final static int SLOT_COUNT = Math.max(2, 4);

	/**
	 * Created once per stop and reattached to fresh nodes on every addPathNodes call: the vehicle
	 * injector goes on the road stop node, the wait injector on both waiting points, the spawn
	 * injector on the despawn nodes.
	 */
	private final BehaviourInjector mVehicleNodeInjector;
	private final BehaviourInjector mPedestrianWaitInjector;
	private final BehaviourInjector mPedestrianSpawnInjector;

	private final SegmentEffectHelper mSegmentEffectHelper;

	/**
	 * Package-visible per-run state; in this class only setPlaying writes these, clearing them
	 * whenever play starts or stops.
	 */
	Vehicle mLastVehiclePasser;
	Vehicle mLastVehicleStopper;
	boolean mPedestriansCanBoard;
	/**
	 * True when the platform is on the right of the road, taken from the right-hand traffic
	 * setting; written by addPathNodes and refreshPlatform.
	 */
	boolean mPlatformRight;

	private PathNode mVehicleStop;

	/**
	 * The segment objects are made once in the constructor and reused: addPathNodes empties and
	 * refills them, so the same instances reach the edge list on every rebuild.
	 */
	private final PathSegment[] mEnterConnections = new PathSegment[SLOT_COUNT + 4];
	private final PathSegment[] mLeaveConnections = new PathSegment[SLOT_COUNT + 4];
	private final PathNode[] mPlatformWaitingPoints = new PathNode[2];

	private boolean mEnablePassengersExiting = true;
	private boolean mEnablePassengersEntering = true;

	public TransitStop(final ExtraEffectType pEffectType) {
		super(pEffectType);

		mSegmentEffectHelper = new SegmentEffectHelper(this);

		mVehicleNodeInjector = new VehicleNodeInjector(this);
		mPedestrianWaitInjector = new PedestrianWaitInjector(this);
		mPedestrianSpawnInjector = new PedestrianSpawnInjector(this);

		// Every platform segment starts with weight 0; the spawn segments get weight 0 again after
		// their rebuild.
		for(int i = 0; i < mEnterConnections.length; i++) {
			mEnterConnections[i] = SegmentType.PEDESTRIAN_PATH_ACTUAL.createSegmentModel();
			mEnterConnections[i].setWeight(0.0f);
		}
		for(int i = 0; i < mLeaveConnections.length; i++) {
			mLeaveConnections[i] = SegmentType.PEDESTRIAN_PATH_ACTUAL.createSegmentModel();
			mLeaveConnections[i].setWeight(0.0f);
		}
	}

	@Override
	public void update(final float pDelta) {
	}

	@Override
	public TextureRegion getTexture() {
		return Assets.getInstance().transitStop;
	}

	@Override
	public void setPlaying(boolean pPlaying) {
		super.setPlaying(pPlaying);

		// Starting or stopping play drops the tracked vehicles and closes boarding, so a new run
		// starts without state from the last one.
		mLastVehiclePasser = null;
		mLastVehicleStopper = null;
		mPedestriansCanBoard = false;
	}

	@Override
	public void addPathNodes(LevelContext levelContext, List<PathNode> pNodeList, List<PathSegment> pEdgeList) {
		super.addPathNodes(levelContext, pNodeList, pEdgeList);

		// Without a road connection, or without a PEDESTRIAN_PATH neighbour on the driving side,
		// only the base nodes are added and no platform is built.
		if (getConnection() != null) {
			// Distance each side of the road midpoint used to place the vehicle stop node.
			final float vSlotZone = 100;

			final int vLaneCount = getConnection().getLaneCount();

			// Kept for the hub flag below and for alignConnections, which picks road nodes on this
			// side.
			mPlatformRight = levelContext.getSettings().isRightHand();

			PathSegment vConnection;
			if (levelContext.getSettings().isRightHand()) {
				vConnection = AngleCalc.getRightNeighbour(getConnection());
			} else {
				vConnection = AngleCalc.getLeftNeighbour(getConnection());
			}

			if (vConnection != null) {
				if(vConnection.getType() == SegmentType.PEDESTRIAN_PATH) {
					// Use the connected pavement instead
					final PathSegment vPavement = vConnection.getLinked();

					// The road is flagged as a passenger hub only when it is a
					// StopControlledObject; other road types get the stop node without the flag.
					if (getConnection() instanceof StopControlledObject) {
						// Apparently we are a passenger hub
						((StopControlledObject)getConnection()).setPassengerHub(true, mPlatformRight);
					}

					// Set up the stopping node on the main segment
					final float vHalfSize = getConnection().getLength() / 2.0f;
					// The two distances are the midpoint plus 100 and the midpoint minus 100,
					// floored at 10; a 400-long road gives 300 and 100, a 100-long road gives 150
					// and 10.
					mVehicleStop = AngleCalc.insertNode(getConnection(), (vHalfSize + vSlotZone), Math.max(vHalfSize - vSlotZone, 10));
					mVehicleStop.setBehaviourInjector(mVehicleNodeInjector);
					mVehicleStop.setStopNode(true);

					// Set up the incoming segments
					for(int i = 0; i < mEnterConnections.length; i++) {
						final PathSegment vSegment = mEnterConnections[i];
						// Each segment takes the road's lane count and is emptied first, so
						// repeated builds do not stack nodes.
						vSegment.setLaneCount(vLaneCount);
						vSegment.clearNodes();
					}

					// Setup exiting segments
					for(int i = 0; i < mLeaveConnections.length; i++) {
						final PathSegment vSegment = mLeaveConnections[i];
						vSegment.setLaneCount(vLaneCount);
						vSegment.clearNodes();
					}

					// Place the waiting points along the pavement
					for(int g = 0; g < mPlatformWaitingPoints.length; g++) {
						final Vector2 vOffsetPosition =AngleUtil.scratch;
						// g = 0 gives offset 30 and g = 1 gives -50; for a 400-long road the
						// distances are 230/170 and 150/250, each floored at 10. The shared
						// scratch vector is consumed by createNodeAt right after.
						final float vOffsetFromEdge = 30 - g * 80;
						AngleCalc.computePosition(vPavement.getGeometry(), Math.max(vHalfSize + vOffsetFromEdge, 10), Math.max(vHalfSize - vOffsetFromEdge, 10), vOffsetPosition);

						// Waiting points are new nodes on every build, unlike the segments that
						// hold them.
						mPlatformWaitingPoints[g] = SegmentType.PEDESTRIAN_PATH_ACTUAL.createNodeAt(vOffsetPosition.x, vOffsetPosition.y);
						mPlatformWaitingPoints[g].setBehaviourInjector(mPedestrianWaitInjector);
						mPlatformWaitingPoints[g].setStopNode(true);
					}

					// Fill in parts
					int vSegmentPointer = 0;

					// Walking into the stop (front entrance)
					for(int vWaitingPointFill = 0; vWaitingPointFill < 2; vWaitingPointFill++, vSegmentPointer++) {
						// Slots 0 and 1 run from the node linked to the pavement's start to
						// waiting points 0 and 1; the next loop does the same for slots 2 and 3
						// from the pavement's end.
						PathSegment vEnterSegment = mEnterConnections[vSegmentPointer];
						final PathNode vPavement1 = vPavement.getGeometry().getStart().getLinked();
						final PathNode vWaitingPoint = mPlatformWaitingPoints[vWaitingPointFill];

						vWaitingPoint.setOwner(vEnterSegment);
						PathNode.connect(vPavement1, vWaitingPoint);

						vEnterSegment.addNode(vPavement1);
						vEnterSegment.addNode(vWaitingPoint);
						AngleCalc.rebuild(vEnterSegment);
					}
					// Walking into the stop (rear entrance)
					for(int vWaitingPointFill = 0; vWaitingPointFill < 2; vWaitingPointFill++, vSegmentPointer++) {
						PathSegment vEnterSegment = mEnterConnections[vSegmentPointer];
						final PathNode vPavement1 = vPavement.getGeometry().getEnd().getLinked();
						final PathNode vWaitingPoint = mPlatformWaitingPoints[vWaitingPointFill];

						vWaitingPoint.setOwner(vEnterSegment);
						PathNode.connect(vPavement1, vWaitingPoint);

						vEnterSegment.addNode(vPavement1);
						vEnterSegment.addNode(vWaitingPoint);
						AngleCalc.rebuild(vEnterSegment);
					}

					// Spawn points:
					PathNode vFeed = null;
					// Slots 4-7 branch from a waiting point to a new node offset by (5, 5): fills
					// 0 and 1 use waiting point 0 and fills 2 and 3 use waiting point 1, via
					// floor(fill * 0.5).
					for(int vSpawnPointFill = 0; vSpawnPointFill < 4; vSpawnPointFill++, vSegmentPointer++) {
						PathSegment vEnterSegment = mEnterConnections[vSegmentPointer];

						final PathNode vWaitingPoint = mPlatformWaitingPoints[(int)Math.floor(vSpawnPointFill * 0.5f)];
						final PathNode vNewSpawnPoint = SegmentType.PEDESTRIAN_PATH_ACTUAL.createNodeAt(vWaitingPoint.x + 5, vWaitingPoint.y + 5);

						// Connect segment _to_ spawn point
						vNewSpawnPoint.setOwner(vEnterSegment);
						PathNode.connect(vWaitingPoint, vNewSpawnPoint);
						vEnterSegment.addNode(vWaitingPoint);
						vEnterSegment.addNode(vNewSpawnPoint);
						AngleCalc.rebuild(vEnterSegment);
						vEnterSegment.setWeight(0.0f);

						// The road does not produce these nodes, so they are added to the node
						// list here.
						pNodeList.add(vNewSpawnPoint);

						// With entering disabled the nodes still exist but are not offered as
						// pedestrian destinations.
						if(mEnablePassengersEntering) levelContext.getPedestrianDestinations().add(vNewSpawnPoint);

						// Chains the four spawn nodes in creation order; the first gets no
						// previous link here and the last no next link.
						if (vFeed != null) {
							vFeed.setNext((EditorVector2) vNewSpawnPoint);
							vNewSpawnPoint.setPrevious((EditorVector2) vFeed);
						}
						vFeed = vNewSpawnPoint;
					}

					// Reset so the leave segments use the same slot layout as the enter segments.
					vSegmentPointer = 0;

					// Walking out of the stop (front entrance)
					for(int vWaitingPointFill = 0; vWaitingPointFill < 2; vWaitingPointFill++, vSegmentPointer++) {
						PathSegment vLeaveSegment = mLeaveConnections[vSegmentPointer];
						final PathNode vWaitingPoint = mPlatformWaitingPoints[vWaitingPointFill];

						final PathNode vPavement1 = vPavement.getGeometry().getStart().getLinked();
						// Each setOwner on a waiting point replaces the previous owner, so after
						// all four walk loops waiting point 0 belongs to leave slot 2 and point 1
						// to leave slot 3.
						vWaitingPoint.setOwner(vLeaveSegment);
						PathNode.connect(vWaitingPoint, vPavement1);

						vLeaveSegment.addNode(vWaitingPoint);
						vLeaveSegment.addNode(vPavement1);
						AngleCalc.rebuild(vLeaveSegment);
					}
					// Walking out of the stop (rear entrance)
					for(int vWaitingPointFill = 0; vWaitingPointFill < 2; vWaitingPointFill++, vSegmentPointer++) {
						PathSegment vLeaveSegment = mLeaveConnections[vSegmentPointer];
						final PathNode vWaitingPoint = mPlatformWaitingPoints[vWaitingPointFill];

						final PathNode vPavement1 = vPavement.getGeometry().getEnd().getLinked();
						vWaitingPoint.setOwner(vLeaveSegment);
						PathNode.connect(vWaitingPoint, vPavement1);

						vLeaveSegment.addNode(vWaitingPoint);
						vLeaveSegment.addNode(vPavement1);
						AngleCalc.rebuild(vLeaveSegment);
					}

					// Despawn points
					for(int vSpawnPointFill = 0; vSpawnPointFill < 4; vSpawnPointFill++, vSegmentPointer++) {
						PathSegment vLeaveSegment = mLeaveConnections[vSegmentPointer];

						// The end node of the matching spawn segment in slot 4-7; it was the last
						// node added to that segment above, and a new node offset by (5, 5) from
						// it leads back to the waiting point.
						PathNode enterEnd = mEnterConnections[vSegmentPointer].getEnd();

						final PathNode vNewSpawnPoint = SegmentType.PEDESTRIAN_PATH_ACTUAL.createNodeAt(enterEnd.x + 5, enterEnd.y + 5);

						final PathNode vWaitingPoint = mPlatformWaitingPoints[(int) Math.floor(vSpawnPointFill * 0.5f)];

						vNewSpawnPoint.setOwner(vLeaveSegment);
						vLeaveSegment.addNode(enterEnd);
						vLeaveSegment.addNode(vNewSpawnPoint);
						vLeaveSegment.addNode(vWaitingPoint);

						PathNode.connect(enterEnd, vNewSpawnPoint);
						PathNode.connect(vNewSpawnPoint, vWaitingPoint);

						// Turning the spawn points into despawn points:
						enterEnd.setOwner(vLeaveSegment);
						enterEnd.setSpawnBlocked(false);
						// Spawning is unblocked and spawn-rate entry 0 is set to 20 and enabled;
						// the node is registered as a pedestrian source only when exiting is
						// enabled.
						enterEnd.getSpawnRates()[0].setRate(20);
						enterEnd.getSpawnRates()[0].setEnabled(true);
						enterEnd.setBehaviourInjector(mPedestrianSpawnInjector);

						if(mEnablePassengersExiting)
							levelContext.getPedestrianSources().add(enterEnd);
					}

					int i;
					// Only the enter segments are marked entering; all sixteen segments go into
					// the edge list.
					for (i = 0; i < mEnterConnections.length; i++) {
						mEnterConnections[i].setEntering(true);
						pEdgeList.add(mEnterConnections[i]);
					}
					for (i = 0; i < mLeaveConnections.length; i++) {
						pEdgeList.add(mLeaveConnections[i]);
					}
				}
			}
		}
	}

	/**
	 * For each spawn slot 4-7, picks a node from the road's node list on the platform side and
	 * uses it for that slot's nodes and the matching leave slot's second node. The road angle is
	 * read through a Vehicle cast, so pRoad must also be a Vehicle.
	 */
	private void alignConnections(PathNodeSource pRoad) {
		Vector2 vEndSide = AngleUtil.scratch;

		// Map the waiting points to the right slots:
		PathNode[] vAllNodes = pRoad.getNodes(mPlatformRight);

		for(int i = 0, a = 4; i < SLOT_COUNT; i++, a++) {
			PathSegment vPathReturn = mEnterConnections[a];
			PathNode vMove;

			vMove = vPathReturn.getNode(1);
			PathNode vMove2 = vPathReturn.getEnd(); // The end node
					// Index is length-1 minus round(length / 4 * i): with 8 road nodes slots pick
					// 7, 5, 3 and 1, walking from the list's end toward its start.
					PathNode vNewNode = vAllNodes[vAllNodes.length-1 - Math.round(((float) vAllNodes.length / SLOT_COUNT) * i)];
					vMove2.a((Vector2)vNewNode);
			vEndSide.a(0, 12);
			float vStopAngle = ((Vehicle)pRoad).getAngle();
			vEndSide.g(vStopAngle+(mPlatformRight? 0 : (float)Math.PI));
			vMove.a((Vector2)vNewNode).c(vEndSide);

			mLeaveConnections[a].getNode(1).a((Vector2)vPathReturn.getNode(1));
		}
	}

	private void refreshPath(PathNodeSource pRoad) {
	}

	@Override
	public void renderBack(final Batch pSpriteBatch, final float pDelta, final RenderContext pRenderContext) {}

	@Override
	public void render(final Batch pSpriteBatch, final float pDelta, final RenderContext pRenderContext) {
		// The highlight is drawn only while not playing; the other render passes draw nothing.
		if (!isPlaying()) {
			drawHighlight(pRenderContext);
		}
	}

	@Override
	public void renderMiddle(final Batch pSpriteBatch, final float pDelta, final RenderContext pRenderContext) {}

	@Override
	public void renderFront(final Batch pSpriteBatch, final float pDelta, final RenderContext pRenderContext) {}

	@Override
	public void saveState(final DefaultMap pDefaultMap) {
		// Helper state first, then the two flags under "en" and "ex" with true as the default,
		// then the base class; loadState reads in the same order and gets true for a missing key.
		mSegmentEffectHelper.save(pDefaultMap);

		pDefaultMap.putIfChanged("en", mEnablePassengersEntering, true);
		pDefaultMap.putIfChanged("ex", mEnablePassengersExiting, true);

		super.saveState(pDefaultMap);
	}

	@Override
	public void loadState(final DynamicMap<Integer> pWorldMap, final DefaultMap pDefaultMap) {
		mSegmentEffectHelper.load(pDefaultMap);

		mEnablePassengersEntering = pDefaultMap.getBooleanOrDefault("en", true);
		mEnablePassengersExiting = pDefaultMap.getBooleanOrDefault("ex", true);

		super.loadState(pWorldMap, pDefaultMap);
	}

	@Override
	public void readState(final DynamicMap<Integer> state) {
		// Helper state is read before the base class state.
		mSegmentEffectHelper.read(state);

		super.readState(state);
	}

	@Override
	public void updateBounds() {
		super.updateBounds();

		// Runs after the base update, so the helper is given this object with its bounds already
		// recomputed.
		mSegmentEffectHelper.update(this);
	}

	public PathSegment getConnection() {
		return mSegmentEffectHelper.getConnection();
	}

	@Override
	public void setConnection(final PathSegment pConnection) {
		mSegmentEffectHelper.setConnection(pConnection);
	}

	@Override
	public void getAngleRadians() {
		super.getAngleRadians();
		// The helper is refreshed after the base call has run.
		mSegmentEffectHelper.refresh();
	}

	@Override
	public boolean matchesType(final int pType) {
		return mSegmentEffectHelper.matchesType(pType);
	}

	public boolean getEnablePassengersEntering() {
		return mEnablePassengersEntering;
	}

	public void setEnablePassengersEntering(final boolean pEnablePassengersEntering) {
		mEnablePassengersEntering = pEnablePassengersEntering;
	}

	public boolean getEnablePassengersExiting() {
		return mEnablePassengersExiting;
	}

	public void setEnablePassengersExiting(final boolean pEnablePassengersExiting) {
		mEnablePassengersExiting = pEnablePassengersExiting;
	}

	@Override
	public void attachTo(final EffectWorldObject pEffectWorldObject) {
		super.attachTo(pEffectWorldObject);

		// Flags are copied only from another TransitStop; any other object goes to the base class
		// alone.
		if (pEffectWorldObject instanceof TransitStop) {
			final TransitStop vTransitStop = (TransitStop)pEffectWorldObject;
			setEnablePassengersExiting(vTransitStop.getEnablePassengersExiting());
			setEnablePassengersEntering(vTransitStop.getEnablePassengersEntering());
		}
	}

	@Override
	public void refreshPlatform() {
		if (getConnection() != null) {
			PathSegment vConnection;
			// The assignment inside the condition stores the current hand setting in
			// mPlatformRight, read here from Simulation settings rather than a LevelContext.
			if (mPlatformRight = Simulation.getSettings().isRightHand()) {
				vConnection = AngleCalc.getRightNeighbour(getConnection());
			} else {
				vConnection = AngleCalc.getLeftNeighbour(getConnection());
			}

			if (vConnection != null) {
				if(vConnection.getType() == SegmentType.PEDESTRIAN_PATH) {
					vConnection.getLinked();

					// Only the passenger-hub flag is re-applied; no nodes or segments are rebuilt
					// here.
					if (getConnection() instanceof StopControlledObject) {
						// Apparently we are a passenger hub
						((StopControlledObject)getConnection()).setPassengerHub(true, mPlatformRight);
					}
				}
			}
		}
	}
}
