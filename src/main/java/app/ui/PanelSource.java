/*
 * Lets anything hand out the TableLayer its panels are opened on.
 */
package app.ui;

public interface PanelSource {

    public TableLayer panel();
}
