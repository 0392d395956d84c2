package app.assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.GdxNativesLoader;

/**
 * Loads the shipped art (assets/images, assets/fonts) through GameAssets. Pixmaps decode with the
 * desktop natives; textures and shaders go to a GL stand-in that draws nothing and answers like a
 * GPU (every shader compiles and links, object ids count up).
 */
public class GameAssetsTest {

   @BeforeClass
   public static void setUpGdx() {
      GdxNativesLoader.load();
      Gdx.files = new Files() {
         public FileHandle getFileHandle(String path, FileType type) {
            return type == FileType.Internal ? internal(path) : absolute(path);
         }
         public FileHandle classpath(String path) { return internal(path); }
         public FileHandle internal(String path) { return new FileHandle(new File("assets", path)); }
         public FileHandle external(String path) { return internal(path); }
         public FileHandle absolute(String path) { return new FileHandle(path); }
         public FileHandle local(String path) { return internal(path); }
         public String getExternalStoragePath() { return null; }
         public boolean isExternalStorageAvailable() { return false; }
         public String getLocalStoragePath() { return null; }
         public boolean isLocalStorageAvailable() { return false; }
      };
      // Textures and shaders register per application; the graphics answer that no extension exists.
      Gdx.app = standIn(Application.class);
      Gdx.graphics = standIn(Graphics.class);
      final int[] nextId = {1};
      Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
            (proxy, method, args) -> {
               String name = method.getName();
               if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) && args[2] instanceof IntBuffer) {
                  int pname = (Integer) args[1];
                  ((IntBuffer) args[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
                  return null;
               }
               if ((name.startsWith("glGen") || name.startsWith("glCreate")) && method.getReturnType() == int.class) {
                  return nextId[0]++;
               }
               return zero(method.getReturnType());
            });
   }

   private static <T> T standIn(Class<T> type) {
      return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
            (proxy, method, args) -> zero(method.getReturnType())));
   }

   private static Object zero(Class<?> type) {
      if (type == int.class) return 0;
      if (type == boolean.class) return false;
      if (type == float.class) return 0f;
      if (type == long.class) return 0L;
      if (type == String.class) return "";
      return null;
   }

   @AfterClass
   public static void tearDown() {
      GameAssets.getInstance().dispose();
   }

   @Test
   public void loadsEveryMemberFromTheShippedFiles() throws IllegalAccessException {
      GameAssets assets = GameAssets.getInstance();
      assertSame(assets, GameAssets.get());
      for (Field field : GameAssets.class.getFields()) {
         if (!Modifier.isStatic(field.getModifiers())) {
            assertNotNull(field.getName(), field.get(assets));
         }
      }
      // Counters are drawn from one region per speed step of 5 and from one digit per glyph.
      assertEquals(31, assets.speedIcons.length);
      assertEquals(10, assets.drawablesX6.length);
   }

   @Test
   public void vehicleKindsAreFoundByTheirSheetNumber() {
      GameAssets assets = GameAssets.getInstance();
      assertSame(assets.vehicleSprite54, RoadType.findById(assets.vehicleTypes, 54).getJunction());
      assertSame(assets.vehicleSprite109, RoadType.findById(assets.seaVehicleDefinitions, 109).getJunction());
      // A vehicle sheet hands out its rows as drawables of its own region.
      TextureRegion body = assets.vehicleSprite03.getHighlightDrawable().getRegion();
      assertEquals(32, body.getRegionWidth());
      assertEquals(16, body.getRegionHeight());
   }

   @Test
   public void handOfTrafficSwapsTheDirectionArrows() {
      GameAssets assets = GameAssets.getInstance();
      assets.setToggled(true);
      TextureRegion right = assets.toggleDefault.pick(true, false, false);
      assets.setToggled(false);
      TextureRegion left = assets.toggleDefault.pick(true, false, false);
      assertNotSame(right, left);
      assertTrue(assets.markingSet.select(true, true, true) != null);
   }
}
