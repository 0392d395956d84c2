package se.nornevan.software.trafficbuilder.model.pathing;

/**
 * The class that collects the search node details during a path search.
 */
public class SearchNode {

   /*
    * the path search node cost state
    */
   protected float bestCost, bestDistance, altCost, altDistance;

   /*
    * the node states
    */
   protected int previousState, previousPendingState, state = 0, pendingState = 0;

   /*
    * the source belonging to the best cost
    */
   protected Object source = null;

   /*
    * no negatives allowed
    */
   protected void clampBestCost() {
      if (bestCost < 0) {
         bestCost = 0;
      }
   }

   /**
    * @return the current state
    */
   protected int getState() {
      return state;
   }

   /**
    * @return true if the state is 6
    */
   public boolean isDone() {
      return state == 6;
   }

   /**
    * @return true if the state is 2
    */
   public boolean isOpen() {
      return state == 2;
   }

   /**
    * @return true if the state is 2 or 3
    */
   public boolean isActive() {
      return state == 2 || state == 3;
   }

   /**
    * Keep the current states as the previous ones and reset states and costs
    */
   protected void advance() {
      // The current states must be copied before they are cleared, or the previous states would
      // always read 0.
      previousPendingState = pendingState;
      previousState = state;
      pendingState = 0;
      state = 0;
      // MAX_VALUE makes any finite cost passed to relax win the first comparison.
      bestCost = Float.MAX_VALUE;
      bestDistance = Float.MAX_VALUE;
      altCost = Float.MAX_VALUE;
      altDistance = Float.MAX_VALUE;
   }

   /**
    * @return true if the cost is better than the best cost so far
    */
   protected boolean relax(int newState, float cost, float distance, Object oldSource) {

      // state 4 also tracks its own lowest cost
      if (newState == 4) {
         // The alternate cost is tracked even when the best cost is not beaten, and it never
         // changes state or source.
         if (cost < altCost) {
            altCost = cost;
            altDistance = distance;
         }
      }

      // Strict less-than means an equal cost keeps the earlier source and state.
      if (cost < bestCost) {
         bestCost = cost;
         bestDistance = distance;
         state = newState;
         source = oldSource;
         return true;
      }

      return false;
   }

}
