/*
 * Checks that a TrafficModel's mode controller turns each VehicleType into its own vehicle class.
 * A straight two-node lane from (0,0) to (200,0) is built once on a headless libGDX and is shared
 * by every spawn. Each spawn wraps that lane in a one-entry route. The test checks only the class
 * of the spawned object, plus, for a car, that it starts on the lane.
 */
package se.nornevan.software.trafficbuilder.model.pathing;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import app.actors.BoatActor;
import app.crossing.SidingTrack;
import app.crossing.SmokyFreightTrack;
import app.crossing.TrainActor;
import app.cyrinor.PhysicsBicycle;
import app.mapfile.HeadlessGdx;
import app.traffic.TrafficModel;
import app.traffic.spawn.PathList;
import app.vehicle.ExhaustVehicle;
import app.vehicle.SensorBoundElement;
import app.vehicle.TruckActor;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner.VehicleType;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

public class VehicleSpawnerTest {

   /**
    * A single model serves every test, so vehicles from earlier spawns stay in it.
    */
   private static TrafficModel model;
   private static PathElement lane;

   @BeforeClass
   public static void setUp() {
      HeadlessGdx.start();
      model = new TrafficModel();
      // The lane element holds the points; its two nodes are created separately and then added to
      // it.
      lane = PathType.TRAFFIC_LANE_ACTUAL.createController();
      // setMajorNode returns the node, which allows the chained call.
      PathNode a = PathType.TRAFFIC_LANE_ACTUAL.createAt(0, 0).setMajorNode(true);
      PathNode b = PathType.TRAFFIC_LANE_ACTUAL.createAt(200, 0).setMajorNode(true);
      lane.addPoint(a);
      lane.addPoint(b);
      // Only the first node gets the lane as its segment.
      a.setSegment(lane);
      PathNode.connectNodes(a, b);
      // Runs after both points are added and linked, so the distances cover the finished lane.
      lane.updateDistances();
   }

   /**
    * Each call builds a new route, so spawns do not share route state.
    */
   private static RoadAgent spawn(VehicleType type) {
      PathList route = new PathList(0);
      route.addNode(lane);
      return model.getModeController().spawnVehicle(type, route);
   }

   @Test
   public void eachTypeSpawnsItsClassOnTheRoute() {
      RoadAgent car = spawn(VehicleType.CAR);
      assertTrue(car instanceof ExhaustVehicle);
      // The car's current node must be the lane element itself, the route's only entry.
      assertSame(lane, car.getCurrentNode());

      // Different VehicleType constants map to different classes; the trains here use track and
      // freight-track classes.
      assertTrue(spawn(VehicleType.COMMUTER_TRAIN_MODERN) instanceof SidingTrack);
      assertTrue(spawn(VehicleType.FREIGHT_TRAIN_DIESEL) instanceof SmokyFreightTrack);
      assertTrue(spawn(VehicleType.BIKE) instanceof PhysicsBicycle);
      assertTrue(spawn(VehicleType.BOAT) instanceof BoatActor);
      assertTrue(spawn(VehicleType.TAXI) instanceof SensorBoundElement);
   }

   @Test
   public void trucksAndTrainsCarryTheirHornMarkers() {
      // Tractor and trailer both spawn as TruckActor, and both the oldest commuter train and the
      // electric freight train spawn as TrainActor.
      assertTrue(spawn(VehicleType.TRUCK_TRACTOR) instanceof TruckActor);
      assertTrue(spawn(VehicleType.TRUCK_TRAILER) instanceof TruckActor);
      assertTrue(spawn(VehicleType.COMMUTER_TRAIN_OLDEST) instanceof TrainActor);
      assertTrue(spawn(VehicleType.FREIGHT_TRAIN_ELECTRIC) instanceof TrainActor);
   }
}
