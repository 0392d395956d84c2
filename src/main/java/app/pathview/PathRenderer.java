package app.pathview;

import app.assets.GameAssets;
import app.ingame.MeshDrawer;
import app.roads.util.NodeWalker;
import app.traffic.DrawContext;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import se.nornevan.software.trafficbuilder.model.pathing.base.IndexedFlags;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

/**
 * Draws the path through a chain of nodes and keeps the signals of those
 * nodes in step with it.
 */
public class PathRenderer {

  /**
   * Scratch vectors shared by every renderer. Each phase-0 connection overwrites them before
   * handing them to setPath.
   */
  private final static Vector2 tmpStart = new Vector2();
  private final static Vector2 tmpEnd = new Vector2();

  private final PathNode node;

  private float[] lineVertices;
  private float[] arrowVertices;

  private boolean highlighted;
  private boolean active;
  private boolean reverse;
  private boolean hovered;
  private Drivable target;

  private float angle;
  private Vector2 endpoint = new Vector2();

  private final NodeWalker walker = new NodeWalker();

  public PathRenderer(PathNode node) {
    this.node = node;
  }

  private void drawLine(Vector2 start, Vector2 end) {
    // Allocated on first use and reused afterwards. getLineVertices returns null until a line has
    // been drawn.
    if (this.lineVertices == null) this.lineVertices = MeshDrawer.newBatchBuffer();

    MeshDrawer.fillLine(
        Color.WHITE,
        start.x, start.y, end.x, end.y,
        2.0f,
        GameAssets.getInstance().lineRegion,
        this.lineVertices);
  }

  private void updateArrowHead(boolean reverse) {
    computeEndpoint(node, reverse, this.endpoint);

    // Same rotation as computeEndpoint, so the arrow runs from the endpoint back to the node
    // centre.
    this.angle = reverse ? ((Drivable) node).getAngle() + 180 : ((Drivable) node).getAngle();

    if (this.arrowVertices == null) this.arrowVertices = MeshDrawer.newBatchBuffer();

    MeshDrawer.fillLine(
        Color.WHITE,
        endpoint.x, endpoint.y, node.x, node.y,
        2.0f,
        GameAssets.getInstance().arrowRegion,
        this.arrowVertices);
  }

  /**
   * Nodes without IndexedFlags count as 3. Phase 1 never indexes a node that counts as 3, so its
   * IndexedFlags casts are only reached for nodes that have the interface.
   */
  private int getLaneCount(PathNode node) {
    return node instanceof IndexedFlags
        ? ((IndexedFlags)node).getIndex()
        : 3;
  }

  /**
   * Computes the point at the edge of the node's segment in the given
   * direction. Leaves out untouched when the node has no segment.
   *
   * @param node the node to compute for.
   * @param reverse true to point the other way.
   * @param out target for the computation.
   */
  private void computeEndpoint(PathNode node, boolean reverse, Vector2 out) {
    final PathElement segment = node.resolveSegment();
    if (segment == null) return;

    // The endpoint sits at half the segment width when another PathNode follows in that direction,
    // and slightly past the edge otherwise. For a width of 40 that is 20 or 22 units from the
    // node.
    float factor = (reverse && node.getPrevious() instanceof PathNode) || (!reverse && node.getNext() instanceof PathNode)
        ? 0.50f
        : 0.55f;

    out.set(segment.getWidth()*factor, 0);
    // The angle is in degrees. Reversed points are turned 180 degrees to the other side of the
    // node.
    out.rotate(reverse ? ((Drivable)node).getAngle() + 180 : ((Drivable)node).getAngle());
    out.add(node);
  }

  /**
   * Connects the start node with the end node. When neither flag is set,
   * the start node leads on into a drivable node and the end node has no
   * drivable node before it, the two are swapped.
   *
   * @param start the first node.
   * @param end the last node.
   * @param up direction flag of the start node.
   * @param down direction flag of the end node.
   * @param count the number of nodes walked between start and end.
   * @param phase 0: set the path and the signals. 1: update indexed flags.
   *              Other: set the signals only.
   */
  private void drawConnection(PathNode start, PathNode end, boolean up, boolean down, int count, int phase) {
    if (up || !(start.getNext() instanceof Drivable) || down || end.getPrevious() instanceof Drivable) {
      drawConnectionStep(start, end, up, down, count, phase);
    }
    else {
      // When swapped, the flags are exchanged and inverted so each one still describes its own
      // node.
      drawConnectionStep(end, start, !down, !up, count, phase);
    }
  }

  /**
   * Does the actual work of drawing a connection between nodes.
   *
   * @param start see drawConnection
   * @param end see drawConnection
   * @param up see drawConnection
   * @param down see drawConnection
   * @param count see drawConnection
   * @param phase see drawConnection
   */
  private void drawConnectionStep(PathNode start, PathNode end, boolean up, boolean down, int count, int phase) {
    if (phase == 0) {
      // Short connections end at the end node itself.
      Vector2 sourcePoint = tmpStart;
      Vector2 targetPoint = tmpEnd;

      // If a node has no segment, the point keeps whatever the previous connection left in it.
      computeEndpoint(start, up, sourcePoint);
      if (count >= 3)
        computeEndpoint(end, !down, targetPoint);
      else
        targetPoint.set(end);

      ((Drivable) start).setPath(true, sourcePoint, targetPoint, (Drivable) end, !up);
    }

    // Not an else-if. Phase 0 also falls into the signal branch below after setting the path.
    if (phase == 1) {
      // update indexed flags.
      if (start instanceof IndexedFlags && getLaneCount(start) != 3) {
        // This runs before setIndexed because updateSignal leaves indexed nodes alone. Afterwards,
        // later signal updates no longer touch this node.
        updateSignal(start, up);
        ((IndexedFlags) start).setIndexed(true);
      }

      // The end node is only indexed when the start counts as 3 or the chain has at least 3 nodes.
      if (getLaneCount(start) == 3 || count >= 3) {
        if (getLaneCount(end) != 3) {
          updateSignal(end, !down);
          ((IndexedFlags) end).setIndexed(true);
        }
      }
    }
    else {
      // set the signals at both ends.
      updateSignal(start, up);

      if (count >= 3) {
        // The end signal is only set for runs of 3 or more. Shorter runs keep the state resetNode
        // gave them.
        updateSignal(end, !down);
      }
    }
  }

  /**
   * Same as drawConnection, but swaps start and end when up is set.
   *
   * @param start see drawConnection
   * @param end see drawConnection
   * @param up see drawConnection
   * @param down see drawConnection
   * @param count see drawConnection
   * @param phase see drawConnection
   */
  private void drawReversedConnection(PathNode start, PathNode end, boolean up, boolean down, int count, int phase) {
    // A set up flag walks the connection from the other end, with both flags exchanged and
    // inverted.
    if (up) {
      drawConnection(end, start, !down, !up, count, phase);
    }
    else {
      drawConnection(start, end, up, down, count, phase);
    }
  }

  /**
   * This must run on every node of the chain before connections are drawn, because updateSignal
   * reads the indexed flag set here. Clearing comes first so indexes 1 and 2 end with their fixed
   * signal on.
   */
  private void resetNode(PathNode node) {
    Drivable element = (Drivable)node;
    element.setPath(false, null, null, null, false);
    element.setSignal(false, false);

    // Indexed nodes get their fixed signal back.
    if (node instanceof IndexedFlags) {
      if (((IndexedFlags) node).getIndex() == 1) {
        element.setSignal(true, true);
        ((IndexedFlags) node).setIndexed(true);
      }
      else if (((IndexedFlags) node).getIndex() == 2) {
        element.setSignal(true, false);
        ((IndexedFlags) node).setIndexed(true);
      }
      else {
        ((IndexedFlags) node).setIndexed(false);
      }
    }
  }

  private void updateSignal(PathNode node, boolean active) {
    // Indexed nodes keep their fixed signal; all other nodes take the new state.
    if (node instanceof IndexedFlags == false || !((IndexedFlags) node).isIndexed())
      ((Drivable) node).setSignal(true, active);
  }

  public void drawBackground(DrawContext ctx, int trackWidth) {
    final TextureRegion round = GameAssets.getInstance().lineRegion;

    MeshDrawer.drawVerticesShifted(ctx.getBatch(), 0, -trackWidth, getLineVertices(), round);
  }

  public void draw(DrawContext ctx, int trackWidth) {

    // The same walk runs twice: left sides, then the background, then right sides. The background
    // is drawn after the left sides and before the right sides. Each walk stops at target, or at
    // the end of the chain if target is not on it.
    walker.start(node, reverse, true);
    PathNode whereLeft = node;

    while (true) {
      whereLeft.drawSide(ctx, false);
      if (whereLeft == target) break;

      whereLeft = walker.next();
      if (whereLeft == null) break;
    }

    ctx.resetBaseColor();

    drawBackground(ctx, trackWidth);

    walker.start(node, reverse, true);
    PathNode whereRight = node;

    while (true) {
      whereRight.drawSide(ctx, true);
      if (whereRight == target) break;

      whereRight = walker.next();
      if (whereRight == null) break;
    }

    ctx.resetBaseColor();
  }

  /**
   * Gets the vertices of the entire line of the path.
   *
   * @return the coordinate array of the path.
   */
  public float[] getLineVertices() {
    return this.lineVertices;
  }

  public float[] getArrowVertices() {
    return this.arrowVertices;
  }

  public float getAngle() {
    return this.angle;
  }

  public Vector2 getEndpoint() {
    return endpoint;
  }

  public boolean isHighlighted() {
    return highlighted;
  }

  public boolean isActive() {
    return active;
  }

  public boolean isHovered() {
    return hovered;
  }

  public void setHighlighted(boolean highlighted) {
    this.highlighted = highlighted;
  }

  /**
   * Sets the path that is reachable from this element.
   *
   * @param active true if the path shall be drawn.
   * @param start where the path starts.
   * @param end where the path ends.
   * @param target the last drivable element of the path.
   * @param reverse direction in which the path is walked.
   */
  public void setSegment(boolean active, Vector2 start, Vector2 end, Drivable target, boolean reverse) {
    this.active = active;
    this.target = target;
    this.reverse = reverse;

    // An inactive call keeps the previous line vertices.
    if (active) {
      drawLine(start, end);
    }
  }

  /**
   * Marks this element as hovered.
   *
   * @param hovered true to set as hovered.
   * @param reverse true to point the arrow the other way.
   */
  public void setHovered(boolean hovered, boolean reverse) {
    this.hovered = hovered;

    if (hovered) {
      this.updateArrowHead(reverse);
    }
  }

  /**
   * All nodes must be reset before any connection is drawn, so both full walks come first.
   */
  public void updateLayout() {
    // first reset all nodes.
    resetNode(node);

    // Walk one way and reset all the nodes.
    walker.start(node, true, true);
    PathNode lastNode = node;
    boolean up = false;

    while (true) {
      final PathNode maybe = walker.next();
      if (maybe == null) break;

      resetNode(maybe);
      up = walker.isFlipped();
      lastNode = maybe;
    }

    // walk the other way as well.
    walker.start(node, false, true);
    PathNode firstNode = node;
    boolean down = false;

    while(true) {
      final PathNode maybe = walker.next();
      if (maybe == null) break;

      resetNode(maybe);
      down = walker.isFlipped();
      firstNode = maybe;
    }

    // Then start from the end node with the higher id.
    PathNode start = firstNode.getId() > lastNode.getId() ? firstNode : lastNode;

    // Direction of the walk from the chosen start node.
    boolean reversed = firstNode.getId() > lastNode.getId()
        ? down
        : !up;

    // Walks back across the whole chain from the chosen end.
    walker.start(start, !reversed, true);

    PathNode current = start;
    PathNode previousWaited = null;
    PathNode lastWaited = null;
    boolean waitGoesUp = false;
    boolean wasUp = false;
    int count = 0;
    int total = 0;

    // Walk from the start node and connect each run of waiting nodes.
    while (true) {
      Drivable d = (Drivable)current;

      // A run of waiting nodes starts at the first waiting node. count is reset so it ends up
      // equal to the run length.
      if (d.isWaiting() && lastWaited == null) {
        waitGoesUp = walker.isFlipped();

        // Flip flags are inverted on reversed walks so they stay relative to the chosen start.
        if (reversed) {
          if (waitGoesUp)
            waitGoesUp = false;
          else
            waitGoesUp = true;
        }

        lastWaited = current;
        count = 0;
      }
      else if (!d.isWaiting() && lastWaited != null) {
        // previousWaited is the last waiting node. wasUp still holds its flip because wasUp is
        // only updated below.
        drawReversedConnection(lastWaited, previousWaited, waitGoesUp, wasUp, count, 0);
        lastWaited = null;
      }

      // Recorded after any connection call so that, on the next step, it describes the node just
      // left.
      wasUp = walker.isFlipped();
      if (reversed) {
        if (wasUp)
          wasUp = false;
        else
          wasUp = true;
      }

      // Two waiting nodes followed by a non-waiting one give count 2. total ends equal to the
      // chain length.
      count++;
      total++;

      final PathNode prev = current;
      current = walker.next();

      if (current == null) {
        // A run that reaches the chain end is closed at the last node, prev.
        if (lastWaited != null) {
          drawReversedConnection(lastWaited, prev, waitGoesUp, wasUp, count, 0);
        }

        // Phase 1 runs once over the whole chain, with total as the count.
        if (this.node instanceof IndexedFlags) {
          drawReversedConnection(start, prev, reversed, wasUp, total, 1);
        }

        break;
      }

      // This is only set when the walk goes on, so it is always the node before current.
      previousWaited = prev;
    }
  }
}
