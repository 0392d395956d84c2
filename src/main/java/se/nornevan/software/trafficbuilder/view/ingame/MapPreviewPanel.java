/*
 * Wraps the model's clock in a ClockWidget inside a single-row panel sized to fit it, with 5
 * padding on every side.
 */
package se.nornevan.software.trafficbuilder.view.ingame;

import com.badlogic.gdx.scenes.scene2d.Actor;
import ui.panel.ListPanel;
import app.traffic.TrafficModel;
import app.ui.ClockWidget;
import app.ui.ReactiveTable;

public class MapPreviewPanel extends ListPanel {
//
// Attributes
//
	private final ClockBox clockBox;
    private final TrafficModel model;
//
// Constructor
//
    public MapPreviewPanel(TrafficModel model) {
		// The model must be assigned before ClockBox is built, because its constructor reads the
		// clock through the outer instance.
		this.model = model;
        this.clockBox = new ClockBox();
        this.setWidth(this.clockBox.getWidth());
        this.addRow(this.clockBox);
        this.refresh2();
	}
//
//	Inner class ClockBox
//
    private class ClockBox extends ReactiveTable {
		public ClockBox() {
			this.setLayoutEnabled(false);

			final Actor clockWidget = new ClockWidget(MapPreviewPanel.this.model.getClock());
			clockWidget.setPosition(5, 5);
			this.addActor(clockWidget);
			// The box is the widget size plus 10 in each direction, matching the 5 offset on both
			// sides.
			this.setSize(clockWidget.getWidth() + 10, clockWidget.getHeight() + 10);
		}
	}
}
