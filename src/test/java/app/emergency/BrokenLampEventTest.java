package app.emergency;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import app.compile.SimulationBuilder;
import app.mapfile.HeadlessGdx;
import app.mapfile.MapStorage;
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
      String lanes = ";ac:2;a0:1;a1:27";
      assertTrue(MapStorage.loadMapFromLines(model, MapStorage.createMap(), new String[] {
            "type:4;id:1;x:0.0;y:0.0;s:1.0;t:30;tlx:-460.0;tly:-460.0;brx:460.0;bry:460.0",
            "type:0;id:2;stid:1;x:-300.0;y:0.0;m:true;s:7;nc:1;n0:11",
            "type:0;id:3;stid:1;x:-150.0;y:0.0;m:true;s:8;nc:1;n0:12;pc:1;p0:11",
            "type:0;id:4;stid:1;x:0.0;y:0.0;m:true;s:9;nc:1;n0:13;pc:1;p0:12",
            "type:0;id:5;stid:1;x:150.0;y:0.0;m:true;s:10;nc:1;n0:14;pc:1;p0:13",
            "type:0;id:6;stid:1;x:300.0;y:0.0;m:true;s:10;pc:1;p0:14",
            // Every path has a point between its ends, as the road tool builds it.
            "type:0;id:11;stid:1;x:-225.0;y:0.0;m:false;s:7;nc:1;n0:3;pc:1;p0:2",
            "type:0;id:12;stid:1;x:-75.0;y:0.0;m:false;s:8;nc:1;n0:4;pc:1;p0:3",
            "type:0;id:13;stid:1;x:75.0;y:0.0;m:false;s:9;nc:1;n0:5;pc:1;p0:4",
            "type:0;id:14;stid:1;x:225.0;y:0.0;m:false;s:10;nc:1;n0:6;pc:1;p0:5",
            "type:2;id:7;stid:1;nc:3;n0:2;n1:11;n2:3" + lanes,
            "type:2;id:8;stid:1;nc:3;n0:3;n1:12;n2:4" + lanes,
            "type:2;id:9;stid:1;nc:3;n0:4;n1:13;n2:5" + lanes,
            "type:2;id:10;stid:1;nc:3;n0:5;n1:14;n2:6" + lanes}));
      LampPoleSignal lamp = (LampPoleSignal) model.getVehicles().get(2);
      lamp.setIndexed(true);
      new SimulationBuilder(new DebugInfoPanel(model), model).startCompile();

      BrokenLampEvent event = new BrokenLampEvent(1, 2, new EventList(), model);
      event.start();
      event.restart();
      assertFalse(event.isFinished());

      boolean dispatched = false;
      for (int i = 0; i < 1000 && !event.isFinished(); i++) {
         frame(model, event, 0.1f);
         dispatched |= !model.getSignals().isEmpty() && model.getSignals().get(0) instanceof ControllableElement;
      }
      assertTrue(dispatched);
      assertTrue(event.isFinished());
      assertFalse(lamp.isLampForcedOff());
   }
}
