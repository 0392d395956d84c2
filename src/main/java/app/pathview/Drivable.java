package app.pathview;

import com.badlogic.gdx.math.Vector2;

/**
 * A node that a path can be drawn through and that shows a signal.
 */
public interface Drivable {

  /**
   * PathRenderer clears a node by passing false here and false, null, null, null, false to
   * setPath.
   */
  void setSignal(boolean on, boolean state);

  float getAngle();

  void setPath(boolean highlight, Vector2 source, Vector2 destination, Drivable target, boolean reversed);

  boolean isWaiting();
}
