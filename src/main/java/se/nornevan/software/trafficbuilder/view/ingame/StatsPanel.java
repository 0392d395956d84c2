/*
 * Counts cars and pedestrians reported from outside and shows each as a per-minute rate. The
 * counts start only after a 20 second warm-up. The owner calls countCar and countPed for events
 * and addTime every frame. addTime also redraws the labels. The reset button, or a call to reset,
 * clears the counts and the elapsed time together.
 */
package se.nornevan.software.trafficbuilder.view.ingame;

import app.assets.GameAssets;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import ui.panel.LabelButton;
import ui.panel.ListPanel;
import norverix.Strings;
import app.ui.FittingLabel;

/**
 * Displays cars and pedestrians per minute. The counts are fed in from outside; events are
 * only counted once a minimum time has elapsed.
 */
public class StatsPanel extends ListPanel {
//
// Attributes
//
	private final FittingLabel pedLabel;
	private final FittingLabel carLabel;
	private final LabelButton resetButton;

	/**
	 * A plain Group holds the labels and the reset button so they can be placed at fixed positions
	 * within one 50-high row.
	 */
	private final Group statsGroup = new Group();

	private int carCount;
	private int pedCount;
	private float elapsedSeconds;
	/**
	 * Warm-up length in seconds; events before it are ignored and rates are measured from this
	 * point.
	 */
	private float minElapsed;
//
// Construction
//
	/**
	 * Create a new StatsPanel.
	 */
	@SuppressWarnings("ConstantConditions")
	public StatsPanel() {
		super();

		this.setWidth(255);

		this.carLabel = new FittingLabel(Strings.get("NA"), GameAssets.getInstance().labelSmall);
		this.carLabel.setWidth(this.getWidth() - 10 - 50);
		this.carLabel.setTargetWidth(this.getWidth() - 10 - 50);
		this.carLabel.setHeight(30);
		this.carLabel.setAlignment(Align.right);

		this.pedLabel = new FittingLabel(Strings.get("NA"), GameAssets.getInstance().labelSmall);
		this.pedLabel.setWidth(this.getWidth() - 10 - 50);
		this.pedLabel.setTargetWidth(this.getWidth() - 10 - 50);
		this.pedLabel.setHeight(25);
		this.pedLabel.setAlignment(Align.right);

		this.resetButton = ListPanel.createIconButton(GameAssets.getInstance().resetIcon, null, true, false);
		this.resetButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				reset();
			}
		});

		this.carLabel.setPosition(5, 0);
		this.pedLabel.setPosition(5, 25);
		// The button sits 65 from the right edge and 10 below the row, overlapping the label area.
		this.resetButton.setPosition(this.getWidth() - 60 - 5, -10);

		this.statsGroup.setSize(this.getWidth(), 50);
		this.statsGroup.addActor(this.carLabel);
		this.statsGroup.addActor(this.pedLabel);
		this.statsGroup.addActor(this.resetButton);

		this.addActorRow(this.statsGroup);
		this.refresh2();

		// The warm-up is set before reset so the first label text uses it.
		this.minElapsed = 20;
		this.reset();
	}
//
// API
//
	/**
	 * Reset state.
	 */
	@Override
	public void reset() {
		this.elapsedSeconds = 0;
		this.carCount = 0;
		this.pedCount = 0;
		this.updateLabels();
	}

	/**
	 * Increment car count.
	 */
	public void countCar() {
		// Events during the warm-up are dropped so early traffic does not skew the rate.
		if (this.elapsedSeconds >= this.minElapsed) {
			this.carCount++;
		}
	}

	/**
	 * Increment pedestrian count.
	 */
	public void countPed() {
		if (this.elapsedSeconds >= this.minElapsed) {
			this.pedCount++;
		}
	}

	/**
	 * Update elapsed context time.
	 *
	 * @param delta
	 *          time in seconds
	 */
	public void addTime(float delta) {
		this.elapsedSeconds += delta;
		updateLabels();
	}
//
// helpers
//
	@SuppressWarnings("FormatStringAnnotation")
	private void updateLabels() {
		// Minutes are counted from the end of the warm-up. Below 0.1 minutes, which means before
		// 26 seconds elapsed, both rates show 0 instead of dividing by a near-zero time. Example:
		// 80 seconds elapsed and 30 cars gives 1 minute and 30 cars per minute.
		float minutes = (this.elapsedSeconds - this.minElapsed) / 60f;
		float cars;
		float peds;
		if (minutes < 0.1f) {
			cars = 0;
			peds = 0;
		}
		else {
			cars = this.carCount / minutes;
			peds = this.pedCount / minutes;
		}

		// The localized strings are used as format patterns and receive the rate as a float.
		this.carLabel.setText(String.format(Strings.get("gm_cars_per_min"), cars));
		this.pedLabel.setText(String.format(Strings.get("gm_peds_per_min"), peds));
	}
}
