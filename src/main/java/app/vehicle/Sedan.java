package app.vehicle;

import app.assets.Junction;
import app.ui.anim.Binding;
import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;

/**
 * A plain car.
 */
public class Sedan extends ExhaustVehicle implements TruckActor {

   /**
    * The TruckActor type it implements is the only thing that sets it apart from ExhaustVehicle.
    */
   public Sedan(final VehicleSpawner.VehicleType definition,
                final Junction junction,
                final WeatherEffect weather,
                final Binding binding) {
      super(definition, junction, weather, binding);
   }
}
