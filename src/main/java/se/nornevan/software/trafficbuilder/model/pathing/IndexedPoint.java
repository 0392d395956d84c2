/*
 * Pairs a mutable int index with one PathNode reference, index 0 and node null until the setters
 * run.
 */
package se.nornevan.software.trafficbuilder.model.pathing;

import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

public class IndexedPoint{

   private int index;
   private PathNode point;

   public PathNode getPoint(){
      return point;
   }

   /**
    * Like the other node getters here, returns the same stored point, so they can be used
    * interchangeably.
    */
   public PathNode getNode(){
      return point;
   }

   public PathNode getTarget(){
      return point;
   }

   public PathNode getLink(){
      return point;
   }

   public PathNode getConnections(){
      return point;
   }
   
   public int getIndex(){
      return index;
   }

   public void setPoint(PathNode point){
      this.point = point;
   }

   public void setIndex(int index){
      this.index = index;
   }
   
}
