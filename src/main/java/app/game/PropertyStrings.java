/*
 * Reads and writes a flat text format in which a TypedMap becomes one line of ';key:value' entries
 * and a file is a list of such lines. serialize writes a line and parseInto reads one. readLines
 * splits a file into lines, and appendSection fills a map from a MapLoader and appends its line to
 * a buffer.
 */
package app.game;

import com.badlogic.gdx.files.FileHandle;

import java.io.BufferedReader;
import java.util.Set;

import app.collect2.MapLoader;
import app.collect2.TypedMap;

public abstract class PropertyStrings {

    /**
     * Writes each entry as ';key:value', with booleans as "1" or "0" and other values by string
     * concatenation. Returns the whole buffer, including any earlier content.
     */
    public static String serialize(TypedMap properties, StringBuilder buffer) {
        for (String key : (Set<String>) properties.keySet()) {
            Object object = properties.get(key);
            if (object instanceof Boolean) {
                object = (((Boolean) object).booleanValue() ? "1" : "0");
            }
            buffer.append(";" + key + ":" + object);
        }
        return buffer.toString();
    }

    /**
     * Returns an empty array for a missing file and null if reading fails; split drops trailing
     * empty lines.
     */
    public static String[] readLines(FileHandle file) {
        if (file.exists()) {
            BufferedReader reader = new BufferedReader(file.reader());
            try {
                StringBuilder buffer = new StringBuilder();
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    buffer.append(line + "\r\n");
                }
                return buffer.toString().split("\r\n");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                try {
                    reader.close();
                } catch (Exception e3) {
                }
            }
        }
        return new String[0];
    }

    /**
     * Only the text between the first and second ':' becomes the value: "a:b:c" stores key a with
     * value b, and "a" stores a with an empty value.
     */
    public static TypedMap parseInto(String code, TypedMap properties) {
        String[] entries = code.split(";");
        for (int i = 0; i < entries.length; i++) {
            String[] combo = entries[i].split(":");
            if (combo.length >= 2) {
                properties.putLogged(combo[0], combo[1]);
            } else if (combo.length == 1) {
                properties.putLogged(combo[0], "");
            }
        }
        return properties;
    }

    /**
     * Clears both maps and the buffer first so nothing from a previous section leaks in; a section
     * that serializes to blank text adds no line.
     */
    public static void appendSection(StringBuilder buffer, MapLoader loader, TypedMap properties, StringBuilder reuse) {
        properties.clear();
        reuse.setLength(0);
        loader.load(properties);
        String parsed = serialize(properties, reuse);
        if (parsed.trim().length() > 0) {
            buffer.append(parsed + "\r\n");
        }
    }
}
