package se.nornevan.software.trafficbuilder.model.pathing;

import app.pool.Effectable;
import app.pool.ObjectPool;
import se.nornevan.software.trafficbuilder.GameSettings;

/**
 * Operates a switch over time
 */
public class SwitchActuator implements Effectable {

   /*
    * the total switch operation time
    */
   private static final float MAX_PROGRESS = GameSettings.maxZoom;

   /*
    * the progress from which the switch starts toggling
    */
   private static final float MIN_TOGGLE_PROGRESS =  MAX_PROGRESS - 1.5f;

   /*
    * the switch's operation progress;
    */
   private float amount;

   /*
    * the switch this is operating
    */
   private RoadAgent trackSwitch;

   /*
    * the switch flutter timer
    */
   private float toggleTimer;

   /*
    * the pool set through setPool
    */
   private ObjectPool listener;

   @Override
   public void setPool(ObjectPool listener) {
      this.listener = listener;
      // Progress and flutter timer restart at zero whenever the actuator is pooled; the switch
      // reference is kept.
      amount = 0;
      toggleTimer = 0;
   }

   /**
    * @return the switch currently in operation
    */
   public RoadAgent getSwitch() {
      return trackSwitch;
   }

   /**
    * @return the current operation progress from 0 - 1
    */
   public float getProgress(){
      // If MAX_PROGRESS were 3, an amount of 1.5 would give 0.5; the clamp in update keeps this at
      // or below 1.
      return amount / MAX_PROGRESS;
   }

   /**
    * @return true if complete
    */
   public boolean isComplete(){
      return amount >= MAX_PROGRESS;
   }

   /**
    * Set the switch whose state will be operated
    */
   public void setSwitch(RoadAgent trackSwitch){
      this.trackSwitch = trackSwitch;
   }

   /**
    * Update the switch operation state
    * @param delta the elapsed time
    */
   public void update(float delta){
      amount += delta;
      // The final step clamps and returns without toggling, so the switch keeps whatever state the
      // last flip left.
      if (amount >= MAX_PROGRESS) {
         amount = MAX_PROGRESS;
         return;
      }
      else if (amount >= MIN_TOGGLE_PROGRESS){
         toggleTimer += delta;
         // Flips at most once per update, and time beyond 0.1 is dropped when the timer resets.
         if (toggleTimer >= 0.1f){
            toggleTimer = 0f;
            // setSwitch must have been called before progress reaches the toggle window.
            trackSwitch.setEnabled(!trackSwitch.isEnabled());
         }
      }
   }
}
