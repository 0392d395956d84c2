package app.mapfile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import app.compile.SimulationBuilder;
import app.map.VehicleInstance;
import app.traffic.SimulationFrames;
import app.traffic.TrafficModel;
import se.nornevan.software.trafficbuilder.model.pathing.RoadAgent;
import se.nornevan.software.trafficbuilder.view.ingame.DebugInfoPanel;

public class BuiltInLevelTest {

   @BeforeClass
   public static void setUpGdx() {
      HeadlessGdx.start();
   }

   @Test
   public void firstWorldLevelLoadsCompilesAndACarDrivesThrough() throws Exception {
      // The first level of the first world, as the level picker lists it.
      VehicleInstance level = ((MapGroup) MapRepository.getInstance().getWorldGroups().get(0)).getMaps()[0];
      TrafficModel model = SimulationFrames.newModel();
      assertTrue(MapStorage.loadMap(model, level));
      assertFalse(model.getSegments().isEmpty());
      new SimulationBuilder(new DebugInfoPanel(model), model).startCompile();

      // A car from the compiled start node of the road, as the in-game state spawns it.
      RoadAgent car = SimulationFrames.sendCar(model);
      assertNotNull(car);
      float startX = car.getX();

      for (int i = 0; i < 600 && model.getSignals().contains(car); i++) {
         SimulationFrames.step(model, 0.1f);
      }
      assertFalse(model.getSignals().contains(car));
      assertTrue(car.getX() > startX + 200f);
   }
}
