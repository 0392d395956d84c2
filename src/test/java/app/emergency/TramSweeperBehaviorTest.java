/*
 * Checks when a tram sweeper gives up. With one two-node traffic lane in the model, it keeps
 * running for ten ticks and finishes on the eleventh. With an empty model, it finishes as soon as
 * it is restarted, before any tick.
 */
package app.emergency;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import app.mapfile.HeadlessGdx;
import app.traffic.TrafficModel;
import se.nornevan.software.trafficbuilder.model.pathing.PathType;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

public class TramSweeperBehaviorTest {

   @BeforeClass
   public static void setUpGdx() {
      HeadlessGdx.start();
   }

   @Test
   public void sweeperWithoutTramRouteGivesUpAfterElevenTries() {
      TrafficModel model = new TrafficModel();
      PathElement lane = PathType.TRAFFIC_LANE_ACTUAL.createController();
      // Both nodes are major and are linked to each other on one lane, which gives the sweeper no
      // tram route to follow.
      PathNode node = PathType.TRAFFIC_LANE_ACTUAL.createAt(0, 0).setMajorNode(true);
      PathNode next = PathType.TRAFFIC_LANE_ACTUAL.createAt(100, 0).setMajorNode(true);
      lane.addPoint(node);
      lane.addPoint(next);
      node.setSegment(lane);
      PathNode.connectNodes(node, next);
      model.getRoads().add(node);

      TramSweeperBehavior sweeper = new TramSweeperBehavior(1, 2, model);
      sweeper.start();
      sweeper.restart();
      assertFalse(sweeper.isFinished());

      for (int i = 0; i < 10; i++) {
         sweeper.tick(0.1f);
      }
      assertFalse(sweeper.isFinished());
      sweeper.tick(0.1f);
      assertTrue(sweeper.isFinished());
   }

   @Test
   public void sweeperWithoutSignalNodesEndsAtOnce() {
      // An empty model has no roads at all, so the sweeper must end inside restart rather than
      // waiting for a tick.
      TramSweeperBehavior sweeper = new TramSweeperBehavior(1, 2, new TrafficModel());
      sweeper.start();
      sweeper.restart();
      assertTrue(sweeper.isFinished());
   }
}
