/*
 * A toolbar of four 50 by 50 icon buttons that report their index 0 to 3 to a ToolbarListener on
 * click. It can collapse to the first button alone or show all four, resizing itself to the
 * visible buttons. selectButton marks one button checked.
 */
package se.nornevan.software.trafficbuilder.view.ingame;

import app.assets.GameAssets;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import ui.panel.FlowRow;
import ui.panel.LabelButton;
import ui.panel.ListPanel;

public class SpeedBar extends ListPanel {
//
// Attributes
//
	private final LabelButton button0;
	private final LabelButton button1;
	private final LabelButton button2;
	private final LabelButton button3;
	private final FlowRow buttonRow;
	private ToolbarListener listener;
//
// Constructor
//
	public SpeedBar() {
		// Buttons carry icons only (null text); each is forced to 50 by 50 before the panel width
		// is computed from them.
		this.button0 = ListPanel.createIconButton(GameAssets.getInstance().speedIcon, null, true, false);
		this.button0.setSize(50, 50);
		this.button0.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (listener != null) listener.onSelect(0);
			}
		});
		this.button1 = ListPanel.createIconButton(GameAssets.getInstance().shadowRegion, null, true, false);
		this.button1.setSize(50, 50);
		this.button1.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (listener != null) listener.onSelect(1);
			}
		});
		this.button2 = ListPanel.createIconButton(GameAssets.getInstance().fastIcon, null, true, false);
		this.button2.setSize(50, 50);
		this.button2.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (listener != null) listener.onSelect(2);
			}
		});
		this.button3 = ListPanel.createIconButton(GameAssets.getInstance().fasterIcon, null, true, false);
		this.button3.setSize(50, 50);
		this.button3.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (listener != null) listener.onSelect(3);
			}
		});


		// The width is the sum of the four button widths, so the row fits exactly with no gaps.
		this.setWidth(this.button0.getWidth() + this.button1.getWidth() + this.button2.getWidth() + this.button3.getWidth());
		this.buttonRow = this.addRow(this.button0, this.button1, this.button2, this.button3);

		this.refresh2();
	}
//
// API
//
	public void setExpanded(boolean expanded) {
		// Expanding restores all four buttons and their summed width; collapsing keeps only
		// button0, so its index 0 stays reachable. The other buttons keep their listeners while
		// hidden.
		if (expanded) {
			this.setWidth(this.button0.getWidth() + this.button1.getWidth() + this.button2.getWidth() + this.button3.getWidth());
			this.buttonRow.replaceActors(this.button0, this.button1, this.button2, this.button3);
		}
		else {
			this.setWidth(this.button0.getWidth());
			this.buttonRow.replaceActors(this.button0);
		}
	}
	/**
	 * Get the button with the shadow icon.
	 *
	 * @return button 1
	 */
	public LabelButton getButton1() {
		return this.button1;
	}

	public void setListener(ToolbarListener listener) {
		this.listener = listener;
	}

	/**
	 * Exactly the matching button is checked. A stage outside 0 to 3 leaves all four unchecked.
	 */
	public void selectButton(int stage) {
		this.button0.setChecked((stage == 0));
		this.button1.setChecked((stage == 1));
		this.button2.setChecked((stage == 2));
		this.button3.setChecked((stage == 3));
	}
//
// Inner class(es)
//
	public abstract static class ToolbarListener {

		public abstract void onSelect(int number);

    }
}
