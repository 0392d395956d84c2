/*
 * Side panel with an angle readout, three direction buttons, primary and secondary buttons, a ring
 * gauge and a wrapped red status message, arranged as rows of a ListPanel. Clicks are forwarded to
 * the single Listener when one is set, with directions reported as 1, 0 and -1, the same codes
 * setLightState checks. setMessage, setSelectionMode and onReady switch rows on and off: a message
 * disables the primary button, and selection mode swaps the button row for the gauge.
 */
package app.ui.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.MultiLinedLabel;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.assets.GameAssets;
import app.game.GameMath;
import app.ui.ConcentricRings;
import app.ui.ReactiveTable;
import ui.panel.FlowRow;
import ui.panel.LabelButton;
import ui.panel.ListPanel;
import se.nornevan.software.trafficbuilder.GameSettings;

public class SignalControlPanel extends ListPanel
{
	/** Label showing current angle */
	private final Label angleLabel;

	/** Primary action button */
	private final LabelButton primaryButton;

	/** Secondary action button */
	private final LabelButton secondaryButton;

	/** Direction buttons container */
	private final DirectionButtons directionButtons;

	/** Status message label */
	private final MultiLinedLabel statusText;

	/** Concentric rings gauge */
	private final ConcentricRings gauge;

	private final FlowRow labelCell;
	private final FlowRow directionCell;
	private final FlowRow buttonRow;
	private final FlowRow gaugeRow;
	private final FlowRow textRow;

	private Listener listener;

	public interface Listener
	{
		void onPrimary();

		void onSecondary();

		void onDirectionSelected(int pDirection);
	}


	public SignalControlPanel()
	{
		setWidth(140);

		angleLabel = new Label("0", GameAssets.getInstance().labelFull);
		angleLabel.setSize(140, 30);
		angleLabel.setAlignment(Align.center);

		primaryButton = new LabelButton(GameAssets.getInstance().iconPrimary, null);
		primaryButton.setChecked(false);
		primaryButton.setSize(65, 50);
		primaryButton.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				if (listener != null)
				{
					listener.onPrimary();
				}
			}
		});

		secondaryButton = new LabelButton(GameAssets.getInstance().iconSecondary, null);
		secondaryButton.setSize(65, 50);
		secondaryButton.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				if (listener != null)
				{
					listener.onSecondary();
				}
			}
		});

		// Building DirectionButtons already appends its three buttons as a row of this panel, so
		// that row comes before the angle label row added next.
		directionButtons = new DirectionButtons();

		statusText = new MultiLinedLabel("NA", GameAssets.getInstance().labelStyleLarge);
		statusText.setAlignment(Align.center);
		// The status text is 130 wide, 10 narrower than the panel, so it wraps before reaching the
		// panel's full width.
		statusText.setWidth(getWidth() - 10);
		statusText.setColor(Color.RED);
		statusText.setWrap(true);

		gauge = new ConcentricRings(70, 3);

		labelCell = addRow(angleLabel);

		if (GameSettings.isShadowsEnabled)
		{
			// directionCell holds the row returned by the first separator, so setActive toggles
			// that separator rather than the directionButtons row.
			directionCell = createSeparator();
			addRow(directionButtons);
			createSeparator();
		}
		else
		{
			directionCell = null;
		}

		buttonRow = addRow(primaryButton, secondaryButton);
		gaugeRow = addRow(gauge);
		textRow  = addActorRow(statusText);

		refresh();
	}

	public void setLightState(int pState)
	{
		// Exactly one button is checked for states -1, 0 and 1; any other value leaves all three
		// unchecked.
		directionButtons.neutralButton.setChecked(pState == 0);
		directionButtons.positiveButton.setChecked(pState == 1);
		directionButtons.negativeButton.setChecked(pState == -1);
	}

	public void updateEnabled(int pSpeed)
	{
		// Example: with zoom limits 1 and 5, a speed of 5 disables the positive button and a speed
		// of 1 disables the negative one; speeds between the limits enable both.
		directionButtons.positiveButton.setEnabled(pSpeed < GameSettings.maxZoomLevel);
		directionButtons.negativeButton.setEnabled(pSpeed > GameSettings.minZoomLevel);
	}

	public void setAngle(int pAngle)
	{
		angleLabel.setText(pAngle + "\u00B0");
	}

	public void setActive(boolean pActive)
	{
		labelCell.setEnabled(pActive);
		if (directionCell != null)
		{
			directionCell.setEnabled(pActive);
		}
	}

	public void setMessage(String pMessage)
	{
		// Leaving selection mode first brings the buttons back and hides the gauge before the
		// message decides the text row.
		setSelectionMode(false);

		if (pMessage != null)
		{
			GameMath.applyGlyphAlignment(statusText.getGlyphLayout());
			statusText.setText(pMessage);
			statusText.layout();
			// Laying out first lets getPrefHeight reflect the wrapped lines; the 10 extra units
			// pad the row.
			statusText.setHeight(statusText.getPrefHeight() + 10);
			textRow.replaceActors(statusText);
		}

		textRow.setEnabled(pMessage != null);
		// The primary button stays disabled for as long as a message is showing.
		primaryButton.setEnabled(pMessage == null);
	}

	public void setListener(Listener pListener)
	{
		listener = pListener;
	}

	public void setSelectionMode(boolean pOn)
	{
		gaugeRow.setEnabled(pOn);
		buttonRow.setEnabled(!pOn);
		// Turning selection mode off never re-shows the text row; it stays hidden until setMessage
		// supplies a message again.
		textRow.setEnabled(textRow.isEnabled() && !pOn);
	}

	@Override
	public void onReady()
	{
		super.onReady();

		// Clearing the message hides the text row and re-enables the primary button.
		setMessage(null);
	}

	/** Inner class for direction buttons */
	private class DirectionButtons extends ReactiveTable
	{
		private final LabelButton neutralButton;
		private final LabelButton positiveButton;
		private final LabelButton negativeButton;

		public DirectionButtons()
		{
			setLayoutEnabled(false);
			setWidth(SignalControlPanel.this.getWidth());
			neutralButton = ListPanel.createIconButton(GameAssets.getInstance().iconNeutral, null, false, false);
			// Each button is (int)(140 / 3) = 46 wide, using the panel width copied just above.
			neutralButton.setSize((int) (getWidth() / 3.0f), 50);
			neutralButton.setPosition(2, 5);
			neutralButton.addListener(new ClickListener()
			{
				@Override
				public void clicked(InputEvent event, float x, float y)
				{
					if (listener != null)
					{
						listener.onDirectionSelected(0);
					}
				}
			});
			positiveButton = ListPanel.createIconButton(GameAssets.getInstance().iconPositive, null, false, false);
			positiveButton.setSize((int) (getWidth() / 3.0f), 50);
			positiveButton.setPosition(2, 5);
			positiveButton.addListener(new ClickListener()
			{
				@Override
				public void clicked(InputEvent event, float x, float y)
				{
					if (listener != null)
					{
						listener.onDirectionSelected(1);
					}
				}
			});
			negativeButton = ListPanel.createIconButton(GameAssets.getInstance().iconNegative, null, false, false);
			negativeButton.setSize((int) (getWidth() / 3.0f), 50);
			negativeButton.setPosition(2, 5);
			negativeButton.addListener(new ClickListener()
			{
				@Override
				public void clicked(InputEvent event, float x, float y)
				{
					if (listener != null)
					{
						listener.onDirectionSelected(-1);
					}
				}
			});

			// The buttons are added as a row of the enclosing panel
			SignalControlPanel.this.addRow(positiveButton, neutralButton, negativeButton);
		}
	}
}
