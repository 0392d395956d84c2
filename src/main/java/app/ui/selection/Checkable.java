/*
 * Lets selection code read and set an item's checked state.
 */
package app.ui.selection;

public interface Checkable {
    void setChecked(boolean isChecked);
    boolean isChecked();
}
