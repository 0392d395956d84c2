/*
 * Checks that routing sends a commuter train at a fork onto the branch that leads to its
 * destination node. The helpers build train-track nodes and three-point track elements joined node
 * to node. Each test builds a fork, passes every track and one destination node to
 * TrafficRouter.route, then walks from the first track with a PathWalker and checks which element
 * comes next. Headless Gdx is started once for the class before any test runs.
 */
package app.traffic.lanes;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import app.mapfile.HeadlessGdx;
import app.traffic.spawn.PathWalker;
import norverix.ProgressTracker;
import se.nornevan.software.trafficbuilder.model.pathing.PathType;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner.VehicleType;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

public class TrafficRouterTest {

   @BeforeClass
   public static void setUpGdx() {
      HeadlessGdx.start();
   }

   private static PathNode node(float x, float y, boolean major) {
      return PathType.TRAIN_TRACK_ACTUAL.createAt(x, y).setMajorNode(major);
   }

   /** A track from one node to another through a middle point that carries the segment. */
   private static PathElement track(PathNode from, PathNode to) {
      PathElement track = PathType.TRAIN_TRACK_ACTUAL.createController();
      PathNode middle = node((from.x + to.x) / 2, (from.y + to.y) / 2, false);
      track.addPoint(from);
      track.addPoint(middle);
      track.addPoint(to);
      // Only the middle and end nodes get this track as their segment, so a start node that ends
      // no other track needs its segment set by the caller, as the tests do for node a.
      middle.setSegment(track);
      to.setSegment(track);
      PathNode.connectNodes(from, middle);
      PathNode.connectNodes(middle, to);
      // PathWalker in the tests walks as a commuter train, so this lane must be enabled on every
      // track or the walker would have no lane to follow.
      track.setLaneEnabled(VehicleType.COMMUTER_TRAIN, true);
      track.updateDistances();
      return track;
   }

   @Test
   public void trainTakesTheBranchLeadingToItsDestination() {
      PathNode a = node(0, 0, true);
      PathNode fork = node(100, 0, true);
      PathNode up = node(200, 100, true);
      PathNode ahead = node(200, 0, true);
      PathNode down = node(200, -100, true);
      PathElement first = track(a, fork);
      a.setSegment(first);
      PathElement toUp = track(fork, up);
      PathElement toAhead = track(fork, ahead);
      PathElement toDown = track(fork, down);

      // The only destination is ahead, and the tracks include all three branches, so the router
      // has to pick toAhead out of up, ahead and down.
      new TrafficRouter().route(new ArrayList(), Arrays.asList(first, toUp, toAhead, toDown),
            Arrays.asList(ahead), new ArrayList(), () -> false, new ProgressTracker());

      PathWalker walker = new PathWalker(first, VehicleType.COMMUTER_TRAIN);
      assertSame(toAhead, walker.nodeAt(1));
      // ahead starts no further track, so the walk ends after the chosen branch and step 2 has no
      // element.
      assertNull(walker.nodeAt(2));
   }

   @Test
   public void trainTakesTheBranchLeadingToItsDestinationAtATwoWayFork() {
      PathNode a = node(0, 0, true);
      PathNode fork = node(100, 0, true);
      PathNode up = node(200, 100, true);
      PathNode ahead = node(200, 0, true);
      PathElement first = track(a, fork);
      a.setSegment(first);
      PathElement toUp = track(fork, up);
      PathElement toAhead = track(fork, ahead);

      new TrafficRouter().route(new ArrayList(), Arrays.asList(first, toUp, toAhead),
            Arrays.asList(up), new ArrayList(), () -> false, new ProgressTracker());

      // Here the destination is up, checking that a fork with only two branches is also routed,
      // and not just the straight-on case.
      assertSame(toUp, new PathWalker(first, VehicleType.COMMUTER_TRAIN).nodeAt(1));
   }
}
