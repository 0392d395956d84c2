/*
 * Supplies every traffic kind the simulation can spawn: each enum constant pairs its own pool of
 * reusable Vehicle objects with a build rule and menu metadata. A spawn request enters
 * spawnFromPool. Plain types use the shared default, which takes an idle pooled vehicle or builds
 * one through buildVehicle, then sets its route. Composite types (NORMAL_TRAFFIC, the themes,
 * TRUCK, BUS, SERVICE_VEHICLES, EMERGENCY_VEHICLE) override spawnFromPool to draw a random value
 * and forward the request to another constant. Enum constants are single instances, so each pool
 * and its scan index are shared by all callers until clearPool empties them.
 */
package se.nornevan.software.trafficbuilder.model.pathing;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;
import java.util.List;

import se.nornevan.software.trafficbuilder.Session;
import se.nornevan.software.trafficbuilder.MathUtil;
import se.nornevan.software.trafficbuilder.controlled.TextLocalizer;
import se.nornevan.software.trafficbuilder.model.LevelContext;
import se.nornevan.software.trafficbuilder.model.pathing.route.Route;
import se.nornevan.software.trafficbuilder.model.pathing.ped.Pedestrian;
import se.nornevan.software.trafficbuilder.model.pathing.traffic.AsphaltTruck;
import se.nornevan.software.trafficbuilder.model.pathing.traffic.Ambulance;
import se.nornevan.software.trafficbuilder.model.pathing.traffic.BusBendy;
import se.nornevan.software.trafficbuilder.model.pathing.traffic.BusShort;
import se.nornevan.software.trafficbuilder.model.pathing.traffic.CarTrailer;
import se.nornevan.software.trafficbuilder.model.pathing.traffic.CarVehicle;
import se.nornevan.software.trafficbuilder.model.pathing.traffic.FireEngine;
import se.nornevan.software.trafficbuilder.model.pathing.traffic.PoliceCar;
import se.nornevan.software.trafficbuilder.model.pathing.traffic.RepairTruck;
import se.nornevan.software.trafficbuilder.model.pathing.traffic.SimpleTrailer;
import se.nornevan.software.trafficbuilder.model.pathing.traffic.SirenVehicle;
import se.nornevan.software.trafficbuilder.model.pathing.traffic.SweeperTruck;
import se.nornevan.software.trafficbuilder.model.pathing.traffic.TaxiCar;
import se.nornevan.software.trafficbuilder.model.pathing.traffic.Trailer;
import se.nornevan.software.trafficbuilder.model.pathing.traffic.TrailerDouble;
import se.nornevan.software.trafficbuilder.model.pathing.traffic.TramLeft;
import se.nornevan.software.trafficbuilder.model.pathing.traffic.TramRight;
import se.nornevan.software.trafficbuilder.model.pathing.traffic.TowTruck;
import se.nornevan.software.trafficbuilder.model.pathing.traffic.TruckTractor;
import se.nornevan.software.trafficbuilder.model.pathing.train.CommuterTrain;
import se.nornevan.software.trafficbuilder.model.pathing.train.FreightTrain;
import se.nornevan.software.trafficbuilder.model.pathing.bike.Bicycle;
import se.nornevan.software.trafficbuilder.view.graphics.assets.Assets;

/**
 * Constructor arguments, in order: id used by findTypeById, minimum pool size, translation key,
 * follows-track flag, sort order, default spawn rate. Many constants share the id -1, so they
 * cannot be told apart by id.
 */
public enum VehicleFactory$Type {
            
    /**
     * Stands for whatever the current level's traffic theme produces. Its own buildVehicle gives a
     * car with one of the 28 car textures and the north spawner.
     */
    NORMAL_TRAFFIC (1, 9, "car", false, 100, 10) {
        @Override
        public TextureRegion getIcon() {
            return Assets.getInstance().carIcon;
        }

        @Override
        Vehicle spawnFromPool(Route edges, LevelContext model) {
            // Make use of current level theme
            if ( model.getSettings().getTrafficTheme() == null ) {
                // A level without a theme falls back to DEFAULT_TRAFFIC, which gives mostly plain
                // cars with a small share of trailers, box trucks and minibuses.
                return DEFAULT_TRAFFIC.spawnFromPool(edges, model);
            }
            // The theme is itself a constant of this enum, so the vehicle comes from that theme's
            // spawnFromPool and, through it, from another constant's pool.
            return model.getSettings().getTrafficTheme().spawnFromPool(edges, model);
        }

        @Override
        Vehicle buildVehicle(LevelContext model) {
            return new CarVehicle(this, VehicleFactory.randomCarTexture(), model.getWorld(), VehicleFactory.carSpawnerNorth);
        }
    },

    /**
     * Plain car whose texture and spawner are picked together, so a given texture always uses the
     * same spawner.
     */
    CAR(-1, 40, "car", false, 100, 10) {
        @Override
        public TextureRegion getIcon() {
            return Assets.getInstance().carIcon;
        }

        @Override
        Vehicle buildVehicle(LevelContext model) {
            Vehicle vTex = null;

            // Turns a random fraction into a case from 1 to 28. If MathUtil.random() returns a
            // value in [0,1), then 0.5 gives (int)14.0 + 1 = 15, which is texture 15 with the
            // south spawner. A value outside that range matches no case and leaves vTex null.
            int texNum = (int) (MathUtil.random() * 28) + 1;
            switch ( texNum ) {
                case 1: vTex = new CarVehicle(this, Assets.getInstance().carTexture1, model.getWorld(), VehicleFactory.carSpawnerNorth); break;
                case 2: vTex = new CarVehicle(this, Assets.getInstance().carTexture2, model.getWorld(), VehicleFactory.carSpawnerNorth); break;
                // Textures 3, 5, 19 and 20 use the west spawner; 15, 16, 22 and 25 use the south
                // one; the other twenty use the north one.
                case 3: vTex = new CarVehicle(this, Assets.getInstance().carTexture3, model.getWorld(), VehicleFactory.carSpawnerWest); break;
                case 4: vTex = new CarVehicle(this, Assets.getInstance().carTexture4, model.getWorld(), VehicleFactory.carSpawnerNorth); break;
                case 5: vTex = new CarVehicle(this, Assets.getInstance().carTexture5, model.getWorld(), VehicleFactory.carSpawnerWest); break;
                case 6: vTex = new CarVehicle(this, Assets.getInstance().carTexture6, model.getWorld(), VehicleFactory.carSpawnerNorth); break;
                case 7: vTex = new CarVehicle(this, Assets.getInstance().carTexture7, model.getWorld(), VehicleFactory.carSpawnerNorth); break;
                case 8: vTex = new CarVehicle(this, Assets.getInstance().carTexture8, model.getWorld(), VehicleFactory.carSpawnerNorth); break;
                case 9: vTex = new CarVehicle(this, Assets.getInstance().carTexture9, model.getWorld(), VehicleFactory.carSpawnerNorth); break;
                case 10: vTex = new CarVehicle(this, Assets.getInstance().carTexture10, model.getWorld(), VehicleFactory.carSpawnerNorth); break;
                case 11: vTex = new CarVehicle(this, Assets.getInstance().carTexture11, model.getWorld(), VehicleFactory.carSpawnerNorth); break;
                case 12: vTex = new CarVehicle(this, Assets.getInstance().carTexture12, model.getWorld(), VehicleFactory.carSpawnerNorth); break;
                case 13: vTex = new CarVehicle(this, Assets.getInstance().carTexture13, model.getWorld(), VehicleFactory.carSpawnerNorth); break;
                case 14: vTex = new CarVehicle(this, Assets.getInstance().carTexture14, model.getWorld(), VehicleFactory.carSpawnerNorth); break;
                case 15: vTex = new CarVehicle(this, Assets.getInstance().carTexture15, model.getWorld(), VehicleFactory.carSpawnerSouth); break;
                case 16: vTex = new CarVehicle(this, Assets.getInstance().carTexture16, model.getWorld(), VehicleFactory.carSpawnerSouth); break;
                case 17: vTex = new CarVehicle(this, Assets.getInstance().carTexture17, model.getWorld(), VehicleFactory.carSpawnerNorth); break;
                case 18: vTex = new CarVehicle(this, Assets.getInstance().carTexture18, model.getWorld(), VehicleFactory.carSpawnerNorth); break;
                case 19: vTex = new CarVehicle(this, Assets.getInstance().carTexture19, model.getWorld(), VehicleFactory.carSpawnerWest); break;
                case 20: vTex = new CarVehicle(this, Assets.getInstance().carTexture20, model.getWorld(), VehicleFactory.carSpawnerWest); break;
                case 21: vTex = new CarVehicle(this, Assets.getInstance().carTexture21, model.getWorld(), VehicleFactory.carSpawnerNorth); break;
                case 22: vTex = new CarVehicle(this, Assets.getInstance().carTexture22, model.getWorld(), VehicleFactory.carSpawnerSouth); break;
                case 23: vTex = new CarVehicle(this, Assets.getInstance().carTexture23, model.getWorld(), VehicleFactory.carSpawnerNorth); break;
                case 24: vTex = new CarVehicle(this, Assets.getInstance().carTexture24, model.getWorld(), VehicleFactory.carSpawnerNorth); break;
                case 25: vTex = new CarVehicle(this, Assets.getInstance().carTexture25, model.getWorld(), VehicleFactory.carSpawnerSouth); break;
                case 26: vTex = new CarVehicle(this, Assets.getInstance().carTexture26, model.getWorld(), VehicleFactory.carSpawnerNorth); break;
                case 27: vTex = new CarVehicle(this, Assets.getInstance().carTexture27, model.getWorld(), VehicleFactory.carSpawnerNorth); break;
                case 28: vTex = new CarVehicle(this, Assets.getInstance().carTexture28, model.getWorld(), VehicleFactory.carSpawnerNorth); break;
            }
            
            // Null only if the draw matched no case; obtainVehicle stores whatever comes back,
            // null included.
            return vTex;
        }
    },

    /**
     * Trams follow tracks; both tram variants are built with the north car spawner.
     */
    TRAM(2, 3, "tram", true, 100, 1) {
        @Override
        public TextureRegion getIcon() {
            return Assets.getInstance().tramIcon;
        }

        @Override
        Vehicle buildVehicle(LevelContext model) {
            Vehicle vTex = null;

            // For a [0,1) fraction this picks 1 or 2 with equal odds, choosing the left or the
            // right tram.
            int f = (int) (MathUtil.random() * 2) + 1;
            switch ( f ) {
                case 1: vTex = new TramLeft(this, model.getWorld(), VehicleFactory.carSpawnerNorth); break;
                case 2: vTex = new TramRight(this, model.getWorld(), VehicleFactory.carSpawnerNorth); break;
            }            

            return vTex;
        }
    },

    /**
     * Truck entry that builds nothing itself; each spawn becomes a tractor or a trailer taken from
     * those types' own pools.
     */
    TRUCK(3, 5, "truck", false, 100, 3) {
        @Override
        public TextureRegion getIcon() {
            return Assets.getInstance().truckIcon;
        }

        // A draw above 0.85 yields a lone tractor. For a uniform draw, about 15 of every 100
        // trucks are tractors and the rest come from the trailer pool.
        @Override
        Vehicle spawnFromPool(Route edges, LevelContext model) {
            // There most be both tracktor and trailer
            if ( MathUtil.random() > 0.85f ) 
                return TRUCK_TRACTOR.spawnFromPool(edges, model);
            else
                return TRUCK_TRAILER.spawnFromPool(edges, model);
        }

        // Returns null because spawnFromPool above forwards every request and never calls
        // obtainVehicle for this type.
        @Override
        Vehicle buildVehicle(LevelContext model) {
            // This will never be reached
            return null;
        }
    },
    /**
     * Trailer rigs, all placed through the trailer spawner and marked as following tracks.
     */
    TRUCK_TRAILER(-1, 5, "trucktrailer", true, 90, 1) {
        @Override
        public TextureRegion getIcon() {
            return Assets.getInstance().defaultIcon;
        }

        @Override
        Vehicle buildVehicle(LevelContext model) {
            Vehicle vTex = null;

            // Cases 1 and 2 give a Trailer, 3 and 4 a double trailer with one of two textures, and
            // 5 a SimpleTrailer. Trailer therefore comes up twice as often as each other kind.
            int f = (int) (MathUtil.random() * 5) + 1;
            switch ( f ) {
                case 1:
                case 2: vTex = new Trailer(this, Assets.getInstance().truckTexture, model.getWorld(), VehicleFactory.trailerSpawner); break;
                case 3: vTex = new TrailerDouble(this, Assets.getInstance().doubleTrailerTexture1, model.getWorld(), VehicleFactory.trailerSpawner); break;
                case 4: vTex = new TrailerDouble(this, Assets.getInstance().doubleTrailerTexture2, model.getWorld(), VehicleFactory.trailerSpawner); break;
                case 5: vTex = new SimpleTrailer(this, model.getWorld(), VehicleFactory.trailerSpawner); break;
            }

            return vTex;
        }
    },
    /**
     * Tractor alone, using the same truck texture as Trailer and the north car spawner.
     */
    TRUCK_TRACTOR(-1, 5, "trucktractor", true, 90, 1) {
        @Override
        public TextureRegion getIcon() {
            return Assets.getInstance().defaultIcon;
        }

        @Override
        Vehicle buildVehicle(LevelContext model) {
            return new TruckTractor(this, Assets.getInstance().truckTexture, model.getWorld(), VehicleFactory.carSpawnerNorth);
        }
    },

    /**
     * Walker type: it reports itself as not a vehicle and refuses to pair with another pedestrian.
     */
    PEDESTRAIN (4, 3, "pedestrian", false, 50, 1) {
        @Override
        public TextureRegion getIcon() {
            return Assets.getInstance().pedestrianIcon;
        }

        @Override
        Vehicle buildVehicle(LevelContext model) {
            // Gives null whenever Session.showBuses is false. obtainVehicle still adds that null
            // to the pool, and its scan skips null entries.
            return Session.showBuses ? new Pedestrian(this, Assets.getInstance().pedestrianTexture, model.getWorld(), VehicleFactory.pedestrianSpawner) : null;
        }

        // Every type except PEDESTRAIN itself is compatible: PEDESTRAIN with BIKE is true,
        // PEDESTRAIN with PEDESTRAIN is false.
        @Override
        public boolean isCompatibleWith(VehicleFactory$Type type) {
            return type != VehicleFactory$Type.PEDESTRAIN;
        }

        @Override
        public boolean isVehicle() {
            return false;
        }
    },

    /**
     * Bus entry that forwards each spawn to the short or the bendy bus pool.
     */
    BUS(5, 6, "bus", false, 100, 1) {
        @Override
        public TextureRegion getIcon() {
            return Assets.getInstance().busIcon;
        }

        @Override
        Vehicle spawnFromPool(Route edges, LevelContext model) {
            // Only short buses in suburban traffic
            if ( model.getSettings().getTrafficTheme() == SUBURBAN_TRAFFIC ) {
                // With the suburban theme active, every bus is short and the random draw below is
                // skipped.
                return BUS_SHORT.spawnFromPool(edges, model);
            }

            // Otherwise a draw above 0.5 gives a short bus and anything else a bendy one, an even
            // split for a uniform [0,1) draw.
            if ( MathUtil.random() > 0.5f ) 
                return BUS_SHORT.spawnFromPool(edges, model);
            else
                return BUS_BENDY.spawnFromPool(edges, model);
        }

        @Override
        Vehicle buildVehicle(LevelContext model) {
            // Will never reach
            return null;
        }
    },
    /**
     * Short and bendy buses keep pools of at least two each, and both are built with the north car
     * spawner.
     */
    BUS_SHORT(-1, 2, "bus", false, 100, 8) {
        @Override
        public TextureRegion getIcon() {
            return Assets.getInstance().busIcon;
        }

        @Override
        Vehicle buildVehicle(LevelContext model) {
            return new BusShort(this, model.getWorld(), VehicleFactory.carSpawnerNorth);
        }
    },
    BUS_BENDY(-1, 2, "bus", false, 100, 8) {
        @Override
        public TextureRegion getIcon() {
            return Assets.getInstance().busIcon;
        }

        @Override
        Vehicle buildVehicle(LevelContext model) {
            return new BusBendy(this, model.getWorld(), VehicleFactory.carSpawnerNorth);
        }
    },

    /**
     * Commuter and freight trains both use the train spawner and follow tracks.
     */
    COMMUTER_TRAIN(8, 3, "train", true, 100, 1) {
        @Override
        public TextureRegion getIcon() {
            return Assets.getInstance().commuterTrainIcon;
        }

        @Override
        Vehicle buildVehicle(LevelContext model) {
            return new CommuterTrain(this, model.getWorld(), VehicleFactory.trainSpawner);
        }
    },
    FREIGHT_TRAIN(9, 3, "freighttrain", true, 100, 1) {
        @Override
        public TextureRegion getIcon() {
            return Assets.getInstance().freightTrainIcon;
        }

        @Override
        Vehicle buildVehicle(LevelContext model) {
            return new FreightTrain(this, model.getWorld(), VehicleFactory.trainSpawner);
        }
    },

    /**
     * Bicycles use the bike spawner and, like pedestrians, report isVehicle as false.
     */
    BIKE (10, 3, "bicycle", false, 50, 1) {
        @Override
        public TextureRegion getIcon() {
            return Assets.getInstance().bikeIcon;
        }

        @Override
        Vehicle buildVehicle(LevelContext model) {
            return new Bicycle(this, model.getWorld(), VehicleFactory.bikeSpawner);
        }
                                    
        @Override
        public boolean isVehicle() {
            return false;
        }
    },

    /**
     * Umbrella type for taxis and emergency vehicles. isSpecialRouted returns true, which per the
     * base method's comment limits it to special routing. Vehicles built by TAXI and POLICE carry
     * this type rather than their own.
     */
    SERVICE_VEHICLES(-1, 4, "service", false, 100, 8) {
        @Override
        public TextureRegion getIcon() {
            return Assets.getInstance().defaultIcon;
        }

        @Override
        Vehicle spawnFromPool(Route edges, LevelContext model) {
            Vehicle v = null;
            // Two chained draws: a coin flip chooses the taxi or the emergency branch, then the
            // level's rate decides whether anything spawns. With a taxi rate of 0.2, a taxi
            // appears on about 0.5 × 0.2 = 0.1 of calls.
            if ( MathUtil.random() < 0.5f ) {
                if ( MathUtil.random() < model.getSettings().getTaxiRate() )
                    v = TAXI.spawnFromPool(edges, model);
            } else {
                if ( MathUtil.random() < model.getSettings().getEmergencyRate() )
                    v = EMERGENCY_VEHICLE.spawnFromPool(edges, model);
            }
            
            // Null is a normal outcome here and means no service vehicle this time.
            return v;
        }

        @Override
        Vehicle buildVehicle(LevelContext model) {
            return null;
        }
                                    
        @Override
        public boolean isSpecialRouted() {
            return true;
        }
    },
    /**
     * Police car pooled under POLICE but constructed with the SERVICE_VEHICLES type, so the
     * vehicle reports that type.
     */
    POLICE(-1, 9, "police", false, 100, 1) {
        @Override
        public TextureRegion getIcon() {
            return Assets.getInstance().defaultIcon;
        }

        @Override
        Vehicle buildVehicle(LevelContext model) {
            return new PoliceCar(VehicleFactory$Type.SERVICE_VEHICLES, model.getWorld(), VehicleFactory.emergencySpawner);
        }
    },
    AMBULANCE(-1, 9, "ambulance", false, 100, 1) {
        @Override
        public TextureRegion getIcon() {
            return Assets.getInstance().defaultIcon;
        }

        @Override
        Vehicle buildVehicle(LevelContext model) {
            return new Ambulance(this, model.getWorld(), VehicleFactory.emergencySpawner);
        }
    },
    FIRE_ENGINE(-1, 9, "fireengine", false, 100, 1) {
        @Override
        public TextureRegion getIcon() {
            return Assets.getInstance().defaultIcon;
        }

        @Override
        Vehicle buildVehicle(LevelContext model) {
            return new FireEngine(this, Assets.getInstance().fireEngineTexture, model.getWorld(), VehicleFactory.emergencySpawner);
        }
    },
    /**
     * Groups police, ambulance and fire engine, picking one per call and drawing it from that
     * type's pool.
     */
    EMERGENCY_VEHICLE(-1, 0, "emergency", false, 100, 1) {
        @Override
        public TextureRegion getIcon() {
            return Assets.getInstance().defaultIcon;
        }

        @Override
        Vehicle spawnFromPool(Route edges, LevelContext model) {
            Vehicle v = null;
            // For a [0,1) draw the three cases are equally likely; a draw outside that range
            // matches nothing and leaves v null.
            switch ( (int) (MathUtil.random() * 3) + 1 ) {
                case 1: v = POLICE.spawnFromPool(edges, model); break;
                case 2: v = AMBULANCE.spawnFromPool(edges, model); break;
                case 3: v = FIRE_ENGINE.spawnFromPool(edges, model); break;
            }

            // setSirenOn(false) runs on every spawn through this path, reused pool vehicles
            // included, so each starts with the siren off whatever state it was left in. A vehicle
            // that is not a SirenVehicle is returned unchanged.
            if ( v != null && v instanceof SirenVehicle ) {
                // Turn off the siren
                ((SirenVehicle)v).setSirenOn(false);
            }

            return v;
        }

        @Override
        Vehicle buildVehicle(LevelContext model) {
            // Will never reach
            return null;
        }
    },

    /**
     * Taxis use one of three textures, all built with the SERVICE_VEHICLES type and the north
     * spawner.
     */
    TAXI(-1, 5, "taxi", false, 100, 1) {
        @Override
        public TextureRegion getIcon() {
            return Assets.getInstance().defaultIcon;
        }

        @Override
        Vehicle buildVehicle(LevelContext model) {
            Vehicle vTex = null;

            switch ( (int)(MathUtil.random() * 3) + 1 ) {
                case 1: vTex = new TaxiCar(VehicleFactory$Type.SERVICE_VEHICLES, Assets.getInstance().taxiTexture1, model.getWorld(), VehicleFactory.carSpawnerNorth); break;
                case 2: vTex = new TaxiCar(VehicleFactory$Type.SERVICE_VEHICLES, Assets.getInstance().taxiTexture2, model.getWorld(), VehicleFactory.carSpawnerNorth); break;
                case 3: vTex = new TaxiCar(VehicleFactory$Type.SERVICE_VEHICLES, Assets.getInstance().taxiTexture3, model.getWorld(), VehicleFactory.carSpawnerNorth); break;
            }

            return vTex;
        }
    },

    /**
     * Repair truck with one of two textures, built with the north car spawner.
     */
    REPAIR_VEHICLE(-1, 3, "repairvehicle", false, 100, 1) {
        @Override
        public TextureRegion getIcon() {
            return Assets.getInstance().defaultIcon;
        }

        @Override
        Vehicle buildVehicle(LevelContext model) {
            Vehicle v = null;

            switch ( (int) (MathUtil.random() * 2) + 1 ) {
                case 1: v = new RepairTruck(REPAIR_VEHICLE, Assets.getInstance().repairTruckTexture1, model.getWorld(), VehicleFactory.carSpawnerNorth); break;
                case 2: v = new RepairTruck(REPAIR_VEHICLE, Assets.getInstance().repairTruckTexture2, model.getWorld(), VehicleFactory.carSpawnerNorth); break;
            }

            return v;
        }
    },
    /**
     * Tow truck, asphalt truck and sweeper each build one fixed model. Of the three, only the
     * sweeper uses the track-route spawner and is marked as following tracks.
     */
    TOW_TRUCK(-1, 2, "towtruck", false, 90, 1) {
        @Override
        public TextureRegion getIcon() {
            return Assets.getInstance().defaultIcon;
        }

        @Override
        Vehicle buildVehicle(LevelContext model) {
            return new TowTruck(TOW_TRUCK, Assets.getInstance().towTruckTexture, model.getWorld(), VehicleFactory.carSpawnerNorth);
        }
    },
    ASPHALT_TRUCK(-1, 2, "asphalttruck", false, 90, 1) {
        @Override
        public TextureRegion getIcon() {
            return Assets.getInstance().defaultIcon;
        }

        @Override
        Vehicle buildVehicle(LevelContext model) {
            return new AsphaltTruck(ASPHALT_TRUCK, Assets.getInstance().asphaltTruckTexture, model.getWorld(), VehicleFactory.carSpawnerNorth);
        }
    },
    TRAM_TRAIL_SWEAPER(-1, 2, "sweapertruck", true, 90, 1) {
        @Override
        public TextureRegion getIcon() {
            return Assets.getInstance().defaultIcon;
        }

        @Override
        Vehicle buildVehicle(LevelContext model) {
            return new SweeperTruck(TRAM_TRAIL_SWEAPER,
                    Assets.getInstance().sweeperTruckTexture,
                    model.getWorld(),
                    VehicleFactory.sweeperSpawner);
        }
    },

    // Normal theme utilities
    CAR_TRAILER(-1, 6, "cartrailer", true, 90, 1) {
        // Car towing a trailer, built from textures 3, 19 or 20, the ones CAR sends to the west
        // spawner, but placed here by the trailer spawner.
        @Override
        public TextureRegion getIcon() {
            return null;
        }

        @Override
        Vehicle buildVehicle(LevelContext model) {
            Vehicle v = null;

            // Math.random() returns a value in [0,1), so the three cases are equally likely and v
            // is never left null.
            switch ( (int)( Math.random() * 3) + 1 ) {
                case 1: v = new CarTrailer(this, Assets.getInstance().carTexture3, model.getWorld(), VehicleFactory.trailerSpawner); break;
                case 2: v = new CarTrailer(this, Assets.getInstance().carTexture19, model.getWorld(), VehicleFactory.trailerSpawner); break;
                case 3: v = new CarTrailer(this, Assets.getInstance().carTexture20, model.getWorld(), VehicleFactory.trailerSpawner); break;
            }

            return v;
        }
    },
    LIGHT_BOX_TRUCK(-1, 6, "lightboxtruck", true, 90, 1) {
        @Override
        public TextureRegion getIcon() {
            return null;
        }

        @Override
        Vehicle buildVehicle(LevelContext model) {
            Vehicle v = null;

            // Box truck is a CarVehicle with one of three box-truck textures and the trailer
            // spawner.
            switch ( (int)( Math.random() * 3) + 1 ) {
                case 1: v = new CarVehicle(this, Assets.getInstance().lightBoxTruckTexture1, model.getWorld(), VehicleFactory.trailerSpawner); break;
                case 2: v = new CarVehicle(this, Assets.getInstance().lightBoxTruckTexture2, model.getWorld(), VehicleFactory.trailerSpawner); break;
                case 3: v = new CarVehicle(this, Assets.getInstance().lightBoxTruckTexture3, model.getWorld(), VehicleFactory.trailerSpawner); break;
            }

            return v;
        }
    },
    /**
     * Large minibus is a CarVehicle with a single texture, placed by the trailer spawner.
     */
    LARGE_MINIBUS(-1, 3, "largeminibus", true, 90, 1) {
        @Override
        public TextureRegion getIcon() {
            return null;
        }

        @Override
        Vehicle buildVehicle(LevelContext model) {
            return new CarVehicle(this,
                    Assets.getInstance().largeMinibusTexture,
                    model.getWorld(),
                    VehicleFactory.trailerSpawner);
        }
    },

    // Themes
    SUBURBAN_TRAFFIC(-1, 0, "suburbantraffic", true, 90, 1) {
        // Themes pick among other types in spawnFromPool; their buildVehicle and getIcon return
        // null.
        @Override
        public TextureRegion getIcon() {
            return null;
        }

        @Override
        Vehicle buildVehicle(LevelContext model) {
            // This will never be reached
            return null;
        }

        // Suburban traffic is cars only; BUS also checks for this theme to keep its buses short.
        @Override
        Vehicle spawnFromPool(Route edges, LevelContext model) {
            // Will return cars, no special traffic
            return CAR.spawnFromPool(edges, model);
        }
    },
    /**
     * Industrial theme: mostly cars with some car trailers and light box trucks.
     */
    INDUSTRIAL_TRAFFIC(-1, 0, "industrialtraffic", true, 90, 1) {
        @Override
        public TextureRegion getIcon() {
            return null;
        }

        @Override
        Vehicle buildVehicle(LevelContext model) {
            return null;
        }

        @Override
        Vehicle spawnFromPool(Route edges, LevelContext model) {
            Vehicle v;
            // About one call in five (a draw above 0.8) takes the special branch. There a second
            // draw from MathUtil.randomAlt() splits evenly between car trailer and light box
            // truck. The rest are plain cars.
            if ( MathUtil.random() > 0.8f ) {
                switch ( (int)(MathUtil.randomAlt() * 2) + 1 ) {
                    case 1: v = CAR_TRAILER.spawnFromPool(edges, model); break;
                    case 2: v = LIGHT_BOX_TRUCK.spawnFromPool(edges, model); break;
                    // Reached only if the second draw falls outside the range that yields 1 or 2.
                    default: v = null;
                }
            } else {
                v = CAR.spawnFromPool(edges, model);
            }

            return v;
        }
    },
    /**
     * Downtown theme: mostly cars with some light box trucks and large minibuses.
     */
    DOWNTOWN_TRAFFIC(-1, 0, "downtowntraffic", true, 90, 1) {
        @Override
        public TextureRegion getIcon() {
            return null;
        }

        @Override
        Vehicle buildVehicle(LevelContext model) {
            return null;
        }

        @Override
        Vehicle spawnFromPool(Route edges, LevelContext model) {
            Vehicle v;
            if ( MathUtil.random() > 0.8f ) {
                // Cases 1 and 2 both give a light box truck and case 3 a large minibus. For
                // uniform draws that is roughly 0.2 × 2/3 ≈ 13 box trucks and 7 minibuses per 100
                // spawns.
                switch ( (int)(MathUtil.randomAlt() * 3) + 1 ) {
                    case 1: 
                    case 2: v = LIGHT_BOX_TRUCK.spawnFromPool(edges, model); break;
                    case 3: v = LARGE_MINIBUS.spawnFromPool(edges, model); break;
                    default: v = null;
                }
            } else {
                v = CAR.spawnFromPool(edges, model);
            }

            return v;
        }
    },

    /**
     * Fallback theme used by NORMAL_TRAFFIC when the level has no theme set.
     */
    DEFAULT_TRAFFIC(-1, 0, "defaulttraffic", true, 90, 1) {
        @Override
        public TextureRegion getIcon() {
            return null;
        }

        @Override
        Vehicle buildVehicle(LevelContext model) {
            // This will never be reached
            return null;
        }

        @Override
        Vehicle spawnFromPool(Route edges, LevelContext model) {
            Vehicle v;
            // Only draws above 0.95 take the special branch, about 5 in 100 for a uniform draw.
            // That share is split evenly three ways, so each special kind is near 1.7 in 100; the
            // rest are CAR.
            if ( MathUtil.random() > 0.95f ) {
                switch ( (int)(MathUtil.randomAlt() * 3) + 1 ) {
                    case 1: v = CAR_TRAILER.spawnFromPool(edges, model); break;
                    case 2: v = LIGHT_BOX_TRUCK.spawnFromPool(edges, model); break;
                    case 3: v = LARGE_MINIBUS.spawnFromPool(edges, model); break;
                    default: v = null;
                }
            } else {
                v = CAR.spawnFromPool(edges, model);
            }

            return v;
        }
    };

    /**
     * Cached result of values(). Since values() builds a new array on each call, loops here and in
     * VehicleFactory read this array instead.
     */
    public static final VehicleFactory$Type[] VALUES = VehicleFactory$Type.values();

    /** The id of this type */
    int mId;

    /** List of vehicles that can be reused */
    private List<Vehicle> pool = new ArrayList<Vehicle>();
    /**
     * Index of the vehicle last handed out by the pool scan; the next scan starts just after it.
     */
    private int poolP = 0;
    /**
     * Pool size below which obtainVehicle builds a new vehicle even when an idle one exists.
     */
    private int minSize;

    /** The name key used in translations */
    private final String mNameKey;

    /** Does this vehicle type follow track and a course (of train) */
    private boolean mFollowsTrack;

    /**
     * Only read through getSortOrder.
     */
    private final int mSortOrder;

    /**
     * Default spawn rate given to the constructor, read through getDefaultSpawnRate.
     */
    private final float mDefaultSpawnRate;

    /**
     * Pools start empty and the scan index at 0; the other fields are set once here.
     */
    private VehicleFactory$Type( int id, int minSize, String nameKey, boolean followsTracks, int sortOrder, float defaultSpawnRate ) {
        this.mId = id;
        this.minSize = minSize;
        this.mNameKey = nameKey;
        this.mFollowsTrack = followsTracks;
        this.mSortOrder = sortOrder;
        mDefaultSpawnRate = defaultSpawnRate;
    }

    public float getDefaultSpawnRate() {
        return mDefaultSpawnRate;
    }

    public int getSortOrder() {
        return mSortOrder;
    }

    public boolean isFollowsTrack() {
        return mFollowsTrack;
    }

    /**
     * Get the name of this element
     *
     * @return the vehicle name
     */
    public String getName() {
        // Looks up the stored key on every call rather than keeping the translated text.
        return TextLocalizer.translate( mNameKey );
    }

    /**
     * Returns buildVehicle's result unchanged, null included.
     */
    Vehicle createVehicle(LevelContext model) {
        Vehicle vehicle = buildVehicle(model);

        return vehicle;
    }

    /**
     * Round-robin reuse: returns an idle pooled vehicle, or a newly built one that is added to the
     * pool.
     */
    Vehicle obtainVehicle(LevelContext model) {
        Vehicle vehicle = null;

        // Search for an inactive vehicle
        for ( int i=1;i<pool.size()+1;i++ ) {
            // The scan starts at poolP + 1 and wraps, visiting each slot once: with 4 entries and
            // poolP 2 it checks 3, 0, 1, 2. An empty pool skips the loop, so the modulo never
            // divides by zero.
            int p = (poolP + i) % pool.size();
            // Entries can be null because buildVehicle may return null and that result is still
            // added below.
            if ( pool.get(p) != null ) {
                if ( pool.get(p).isIdle() ) {
                    vehicle = pool.get(p);
                    poolP = p;
                    break;
                }
            }
        }

        // If no idle vehicle was found - make one and store it
        if ( vehicle == null || pool.size() < minSize ) {
            // While the pool holds fewer than minSize entries, a fresh vehicle is built even if an
            // idle one was found. TRUCK_TRAILER with minSize 5, for example, builds on each of its
            // first five calls. poolP may still have moved to the idle entry the scan found.
            vehicle = createVehicle(model);
            pool.add(vehicle);
        }

        // Null when buildVehicle returned null, e.g. a pedestrian while Session.showBuses is
        // false.
        return vehicle;
    }

    /**
     * Remove all elements of the pool
     */
    public void clearPool() {
        // Also resets the scan index, so the next scan begins at index 1 modulo the new pool size.
        pool.clear();
        poolP = 0;
    }

    public int getId() {
        return mId;
    }

    /**
     * Should this Vehicle Type be selectable from the menu - or can however only be used by
     * special routing
     */
    public boolean isSpecialRouted() {
        // Overridden only by SERVICE_VEHICLES in this enum.
        return false;
    }

    /**
     * Overridden only by PEDESTRAIN.
     */
    public boolean isCompatibleWith(VehicleFactory$Type type) {
        return true;
    }

    /**
     * PEDESTRAIN and BIKE override this to return false.
     */
    public boolean isVehicle() {
        return true;
    }
    
    /**
     * Default implementation. Can be overridden by special types
     */
    Vehicle spawnFromPool(Route edges, LevelContext model) {
        // Base spawn path for every constant that does not override it; forwarding types end up
        // here on the constant they forward to.
        Vehicle vehicle = obtainVehicle(model);

        // A null vehicle is passed back to the caller without a route.
        if ( vehicle != null ) {
            vehicle.setRoute(edges);
        }

        return vehicle;
    }
    
    /**
     * Each constant must supply this. Most forwarding types return null here, since their
     * spawnFromPool never reaches obtainVehicle.
     */
    abstract Vehicle buildVehicle(LevelContext model);
    
    /**
     * Returns null for CAR_TRAILER, LIGHT_BOX_TRUCK, LARGE_MINIBUS and the four themes; every
     * other constant gives an Assets icon, using defaultIcon where it has none of its own.
     */
    public abstract TextureRegion getIcon();
}// Enum
