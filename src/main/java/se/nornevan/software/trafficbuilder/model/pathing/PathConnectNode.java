/*
 * A connection point on the left or right side of a parent path node. Its position is rebuilt from
 * the parent's position plus a stored offset scaled by a factor, and type matching is delegated to
 * the parent.
 */
package se.nornevan.software.trafficbuilder.model.pathing;

import se.nornevan.software.trafficbuilder.model.logic.EditorVector2;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

/**
 * Connection point on the left or right side of a parent path node.
 */
public class PathConnectNode extends EditorVector2 {

   private final PathNode mParent;
   private final boolean mLeft;

   private float        mNormalX;
   private float        mNormalY;

   public PathConnectNode(final PathNode parent, final boolean left) {
      mParent = parent;
      mLeft = left;
   }

   public void storeNormal() {
      mNormalX = x;
      mNormalY = y;
   }

   /**
    * Needs storeNormal first. For example, with the parent at (10, 5), a stored (2, 0) and a
    * factor of 3, the point moves to (16, 5).
    */
   public void scaleFromNormal(float factor) {
      copyFrom(mParent).offset(mNormalX * factor, mNormalY * factor);
   }

   @Override
   public void updateBounds() {}

   public boolean isLeft() {
      return mLeft;
   }

   public PathNode getParent() {
      return mParent;
   }

   @Override
   public boolean matchesType(int connectType) {
      return getParent().matchesType(connectType);
   }
}
