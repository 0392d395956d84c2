/*
 * Defines every kind of placeable extra object. Each constant carries a numeric id, localization
 * keys for its name and description, and the in-game substate and property panel classes that edit
 * it. Each constant also supplies an icon texture and a way to build its world object, and may add
 * a view, placement rules or stop behaviour. Objects are built through createAt, which constructs,
 * positions and then initializes them. The id is written under the key stid by save and read back
 * by fromMap, which looks it up only among the types passed in, such as getAvailableTypes or
 * getControlTypes.
 */
package se.nornevan.software.trafficbuilder.model.extra;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import se.ralnora.marcal.mixed.DefaultMap;
import se.nornevan.software.trafficbuilder.Session;
import se.nornevan.software.trafficbuilder.controlled.TextLocalizer;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.IngameSubstate;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.DefaultEffectSubstate;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.LightButtonSubstate;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.PhaserSubstate;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.PoleSubstate;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.RailCrossingSubstate;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.WarningIconSubstate;
import se.nornevan.software.trafficbuilder.model.extra.impl.ApproachingVehicleWarning;
import se.nornevan.software.trafficbuilder.model.extra.impl.BusStopShelter;
import se.nornevan.software.trafficbuilder.model.extra.impl.ContainerStack;
import se.nornevan.software.trafficbuilder.model.extra.impl.DecorativeBuilding;
import se.nornevan.software.trafficbuilder.model.extra.impl.DecorativeDecal;
import se.nornevan.software.trafficbuilder.model.extra.impl.DecorativeHedge;
import se.nornevan.software.trafficbuilder.model.extra.impl.DecorativeMaterial;
import se.nornevan.software.trafficbuilder.model.extra.impl.DecorativeTree;
import se.nornevan.software.trafficbuilder.model.extra.impl.Fence;
import se.nornevan.software.trafficbuilder.model.extra.impl.Fire;
import se.nornevan.software.trafficbuilder.model.extra.impl.FireHydrant;
import se.nornevan.software.trafficbuilder.model.extra.impl.FlashingLight;
import se.nornevan.software.trafficbuilder.model.extra.impl.HighVoltagePole;
import se.nornevan.software.trafficbuilder.model.extra.impl.HighwaySign;
import se.nornevan.software.trafficbuilder.model.extra.impl.LowCrane;
import se.nornevan.software.trafficbuilder.model.extra.impl.ParkedCar;
import se.nornevan.software.trafficbuilder.model.extra.impl.ParkedTrailer;
import se.nornevan.software.trafficbuilder.model.extra.impl.ParkingLot;
import se.nornevan.software.trafficbuilder.model.extra.impl.PhonePole;
import se.nornevan.software.trafficbuilder.model.extra.impl.Round3D;
import se.nornevan.software.trafficbuilder.model.extra.impl.SmokeEmitter;
import se.nornevan.software.trafficbuilder.model.extra.impl.StreetLight;
import se.nornevan.software.trafficbuilder.model.extra.impl.TollBooth;
import se.nornevan.software.trafficbuilder.model.extra.impl.TrafficLightConnectedButton;
import se.nornevan.software.trafficbuilder.model.extra.impl.TrafficLightPhaser;
import se.nornevan.software.trafficbuilder.model.extra.impl.TrainCrossingSignal;
import se.nornevan.software.trafficbuilder.model.extra.impl.TransitStop;
import se.nornevan.software.trafficbuilder.model.extra.impl.WaterSpray;
import se.nornevan.software.trafficbuilder.model.extra.impl.clutter.Barrel;
import se.nornevan.software.trafficbuilder.model.extra.impl.clutter.BusStopSign;
import se.nornevan.software.trafficbuilder.model.extra.impl.clutter.ClutterFactory;
import se.nornevan.software.trafficbuilder.model.extra.impl.clutter.Dumpster;
import se.nornevan.software.trafficbuilder.model.extra.impl.clutter.EnglishPhoneBooth;
import se.nornevan.software.trafficbuilder.model.extra.impl.clutter.ParkBench;
import se.nornevan.software.trafficbuilder.model.extra.impl.clutter.PhoneBooth;
import se.nornevan.software.trafficbuilder.model.extra.impl.clutter.PortaPotty;
import se.nornevan.software.trafficbuilder.model.extra.impl.clutter.RoofFan;
import se.nornevan.software.trafficbuilder.model.extra.impl.clutter.SideWalkAd;
import se.nornevan.software.trafficbuilder.model.extra.impl.clutter.TrafficCone;
import se.nornevan.software.trafficbuilder.model.extra.impl.clutter.WheelieBin;
import se.nornevan.software.trafficbuilder.model.extra.impl.clutter.WireSpool;
import se.nornevan.software.trafficbuilder.model.pathing.SegmentType;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathSegment;
import se.nornevan.software.trafficbuilder.view.graphics.assets.Assets;
import se.nornevan.software.trafficbuilder.view.ingame.prop.DefaultPropertyPanel;
import se.nornevan.software.trafficbuilder.view.ingame.prop.LightButtonPropertyPanel;
import se.nornevan.software.trafficbuilder.view.ingame.prop.PolePropertyPanel;
import se.nornevan.software.trafficbuilder.view.ingame.prop.PropertyPanel;
import se.nornevan.software.trafficbuilder.view.ingame.prop.RailCrossingPropertyPanel;
import se.nornevan.software.trafficbuilder.view.ingame.prop.StopPropertyPanel;
import se.nornevan.software.trafficbuilder.view.ingame.prop.WarningIconPropertyPanel;
import se.nornevan.software.trafficbuilder.view.render.draw.Painter;
import se.nornevan.software.trafficbuilder.view.render.scene.Renderer;

/**
 * findById returns the first constant whose id matches, so each id passed to a constructor must
 * differ from all others; ids currently run from 1 to 42.
 */
public enum ExtraEffectType {

  /**
   * Passes null as the edit panel class, so getEditPanelClass returns null for this type, unlike
   * types built with the three-argument constructor. There is no createView override, so
   * createView returns null.
   */
  LIGHT_PHASER(1, "phasername", "phaserdesc",
      PhaserSubstate.class, null) {

    @Override
    public TextureRegion getTexture() {
      return Assets.getInstance().phaserIcon;
    }
    @Override
    public EffectWorldObject createObject() {
        return new TrafficLightPhaser(this);
    }
  },

  /**
   * The three-argument constructor gives this type DefaultEffectSubstate and DefaultPropertyPanel.
   */
  OAK_TREE(2, "oaktreename", "oaktreedesc") {
    @Override
    public TextureRegion getTexture() {
      return Assets.getInstance().oakTreeIcon;
    }
    @Override
    public EffectWorldObject createObject() {

      return new DecorativeTree(this);
    }
    @Override
    public EffectView createView(int i, Painter painter, Renderer renderer) {
      return new OakTreeView(this, i, painter);
    }
  },

  BUILDING(3, "buildingname", "buildingdesc") {
      @Override
      public TextureRegion getTexture() {
          return Assets.getInstance().buildingIcon;
      }
      @Override
      public EffectWorldObject createObject() {
          return new DecorativeBuilding(this);
      }
      @Override
      public EffectView createView(int i, Painter painter, Renderer renderer) {
          return new BuildingView(this, i, painter);
      }
  },

  MATERIAL_AREA(4, "materialname", "materialdesc") {
      @Override
      public TextureRegion getTexture() {
          return Assets.getInstance().materialIcon;
      }
      @Override
      public EffectWorldObject createObject() {
          return new DecorativeMaterial(this);
      }
      @Override
      public EffectView createView(int i, Painter painter, Renderer renderer) {
          return new MaterialAreaView(this, i, painter);
      }
  },

  /**
   * Keeps the default substate but edits through StopPropertyPanel, the same pairing TOLL_BOOTH
   * uses.
   */
  ALIGHTING_POINT(5, "vehstopname", "vehstopdesc", DefaultEffectSubstate.class, StopPropertyPanel.class) {
      @Override
      public TextureRegion getTexture() {
          return Assets.getInstance().vehicleStopIcon;
      }
      @Override
      public EffectWorldObject createObject() {
          return new TransitStop(this);
      }

      // One of only two constants that report as a stop; the other is TOLL_BOOTH.
      @Override
      public boolean isStop() {
          return true;
      }
      // Calls getSegmentType on seg, so seg must not be null. A traffic lane or a train track
      // returns true; any other segment type returns false.
      @Override
      public boolean canPlaceOn(PathSegment seg) {
          SegmentType type = seg.getSegmentType();
          return type == SegmentType.TRAFFIC_LANE || type == SegmentType.TRAIN_TRACK;
      }

      @Override
      public EffectView createView(int i, Painter painter, Renderer renderer) {
          return new AlightingPointView(this);
      }
  },

  TOLL_BOOTH(6, "tollname", "tolldesc", DefaultEffectSubstate.class, StopPropertyPanel.class) {
      @Override
      public TextureRegion getTexture() {
          return Assets.getInstance().tollBoothIcon;
      }
      @Override
      public EffectWorldObject createObject() {
          return new TollBooth(this);
      }

      @Override
      public boolean isStop() {
          return true;
      }
      // Narrower than ALIGHTING_POINT: only traffic lanes pass, so a train track segment returns
      // false.
      @Override
      public boolean canPlaceOn(PathSegment seg) {
          SegmentType type = seg.getSegmentType();
          return type == SegmentType.TRAFFIC_LANE;
      }

      @Override
      public EffectView createView(int i, Painter painter, Renderer renderer) {
          // The view gets the type and index but no painter.
          return new TollBoothView(this, i);
      }
  },


  PARKED_CAR(7, "decocarname", "decocardesc") {
    @Override
    public TextureRegion getTexture() {
      return Assets.getInstance().parkedVehicleIcon;
    }
    @Override
    public EffectWorldObject createObject() {
      return new ParkedCar(this);
    }
    @Override
    public EffectView createView(int i, Painter painter, Renderer renderer) {
      // Passes the renderer rather than the painter, as PARKED_TRAILER does.
      return new ParkedCarView(this, i, renderer);
    }
  },

  HEDGE(8, "hedgename", "hedgedesc") {
    @Override
    public TextureRegion getTexture() {
      return Assets.getInstance().hedgeIcon;
    }
    @Override
    public EffectWorldObject createObject() {
      return new DecorativeHedge(this);
    }
  },

  PARKING_LOT(9, "parkinglotname", "parkinglotdesc") {
    @Override
    public TextureRegion getTexture() {
      return Assets.getInstance().parkingLotIcon;
    }
    @Override
    public EffectWorldObject createObject() {
      return new ParkingLot(this);
    }
    @Override
    public EffectView createView(int i, Painter painter, Renderer renderer) {
      return new ParkingLotView(this, i);
    }
  },

  STREET_LIGHT(10, "freelightname", "freelightdesc") {
    @Override
    public TextureRegion getTexture() {
      return Assets.getInstance().streetLightIcon;
    }
    @Override
    public EffectWorldObject createObject() {
      return new StreetLight(this);
    }
    @Override
    public EffectView createView(int i, Painter painter, Renderer renderer) {
      return new StreetLightView(this, i, painter);
    }
  },

  CLOSED_REGION(11, "closedregname", "closedregdesc") {
    @Override
    public TextureRegion getTexture() {
      return Assets.getInstance().closedRegionIcon;
    }
    @Override
    public EffectWorldObject createObject() {
      // a closed region is a material area with material 1
      DecorativeMaterial mat = new DecorativeMaterial(MATERIAL_AREA);
      mat.setMaterial(1);
      return mat;
    }
  },

  SMOKE_EMITTER(12, "smokename", "smokedesc") {
    @Override
    public TextureRegion getTexture() {
      return Assets.getInstance().smokeIcon;
    }
    @Override
    public EffectWorldObject createObject() {
      return new SmokeEmitter(this);
    }
    @Override
    public EffectView createView(int i, Painter painter, Renderer renderer) {
      return new SmokeEmitterView(this, i, painter);
    }
  },

  PARKED_TRAILER(13, "decotrailername", "decotrailerdesc") {
    @Override
    public TextureRegion getTexture() {
      // Shares parkedVehicleIcon with PARKED_CAR, so both show the same icon.
      return Assets.getInstance().parkedVehicleIcon;
    }
    @Override
    public EffectWorldObject createObject() {
      return new ParkedTrailer(this);
    }
    @Override
    public EffectView createView(int i, Painter painter, Renderer renderer) {
      return new ParkedTrailerView(this, i, renderer);
    }
  },

  FLASHING_LIGHT(14, "flashinglightname", "flashinglightdesc") {
    @Override
    public TextureRegion getTexture() {
      return Assets.getInstance().flashingLightIcon;
    }
    @Override
    public EffectWorldObject createObject() {
        return new FlashingLight(this);
    }
    @Override
    public EffectView createView(int i, Painter painter, Renderer renderer) {
      return new FlashingLightView(this, i, painter);
    }
  },

  /**
   * Uses RailCrossingSubstate and RailCrossingPropertyPanel instead of the defaults.
   */
  RAIL_CROSSING_SIGNAL(15, "railcrossingname", "railcrossingdesc", RailCrossingSubstate.class, RailCrossingPropertyPanel.class) {
    @Override
    public TextureRegion getTexture() {
      return Assets.getInstance().railCrossingIcon;
    }

    @Override
    public EffectWorldObject createObject() {
      return new TrainCrossingSignal(this);
    }
    @Override
    public EffectView createView(int i, Painter painter, Renderer renderer) {
      return new RailCrossingSignalView(this, i, painter);
    }
  },

  FIRE(16, "firename", "firedesc") {
    @Override
    public TextureRegion getTexture() {
      // FIRE, WATER_SPRAY, FIRE_HYDRANT and most single clutter items all use genericIcon.
      return Assets.getInstance().genericIcon;
    }
    @Override
    public EffectWorldObject createObject() {
      return new Fire(this);
    }
  },

  WATER_SPRAY(17, "sprayname", "spraydesc") {
    @Override
    public TextureRegion getTexture() {
      return Assets.getInstance().genericIcon;
    }
    @Override
    public EffectWorldObject createObject() {
      return new WaterSpray(this);
    }
  },

  FIRE_HYDRANT(18, "firehydrantname", "firehydrantdesc") {
    @Override
    public TextureRegion getTexture() {
      return Assets.getInstance().genericIcon;
    }
    @Override
    public EffectWorldObject createObject() {
      return new FireHydrant(this);
    }
  },

  /**
   * The name key cluttername is shared with CLUTTER and most clutter items, so getName returns the
   * same text for all of them.
   */
  TRAFFIC_CONE(19, "cluttername", "conedesc") {
    @Override
    public TextureRegion getTexture() {
      return Assets.getInstance().trafficConeIcon;
    }
    @Override
    public EffectWorldObject createObject() {
      return new TrafficCone(this);
    }

  },

  /**
   * Uses PoleSubstate and PolePropertyPanel, the same pair as HIGH_VOLTAGE_POLE.
   */
  PHONE_POLE(20, "phonepolename", "phonepoledesc", PoleSubstate.class, PolePropertyPanel.class) {
    @Override
    public TextureRegion getTexture() {
      return Assets.getInstance().phonePoleIcon;
    }
    @Override
    public EffectWorldObject createObject() {
      return new PhonePole(this);
    }
  },

  HIGHWAY_SIGN(21, "signname", "signdesc") {
    @Override
    public TextureRegion getTexture() {
      return Assets.getInstance().highwaySignIcon;
    }
    @Override
    public EffectWorldObject createObject() {
      return new HighwaySign(this);
    }
    @Override
    public EffectView createView(int i, Painter painter, Renderer renderer) {
      return new HighwaySignView(this, i, painter);
    }
  },

  ROUND_BUILDING(22, "roundbuildingname", "roundbuildingdesc") {
    @Override
    public TextureRegion getTexture() {
      return Assets.getInstance().roundBuildingIcon;
    }
    @Override
    public EffectWorldObject createObject() {
      return new Round3D(this);
    }
    @Override
    public EffectView createView(int i, Painter painter, Renderer renderer) {
      return new RoundBuildingView(this, i, painter);
    }
  },

  CLUTTER(23, "cluttername", "clutterdesc") {
    @Override
    public TextureRegion getTexture() {
      return Assets.getInstance().clutterIcon;
    }
    @Override
    public EffectWorldObject createObject() {
        // Takes the prototype stored for CLUTTER from EffectPrototypes and asks it for a new
        // clutter item. The cast works only if that prototype is a ClutterFactory, which is what
        // createPrototype below builds for this type.
        return ((ClutterFactory) EffectPrototypes.getInstance().getPrototype(CLUTTER)).createClutter();
    }

    // This override is required. The default createPrototype calls createObject, and for this type
    // createObject itself asks EffectPrototypes for the CLUTTER prototype.
    @Override
    public EffectWorldObject createPrototype() {
      return new ClutterFactory(this);
    }

    @Override
    public EffectView createView(int i, Painter painter, Renderer renderer) {
      return new ClutterView(this, i, painter);
    }
  },

  WHEELIE_BIN(24, "cluttername", "conedesc") {
    @Override
    public TextureRegion getTexture() {
      return Assets.getInstance().genericIcon;
    }
    @Override
    public EffectWorldObject createObject() {
      return new WheelieBin(this);
    }

    @Override
    public EffectView createView(int i, Painter painter, Renderer renderer) {
      return new WheelieBinView(this, i, painter);
    }
  },

  DUMPSTER(25, "cluttername", "conedesc") {
    @Override
    public TextureRegion getTexture() {
      return Assets.getInstance().genericIcon;
    }
    @Override
    public EffectWorldObject createObject() {
      return new Dumpster(this);
    }

    @Override
    public EffectView createView(int i, Painter painter, Renderer renderer) {
      return new DumpsterView(this, i, painter);
    }
  },


  PHONE_BOOTH(26, "cluttername", "conedesc") {
    @Override
    public TextureRegion getTexture() {
      return Assets.getInstance().genericIcon;
    }
    @Override
    public EffectWorldObject createObject() {
      return new PhoneBooth(this);
    }
  },

  PHONE_BOOTH_ENGLISH(27, "cluttername", "conedesc") {
    @Override
    public TextureRegion getTexture() {
      return Assets.getInstance().genericIcon;
    }
    @Override
    public EffectWorldObject createObject() {
      return new EnglishPhoneBooth(this);
    }

    @Override
    public EffectView createView(int i, Painter painter, Renderer renderer) {
      return new EnglishPhoneBoothView(this, i, painter);
    }
  },

  WIRE_SPOOL(28, "cluttername", "conedesc") {
    @Override
    public TextureRegion getTexture() {
      return Assets.getInstance().genericIcon;
    }
    @Override
    public EffectWorldObject createObject() {
      return new WireSpool(this);
    }
  },

  PORTA_POTTY(29, "cluttername", "conedesc") {
    @Override
    public TextureRegion getTexture() {
      return Assets.getInstance().genericIcon;
    }
    @Override
    public EffectWorldObject createObject() {
      return new PortaPotty(this);
    }
  },


  ROOF_FAN(30, "cluttername", "conedesc") {
    @Override
    public TextureRegion getTexture() {
      return Assets.getInstance().genericIcon;
    }
    @Override
    public EffectWorldObject createObject() {
      return new RoofFan(this);
    }
  },

  PARK_BENCH(31, "cluttername", "conedesc") {
    @Override
    public TextureRegion getTexture() {
      return Assets.getInstance().genericIcon;
    }
    @Override
    public EffectWorldObject createObject() {
      return new ParkBench(this);
    }
  },

  SIDE_WALK_AD(32, "cluttername", "conedesc") {
    @Override
    public TextureRegion getTexture() {
      return Assets.getInstance().genericIcon;
    }
    @Override
    public EffectWorldObject createObject() {
      return new SideWalkAd(this);
    }
  },

  BUS_SHELTER(33, "sheltername", "shelterdesc") {
    @Override
    public TextureRegion getTexture() {
      return Assets.getInstance().busShelterIcon;
    }
    @Override
    public EffectWorldObject createObject() {
      return new BusStopShelter(this);
    }
  },

  FENCE(34, "fencename", "fencedesc") {
    @Override
    public TextureRegion getTexture() {
      return Assets.getInstance().fenceIcon;
    }
    @Override
    public EffectWorldObject createObject() {
      return new Fence(this);
    }

    @Override
    public EffectWorldObject createAt(float x, float y) {
        // The base createAt builds a Fence through createObject, sets its position and runs
        // initialize. resetEndpoint runs last, once the position is known. The cast holds because
        // createObject always returns a Fence.
        Fence fence = (Fence) super.createAt(x, y);
        fence.resetEndpoint();
        return fence;
    }

    @Override
    public EffectView createView(int i, Painter painter, Renderer renderer) {
      return new FenceView(this, i, painter);
    }
  },

  BARREL(35, "cluttername", "conedesc") {
    @Override
    public TextureRegion getTexture() {
      return Assets.getInstance().genericIcon;
    }
    @Override
    public EffectWorldObject createObject() {
      return new Barrel(this);
    }
    @Override
    public EffectView createView(int i, Painter painter, Renderer renderer) {
      // Unlike most views, BarrelView receives no index.
      return new BarrelView(this, painter);
    }
  },

  BUS_STOP_SIGN(36, "cluttername", "conedesc") {
    @Override
    public TextureRegion getTexture() {
      return Assets.getInstance().genericIcon;
    }
    @Override
    public EffectWorldObject createObject() {
      return new BusStopSign(this);
    }
  },

  DECAL(37, "decalname", "decaldesc") {
    @Override
    public TextureRegion getTexture() {
      return Assets.getInstance().decalIcon;
    }
    @Override
    public EffectWorldObject createObject() {
      return new DecorativeDecal(this);
    }
    @Override
    public EffectView createView(int i, Painter painter, Renderer renderer) {
        // DecalView, like BarrelView, is built without an index.
        return new DecalView(this, painter);
    }
  },

  CONTAINER_STACK(38, "containername", "containerdesc") {
    @Override
    public TextureRegion getTexture() {
      return Assets.getInstance().containerStackIcon;
    }
    @Override
    public EffectWorldObject createObject() {
      return new ContainerStack(this);
    }
    @Override
    public EffectView createView(int i, Painter painter, Renderer renderer) {
      return new ContainerStackView(this, i);
    }
  },

  /**
   * Uses the pole substate and panel, like PHONE_POLE.
   */
  HIGH_VOLTAGE_POLE(39, "voltagename", "voltagedesc", PoleSubstate.class, PolePropertyPanel.class) {
    @Override
    public TextureRegion getTexture() {
      return Assets.getInstance().highVoltagePoleIcon;
    }
    @Override
    public EffectWorldObject createObject() {
      return new HighVoltagePole(this);
    }
  },

  LOW_CRANE(40, "lowcranename", "lowcranedesc") {
    @Override
    public TextureRegion getTexture() {
      return Assets.getInstance().lowCraneIcon;
    }
    @Override
    public EffectWorldObject createObject() {
      return new LowCrane(this);
    }
  },

  /**
   * Uses WarningIconSubstate and WarningIconPropertyPanel. It is listed by getControlTypes but
   * left out of the fallback list in getAvailableTypes.
   */
  WARNING_ICON(41, "warningiconname", "warningicondesc", WarningIconSubstate.class, WarningIconPropertyPanel.class) {
    @Override
    public TextureRegion getTexture() {
      return Assets.getInstance().warningIcon;
    }
    @Override
    public EffectWorldObject createObject() {
      return new ApproachingVehicleWarning(this);
    }
  },

  /**
   * The last constant, with id 42. It uses LightButtonSubstate and LightButtonPropertyPanel and
   * has no view override.
   */
  LIGHT_CONNECTED_BUTTON(42, "lightbuttonname", "lightbuttondesc", LightButtonSubstate.class, LightButtonPropertyPanel.class) {
    @Override
    public TextureRegion getTexture() {
      return Assets.getInstance().lightButtonIcon;
    }

    @Override
    public EffectWorldObject createObject() {
      return new TrafficLightConnectedButton(this);
    }
  }

  ; // End of the enum

  /**
   * Persisted under the key stid and matched by findById, so changing a constant's id breaks
   * loading of saved data that holds the old value.
   */
  private final int mTypeId;
  private final String mDescKey;
  private final String mNameKey;

  /**
   * Class objects rather than instances; callers get them through getSubstateClass and
   * getEditPanelClass.
   */
  private final Class<? extends IngameSubstate> mSubstate;
  /**
   * Null for LIGHT_PHASER; every other constant has a panel class.
   */
  private final Class<? extends PropertyPanel<?>> mEditPanel;

  /**
   * Fills in DefaultEffectSubstate and DefaultPropertyPanel for types that need no special
   * editing.
   */
  ExtraEffectType(final int typeId, final String nameKey, final String descKey) {
    this(typeId, nameKey, descKey, DefaultEffectSubstate.class, DefaultPropertyPanel.class);
  }

  /**
   * Parameters come in the order name key, then description key, which matches every constant
   * declaration above.
   */
  ExtraEffectType(final int typeId, final String nameKey, final String descKey, Class<? extends IngameSubstate> substateClass, Class<? extends PropertyPanel<?>> editClass) {
    mTypeId = typeId;
    mDescKey = descKey;
    mNameKey = nameKey;
    mSubstate = substateClass;
    mEditPanel = editClass;
  }

  public Class<? extends IngameSubstate> getSubstateClass() {
    return mSubstate;
  }

  /**
   * Returns null for LIGHT_PHASER, so any code that builds a panel from this class must handle
   * that case.
   */
  public Class<? extends PropertyPanel<?>> getEditPanelClass() {
    return mEditPanel;
  }

  public int getTypeId() {
    return mTypeId;
  }

  /**
   * Writes the id with inHeader false, which takes the putWarnOnOverwrite path.
   */
  public void save(final DefaultMap writer) {
    save(writer, false);
  }

  /**
   * Both branches store mTypeId under stid, the key fromMap reads. In a header putRaw is used;
   * otherwise putWarnOnOverwrite is used.
   */
  public void save(final DefaultMap writer, final boolean inHeader) {
    if (inHeader) {
      writer.putRaw("stid", mTypeId);
    } else {
      writer.putWarnOnOverwrite("stid", mTypeId);
    }
  }

  /**
   * Order matters: the object is created first, then positioned, then initialized, so initialize
   * sees the final position. FENCE extends this sequence.
   */
  public EffectWorldObject createAt(final float posx, final float posy) {
    EffectWorldObject object = createObject();
    object.setPosition(posx, posy);
    object.initialize();

    return object;
  }

  /**
   * Defaults to a plain new object. CLUTTER overrides this, because its createObject depends on an
   * existing prototype.
   */
  public EffectWorldObject createPrototype() {
    return createObject();
  }

  public abstract EffectWorldObject createObject();

  /**
   * A missing stid yields -1. No constant has that id, so the result is null. For example, a map
   * holding stid 9 resolves to PARKING_LOT, provided PARKING_LOT is in available.
   */
  public static ExtraEffectType fromMap(final DefaultMap reader, final ExtraEffectType[] available) {
     return findById(reader.getIntOrDefault("stid", -1), available);
  }

  /**
   * Linear scan of the given array only, not of all constants. For example, findById(16,
   * getAvailableTypes()) returns null when settings are not loaded, because FIRE is not in that
   * list, even though FIRE has id 16. No match also gives null.
   */
  public static ExtraEffectType findById(final int typeId, final ExtraEffectType[] available) {
    for (int i = 0; i < available.length; i++) {
      if (available[i].getTypeId() == typeId)
        return available[i];
    }

    return null;
  }

  /**
   * The array size is fixed at 5 and filled in this order. Adding a control type needs a larger
   * size, or the extra store throws ArrayIndexOutOfBoundsException.
   */
  public static ExtraEffectType[] getControlTypes() {
    ExtraEffectType[] controlTypes = new ExtraEffectType[5];
    int idx = 0;
    controlTypes[idx++] = LIGHT_PHASER;
    controlTypes[idx++] = ALIGHTING_POINT;
    controlTypes[idx++] = TOLL_BOOTH;
    controlTypes[idx++] = WARNING_ICON;
    controlTypes[idx++] = LIGHT_CONNECTED_BUTTON;
    return controlTypes;
  }

  public static ExtraEffectType[] getAvailableTypes() {
    // Once settings are loaded, all 42 constants are returned in declaration order.
    if (Session.getInstance().settingsLoaded) {
      return ExtraEffectType.values();
    }

    // The fallback list holds exactly 21 types. Like getControlTypes, the size must change with
    // the list. It includes none of the control types and, of the clutter kinds, only CLUTTER
    // itself, which is placed last.
    ExtraEffectType[] useThese = new ExtraEffectType[21];
    int i = 0;
    useThese[i++] = OAK_TREE;
    useThese[i++] = BUILDING;
    useThese[i++] = MATERIAL_AREA;
    useThese[i++] = PARKED_CAR;
    useThese[i++] = HEDGE;
    useThese[i++] = PARKING_LOT;
    useThese[i++] = STREET_LIGHT;
    useThese[i++] = SMOKE_EMITTER;
    useThese[i++] = PARKED_TRAILER;
    useThese[i++] = FLASHING_LIGHT;
    useThese[i++] = RAIL_CROSSING_SIGNAL;
    useThese[i++] = PHONE_POLE;
    useThese[i++] = HIGHWAY_SIGN;
    useThese[i++] = ROUND_BUILDING;
    useThese[i++] = BUS_SHELTER;
    useThese[i++] = FENCE;
    useThese[i++] = CONTAINER_STACK;
    useThese[i++] = HIGH_VOLTAGE_POLE;
    useThese[i++] = LOW_CRANE;
    useThese[i++] = DECAL;
    useThese[i++] = CLUTTER;

    return useThese;
  }

  public abstract TextureRegion getTexture();

  /**
   * Only the name key is translated here, on each call, through TextLocalizer.
   */
  public String getName() {
    return TextLocalizer.translate(mNameKey);
  }

  /**
   * ALIGHTING_POINT and TOLL_BOOTH override this to true.
   */
  public boolean isStop() {
    return false;
  }

  /**
   * Accepts any segment without reading it; only ALIGHTING_POINT and TOLL_BOOTH restrict
   * placement.
   */
  public boolean canPlaceOn(PathSegment seg) {
    return true;
  }

  /**
   * Returns null for every constant that does not override it, for example HEDGE, FIRE or
   * LIGHT_PHASER. Overrides receive index as their i parameter and pass it on to most views.
   */
  public EffectView createView(int index, Painter painter, Renderer renderer) {
    return null;
  }

  /**
   * Wraps the region in a scene2d Image and applies the same scale on both axes; a scale of 1
   * keeps the region's size.
   */
  static Image createImage(TextureRegion region, float scale) {
    Image image = new Image(region);
    image.setScale(scale);
    return image;
  }
  
}
