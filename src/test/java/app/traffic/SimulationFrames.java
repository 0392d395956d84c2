package app.traffic;

import app.trafficlight.TrafficLightPoint;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.model.pathing.RoadAgent;
import se.nornevan.software.trafficbuilder.model.pathing.RoadSegment;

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

   /** One simulation frame as the in-game state runs it: scan, lights, steer, move, drop ended routes. */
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
