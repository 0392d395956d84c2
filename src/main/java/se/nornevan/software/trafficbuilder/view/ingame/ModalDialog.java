/*
 * A time-of-day dialog: a slider over a TimeScale writes its rounded value into the model clock
 * and refreshes the dependent systems. refreshTime pushes the clock back into the slider, and
 * onUpdate keeps the dialog centred.
 */
package se.nornevan.software.trafficbuilder.view.ingame;

import ui.panel.ListPanel;
import app.widget.TimeScale;
import se.nornevan.software.trafficbuilder.model.environment.Sky;
import se.nornevan.software.trafficbuilder.model.pathing.RoadAgent;
import app.ui2.ValueSlider;
import norverix.Strings;
import app.traffic.TrafficModel;
import app.ui.PaddedActor;

public class ModalDialog extends ListPanel {
//
// Attributes
//
	private final TrafficModel model;
	private final ValueSlider slider;
//
// Constructor
//
	@SuppressWarnings("ConstantConditions")
	public ModalDialog(final TrafficModel model) {
		this.model = model;

		this.slider = new ValueSlider((int)this.getWidth() - 10, new TimeScale());
		this.slider.setListener(new ValueSlider.ValueListener() {
			@Override
			public void onValueChanged(float value) {
				// After setting the time, the environment, the sound engine and every signal's
				// range are refreshed. Each signal is cast to RoadAgent, so the list must hold
				// only RoadAgent instances.
				model.getClock().setTime(Math.round(value));
				model.getEnvironment().increment();
				model.getSoundEngine().refresh();

				for (int i = 0; i < model.getSignals().size(); i++) {
					((RoadAgent)model.getSignals().get(i)).refreshRange();
				}
			}
		});

		this.addHeader(Strings.get("gm_time"));
		this.addRow(new PaddedActor(this.slider, 5, 5, 5, 5));
		this.refresh2();
	}
//
// API
//
	/**
	 * Refresh time.
	 */
	public void refreshTime() {
		// The clock's hour and minute are converted with Sky.toMinutes into the slider's value
		// scale.
		this.slider.setValue(Sky.toMinutes(this.model.getClock().getHour(), this.model.getClock().getMinute()));
	}
//
// Ui overrides
//
	@Override
	public void onUpdate(float viewportWidth, float viewportHeight, float delta) {
		this.centerInParent(viewportWidth, viewportHeight, delta);
	}
}
