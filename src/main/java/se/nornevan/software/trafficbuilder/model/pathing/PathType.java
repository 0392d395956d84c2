/*
 * Defines every path kind: five editor kinds with ids 1, 2, 6, 7 and 8, each mapped by
 * getActualType to a simulation twin, plus DUMMY_LIGHT_NODE. Each constant supplies factories for
 * its node (createPath, createWithParent, createAt), for its controller element and for its icon.
 * Shared fields, set once by one of three constructors, feed the connection, ordering, chunking
 * and spacing queries. Static helpers combine each side's acceptsType or allowsPeer answer into
 * two-sided checks. They also map a saved "stid" id back to a constant.
 */
package se.nornevan.software.trafficbuilder.model.pathing;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import app.actors.BoatPath;
import app.actors.BoatPathSegment;
import app.actors.TruckPath;
import app.actors.VehiclePath;
import agents.PedestrianPath;
import agents.SimpleAgent;
import agents.SpriteAgent;
import agents.TrafficLight;
import app.assets.GameAssets;
import app.cyrinor.CyriNor;
import app.cyrinor.BikePathNode;
import app.cyrinor.DefaultPathNode;
import app.cyrinor.TrafficLightPole;
import app.collect2.TypedMap;
import app.crossing.BasicSegment;
import app.crossing.TrafficLightSegment;
import app.crossing.TrainRoute;
import app.crossing.Vehicle;
import app.game.GameMath;
import app.vehicle.LampPoleSignal;
import app.vehicle.RoadPathActor;
import app.vehicle.SimpleSignal;
import app.vehicle.TrafficAgent;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
import se.nornevan.software.trafficbuilder.model.pathing.base.TrafficLightNode;
import norverix.Strings;

/**
 * Constants that start with an int id use the eight-argument constructor, which is the editor
 * kind. Those that start with two booleans use the five-argument one and get id -1.
 */
public enum PathType {
    /**
     * Id 1, strict, one-way, sort order 100, both minimum distances 50. Target offset 0, tie
     * breaker 0 and chunk size -1 come from the eight-argument constructor.
     */
    TRAFFIC_LANE(1, true, true, "trafficlanename", "trafficlanedesc", 100, 50f, 50f) {
        @Override public PathNode createPath() { return new LampPoleSignal(TRAFFIC_LANE); }

        @Override public PathElement createController() {
            PathElement pathElement = new RoadPathActor(TRAFFIC_LANE);
            // Enables both normal traffic and service vehicles on the new controller before
            // returning it.
            pathElement.setLaneEnabled(VehicleSpawner.VehicleType.NORMAL_TRAFFIC, true);
            pathElement.setLaneEnabled(VehicleSpawner.VehicleType.SERVICE_VEHICLES, true);
            return pathElement;
        }

        @Override public int getLaneCapacity() {
            // Converts 50 km/h to internal units. The int cast truncates the fraction toward zero.
            return (int) GameMath.kmhToInternal(50.0);
        }

        @Override public TextureRegion getIcon() {
            return GameAssets.getInstance().trafficLaneIcon;
        }

        @Override public PathType getActualType() {
            return TRAFFIC_LANE_ACTUAL;
        }

        @Override public boolean acceptsType(PathType type) {
            return type == TRAFFIC_LANE;
        }
    },

    /**
     * One-way then strict (in that order), target offset 3.5, tie breaker 100, chunk size 140. The
     * id, sort order and minimum distances become -1.
     */
    TRAFFIC_LANE_ACTUAL(true, true, 3.5f, 100, 140) {
        @Override public PathNode createPath() {
            return new SimpleSignal(this);
        }

        // The returned node asks parent afresh on each of the five signal queries, so it reflects
        // parent's current answers. A null parent only fails when one of those methods is called.
        @Override public PathNode createWithParent(final PathNode parent) {
            return new SimpleSignal(this) {
                @Override public boolean isLightControlled() { return parent.isLightControlled(); }
                @Override public app.trafficlight.TrafficLight getNodeQueue() { return parent.getNodeQueue(); }
                @Override public boolean isPaused() { return parent.isPaused(); }
                @Override public boolean isStopControlled() { return parent.isStopControlled(); }
                @Override public boolean isUnsignalized() { return parent.isUnsignalized(); }
            };
        }

        @Override public PathElement createController() {
            PathElement pathElement = new TrafficAgent(this);
            // Hidden, as in the train, bike and boat simulation kinds. The pedestrian simulation
            // kind stays visible and enables pedestrian lanes instead.
            pathElement.setVisible(false);
            return pathElement;
        }

        @Override public TextureRegion getIcon() {
            return GameAssets.getInstance().actualPathIcon;
        }
    },

    /**
     * Id 2, neither strict nor one-way, sort order 75. The int 20s widen to the float minimum
     * distances.
     */
    PEDESTRIAN_PATH (2, false, false, "pedestrianpathname", "pedestrianpathdesc", 75, 20, 20) {
        // Fixed to false; isTwoWay and isDirectional go through this method, so they follow it.
        @Override public boolean isOneWay() {
            return false;
        }

        @Override public PathNode createPath() {
            return new SpriteAgent(this);
        }

        @Override public PathElement createController() {
            PathElement pathElement = new TrafficLight(this);
            pathElement.setLaneEnabled(VehicleSpawner.VehicleType.PEDESTRAIN, true);
            return pathElement;
        }

        @Override public TextureRegion getIcon() {
            return GameAssets.getInstance().pedestrianPathIcon;
        }

        @Override public PathType getActualType() { return PEDESTRIAN_PATH_ACTUAL; }

        @Override public boolean acceptsType(PathType type) {
            return type == PEDESTRIAN_PATH;
        }

        // Refuses only its own kind. Two PEDESTRIAN_PATHs therefore fail areMutuallyAllowed, while
        // a pedestrian path and a traffic lane pass because the lane keeps the inherited true.
        @Override public boolean allowsPeer(PathType type) {
            return type != this;
        }
    },

    /**
     * Two-way, non-strict, target offset 10, tie breaker 150. Chunk size -1 makes isSimple true.
     */
    PEDESTRIAN_PATH_ACTUAL(false, false, 10f, 150, -1) {
        @Override public boolean isOneWay() {
            return false;
        }

        @Override public PathNode createPath() {
            return new SimpleAgent(this);
        }

        @Override public PathElement createController() {
            PathElement pathElement = new PedestrianPath(this);
            pathElement.setLaneEnabled(VehicleSpawner.VehicleType.PEDESTRAIN, true);
            return pathElement;
        }

        @Override public TextureRegion getIcon() {
            return GameAssets.getInstance().actualPathIcon;
        }

        // The only constant answering true, which also makes it the only one for which isActive is
        // true.
        @Override public boolean isPedestrianOnly() {
            return true;
        }

        @Override public boolean allowsPeer(PathType type) {
            return type != this;
        }
    },

    /**
     * Id 6, sort order 50, the lowest layer among the editor kinds, minimum distances 50.
     */
    TRAIN_TRACK(6, true, true, "traintrackname", "traintrackdesc", 50, 50f, 50f) {
        @Override public PathNode createPath() {
            return new TrafficLightSegment(TRAIN_TRACK);
        }

        @Override public PathElement createController() {
            PathElement pathElement = new Vehicle(TRAIN_TRACK);
            pathElement.setLaneEnabled(VehicleSpawner.VehicleType.COMMUTER_TRAIN, true);
            pathElement.setLaneEnabled(VehicleSpawner.VehicleType.FREIGHT_TRAIN, true);
            return pathElement;
        }

        @Override public int getLaneCapacity() {
            // 90 km/h, converted and truncated the same way as the traffic lane's 50.
            return (int) GameMath.kmhToInternal(90.0);
        }

        @Override public TextureRegion getIcon() {
            return GameAssets.getInstance().trainTrackIcon;
        }

        @Override public PathType getActualType() {
            return TRAIN_TRACK_ACTUAL;
        }
    },

    /**
     * Target offset 0, tie breaker 200, chunk size -1. Unlike the traffic, bike and boat
     * simulation kinds, it counts as simple.
     */
    TRAIN_TRACK_ACTUAL(true, true, 0, 200, -1) {
        @Override public PathNode createPath() {
            return new BasicSegment(this);
        }

        @Override public PathNode createWithParent(final PathNode parent) {
            return new BasicSegment(this) {
                @Override public boolean isLightControlled() { return parent.isLightControlled(); }
                @Override public app.trafficlight.TrafficLight getNodeQueue() { return parent.getNodeQueue(); }
                @Override public boolean isPaused() { return parent.isPaused(); }
                @Override public boolean isStopControlled() { return parent.isStopControlled(); }
                @Override public boolean isUnsignalized() { return parent.isUnsignalized(); }
            };
        }

        @Override public PathElement createController() {
            PathElement pathElement = new TrainRoute(this);
            pathElement.setVisible(false);
            return pathElement;
        }

        @Override public TextureRegion getIcon() {
            return GameAssets.getInstance().actualPathIcon;
        }
    },

    /**
     * Id 7, sort order 140 (tied with BOAT_LANE), minimum distances 20.
     */
    BIKE_PATH(7, true, true, "bikepathname", "bikepathdesc", 140, 20, 20) {
        @Override public PathNode createPath() {
            return new TrafficLightPole(this);
        }

        @Override public PathElement createController() {
            PathElement pathElement = new CyriNor(this);
            pathElement.setLaneEnabled(VehicleSpawner.VehicleType.BIKE, true);
            return pathElement;
        }

        @Override public TextureRegion getIcon() {
            return GameAssets.getInstance().bikePathIcon;
        }

        @Override public PathType getActualType() {
            return BIKE_PATH_ACTUAL;
        }

        @Override public boolean acceptsType(PathType type) {
            return type == BIKE_PATH;
        }
    },

    /**
     * The same numbers as BOAT_PATH_ACTUAL: target offset 6.5, tie breaker 100, chunk size 120.
     */
    BIKE_PATH_ACTUAL(true, true, 6.5f, 100, 120) {
        @Override public PathNode createPath() {
            return new DefaultPathNode(this);
        }

        @Override public PathNode createWithParent(final PathNode parent) {
            return new DefaultPathNode(this) {
                @Override public boolean isLightControlled() { return parent.isLightControlled(); }
                @Override public app.trafficlight.TrafficLight getNodeQueue() { return parent.getNodeQueue(); }
                @Override public boolean isPaused() { return parent.isPaused(); }
                @Override public boolean isStopControlled() { return parent.isStopControlled(); }
                @Override public boolean isUnsignalized() { return parent.isUnsignalized(); }
            };
        }

        @Override public PathElement createController() {
            PathElement pathElement = new BikePathNode(this);
            pathElement.setVisible(false);
            return pathElement;
        }

        @Override public TextureRegion getIcon() {
            return GameAssets.getInstance().actualPathIcon;
        }
    },

    /**
     * Id 8, sort order 140, minimum distances 20.
     */
    BOAT_LANE(8, true, true, "boatlanename", "boatlanedesc", 140, 20, 20) {
        @Override public PathNode createPath() {
            return new TruckPath(this);
        }

        @Override public PathElement createController() {
            PathElement pathElement = new BoatPath(this);
            pathElement.setLaneEnabled(VehicleSpawner.VehicleType.BOAT, true);
            return pathElement;
        }

        @Override public TextureRegion getIcon() {
            return GameAssets.getInstance().boatLaneIcon;
        }

        @Override public PathType getActualType() {
            // The target is BOAT_PATH_ACTUAL; there is no BOAT_LANE_ACTUAL constant.
            return BOAT_PATH_ACTUAL;
        }

        // The only allowsSelfLink override: it permits only another BOAT_LANE. Every other
        // constant inherits true for any type.
        @Override public boolean allowsSelfLink(PathType type) {
            return type == this;
        }

        @Override public boolean acceptsType(PathType type) {
            return type == BOAT_LANE;
        }
    },

    BOAT_PATH_ACTUAL(true, true, 6.5f, 100, 120) {
        @Override public PathNode createPath() {
            return new DefaultPathNode(this);
        }

        // createPath builds a DefaultPathNode, but the parented node here is a VehiclePath that
        // forwards the same five queries to parent.
        @Override public PathNode createWithParent(final PathNode parent) {
            return new VehiclePath(this) {
                @Override public boolean isLightControlled() { return parent.isLightControlled(); }
                @Override public app.trafficlight.TrafficLight getNodeQueue() { return parent.getNodeQueue(); }
                @Override public boolean isPaused() { return parent.isPaused(); }
                @Override public boolean isStopControlled() { return parent.isStopControlled(); }
                @Override public boolean isUnsignalized() { return parent.isUnsignalized(); }
            };
        }

        @Override public PathElement createController() {
            PathElement pathElement = new BoatPathSegment(this);
            pathElement.setVisible(false);
            return pathElement;
        }

        @Override public TextureRegion getIcon() {
            return GameAssets.getInstance().actualPathIcon;
        }
    },
    /**
     * Id -1, tie breaker 200, chunk size -1. createController and getIcon return null, so code
     * looping over values() must handle both nulls.
     */
    DUMMY_LIGHT_NODE(true, true, 0f, 200, -1) {
                         @Override public PathNode createPath() { return new TrafficLightNode(); }
                         @Override public PathElement createController() { return null; }
                         @Override public TextureRegion getIcon() { return null; }
    };

    /**
     * Written under "stid" by writeTo. It is -1 for every constant built with the five-argument
     * constructor.
     */
    private int mTypeId;
    private boolean mStrictConnect;
    private boolean mOneWay;
    private String mDescKey;
    private String mNameKey;
    /**
     * 0 for editor kinds; 3.5, 6.5 or 10 for the simulation kinds.
     */
    private float mMaxTargetOffset;
    private int mSortOrder;
    /**
     * 0 for editor kinds; 100, 150 or 200 for the others.
     */
    private int mPriorityTieBreaker;
    /**
     * -1 for editor kinds. isSimple treats any value of 0 or less as unchunked.
     */
    private int mChunkSize;
    /**
     * Both minimum distances are -1 for the five-argument constants.
     */
    private float mMinimumCtrlDst;
    private float mMinimumDst;

    /**
     * Every acceptsType shown accepts only its own constant, so this is true only for two
     * identical one-way types. (TRAFFIC_LANE, TRAFFIC_LANE) gives true; (PEDESTRIAN_PATH,
     * PEDESTRIAN_PATH) gives false. When acceptance fails, isOneWay is never called.
     */
    public static boolean bothOneWay(PathType pathType1, PathType pathType2) {
        return areMutuallyAccepted(pathType1, pathType2) && pathType1.isOneWay() && pathType2.isOneWay();
    }

    /**
     * A linear scan that returns the first match in array order, or null when nothing matches. The
     * array and its entries must be non-null. Searching values() for -1 returns
     * TRAFFIC_LANE_ACTUAL, the first constant with that id; searching basicTypes() for -1 yields
     * null.
     */
    public static PathType findByTypeId(int typeId, PathType[] mTypes) {
        for (int i = 0; i < mTypes.length; i++) {
            PathType pathType = mTypes[i];
            if (pathType.getTypeId() == typeId) {
                return pathType;
            }
        }
        return null;
    }

    public static PathType fromConfig(TypedMap props, PathType[] types) {
        // A map without "stid" falls back to -1 here, which resolves to null against basicTypes().
        final int pathId = props.getIntOr("stid", -1);
        return findByTypeId(pathId, types);
    }

    public static PathType[] basicTypes() {
        // A new array on each call, in id order 1, 2, 6, 7, 8. Changing it affects no other
        // caller.
        return new PathType[]{TRAFFIC_LANE, PEDESTRIAN_PATH, TRAIN_TRACK, BIKE_PATH, BOAT_LANE};
    }

    /** Checks whether each of the two types accepts the other. */
    public static boolean areMutuallyAccepted(PathType pathType, PathType otherPathType) {
        // With the overrides shown, each constant accepts only itself, so this is true exactly
        // when both arguments are the same constant.
        return pathType.acceptsType(otherPathType) && otherPathType.acceptsType(pathType);
    }

    /**
     * Only the two pedestrian kinds refuse anything, and each refuses only itself.
     * (PEDESTRIAN_PATH, PEDESTRIAN_PATH_ACTUAL) is therefore true, and (PEDESTRIAN_PATH,
     * PEDESTRIAN_PATH) is false.
     */
    public static boolean areMutuallyAllowed(PathType pathType, PathType otherPathType) {
        return pathType.allowsPeer(otherPathType) && otherPathType.allowsPeer(pathType);
    }

    PathType(int typeId, boolean pStrictConnect, boolean pOneWay, String pNameKey, String pDescKey, int sortOrder, float pMinimumCtrlDst, float pMinimumDst) {
        // Fixes target offset at 0, tie breaker at 0 and chunk size at -1 for every editor kind.
        this(typeId, pStrictConnect, pOneWay, pNameKey, pDescKey, 0f, sortOrder, 0, -1, pMinimumCtrlDst, pMinimumDst);
    }

    /**
     * The one-way flag comes before the strict flag here, the reverse of the other two
     * constructors. The id, sort order and both distances become -1, and both keys become
     * "nodesc".
     */
    PathType(boolean pOneWay, boolean pStrictConnect, float maxTargetOffset, int priority, int chunkSize) {
        this(-1, pStrictConnect, pOneWay, "nodesc", "nodesc", maxTargetOffset, -1, priority, chunkSize, -1f, -1f);
    }

    PathType(int mTypeId, boolean mStrictConnect, boolean mOneWay, String mNameKey, String mDescKey, float mMaxTargetOffset,
             int mSortOrder, int mPriorityTieBreaker, int mChunkSize, float mMinimumCtrlDst, float mMinimumDst) {
        // These assignments are the only writes to the fields, so each constant keeps these values
        // for the whole run.
        this.mTypeId = mTypeId;
        this.mStrictConnect = mStrictConnect;
        this.mOneWay = mOneWay;
        this.mDescKey = mDescKey;
        this.mNameKey = mNameKey;
        this.mMaxTargetOffset = mMaxTargetOffset;
        this.mSortOrder = mSortOrder;
        this.mPriorityTieBreaker = mPriorityTieBreaker;
        this.mChunkSize = mChunkSize;
        this.mMinimumCtrlDst = mMinimumCtrlDst;
        this.mMinimumDst = mMinimumDst;
    }

    public void writeTo(TypedMap props) {
        // Only the id is stored. Every simulation kind and DUMMY_LIGHT_NODE write -1, so
        // fromConfig cannot tell them apart.
        props.putLogged("stid", mTypeId);
    }

    public PathNode createAt(float x, float y) {
        // Always uses the parentless factory, then moves the new node to (x, y).
        final PathNode pathNode = createPath();
        pathNode.set(x, y);
        return pathNode;
    }

    public abstract PathNode createPath();

    public PathNode createWithParent(PathNode parent) {
        // Ignores parent. The traffic, train, bike and boat simulation kinds override this to
        // forward signal queries to parent.
        return createPath();
    }

    public int getChunkSize() {
        return mChunkSize;
    }

    public int getLaneCapacity() {
        // -1 unless overridden; only TRAFFIC_LANE and TRAIN_TRACK override it.
        return -1;
    }

    /** Override to specify another type */
    public PathType getActualType() {
        // Editor kinds return their twin, and the rest return themselves. Applying it twice
        // therefore gives the same result as once, e.g. TRAFFIC_LANE to TRAFFIC_LANE_ACTUAL to
        // TRAFFIC_LANE_ACTUAL.
        return this;
    }

    public int getSortOrder() {
        return mSortOrder;
    }

    public boolean isPedestrianOnly() {
        return false;
    }

    public boolean allowsSelfLink(PathType otherPathType) {
        return true;
    }

    public boolean acceptsType(PathType otherPathType) {
        // Identity check. Every acceptsType override in this enum gives this same answer.
        return otherPathType == this;
    }

    public boolean isStrictConnect() {
        return mStrictConnect;
    }

    /** Only gives this type's side of the permission; see areMutuallyAllowed. */
    public boolean allowsPeer(PathType otherPathType) {
        return true;
    }

    /**
     * May return null, as DUMMY_LIGHT_NODE does.
     */
    public abstract PathElement createController();

    public abstract TextureRegion getIcon();

    public boolean isOneWay() {
        return mOneWay;
    }

    public boolean isTwoWay() {
        // Goes through isOneWay, so the pedestrian overrides apply here too.
        return !isOneWay();
    }

    /**
     * Directional types get a start and end direction when built: the one-way ones.
     */
    public boolean isDirectional() {
        return isOneWay();
    }

    /**
     * Unchunked types: a walker follows their single way on without choosing lanes.
     */
    public boolean isSimple() {
        // Editor kinds, TRAIN_TRACK_ACTUAL, PEDESTRIAN_PATH_ACTUAL and DUMMY_LIGHT_NODE hold -1
        // and are simple. The traffic (140), bike (120) and boat (120) simulation kinds are not.
        return mChunkSize <= 0;
    }

    /**
     * Agents on these types keep moving forward through closed nodes.
     */
    public boolean isActive() {
        // True only for PEDESTRIAN_PATH_ACTUAL.
        return isPedestrianOnly();
    }

    /**
     * Draw layer and insertion order, given by the sort order.
     */
    public int getLayer() {
        // Like getLaneIndex, returns the sort order, which is -1 for every five-argument constant.
        return mSortOrder;
    }

    public int getLaneIndex() {
        return mSortOrder;
    }

    /**
     * The editor types (those with a type id) are active; the _ACTUAL simulation types are not.
     */
    public boolean isActiveModel() {
        // Ids 1, 2, 6, 7 and 8 pass. DUMMY_LIGHT_NODE also has -1 and fails.
        return mTypeId >= 0;
    }

    public boolean isSameModel(PathType otherPathType) {
        // Amounts to an identity check, because areMutuallyAccepted is true only for equal
        // constants.
        return areMutuallyAccepted(this, otherPathType);
    }

    public float getMaxTargetOffset() {
        return mMaxTargetOffset;
    }

    public String getName() {
        // Simulation kinds look up "nodesc" as their name key.
        return Strings.get(mNameKey);
    }

    public float getHandleRadius() {
        // The same 14 for every kind; no constant overrides it.
        return 14f;
    }

    public int getPriorityTieBreaker() {
        return mPriorityTieBreaker;
    }

    public int getTypeId() {
        return mTypeId;
    }

    public float getMinimumCtrlDst() {
        // -1 for the five-argument constants.
        return mMinimumCtrlDst;
    }

    public float getMinimumDst() {
        return mMinimumDst;
    }
}
