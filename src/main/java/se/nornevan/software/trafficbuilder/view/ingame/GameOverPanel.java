/*
 * Builds the end-of-round panel. The owner creates it, calls setListener, and then calls
 * showResult with the finished TrafficModel. showResult fills three animated result bars and the
 * target and current score readout. It also picks which buttons appear, retitles the header, and
 * for a VehicleInstance listener stores the star count and saves scores. Each result bar grows its
 * fill over two seconds in act. An active bar then starts its PulseIcon flash, and the first bar
 * also plays a sound. Button clicks are forwarded to the GameOverListener only once one is set.
 */
package se.nornevan.software.trafficbuilder.view.ingame;

import app.assets.GameAssets;
import app.audio.SoundManager;
import app.trafficlight.Palette;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import app.map.VehicleInstance;
import app.mapfile.MapRepository;
import ui.panel.FlowRow;
import ui.panel.HeaderSection;
import ui.panel.LabelButton;
import ui.panel.ListPanel;
import norverix.Strings;
import app.traffic.TrafficModel;
import app.ui.ReactiveTable;

public class GameOverPanel extends ListPanel {
	/**
	 * Fill colours for the bars, built from 0–255 channel bytes: a green for the first bar and a
	 * red for the other two.
	 */
	private static final Color SUCCESS_COLOR = Palette.colorFromBytes(124, 255, 124, 255);
	private static final Color FAILURE_COLOR = Palette.colorFromBytes(242, 82, 82, 255);
//
// Attributes
//
    private final LabelButton exitButton;
    private final LabelButton playAgainButton;
	private final LabelButton buildButton;
	private final LabelButton nextMapButton;
    private final ResultBar firstBar;
	private final ResultBar secondBar;
    private final ResultBar thirdBar;
    private final ScorePanel scorePanel;
	private final HeaderSection header;
	private final FlowRow buttonRow;
	/**
	 * Null until setListener is called; every click handler checks for null, so clicks before that
	 * are ignored.
	 */
	private GameOverListener listener;
//
// Constructor
//
    public GameOverPanel() {
        super();

        this.exitButton = ListPanel.createIconButton(GameAssets.getInstance().exitIcon, Strings.get("im_exit"), true, false);
        this.exitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null) listener.onExit();
            }
        });

        this.playAgainButton = ListPanel.createIconButton(GameAssets.getInstance().playAgainIcon, Strings.get("im_playagain"), true, false);
        this.playAgainButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null) listener.onPlayAgain();
            }
        });

		this.buildButton = ListPanel.createIconButton(GameAssets.getInstance().buildIcon, Strings.get("im_build"), true, false);
		this.buildButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (listener != null) listener.onBuild();
			}
		});

		this.nextMapButton = ListPanel.createIconButton(GameAssets.getInstance().nextMapIcon, Strings.get("im_nextmap"), true, false);
		this.nextMapButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (listener != null) listener.onNextMap();
			}
		});

		// Bars are sized from the panel width as it is at this point, before any rows are added.
		this.firstBar = new ResultBar(this.getWidth() - 10, GameAssets.getInstance().deathsIcon, SUCCESS_COLOR);
		this.secondBar = new ResultBar(this.getWidth() - 10, GameAssets.getInstance().damageIcon, FAILURE_COLOR);
		this.thirdBar = new ResultBar(this.getWidth() - 10, GameAssets.getInstance().crashesIcon, FAILURE_COLOR);

		this.scorePanel = new ScorePanel(this.getWidth());

		this.header = this.addHeader(Strings.get("gm_gameover"));

        this.addSpacer();
        this.addRow(this.firstBar);
        this.addSpacer();
        this.addRow(this.secondBar);
        this.addSpacer();
        this.addRow(this.thirdBar);
        this.addSpacer();
        this.createSeparator();
        this.addSpacer();
        this.addRow(this.scorePanel);
        this.addSpacer();
        this.createSeparator();
        // The row starts with exit, play again and next map; showResult later swaps its contents,
        // so the button fields are kept even while not shown.
        this.buttonRow = this.addRow(this.exitButton, this.playAgainButton, this.nextMapButton);
		this.addSpacer();

		this.refresh2();
    }
//
// API
//
	/**
	 * Set listener.
	 *
	 * @param listener
	 *            the listener for this instance
	 */
	public void setListener(GameOverListener listener) {
		this.listener = listener;
	}

	/**
	 * Display the results of the passed traffic model.
	 *
	 * @param model
	 *            the traffic model this panel shows results for
	 */
	public void showResult(TrafficModel model) {
		final int deaths = Math.abs(model.getTicker().getDeaths());
		final int crashes = Math.abs(model.getTicker().getCrashes());
		final int damage = Math.abs(model.getTicker().getDamage());
		// The largest of the three counts becomes the shared maximum, so the biggest count fills
		// its bar completely. Example: deaths 4, damage 2, crashes 0 gives a maximum of 4 and bar
		// fractions 1.0, 0.5 and 0.
		final int vehicles = Math.max(Math.max(deaths, crashes), damage);

		// The round succeeds when the ticker score reaches the listener's delay, which also serves
		// as the target score shown in the score panel.
		final boolean success = model.getTicker().getScore() >= model.getListener().getDelay();

		// The damage-free and crash-free flags are only true on success, so a failed round never
		// lights the second or third bar.
		final boolean nodamage = success && damage == 0;
		final boolean nocrash = success && crashes == 0;

		this.firstBar.setValues(deaths, vehicles, success);
		this.secondBar.setValues(damage, vehicles, nodamage);
		this.thirdBar.setValues(crashes, vehicles, nocrash);

		this.scorePanel.setValues(model.getTicker().getScore(), model.getListener().getDelay());
		System.out.println("CurrentScore: " + model.getTicker().getScore());
		// The next-map button is left out on failure, when the listener has no parent, or when the
		// model is forced. A forced model also swaps exit for build. Example: a forced, successful
		// round shows build and play again only.
		if (!success || model.getListener().getParent() == null || model.isForced()) {
			this.buttonRow.replaceActors(model.isForced() ? this.buildButton : this.exitButton, this.playAgainButton);
		}
		else {
			this.buttonRow.replaceActors(model.isForced() ? this.buildButton : this.exitButton, this.playAgainButton, this.nextMapButton);
		}

		// Stars follow the bars that light: 0 on failure, otherwise 1 plus one each for no damage
		// and no crash, so at most 3.
		int stars = 0;
		if (success) {
			stars = 1;
			stars = (nodamage) ? (stars + 1) : (stars);
			stars = (nocrash) ? (stars + 1) : (stars);
		}

		// Stars are recorded and scores saved only when the model's listener is a VehicleInstance;
		// other listeners get display only.
		if (model.getListener() instanceof VehicleInstance) {
			((VehicleInstance)model.getListener()).updateTotal(stars, true);
			MapRepository.getInstance().saveScores();
		}

		// The header is created with the game-over title and switched here to the success title
		// when the round is won.
		this.header.setTitle(Strings.get(success ? ("gm_success") : ("gm_gameover")));

	}

//
// Ui overrides
//
	@Override
	public void onUpdate(float viewportWidth, float viewportHeight, float delta) {
		this.centerInParent(viewportWidth, viewportHeight,  delta);
	}
//
// Inner class ResultBar
//
    private class ResultBar extends ReactiveTable {
    	private float progress;
		private boolean active;
    	private final float fillMaxWidth;
    	private final PulseIcon pulse;
    	private final Image icon;
    	private final Image fill;
		private float animTime = 2;

		/**
		 * The fraction is value / maxValue, clamped to [0, 1], and is 0 when maxValue is 0.
		 * Example: 3 of 4 gives 0.75. Resetting animTime to 0 and the fill width to 0 restarts the
		 * grow animation from an empty bar, and showIdle clears any earlier pulse.
		 */
		public void setValues(int value, int maxValue, boolean active) {
			this.active = active;

			this.pulse.showIdle();

			if (maxValue != 0) {
				this.progress = ((float)value) / maxValue;
				if (this.progress > 1) {
					this.progress = 1;
				}
				else if (this.progress < 0) {
					this.progress = 0;
				}
			}
			else {
				this.progress = 0;
			}

			this.animTime = 0;
			this.fill.setWidth(0);
		}

		/**
		 * Layout: the pulse sits at x 8 and the icon 8 after the pulse. Bar height equals the icon
		 * height. The fill is 20 shorter and centred vertically, and starts 10 right of the icon.
		 * fillMaxWidth leaves a 16 margin on the right.
		 */
		public ResultBar(float width, TextureRegion iconRegion, Color fillColor) {
    		this.setLayoutEnabled(false);
    		this.setWidth(width);

    		this.pulse = new PulseIcon();
    		this.addActor(this.pulse);
			this.icon = new Image(iconRegion);
    		this.addActor(this.icon);
    		this.fill = new Image(GameAssets.getInstance().blankRegion);
    		this.fill.setColor(fillColor);
    		this.addActor(this.fill);

    		this.pulse.setPosition(8, 0);
    		this.icon.setPosition(this.pulse.getX() + this.pulse.getWidth() + 8, 0);

    		this.setHeight(this.icon.getHeight());

    		this.fill.setHeight(this.getHeight() - 20);
    		this.fill.setX(this.icon.getX() + this.icon.getWidth() + 10);
    		this.fill.setY((this.getHeight() - this.fill.getHeight()) / 2);

    		this.fillMaxWidth = this.getWidth() - 16 - this.fill.getX();
    	}
//
// Overrides
//
		@Override
		public void act(float delta) {
			super.act(delta);

			// While animating, the width is fillMaxWidth * progress * (animTime / 2). Example:
			// progress 0.5 at animTime 1 gives a quarter of fillMaxWidth. When animTime passes 2
			// it is clamped, the final width is set, and the pulse starts if the bar is active.
			if (this.animTime < 2) {
				this.animTime += delta;

				if (this.animTime > 2) {
					this.animTime = 2;

					// we've finished animating
					if (this.active) {
						this.pulse.showPulse();

						// Only the first bar plays the star sound, though any active bar pulses.
						if (this == GameOverPanel.this.firstBar) {
							SoundManager.getInstance().playDefaultEffect(SoundManager.star1);
						}
					}
				}
				this.fill.setWidth(this.fillMaxWidth * this.progress * (this.animTime / 2));
			}
		}
	}
//
// Inner class PulseIcon
//
	private class PulseIcon extends ReactiveTable {
		private final Image ring;
		private final Image glow;
		private final Image flash;
		private float timer = 0.3f;
		public PulseIcon() {
			this.setLayoutEnabled(false);

			this.ring = new Image(GameAssets.getInstance().ringRegion);
			this.ring.setVisible(true);
			this.addActor(this.ring);

			this.glow = new Image(GameAssets.getInstance().glowRegion);
			this.glow.setVisible(false);
			this.glow.setOrigin(this.glow.getWidth() / 2, this.glow.getHeight() / 2);
			this.addActor(this.glow);

			this.flash = new Image(GameAssets.getInstance().ringRegion);
			this.flash.setVisible(false);
			this.flash.setOrigin(this.flash.getWidth() / 2, this.flash.getHeight() / 2);
			this.addActor(this.flash);

			this.setSize(this.ring.getWidth(), this.ring.getHeight());
		}

		@Override
		public void act(float delta) {
			super.act(delta);

			if (this.glow.isVisible() && this.timer < 0.3f) {
				this.timer += delta;

				if (this.timer > 0.3f) {
					this.timer = 0.3f;
				}

				// interpolate runs from 0 to 1 over 0.3 seconds. The flash scales up to 5 while
				// its alpha drops from 0.3 to 0. The glow grows from 0.5 to 2 in the first half
				// and shrinks back to 1 in the second. Example: at interpolate 0.25 the glow scale
				// is 0.5 + 0.5 * 1.5 = 1.25.
				float interpolate = this.timer / 0.3f;

				this.flash.setScale(5 * interpolate);
				this.flash.setColor(1, 1, 1, 0.3f - interpolate * 0.3f);

				if (interpolate < 0.5f) {
					float grow = interpolate * 2;
					this.glow.setScale(0.5f + grow * 1.5f);
				}
				else {
					float shrink = (interpolate - 0.5f) * 2;
					this.glow.setScale(2 - shrink * 1.0f);
				}
			}
		}

		/**
		 * Restores the ring-only look; the timer is left as is, and the glow, which gates the
		 * animation in act, is hidden.
		 */
		public void showIdle() {
			this.ring.setVisible(true);
			this.glow.setVisible(false);
			this.flash.setVisible(false);
		}

		public void showPulse() {
			this.timer = 0;
			this.glow.setScale(0.5f);
			this.ring.setVisible(false);
			this.glow.setVisible(true);
			this.flash.setScale(1);
			this.flash.setVisible(true);
		}
	}
//
// Inner class ScorePanel
//
	private class ScorePanel extends ReactiveTable {
		private final Label targetLabel;
		private final Label currentLabel;

		public void setValues(int current, int target) {
			this.targetLabel.setText(String.valueOf(target));
			this.currentLabel.setText(String.valueOf(current));
		}

		public ScorePanel(float width) {
			super();
			this.setLayoutEnabled(false);
			this.setWidth(width);

			final Label label1 = new Label(Strings.get("gm_targetscore"), GameAssets.getInstance().labelSmall);

			label1.setPosition(30, 10);
			this.addActor(label1);

			final Label label2 = new Label(Strings.get("gm_currentscore"), GameAssets.getInstance().labelSmall);

			label2.setPosition(label1.getX(), label1.getY() + label1.getHeight() + 20);
			this.addActor(label2);

			this.targetLabel = new Label("NA", GameAssets.getInstance().labelLarge);
			this.targetLabel.setAlignment(Align.right);
			this.targetLabel.setWidth(this.getWidth());
			this.targetLabel.setPosition(this.getWidth() - 30 - this.targetLabel.getWidth(), label1.getY() + (label1.getHeight() - this.targetLabel.getHeight()) / 2);
			this.addActor(this.targetLabel);

			this.currentLabel = new Label("NA", GameAssets.getInstance().labelLarge);
			this.currentLabel.setAlignment(Align.right);
			this.currentLabel.setWidth(this.getWidth());
			this.currentLabel.setPosition(this.targetLabel.getX(), label2.getY() + (label2.getHeight() - this.currentLabel.getHeight()) / 2);
			this.addActor(this.currentLabel);

			// The height wraps the upper row plus a 10 margin.
			this.setHeight(this.currentLabel.getY() + this.currentLabel.getHeight() + 10);
		}

	}
//
// Inner class(es)
//
	public abstract static class GameOverListener {

    	public abstract void onPlayAgain();
    	public abstract void onBuild();
    	public abstract void onExit();
		public abstract void onNextMap();
	}
}
