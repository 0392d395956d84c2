/*
 * Gives selection items an integer id for lookup and selection.
 */
package app.ui.selection;

public interface Identifiable {
    int getId();
}
