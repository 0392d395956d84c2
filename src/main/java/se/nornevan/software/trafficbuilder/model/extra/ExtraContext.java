/*
 * Ties each map extra to its saved id, title key, palette icon and factory, and to the editor
 * state, property panel and road rules used when it is placed or tapped. Each constant overrides
 * createElement and getRegion, plus any hook whose default below does not fit it. Placement goes
 * through createAt, which builds an element and moves it to the point; FENCE and LINE also shift
 * their second editor point. save writes the id under "stid", and fromProperties reads it back
 * through findById against an array the caller passes in. Three static methods build the palette
 * arrays, and getCurrent picks between them from a GameSettings flag.
 */
package se.nornevan.software.trafficbuilder.model.extra;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import app.assets.GameAssets;
import app.collect2.TypedMap;
import app.dialog.ColorPickerPanel.ColorPickerCallback;
import app.traffic.TrafficModel;
import app.ui.selection.PopupController;
import norverix.Strings;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.EffectEditState;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.EffectEditState2;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.ExtraEditState;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.GroupEditState;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.PropertyEditState;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.SingleExtraState;
import se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.support.SupportHandler;
import se.nornevan.software.trafficbuilder.model.pathing.PathType;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.model.extra.impl.Bogie;
import se.nornevan.software.trafficbuilder.model.extra.impl.Building;
import se.nornevan.software.trafficbuilder.model.extra.impl.Building2;
import se.nornevan.software.trafficbuilder.model.extra.impl.CrossingBarrier;
import se.nornevan.software.trafficbuilder.model.extra.impl.DirectionalLight;
import se.nornevan.software.trafficbuilder.model.extra.impl.Fence;
import se.nornevan.software.trafficbuilder.model.extra.impl.FireEffect;
import se.nornevan.software.trafficbuilder.model.extra.impl.FlashingLight;
import se.nornevan.software.trafficbuilder.model.extra.impl.Gantry;
import se.nornevan.software.trafficbuilder.model.extra.impl.HouseExtra;
import se.nornevan.software.trafficbuilder.model.extra.impl.ParkingLane;
import se.nornevan.software.trafficbuilder.model.extra.impl.ParticleEmitter;
import se.nornevan.software.trafficbuilder.model.extra.impl.PhaseSignal;
import se.nornevan.software.trafficbuilder.model.extra.impl.PlatformSegment;
import se.nornevan.software.trafficbuilder.model.extra.impl.RandomVehicleSlot;
import se.nornevan.software.trafficbuilder.model.extra.impl.RoadHatching;
import se.nornevan.software.trafficbuilder.model.extra.impl.RoadSegment;
import se.nornevan.software.trafficbuilder.model.extra.impl.RoadworkOverlay;
import se.nornevan.software.trafficbuilder.model.extra.impl.RoofedBlock;
import se.nornevan.software.trafficbuilder.model.extra.impl.RotatingObject;
import se.nornevan.software.trafficbuilder.model.extra.impl.SignalHead;
import se.nornevan.software.trafficbuilder.model.extra.impl.SolidWallBlock;
import se.nornevan.software.trafficbuilder.model.extra.impl.SpinningParticles;
import se.nornevan.software.trafficbuilder.model.extra.impl.StreetCanopy;
import se.nornevan.software.trafficbuilder.model.extra.impl.TextMarking;
import se.nornevan.software.trafficbuilder.model.extra.impl.TowerCrane;
import se.nornevan.software.trafficbuilder.model.extra.impl.TrafficLightExtra;
import se.nornevan.software.trafficbuilder.model.extra.impl.TrafficLightGroup;
import se.nornevan.software.trafficbuilder.model.extra.impl.TrainIndicator;
import se.nornevan.software.trafficbuilder.model.extra.impl.TrainSignal;
import se.nornevan.software.trafficbuilder.model.extra.impl.Tree;
import se.nornevan.software.trafficbuilder.model.extra.impl.VehicleLights;
import se.nornevan.software.trafficbuilder.model.extra.impl.VehicleOverlayExtra;
import se.nornevan.software.trafficbuilder.model.extra.impl.VehicleSpot;
import se.nornevan.software.trafficbuilder.model.extra.impl.WaterSurface;
import se.nornevan.software.trafficbuilder.model.extra.impl.WiredPole;
import se.nornevan.software.trafficbuilder.model.extra.impl.clutter.Arrow;
import se.nornevan.software.trafficbuilder.model.extra.impl.clutter.Bollard;
import se.nornevan.software.trafficbuilder.model.extra.impl.clutter.BoulderClutter;
import se.nornevan.software.trafficbuilder.model.extra.impl.clutter.BushClutter;
import se.nornevan.software.trafficbuilder.model.extra.impl.clutter.ClutterSpawner;
import se.nornevan.software.trafficbuilder.model.extra.impl.clutter.ColoredMarker;
import se.nornevan.software.trafficbuilder.model.extra.impl.clutter.Fan;
import se.nornevan.software.trafficbuilder.model.extra.impl.clutter.FlashingBeacon;
import se.nornevan.software.trafficbuilder.model.extra.impl.clutter.FlowerClutter;
import se.nornevan.software.trafficbuilder.model.extra.impl.clutter.LogClutter;
import se.nornevan.software.trafficbuilder.model.extra.impl.clutter.MushroomClutter;
import se.nornevan.software.trafficbuilder.model.extra.impl.clutter.PebbleClutter;
import se.nornevan.software.trafficbuilder.model.extra.impl.clutter.RockClutter;
import se.nornevan.software.trafficbuilder.model.extra.impl.clutter.RotatingClutter;
import se.nornevan.software.trafficbuilder.model.extra.impl.clutter.RotatingColorClutter;
import se.nornevan.software.trafficbuilder.model.extra.impl.clutter.StoneClutter;
import se.nornevan.software.trafficbuilder.model.extra.impl.clutter.VariantClutter;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;
import se.nornevan.software.trafficbuilder.view.ingame.prop.ColorPropertyPanel;
import se.nornevan.software.trafficbuilder.view.ingame.prop.ConnectPropertyPanel;
import se.nornevan.software.trafficbuilder.view.ingame.prop.ConnectionPropView;
import se.nornevan.software.trafficbuilder.view.ingame.prop.ConnectionPropertyPanel;
import se.nornevan.software.trafficbuilder.view.ingame.prop.ConnectionsPropertyPanel;
import se.nornevan.software.trafficbuilder.view.ingame.prop.ModelPropView;
import se.nornevan.software.trafficbuilder.view.ingame.prop.TypePropertyPanel;

/**
 * Registry of the map extras. Each constant's type id is written under "stid" on save and matched
 * on load, so ids must stay unique and unchanged. Ids 1 to 42 are those of the older registry
 * (id 11, its closed material area, has no counterpart here, so such entries load nothing); later
 * constants continue from 43.
 */
public enum ExtraContext {

    /**
     * Overrides both the input state (EffectEditState2) and the panel (ConnectionPropView). It
     * sits in the logic array from getInstance, so getCurrent never offers it as a decoration.
     */
    LIGHT_PHASER(1, "phasername") {
        @Override public TrafficElement createElement() { return new PhaseSignal(this); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().extraRegion; }
        @Override public Class getTargetClass() { return EffectEditState2.class; }
        @Override public Class getPanelClass() { return ConnectionPropView.class; }
    },

    OAK_TREE(2, "oaktreename") {
        @Override public TrafficElement createElement() { return new Tree(this); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().treeShadow; }
    },

    BUILDING(3, "buildingname") {
        @Override public TrafficElement createElement() { return new HouseExtra(this); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().officeRegion; }
    },

    MATERIAL_AREA(4, "materialname") {
        @Override public TrafficElement createElement() { return new RoadHatching(this); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().hashRegion1; }
    },

    /**
     * A stop that may only be placed on traffic lanes or train tracks.
     */
    ALIGHTING_POINT(5, "vehstopname") {
        @Override public TrafficElement createElement() { return new PlatformSegment(this); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().platformIcon; }
        // A true value here is what puts this constant under the canAttachTo rule below.
        @Override public boolean isPathBound() { return true; }
        @Override public boolean canAttachTo(PathElement road) {
            // A road whose model is neither a traffic lane nor a train track returns false, and so
            // does one whose model is null.
            return road.getModel() == PathType.TRAFFIC_LANE || road.getModel() == PathType.TRAIN_TRACK;
        }
    },

    /**
     * A stop like ALIGHTING_POINT, but only traffic lanes accept it.
     */
    TOLL_BOOTH(6, "tollname") {
        @Override public TrafficElement createElement() { return new CrossingBarrier(this); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().gateRegion; }
        @Override public boolean isPathBound() { return true; }
        // Narrower than ALIGHTING_POINT: train tracks are refused here.
        @Override public boolean canAttachTo(PathElement road) { return road.getModel() == PathType.TRAFFIC_LANE; }
    },

    PARKED_CAR(7, "decocarname") {
        @Override public TrafficElement createElement() { return new RandomVehicleSlot(this); }
        // PARKED_CAR and VEHICLE_LIGHTS use the same logicMarkerRegion, so their palette icons
        // look the same.
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().logicMarkerRegion; }
    },

    HEDGE(8, "hedgename") {
        @Override public TrafficElement createElement() { return new SolidWallBlock(this); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().defaultRegion; }
    },

    PARKING_LOT(9, "parkinglotname") {
        @Override public TrafficElement createElement() { return new ParkingLane(this); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().parkingLaneRegion; }
    },

    STREET_LIGHT(10, "freelightname") {
        @Override public TrafficElement createElement() { return new DirectionalLight(this); }
        // This is one of three constants that use lightRegion, along with LIGHT_CONNECTED_BUTTON
        // and TRAFFIC_LIGHT.
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().lightRegion; }
    },

    /**
     * The ids jump from 10 to 12 here. Giving id 11 to a new constant would make old id-11 entries
     * load as that new type instead of loading nothing.
     */
    SMOKE_EMITTER(12, "smokename") {
        @Override public TrafficElement createElement() { return new ParticleEmitter(this); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().particleRegion; }
    },

    PARKED_TRAILER(13, "decotrailername") {
        @Override public TrafficElement createElement() { return new VehicleOverlayExtra(this); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().editorMarker; }
    },

    FLASHING_LIGHT(14, "flashinglightname") {
        @Override public TrafficElement createElement() { return new FlashingLight(this); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().flashingLightIcon; }
    },

    RAIL_CROSSING_SIGNAL(15, "railcrossingname") {
        @Override public TrafficElement createElement() { return new TrainSignal(this); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().signalPole; }
        // Opens GroupEditState with ColorPropertyPanel, but it is still listed among the
        // decorations, not in the logic array.
        @Override public Class getTargetClass() { return GroupEditState.class; }
        @Override public Class getPanelClass() { return ColorPropertyPanel.class; }
    },

    /**
     * Not in getDecorations, so it is offered only through getCurrent when pendingChanges is set.
     * The same holds for WATER_SPRAY, FIRE_HYDRANT, VEHICLE_LIGHTS and ROADWORK.
     */
    FIRE(16, "firename") {
        @Override public TrafficElement createElement() { return new FireEffect(this); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().flameRegion; }
    },

    WATER_SPRAY(17, "sprayname") {
        @Override public TrafficElement createElement() { return new SpinningParticles(this); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().particleTexture; }
    },

    FIRE_HYDRANT(18, "firehydrantname") {
        @Override public TrafficElement createElement() { return new WaterSurface(this); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().waterDecal; }
    },

    /**
     * This constant and the later single clutter items share the "cluttername" key, so getTitle
     * returns the same text for all of them.
     */
    TRAFFIC_CONE(19, "cluttername") {
        // A single clutter item left out of getDecorations. It shows up directly only in
        // getCurrent's full list.
        @Override public TrafficElement createElement() { return new FlashingBeacon(this); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().trafficCone; }
    },

    PHONE_POLE(20, "phonepolename") {
        @Override public TrafficElement createElement() { return new Bogie(this); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().bogieRegion; }
        // PHONE_POLE and HIGH_VOLTAGE_POLE each declare the same state and panel pair. Changing
        // one constant does not change the other.
        @Override public Class getTargetClass() { return SingleExtraState.class; }
        @Override public Class getPanelClass() { return ConnectPropertyPanel.class; }
    },

    HIGHWAY_SIGN(21, "signname") {
        @Override public TrafficElement createElement() { return new StreetCanopy(this); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().canopySheet; }
    },

    ROUND_BUILDING(22, "roundbuildingname") {
        @Override public TrafficElement createElement() { return new Building2(this); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().buildingRegion; }
    },

    /**
     * A spawner whose copies are made by the selected clutter type's own constant.
     */
    CLUTTER(23, "cluttername") {
        @Override public TrafficElement createElement() { return new ClutterSpawner(this); }
        // Uses the same trafficCone region as TRAFFIC_CONE and the same title key, so its palette
        // entry looks like that item.
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().trafficCone; }
    },

    WHEELIE_BIN(24, "cluttername") {
        @Override public TrafficElement createElement() { return new ColoredMarker(this); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().wheelieBin; }
    },

    DUMPSTER(25, "cluttername") {
        @Override public TrafficElement createElement() { return new FlowerClutter(this); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().dumpster; }
    },

    PHONE_BOOTH(26, "cluttername") {
        @Override public TrafficElement createElement() { return new BoulderClutter(this); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().phoneBooth; }
    },

    PHONE_BOOTH_ENGLISH(27, "cluttername") {
        @Override public TrafficElement createElement() { return new MushroomClutter(this); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().phoneBoothEnglish; }
    },

    WIRE_SPOOL(28, "cluttername") {
        @Override public TrafficElement createElement() { return new Arrow(this); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().wireSpool; }
    },

    PORTA_POTTY(29, "cluttername") {
        @Override public TrafficElement createElement() { return new RockClutter(this); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().portaPotty; }
    },

    ROOF_FAN(30, "cluttername") {
        @Override public TrafficElement createElement() { return new Fan(this); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().roofFan; }
    },

    PARK_BENCH(31, "cluttername") {
        @Override public TrafficElement createElement() { return new PebbleClutter(this); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().parkBench; }
    },

    SIDE_WALK_AD(32, "cluttername") {
        @Override public TrafficElement createElement() { return new Bollard(this); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().sideWalkAd; }
    },

    BUS_SHELTER(33, "sheltername") {
        @Override public TrafficElement createElement() { return new RoofedBlock(this); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().blockTop; }
    },

    /**
     * The second end point starts 50 to the right of the placement.
     */
    FENCE(34, "fencename") {
        @Override public TrafficElement createElement() { return new Fence(this); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().fence1; }
        // super.createAt builds the element and sets it at (x, y); placeEndPoint then shifts point
        // 1. For example, a placement at (100, 40) moves the built point (50, 0) to (150, 40).
        @Override public TrafficElement createAt(float x, float y) { return placeEndPoint(super.createAt(x, y), x, y); }
    },

    BARREL(35, "cluttername") {
        @Override public TrafficElement createElement() { return new VariantClutter(this); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().barrel; }
    },

    BUS_STOP_SIGN(36, "cluttername") {
        @Override public TrafficElement createElement() { return new BushClutter(this); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().busStopSign; }
    },

    DECAL(37, "decalname") {
        @Override public TrafficElement createElement() { return new RotatingObject(this); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().marking1; }
    },

    CONTAINER_STACK(38, "containername") {
        @Override public TrafficElement createElement() { return new Building(this); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().roofRegion; }
    },

    HIGH_VOLTAGE_POLE(39, "voltagename") {
        @Override public TrafficElement createElement() { return new WiredPole(this); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().wiredPoleSide; }
        @Override public Class getTargetClass() { return SingleExtraState.class; }
        @Override public Class getPanelClass() { return ConnectPropertyPanel.class; }
    },

    LOW_CRANE(40, "lowcranename") {
        @Override public TrafficElement createElement() { return new TowerCrane(this); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().craneMast; }
    },

    WARNING_ICON(41, "warningiconname") {
        @Override public TrafficElement createElement() { return new TrainIndicator(this); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().trainIndicatorIcon; }
        // Overrides only the panel. The tap still opens the default PropertyEditState, which then
        // shows TypePropertyPanel.
        @Override public Class getPanelClass() { return TypePropertyPanel.class; }
    },

    LIGHT_CONNECTED_BUTTON(42, "lightbuttonname") {
        @Override public TrafficElement createElement() { return new TrafficLightGroup(this); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().lightRegion; }
        // Pairs ExtraEditState with ConnectionsPropertyPanel. TRAFFIC_LIGHT uses the similarly
        // named ConnectionPropertyPanel.
        @Override public Class getTargetClass() { return ExtraEditState.class; }
        @Override public Class getPanelClass() { return ConnectionsPropertyPanel.class; }
    },

    TRAFFIC_CONE_2(43, "cluttername") {
        @Override public TrafficElement createElement() {
            // The name is fully qualified because the imported FlashingLight is the impl class
            // used by FLASHING_LIGHT. This clutter class has the same simple name and would clash.
            return new se.nornevan.software.trafficbuilder.model.extra.impl.clutter.FlashingLight(this);
        }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().trafficCone2; }
    },

    CRATE_SMALL(44, "cluttername") {
        // CRATE_SMALL and CRATE_LARGE share a class and a region and differ only in the int
        // passed. Only their ids 44 and 45 tell them apart on load.
        @Override public TrafficElement createElement() { return new LogClutter(this, 1); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().crate; }
    },

    CRATE_LARGE(45, "cluttername") {
        @Override public TrafficElement createElement() { return new LogClutter(this, 2); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().crate; }
    },

    CRATE_STRAPS_SMALL(46, "cluttername") {
        // Like the crate pair, the strapped pair differs only in the argument 1 or 2, and is kept
        // apart by ids 46 and 47.
        @Override public TrafficElement createElement() { return new StoneClutter(this, 1); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().crateStraps; }
    },

    CRATE_STRAPS_LARGE(47, "cluttername") {
        @Override public TrafficElement createElement() { return new StoneClutter(this, 2); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().crateStraps; }
    },

    PALLET_EMPTY(48, "cluttername") {
        @Override public TrafficElement createElement() { return new RotatingClutter(this); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().palletEmpty; }
    },

    PARK_TABLE(49, "cluttername") {
        @Override public TrafficElement createElement() { return new RotatingColorClutter(this); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().parkTable; }
    },

    /**
     * Painted line; older maps stored these as fence variants 12 to 23 (see MapStorage). The second
     * end point starts 50 to the right of the placement.
     */
    LINE(50, "linename") {
        @Override public TrafficElement createElement() { return new RoadSegment(this); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().sign1; }
        // Same placement rule as FENCE: the second editor point is shifted by the placement point.
        @Override public TrafficElement createAt(float x, float y) { return placeEndPoint(super.createAt(x, y), x, y); }
    },

    GANTRY(51, "gantryname") {
        @Override public TrafficElement createElement() { return new Gantry(this); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().gantryTop; }
    },

    TEXT_MARKING(52, "textname") {
        @Override public TrafficElement createElement() { return new TextMarking(this); }
        // Shares marking1 with DECAL, so both show the same palette icon.
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().marking1; }
    },

    VEHICLE_LIGHTS(53, "vehiclelightsname") {
        @Override public TrafficElement createElement() { return new VehicleLights(this); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().logicMarkerRegion; }
    },

    VEHICLE_SPOT(54, "vehiclespotname") {
        @Override public TrafficElement createElement() { return new VehicleSpot(this); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().vehicleSpotIcon; }
    },

    TRAFFIC_LIGHT(55, "trafficlightname") {
        @Override public TrafficElement createElement() { return new TrafficLightExtra(this); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().lightRegion; }
        // Listed in getInstance's logic array. It opens EffectEditState, not the EffectEditState2
        // that LIGHT_PHASER uses.
        @Override public Class getTargetClass() { return EffectEditState.class; }
        @Override public Class getPanelClass() { return ConnectionPropertyPanel.class; }
    },

    SIGNAL_HEAD(56, "signalheadname") {
        @Override public TrafficElement createElement() { return new SignalHead(this); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().signalHead1; }
    },

    ROADWORK(57, "roadworkname") {
        // The highest id in use is 57. A new constant needs a comma after this one and an id not
        // used before, such as 58, because loading matches ids, not ordinals.
        @Override public TrafficElement createElement() { return new RoadworkOverlay(this); }
        @Override public TextureRegion getRegion() { return GameAssets.getInstance().crackedAsphalt; }
    }

    /**
     * The semicolon ends the constant list; it is required because fields and methods follow.
     */
    ; // End of the enum

    /**
     * Persisted id, matched by findById. It is not the ordinal, so reordering constants does not
     * change saved data.
     */
    private final int mTypeId;
    /**
     * The key is looked up only by getTitle. It is not unique across constants, so it cannot
     * identify a type the way the id does.
     */
    private final String mNameKey;

    /**
     * The constructor does not check that ids are unique; that rests entirely on the constant list
     * above.
     */
    ExtraContext(final int typeId, final String nameKey) {
        mTypeId = typeId;
        mNameKey = nameKey;
    }

    public int getTypeId() {
        // This is the value findById compares and save writes.
        return mTypeId;
    }

    /**
     * The palette item id, the same as the type id.
     */
    public int getId() {
        return mTypeId;
    }

    /**
     * Resolved through Strings on each call. Types that share a key show the same title.
     */
    public String getTitle() {
        return Strings.get(mNameKey);
    }

    /**
     * Icon shown for this type in the palettes.
     */
    public abstract TextureRegion getRegion();

    /**
     * Each call must return a new element.
     */
    public abstract TrafficElement createElement();

    /**
     * A new element at the origin, for effects that are placed by their owner.
     */
    public TrafficElement create() {
        // Calls createElement directly, not createAt, so no position is set and the FENCE and LINE
        // end-point shift does not happen.
        return createElement();
    }

    /**
     * A new element at the given point. Callers reset it once its editor points are registered.
     */
    public TrafficElement createAt(final float x, final float y) {
        final TrafficElement element = createElement();
        // The position is set before returning, so the FENCE and LINE overrides, which call this
        // through super, shift the end point on an element that is already placed.
        element.set(x, y);
        return element;
    }

    /**
     * For two-point types: the second editor point is built at (50, 0) and moves with the placement.
     */
    private static TrafficElement placeEndPoint(final TrafficElement element, final float x, final float y) {
        // Indexing [1] needs at least two editor points, or it throws
        // ArrayIndexOutOfBoundsException. The point is changed in place and the same element is
        // returned.
        element.getEditorPoints()[1].add(x, y);
        return element;
    }

    /**
     * The input state opened when an element of this type is tapped.
     */
    public Class getTargetClass() {
        // Six constants override this. All the others, WARNING_ICON included, open
        // PropertyEditState.
        return PropertyEditState.class;
    }

    /**
     * The property panel that PropertyEditState shows for an element of this type.
     */
    public Class getPanelClass() {
        // Seven constants override this, WARNING_ICON among them. Every other type gets
        // ModelPropView.
        return ModelPropView.class;
    }

    /**
     * A helper that follows the edited element, or null when the type needs none.
     */
    public SupportHandler createSupport(AbstractMapView view, TrafficModel model) {
        // No constant overrides this, so every type returns null.
        return null;
    }

    /**
     * The settings view shown for this type in the palettes and property panels. No type has one
     * (the tree holds no ActorHolder), so callers get null and leave the settings row disabled.
     */
    public ActorHolder createHolder(int width, PopupController popups, PopupController hover, ColorPickerCallback listener) {
        return null;
    }

    /**
     * Path-bound types are placed on the nearest road, and only on roads canAttachTo accepts.
     */
    public boolean isPathBound() {
        // Only ALIGHTING_POINT and TOLL_BOOTH return true.
        return false;
    }

    public boolean canAttachTo(final PathElement road) {
        // Both path-bound constants override this, so only types that are not path-bound reach
        // this default true.
        return true;
    }

    /**
     * Written before the element's own keys, so "stid" leads each extra's entry.
     */
    public void save(final TypedMap map) {
        // The key must match the one fromProperties reads. Renaming either side would make saved
        // entries resolve to null.
        map.putLogged("stid", mTypeId);
    }

    /**
     * A missing "stid" reads as -1. No constant uses that id, so the result is null.
     */
    public static ExtraContext fromProperties(final TypedMap map, final ExtraContext[] available) {
        // The array decides which types can load. A valid stid missing from the array also gives
        // null; for example, passing getInstance() turns every decoration entry into null.
        return findById(map.getIntOr("stid", -1), available);
    }

    /**
     * A linear scan that returns the first match in the given array, or null.
     */
    public static ExtraContext findById(final int typeId, final ExtraContext[] available) {
        // An empty array returns null for every id; a null array throws NullPointerException.
        for (int i = 0; i < available.length; i++) {
            if (available[i].getTypeId() == typeId)
                return available[i];
        }

        return null;
    }

    /**
     * The logic palette: phasers, stops, warning icons and light buttons. A new array on each
     * call, so callers may modify it.
     */
    public static ExtraContext[] getInstance() {
        // TRAFFIC_LIGHT is also in this list, so getCurrent leaves it out of the decorations even
        // when the flag is set.
        return new ExtraContext[] {
            LIGHT_PHASER, ALIGHTING_POINT, TOLL_BOOTH, WARNING_ICON, LIGHT_CONNECTED_BUTTON, TRAFFIC_LIGHT
        };
    }

    /**
     * The decoration palette. Single clutter items are reached through CLUTTER; the emergency
     * effects are created by their events. A new array on each call.
     */
    public static ExtraContext[] getDecorations() {
        // Holds 26 entries. It leaves out the 19 single clutter constants and FIRE, WATER_SPRAY,
        // FIRE_HYDRANT, VEHICLE_LIGHTS and ROADWORK, 24 in all, which getCurrent adds back.
        return new ExtraContext[] {
            OAK_TREE, BUILDING, MATERIAL_AREA, PARKED_CAR, HEDGE, PARKING_LOT, STREET_LIGHT,
            SMOKE_EMITTER, PARKED_TRAILER, FLASHING_LIGHT, RAIL_CROSSING_SIGNAL, PHONE_POLE,
            HIGHWAY_SIGN, ROUND_BUILDING, BUS_SHELTER, FENCE, LINE, CONTAINER_STACK,
            HIGH_VOLTAGE_POLE, LOW_CRANE, GANTRY, DECAL, TEXT_MARKING, VEHICLE_SPOT, SIGNAL_HEAD,
            CLUTTER
        };
    }

    /**
     * The decorations on offer now. With the hidden-items switch on, every type outside the logic
     * palette is offered, including the single clutter items and the effects.
     */
    public static ExtraContext[] getCurrent() {
        // The flag is read on every call, so a change to pendingChanges takes effect the next time
        // this runs.
        if (!GameSettings.getInstance().pendingChanges) {
            return getDecorations();
        }

        ExtraContext[] logic = getInstance();
        ExtraContext[] all = values();
        // The size assumes each logic constant is in values() exactly once. With 56 constants and
        // 6 logic entries, the result holds 50.
        ExtraContext[] result = new ExtraContext[all.length - logic.length];
        int n = 0;
        for (int i = 0; i < all.length; i++) {
            // Filtering is by id, not identity, so it is exact only while each id belongs to one
            // constant. A shared id would leave unfilled null slots at the end.
            if (findById(all[i].getTypeId(), logic) == null) {
                // Entries come in enum declaration order, unlike the hand-ordered getDecorations
                // list. Moving a constant changes this order but not saved data.
                result[n++] = all[i];
            }
        }
        // When the flag is set, this returns 50 types against the 26 from getDecorations.
        return result;
    }
}
