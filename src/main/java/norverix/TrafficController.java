/*
 * Drives a weather effect from a sky clock. Each tick advances the clock, and once half a second
 * has built up, the exact hour is turned into an effect scale and strength and applied.
 */
package norverix;

import se.nornevan.software.trafficbuilder.model.environment.Sky;
import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;

public class TrafficController {

   private final WeatherEffect environment;
   private final Sky clock;
   private float elapsedTime = 0f;
   int minValue = 6;
   int maxValue = 18;

   public TrafficController(WeatherEffect environment, Sky clock) {
      this.environment = environment;
      this.clock = clock;
      environment.setScale(3f);
      environment.increment();
   }

   /**
    * Strength by hour is 0.2 from 7 to 17 and 0.12 at night, with one-hour linear ramps that dip
    * to 0 at 6 and at 18; for example, hour 17.5 gives 0.2 * (1 - 0.5) = 0.1.
    */
   private float computeStep(float value) {
      if (value > maxValue + 1) {
         return .12f;
      } else if (value > maxValue) {// interpolate nightly intensity
         return (.12f * (value - maxValue)) / 1f;
      } else if (value > maxValue - 1) {// interpolate dusk intensity
         return (.2f * (1f - (value - (maxValue - 1)) / 1f));
      } else if (value > minValue + 1) {// daylight
         return .2f;
      } else if (value > minValue) {// interpolate intensity
         return (.2f * (value - minValue)) / 1f;
      } else if (value > minValue - 1) {// interpolate decreasing intensity
         return (.12f * (1f - (value - (minValue - 1)) / 1f));
      }
      return .12f;// base night intensity
   }

   /**
    * Night hours are shifted by 12 into the 6 to 18 span and then mapped linearly: hour 20 becomes
    * 8, giving -5.5 + 2 * 11 / 12 ≈ -3.67, and hour 12 gives 0.
    */
   private float computeOffset(float value) {

      // rescale to lie between 6 and 18
      value = value >= maxValue ? (value - 12) : (value <= minValue ? (value + 12) : value);

      // map onto the range -5.5 to 5.5
      float result = -5.5f + (value - minValue) * 11f / (maxValue - minValue);

      return result;
   }

   public void update() {

      // Clearing the accumulator here restarts the half-second wait, and that includes calls from
      // reset and refresh.
      elapsedTime = 0f;
      float time = clock.getExactHour();
      float localTime = computeOffset(time);
      float intensity = computeStep(time);

      environment.setScale(localTime);
      environment.setStrength(intensity);
      environment.increment();
   }


   public void tick(float delta) {

      clock.update(delta);

      elapsedTime += delta;

      // Ticks below the threshold still advance the clock; only the effect update waits.
      if (elapsedTime >= 0.5f) {
         update();
      }
   }

   // The names the model's callers use: update(delta) ticks, reset and refresh apply the hour now.
   public void update(float delta) {
      tick(delta);
   }

   public void reset() {
      update();
   }

   public void refresh() {
      update();
   }

}
