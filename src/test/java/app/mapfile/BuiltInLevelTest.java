package app.mapfile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import app.compile.SimulationBuilder;
import app.map.VehicleInstance;
import app.traffic.TrafficModel;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.model.pathing.RoadAgent;
import se.nornevan.software.trafficbuilder.model.pathing.RoadSegment;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner.VehicleType;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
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
      boolean events = GameSettings.isBloomEnabled;
      GameSettings.isBloomEnabled = false;
      TrafficModel model = new TrafficModel();
      GameSettings.isBloomEnabled = events;
      model.setGameMode(model.getGameMode());
      assertTrue(MapStorage.loadMap(model, level));
      assertFalse(model.getSegments().isEmpty());
      new SimulationBuilder(new DebugInfoPanel(model), model).startCompile();

      PathNode start = (PathNode) model.getRoads().get(0);
      RoadAgent car = model.getVehicleSpawner().spawnVehicle(VehicleType.NORMAL_TRAFFIC,
            model.getSpawner().findTemplate(VehicleType.NORMAL_TRAFFIC, start));
      assertNotNull(car);
      model.addAgent(car);
      car.reserveTarget();
      float startX = car.getX();

      // One frame as the in-game state runs it, without lights: this level has none.
      for (int i = 0; i < 600 && model.getSignals().contains(car); i++) {
         for (Object o : model.getIdleItems()) ((RoadSegment) o).reset();
         if (!car.isFinished() && !car.isRouteEnded()) {
            car.scanAhead();
            car.updateVelocity();
            car.steer(0.1f);
            car.checkArrival(0.1f);
         }
         car.setDepth(0.1f);
         car.move(0.1f);
         if (car.isRouteEnded()) model.getSignals().remove(car);
      }
      assertFalse(model.getSignals().contains(car));
      assertTrue(car.getX() > startX + 200f);
   }
}
