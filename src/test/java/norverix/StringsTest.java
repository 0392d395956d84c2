/*
 * Checks the Strings texts against the shipped bundle: looking up and formatting texts, reordering
 * right-to-left text for drawing, and storing the chosen language. Before any test runs, a Files
 * replacement is put on the static Gdx.files. Local requests go to a fresh temp folder and every
 * other kind goes to the assets folder under the working directory, so the tests need to run from
 * the directory that holds assets.
 */
package norverix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

public class StringsTest {

   /**
    * Shared by all tests of the class, so a settings file written by one test can still be seen by
    * tests that run after it.
    */
   private static File localDir;

   /**
    * Strings reads the shipped bundle through Gdx.files.internal and the stored language through
    * GameSettings (Gdx.files.local): internal files come from assets/, local ones from a temp folder.
    */
   @BeforeClass
   public static void setUpFiles() throws IOException {
      localDir = java.nio.file.Files.createTempDirectory("strings").toFile();
      Gdx.files = new Files() {
         public FileHandle getFileHandle(String path, FileType type) {
            // Only FileType.Local goes to the temp folder here, so an Absolute request through
            // getFileHandle still resolves inside assets, unlike absolute() below.
            return type == FileType.Local ? local(path) : internal(path);
         }
         public FileHandle classpath(String path) { return internal(path); }
         public FileHandle internal(String path) { return new FileHandle(new File("assets", path)); }
         // External requests share the local temp folder, but external storage reports itself
         // unavailable.
         public FileHandle external(String path) { return local(path); }
         public FileHandle absolute(String path) { return new FileHandle(path); }
         public FileHandle local(String path) { return new FileHandle(new File(localDir, path)); }
         public String getExternalStoragePath() { return localDir.getPath(); }
         public boolean isExternalStorageAvailable() { return false; }
         public String getLocalStoragePath() { return localDir.getPath(); }
         public boolean isLocalStorageAvailable() { return true; }
      };
   }

   @Test
   public void looksUpShippedTextsAndFormatsArguments() {
      // Passing Strings.getLocale() makes the number follow the bundle's locale rather than the
      // JVM default.
      assertEquals("Connections: 3", String.format(Strings.getLocale(), Strings.get("lcp_conns"), 3));
      assertEquals("Replace \"A\" with \"B\"?", String.format(Strings.get("qReplace"), "A", "B"));
      // addHeader translates texts that are already translated: they pass through unchanged.
      assertEquals("Map settings", Strings.translate(Strings.get("im_mapsettings")));
   }

   @Test
   public void putsRightToLeftTextInDrawingOrder() {
      assertFalse(Strings.isRightToLeft());
      // Hebrew letters are reversed, the number inside stays readable and moves to the left.
      assertEquals("123 \u05DD\u05D5\u05DC\u05E9", Strings.toRtl("\u05E9\u05DC\u05D5\u05DD 123"));
   }

   @Test
   public void storesChosenLanguageInSettingsFile() {
      Strings.getInstance().setLanguage(Strings.Language.ENGLISH);
      // GameSettings writes trafficlanes3data under the local root, which resolves inside localDir
      // here.
      assertTrue(new File(localDir, "trafficlanes3data").exists());
      String saved = Gdx.files.local("trafficlanes3data").readString();
      // The stored form puts each key and its value on separate CRLF-ended lines, so the key
      // language is followed by the code en.
      assertTrue(saved.contains("language\r\nen\r\n"));
      // Choosing a language also switches the loaded bundle, not just the stored setting.
      assertEquals("en", Strings.getBundle().getLocale().getCode());
   }
}
