/*
 * Drives a compiled straight road with a light at its middle node, one frame at a time. It checks
 * that a car stays before the light while it is waiting, and leaves the road within 600 more
 * frames once the light is advanced.
 */
package app.traffic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import app.compile.SimulationBuilder;
import app.mapfile.HeadlessGdx;
import app.trafficlight.TrafficLight;
import se.nornevan.software.trafficbuilder.model.pathing.RoadAgent;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
import se.nornevan.software.trafficbuilder.view.ingame.DebugInfoPanel;

public class RedGreenLightTest {

   @BeforeClass
   public static void setUpGdx() {
      HeadlessGdx.start();
   }

   @Test
   public void carStopsAtRedAndLeavesOnGreen() {
      TrafficModel model = SimulationFrames.newModel();
      assertTrue(SimulationFrames.loadStraightRoad(model, true));
      // Index 2 is the third type:0 line, at x 0, which gets l:true when loadStraightRoad is asked
      // for a light.
      PathNode junction = (PathNode) model.getVehicles().get(2);
      new SimulationBuilder(new DebugInfoPanel(model), model).startCompile();
      TrafficLight light = junction.getNodeQueue();
      assertTrue(light.isWaiting());

      // A car from the compiled start node of the road, as the in-game state spawns it.
      RoadAgent car = SimulationFrames.sendCar(model);
      assertNotNull(car);

      // 600 frames of 0.1 make 60 simulated seconds, and the car must still be on the road between
      // the node at -150 and the light at 0.
      for (int i = 0; i < 600; i++) SimulationFrames.step(model, 0.1f);
      assertTrue(model.getSignals().contains(car));
      assertTrue(car.getX() < 0f);
      assertTrue(car.getX() > -150f);

      // Once advanced, the car has up to 600 frames to reach the end of its route and be dropped
      // from the signals.
      light.advance();
      for (int i = 0; i < 600 && model.getSignals().contains(car); i++) SimulationFrames.step(model, 0.1f);
      assertFalse(model.getSignals().contains(car));
   }
}
