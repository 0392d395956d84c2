package app.assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import app.mapfile.HeadlessGdx;

/**
 * Loads the shipped art (assets/images, assets/fonts) through GameAssets. Pixmaps decode with the
 * desktop natives; textures and shaders go to the GL stand-in of HeadlessGdx.
 */
public class GameAssetsTest {

   @BeforeClass
   public static void setUpGdx() {
      HeadlessGdx.start();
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
