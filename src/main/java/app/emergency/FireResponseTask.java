/*
 * Stages a house fire beside a signal node and sends a fire engine to put it out, animating flames
 * and a water spray. start collects pairs of a qualifying node and a nearby house. restart picks
 * one pair, reserves its node in roadNet and finds a responder path. The states then run in order:
 * 0 grows the fire over 20, 1 spawns the engine and moves to 2, and arrival at the node gives 3,
 * where the spray shrinks the fire over 30. State 4 fades out over 3, and state 10 removes the
 * effects, the reservation, the listener and the vehicle.
 */
package app.emergency;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

import app.vehicle.ActivatableElement;
import app.vehicle.ExhaustVehicle;
import app.vehicle.RoadPathActor;
import app.vehicle.SimpleSignal;
import app.vehicle.ToggleableStation;
import app.effects.RotatingIcon;
import app.game.GameMath;
import app.map.TrafficSettings;
import app.traffic.TrafficModel;
import app.traffic.base.Event;
import app.traffic.base.EventList;
import app.traffic.spawn.PathList;
import app.traffic.spawn.PathWalker;
import app.roads.util.RoadUtils;

import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.impl.CornerShadowBody;
import se.nornevan.software.trafficbuilder.model.extra.impl.FireEffect;
import se.nornevan.software.trafficbuilder.model.extra.impl.HouseExtra;
import se.nornevan.software.trafficbuilder.model.extra.impl.SpinningParticles;
import se.nornevan.software.trafficbuilder.model.pathing.Lockable;
import se.nornevan.software.trafficbuilder.model.pathing.PathListenerAdapter;
import se.nornevan.software.trafficbuilder.model.pathing.RoadAgent;
import se.nornevan.software.trafficbuilder.model.pathing.SwitchHolder;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;

public class FireResponseTask extends Event
{
  /**
   * Shared by all instances; each use fills and reads them within a single call, so no value
   * carries over between calls.
   */
  private static final Vector2 scratchA = new Vector2();
  private static final Vector2 scratchB = new Vector2();

  /**
   * Phase length and time spent in it, reset together by startPhase.
   */
  private float duration;
  private float elapsed3;

  /**
   * Service path the fire engine spawns on; a replacement engine spawned after a loss uses it too.
   */
  private PathList responder;
  private FireEffect fireEffect;
  private SpinningParticles sprayEffect;
  private RotatingIcon hose;
  /**
   * Direction in radians from the spray start to aimPoint; the jitter in tick stays within 0.4 of
   * it.
   */
  private float sprayAngle;

  /**
   * Chosen house and node; set from restart until state 10 releases its reservation.
   */
  private FireTarget fireTarget;

  /**
   * Starts at 10, which means idle and finished.
   */
  private int state = 10;

  private final List targets = new ArrayList();
  private final SwitchHolder holder = new SwitchHolder();
  /**
   * Point on the house where the fire is drawn and at which the spray aims.
   */
  private final Vector2 aimPoint = new Vector2();
  private final Vector2 sprayPoint = new Vector2();

  /**
   * Set on the target node in state 1. Only the fire engine may lock the node, and its unlock
   * while the task waits in state 2 starts hosing.
   */
  private final Lockable arrivalListener = new PathListenerAdapter()
  {
    @Override
    public void unlock(RoadAgent agent)
    {
      if (state == 2)
      {
        if (agent == holder.getTrackSwitch())
        {
          // arrived at the fire
          setState( 3 );
        }
      }
    }

    @Override
    public boolean tryLock( RoadAgent agent )
    {
      return agent == holder.getTrackSwitch();
    }
  };

  private final EventList roadNet;
  private final TrafficModel world;

  public FireResponseTask( float activation, float dispose, EventList roadNet, TrafficModel world )
  {
    super( activation, dispose );
    this.roadNet = roadNet;
    this.world = world;
  }

  @Override
  public void start()
  {
    super.start();

    targets.clear();

    // find candidates for fires
    for (int i = 0; i < world.getWeatherModel().getElements().size(); i++)
    {
      PathElement element = (PathElement) world.getWeatherModel().getElements().get( i );

      PathNode node = element.getFirstPoint();

      // A node is examined only through the element that it resolves to as its segment.
      if (node.resolveSegment() != element) continue;

      if (node instanceof SimpleSignal == false) continue;

      // out of possible range?
      if ( world.isInsideViewport( node.x, node.y, 100 ) == false )
      {
        continue; // out of range
      }

      // Nodes with a non-zero priority or an existing behaviour injector are skipped; the injector
      // slot is where arrivalListener goes.
      if (node.getPriority() != 0) continue;
      if (node.getBehaviourInjector() != null) continue;

      if (node.countIncoming() != 1) continue;
      if (node.countOutgoing() != 1) continue;

      if (element.isSelected()) continue;
      if (element.isLinked()) continue;

      // skip when the next element (the one the responder walks on, see restart) is shared on both sides
      PathElement next = node.getOutgoing(0).getNode().resolveSegment();
      if (RoadUtils.findSharedLeftAtPath ( next ) instanceof RoadPathActor
       && RoadUtils.findSharedRightAtPath( next ) instanceof RoadPathActor)
      {
        continue;
      } // if

      // The feeding element must start at a node with one outgoing link and allow normal traffic,
      // and a sole outgoing element must exist as well.
      PathElement previous = findSoleIncoming( node );

      if (previous == null) continue;
      if (previous.getFirstPoint().countOutgoing() != 1) continue;
      if (previous.isEnabledFor( VehicleSpawner.VehicleType.NORMAL_TRAFFIC ) == false) continue;

      if (findSoleOutgoing( node ) == null) continue;

      // houses close enough to the node
      for (int v = 0; v < world.getExtras().size(); v++)
      {
        if (world.getExtras().get( v ) instanceof HouseExtra)
        {
          HouseExtra fire = (HouseExtra) world.getExtras().get( v );

          if (fire.hasDetail() == false)
          {
            if (node.dst( fire ) < 300)
            {
              FireTarget target = new FireTarget();
              target.fire = fire;
              target.node = node;

              targets.add( target );
            } // if
          } // if
        } // if
      } // for

    } // for

    System.out.println( ">>>>>> Fire potential : " + targets.size() );
  }

  /**
   * Advances only while the setting is enabled.
   *
   * @param elapsed time delta
   * @return <code>true</code> if to advance
   */
  @Override
  public boolean advance(float elapsed)
  {
    // The setting is checked first, so super.advance is skipped while it is off.
    return TrafficSettings.ICON_8.isEnabled() && super.advance( elapsed );
  } // advance

  @Override
  public void begin()
  {
    targets.clear();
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

    if (targets.isEmpty() == false)
    {
      this.fireTarget = (FireTarget) GameMath.randomElement( targets );

      // A node already in roadNet ends this run at once; fireTarget is cleared first so that state
      // 10 does not remove a reservation this task did not add.
      if (roadNet.contains( fireTarget.node ))
      {
        // already reserved
        fireTarget = null;

        setState( 10 );
        resetElapsed();
        return;
      } // if

      // reserve for fire
      roadNet.add( fireTarget.node );

      // The path search is tried up to 10 times within this single call.
      int safety = 0;

      do
      {
        safety++;
        responder = (PathList) world.getServiceVehicles().findPathList( fireTarget.node );
      } while (responder == null && safety < 10);

      if (responder != null)
      {
        // After the service path, the engine continues as normal traffic onto the segment leaving
        // the fire node.
        PathWalker service = new PathWalker( fireTarget.node.getOutgoing(0).getNode().resolveSegment(), VehicleSpawner.VehicleType.NORMAL_TRAFFIC );

        responder.setWalker( service );

        setState( 0 );
        return;
      } // if
    }

    // Reached with no targets or with no path; in the second case fireTarget is still set, so
    // state 10 removes the reservation added above.
    setState( 10 );
  } // restart

  private void startPhase( float duration )
  {
    this.elapsed3 = 0;
    this.duration = duration;
  }

  private void setState(int state)
  {
    this.state = state;

    float duration = 0;

    switch (state)
    {

      case 0 :
      {
        // The effect object is created on first use and kept, so later runs reuse it.
        if (fireEffect == null)
        {
          fireEffect = (FireEffect) ExtraContext.FIRE.create();
        }

        CornerShadowBody.Corner topCenter = fireTarget.fire.getCorner( 0, 0 );
        CornerShadowBody.Corner topLeft = fireTarget.fire.getCorner( 1, 0 );
        CornerShadowBody.Corner topRight = fireTarget.fire.getCorner( 2, 0 );

        // aimPoint = topLeft + a share of (topRight - topLeft) + a share of (topCenter - topLeft),
        // each share being nextRandomA()*0.6+0.2 of its edge. For example, a draw of 0.5 gives a
        // share of 0.5, halfway along that edge.
        Vector2 top = scratchB;

        top.set( topCenter );
        top.sub( topLeft ).setLength( (GameMath.nextRandomA() * 0.6f + 0.2f) * top.len() );

        aimPoint.set( topRight );
        aimPoint.sub( topLeft ).setLength( (GameMath.nextRandomA() * 0.6f + 0.2f) * aimPoint.len() );
        aimPoint.add( top );

        aimPoint.add( topLeft );

        fireEffect.set( aimPoint );
        fireEffect.setPlaying( true );
        // The fire starts at zero strength, and tick grows it over the 20-long phase.
        fireEffect.setFire( 0, 0 );

        world.addExtra( fireEffect);
        duration = 20;
        break;
      }

      case 1 :
      {
        fireTarget.node.setBehaviourInjector( arrivalListener );

        // spawn a fire engine on the responder path
        holder.setTrackSwitchFlagged(world.getModeController().spawnVehicle( VehicleSpawner.VehicleType.FIRE_ENGINE, responder), true);

        ((ActivatableElement) holder.getTrackSwitch()).setActivated( true );

        world.registerPending( holder.getTrackSwitch(), responder.startLane() );

        // Moves straight to waiting without a timer; arrivalListener ends the wait.
        setState( 2 ); // WAITING
        return;
      }

      case 10 :
      {
        // Releases the node and its listener, and removes both effects from the world while
        // keeping the objects. It then turns the engine's exhaust off, deactivates the engine and
        // drops both the holder and responder.
        if (fireTarget != null)
        {
          roadNet.remove( fireTarget.node );

          fireTarget.node.setBehaviourInjector( null );

          fireTarget = null;
        } // if

        if (fireEffect != null)
        {
          world.removeExtra( fireEffect );
        } // if

        if (sprayEffect != null)
        {
          world.removeExtra( sprayEffect );
        } // if

        if (holder.getTrackSwitch() != null)
        {
          ((ExhaustVehicle) holder.getTrackSwitch()).setExhaustState( false, false );
          ((ActivatableElement) holder.getTrackSwitch()).setActivated( false );
          holder.setTrackSwitch(null);
        } // if

        if (responder != null)
        {
          responder = null;
        } // if

        return;
      }

      case 3 :
      {
        if (sprayEffect == null)
        {
          sprayEffect = (SpinningParticles) ExtraContext.WATER_SPRAY.create();
        }

        hose = null;

        // spawn hose particles from responder
        Vector2 start = holder.getTrackSwitch().getPosition();

        if (holder.getTrackSwitch() instanceof ToggleableStation)
        {
          hose = ((ToggleableStation) holder.getTrackSwitch()).findSignal();

          if (hose != null)
          {
            start = hose.getCenter();
          }
        } // if

        // The spray origin is 3 below the start point on y.
        sprayPoint.set( start.x, start.y - 3 );

        sprayEffect.set( sprayPoint );
        sprayEffect.setScale( 0.6f );


        // set angle to target
        this.sprayAngle = scratchB.set( aimPoint ).sub( start ).angleRad();

        sprayEffect.setAngle( sprayAngle );
        sprayEffect.setPlaying( true );
        sprayEffect.setDepth( fireTarget.node.getPriority() );

        world.addExtra( sprayEffect);

        ((ExhaustVehicle) holder.getTrackSwitch()).setExhaustState( true, true );

        // Hosing lasts 30, during which tick shrinks the fire.
        duration = 30;
        break;
      }

      case 4 :
      {
        // Effects are only disabled here; state 10 removes them from the world after the 3-long
        // fade.
        sprayEffect.setEnabled( false );
        fireEffect.setEnabled( false );

        if (hose != null)
        {
          hose.stopRotation();
        }

        startPhase( 3 );
        return;
      }

      default :
      {
        return;
      }

    } // switch

    // Reached from states 0 and 3, with phase lengths 20 and 30.
    startPhase( duration );

  } // setState

  @Override
  public void tick( float elapsed )
  {
    // A lost engine restarts the task from state 1. The spray is removed and a new engine spawns
    // on the same responder path, while the fire keeps its current strength.
    if (holder.getTrackSwitch() != null && holder.isValid() == false)
    {
      if (sprayEffect != null)
      {
        sprayEffect.setEnabled( false );
        world.removeExtra( sprayEffect );
      } // if

      setState( 1 );
      return;
    } // if

    switch (state)
    {

      case 0 : // starting fire
      {
        // The fire grows with the clamped share of the phase. At 10 of 20, part is 0.5, giving
        // size 0.2+0.5*6 = 3.2 and a second value of (0.5-0.3)/0.7 ≈ 0.29; at the end these are
        // 6.2 and 1.
        float part = (elapsed3 += elapsed) / duration;

        part = part > 1 ? 1 : part;

        fireEffect.setFire( 0.2f + part * 6, part > 0.3f ? (part - 0.3f) / 0.7f : 0 );

        if (elapsed3 > duration)
        {
          setState( 1 );
        } // if
        break;
      } // STARTING_FIRE

      case 3 :
      {
        // The same curve runs backwards over the 30-long hosing phase: at 15, part is 0.5 and the
        // fire is back at 3.2 and about 0.29, and it ends at 0.2 and 0.
        float part = 1f - (elapsed3 += elapsed) / duration;

        part = part < 0 ? 0 : part;

        fireEffect.setFire( 0.2f + part * 6, part > 0.3f ? (part - 0.3f) / 0.7f : 0 );

        // hose down the fire -- add variation
        float angle = sprayEffect.getAngle() + (float) Math.random() * 0.1f - 0.05f;

        if (angle > sprayAngle + 0.4f)
        {
          angle = sprayAngle + 0.4f; // upper limit
        }
        else if (angle < sprayAngle - 0.4f)
        {
          angle = sprayAngle - 0.4f;
        }

        // The spray is drawn 8 from sprayPoint along the current angle.
        scratchA.set( 8, 0 ).rotateRad( angle );

        sprayEffect.set( sprayPoint ).add( scratchA );
        sprayEffect.setAngle( angle );

        // rotate hose, radians to degrees
        if (hose != null)
        {
          hose.startRotation( angle * 57.295776f );
        } // if

        if (elapsed3 > duration)
        {
          setState( 4 );
        } // if

        break;
      } // HOSING_FIRE

      case 4 : // terminating
      {
        // After the 3-long fade, the task cleans up and finishes.
        if((elapsed3 +=elapsed ) > duration)
        {
          setState( 10 );
        } // if

        break;
      } // TERMINATING

    } // switch

  } // tick

  /**
   * Pairs a house with the signal node the fire is staged beside.
   */
  private final class FireTarget
  {
    private HouseExtra fire;
    private PathNode node;
  } // FireTarget

}
