/*
 * Contract for a lock that a RoadAgent can take, try, release or force-release, with state
 * queries.
 */
package se.nornevan.software.trafficbuilder.model.pathing;

public interface Lockable {

   public boolean isOccupied();

   public boolean isLocked();
   
   public boolean isSet();
   
   public void lock(RoadAgent user);
   
   public void unlock(RoadAgent user);

   public boolean tryLock(RoadAgent user);
   
   public void forceUnlock(RoadAgent user);

   /**
    * Reports not paused unless an implementation overrides this.
    */
   public default boolean isPaused() {
      return false;
   }
}
