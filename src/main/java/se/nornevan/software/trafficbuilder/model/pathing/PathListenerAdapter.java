package se.nornevan.software.trafficbuilder.model.pathing;

/**
 * A Lockable that by default reports nothing set and stops no agent. Events override the node
 * callbacks they need: onEnter/onArrived/onCleared when an agent reaches the node (lock),
 * onStopped when it stands in front of it (unlock), onPass/onExited when it passes it
 * (forceUnlock), and isAllowed to hold agents back at the node (tryLock).
 */
public class PathListenerAdapter implements Lockable {

   public void onEnter(RoadAgent agent) {
   }

   public void onArrived(RoadAgent agent) {
   }

   public void onCleared(RoadAgent agent) {
   }

   public void onStopped(RoadAgent agent) {
   }

   public void onPass(RoadAgent agent) {
   }

   public void onExited(RoadAgent agent) {
   }

   public boolean isAllowed(RoadAgent agent) {
      return shouldStop(agent);
   }

   public boolean shouldStop(RoadAgent agent) {
      return false;
   }

   @Override
   public boolean isOccupied() {
      return false;
   }

   @Override
   public boolean isLocked() {
      return false;
   }

   @Override
   public boolean isSet() {
      return false;
   }

   @Override
   public void lock(RoadAgent user) {
      onEnter(user);
      onArrived(user);
      onCleared(user);
   }

   @Override
   public void unlock(RoadAgent user) {
      onStopped(user);
   }

   @Override
   public boolean tryLock(RoadAgent user) {
      return isAllowed(user);
   }

   @Override
   public void forceUnlock(RoadAgent user) {
      onPass(user);
      onExited(user);
   }
}
