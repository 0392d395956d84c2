/*
 * Checks TrafficLight's phases. Each advance moves red to green, green to yellow, and yellow back
 * to red once enough tick time has passed. A light attached to a root shares the root's phase
 * until it is detached. A light's update counts only once between calls to clearVehicle.
 */
package app.trafficlight;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import app.mapfile.HeadlessGdx;

public class TrafficLightPhaseTest {

   @BeforeClass
   public static void setUpGdx() {
      HeadlessGdx.start();
   }

   /** One simulation tick: the light updates once, then its vehicle record is cleared. */
   private static void tick(TrafficLight light, float dt) {
      light.update(dt);
      light.clearVehicle();
   }

   @Test
   public void tapsCycleRedGreenYellowRed() {
      TrafficLight light = new TrafficLight();
      assertTrue(light.isWaiting());

      light.advance();
      tick(light, 0.1f);
      assertTrue(light.isOpen());
      assertFalse(light.isWaiting());

      light.advance();
      assertTrue(light.isClosing());
      assertTrue(light.isWaiting());
      tick(light, 0.5f);
      // After 0.5 s the light is still yellow; the next 0.6 s brings the total to 1.1 s, which
      // ends the yellow.
      assertTrue(light.isClosing());

      tick(light, 0.6f);
      assertFalse(light.isClosing());
      assertFalse(light.isOpen());
      assertTrue(light.isWaiting());
   }

   @Test
   public void linkedLightFollowsItsRootUntilDetached() {
      TrafficLight root = new TrafficLight();
      TrafficLight child = new TrafficLight();
      child.attach(root);

      child.advance();
      // The advance was made on the child, yet ticking only the root is enough for the child to
      // read as open.
      tick(root, 0.1f);
      assertTrue(child.isOpen());

      child.detach();
      root.advance();
      assertTrue(root.isClosing());
      // Once detached, the child keeps its green phase while the root turns yellow.
      assertFalse(child.isClosing());
      assertTrue(child.isOpen());
   }

   @Test
   public void updateRunsOnlyOncePerClearedTick() {
      TrafficLight light = new TrafficLight();
      light.advance();
      tick(light, 0.1f);
      light.advance();
      light.update(0.6f);
      // Two 0.6 s updates would total 1.2 s, past the 1.1 s that ended yellow above, so the second
      // update must be ignored for the light to stay yellow; after clearVehicle the next 0.6 s
      // counts and ends it.
      light.update(0.6f);
      assertTrue(light.isClosing());
      light.clearVehicle();
      light.update(0.6f);
      assertFalse(light.isClosing());
   }
}
