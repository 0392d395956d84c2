package se.nornevan.software.trafficbuilder.model.pathing;

import app.pool.Effectable;
import app.pool.ObjectPool;

/**
 * A road segment together with its costs
 */
public class NodeCostEntry implements Effectable {

   /**
    * the scored entry
    */
   RoadSegment node;

   /**
    * the costs
    */
   float startCost, goalCost, totalCost;

   /*
    * the pool set through setPool
    */
   private ObjectPool callback;

   /**
    * Only stores the pool; node and costs keep their old values until setState.
    */
   @Override
   public void setPool(ObjectPool callback) {
      this.callback = callback;
   }

   /**
    * Set the entry's node and costs
    */
   public void setState(RoadSegment node, float startCost, float goalCost, float totalCost) {
      // All four fields are overwritten, so a reused entry keeps nothing from its last use.
      this.startCost = startCost;
      this.node = node;
      this.goalCost = goalCost;
      this.totalCost = totalCost;
   }

}
