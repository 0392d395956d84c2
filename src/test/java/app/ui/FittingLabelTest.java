package app.ui;

import static org.junit.Assert.assertFalse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.assets.GameAssets;
import app.mapfile.HeadlessGdx;
import app.ui.selection.LabelItem;

/** The fitted scale on the shipped fonts, which every label of a style shares. */
public class FittingLabelTest {

   @BeforeClass
   public static void setUpGdx() {
      HeadlessGdx.start();
   }

   @AfterClass
   public static void tearDown() {
      GameAssets.getInstance().dispose();
   }

   @Test
   public void anEmptyTextKeepsTheSharedFontMeasuring() {
      // The editor's grid items: no text and no width yet fit 0 by 0.
      new LabelItem(0, GameAssets.getInstance().gridIcon, null);
      assertFalse(Float.isNaN(new Label("Newest", GameAssets.getInstance().labelStyleLarge).getPrefWidth()));
   }
}
