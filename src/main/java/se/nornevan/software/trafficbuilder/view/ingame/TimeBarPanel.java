/*
 * Shows the model clock next to a progress bar. Each frame the bar shows how far the clock time
 * has moved from the viewport's start time toward its cycle time.
 */
package se.nornevan.software.trafficbuilder.view.ingame;

import com.badlogic.gdx.scenes.scene2d.Actor;
import ui.panel.ListPanel;
import app.traffic.TrafficModel;
import app.ui.ClockWidget;
import app.ui.ProgressBar;
import app.ui.ReactiveTable;

public class TimeBarPanel extends ListPanel {
//
// Attributes
//
	private final BarRow timeBar;
	private final TrafficModel model;
//
// Constructor
//
	public TimeBarPanel(TrafficModel model) {
		// The model is set before BarRow is built, because BarRow reads the clock through the
		// outer instance in its constructor and in act.
		this.model = model;

		this.timeBar = new BarRow();
		this.setWidth(this.timeBar.getWidth());
		this.addRow(this.timeBar);

		this.refresh2();
	}
//
//	Inner class BarRow
//
	private class BarRow extends ReactiveTable {
		private final ProgressBar bar;

		public BarRow() {
			this.setWidth(160);
			this.setLayoutEnabled(false);

			Actor clockWidget = new ClockWidget(TimeBarPanel.this.model.getClock());
			clockWidget.setPosition(5, 5);
			this.addActor(clockWidget);
			this.setHeight(clockWidget.getHeight() + 10);

			this.bar = new ProgressBar();
			// The bar fills the space right of the clock, 5 after it and 10 from the right edge,
			// at a height of 30, centred vertically.
			this.bar.setSize(this.getWidth() - (clockWidget.getX() + clockWidget.getWidth()) - 10, 30);
			this.bar.setPosition(clockWidget.getX() + clockWidget.getWidth() + 5, (this.getHeight() - this.bar.getHeight()) / 2);
			this.addActor(this.bar);
		}

		@Override
		public void act(float delta) {
			super.act(delta);
			// The progress is (clock time minus start) divided by (cycle time minus start).
			// Example: start 100, cycle 400 and time 250 give 0.5.
			long elapsed = TimeBarPanel.this.model.getClock().getTime() - TimeBarPanel.this.model.getViewport().getStartTime();
			long range = TimeBarPanel.this.model.getViewport().getCycleTime() - TimeBarPanel.this.model.getViewport().getStartTime();
			this.bar.setProgress(((float)elapsed)/range);
		}
	}
}
