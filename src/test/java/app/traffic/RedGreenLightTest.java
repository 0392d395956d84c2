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
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner.VehicleType;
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
      PathNode junction = (PathNode) model.getVehicles().get(2);
      new SimulationBuilder(new DebugInfoPanel(model), model).startCompile();
      TrafficLight light = junction.getNodeQueue();
      assertTrue(light.isWaiting());

      // The compiled start node of the road, as the in-game state spawns from it.
      PathNode start = (PathNode) model.getRoads().get(0);
      RoadAgent car = model.getVehicleSpawner().spawnVehicle(VehicleType.NORMAL_TRAFFIC,
            model.getSpawner().findTemplate(VehicleType.NORMAL_TRAFFIC, start));
      assertNotNull(car);
      model.addAgent(car);
      car.reserveTarget();

      for (int i = 0; i < 600; i++) SimulationFrames.step(model, 0.1f);
      assertTrue(model.getSignals().contains(car));
      assertTrue(car.getX() < 0f);
      assertTrue(car.getX() > -150f);

      light.advance();
      for (int i = 0; i < 600 && model.getSignals().contains(car); i++) SimulationFrames.step(model, 0.1f);
      assertFalse(model.getSignals().contains(car));
   }
}
