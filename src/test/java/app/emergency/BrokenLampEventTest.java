/*
 * Runs a compiled straight-road model frame by frame with one broken-lamp event aimed at its lamp
 * pole. The test checks that a controllable element shows up among the model's signals at some
 * point, and that the event finishes with the lamp no longer forced off.
 */
package app.emergency;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import app.compile.SimulationBuilder;
import app.mapfile.HeadlessGdx;
import app.traffic.SimulationFrames;
import app.traffic.TrafficModel;
import app.traffic.base.EventList;
import app.vehicle.ControllableElement;
import app.vehicle.LampPoleSignal;
import se.nornevan.software.trafficbuilder.model.pathing.RoadAgent;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
import se.nornevan.software.trafficbuilder.view.ingame.DebugInfoPanel;

public class BrokenLampEventTest {

   @BeforeClass
   public static void setUpGdx() {
      HeadlessGdx.start();
   }

   /** One frame as the in-game state runs it: spawn at the route starts, the frame, then the event. */
   private static void frame(TrafficModel model, BrokenLampEvent event, float dt) {
      for (Object o : model.getRoads()) {
         PathNode start = (PathNode) o;
         RoadAgent pending;
         // A start node gets at most one new agent per frame, and only while it is not blocked;
         // the agent joins the model before it reserves its target.
         if (!start.isBlocked() && (pending = model.takeContextFor(start)) != null) {
            model.addAgent(pending);
            pending.reserveTarget();
         }
      }
      SimulationFrames.step(model, dt);
      event.tick(dt);
   }

   @Test
   public void repairVehicleIsSentToTheDarkLampAndTheEventEnds() {
      // Only this event runs: the scheduler's own events stay out of the compiled model.
      TrafficModel model = SimulationFrames.newModel();
      assertTrue(SimulationFrames.loadStraightRoad(model, false));
      // The cast relies on the loaded straight road holding a LampPoleSignal at index 2 of the
      // vehicles list.
      LampPoleSignal lamp = (LampPoleSignal) model.getVehicles().get(2);
      lamp.setIndexed(true);
      new SimulationBuilder(new DebugInfoPanel(model), model).startCompile();

      BrokenLampEvent event = new BrokenLampEvent(1, 2, new EventList(), model);
      event.start();
      event.restart();
      assertFalse(event.isFinished());

      boolean dispatched = false;
      // The loop is capped at 1000 frames of 0.1 s, or 100 simulated seconds, so a stuck event
      // ends in failed assertions instead of a hang. dispatched stays true once a repair element
      // has been seen, even if it is gone again by the end.
      for (int i = 0; i < 1000 && !event.isFinished(); i++) {
         frame(model, event, 0.1f);
         dispatched |= !model.getSignals().isEmpty() && model.getSignals().get(0) instanceof ControllableElement;
      }
      assertTrue(dispatched);
      assertTrue(event.isFinished());
      assertFalse(lamp.isLampForcedOff());
   }
}
