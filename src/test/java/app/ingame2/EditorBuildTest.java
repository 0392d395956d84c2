/*
 * Builds a small map the way the editor does: two straight roads meet at a light-controlled
 * junction, and one oak tree stands nearby. The map is saved through MapStorage and loaded into a
 * fresh model, and the test checks that node, segment, light and prop data survive. The loaded
 * model is then recompiled for building and its roads are drawn into a batch that does nothing. A
 * full compile must finally give the light node a queue and let a car be sent. Audio and the batch
 * are reflective proxies, so no sound or graphics device is needed.
 */
package app.ingame2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.lang.reflect.Proxy;

import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;

import app.compile.SimulationBuilder;
import app.map.LocalMapEntry;
import app.mapfile.HeadlessGdx;
import app.mapfile.MapStorage;
import app.roads.util.PathEdgeState;
import app.roads.util.RoadUtils;
import app.traffic.DrawContext;
import app.traffic.SimulationFrames;
import app.traffic.TrafficModel;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.RenderCache;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.pathing.PathType;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
import se.nornevan.software.trafficbuilder.view.ingame.DebugInfoPanel;

public class EditorBuildTest {

   @BeforeClass
   public static void setUpGdx() {
      HeadlessGdx.start();
      // Placing a prop plays a sound: a silent audio device whose sounds do nothing.
      Gdx.audio = silent(Audio.class);
   }

   private static <T> T silent(Class<T> type) {
      // The proxy answers each call with a default chosen by return type: another silent proxy for
      // an interface, false or zero for the four primitives listed, and null for anything else.
      // Null cannot be unboxed, so a method returning another primitive such as double would
      // throw.
      return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
         Class<?> r = method.getReturnType();
         if (r.isInterface()) return silent(r);
         if (r == boolean.class) return false;
         if (r == float.class) return 0f;
         if (r == long.class) return 0L;
         if (r == int.class) return 0;
         return null;
      }));
   }

   private static TrafficModel newModel() {
      TrafficModel model = SimulationFrames.newModel();
      return model;
   }

   /** A straight road as the road tool commits it (recomputePath, createRoadFromPath, attachRoad). */
   private static PathElement buildRoad(TrafficModel model, Vector2 start, Vector2 end) {
      PathType type = PathType.TRAFFIC_LANE;
      // The turn radius comes from a fresh controller of the lane type, so the curve and the built
      // path use the same value.
      int turnRadius = type.createController().getTurnRadius();
      PathEdgeState path = RoadUtils.createQuadraticCurve(start, end, turnRadius, 0f, 0f, 0, 0);
      path.setSettings(type);
      PathElement road = RoadUtils.buildPath(type, model, path, start, end, turnRadius);
      road.setCachedRoute(RenderCache.getInstance().getPathElement(type));
      road.refreshConnections(true);
      model.getEntities().add(road.getFirstPoint());
      model.getEntities().add(road.getLastPoint());
      return road;
   }

   @Test
   public void mapBuiltInTheEditorSavesLoadsAndPlays() throws IOException {
      TrafficModel model = newModel();
      PathElement west = buildRoad(model, new Vector2(-300f, 0f), new Vector2(0f, 0f));
      PathNode junction = west.getLastPoint();
      // The second road starts at the first road's last node, which is a PathNode passed where a
      // Vector2 is expected. Both roads therefore share the junction node rather than just
      // touching.
      buildRoad(model, junction, new Vector2(300f, 0f));
      junction.setLightControlled(true);
      TrafficElement tree = ExtraContext.OAK_TREE.createAt(40f, 60f);
      RoadUtils.addExtraItem(model, 0, tree);

      LocalMapEntry entry = MapStorage.createMap();
      MapStorage.saveMap(model, entry, false);
      TrafficModel loaded = newModel();
      assertTrue(MapStorage.loadMap(loaded, entry));

      // Counts are compared rather than identities, because loading builds new objects.
      assertEquals(model.getVehicles().size(), loaded.getVehicles().size());
      assertEquals(model.getSegments().size(), loaded.getSegments().size());
      PathNode light = null;
      int lights = 0;
      // Exactly one loaded node may carry the light flag, and it must sit at x 0, where the
      // junction was built.
      for (Object o : loaded.getVehicles()) {
         PathNode node = (PathNode) o;
         if (node.isLightControlled()) {
            light = node;
            lights++;
         }
      }
      assertEquals(1, lights);
      assertEquals(0f, light.x, 0.01f);
      assertEquals(1, loaded.getExtras().size());
      TrafficElement prop = (TrafficElement) loaded.getExtras().get(0);
      assertSame(ExtraContext.OAK_TREE, prop.getType());
      assertEquals(60f, prop.getY(), 0f);

      // Reopened for building (Build recompiles), it draws its roads as the editor's map view does.
      SimulationBuilder builder = new SimulationBuilder(new DebugInfoPanel(loaded), loaded);
      // startRecompile reopens the compiled map for building; the draw loop passes as long as no
      // road throws while drawing.
      builder.startRecompile();
      DrawContext context = new DrawContext();
      context.setBatch(silent(Batch.class));
      for (Object road : loaded.getSegments()) ((PathElement) road).drawUnder(context);

      // A full compile after the recompile must give the junction its node queue, and sendCar must
      // return a non-null result.
      builder.startCompile();
      assertNotNull(light.getNodeQueue());
      assertNotNull(SimulationFrames.sendCar(loaded));
   }
}
