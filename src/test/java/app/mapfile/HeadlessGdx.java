package app.mapfile;

import java.io.File;
import java.lang.reflect.Proxy;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxNativesLoader;

import host.BlankGpu;

/**
 * Test set-up: internal files come from the shipped assets folder, local files from a fresh
 * temporary folder, and textures, shaders and frame buffers go to the device's GL stand-in
 * (stubs/host/BlankGpu), which draws nothing and answers like a GPU.
 */
public final class HeadlessGdx {

   private HeadlessGdx() {
   }

   /** Returns the folder that Gdx.files.local now writes to. */
   public static File start() {
      // Loads libGdx's native libraries, which classes such as Pixmap need.
      GdxNativesLoader.load();
      final File local;
      try {
         // The folder path is captured in local and used by the anonymous Files below for every
         // local lookup.
         local = java.nio.file.Files.createTempDirectory("maps").toFile();
      } catch (java.io.IOException e) {
         throw new IllegalStateException(e);
      }
      Gdx.files = new Files() {
         public FileHandle getFileHandle(String path, FileType type) {
            // Local paths go to the temporary folder and Absolute paths are taken as given; every
            // other type, External included, resolves to assets.
            return type == FileType.Local ? local(path) : type == FileType.Absolute ? absolute(path) : internal(path);
         }
         public FileHandle classpath(String path) { return internal(path); }
         public FileHandle internal(String path) { return new FileHandle(new File("assets", path)); }
         public FileHandle external(String path) { return local(path); }
         public FileHandle absolute(String path) { return new FileHandle(path); }
         public FileHandle local(String path) { return new FileHandle(new File(local, path)); }
         public String getExternalStoragePath() { return local.getPath(); }
         public boolean isExternalStorageAvailable() { return true; }
         public String getLocalStoragePath() { return local.getPath(); }
         public boolean isLocalStorageAvailable() { return true; }
      };
      // Every method returns the zero value for its return type, so for example getWidth gives 0
      // and postRunnable drops its runnable.
      Gdx.app = standIn(Application.class);
      Gdx.graphics = standIn(Graphics.class);
      Gdx.gl = Gdx.gl20 = BlankGpu.gl20();
      return local;
   }

   private static <T> T standIn(Class<T> type) {
      return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
            (proxy, method, args) -> zero(method.getReturnType())));
   }

   /**
    * Only int, boolean, float, long and String get a value; every other return type gets null.
    */
   private static Object zero(Class<?> type) {
      if (type == int.class) return 0;
      if (type == boolean.class) return false;
      if (type == float.class) return 0f;
      if (type == long.class) return 0L;
      if (type == String.class) return "";
      return null;
   }
}
