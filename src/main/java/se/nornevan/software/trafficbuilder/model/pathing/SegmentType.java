/*
 * Enumerates the kinds of path segment and acts as the factory for their segment models, nodes and
 * textures. The four primary types carry a saved type id, a localized name key, a sort order and
 * minimum distances, and each maps through getActualType to a companion actual type. The actual
 * types carry the target offset, priority tie breaker and chunk size instead. The traffic, train
 * and bike actual types mark their models non-editable and can wrap an existing node so that its
 * stop and light state is read through. Static helpers compare two types by identity, one-way
 * flags or mutual acceptance, and look a type up from a saved map by its id.
 */
package se.nornevan.software.trafficbuilder.model.pathing;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import se.ralnora.marcal.mixed.DefaultMap;
import se.nornevan.software.trafficbuilder.controlled.TextLocalizer;
import se.nornevan.software.trafficbuilder.model.LaneConnector;
import se.nornevan.software.trafficbuilder.model.logic.NodeLogic;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleFactory.Type;
import se.nornevan.software.trafficbuilder.model.pathing.base.DummyLightNode;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathSegment;
import se.nornevan.software.trafficbuilder.model.pathing.bike.CyriNorModel;
import se.nornevan.software.trafficbuilder.model.pathing.bike.BikePathActualModel;
import se.nornevan.software.trafficbuilder.model.pathing.bike.BikePathNode;
import se.nornevan.software.trafficbuilder.model.pathing.bike.BikePathNodeRenderable;
import se.nornevan.software.trafficbuilder.model.pathing.ped.PedPathNode;
import se.nornevan.software.trafficbuilder.model.pathing.ped.PedPathNodeRenderable;
import se.nornevan.software.trafficbuilder.model.pathing.ped.PedestrianPathActualModel;
import se.nornevan.software.trafficbuilder.model.pathing.ped.PedestrianPathEditorModel;
import se.nornevan.software.trafficbuilder.model.pathing.traffic.StopControlledObject;
import se.nornevan.software.trafficbuilder.model.pathing.traffic.TrafficLaneActualModel;
import se.nornevan.software.trafficbuilder.model.pathing.traffic.TrafficPathNode;
import se.nornevan.software.trafficbuilder.model.pathing.traffic.TrafficPathNodeRenderable;
import se.nornevan.software.trafficbuilder.model.pathing.train.TrainTrackActualModel;
import se.nornevan.software.trafficbuilder.model.pathing.train.TrainTrackModel;
import se.nornevan.software.trafficbuilder.model.pathing.train.TrainTrackNode;
import se.nornevan.software.trafficbuilder.model.pathing.train.TrainTrackNodeRenderable;
import se.nornevan.software.trafficbuilder.MathUtil;
import se.nornevan.software.trafficbuilder.view.graphics.resources.Assets;

public enum SegmentType {

   /**
    * Third constructor: id 1, strict connect, one-way, sort order 100, and minimum control and
    * plain distances of 50.
    */
   TRAFFIC_LANE(
         1,
         true,
         true,
         "trafficlanename",
         "trafficlanedesc",
         100,
         50,
         50) {
      @Override
      public PathSegment createSegmentModel() {
         // Both normal traffic and service vehicles may use a new editor lane.
         final StopControlledObject tls = new StopControlledObject(this);
         tls.setVehicleTypeAllowed(Type.NORMAL_TRAFFIC, true);
         tls.setVehicleTypeAllowed(Type.SERVICE_VEHICLES, true);
         return tls;
      }

      @Override
      public PathNode createNode() {
         return new TrafficPathNodeRenderable(this);
      }

      @Override
      public TextureRegion getTexture() {
         return Assets.getInstance().trafficLaneTexture;
      }

      @Override
      public SegmentType getActualType() {
         return TRAFFIC_LANE_ACTUAL;
      }

      @Override
      public boolean matchesType(SegmentType type) {
         return type == TRAFFIC_LANE;
      }

      // Caps a lane at 50 units converted by MathUtil.toWorldUnits and truncated to int.
      @Override
      public int getMaxLength() {
         return (int) MathUtil.toWorldUnits(50.0);
      }

      @Override
      public LaneConnector[] getLaneTypes() {
         return StopControlledObject.LANE_CONNECTORS;
      }
   },
   /**
    * Second constructor: one-way, offset 3.5, tie breaker 100, chunk size 120, type id -1 and the
    * "nodesc" keys.
    */
   TRAFFIC_LANE_ACTUAL(true, 3.5f, 100, 120) {
      @Override
      public PathSegment createSegmentModel() {
         final TrafficLaneActualModel tlas = new TrafficLaneActualModel(this);
         tlas.setEditable(false);
         return tlas;
      }

      @Override
      public PathNode createNode() {
         return new TrafficPathNode(this);
      }

      // Returns a fresh traffic node whose give-way, stop, light, light-logic and user-stop
      // queries forward to the given node at call time. Position and all other state belong to the
      // new node.
      @Override
      public PathNode wrapNode(final PathNode node) {
         return new TrafficPathNode(this) {
            @Override
            public boolean isGiveWay() {
               return node.isGiveWay();
            }

            @Override
            public boolean isStop() {
               return node.isStop();
            }

            @Override
            public boolean isLight() {
               return node.isLight();
            }

            @Override
            public NodeLogic getLight() {
               return node.getLight();
            }

            @Override
            public boolean isUserStop() {
               return node.isUserStop();
            }
         };
      }

      @Override
      public TextureRegion getTexture() {
         return Assets.getInstance().actualSegmentTexture;
      }
   },
   /**
    * Id 2, no strict connect, two-way, sort order 75, and minimum distances of 20.
    */
   PEDESTRIAN_PATH(
         2,
         false,
         false,
         "pedestrianpathname",
         "pedestrianpathdesc",
         75,
         20,
         20) {
      @Override
      public PathSegment createSegmentModel() {
         final PedestrianPathEditorModel ppm = new PedestrianPathEditorModel(this);
         ppm.setVehicleTypeAllowed(Type.PEDESTRAIN, true);
         return ppm;
      }

      @Override
      public PathNode createNode() {
         return new PedPathNodeRenderable(this);
      }

      @Override
      public TextureRegion getTexture() {
         return Assets.getInstance().pedestrianPathTexture;
      }

      @Override
      public boolean matchesType(SegmentType type) {
         return type == PEDESTRIAN_PATH;
      }

      @Override
      public SegmentType getActualType() {
         return PEDESTRIAN_PATH_ACTUAL;
      }

      // A pedestrian path refuses another PEDESTRIAN_PATH but accepts any other type; see
      // isMutuallyAccepting.
      @Override
      public boolean isCompatibleWith(SegmentType type) {
         return type != this;
      }

      @Override
      public boolean isOneWay() {
         return false;
      }
   },
   /**
    * Two-way, offset 10, tie breaker 150, no chunk size. It does not override wrapNode, so
    * wrapping gives a plain new PedPathNode that is not linked to the source node.
    */
   PEDESTRIAN_PATH_ACTUAL(false, 10f, 150, -1) {
      @Override
      public PathSegment createSegmentModel() {
         final PathSegment ppam = new PedestrianPathActualModel(this);
         ppam.setVehicleTypeAllowed(Type.PEDESTRAIN, true);
         return ppam;
      }

      @Override
      public PathNode createNode() {
         return new PedPathNode(this);
      }

      @Override
      public TextureRegion getTexture() {
         return Assets.getInstance().actualSegmentTexture;
      }

      @Override
      public boolean isCompatibleWith(SegmentType type) {
         return type != this;
      }

      @Override
      public boolean isOneWay() {
         return false;
      }
   },
   /**
    * Id 6, strict connect, one-way, sort order 50, and minimum distances of 50.
    */
   TRAIN_TRACK(
         6,
         true,
         true,
         "traintrackname",
         "traintrackdesc",
         50,
         50,
         50) {
      @Override
      public PathSegment createSegmentModel() {
         final TrainTrackModel ttm = new TrainTrackModel(this);
         // Commuter and freight trains are both allowed on editor track.
         ttm.setVehicleTypeAllowed(Type.COMMUTER_TRAIN, true);
         ttm.setVehicleTypeAllowed(Type.FREIGHT_TRAIN, true);
         return ttm;
      }

      @Override
      public PathNode createNode() {
         return new TrainTrackNodeRenderable(this);
      }

      @Override
      public TextureRegion getTexture() {
         return Assets.getInstance().trainTrackTexture;
      }

      @Override
      public SegmentType getActualType() {
         return TRAIN_TRACK_ACTUAL;
      }

      @Override
      public int getMaxLength() {
         // Track may run longer than a traffic lane: 90 units converted to world units, against
         // 50.
         return (int) MathUtil.toWorldUnits(90.0);
      }
   },
   /**
    * Offset 0 and tie breaker 200, the highest of the four actual types (tied with
    * DUMMY_LIGHT_NODE), with no chunk size.
    */
   TRAIN_TRACK_ACTUAL(true, 0f, 200, -1) {
      @Override
      public PathSegment createSegmentModel() {
         final TrainTrackActualModel ttm = new TrainTrackActualModel(this);
         ttm.setEditable(false);
         return ttm;
      }

      @Override
      public PathNode createNode() {
         return new TrainTrackNode(this);
      }

      // The same read-through wrapper as the traffic actual type, built on a TrainTrackNode.
      @Override
      public PathNode wrapNode(final PathNode node) {
         return new TrainTrackNode(this) {
            @Override
            public boolean isGiveWay() {
               return node.isGiveWay();
            }

            @Override
            public boolean isStop() {
               return node.isStop();
            }

            @Override
            public boolean isLight() {
               return node.isLight();
            }

            @Override
            public NodeLogic getLight() {
               return node.getLight();
            }

            @Override
            public boolean isUserStop() {
               return node.isUserStop();
            }
         };
      }

      @Override
      public TextureRegion getTexture() {
         return Assets.getInstance().actualSegmentTexture;
      }
   },
   /**
    * Id 7, strict connect, one-way, sort order 140 (the largest of the four primary types), and
    * minimum distances of 20.
    */
   BIKE_PATH(
         7,
         true,
         true,
         "bikepathname",
         "bikepathdesc",
         140,
         20,
         20) {
      @Override
      public PathSegment createSegmentModel() {
         final CyriNorModel cyriNor = new CyriNorModel(this);
         cyriNor.setVehicleTypeAllowed(Type.BIKE, true);
         return cyriNor;
      }

      @Override
      public PathNode createNode() {
         return new BikePathNodeRenderable(this);
      }

      @Override
      public TextureRegion getTexture() {
         return Assets.getInstance().bikePathTexture;
      }

      @Override
      public boolean matchesType(SegmentType type) {
         return type == BIKE_PATH;
      }

      @Override
      public SegmentType getActualType() {
         return BIKE_PATH_ACTUAL;
      }

      @Override
      public LaneConnector[] getLaneTypes() {
         // Only this type and TRAFFIC_LANE return non-null lane connectors.
         return CyriNorModel.LANE_CONNECTORS;
      }
   },
   /**
    * Same tie breaker of 100 and chunk size of 120 as the traffic actual type, but a wider offset
    * of 6.5.
    */
   BIKE_PATH_ACTUAL(true, 6.5f, 100, 120) {
      @Override
      public PathSegment createSegmentModel() {
         final BikePathActualModel bpam = new BikePathActualModel(this);
         bpam.setEditable(false);
         return bpam;
      }

      @Override
      public PathNode createNode() {
         return new BikePathNode(this);
      }

      // Read-through wrapper on a BikePathNode, matching the traffic and train actual types.
      @Override
      public PathNode wrapNode(final PathNode node) {
         return new BikePathNode(this) {
            @Override
            public boolean isGiveWay() {
               return node.isGiveWay();
            }

            @Override
            public boolean isStop() {
               return node.isStop();
            }

            @Override
            public boolean isLight() {
               return node.isLight();
            }

            @Override
            public NodeLogic getLight() {
               return node.getLight();
            }

            @Override
            public boolean isUserStop() {
               return node.isUserStop();
            }
         };
      }

      @Override
      public TextureRegion getTexture() {
         return Assets.getInstance().actualSegmentTexture;
      }
   },
   /**
    * Both its segment model and its texture are null; only its node factory yields an object.
    */
   DUMMY_LIGHT_NODE(true, 0f, 200, -1) {
      @Override
      public PathSegment createSegmentModel() {
         return null;
      }

      @Override
      public PathNode createNode() {
         return new DummyLightNode();
      }

      @Override
      public TextureRegion getTexture() {
         return null;
      }
   };

   /**
    * Saved under "stid". It is -1 for every type built through the actual-type constructor.
    */
   private int mTypeId;
   private boolean mStrictConnect;
   private boolean mOneWay;
   private String mDescKey;
   private String mNameKey;
   /**
    * It is 0 for the four editor types.
    */
   private float mMaxTargetOffset;
   private int mSortOrder;
   /**
    * It is 0 for editor types; the actual types use values from 100 to 200.
    */
   private int mPriorityTieBreaker;
   /**
    * -1 when unset; only the traffic and bike actual types set 120.
    */
   private int mChunkSize;
   /**
    * Both minimum distances are -1 for every type built through the actual-type constructor.
    */
   private float mMinimumCtrlDst;
   private float mMinimumDst;

   SegmentType(final int typeId,
               final boolean strictConnect,
               final boolean oneWay,
               final String nameKey,
               final String descKey,
               final float maxTargetOffset,
               final int sortOrder,
               final int priorityTieBreaker,
               final int chunkSize,
               final float minimumCtrlDistance,
               final float minimumDistance) {
      mTypeId = typeId;
      mStrictConnect = strictConnect;
      mOneWay = oneWay;
      mDescKey = descKey;
      mNameKey = nameKey;
      mMaxTargetOffset = maxTargetOffset;
      mSortOrder = sortOrder;
      mPriorityTieBreaker = priorityTieBreaker;
      mChunkSize = chunkSize;
      mMinimumCtrlDst = minimumCtrlDistance;
      mMinimumDst = minimumDistance;
   }

   /**
    * Actual-type constructor: id -1, strict connect off, "nodesc" keys, sort order -1, and minimum
    * distances of -1.
    */
   SegmentType(final boolean oneWay,
               final float maxTargetOffset,
               final int priorityTieBreaker,
               final int chunkSize) {
      this(-1, false, oneWay, "nodesc", "nodesc", maxTargetOffset, -1, priorityTieBreaker, chunkSize, -1,
           -1);
   }

   // Editor-level types: no target offset, no tie breaker and no chunk size
   SegmentType(final int typeId,
               final boolean strictConnect,
               final boolean oneWay,
               final String nameKey,
               final String descKey,
               final int sortOrder,
               final float minimumCtrlDistance,
               final float minimumDistance) {
      this(typeId, strictConnect, oneWay, nameKey, descKey, 0, sortOrder, 0, -1, minimumCtrlDistance,
           minimumDistance);
   }

   /**
    * Editor types override this to name their companion actual type; every other constant maps to
    * itself.
    */
   public SegmentType getActualType() {
      return this;
   }

   /**
    * By default the given node is ignored and an unrelated new node is returned. The traffic,
    * train and bike actual types override this to forward signal state.
    */
   public PathNode wrapNode(final PathNode node) {
      return createNode();
   }

   /**
    * Builds the node through this constant's own factory, so it has the type's concrete node
    * class, then moves it to (x, y).
    */
   public PathNode createNodeAt(final float x, final float y) {
      final PathNode pn = createNode();
      pn.setPosition(x, y);
      return pn;
   }

   public boolean isStrictConnect() {
      return mStrictConnect;
   }

   public boolean isOneWay() {
      return mOneWay;
   }

   public int getSortOrder() {
      return mSortOrder;
   }

   /**
    * Stores just the numeric id under the "stid" key that fromMap reads back; non-primary types
    * write -1.
    */
   public void saveTo(final DefaultMap parentMap) {
      parentMap.putWarnOnOverwrite("stid", mTypeId);
   }

   /**
    * Builds a new array on each call, so callers may change it freely.
    */
   public static SegmentType[] getPrimaryTypes() {
      return new SegmentType[]{TRAFFIC_LANE, PEDESTRIAN_PATH, TRAIN_TRACK, BIKE_PATH};
   }

   /**
    * A missing "stid" reads as -1. Over getPrimaryTypes that matches nothing and gives null; over
    * values() it would match TRAFFIC_LANE_ACTUAL, the first constant with id -1.
    */
   public static SegmentType fromMap(final DefaultMap dm, final SegmentType[] types) {
      final int typeId = dm.getIntOrDefault("stid", -1);
      return findByTypeId(typeId, types);
   }

   /**
    * Linear search that returns the first match in array order, or null if none matches.
    */
   public static SegmentType findByTypeId(final int typeId, final SegmentType[] types) {
      for (int i = 0; i < types.length; i++) {
         if (types[i].mTypeId == typeId) {
            return types[i];
         }
      }
      return null;
   }

   public LaneConnector[] getLaneTypes() {
      return null;
   }

   public String getDisplayName() {
      return TextLocalizer.getText(mNameKey);
   }

   public int getTypeId() {
      return mTypeId;
   }

   public float getMaxTargetOffset() {
      return mMaxTargetOffset;
   }

   /**
    * Accepts every type by default; only the two pedestrian types refuse themselves.
    */
   public boolean isCompatibleWith(SegmentType type) {
      return true;
   }

   /**
    * Identity by default, and each override shown also returns true only for its own constant.
    */
   public boolean matchesType(final SegmentType type) {
      return type == this;
   }

   public int getPriorityTieBreaker() {
      return mPriorityTieBreaker;
   }

   public int getChunkSize() {
      return mChunkSize;
   }

   /**
    * The same radius of 14 for every type, since no constant overrides it.
    */
   public float getDefaultRadius() {
      return 14.0f;
   }

   /**
    * Both sides must match each other. Because every matchesType here is an identity test, this
    * reduces to anchor == convert; TRAFFIC_LANE with TRAFFIC_LANE_ACTUAL gives false.
    */
   public static boolean isMutuallyCompatible(final SegmentType anchor, final SegmentType convert) {
      return anchor.matchesType(convert) && convert.matchesType(anchor);
   }

   /**
    * Needs the same type, one-way on both sides. TRAFFIC_LANE with itself gives true;
    * PEDESTRIAN_PATH with itself gives false because its isOneWay returns false.
    */
   public static boolean isOneWayPair(final SegmentType chosen, final SegmentType lastState) {
      return isMutuallyCompatible(chosen, lastState) && chosen.isOneWay() && lastState.isOneWay();
   }

   /**
    * Each must accept the other. PEDESTRIAN_PATH with TRAFFIC_LANE gives true; PEDESTRIAN_PATH
    * with itself gives false.
    */
   public static boolean isMutuallyAccepting(final SegmentType anchor, final SegmentType touchedState) {
      return anchor.isCompatibleWith(touchedState) && touchedState.isCompatibleWith(anchor);
   }

   public float getMinimumDistance() {
      return mMinimumDst;
   }

   public float getMinimumCtrlDistance() {
      return mMinimumCtrlDst;
   }

   /**
    * -1 when a type sets no cap; only TRAFFIC_LANE and TRAIN_TRACK override this.
    */
   public int getMaxLength() {
      return -1;
   }

   /**
    * DUMMY_LIGHT_NODE returns null here, so callers must handle the case where there is no model.
    */
   public abstract PathSegment createSegmentModel();

   public abstract PathNode createNode();

   public abstract TextureRegion getTexture();
}
