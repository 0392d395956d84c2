/*
 * Shows the running score under a localized caption. setValue with feedback enlarges the number to
 * 1.5 times its base scale. act then shrinks it back toward the base a little each frame.
 */
package se.nornevan.software.trafficbuilder.view.ingame;

import app.assets.GameAssets;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import ui.panel.ListPanel;
import norverix.Strings;
import app.ui.FittingLabel;

public class ScoreReadout extends ListPanel {
//
// Attributes
//
	private final FittingLabel titleLabel;
	private final Label valueLabel;
	private final float baseFontScale;
//
// Constructor
//
	public ScoreReadout() {
		super();
		this.setWidth(160);

		this.titleLabel = new FittingLabel(Strings.get("gm_currentscore"), GameAssets.getInstance().labelSmall);
		this.titleLabel.setWidth(this.getWidth() - 10);
		this.titleLabel.setTargetWidth(this.getWidth() - 10);

		this.valueLabel = new Label("NA", GameAssets.getInstance().labelLarge);
		this.valueLabel.setWidth(this.getWidth() - 10);
		this.valueLabel.setAlignment(Align.right);

		// The base scale is read from the style's font once at construction and used as the
		// resting size.
		this.baseFontScale = this.valueLabel.getStyle().font.getData().scaleX;

		addSpacer();
		addRow(this.titleLabel);
		addSpacerOf(10);
		addRow(this.valueLabel);
		addSpacer();
		this.refresh2();
	}

//
// API
//
	public void setValue(int value, boolean feedback) {
		this.valueLabel.setText(String.valueOf(value));
		this.valueLabel.setFontScale(this.baseFontScale * ((feedback) ? (1.5f) : (1.0f)));
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (this.valueLabel.getFontScaleX() > this.baseFontScale) {
			// The scale drops by 2 per second until it is not above the base, then snaps to the
			// base. Example: base 1.0 enlarged to 1.5 returns after 0.25 seconds.
			this.valueLabel.setFontScale(this.valueLabel.getFontScaleX() - delta * 2);
		}
		else {
			this.valueLabel.setFontScale(this.baseFontScale);
		}
	}
}
