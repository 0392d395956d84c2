/*
 * Shows a 160-wide panel with a localized "global high score" caption over a large right-aligned
 * number. Unlike the current high score panel, it keeps the last value it was given so callers can
 * read it back.
 */
package se.nornevan.software.trafficbuilder.view.ingame;

import app.assets.GameAssets;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import ui.panel.ListPanel;
import norverix.Strings;
import app.ui.FittingLabel;

public class GlobalHighScorePanel extends ListPanel {
//
// Attributes
//
	private final FittingLabel titleLabel;
	private final Label valueLabel;
	/**
	 * Starts at 0 while the label shows "NA", so getHighScore returns 0 until setHighScore is
	 * called.
	 */
	private int highScore;
//
// Constructor
//
	public GlobalHighScorePanel() {
		super();
		this.setWidth(160);

		this.titleLabel = new FittingLabel(Strings.get("gm_globalhighscore"), GameAssets.getInstance().labelSmall);
		this.titleLabel.setWidth(this.getWidth() - 10);
		this.titleLabel.setTargetWidth(this.getWidth() - 10);

		this.valueLabel = new Label("NA", GameAssets.getInstance().labelLarge);
		this.valueLabel.setWidth(this.getWidth() - 10);
		this.valueLabel.setAlignment(Align.right);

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
	/**
	 * Return high score.
	 *
	 * @return global high score
	 */
	public int getHighScore() {
		return this.highScore;
	}

	/**
	 * Set global high score.
	 *
	 * @param highScore
	 *            score to set
	 */
	public void setHighScore(int highScore) {
		// The stored value and the label are updated together, so getHighScore always matches the
		// last displayed number once one has been set.
		this.highScore = highScore;
		this.valueLabel.setText(String.valueOf(highScore));
	}
}
