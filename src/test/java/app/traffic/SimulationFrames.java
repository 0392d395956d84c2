package app.traffic;

import app.mapfile.MapStorage;
import app.trafficlight.TrafficLightPoint;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.model.pathing.RoadAgent;
import se.nornevan.software.trafficbuilder.model.pathing.RoadSegment;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner.VehicleType;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

/** Test set-up shared by the tests that drive the compiled simulation frame by frame. */
public final class SimulationFrames {

   private SimulationFrames() {
   }

   /**
    * A model whose vehicles have their routing handler (setGameMode); the scheduler's own random
    * events stay out of it, so that only what a test starts runs.
    */
   public static TrafficModel newModel() {
      boolean events = GameSettings.isBloomEnabled;
      GameSettings.isBloomEnabled = false;
      TrafficModel model = new TrafficModel();
      GameSettings.isBloomEnabled = events;
      model.setGameMode(model.getGameMode());
      return model;
   }

   /**
    * Loads a straight one-way road from x -300 to 300: four paths, each with a point between its
    * ends as the road tool builds it, and a light on the node at 0 when asked. Tells whether the
    * map loaded.
    */
   public static boolean loadStraightRoad(TrafficModel model, boolean lightAtMiddle) {
      String lanes = ";ac:2;a0:1;a1:27";
      return MapStorage.loadMapFromLines(model, MapStorage.createMap(), new String[] {
            "type:4;id:1;x:0.0;y:0.0;s:1.0;t:30;tlx:-460.0;tly:-460.0;brx:460.0;bry:460.0",
            "type:0;id:2;stid:1;x:-300.0;y:0.0;m:true;s:7;nc:1;n0:11",
            "type:0;id:3;stid:1;x:-150.0;y:0.0;m:true;s:8;nc:1;n0:12;pc:1;p0:11",
            "type:0;id:4;stid:1;x:0.0;y:0.0;m:true" + (lightAtMiddle ? ";l:true" : "") + ";s:9;nc:1;n0:13;pc:1;p0:12",
            "type:0;id:5;stid:1;x:150.0;y:0.0;m:true;s:10;nc:1;n0:14;pc:1;p0:13",
            "type:0;id:6;stid:1;x:300.0;y:0.0;m:true;s:10;pc:1;p0:14",
            "type:0;id:11;stid:1;x:-225.0;y:0.0;m:false;s:7;nc:1;n0:3;pc:1;p0:2",
            "type:0;id:12;stid:1;x:-75.0;y:0.0;m:false;s:8;nc:1;n0:4;pc:1;p0:3",
            "type:0;id:13;stid:1;x:75.0;y:0.0;m:false;s:9;nc:1;n0:5;pc:1;p0:4",
            "type:0;id:14;stid:1;x:225.0;y:0.0;m:false;s:10;nc:1;n0:6;pc:1;p0:5",
            "type:2;id:7;stid:1;nc:3;n0:2;n1:11;n2:3" + lanes,
            "type:2;id:8;stid:1;nc:3;n0:3;n1:12;n2:4" + lanes,
            "type:2;id:9;stid:1;nc:3;n0:4;n1:13;n2:5" + lanes,
            "type:2;id:10;stid:1;nc:3;n0:5;n1:14;n2:6" + lanes});
   }

   /** One simulation frame as the in-game state runs it: scan, lights, steer, move, drop ended routes. */
   /**
    * A car spawned at the compiled model's first start node, as the in-game state spawns, and sent
    * off; null when none could be made.
    */
   public static RoadAgent sendCar(TrafficModel model) {
      PathNode start = (PathNode) model.getRoads().get(0);
      RoadAgent car = model.getVehicleSpawner().spawnVehicle(VehicleType.NORMAL_TRAFFIC,
            model.getSpawner().findTemplate(VehicleType.NORMAL_TRAFFIC, start));
      if (car != null) {
         model.addAgent(car);
         car.reserveTarget();
      }
      return car;
   }

   public static void step(TrafficModel model, float dt) {
      for (Object o : model.getIdleItems()) ((RoadSegment) o).reset();
      for (Object o : model.getSignals()) {
         RoadAgent agent = (RoadAgent) o;
         if (!agent.isFinished() && !agent.isRouteEnded()) agent.scanAhead();
      }
      for (Object o : model.getLightControllers()) ((TrafficLightPoint) o).getTrafficLight().update(dt);
      for (Object o : model.getLightControllers()) ((TrafficLightPoint) o).getTrafficLight().clearVehicle();
      for (Object o : model.getSignals()) {
         RoadAgent agent = (RoadAgent) o;
         if (!agent.isFinished() && !agent.isRouteEnded()) {
            agent.updateVelocity();
            agent.steer(dt);
            agent.checkArrival(dt);
         }
         agent.setDepth(dt);
      }
      for (int i = 0; i < model.getSignals().size(); ) {
         RoadAgent agent = (RoadAgent) model.getSignals().get(i);
         agent.move(dt);
         if (agent.isRouteEnded()) model.getSignals().remove(i);
         else i++;
      }
   }
}
