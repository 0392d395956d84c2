/*
 * A 160-wide bar with a vehicle icon and a progress fill. update sets the fill to value / maxValue
 * and shows deltaValue as a briefly fading number over the bar. The number is green for a gain and
 * red for a loss.
 */
package se.nornevan.software.trafficbuilder.view.ingame;

import app.assets.GameAssets;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import ui.panel.ListPanel;
import app.ui.ProgressBar;
import app.ui.ReactiveTable;

public class VehicleDispatchPanel extends ListPanel {
//
// Attributes
//
	private final DeltaBar delta;
//
// Constructor
//
	public VehicleDispatchPanel() {
		this.setWidth(160);

		this.delta = new DeltaBar();
		this.delta.setSize(this.getWidth(), 29);
		this.addRow(this.delta);

		this.refresh2();
	}
//
// API
//
	public void update(int maxValue, int value, int deltaValue) {
		// The fraction is value / maxValue, computed in float; the delta label is handled
		// separately in showDelta.
		this.delta.bar.setProgress(((float)value) / maxValue);
		this.delta.showDelta(deltaValue);
	}
//
//	Inner class DeltaBar
//
	private class DeltaBar extends ReactiveTable {
		private final ProgressBar bar;
		private final Image icon;
		private final Label label;
		/**
		 * The delta label fades out over this many seconds after each non-zero update.
		 */
		private final float fadeTime = 0.5f;
		private float fadeElapsed = 0;
		private Color color = Color.WHITE;

		public DeltaBar() {
			this.setLayoutEnabled(false);

			this.bar = new ProgressBar();
			this.addActor(this.bar);

			this.icon = new Image(GameAssets.getInstance().vehicleIcon);
			this.addActor(this.icon);

			this.label = new Label("0", GameAssets.getInstance().labelMedium);
			this.addActor(label);
			this.label.setAlignment(Align.left);
			this.label.setVisible(false);

			markReady();
		}


		@Override
		public void refresh() {
			super.refresh();
			// The bar starts at x 50, and the icon is centred horizontally in that 50 strip and
			// vertically in the row. The label sits on the bar's left end.
			this.bar.setSize(this.getWidth() - 15 - 40, this.getHeight() - 10);
			this.bar.setPosition(50, 5);

			this.label.setPosition(this.bar.getX(), 10);

			this.icon.setPosition((this.bar.getX() - this.icon.getWidth()) / 2, (this.getHeight() - this.icon.getHeight()) / 2);
		}

		public void showDelta(int deltaValue) {
			// A non-zero delta restarts the fade and shows its absolute value, coloured by sign.
			// Example: -3 shows "3" in red. A zero delta hides the label at once.
			if (deltaValue != 0) {
				this.fadeElapsed = 0;
				this.color = (deltaValue > 0) ? (Color.GREEN) : (Color.RED);
				this.label.setColor(this.color);
				this.label.setText(String.valueOf(Math.abs(deltaValue)));
				this.label.setVisible(true);
			}
			else {
				this.label.setVisible(false);
			}
		}


		@Override
		public void act(float delta) {
			super.act(delta);

			// The alpha falls linearly from 1 to 0 as fadeElapsed reaches fadeTime, when the label
			// is hidden. Example: after 0.25 s the alpha is 0.5.
			if (this.label.isVisible()) {
				this.fadeElapsed += delta;
				this.label.setVisible(this.fadeElapsed < this.fadeTime);
				this.label.setColor(this.color.r, this.color.g, this.color.b, (this.fadeTime - this.fadeElapsed) / this.fadeTime);
			}
		}
	}


}
