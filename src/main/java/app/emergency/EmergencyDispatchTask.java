/*
 * Sends an emergency vehicle towards a random signal node and finishes once that vehicle is gone.
 * start collects every SimpleSignal among the world's nodes, and restart enters state 1 if any
 * were found. In state 1, tick tries each frame to find a service path to a randomly drawn
 * candidate. On success it spawns and activates the vehicle, then waits in state 2 while the
 * holder stays valid. State 10 is both idle and finished.
 */
package app.emergency;

import app.vehicle.ActivatableElement;
import app.vehicle.SimpleSignal;

import java.util.ArrayList;
import java.util.List;

import app.map.TrafficSettings;
import app.traffic.TrafficModel;
import app.traffic.base.Event;
import app.traffic.spawn.PathSequence;

import se.nornevan.software.trafficbuilder.model.pathing.SwitchHolder;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

import app.game.GameMath;

public class EmergencyDispatchTask extends Event
{
  /**
   * Consecutive ticks in state 1 that found no service path; setState(1) resets it.
   */
  private int waitTicks;
  /**
   * Starts at 10, so the task reports finished until restart.
   */
  private int state = 10;

  private final SwitchHolder holder = new SwitchHolder();
  private final List candidates = new ArrayList();
  private final TrafficModel world;

  public EmergencyDispatchTask(float activation, float dispose, TrafficModel world )
  {
    super( activation, dispose );
    this.world = world;
  }

  @SuppressWarnings("fallthrough")
  private void setState(int state)
  {
    this.state = state;

    switch (state)
    {

      case 1 :
      {
        // Entering the search state restarts the failure count; the other states need no setup.
        waitTicks = 0;
        break;
      }

      case 10 :
      {
        return;
      }

    } // switch

  } // setState

  @Override
  public void start()
  {
    super.start();

    candidates.clear();

    // collect signal nodes as candidates
    for (int i = 0; i < world.getNodes().size(); i++)
    {
      PathNode node = (PathNode) world.getNodes().get( i );

      if (node instanceof SimpleSignal)
      {
        candidates.add( (SimpleSignal) node );
      } // if
    } // for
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
    return TrafficSettings.ICON_1.isEnabled() && super.advance( elapsed );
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

    // Without candidates the task finishes at once instead of searching.
    setState( candidates.isEmpty() ? 10 : 1 );
  } // restart

  @SuppressWarnings("fallthrough")
  @Override
  public void tick( float elapsed )
  {
    switch (state)
    {
      case 1 :
      {
        // find a target to work on
        PathNode node = (PathNode) GameMath.randomElement( candidates );

        // find path
        PathSequence path = world.getWeatherModel().findServicePath( VehicleSpawner.VehicleType.SERVICE_VEHICLES, node );

        if (path != null)
        {
          ActivatableElement emergency =
            (ActivatableElement) world.getModeController().spawnVehicle( VehicleSpawner.VehicleType.EMERGENCY_VEHICLE, path );

          // The vehicle is activated, registered as pending towards the signal node and held so
          // that state 2 can watch it.
          emergency.setActivated( true );

          world.registerPending( emergency, node );

          holder.setTrackSwitchFlagged(emergency, true);

          setState( 2 );
          return;
        } // if

        // Gives up on the 11th consecutive failure: the pre-increment makes the count 1 on the
        // first failure, and 11 > 10 is the first value that holds.
        if (++waitTicks > 10)
        {
          setState( 10 ); // terminate
          return;
        } // if

        return;
      } // RESERVING

      case 2 :
      {
        // while car alive
        if (holder.isValid()) return;

        setState( 10 ); // terminate
        return;
      } // PATROLLING

    } // switch

  } // tick

}
