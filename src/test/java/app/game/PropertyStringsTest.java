/*
 * Round-trips a typed map through PropertyStrings. Each entry is written after a ';' with a ':'
 * between key and value, and a boolean true is written as 1. Parsing the line must restore the
 * float, int and boolean values.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.collect2.TypedMap;
import org.junit.Test;

public class PropertyStringsTest {

    @Test
    public void propertyLineRoundTripKeepsTypedValues() {
        TypedMap written = new TypedMap();
        written.put("x", 12.5f);
        written.put("l", 3);
        written.put("on", true);
        String line = PropertyStrings.serialize(written, new StringBuilder());
        assertTrue(line.startsWith(";"));
        assertTrue(line.contains(";on:1"));

        TypedMap read = PropertyStrings.parseInto(line, new TypedMap());
        assertEquals(12.5f, read.getFloat("x"), 0f);
        assertEquals(3, read.getInt("l"));
        assertTrue(read.getBoolean("on", false));
    }
}
