package norverix;

import java.text.Bidi;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.I18NBundle;

import se.nornevan.software.trafficbuilder.GameSettings;

/**
 * The localiser: texts by key from the properties bundle assets/strings/strings*.properties, read
 * for the language stored under the settings key "language". Texts are raw patterns: callers that
 * pass arguments use String.format with getLocale().
 */
public class Strings {

   /**
    * One constant per language that ships a bundle. toString is the name shown in the language list.
    */
   public enum Language {
      ENGLISH("en", "English", false);

      private final String code;
      private final String displayName;
      private final boolean rightToLeft;

      Language(String code, String displayName, boolean rightToLeft) {
         this.code = code;
         this.displayName = displayName;
         this.rightToLeft = rightToLeft;
      }

      public String getCode() {
         return code;
      }

      @Override
      public String toString() {
         return displayName;
      }
   }

   /**
    * The texts loaded for one language.
    */
   public static class Bundle {
      private final I18NBundle texts;
      private final Language language;

      Bundle(I18NBundle texts, Language language) {
         this.texts = texts;
         this.language = language;
      }

      public Language getLocale() {
         return language;
      }
   }

   private static final String LANGUAGE_KEY = "language";

   private static Strings instance;

   private Bundle bundle;

   /**
    * Reads the stored language; a code no Language has falls back to English.
    */
   private Strings() {
      String code = GameSettings.getInstance().getStore().getString(LANGUAGE_KEY, Language.ENGLISH.getCode());
      Language language = Language.ENGLISH;
      for (Language candidate : Language.values()) {
         if (candidate.getCode().equals(code)) {
            language = candidate;
         }
      }
      load(language);
   }

   public static Strings getInstance() {
      if (instance == null) {
         instance = new Strings();
      }
      return instance;
   }

   private void load(Language language) {
      I18NBundle texts = I18NBundle.createBundle(Gdx.files.internal("strings/strings"), toLocale(language));
      bundle = new Bundle(texts, language);
   }

   private static Locale toLocale(Language language) {
      return new Locale(language.getCode());
   }

   /**
    * Stores the choice under "language", saves the settings and reloads the texts.
    */
   public void setLanguage(Language language) {
      GameSettings.getInstance().getStore().setValue(LANGUAGE_KEY, language.getCode());
      GameSettings.getInstance().save();
      load(language);
   }

   public Language getLanguage() {
      return bundle.getLocale();
   }

   public Language getCurrentLanguage() {
      return getLanguage();
   }

   /**
    * Drops the loaded texts; the next call reads the stored language and the bundle again.
    */
   public void release() {
      instance = null;
   }

   public static Bundle getBundle() {
      return getInstance().bundle;
   }

   public static Language[] getLanguages() {
      return Language.values();
   }

   /**
    * The text of key, or the key itself when the bundle has no such key (so text that is already
    * translated passes through unchanged).
    */
   public static String get(String key) {
      if (key == null) return null; // no key, as for a map without a base name: nothing to look up
      try {
         return getBundle().texts.get(key);
      } catch (MissingResourceException e) {
         return key;
      }
   }

   public static String getString(String key) {
      return get(key);
   }

   public static String n(String key) {
      return get(key);
   }

   public static String translate(String key) {
      return get(key);
   }

   public static Locale getLocale() {
      return toLocale(getBundle().getLocale());
   }

   public static Locale locale() {
      return getLocale();
   }

   public static boolean isRightToLeft() {
      return getBundle().getLocale().rightToLeft;
   }

   public static boolean isRtl() {
      return isRightToLeft();
   }

   /**
    * Puts right-to-left text into the left-to-right glyph order that labels draw, line by line:
    * the runs are ordered visually and the characters of each right-to-left run are reversed, so
    * numbers and Latin words inside stay readable.
    */
   public static String toRtl(String text) {
      StringBuilder out = new StringBuilder();
      String[] lines = text.split("\n", -1);
      for (int l = 0; l < lines.length; l++) {
         if (l > 0) {
            out.append('\n');
         }
         String line = lines[l];
         Bidi bidi = new Bidi(line, Bidi.DIRECTION_RIGHT_TO_LEFT);
         int count = bidi.getRunCount();
         byte[] levels = new byte[count];
         String[] runs = new String[count];
         for (int i = 0; i < count; i++) {
            levels[i] = (byte) bidi.getRunLevel(i);
            String run = line.substring(bidi.getRunStart(i), bidi.getRunLimit(i));
            runs[i] = (levels[i] & 1) == 1 ? new StringBuilder(run).reverse().toString() : run;
         }
         Bidi.reorderVisually(levels, 0, runs, 0, count);
         for (String run : runs) {
            out.append(run);
         }
      }
      return out.toString();
   }

   /**
    * First letter upper case.
    */
   public static String capitalize(String text) {
      if (text.isEmpty()) {
         return text;
      }
      return text.substring(0, 1).toUpperCase(getLocale()) + text.substring(1);
   }

   /**
    * First letter of every word upper case.
    */
   public static String title(String text) {
      StringBuilder out = new StringBuilder(text.length());
      boolean wordStart = true;
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         out.append(wordStart ? Character.toUpperCase(c) : c);
         wordStart = Character.isWhitespace(c);
      }
      return out.toString();
   }

   /**
    * Text for a wrapping label. The bundle keeps texts as shown, with real line breaks, so there is
    * nothing to change.
    */
   public static String wrap(String text) {
      return text;
   }

   /**
    * Text for a wrapping label, as wrap.
    */
   public static String resolve(String text) {
      return wrap(text);
   }

   /**
    * A date (milliseconds since 1970) in the medium date style of the current language.
    */
   public static String formatDate(long time) {
      return DateFormat.getDateInstance(DateFormat.MEDIUM, getLocale()).format(new Date(time));
   }

   /**
    * The version name of a build number: its digits joined by dots, 152 gives "1.5.2".
    */
   public static String versionName(int build) {
      String digits = String.valueOf(build);
      StringBuilder out = new StringBuilder();
      for (int i = 0; i < digits.length(); i++) {
         if (i > 0) {
            out.append('.');
         }
         out.append(digits.charAt(i));
      }
      return out.toString();
   }

   public static String formatVersion(int build) {
      return versionName(build);
   }

   /**
    * The texts ship in plain form, so there is no cipher and text input is passed on as typed.
    */
   public static boolean isEncrypted() {
      return false;
   }

   public static String encrypt(String text) {
      return text;
   }
}
