package se.nornevan.software.trafficbuilder.model.pathing;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a switch reference together with the generation it had when set
 */
public class SwitchHolder{

   // the held switch
   private RoadAgent trackSwitch;
   
   // the switch generation when it was set
   private int switchId;

   // if required that the switch be not finished
   private boolean requireIdle;
   
   private static List pool = new ArrayList();

   /**
    * Clear the stored reference
    */
   public void clear() {
      // Only the reference is cleared, but isValid then returns false before the other fields are
      // read.
      trackSwitch = null;
   }
   
   /**
    * @return the contained switch
    */
   public RoadAgent getTrackSwitch(){
      return trackSwitch;
   }

   public RoadAgent getAgent(){
      return trackSwitch;
   }

   public boolean isAgentValid(){
      return isValid();
   }

   /**
    * @return true if the held switch is still valid
    */
   public boolean isValid(){

      // no switch
      if (trackSwitch == null) {
         return false;
      }
      
      // the switch's generation changed
      if (switchId != trackSwitch.getGeneration()) {
         // Any change in generation since setting invalidates the holder, even for the same
         // object.
         return false;
      }
      
      // did now leave a terminated path?
      if (trackSwitch.isRouteEnded()) {
         return false;
      }
      
      // in use
      if (requireIdle) {
         // With requireIdle set, the holder is valid only while the switch is unfinished.
         return !trackSwitch.isFinished();
      }
      else {
         return true;
      }

   }

   /**
    * Set the contained switch
    * @param trackSwitch the switch to set, can be null
    */
   public void setTrackSwitch(RoadAgent trackSwitch){
      // The plain setter never requires idle.
      setTrackSwitchFlagged(trackSwitch, false);
   }

   /**
    * Set the contained switch
    * @param trackSwitch the switch to set, can be null
    * @param requireIdle, true if the switch must not be finished to be still valid
    */
   public void setTrackSwitchFlagged(RoadAgent trackSwitch, boolean requireIdle){
      this.trackSwitch = trackSwitch;
      
      // A null switch leaves the previous generation stored, but isValid rejects null before
      // comparing it.
      if (trackSwitch != null) {
         this.switchId = trackSwitch.getGeneration();
      }
      
      this.requireIdle = requireIdle;
   }

}
