/*
 * Creates simulation vehicles for a level. Each request first advances a fixed set of shared
 * spawners to the level clock, then hands off to the chosen VehicleFactory$Type, which reuses or
 * builds the vehicle. The spawners are static and are referenced by the type constants when they
 * build vehicles, so their state is shared by every factory instance, as are the per-type pools
 * this class can clear. The class also offers lookup of types by id, a fixed list of selectable
 * types, and random picks among the car and small textures.
 */
package se.nornevan.software.trafficbuilder.model.pathing;

import se.nornevan.software.trafficbuilder.model.LevelContext;
import se.nornevan.software.trafficbuilder.model.pathing.spawn.VehicleSpawner;
import se.nornevan.software.trafficbuilder.model.pathing.spawn.timing.SpawnLimit;
import se.nornevan.software.trafficbuilder.model.pathing.spawn.timing.FixedTiming;
import se.nornevan.software.trafficbuilder.model.pathing.spawn.timing.SpawnTiming;
import se.nornevan.software.trafficbuilder.model.pathing.spawn.timing.RoadsideTiming;
import se.nornevan.software.trafficbuilder.model.pathing.spawn.timing.TrainTiming;
import se.nornevan.software.trafficbuilder.model.pathing.spawn.timing.TrailerTiming;
import se.nornevan.software.trafficbuilder.model.pathing.spawn.placement.SpawnRoute;
import se.nornevan.software.trafficbuilder.model.pathing.spawn.placement.SpawnRange;
import se.nornevan.software.trafficbuilder.model.pathing.spawn.placement.SpawnArea;
import se.nornevan.software.trafficbuilder.model.pathing.spawn.placement.RoadsideRoute;
import se.nornevan.software.trafficbuilder.model.pathing.spawn.placement.TrackRoute;
import se.nornevan.software.trafficbuilder.model.pathing.spawn.placement.TrainRoute;
import se.nornevan.software.trafficbuilder.model.pathing.spawn.placement.TrailerRoute;
import se.nornevan.software.trafficbuilder.model.pathing.route.Route;
import se.nornevan.software.trafficbuilder.view.graphics.assets.Assets;
import se.nornevan.software.trafficbuilder.view.graphics.assets.VehicleTexture;
import se.nornevan.software.trafficbuilder.MathUtil;

public class VehicleFactory {

    /** Various spawners the vehicle could use */
    final static VehicleSpawner carSpawnerNorth = new VehicleSpawner(new SpawnRange((float) MathUtil.offset(-5.0), (float) MathUtil.offset(5.0)), new SpawnLimit(7), true);
    /**
     * The three car spawners differ only in the range passed to MathUtil.offset and the limit:
     * north -5 to 5 with limit 7, south 0 to 10 with limit 9, west -10 to 0 with limit 5.
     */
    final static VehicleSpawner carSpawnerSouth = new VehicleSpawner(new SpawnRange((float) MathUtil.offset(0.0), (float) MathUtil.offset(10.0)), new SpawnLimit(9), true);
    final static VehicleSpawner carSpawnerWest = new VehicleSpawner(new SpawnRange((float) MathUtil.offset(-10.0), (float) MathUtil.offset(0.0)), new SpawnLimit(5), true);
    /**
     * The pedestrian spawner is the only one built with false as its last argument.
     */
    final static VehicleSpawner pedestrianSpawner = new VehicleSpawner(new RoadsideRoute(), new RoadsideTiming(), false);
    final static VehicleSpawner trailerSpawner = new VehicleSpawner(new TrailerRoute(), new TrailerTiming(), true);
    final static VehicleSpawner emergencySpawner = new VehicleSpawner(new SpawnArea(), new SpawnTiming(), true);
    final static VehicleSpawner bikeSpawner = new VehicleSpawner(new SpawnRoute(), new FixedTiming(), true);
    /**
     * The sweeper uses track placement with the same SpawnLimit(7) as the north car spawner.
     */
    final static VehicleSpawner sweeperSpawner = new VehicleSpawner(new TrackRoute(), new SpawnLimit(7), true);
    final static VehicleSpawner trainSpawner = new VehicleSpawner(new TrainRoute(), new TrainTiming(), true);

    /** Keeps all the spawners to update them before each spawn */
    private final static VehicleSpawner[] allSpawners = {
        carSpawnerNorth,
        carSpawnerSouth,
        carSpawnerWest,
        pedestrianSpawner,
        trailerSpawner,
        emergencySpawner,
        bikeSpawner,
        sweeperSpawner,
        trainSpawner,
    };

    /**
     * Set by the constructor and cleared by dispose. spawnVehicle must not be called after
     * dispose, since it reads the clock through this field.
     */
    private LevelContext model;

    public VehicleFactory(LevelContext model) {
        this.model = model;
    }

    /**
     * Every spawn, whatever its type, advances all nine spawners to the current clock time before
     * the type picks a vehicle. Spawners are thus kept current even for types that do not use
     * them.
     */
    public Vehicle spawnVehicle(VehicleFactory$Type type, Route edges) {
        // Before we make a new car we do update on the spawners
        for ( int i=0;i<allSpawners.length;i++ ){
            allSpawners[i].update(model.getClock().getTime());
        }

        // May return null, for instance when a service or emergency roll spawns nothing.
        return type.spawnFromPool(edges, model);
    }

    /**
     * Linear search in declaration order that returns the first match or null. Several types share
     * -1, so findTypeById(-1) returns CAR, the first of them.
     */
    public static VehicleFactory$Type findTypeById(int id) {
        for ( int i=0;i<VehicleFactory$Type.VALUES.length;i++ ){
            if ( VehicleFactory$Type.VALUES[i].getId() == id ) return VehicleFactory$Type.VALUES[i];
        }

        return null;
    }

    public static VehicleFactory$Type[] getAllTypes() {
        // Builds a new array on each call, so callers may change it freely. It holds these eight
        // types in this order, all with ids other than -1.
        return new VehicleFactory$Type[]{
                VehicleFactory$Type.NORMAL_TRAFFIC,
                VehicleFactory$Type.TRUCK,
                VehicleFactory$Type.BUS,
                VehicleFactory$Type.TRAM,
                VehicleFactory$Type.PEDESTRAIN,
                VehicleFactory$Type.BIKE,
                VehicleFactory$Type.COMMUTER_TRAIN,
                VehicleFactory$Type.FREIGHT_TRAIN,
        };
    }

    /**
     * Pools live in the enum constants, so this empties them for every factory, not just this one.
     */
    public void clearPools() {
        for ( int i=0;i<VehicleFactory$Type.VALUES.length;i++ ){
            VehicleFactory$Type.VALUES[i].clearPool();
        }
    }

    public void dispose() {
        // Pools are cleared before the model reference is dropped.
        clearPools();
        model = null;
    }

    /**
     * Return a random texture for a (generic) car.
     *
     * @return a texture
     */
    public static VehicleTexture randomCarTexture() {
        VehicleTexture vTex = null;

        // Same 1-to-28 mapping as CAR.buildVehicle, but returning only the texture. A random value
        // of 0.999 gives (int)27.97 + 1 = 28.
        int texNum = (int) (MathUtil.random() * 28) + 1;

        switch ( texNum ) {
            case 1: vTex = Assets.getInstance().carTexture1; break;
            case 2: vTex = Assets.getInstance().carTexture2; break;
            case 3: vTex = Assets.getInstance().carTexture3; break;
            case 4: vTex = Assets.getInstance().carTexture4; break;
            case 5: vTex = Assets.getInstance().carTexture5; break;
            case 6: vTex = Assets.getInstance().carTexture6; break;
            case 7: vTex = Assets.getInstance().carTexture7; break;
            case 8: vTex = Assets.getInstance().carTexture8; break;
            case 9: vTex = Assets.getInstance().carTexture9; break;
            case 10: vTex = Assets.getInstance().carTexture10; break;
            case 11: vTex = Assets.getInstance().carTexture11; break;
            case 12: vTex = Assets.getInstance().carTexture12; break;
            case 13: vTex = Assets.getInstance().carTexture13; break;
            case 14: vTex = Assets.getInstance().carTexture14; break;
            case 15: vTex = Assets.getInstance().carTexture15; break;
            case 16: vTex = Assets.getInstance().carTexture16; break;
            case 17: vTex = Assets.getInstance().carTexture17; break;
            case 18: vTex = Assets.getInstance().carTexture18; break;
            case 19: vTex = Assets.getInstance().carTexture19; break;
            case 20: vTex = Assets.getInstance().carTexture20; break;
            case 21: vTex = Assets.getInstance().carTexture21; break;
            case 22: vTex = Assets.getInstance().carTexture22; break;
            case 23: vTex = Assets.getInstance().carTexture23; break;
            case 24: vTex = Assets.getInstance().carTexture24; break;
            case 25: vTex = Assets.getInstance().carTexture25; break;
            case 26: vTex = Assets.getInstance().carTexture26; break;
            case 27: vTex = Assets.getInstance().carTexture27; break;
            case 28: vTex = Assets.getInstance().carTexture28; break;
        }

        return vTex;
    }

    public static VehicleTexture randomSmallTexture() {
        VehicleTexture vTex = null;

        // For a [0,1) draw the three small textures are equally likely; any other value leaves
        // vTex null.
        int texNum = (int) (MathUtil.random() * 3) + 1;

        switch ( texNum ) {
            case 1: vTex = Assets.getInstance().smallTexture1; break;
            case 2: vTex = Assets.getInstance().smallTexture2; break;
            case 3: vTex = Assets.getInstance().smallTexture3; break;
        }

        return vTex;
    }
}
