/*
 * Picks a signal for which planMerge or planSplit yields a plan, reserves the chain of nodes from
 * the plan's element to its road node, and sends a repair vehicle there. start collects candidate
 * plans from the light controllers, and restart draws one at random and enters state 1. From
 * there, tick drives the timed and spawning states while two path listeners react to the vehicle.
 * State 1 waits 4, state 2 spawns the vehicle, a forced unlock at the arrival node gives 4, and
 * the vehicle unlocking the road node in state 4 gives 5. After 20 in state 5, state 10 releases
 * the reservation, the listeners and the vehicle; state 10 is both idle and finished.
 */
package app.emergency;

import app.vehicle.ControllableElement;
import app.vehicle.ExhaustVehicle;
import app.vehicle.SimpleSignal;

import java.util.ArrayList;
import java.util.List;

import app.game.GameMath;
import app.map.TrafficSettings;
import app.traffic.TrafficModel;
import app.traffic.base.Event;
import app.traffic.base.EventList;
import app.traffic.base.MergeEvent;
import app.trafficlight.TrafficLightPoint;
import app.traffic.spawn.PathList;
import app.traffic.spawn.PathWalker;

import se.nornevan.software.trafficbuilder.model.pathing.RoadAgent;
import se.nornevan.software.trafficbuilder.model.pathing.PathListenerAdapter;
import se.nornevan.software.trafficbuilder.model.pathing.Lockable;
import se.nornevan.software.trafficbuilder.model.pathing.SwitchHolder;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;

public class BrokenLightRepairTask extends MergeEvent
{
  /**
   * Length of the current timed phase and the time spent in it; startTimer sets both, and tick
   * adds each delta in states 1 and 5 until elapsed2 exceeds duration.
   */
  private float duration;
  private float elapsed2;
  /**
   * Plan being worked on: its node is the element whose first point gets arrivalListener, and its
   * road is the node that ends the reserved chain and gets waitListener. It is null while no
   * repair is in progress.
   */
  private Plan target2;

  /**
   * Starts at 10, so isFinished is true before the first restart. States 3 and 4 have no timer and
   * move on only through the listeners.
   */
  private int state = 10;

  /**
   * Holds the spawned repair vehicle; tick treats a held vehicle whose holder is no longer valid
   * as lost and goes back to spawning.
   */
  private final SwitchHolder repairHolder = new SwitchHolder();
  /**
   * Nodes added to roadNet in state 1, kept so that state 10 removes exactly those.
   */
  private final List path = new ArrayList();
  private final List candidates = new ArrayList();

  /**
   * Set on the plan's road node in state 2. Only the repair vehicle may lock it, and its unlock
   * ends the repair only when arrivalListener has already moved the task to state 4.
   */
  private final Lockable waitListener = new PathListenerAdapter()
  {
    @Override
    public void unlock(RoadAgent agent)
    {
      if (agent == repairHolder.getTrackSwitch())
      {
        if (state == 4)
        {
          setState( 5 );
        }
      } // if
    } // unlock

    @Override
    public boolean tryLock( RoadAgent agent )
    {
      return agent == repairHolder.getTrackSwitch();
    } // tryLock

  };

  /**
   * Set on the first point of the plan's element. When the repair vehicle locks it, collectWidths
   * runs and the vehicle is deactivated; state 10 later undoes both with restoreWidths and
   * setActive(true).
   */
  private final Lockable arrivalListener = new PathListenerAdapter()
  {
    @Override
    public void lock( RoadAgent agent )
    {
      if (agent == repairHolder.getTrackSwitch())
      {
        // repair begins
        collectWidths( target2 );

        repairHolder.getTrackSwitch().setActive( false );
      } // if
    }

    @Override
    public void forceUnlock(RoadAgent agent)
    {
      if (agent == repairHolder.getTrackSwitch())
      {
        setState( 4 );
      }
    } // forceUnlock

  };

  private final EventList roadNet;
  private final TrafficModel world;

  /**
   * Constructor
   *
   * @param activation    passed to the base event
   * @param dispose       passed to the base event
   * @param roadNet       the reserved nodes
   * @param world         the world reference
   */
  public BrokenLightRepairTask( float activation, float dispose, EventList roadNet, TrafficModel world  )
  {
    super(activation, dispose, world);
    this.roadNet = roadNet;
    this.world = world;
  }

  /**
   * setState calls this only for the states that break out of the switch, so entering states 2, 3,
   * 4 or 10 leaves the clock as it was.
   */
  private void startTimer( float duration )
  {
    this.duration = duration;
    this.elapsed2 = 0;
  }

  @SuppressWarnings("fallthrough")
  private void setState( int state )
  {
    this.state = state;

    // Stays zero unless a state below sets a phase length.
    float duration = 0;

    switch (state)
    {

      case 1 : // RESERVING
      {
        // Walks forward from the element's first point, adding each element's last point until the
        // road node is reached. For example, element A ends at X and X's sole outgoing element B
        // ends at road node R, so path becomes [A.first, X, R].
        path.clear();
        path.add( target2.node.getFirstPoint() );

        PathElement next = target2.node;

        while (true)
        {
          path.add( next.getLastPoint() );

          if (next.getLastPoint() == target2.road)
          {
            // The chain is reserved only when containsNone finds none of its nodes in roadNet; the
            // task then waits 4 before spawning.
            if (containsNone( roadNet, path))
            {
              addAll( roadNet, path );
              duration = 4;
              break;
            }
          }
          else
          {
            // A branch or dead end, where findSoleOutgoing gives null, means the road node cannot
            // be reached along a single chain.
            next = Event.findSoleOutgoing( next.getLastPoint() );

            if (next != null)
            {
              continue;
            }
          } // if

          // Reached when the chain breaks or overlaps a reservation. target2 is cleared first so
          // that state 10 skips restoring widths and removing nodes that were never reserved.
          target2 = null;
          setState( 10 );
          resetElapsed();
          return;

        } // while

        break;
      } // RESERVING

      case 2 : // WAITING
      {
        // Both listeners stay in place until state 10 clears them; no timer starts here because
        // tick does the spawning.
        target2.node.getFirstPoint().setBehaviourInjector( arrivalListener );
        target2.road.setBehaviourInjector( waitListener );
        return;
      } // WAITING

      case 5 : // UNWINDING
      {
        // Stops the vehicle and turns its exhaust on for the 20-long unwinding phase.
        repairHolder.getTrackSwitch().setStarted( false );
        ((ExhaustVehicle) repairHolder.getTrackSwitch()).setExhaustState( true, true );
        duration = 20;
        break;
      } // UNWINDING

      case 10 : // NOTHING
      {
        // Undoes states 1 to 3: widths are restored, the queue that tick activated is switched
        // off, both listeners are removed and the reserved nodes are released.
        if (target2 != null)
        {
          restoreWidths( target2 );

          target2.road.getNodeQueue().setQueueActive( false );
          target2.road.setBehaviourInjector( null );
          target2.node.getFirstPoint().setBehaviourInjector( null );

          removeAll( roadNet, path );

          target2 = null;
        } // if

        // Returns a held vehicle to normal driving (reactivated, restarted, exhaust off,
        // setEnabled2(false)) and drops it from the holder.
        if (repairHolder.getTrackSwitch() != null)
        {
          repairHolder.getTrackSwitch().setActive( true );
          repairHolder.getTrackSwitch().setStarted( true );
          ((ExhaustVehicle) repairHolder.getTrackSwitch()).setExhaustState( false, false );
          ((ControllableElement) repairHolder.getTrackSwitch()).setEnabled2( false );
          repairHolder.setTrackSwitch( null );
        } // if

        return;

      } // NOTHING

      default :
      {
        return;
      }

    } // switch

    // Reached only from states 1 and 5, with phase lengths 4 and 20.
    startTimer( duration );
  } // setState

  /**
   * Checks whether the given node is a
   * candidate for an event.
   *
   * @param node the node to check
   * @return <code>true</code> if it is a match
   */
  private boolean considerLight( PathNode node )
  {
    if (node instanceof SimpleSignal)
    {
      // out of possible range?
      if ( world.isInsideViewport( node.x, node.y, 100 ) == false )
      {
        return false;
      }

      PathNode original = node.getOriginalOrSelf();

      if (original.countIncoming() != 1)
      {
        return false;
      }

      if (node.countOutgoing() != 1)
      {
        return false;
      }

      // get the lane preceding this node
      PathElement element = node.getIncomingRef( 0 ).getNode().resolveSegment();

      if (element.isLinked())
      {
        return false;
      }

      if (element.getFirstPoint().isFinishNodeStrict())
      {
        return false;
      }

      Plan plan = planMerge( node );

      if (plan == null)
      {
        // get plan from original instead
        plan = planSplit( original.getIncomingRef(0).getNode().resolveSegment() );

        if (plan == null)
        {
          return false;
        } // if
      }

      candidates.add( plan );

      return true;
    } // if

    return false;
  } // considerLight

  @Override
  public void start()
  {
    super.start();

    candidates.clear();

    // find candidates for lights
    for (int i = 0; i < world.getLightControllers().size(); i++)
    {
      // Only controllers attached to a path node are examined, using that node's simulation
      // counterpart.
      TrafficLightPoint point = (TrafficLightPoint) world.getLightControllers().get( i );

      if (point.getPathNode() != null)
      {
        considerLight( point.getPathNode().getSimulationNode() );
      } // if
    } // for

    System.out.println( ">>>>>> Broken light potential = " + candidates.size() );
  }

  /**
   * Advances only while the setting is enabled.
   *
   * @param elapsed time delta
   * @return <code>true</code> if to advance
   */
  @Override
  public boolean advance( float elapsed )
  {
    // The setting is checked first, so super.advance is not called at all while it is off.
    return TrafficSettings.ICON_6.isEnabled() && super.advance( elapsed );
  } // advance

  @Override
  public void begin()
  {
    candidates.clear();
  }

  @Override
  public void finish()
  {
    setState( 10 );
  }

  @Override
  public boolean isFinished()
  {
    return state == 10;
  } // isFinished

  @Override
  public void restart()
  {
    super.restart();

    if (candidates.isEmpty() == false)
    {
      // Draws one plan; setState(1) then tries to reserve its chain and may itself fall back to
      // state 10.
      this.target2 = (Plan) GameMath.randomElement( candidates );
    }

    setState( candidates.isEmpty() ? 10 : 1 );
  } // restart

  @Override
  public void tick( float elapsed )
  {
    // A lost vehicle sends the task back to spawning. The state is assigned directly, so the
    // listeners installed earlier stay and no timer is reset.
    if (repairHolder.getTrackSwitch() != null && repairHolder.isValid() == false)
    {
      state = 2;
    } // if

    switch (state)
    {
      case 1 : // RESERVING
      {
        // Once the 4-long reservation delay has passed, the road node's queue is activated and
        // spawning begins.
        if ((elapsed2 += elapsed) > duration)
        {
          target2.road.getNodeQueue().setQueueActive( true );
          setState( 2 );
        }
        break;
      } // RESERVING

      case 2 : // WAITING
      {
        PathList path;

        // The search is retried every tick until a service path to the road node is found.
        path = (PathList) world.getServiceVehicles().findPathList( target2.road );

        if (path == null)
        {
          break;
        } // if

        // The path's last entry is removed and wrapped in a PathWalker for normal traffic before
        // the repair vehicle is spawned on the path.
        path.setWalker( new PathWalker( path.removeLast(), VehicleSpawner.VehicleType.NORMAL_TRAFFIC ) );

        // spawn a repair vehicle
        repairHolder.setTrackSwitchFlagged(world.getModeController().spawnVehicle( VehicleSpawner.VehicleType.REPAIR_VEHICLE, path ), true);

        world.registerPending( repairHolder.getTrackSwitch(), path.startLane() );

        // State 3 has no timer; from here only arrivalListener and waitListener move the task on.
        setState( 3 );
        break;
      } // WAITING

      case 5 : // UNWINDING
      {
        // After 20 of unwinding, the task releases everything and finishes.
        if ((elapsed2 += elapsed) > duration)
        {
          setState( 10 );
        } // if
        break;
      } // UNWINDING

    } // switch

  } // tick

}
