package colors;

import com.badlogic.gdx.graphics.Color;

import app.ui.selection.Identifiable;

/**
 * A colour with the id that saved maps store for it. Palettes are arrays of entries, and the
 * colour pickers edit an entry's colour in place, after which applyColor tells users that hold
 * the entry (through getUpdateId) to rebuild what they drew with it.
 */
public class ColorEntry implements Identifiable {

    /**
     * The last entry of a colour list that opens the custom colour picker. Its id is taken by no
     * palette.
     */
    public static final ColorEntry CUSTOM = new ColorEntry(new Color(Color.WHITE), -100);

    private final int id;
    private final Color color;
    private int updateId;

    public ColorEntry(Color color, int id) {
        this(id, color);
    }

    public ColorEntry(int id, Color color) {
        this.id = id;
        this.color = color;
    }

    @Override
    public int getId() {
        return id;
    }

    /**
     * The entry's own colour instance; a picker that changes it calls applyColor afterwards.
     */
    public Color getColor() {
        return color;
    }

    public Color getSourceColor() {
        return color;
    }

    public int getUpdateId() {
        return updateId;
    }

    /**
     * Marks the colour as changed.
     */
    public void applyColor() {
        updateId++;
    }

    /**
     * Returns the first entry with the id, or null.
     */
    public static <T extends ColorEntry> T findById(T[] entries, int id) {
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].getId() == id) {
                return entries[i];
            }
        }
        return null;
    }

    /**
     * Looks in entries first and then in presets (the shared preset styles that any colour
     * setting may also hold). Returns null when neither has the id.
     */
    public static <T extends ColorEntry> T findById(T[] entries, T[] presets, int id) {
        T entry = findById(entries, id);
        return entry != null ? entry : findById(presets, id);
    }
}
