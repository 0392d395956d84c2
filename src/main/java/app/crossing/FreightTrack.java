/*
 * Builds a freight train as an articulated vehicle with a random number of cars. The constructor
 * picks one style case for the whole train, fills a trailer array with cars of that case, closes
 * it with a TrailerEnd, and hands the array to the base class through setSegments.
 */
package app.crossing;

import app.ui.anim.Binding;
import app.assets.GameAssets;
import app.game.GameMath;
import app.vehicle.ArticulatedVehicle;

import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;

public class FreightTrack extends ArticulatedVehicle implements TrainActor {

    public FreightTrack(VehicleSpawner.VehicleType displayType, WeatherEffect effects, Binding it) {
        super(displayType, GameAssets.getInstance().vehicleStyle90, effects, it);

        // Math.random() is below 1, so the count is 5, 6 or 7; the last slot always holds the
        // TrailerEnd, which leaves 4 to 6 styled cars.
        int segmentCount = 5 + (int) (Math.random() * 3);
        Trailer[] trailers = new Trailer[segmentCount];

        // Drawn once before the loop, so every car in one train falls in the same switch case.
        int rand = (int) (GameMath.randomFloat() * 4f) + 1;

        for (int i = 0; i < segmentCount; i++) {

            if (i == segmentCount - 1) {
                trailers[i] = new TrailerEnd(0);
            } else {
                switch (rand) {
                    case 4:
                        // Only this case varies car by car: a draw above 0.8 gives vehicleStyle91
                        // and any other gives vehicleStyle96, so roughly one car in five uses
                        // style 91.
                        float varCar = GameMath.randomFloat();

                        if (varCar > 0.8f) {
                            trailers[i] = new Trailer(GameAssets.getInstance().vehicleStyle91, effects);
                        } else {
                            trailers[i] = new Trailer(GameAssets.getInstance().vehicleStyle96, effects);
                        }
                        break;
                    case 3:
                        trailers[i] = new Trailer(GameAssets.getInstance().vehicleStyle95, effects);

                        break;
                    case 2:
                        trailers[i] = new Trailer(GameAssets.getInstance().vehicleStyle92, effects);

                        break;
                    case 1:
                        trailers[i] = new Trailer(GameAssets.getInstance().vehicleStyle91, effects);

                        break;
                }
            }
        }

        // The array is complete here, with every slot filled, before the base class takes it.
        super.setSegments(trailers);
        scale = 0f;
    }
}
