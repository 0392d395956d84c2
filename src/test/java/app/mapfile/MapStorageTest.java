/*
 * Checks MapStorage's line format both ways on the headless set-up. In the first test, a map built
 * from lines is saved and loaded into a fresh model, which keeps its two nodes, one path and three
 * extras, and saving that model writes the same lines again. In the second, lines in older forms
 * of fence and decal extras load as the current types, variants and colours.
 */
package app.mapfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import app.map.LocalMapEntry;
import app.traffic.DrawContext;
import app.traffic.TrafficModel;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.extra.impl.Fence;
import se.nornevan.software.trafficbuilder.model.extra.impl.RoadSegment;
import se.nornevan.software.trafficbuilder.model.extra.impl.RotatingObject;

public class MapStorageTest {

   /**
    * Runs once for the class; both tests share the Gdx globals and the temporary folder it sets
    * up.
    */
   @BeforeClass
   public static void setUpGdx() {
      HeadlessGdx.start();
   }

   /**
    * Reads the entry's saved file back as lines, closing the stream even when reading throws; the
    * round-trip test compares these arrays line for line.
    */
   private static String[] savedLines(LocalMapEntry entry) throws IOException {
      try (InputStream in = entry.getMapFileHandle().read()) {
         return MapStorage.readGzipLines(in);
      }
   }

   @Test
   public void savedMapLoadsBackWithTheSameEntries() throws IOException {
      TrafficModel model = new TrafficModel();
      LocalMapEntry entry = MapStorage.createMap();
      // The two type:0 lines become the model's two vehicles, the type:2 line its one segment, and
      // the three type:3 lines its extras, counts the assertions below check after the reload.
      assertTrue(MapStorage.loadMapFromLines(model, entry, new String[] {
            "type:4;id:1",
            "type:0;id:2;stid:1;x:10.0;y:20.0",
            "type:0;id:3;stid:1;x:110.0;y:20.0",
            "type:2;id:4;stid:1;nc:2;n0:2;n1:3",
            "type:3;id:5;stid:34;x:0.0;y:0.0;z:0;ox:50.0;oy:0.0;f:2",
            "type:3;id:6;stid:2;x:40.0;y:60.0;z:0",
            "type:3;id:7;stid:37;x:-30.0;y:5.0;z:0;v:5;c:2"}));
      MapStorage.saveMap(model, entry, false);
      // Snapshot of the first save, the reference for the second save at the end.
      String[] saved = savedLines(entry);

      // A fresh model, so everything counted below comes from the file and not from the model that
      // was saved.
      TrafficModel loaded = new TrafficModel();
      assertTrue(MapStorage.loadMap(loaded, entry));
      assertEquals(2, loaded.getVehicles().size());
      assertEquals(1, loaded.getSegments().size());
      List extras = loaded.getExtras();
      assertEquals(3, extras.size());
      // The extras keep the order of the lines, and the oak tree's x of 40 shows that coordinates
      // survive the round trip.
      assertSame(ExtraContext.FENCE, ((TrafficElement) extras.get(0)).getType());
      assertSame(ExtraContext.OAK_TREE, ((TrafficElement) extras.get(1)).getType());
      assertEquals(40f, ((TrafficElement) extras.get(1)).getX(), 0f);
      assertEquals(5, ((RotatingObject) extras.get(2)).getVariantId());

      // Saving what was loaded writes the same entries again.
      MapStorage.saveMap(loaded, entry, false);
      // Equal arrays mean loading then saving neither loses nor reorders entries, so a change that
      // breaks either side of the format fails here.
      assertArrayEquals(saved, savedLines(entry));
   }

   @Test
   public void oldFenceLinesAndDecalsLoadAsCurrentStyles() {
      TrafficModel model = new TrafficModel();
      MapStorage.loadMapFromLines(model, MapStorage.createMap(), new String[] {
            "type:3;id:1;stid:34;f:13;x:0.0;y:0.0",
            "type:3;id:2;stid:34;f:2;x:0.0;y:0.0",
            "type:3;id:3;stid:37;v:9;x:0.0;y:0.0",
            "type:3;id:4;stid:37;v:3;x:0.0;y:0.0",
            "type:3;id:5;stid:37;v:3;c:1;x:0.0;y:0.0"});
      // Index i holds the line with id i+1, since the extras keep the order of the lines.
      List extras = model.getExtras();

      // Fence variant 13 was the yellow line of style 1.
      RoadSegment line = (RoadSegment) extras.get(0);
      assertSame(ExtraContext.LINE, line.getType());
      assertEquals(1, line.getVariantId());
      assertEquals(DrawContext.yellowStyle.getId(), line.getColor().getId());
      // A real fence variant stays a fence.
      assertEquals(2, ((Fence) extras.get(1)).getVariantId());

      // Decal 9 was the yellow form of decal 5.
      RotatingObject decal = (RotatingObject) extras.get(2);
      assertEquals(5, decal.getVariantId());
      assertEquals(DrawContext.yellowStyle.getId(), decal.getColor().getId());
      // A shadow decal without a colour gets charcoal; one with a colour keeps it.
      assertEquals(DrawContext.charcoalStyle.getId(), ((RotatingObject) extras.get(3)).getColor().getId());
      // The fifth line differs from the fourth only by c:1 and loads with the default style's id,
      // so an explicit colour wins over the charcoal fallback.
      assertEquals(DrawContext.defaultStyle.getId(), ((RotatingObject) extras.get(4)).getColor().getId());
   }
}
