package se.nornevan.software.trafficbuilder.model.pathing;

import app.trafficlight.MapEntity;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

/**
 * A point offset from a parent path node
 */
public class ParentOffsetVector extends MapEntity{

   /*
    * the parent point and the side of the parent this point is on
    */
   private final PathNode mParent;
   private final boolean mLeft;

   /*
    * the saved normal, scaled when offsetting from the parent
    */
   private float mNormalX, mNormalY;

   /**
    * Store the current coordinates as the normal
    */
   public void saveNormal(){
      // Place this point at the normal vector first. For example, parent (10,5), normal (0,1) and
      // distance 2 give (10,7).
      mNormalX = x;
      mNormalY = y;
   }
   
   /**
    * @return the parent node
    */
   public PathNode getParent(){
      return mParent;
   }

   /**
    * @return true if this point is on the left side of the parent
    */
   public boolean isLeft(){
      return mLeft;
   }
   
   
   /**
    * Place this point at the parent moved along the saved normal
    * 
    * @param mDistance the factor applied to the normal
    */
   public void offsetFromParent(float mDistance){
      
      set(mParent).add(mNormalX * mDistance, mNormalY * mDistance);
   }
   
   /**
    * Layer acceptance follows the parent, so this point never differs from it.
    */
   @Override
   public boolean acceptsLayer(int layer){
      // use the parent layer setting
      return getParent().acceptsLayer(layer);
   }

   /**
    * Resetting does nothing, so the parent, side and saved normal survive.
    */
   @Override
   public void reset(){
   }

   /**
    * Constructor
    * 
    * @param parent
    * @param isLeft     true if this point is on the left side of the parent
    */
   public ParentOffsetVector(PathNode parent, boolean isLeft){
      // Parent and side are final and fixed for the point's lifetime.
      this.mParent = parent;
      this.mLeft = isLeft;
   }
}
