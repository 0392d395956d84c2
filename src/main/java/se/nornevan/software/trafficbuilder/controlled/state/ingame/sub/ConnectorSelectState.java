/*
 * Shows a colour picker panel while this state is active, wired to the listener passed in as the
 * entry payload. The apply callbacks of the other editing states supply that listener through
 * openWith. Leaving hides the panel and drops the listener.
 */
package se.nornevan.software.trafficbuilder.controlled.state.ingame.sub;

import app.dialog.ColorPickerPanel;
import app.traffic.TrafficModel;
import ingame.input.IngameInputHandler;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;

public class ConnectorSelectState extends IngameInputHandler {

    private ColorPickerPanel selectorPanel;

    public ConnectorSelectState(AbstractMapView view, TrafficModel owner) {
        super(view, owner);
    }

    @Override
    public boolean isBlocked() {
        return true;
    }

    @Override
    public void onEnter(Object payload) {
        // The panel is obtained once and reused on later entries; the payload must be a
        // ColorListener, or the cast below throws.
        if (selectorPanel == null) {
            selectorPanel = (ColorPickerPanel) view.panel().obtain(ColorPickerPanel.class);
        }
        selectorPanel.setListener((ColorPickerPanel.ColorListener) payload);
        view.panel().show(selectorPanel);
    }

    @Override
    public void onLeave() {
        view.panel().hide(selectorPanel);
        selectorPanel.setListener(null);
    }

    @Override
    public boolean canTap(float x, float y) {
        if (!super.canTap(x, y)) {
            openFlag(null, null, false);
            return true;
        }
        return false;
    }
}
