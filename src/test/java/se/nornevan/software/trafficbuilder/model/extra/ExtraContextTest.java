/*
 * Exercises the placeable element types of ExtraContext on a headless libGDX that is started once
 * for the class. Every type in both palettes is built at a point and checked for its type and
 * exact position, and the two-point types are checked for where their second editor point lands. A
 * parking lot linked to an earlier one must copy that lot's variant and size, and each saved type
 * id must be unique and map back to its constant.
 */
package se.nornevan.software.trafficbuilder.model.extra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import app.mapfile.HeadlessGdx;
import app.trafficlight.MapEntity;
import se.nornevan.software.trafficbuilder.model.extra.impl.ParkingLane;

public class ExtraContextTest {

   @BeforeClass
   public static void setUpGdx() {
      // Started once, before any element is created by the tests below.
      HeadlessGdx.start();
   }

   @Test
   public void createAtMakesEachPaletteItemAtThePoint() {
      for (ExtraContext[] palette : new ExtraContext[][] {ExtraContext.getDecorations(), ExtraContext.getInstance()}) {
         for (ExtraContext type : palette) {
            TrafficElement element = type.createAt(120f, -40f);
            assertSame(type.name(), type, element.getType());
            // A delta of 0 requires the exact coordinates, with no snapping or rounding.
            assertEquals(type.name(), 120f, element.getX(), 0f);
            assertEquals(type.name(), -40f, element.getY(), 0f);
            // As the placement state does once the element's points are registered.
            element.setPlaying(true);
            // No assertion follows, so for each type this only shows that starting and resetting
            // the element does not throw.
            element.reset();
         }
      }
   }

   @Test
   public void twoPointTypesStartWithTheirEndBesideThePlacement() {
      for (ExtraContext type : new ExtraContext[] {ExtraContext.FENCE, ExtraContext.LINE}) {
         // Index 1 is the second editor point; the expected 150 puts it 50 units right of x = 100,
         // at the same y of 10.
         MapEntity end = type.createAt(100f, 10f).getEditorPoints()[1];
         assertEquals(type.name(), 150f, end.x, 0f);
         assertEquals(type.name(), 10f, end.y, 0f);
      }
   }

   /** A parking lot placed after another is set up as that one, in that one's variant: same tiles, same bounds. */
   @Test
   public void parkingLotTakesTheVariantOfTheOneBeforeIt() {
      ParkingLane edited = (ParkingLane) ExtraContext.PARKING_LOT.createAt(0f, 0f);
      edited.setVariantId(4);
      edited.setBays(10);
      ParkingLane placed = (ParkingLane) ExtraContext.PARKING_LOT.createAt(0f, 0f);
      // The new lot links to the edited one as its predecessor, which copies variant 4 and makes
      // the bounds width equal.
      placed.onLinked(edited);
      assertEquals(4, placed.getVariantId());
      assertEquals(edited.getBounds().getWidth(), placed.getBounds().getWidth(), 0f);
   }

   @Test
   public void savedIdsAreUnique() {
      Set<Integer> ids = new HashSet<>();
      for (ExtraContext type : ExtraContext.values()) {
         // Set.add returns false for an id already seen, and the message names the type that
         // repeats it.
         assertTrue(type.name(), ids.add(type.getTypeId()));
         // Looking up each id among all values must return that same constant.
         assertSame(type, ExtraContext.findById(type.getTypeId(), ExtraContext.values()));
      }
   }
}
