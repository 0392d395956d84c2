/*
 * Models a vehicle made of a head body followed by a chain of trailer segments that together act
 * as one road agent. The head keeps its own route and state. startRoute lays the segments out
 * behind the first path point, and moving, drawing, shape, range, depth and removal calls are
 * passed from the head to each segment. Segments read stopping, blinking, jitter and route end
 * from the head through the inner Trailer class, while the head reports the rear segment's center
 * and half width and a radius derived from the chain's layout. initSegments must run before
 * routing or drawing, because the overrides index the segment array.
 */
package app.vehicle;

import app.assets.GameAssets;
import app.assets.Junction;
import app.simulation.SimulationHolder;
import app.traffic.DrawContext;
import app.traffic.TrafficModel;
import app.traffic.spawn.PathSequence;
import app.ui.anim.Binding;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;
import se.nornevan.software.trafficbuilder.model.logic.geom.Bounds;
import se.nornevan.software.trafficbuilder.model.logic.geom.CompositeShape;
import se.nornevan.software.trafficbuilder.model.logic.geom.EmptyBounds;
import se.nornevan.software.trafficbuilder.model.pathing.RoadAgent;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;

public abstract class ArticulatedVehicle extends VehicleActor {

   /**
    * Scratch vector shared by every instance; startRoute reuses it for the path direction, so its
    * value only holds within one call.
    */
   private final static Vector2 v = new Vector2();
   /**
    * Ordered from the segment right behind the head to the rear; the pivot of segment i is the
    * position of segment i + 1.
    */
   protected Trailer[] segments;
   /**
    * Set in startRoute and returned by getRadius in place of the head's own radius.
    */
   private float totalLength;
   /**
    * Built in initSegments from the head's and the segments' bounds; getShape returns this same
    * object.
    */
   private CompositeShape shape;
   /**
    * Optional tint for unlinked segments; when it is null they take the head's tint.
    */
   protected Color tint2;

   public ArticulatedVehicle(final VehicleSpawner.VehicleType definition,
                             final Junction junction,
                             final WeatherEffect weather,
                             final Binding binding) {
      super(definition, junction, weather, binding);
   }

   @Override
   public void move(final float deltaTime) {
      if (!isRouteEnded()) {
         // Segments advance rearmost first, each at the head's current speed, and the head moves
         // last.
         for (int i = segments.length - 1; i >= 0; i--) {
            if (!segments[i].isRouteEnded()) {
               segments[i].setSpeed(getSpeed());
               segments[i].move(deltaTime);
            }
         }
         super.move(deltaTime);
      }
   }

   @Override
   public void handleEvent(final int baseLevel, final DrawContext drawContext) {
      // isVisibleAt checks the head's own level, because isAtLevel is overridden to report every
      // level.
      if (isVisibleAt(baseLevel)) {
         super.handleEvent(baseLevel, drawContext);
      }

      for (int i = 0; i < segments.length; i++) {
         if (segments[i].isAtLevel(baseLevel)) {
            // Reset before each segment so a color set while drawing an earlier part does not
            // carry over.
            drawContext.resetBaseColor();
            segments[i].handleEvent(baseLevel, drawContext);
         }
      }
   }

   @Override
   public Bounds getShape(boolean require) {
      // Each part's getShape is called with the same flag and its result is discarded before the
      // composite from initSegments is returned.
      super.getShape(require);
      for (int i = 0; i < segments.length; i++) {
         segments[i].getShape(require);
      }
      return shape;
   }

   @Override
   public boolean isAtLevel(final int baseLevel) {
      // Always true, so the vehicle is offered every level; handleEvent and drawFront then filter
      // the head and each segment separately.
      return true;
   }

   @Override
   public void drawFront(final int baseLevel, final DrawContext drawContext) {
      if (isVisibleAt(baseLevel)) {
         super.drawFront(baseLevel, drawContext);
      }
      for (int i = 0; i < segments.length; i++) {
         if (segments[i].isAtLevel(baseLevel)) {
            drawContext.resetBaseColor();
            segments[i].drawFront(baseLevel, drawContext);
         }
      }
   }

   @Override
   public void startRoute(final PathSequence path) {
      super.startRoute(path);

      // The first two points of the current path node give the travel direction v, from p1 toward
      // p2.
      final PathElement pathNode = getCurrentNode();
      final Vector2 p1 = pathNode.getPoint(0);
      final Vector2 p2 = pathNode.getPoint(1);
      v.set(p2.x - p1.x, p2.y - p1.y);
      // The head pivots on the position vector of the first segment.
      setPivot(segments[0].getPosition2());

      // Distance behind p1 at which each segment is placed, starting from the head's own half
      // width minus radius (super is used because both getters are overridden here). Example: a
      // head half width of 10 and radius of 4 give 6, so segment 0 sits 6 units behind p1 against
      // v. With length 20, half width 8 and radius 3, the next segment sits at 6 + 20 + 8 - 3 =
      // 31.
      float oLength = super.getHalfWidth() - super.getRadius();
      for (int i = 0; i < segments.length; i++) {
         // Only unlinked segments are recolored; linked ones keep their current tint.
         if (!segments[i].definition.isLinked()) {
            segments[i].tint.set(tint2 == null ? tint : tint2);
         }
         segments[i].startRoute(path);
         v.setLength(oLength);
         // Subtracting v moves the segment back from p1 against the travel direction, and then the
         // head's offsets are added.
         segments[i].getPosition2().set(p1.x - v.x + getOffsetX(),
                                        p1.y - v.y + getOffsetY());
         oLength += segments[i].getLength() + segments[i].getHalfWidth() - segments[i].getRadius();
         if (i == segments.length - 1) {
            // The rear segment has no segment behind it to pivot on, so its center is placed from
            // its own position using its radius minus half width minus length.
            v.setLength(segments[i].getRadius() - segments[i].getHalfWidth() - segments[i].getLength());
            segments[i].getCenter().set(segments[i].getPosition2().x - v.x,
                                        segments[i].getPosition2().y - v.y);
         } else {
            segments[i].setPivot(segments[i + 1].getPosition2());
         }
      }

      // Continuing the example with one segment: -31 + 8 + a head length of 30 gives 7, which
      // getRadius then returns.
      totalLength = -oLength + segments[segments.length - 1].getHalfWidth() + super.getLength();
      // super.getCenter reaches the head's own center, because getCenter is overridden to return
      // the rear segment's.
      super.getCenter().set(segments[0].getPosition2());
      for (int i = 0; i < segments.length; i++) {
         // Each non-rear segment is centered on the next segment's position; the rear center was
         // set in the loop above.
         if (i < segments.length - 1)
            segments[i].getCenter().set(segments[i + 1].getPosition2());
      }
   }

   @Override
   public float getRadius() {
      return totalLength;
   }

   @Override
   public void reserveTarget() {
      // The head updates first, then each segment from front to rear; updateVelocity,
      // refreshRange, setDepth and finishRoute below follow the same order.
      super.reserveTarget();
      for (int i = 0; i < segments.length; i++) {
         segments[i].reserveTarget();
      }
   }

   @Override
   public void updateVelocity() {
      super.updateVelocity();
      for (int i = 0; i < segments.length; i++) {
         segments[i].updateVelocity();
      }
   }

   @Override
   public void refreshRange() {
      super.refreshRange();
      for (int i = 0; i < segments.length; i++) {
         segments[i].refreshRange();
      }
   }

   @Override
   public void setDepth(final float deltaTime) {
      super.setDepth(deltaTime);
      for (int i = 0; i < segments.length; i++) {
         segments[i].setDepth(deltaTime);
      }
   }

   @Override
   public void finishRoute() {
      super.finishRoute();
      for (int i = 0; i < segments.length; i++) {
         segments[i].finishRoute();
      }
   }

   public RoadAgent[] getSegments() {
      // Returns the internal array itself, so changes to it reach this vehicle.
      return segments;
   }

   @Override
   public void onRemoved(TrafficModel model) {
      // Read before super.onRemoved so the check reflects the state on entry.
      final boolean finished = isFinished();
      super.onRemoved(model);
      if (!finished) {
         for (int i = 0; i < segments.length; i++) {
            segments[i].onRemoved(model);
         }
         // Chains revolute joints from the head's body through each segment that has a body. A
         // segment without a body is skipped, but its radius minus half width minus length is
         // still added to the anchor offset of the next joint. Example: a bodiless segment adding
         // -25 followed by a segment with a body adding -13 gives an offset of -38 and a local
         // anchor x of -1.9 on the second body.
         Body pivot = body;
         float offset = 0.0F;
         for (int i = 0; i < segments.length; i++) {
            VehicleActor bv = segments[i];
            offset += (bv.getRadius() - bv.getHalfWidth() - bv.getLength());
            if (segments[i].body != null) {
               // Skapa en joint mellan dessa pivot och trailer
               RevoluteJointDef def = new RevoluteJointDef();
               def.bodyA = pivot;
               def.bodyB = bv.body;
               // Box2D then skips collisions between the two joined bodies.
               def.collideConnected = false;
               def.localAnchorB.set(offset * 0.05F, 0.0F);
               SimulationHolder.getInstance().getWorld().createJoint(def);
               pivot = bv.body;
               // The next joint starts from the body just joined, with the offset counted afresh
               // from there.
               offset = 0.0F;
            }
         }
      }
   }

   /**
    * Sets trailer segments.
    *
    * @param segments are the trailer segments.
    */
   public void setSegments(final Trailer[] segments) {
      // Marks the rear segment as taking its level from the segment in front of it.
      initSegments(segments, true);
   }

   /**
    * Sets trailer segments and also declares if the last segment takes its level
    * from the segment in front of it.
    *
    * @param segments     are the trailer segments.
    * @param isDeadEndEnd tells if the last segment takes its level from the segment in front of it.
    */
   public void initSegments(final Trailer[] segments, final boolean isDeadEndEnd) {
      this.segments = segments;
      // Slot 0 holds the head's bounds, and slot i + 1 holds the bounds of segment i.
      final Bounds[] shapes = new Bounds[segments.length + 1];
      shapes[0] = super.getShape(true);
      for (int i = 0; i < this.segments.length; i++) {
         if (i < this.segments.length - 1) {
            this.segments[i].setPivot(this.segments[i + 1].getPosition2());
         }
         shapes[i + 1] = this.segments[i].getShape(true);
      }
      shape = new CompositeShape(shapes);
      // Requires at least one segment: with an empty array this index is -1 and throws.
      Trailer.markLast(segments[segments.length - 1], isDeadEndEnd);
   }

   protected boolean isVisibleAt(final int baseLevel) {
      // Reaches VehicleActor's level check, which the isAtLevel override above hides.
      return super.isAtLevel(baseLevel);
   }

   @Override
   public float getHalfWidth() {
      // Returns the rear segment's half width, not the head's; code in this class that needs the
      // head's value calls super.getHalfWidth.
      return segments[segments.length - 1].getHalfWidth();
   }

   @Override
   public Vector2 getCenter() {
      // Callers get the rear segment's center; startRoute uses super.getCenter to reach the
      // head's.
      return segments[segments.length - 1].getCenter();
   }

   /**
    * Trailer class for articulated vehicles.
    */
   public class Trailer extends VehicleActor {

      /**
       * Set through markLast by initSegments.
       */
      private boolean isLast = false;

      /**
       * Class constructor.
       *
       * @param junction is the junction.
       * @param weather  is the current weather effect.
       */
      public Trailer(final Junction junction, final WeatherEffect weather) {
         // Trailers share the head's config and context.
         super(ArticulatedVehicle.this.getConfig(), junction, weather, ArticulatedVehicle.this.context);
      }

      /**
       * Class constructor.
       *
       * @param junction  is the junction.
       * @param weather   is the current weather effect.
       * @param length    is passed on to the vehicle constructor as the trailer's length.
       */
      public Trailer(final Junction junction, final WeatherEffect weather, final int length) {
         super(ArticulatedVehicle.this.getConfig(), junction, weather, ArticulatedVehicle.this.context, length);
      }

      static void markLast(final Trailer segment, final boolean isLast) {
         segment.isLast = isLast;
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public boolean isAtLevel(final int baseLevel) {
         // Last trailer takes the level of the segment in front of it.
         if (isLast) {
            // With one segment, the head's own level decides; otherwise the segment before this
            // one decides, for example index 1 when there are three segments.
            return segments.length == 1 ? ArticulatedVehicle.this.isVisibleAt(baseLevel) : segments[segments.length - 2].isAtLevel(baseLevel);
         }
         return super.isAtLevel(baseLevel);
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public RoadAgent getRoot() {
         // The overrides below read jitter, stopping, blinkers and route end from the head, so
         // trailers stop, signal and finish with it.
         return ArticulatedVehicle.this;
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public float getJitterX() {
         return ArticulatedVehicle.this.getJitterX();
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public float getJitterY() {
         return ArticulatedVehicle.this.getJitterY();
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public boolean isStopped() {
         return ArticulatedVehicle.this.isStopped();
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public boolean isRightBlinking() {
         return ArticulatedVehicle.this.isRightBlinking();
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public boolean isLeftBlinking() {
         return ArticulatedVehicle.this.isLeftBlinking();
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public boolean isRouteEnded() {
         return getRoot().isRouteEnded();
      }
   }

   /**
    * A trailer segment with a fixed length and no shape.
    */
   public class TrailerEnd extends Trailer {

      private final int fixedLength;

      /**
       * Class constructor.
       *
       * @param fixedLength is the fixed trailer length.
       */
      public TrailerEnd(final int fixedLength) {
         // Uses a shared asset from GameAssets as its junction.
         this(fixedLength, GameAssets.getInstance().buttonB6);
      }

      /**
       * Class constructor.
       *
       * @param fixedLength is the fixed trailer length.
       * @param junction    is the junction.
       */
      public TrailerEnd(final int fixedLength, final Junction junction) {
         // Passes a null weather effect and the fixed length on to Trailer.
         super(junction, null, fixedLength);
         this.fixedLength = fixedLength;
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public Bounds getShape(boolean require) {
         // Contributes empty bounds to the head's composite shape.
         return EmptyBounds.getInstance();
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public float getRadius() {
         return fixedLength;
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public boolean isReady() {
         // A finished end segment is never ready, whatever the superclass reports.
         return !isFinished() && super.isReady();
      }
   }
}
