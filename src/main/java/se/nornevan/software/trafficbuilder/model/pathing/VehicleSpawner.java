/*
 * Builds road agents for each vehicle category and hands them out for routes, recycling them
 * through per-category object pools. Each VehicleType constant owns a pool whose factory calls
 * that constant's createInstance. spawnInstance first stores the traffic model that factory reads,
 * then takes an agent from the pool, attaches the route and syncs the agent to the model clock.
 * Category constants override spawnInstance to roll random numbers and forward to a more specific
 * constant, so one request can pass through two or three constants before reaching a pool. Spawn
 * patterns are static Bindings shared by all agents, and updateSettings swaps their AI handlers
 * when the game mode changes, while createVehicle builds a fresh agent from a road shape without a
 * pool.
 */
package se.nornevan.software.trafficbuilder.model.pathing;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import app.actors.BoatActor;
import app.assets.GameAssets;
import app.assets.Junction;
import app.assets.RoadType;
import app.balance.LargeProfile;
import app.balance.ParamProfile;
import app.balance.RandomQuickProfile;
import app.balance.RandomSmallProfile;
import app.balance.ZeroProfile;
import app.cyrinor.PhysicsBicycle;
import app.crossing.FreightTrack;
import app.crossing.SidingTrack;
import app.crossing.SmokeStackTrack;
import app.crossing.SmokyFreightTrack;
import app.crossing.StationTrack;
import app.game.GameMath;
import app.pool.ObjectPool;
import app.pool.RandomizedPool;
import lane.CenterLane;
import lane.CrossLane;
import lane.CycleLane;
import lane.FastLane;
import lane.HeavyLane;
import lane.LaneRange;
import lane.SlowLane;
import app.traffic.GameMode;
import app.traffic.TrafficModel;
import app.traffic.spawn.PathSequence;
import app.ui.anim.Binding;
import app.ui.selection.Identifiable;
import app.vehicle.ActivatableElement;
import app.vehicle.ControllableElement;
import app.vehicle.CrossingSignal;
import app.vehicle.CyclistCrossing;
import app.vehicle.DualLightCrossing;
import app.vehicle.ExhaustVehicle;
import app.vehicle.ExtendedCrossingSignal;
import app.vehicle.ExtendedElement;
import app.vehicle.MixedLaneRoad;
import app.vehicle.PedestrianCrossing;
import app.vehicle.PlainElement;
import app.vehicle.RandomSignPost;
import app.vehicle.RoadPathActor;
import app.vehicle.SensorBoundElement;
import app.vehicle.SensorCar;
import app.vehicle.Sedan;
import app.vehicle.SignBoardElement;
import app.vehicle.SignalJunction;
import app.vehicle.SirenVehicle;
import app.vehicle.SmokingSignal;
import app.vehicle.StandardSignal;
import app.vehicle.ThreeWayCrossing;
import app.vehicle.ToggleableStation;
import app.vehicle.TrailerVehicle;
import app.vehicle.TramCrossing;
import app.vehicle.TriLightCrossing;
import agents.PhysicsVehicle;
import norverix.Strings;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;

/**
 * Keeps the traffic model that its instance methods pass into the VehicleType pools. The pools,
 * the patterns and the model each pool factory reads all live in static or enum state, so every
 * spawner shares them.
 */
public class VehicleSpawner {

    /**
     * Binds a range of -5 to 5 km/h, converted by GameMath.kmhToInternal and narrowed to float, to
     * ParamProfile(8). Most cars, the bus sub-types, the truck tractor and the service vehicles
     * use this one shared instance, so any handler set on it reaches all of them at once.
     */
    private static final Binding NARROW_PATTERN = new Binding(
            new LaneRange((float) GameMath.kmhToInternal(-5), (float) GameMath.kmhToInternal(5)),
            new ParamProfile(8), true, true);

    /**
     * Range of 0 to 15 km/h with ParamProfile(12); CAR picks it only for the sprites in cases 15,
     * 16, 22 and 25.
     */
    private static final Binding WIDE_PATTERN = new Binding(
            new LaneRange((float) GameMath.kmhToInternal(0), (float) GameMath.kmhToInternal(15)),
            new ParamProfile(12), true, true);

    /**
     * Range of -10 to 0 km/h with ParamProfile(6); CAR picks it for the sprites in cases 3, 5, 19
     * and 20.
     */
    private static final Binding SHORT_PATTERN = new Binding(
            new LaneRange((float) GameMath.kmhToInternal(-10), (float) GameMath.kmhToInternal(0)),
            new ParamProfile(6), true, true);

    /**
     * Pedestrians are the only users. It is the one pattern whose first flag is false, and
     * updateSettings gives it the pedestrian AI package instead of the general one.
     */
    private static final Binding CENTER_PATTERN = new Binding(
            new CenterLane(), new ZeroProfile(), false, true);
    
    /**
     * Used by the truck-trailer and semi sub-types, the fire engine, the car trailer, the light
     * box truck and the large minibus.
     */
    private static final Binding CROSS_PATTERN = new Binding(
            new CrossLane(), new RandomQuickProfile(), true, true);

    private static final Binding CYCLE_PATTERN = new Binding(
            new CycleLane(), new RandomSmallProfile(), true, true);
    
    /**
     * Only TRAM_TRAIL_SWEAPER builds agents with this pattern.
     */
    private static final Binding HEAVY_PATTERN = new Binding(
            new HeavyLane(), new ParamProfile(7), true, true);
    
    /**
     * The only pattern whose second flag is false; each commuter and freight train variant uses
     * it.
     */
    private static final Binding SLOW_PATTERN = new Binding(
            new SlowLane(), new LargeProfile(), true, false);
    
    private static final Binding FAST_PATTERN = new Binding(
            new FastLane(), new ParamProfile(2), true, true);
    
    /**
     * Lists all nine patterns so updateSettings can reach each one. A pattern left out of this
     * array keeps whatever handler it had before a game-mode change.
     */
    private static final Binding[] SPAWN_PATTERNS = new Binding[] {
            NARROW_PATTERN, WIDE_PATTERN, SHORT_PATTERN, CENTER_PATTERN,
            CROSS_PATTERN, CYCLE_PATTERN, HEAVY_PATTERN, SLOW_PATTERN,
            FAST_PATTERN
    };

    /**
     * These two accessors are package-private so other classes in this package can reach the cycle
     * and fast patterns; the remaining accessors at the end of the file are private.
     */
    static Binding getCyclePattern() {
        return CYCLE_PATTERN;
    }

    static Binding getFastPattern() {
        return FAST_PATTERN;
    }

    /**
     * Vehicle types
     */
    public enum VehicleType implements Identifiable {
        /**
         * Constructor arguments are id, initial pool size, name key, track flag, sort order and
         * default spawn rate. Like the other category constants, this one throws from
         * createInstance and replaces spawnInstance. The base spawnInstance is the only code here
         * that draws from a pool, so this constant's pool is not used by that path.
         */
        NORMAL_TRAFFIC(1, 9, "car", false, 100, 10) {
            @Override
            RoadAgent createInstance(TrafficModel model) {
                throw new IllegalArgumentException(
                        "Cannot generate a vehicle of type " + NORMAL_TRAFFIC);
            }

            @Override
            public TextureRegion getIcon() {
                return GameAssets.getInstance().carIcon;
            }

            @Override
            RoadAgent spawnInstance(PathSequence route, TrafficModel model) {
                // The viewport picks the concrete traffic mix for this category. When it reports
                // none, DEFAULT_TRAFFIC is used, and the call recurses into that constant's own
                // spawnInstance.
                VehicleType type = model.getViewport().getTrafficType();
                
                if (type == null) {
                    type = DEFAULT_TRAFFIC;
                }
                
                return type.spawnInstance(route, model);
            }
        },
        CAR(44, 40, "car", false, 100, 10) {
            @Override
            RoadAgent createInstance(TrafficModel model) {
                // Rolls an integer from 1 to 30 if nextRandomA returns a value in [0, 1). For
                // example, 0.5 gives (int) 15.0 + 1 = 16, which builds vehicleSprite22 on the wide
                // pattern. Each case hands the agent this constant as its type and the model's
                // environment.
                int type = (int)(GameMath.nextRandomA() * 30) + 1;

                switch (type) {
                    case 1: return new ExhaustVehicle(this,
                            GameAssets.getInstance().vehicleSprite03, model.getEnvironment(),
                            getNarrowPattern());
                    case 2: return new ExhaustVehicle(this,
                            GameAssets.getInstance().vehicleSprite04, model.getEnvironment(),
                            getNarrowPattern());
                    case 3: return new ExhaustVehicle(this,
                            GameAssets.getInstance().vehicleSprite06, model.getEnvironment(),
                            getShortPattern());
                    case 4: return new ExhaustVehicle(this,
                            GameAssets.getInstance().vehicleSprite07, model.getEnvironment(),
                            getNarrowPattern());
                    case 5: return new ExhaustVehicle(this,
                            GameAssets.getInstance().vehicleSprite08, model.getEnvironment(),
                            getShortPattern());
                    case 6: return new ExhaustVehicle(this,
                            GameAssets.getInstance().vehicleSprite09, model.getEnvironment(),
                            getNarrowPattern());
                    case 7: return new ExhaustVehicle(this,
                            GameAssets.getInstance().vehicleSprite10, model.getEnvironment(),
                            getNarrowPattern());
                    case 8: return new ExhaustVehicle(this,
                            GameAssets.getInstance().vehicleSprite12, model.getEnvironment(),
                            getNarrowPattern());
                    case 9: return new ExhaustVehicle(this,
                            GameAssets.getInstance().vehicleSprite13, model.getEnvironment(),
                            getNarrowPattern());
                    case 10: return new ExhaustVehicle(this,
                            GameAssets.getInstance().vehicleSprite14, model.getEnvironment(),
                            getNarrowPattern());
                    case 11: return new ExhaustVehicle(this,
                            GameAssets.getInstance().vehicleSprite15, model.getEnvironment(),
                            getNarrowPattern());
                    case 12: return new ExhaustVehicle(this,
                            GameAssets.getInstance().vehicleSprite16, model.getEnvironment(),
                            getNarrowPattern());
                    case 13: return new ExhaustVehicle(this,
                            GameAssets.getInstance().vehicleSprite18, model.getEnvironment(),
                            getNarrowPattern());
                    case 14: return new ExhaustVehicle(this,
                            GameAssets.getInstance().vehicleSprite19, model.getEnvironment(),
                            getNarrowPattern());
                    case 15: return new ExhaustVehicle(this,
                            GameAssets.getInstance().vehicleSprite21, model.getEnvironment(),
                            getWidePattern());
                    case 16: return new ExhaustVehicle(this,
                            GameAssets.getInstance().vehicleSprite22, model.getEnvironment(),
                            getWidePattern());
                    case 17: return new ExhaustVehicle(this,
                            GameAssets.getInstance().vehicleSprite23, model.getEnvironment(),
                            getNarrowPattern());
                    case 18: return new ExhaustVehicle(this,
                            GameAssets.getInstance().vehicleSprite24, model.getEnvironment(),
                            getNarrowPattern());
                    case 19: return new ExhaustVehicle(this,
                            GameAssets.getInstance().vehicleSprite25, model.getEnvironment(),
                            getShortPattern());
                    case 20: return new ExhaustVehicle(this,
                            GameAssets.getInstance().vehicleSprite26, model.getEnvironment(),
                            getShortPattern());
                    case 21: return new ExhaustVehicle(this,
                            GameAssets.getInstance().vehicleSprite27, model.getEnvironment(),
                            getNarrowPattern());
                    case 22: return new ExhaustVehicle(this,
                            GameAssets.getInstance().vehicleSprite29, model.getEnvironment(),
                            getWidePattern());
                    case 23: return new ExhaustVehicle(this,
                            GameAssets.getInstance().vehicleSprite30, model.getEnvironment(),
                            getNarrowPattern());
                    case 24: return new ExhaustVehicle(this,
                            GameAssets.getInstance().vehicleSprite31, model.getEnvironment(),
                            getNarrowPattern());
                    case 25: return new ExhaustVehicle(this,
                            GameAssets.getInstance().vehicleSprite32, model.getEnvironment(),
                            getWidePattern());
                    case 26: return new ExhaustVehicle(this,
                            GameAssets.getInstance().vehicleSprite33, model.getEnvironment(),
                            getNarrowPattern());
                    case 27: return new ExhaustVehicle(this,
                            GameAssets.getInstance().vehicleSprite34, model.getEnvironment(),
                            getNarrowPattern());
                    case 28: return new ExhaustVehicle(this,
                            GameAssets.getInstance().vehicleSprite35, model.getEnvironment(),
                            getNarrowPattern());
                    // Two of the thirty outcomes share a second draw over five rarer sprites.
                    // Under uniform draws each of those sprites then comes up with probability
                    // 2/30 × 1/5 = 1/75, against 1/30 for each sprite in cases 1 to 28.
                    case 29:
                    case 30:
                        int target = (int)(GameMath.nextRandomA() * 5) + 1;

                        switch (target) {
                            case 1: return new ExhaustVehicle(this,
                                    GameAssets.getInstance().vehicleSprite05, model.getEnvironment(),
                                    getNarrowPattern());
                            case 2: return new ExhaustVehicle(this,
                                    GameAssets.getInstance().vehicleSprite11, model.getEnvironment(),
                                    getNarrowPattern());
                            case 3: return new ExhaustVehicle(this,
                                    GameAssets.getInstance().vehicleSprite17, model.getEnvironment(),
                                    getNarrowPattern());
                            case 4: return new ExhaustVehicle(this,
                                    GameAssets.getInstance().vehicleSprite20, model.getEnvironment(),
                                    getNarrowPattern());
                            case 5: return new ExhaustVehicle(this,
                                    GameAssets.getInstance().vehicleSprite28, model.getEnvironment(),
                                    getNarrowPattern());
                        }
                        // If the inner draw lands outside 1 to 5, control breaks out here and
                        // falls through to the null return below.
                        break;
                }
                
                // Reached only when a draw falls outside every case. The pool factory then yields
                // null, and spawnInstance skips route setup for it.
                return null;
            }

            @Override
            public TextureRegion getIcon() {
                return GameAssets.getInstance().carIcon;
            }
        },
        TRAM(2, 3, "tram", true, 100, 1) {
            @Override
            RoadAgent createInstance(TrafficModel model) {
                throw new IllegalArgumentException(
                        "Cannot generate a vehicle of type " + TRUCK);
            }

            @Override
            public TextureRegion getIcon() {
                return GameAssets.getInstance().tramIcon;
            }

            @Override
            RoadAgent spawnInstance(PathSequence route, TrafficModel model) {
                // The viewport decides which tram sub-types are allowed, and
                // GameMath.randomArrayElement picks one. That choice then goes through its own
                // pooled spawnInstance.
                VehicleType[] types = model.getViewport().getTramTypes();

                VehicleType type = GameMath.randomArrayElement(types);

                return type.spawnInstance(route, model);
            }
        },
        TRAM_MODERN(45, 2, "tram", true, 100, 1) {
            @Override
            RoadAgent createInstance(TrafficModel model) {
                // Tram sub-types build a single agent class each on the narrow pattern. Both keep
                // the track flag of the TRAM category.
                return new TriLightCrossing(this, model.getEnvironment(),
                        getNarrowPattern());
            }

            @Override
            public TextureRegion getIcon() {
                return GameAssets.getInstance().genericIcon;
            }
        },
        TRAM_OLD(12, 2, "tram", true, 100, 1) {
            @Override
            RoadAgent createInstance(TrafficModel model) {
                return new DualLightCrossing(this, model.getEnvironment(),
                        getNarrowPattern());
            }

            @Override
            public TextureRegion getIcon() {
                return GameAssets.getInstance().genericIcon;
            }
        },
        TRUCK(3, 10, "truck", false, 100, 3) {
            @Override
            RoadAgent createInstance(TrafficModel model) {
                throw new IllegalArgumentException(
                        "Cannot generate a vehicle of type " + TRUCK);
            }

            @Override
            public TextureRegion getIcon() {
                return GameAssets.getInstance().truckIcon;
            }

            @Override
            RoadAgent spawnInstance(PathSequence route, TrafficModel model) {
                // Splits one draw into three bands. Above 0.85 gives the tractor (about 15 %),
                // above 0.3 gives the trailer (about 55 %), and the rest, about 30 %, uses the
                // viewport's truck types. For example, 0.5 falls in the middle band and spawns
                // TRUCK_TRAILER.
                float random = GameMath.nextRandomA();
                VehicleType type;

                if (random > 0.85F)
                    type = TRUCK_TRACTOR;
                else if (random > 0.3F)
                    type = TRUCK_TRAILER;
                else {
                    VehicleType[] types = model.getViewport().getTruckTypes();

                    type = GameMath.randomArrayElement(types);
                }

                return type.spawnInstance(route, model);
            }
        },
        TRUCK_TRAILER(13, 5, "trucktrailer", true, 90, 1) {
            @Override
            RoadAgent createInstance(TrafficModel model) {
                // Five outcomes: 1 builds a SignBoardElement, 2 a RandomSignPost, and 3 to 5 a
                // Sedan, so Sedan takes three of every five draws. Each gets a random truck model
                // from the viewport and the cross pattern.
                int type = (int)(GameMath.nextRandomA() * 5) + 1;

                switch (type) {
                    case 1: return new SignBoardElement(this,
                            GameMath.randomArrayElement(model.getViewport().getTruckModels()),
                            model.getEnvironment(), getCrossPattern());
                    case 2: return new RandomSignPost(this,
                            GameMath.randomArrayElement(model.getViewport().getTruckModels()),
                            model.getEnvironment(), getCrossPattern());
                    case 3:
                    case 4:
                    case 5:
                        return new Sedan(this,
                                GameMath.randomArrayElement(model.getViewport().getTruckModels()),
                                model.getEnvironment(), getCrossPattern());
                }

                return null;
            }

            @Override
            public TextureRegion getIcon() {
                return GameAssets.getInstance().genericIcon;
            }
        },
        TRUCK_LONG_SEMI_EURO(14, 5, "trucktrailer", true, 90, 1) {
            @Override
            RoadAgent createInstance(TrafficModel model) {
                // Only results 1 and 2 are handled. Any other result from GameMath.randomInt falls
                // through to null.
                int type = GameMath.randomInt(1, 2);

                switch (type) {
                    case 1: return new PedestrianCrossing(this, model.getEnvironment(),
                            getCrossPattern());
                    case 2: return new TramCrossing(this, model.getEnvironment(),
                            getCrossPattern());
                }

                return null;
            }

            @Override
            public TextureRegion getIcon() {
                return GameAssets.getInstance().genericIcon;
            }
        },
        TRUCK_LONG_SEMI_US(15, 5, "trucktrailer", true, 90, 1) {
            @Override
            RoadAgent createInstance(TrafficModel model) {
                // Result 1 gives ThreeWayCrossing and results 2 or 3 give CyclistCrossing. If
                // randomInt includes both bounds, the cyclist variant comes up twice as often.
                int type = GameMath.randomInt(1, 3);

                switch (type) {
                    case 1: return new ThreeWayCrossing(this, model.getEnvironment(),
                            getCrossPattern());
                    case 2:
                    case 3:
                        return new CyclistCrossing(this, model.getEnvironment(),
                                getCrossPattern());
                }

                return null;
            }

            @Override
            public TextureRegion getIcon() {
                return GameAssets.getInstance().genericIcon;
            }
        },
        TRUCK_TRACTOR(16, 5, "trucktractor", true, 90, 1) {
            @Override
            RoadAgent createInstance(TrafficModel model) {
                // Always one agent class. Only the truck model, drawn from the viewport's truck
                // models, varies.
                return new PlainElement(this,
                        GameMath.randomArrayElement(model.getViewport().getTruckModels()),
                        model.getEnvironment(), getNarrowPattern());
            }

            @Override
            public TextureRegion getIcon() {
                return GameAssets.getInstance().genericIcon;
            }
        },
        PEDESTRAIN(4, 3, "pedestrian", false, 50, 1) {
            @Override
            public boolean isCollidable() {
                return false;
            }

            @Override
            public boolean canShareLaneWith(VehicleType other) {
                return other != PEDESTRAIN;
            }

            @Override
            RoadAgent createInstance(TrafficModel model) {
                // Depends on the global GameSettings.isCarsVisible flag. When it is false the
                // factory returns null, so spawnInstance hands back null and no pedestrian
                // appears.
                if (GameSettings.isCarsVisible)
                    return new PhysicsVehicle(this,
                        GameAssets.getInstance().pedestrianSprite,
                        model.getEnvironment(), getCenterPattern());
                return null;
            }

            @Override
            public TextureRegion getIcon() {
                return GameAssets.getInstance().pedestrianIcon;
            }
        },
        BUS(5, 0, "bus", false, 100, 1) {
            @Override
            RoadAgent createInstance(TrafficModel model) {
                throw new IllegalArgumentException(
                        "Cannot generate a vehicle of type " + BUS);
            }

            @Override
            public TextureRegion getIcon() {
                return GameAssets.getInstance().busIcon;
            }

            @Override
            RoadAgent spawnInstance(PathSequence route, TrafficModel model) {
                // Inspects the root of the route's first node. Only a RoadPathActor that reports a
                // trolley route widens the choice to the viewport's bus-and-trolley list; any
                // other root uses the plain bus list.
                PathElement node = route.nodeAt(0).getRoot();
                VehicleType[] type;

                if ((node instanceof RoadPathActor) && ((RoadPathActor) node).isTrolleyRoute()) {
                    type = model.getViewport().getBusAndTrolleyTypes();
                } else {
                    type = model.getViewport().getBusTypes();
                }

                return GameMath.randomArrayElement(type).spawnInstance(route, model);
            }
        },
        /**
         * The four bus sub-types reached through BUS each build one fixed agent class on the
         * narrow pattern, with an initial pool size of 2.
         */
        BUS_SHORT(17, 2, "bus", false, 100, 8) {
            @Override
            RoadAgent createInstance(TrafficModel model) {
                return new SensorCar(this, model.getEnvironment(), getNarrowPattern());
            }

            @Override
            public TextureRegion getIcon() {
                return GameAssets.getInstance().busIcon;
            }
        },
        BUS_BENDY(18, 2, "bus", false, 100, 8) {
            @Override
            RoadAgent createInstance(TrafficModel model) {
                return new CrossingSignal(this, model.getEnvironment(), getNarrowPattern());
            }

            @Override
            public TextureRegion getIcon() {
                return GameAssets.getInstance().busIcon;
            }
        },
        TROLLEY_BUS_SHORT(19, 2, "bus", false, 100, 8) {
            @Override
            RoadAgent createInstance(TrafficModel model) {
                return new SignalJunction(this, model.getEnvironment(), getNarrowPattern());
            }

            @Override
            public TextureRegion getIcon() {
                return GameAssets.getInstance().busIcon;
            }
        },
        TROLLEY_BUS_BENDY(20, 2, "bus", false, 100, 8) {
            @Override
            RoadAgent createInstance(TrafficModel model) {
                return new ExtendedCrossingSignal(this, model.getEnvironment(), getNarrowPattern());
            }

            @Override
            public TextureRegion getIcon() {
                return GameAssets.getInstance().busIcon;
            }
        },
        COMMUTER_TRAIN(8, 0, "train", true, 100, 1) {
            @Override
            RoadAgent createInstance(TrafficModel model) {
                throw new IllegalArgumentException(
                        "Cannot generate a vehicle of type " + COMMUTER_TRAIN);
            }

            @Override
            public TextureRegion getIcon() {
                return GameAssets.getInstance().trainIcon;
            }

            @Override
            RoadAgent spawnInstance(PathSequence route, TrafficModel model) {
                // Picks a train variant from the viewport's commuter list and lets that variant's
                // pool supply the agent.
                VehicleType[] types = model.getViewport().getCommuterTrainTypes();

                VehicleType type = GameMath.randomArrayElement(types);

                return type.spawnInstance(route, model);
            }
        },
        /**
         * The train variants pass false as the track flag even though the COMMUTER_TRAIN and
         * FREIGHT_TRAIN categories pass true. They also return a null icon, so callers that draw
         * icons must accept null.
         */
        COMMUTER_TRAIN_MODERN(22, 2, "train", false, 100, 1) {
            @Override
            RoadAgent createInstance(TrafficModel model) {
                return new SidingTrack(this, model.getEnvironment(), getSlowPattern());
            }

            @Override
            public TextureRegion getIcon() {
                return null;
            }
        },
        COMMUTER_TRAIN_OLDER(23, 2, "train", false, 100, 1) {
            @Override
            RoadAgent createInstance(TrafficModel model) {
                return new StationTrack(this, model.getEnvironment(), getSlowPattern());
            }

            @Override
            public TextureRegion getIcon() {
                return null;
            }
        },
        COMMUTER_TRAIN_OLDEST(24, 2, "train", false, 100, 1) {
            @Override
            RoadAgent createInstance(TrafficModel model) {
                return new SmokeStackTrack(this, model.getEnvironment(), getSlowPattern());
            }

            @Override
            public TextureRegion getIcon() {
                return null;
            }
        },
        FREIGHT_TRAIN(9, 0, "freighttrain", true, 100, 1) {
            @Override
            RoadAgent createInstance(TrafficModel model) {
                throw new IllegalArgumentException(
                        "Cannot generate a vehicle of type " + FREIGHT_TRAIN);
            }

            @Override
            public TextureRegion getIcon() {
                return GameAssets.getInstance().freightTrainIcon;
            }

            @Override
            RoadAgent spawnInstance(PathSequence route, TrafficModel model) {
                // Same delegation as COMMUTER_TRAIN, using the viewport's freight list.
                VehicleType[] type = model.getViewport().getFreightTrainTypes();

                return GameMath.randomArrayElement(type).spawnInstance(route, model);
            }
        },
        FREIGHT_TRAIN_ELECTRIC(25, 2, "freighttrain", false, 100, 1) {
            @Override
            RoadAgent createInstance(TrafficModel model) {
                return new FreightTrack(this, model.getEnvironment(), getSlowPattern());
            }

            @Override
            public TextureRegion getIcon() {
                return GameAssets.getInstance().freightTrainIcon;
            }
        },
        FREIGHT_TRAIN_DIESEL(26, 2, "freighttrain", false, 100, 1) {
            @Override
            RoadAgent createInstance(TrafficModel model) {
                return new SmokyFreightTrack(this, model.getEnvironment(), getSlowPattern());
            }

            @Override
            public TextureRegion getIcon() {
                return GameAssets.getInstance().freightTrainIcon;
            }
        },
        BIKE(10, 3, "bicycle", false, 50, 1) {
            @Override
            public boolean isCollidable() {
                return false;
            }

            @Override
            RoadAgent createInstance(TrafficModel model) {
                return new PhysicsBicycle(this, model.getEnvironment(), getCyclePattern());
            }

            @Override
            public TextureRegion getIcon() {
                return GameAssets.getInstance().bicycleIcon;
            }
        },
        BOAT(11, 3, "boat", true, 10, 1) {
            @Override
            public boolean isCollidable() {
                return false;
            }

            @Override
            RoadAgent createInstance(TrafficModel model) {
                // Boats always use vehicleSprite109 and the fast pattern.
                return new BoatActor(this, GameAssets.getInstance().vehicleSprite109,
                        model.getEnvironment(), getFastPattern());
            }

            @Override
            public TextureRegion getIcon() {
                return GameAssets.getInstance().boatIcon;
            }
        },
        SERVICE_VEHICLES(27, 4, "service", false, 100, 8) {
            @Override
            RoadAgent createInstance(TrafficModel model) {
                throw new IllegalArgumentException(
                        "Cannot generate a vehicle of type " + SERVICE_VEHICLES);
            }

            @Override
            public TextureRegion getIcon() {
                return GameAssets.getInstance().genericIcon;
            }

            @Override
            RoadAgent spawnInstance(PathSequence route, TrafficModel model) {
                VehicleType type;
                // The first draw chooses taxi or emergency with even odds, and a second draw gates
                // it against a viewport probability. For example, with a vehicle probability of
                // 0.4, a taxi spawns on about 0.5 × 0.4 = 20 % of calls. A failed gate returns
                // null without touching any pool.
                float distribution = GameMath.nextRandomA();

                if (distribution < 0.5F) {
                    if (GameMath.nextRandomA() < model.getViewport().getVehicleProbability()) {
                        type = TAXI;
                    } else {
                        return null;
                    }
                } else {
                    if (GameMath.nextRandomA() < model.getViewport().getExtraProbability()) {
                        type = EMERGENCY_VEHICLE;
                    } else {
                        return null;
                    }
                }

                return type.spawnInstance(route, model);
            }

            // The only override that returns true. It makes isShowLabels false for agents tagged
            // with this type, such as police and taxis.
            @Override
            public boolean isServiceVehicle() {
                return true;
            }
        },
        POLICE(28, 9, "police", false, 100, 1) {
            @Override
            RoadAgent createInstance(TrafficModel model) {
                // The agent is tagged with SERVICE_VEHICLES rather than POLICE, so the service
                // checks on its type apply to it.
                return new ExtendedElement(SERVICE_VEHICLES, model.getEnvironment(), getNarrowPattern());
            }

            @Override
            public TextureRegion getIcon() {
                return GameAssets.getInstance().genericIcon;
            }
        },
        AMBULANCE(29, 9, "ambulance", false, 100, 1) {
            @Override
            RoadAgent createInstance(TrafficModel model) {
                return new StandardSignal(this, model.getEnvironment(), getNarrowPattern());
            }

            @Override
            public TextureRegion getIcon() {
                return GameAssets.getInstance().genericIcon;
            }
        },
        FIRE_ENGINE(30, 9, "fireengine", false, 100, 1) {
            @Override
            RoadAgent createInstance(TrafficModel model) {
                return new ToggleableStation(this,
                        GameAssets.getInstance().fireEngineSprite, model.getEnvironment(), getCrossPattern());
            }

            @Override
            public TextureRegion getIcon() {
                return GameAssets.getInstance().genericIcon;
            }
        },
        EMERGENCY_VEHICLE(31, 0, "emergency", false, 100, 1) {
            @Override
            RoadAgent createInstance(TrafficModel model) {
                throw new IllegalArgumentException(
                        "Cannot generate a vehicle of type " + EMERGENCY_VEHICLE);
            }

            @Override
            public TextureRegion getIcon() {
                return GameAssets.getInstance().genericIcon;
            }

            @Override
            RoadAgent spawnInstance(PathSequence route, TrafficModel model) {
                VehicleType type;
                RoadAgent instance;
                // Picks police, ambulance or fire engine with equal odds if nextRandomA is in [0,
                // 1). Each choice is spawned from that constant's own pool.
                int chosen = (int)(GameMath.nextRandomA() * 3) + 1;

                switch (chosen) {
                    case 1:
                        type = POLICE;
                        instance = type.spawnInstance(route, model);
                        break;
                    case 2:
                        type = AMBULANCE;
                        instance = type.spawnInstance(route, model);
                        break;
                    case 3:
                        type = FIRE_ENGINE;
                        instance = type.spawnInstance(route, model);
                        break;
                    default:
                        instance = null;
                }

                // Agents reached through this category always start deactivated. createVehicle
                // instead sets activation from the road shape.
                if (instance != null && (instance instanceof ActivatableElement)) {
                    ((ActivatableElement) instance).setActivated(false);
                }

                return instance;
            }
        },
        TAXI(32, 5, "taxi", false, 100, 1) {
            @Override
            RoadAgent createInstance(TrafficModel model) {
                // Chooses one of three taxi sprites. Every taxi is tagged SERVICE_VEHICLES and
                // uses the narrow pattern.
                int target = (int) (GameMath.nextRandomA() * 3) + 1;

                switch (target) {
                    case 1: return new SensorBoundElement(SERVICE_VEHICLES, GameAssets.getInstance().vehicleSprite51, model.getEnvironment(), getNarrowPattern());
                    case 2: return new SensorBoundElement(SERVICE_VEHICLES, GameAssets.getInstance().vehicleSprite52, model.getEnvironment(), getNarrowPattern());
                    case 3: return new SensorBoundElement(SERVICE_VEHICLES, GameAssets.getInstance().vehicleSprite53, model.getEnvironment(), getNarrowPattern());
                }

                return null;
            }

            @Override
            public TextureRegion getIcon() {
                return GameAssets.getInstance().genericIcon;
            }
        },
        REPAIR_VEHICLE(33, 3, "repairvehicle", false, 100, 1) {
            @Override
            RoadAgent createInstance(TrafficModel model) {
                int target = (int) (GameMath.nextRandomA() * 3) + 1;

                switch (target) {
                    // Three sprite variants of one agent class, each passed REPAIR_VEHICLE
                    // explicitly as its type.
                    case 1: return new ControllableElement(REPAIR_VEHICLE, GameAssets.getInstance().vehicleSprite99, model.getEnvironment(), getNarrowPattern());
                    case 2: return new ControllableElement(REPAIR_VEHICLE, GameAssets.getInstance().vehicleSprite100, model.getEnvironment(), getNarrowPattern());
                    case 3: return new ControllableElement(REPAIR_VEHICLE, GameAssets.getInstance().vehicleSprite101, model.getEnvironment(), getNarrowPattern());
                }

                return null;
            }

            @Override
            public TextureRegion getIcon() {
                return GameAssets.getInstance().genericIcon;
            }
        },
        TOW_TRUCK(34, 2, "towtruck", false, 90, 1) {
            @Override
            RoadAgent createInstance(TrafficModel model) {
                return new TrailerVehicle(TOW_TRUCK, GameAssets.getInstance().vehicleSprite102,
                        model.getEnvironment(), getNarrowPattern());
            }

            @Override
            public TextureRegion getIcon() {
                return GameAssets.getInstance().genericIcon;
            }
        },
        ASPHALT_TRUCK(35, 2, "asphalttruck", false, 90, 1) {
            @Override
            RoadAgent createInstance(TrafficModel model) {
                return new SmokingSignal(ASPHALT_TRUCK, GameAssets.getInstance().vehicleSprite103,
                        model.getEnvironment(), getNarrowPattern());
            }

            @Override
            public TextureRegion getIcon() {
                return GameAssets.getInstance().genericIcon;
            }
        },
        TRAM_TRAIL_SWEAPER(36, 2, "sweapertruck", true, 90, 1) {
            @Override
            RoadAgent createInstance(TrafficModel model) {
                return new SirenVehicle(TRAM_TRAIL_SWEAPER, GameAssets.getInstance().vehicleSprite104,
                        model.getEnvironment(), getHeavyPattern());
            }

            @Override
            public TextureRegion getIcon() {
                return GameAssets.getInstance().genericIcon;
            }
        },
        CAR_TRAILER(37, 6, "cartrailer", true, 90, 1) {
            @Override
            RoadAgent createInstance(TrafficModel model) {
                // Draws from Math.random, unlike most constants, which use GameMath. The three
                // outcomes map to three car sprites on the cross pattern.
                int target = (int) (Math.random() * 3) + 1;

                switch (target) {
                    case 1: return new MixedLaneRoad(this, GameAssets.getInstance().vehicleSprite06, model.getEnvironment(), getCrossPattern());
                    case 2: return new MixedLaneRoad(this, GameAssets.getInstance().vehicleSprite25, model.getEnvironment(), getCrossPattern());
                    case 3: return new MixedLaneRoad(this, GameAssets.getInstance().vehicleSprite26, model.getEnvironment(), getCrossPattern());
                }

                return null;
            }

            @Override
            public TextureRegion getIcon() {
                return null;
            }
        },
        LIGHT_BOX_TRUCK(38, 6, "lightboxtruck", true, 90, 1) {
            @Override
            RoadAgent createInstance(TrafficModel model) {
                int target = (int) (Math.random() * 3) + 1;

                switch (target) {
                    case 1: return new ExhaustVehicle(this, GameAssets.getInstance().vehicleSprite67, model.getEnvironment(), getCrossPattern());
                    case 2: return new ExhaustVehicle(this, GameAssets.getInstance().vehicleSprite68, model.getEnvironment(), getCrossPattern());
                    case 3: return new ExhaustVehicle(this, GameAssets.getInstance().vehicleSprite69, model.getEnvironment(), getCrossPattern());
                }

                return null;
            }

            @Override
            public TextureRegion getIcon() {
                return null;
            }
        },
        LARGE_MINIBUS(39, 3, "largeminibus", true, 90, 1) {
            @Override
            RoadAgent createInstance(TrafficModel model) {
                return new ExhaustVehicle(this, GameAssets.getInstance().vehicleSprite70, model.getEnvironment(), getCrossPattern());
            }

            @Override
            public TextureRegion getIcon() {
                return null;
            }
        },
        SUBURBAN_TRAFFIC(40, 0, "suburbantraffic", true, 90, 1) {
            @Override
            RoadAgent createInstance(TrafficModel model) {
                throw new IllegalArgumentException(
                        "Cannot generate a vehicle of type " + SUBURBAN_TRAFFIC);
            }

            @Override
            public TextureRegion getIcon() {
                return null;
            }

            @Override
            RoadAgent spawnInstance(PathSequence route, TrafficModel model) {
                // Suburban traffic is plain car traffic; every request is forwarded to CAR.
                return CAR.spawnInstance(route, model);
            }
        },
        INDUSTRIAL_TRAFFIC(41, 0, "industrialtraffic", true, 90, 1) {
            @Override
            RoadAgent createInstance(TrafficModel model) {
                throw new IllegalArgumentException(
                        "Cannot generate a vehicle of type " + INDUSTRIAL_TRAFFIC);
            }

            @Override
            public TextureRegion getIcon() {
                return null;
            }

            @Override
            RoadAgent spawnInstance(PathSequence route, TrafficModel model) {
                VehicleType type;
                // About 80 % of calls spawn a CAR. Above 0.8, a second draw from nextRandomB
                // splits evenly between CAR_TRAILER and LIGHT_BOX_TRUCK; for example, 0.7 gives
                // (int) 1.4 + 1 = 2, a light box truck. The default case covers draws outside the
                // two expected results.
                float sample = GameMath.nextRandomA();

                if (sample > 0.8F) {
                    sample = GameMath.nextRandomB();
                    int chain = (int) (sample * 2) + 1;

                    switch (chain) {
                        case 1: type = CAR_TRAILER; break;
                        case 2: type = LIGHT_BOX_TRUCK; break;
                        default:
                            return null;
                    }
                } else {
                    type = CAR;
                }

                return type.spawnInstance(route, model);
            }
        },
        DOWNTOWN_TRAFFIC(42, 0, "downtowntraffic", true, 90, 1) {
            @Override
            RoadAgent createInstance(TrafficModel model) {
                throw new IllegalArgumentException(
                        "Cannot generate a vehicle of type " + DOWNTOWN_TRAFFIC);
            }

            @Override
            public TextureRegion getIcon() {
                return null;
            }

            @Override
            RoadAgent spawnInstance(PathSequence route, TrafficModel model) {
                VehicleType type;
                // Same 80/20 split as industrial traffic. Within the 20 %, chain values 1 and 2
                // give LIGHT_BOX_TRUCK and 3 gives LARGE_MINIBUS, so light box trucks come up
                // twice as often as minibuses.
                float sample = GameMath.nextRandomA();

                if (sample > 0.8F) {
                    sample = GameMath.nextRandomB();
                    int chain = (int) (sample * 3) + 1;

                    switch (chain) {
                        case 1:
                        case 2: type = LIGHT_BOX_TRUCK; break;
                        case 3: type = LARGE_MINIBUS; break;
                        default:
                            return null;
                    }
                } else {
                    type = CAR;
                }

                return type.spawnInstance(route, model);
            }
        },
        DEFAULT_TRAFFIC(43, 0, "defaulttraffic", true, 90, 1) {
            @Override
            RoadAgent createInstance(TrafficModel model) {
                throw new IllegalArgumentException(
                        "Cannot generate a vehicle of type " + DEFAULT_TRAFFIC);
            }

            @Override
            public TextureRegion getIcon() {
                return null;
            }

            @Override
            RoadAgent spawnInstance(PathSequence route, TrafficModel model) {
                VehicleType type;
                // Only draws above 0.95, about 5 %, pick a special vehicle, split in thirds among
                // car trailer, light box truck and minibus; everything else is a CAR. This is also
                // the fallback NORMAL_TRAFFIC uses when the viewport gives no type.
                float sample = GameMath.nextRandomA();

                if (sample > 0.95F) {
                    sample = GameMath.nextRandomB();
                    int chain = (int) (sample * 3) + 1;

                    switch (chain) {
                        case 1: type = CAR_TRAILER; break;
                        case 2: type = LIGHT_BOX_TRUCK; break;
                        case 3: type = LARGE_MINIBUS; break;
                        default:
                            return null;
                    }
                } else {
                    type = CAR;
                }

                return type.spawnInstance(route, model);
            }
        };
        /**
         * Cached because values() returns a new array on each call. findTypeById and clearPools
         * iterate this array.
         */
        public static final VehicleType[] ALL = values();

        /**
         * Written by every base spawnInstance call and read by the pool factory. Enum constants
         * are singletons, so the model from the most recent call is what each pool builds against,
         * whichever spawner made it.
         */
        private TrafficModel mModel;
        private int mId;
        private final String mNameKey;
        private boolean mFollowsTrack;
        private final int mSortOrder;
        private final float mDefaultSpawnRate;

        /**
         * One pool per constant. Pooled agents are shared across all spawners until clearPool
         * resets it.
         */
        private final ObjectPool mPool;

        VehicleType(int id, int initialPool, String name, boolean followsTrack,
                    int sortOrder, float defaultSpawnRate) {
            mId = id;
            mNameKey = name;
            mFollowsTrack = followsTrack;
            mSortOrder = sortOrder;
            mDefaultSpawnRate = defaultSpawnRate;
            // The factory reads mModel at creation time rather than capturing a model, so a model
            // must be stored before the pool asks for a new agent.
            mPool = new RandomizedPool(initialPool) {
                @Override
                public RoadAgent create() {
                    return createInstance(mModel);
                }
            };
        }

        /**
         * May return null when a random draw misses every case or pedestrians are hidden. Category
         * constants throw here instead of building anything.
         */
        abstract RoadAgent createInstance(TrafficModel model);

        /**
         * Two agents are tested for collisions when both their types are collidable.
         */
        public boolean matches(VehicleType other) {
            // Both sides must be collidable. For example, CAR with BIKE gives false because BIKE
            // overrides isCollidable.
            return isCollidable() && other.isCollidable();
        }

        /**
         * A crash of a collidable agent leaves a crash marker.
         */
        public boolean hasMarker() {
            return isCollidable();
        }

        /**
         * The speed modes label the collidable agents that are not service vehicles.
         */
        public boolean isShowLabels() {
            // For example, POLICE agents are tagged SERVICE_VEHICLES, whose isServiceVehicle is
            // true, so they get no label.
            return isCollidable() && !isServiceVehicle();
        }

        /**
         * Default for all constants except PEDESTRAIN, BIKE and BOAT, which return false.
         */
        public boolean isCollidable() {
            return true;
        }

        public boolean canShareLaneWith(VehicleType other) {
            return true;
        }

        /**
         * Delegates to the pool's reset. ALL covers every constant, so clearPools reaches every
         * pool.
         */
        public void clearPool() {
            mPool.reset();
        }

        /**
         * Retrieves the default initial spawn rate
         * @return The spawn rate
         */
        public float getDefaultSpawnRate() {
            return mDefaultSpawnRate;
        }

        /**
         * Several constants share a name key, such as "car", "bus" or "train", so different types
         * can show the same display name.
         */
        public String getDisplayName() {
            return Strings.translate(mNameKey);
        }

        /**
         * Retrieves the static sort order for the vehicle
         * @return Sort order
         */

        public int getSortOrder() {
            return mSortOrder;
        }

        public abstract TextureRegion getIcon();

        /**
         * Shared spawn path for every constant that does not override it, and the end point of
         * every category chain. It returns null when the pool yields nothing, so callers must
         * check the result.
         */
        RoadAgent spawnInstance(PathSequence route, TrafficModel model) {
            // Must come before obtain, because the pool factory builds new agents from mModel.
            mModel = model;

            RoadAgent vehicle = (RoadAgent) mPool.obtain();

            if (vehicle != null) {
                // The route is attached before the clock sync, so the agent receives the
                // environment change already on its route.
                vehicle.startRoute(route);
                vehicle.onEnvironmentChange(mModel.getClock());
            }

            return vehicle;
        }

        /**
         * Set per constant in the constructor; the train variants report false while their
         * categories report true.
         */
        public boolean followsTrack() {
            return mFollowsTrack;
        }

        @Override
        public int getId() {
            return mId;
        }

        public boolean isServiceVehicle() {
            return false;
        }
    }

    /**
     * Private accessors used by the enum constants and createVehicle; each returns the single
     * shared static Binding.
     */
    private static Binding getNarrowPattern() {
        return NARROW_PATTERN;
    }

    private static Binding getShortPattern() {
        return SHORT_PATTERN;
    }

    private static Binding getWidePattern() {
        return WIDE_PATTERN;
    }

    private static Binding getCenterPattern() {
        return CENTER_PATTERN;
    }

    private static Binding getHeavyPattern() {
        return HEAVY_PATTERN;
    }

    private static Binding getSlowPattern() {
        return SLOW_PATTERN;
    }

    private static Binding getCrossPattern() {
        return CROSS_PATTERN;
    }

    /**
     * Tries to pick a random car model
     * @return A model or null
     */
    public static Junction pickCarModel() {
        Junction model;
        // Uses the same 28 sprites, in the same order, as cases 1 to 28 of CAR. A draw outside 1
        // to 28 returns null. For example, 0.99 gives (int) 27.72 + 1 = 28, which is
        // vehicleSprite35.
        int target = (int)(GameMath.nextRandomA() * 28) + 1;

        switch (target) {
            case 1: model = GameAssets.getInstance().vehicleSprite03; break;
            case 2: model = GameAssets.getInstance().vehicleSprite04; break;
            case 3: model = GameAssets.getInstance().vehicleSprite06; break;
            case 4: model = GameAssets.getInstance().vehicleSprite07; break;
            case 5: model = GameAssets.getInstance().vehicleSprite08; break;
            case 6: model = GameAssets.getInstance().vehicleSprite09; break;
            case 7: model = GameAssets.getInstance().vehicleSprite10; break;
            case 8: model = GameAssets.getInstance().vehicleSprite12; break;
            case 9: model = GameAssets.getInstance().vehicleSprite13; break;
            case 10: model = GameAssets.getInstance().vehicleSprite14; break;
            case 11: model = GameAssets.getInstance().vehicleSprite15; break;
            case 12: model = GameAssets.getInstance().vehicleSprite16; break;
            case 13: model = GameAssets.getInstance().vehicleSprite18; break;
            case 14: model = GameAssets.getInstance().vehicleSprite19; break;
            case 15: model = GameAssets.getInstance().vehicleSprite21; break;
            case 16: model = GameAssets.getInstance().vehicleSprite22; break;
            case 17: model = GameAssets.getInstance().vehicleSprite23; break;
            case 18: model = GameAssets.getInstance().vehicleSprite24; break;
            case 19: model = GameAssets.getInstance().vehicleSprite25; break;
            case 20: model = GameAssets.getInstance().vehicleSprite26; break;
            case 21: model = GameAssets.getInstance().vehicleSprite27; break;
            case 22: model = GameAssets.getInstance().vehicleSprite29; break;
            case 23: model = GameAssets.getInstance().vehicleSprite30; break;
            case 24: model = GameAssets.getInstance().vehicleSprite31; break;
            case 25: model = GameAssets.getInstance().vehicleSprite32; break;
            case 26: model = GameAssets.getInstance().vehicleSprite33; break;
            case 27: model = GameAssets.getInstance().vehicleSprite34; break;
            case 28: model = GameAssets.getInstance().vehicleSprite35; break;
            default: return null;
        }

        return model;
    }

    /**
     * Obtain random truck style model
     * @return A model or null
     */
    public static Junction pickTruckModel() {
        Junction model;
        // Four truck sprites; for example, 0.3 gives (int) 1.2 + 1 = 2, which is vehicleSprite58.
        // Any other result returns null.
        int target = (int)(GameMath.nextRandomA() * 4) + 1;

        switch (target) {
            case 1: model = GameAssets.getInstance().vehicleSprite56; break;
            case 2: model = GameAssets.getInstance().vehicleSprite58; break;
            case 3: model = GameAssets.getInstance().vehicleSprite60; break;
            case 4: model = GameAssets.getInstance().vehicleSprite62; break;
            default: return null;
        }

        return model;
    }
    
    /**
     * Retrieves the main vehicle types
     * @return An array of these types
     */
    public static VehicleType[] getSpawnableTypes() {
        // Builds a new array on each call, so callers may change it freely. Six of the eight
        // entries are categories that forward to sub-types, while PEDESTRAIN and BIKE build agents
        // from their own pools.
        return new VehicleType[] {
                VehicleType.NORMAL_TRAFFIC, VehicleType.TRUCK, VehicleType.BUS,
                VehicleType.TRAM, VehicleType.PEDESTRAIN, VehicleType.BIKE,
                VehicleType.COMMUTER_TRAIN, VehicleType.FREIGHT_TRAIN
        };
    }

    /**
     * Find a vehicle type for its unique id
     * @param id Id of vehicle type to find
     * @return A vehicle type or null if none was found
     */
    public static VehicleType findTypeById(int id) {
        // Linear scan that returns the first match. Each id among the constants appears once, so
        // the match is unique; an id with no constant, such as 6, returns null.
        for (int i = 0; i < VehicleType.ALL.length; i++) {
            if (VehicleType.ALL[i].mId == id) {
                return VehicleType.ALL[i];
            }
        }

        return null;
    }

    /**
     * Passed to each type's spawnInstance and used directly by createVehicle; dispose clears it.
     */
    private TrafficModel model;

    public VehicleSpawner(TrafficModel model) {
        this.model = model;
    }

    /**
     * Dispose of factory resources
     */
    public void clearPools() {
        // Resets the pools of every type, including those in use by other spawners, since the
        // pools belong to the enum constants.
        for (int i = 0; i < VehicleType.ALL.length; i++) {
            VehicleType.ALL[i].clearPool();
        }
    }

    /**
     * Disposes of the factory fully
     */
    public void dispose() {
        clearPools();
        // The pools are reset first, while the model reference is still set.
        model = null;
    }

    /**
     * Generates new vehicle based on type with given road-shape. Vehicle is
     * started and initialized at current clock reading.
     * @param type Type of vehicle to spawn
     * @param shape Road shape
     * @param route Route to attach and start
     * @return Vehicle or null if none could be created
     */
    public RoadAgent createVehicle(VehicleType type, RoadType shape, PathSequence route) {
        RoadAgent vehicle = null;
        // The shape's own pathing type, when present, decides the agent and the type argument is
        // ignored. These agents are built fresh with the shape's junction, not taken from a pool.
        // Pathing values other than the four listed leave the vehicle null.
        VehicleType frontType = shape.getPathing();

        // The null check is required because a switch on a null enum throws a NullPointerException
        // in Java.
        if (frontType != null) {
            switch (shape.getPathing()) {
                case FIRE_ENGINE:
                    vehicle = new ToggleableStation(VehicleType.FIRE_ENGINE, shape.getJunction(), model.getEnvironment(), getCrossPattern());
                    break;
                case AMBULANCE:
                    vehicle = new StandardSignal(VehicleType.AMBULANCE, shape.getJunction(), model.getEnvironment(), getNarrowPattern());
                    break;
                case POLICE:
                    vehicle = new ExtendedElement(VehicleType.SERVICE_VEHICLES, shape.getJunction(), model.getEnvironment(), getNarrowPattern());
                    break;
                case TAXI:
                    vehicle = new SensorBoundElement(VehicleType.SERVICE_VEHICLES, shape.getJunction(), model.getEnvironment(), getNarrowPattern());
                    break;
            }
        } else if (type == VehicleType.NORMAL_TRAFFIC) {
            // Without a shape pathing type, only NORMAL_TRAFFIC yields an agent: a car tagged CAR
            // that takes the shape itself, on the narrow pattern. Any other type returns null.
            vehicle = new ExhaustVehicle(VehicleType.CAR, shape,
                    model.getEnvironment(), getNarrowPattern());
        }

        if (vehicle != null) {
            vehicle.startRoute(route);
            vehicle.onEnvironmentChange(model.getClock());

            if (vehicle instanceof ActivatableElement) {
                ActivatableElement ae = (ActivatableElement) vehicle;

                // Activation follows the shape's one-way flag, so an agent from a one-way shape
                // starts active. Agents spawned through EMERGENCY_VEHICLE always start inactive
                // instead.
                ae.setActivated(shape.isOneWay());
            }
        }

        return vehicle;
    }

    public RoadAgent spawnVehicle(VehicleType type, PathSequence route) {
        // Routes through the type's spawnInstance with this spawner's model, which also updates
        // the model that type's pool factory reads.
        return type.spawnInstance(route, model);
    }

    public RoadAgent createPathAgent(VehicleType type, PathSequence route) {
        // Same result as spawnVehicle.
        return spawnVehicle(type, route);
    }

    /**
     * Updates spawn pattern handlers based on new game mode
     * @param gameMode Game mode to use
     */
    public void updateSettings(GameMode gameMode) {
        // Applies the mode's general AI package to all nine patterns. Agents already holding these
        // shared Bindings see the new handler too.
        for (int i = 0; i < SPAWN_PATTERNS.length; i++) {
            SPAWN_PATTERNS[i].setHandler(gameMode.getAiPackage());
        }

        // Must come after the loop, because CENTER_PATTERN is also in SPAWN_PATTERNS and the loop
        // would otherwise overwrite its pedestrian handler.
        CENTER_PATTERN.setHandler(gameMode.getPedAiPackage());
    }
}
