/*
 * Lets the player edit a TrainSignal: initContent builds a size slider, a color picker with a
 * mirror toggle beside it, and a row holding a connect button under a label with the number of
 * connected train segments. bindModel, which setItem also reaches, prunes stale segments against
 * the shared TrafficModel and then copies the signal's color, segment count, size and flip into
 * those widgets. The widget listeners write edits back into the currently bound item. bindModel
 * dereferences widgets that initContent creates, so initContent must have run first. Clicking
 * connect just forwards to the ConnectListener set by the owner, and colorHandler's popups are
 * resized on every update and closed when the panel becomes ready.
 */
package se.nornevan.software.trafficbuilder.view.ingame.prop;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.assets.GameAssets;
import ui.panel.LabelButton;
import ui.panel.ListPanel;
import app.widget.IntScale;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.extra.impl.TrainSignal;
import app.ui.selection.IconItem;
import app.ui.selection.PopupController;
import app.ui.selection.SelectionGroup;
import app.ui2.ValueSlider;
import norverix.Strings;
import app.traffic.TrafficModel;
import app.game.GameMath;
import app.ui.FittingLabel;
import app.ui.PaddedActor;
import app.ui.ReactiveTable;

public class ColorPropertyPanel extends PropertyPanel {

	/**
	 * Model that bound signals are checked against when their stale segments are removed.
	 */
	private final TrafficModel context;

	private ConnectRow connectRow;
	private LabelButton mirrorToggle;
	private ValueSlider topSizeSlider;
	private SelectionGroup colorPicker;

	private PopupController colorHandler;

	/**
	 * Receives connect clicks; while it is null, clicking the connect button does nothing.
	 */
	private ConnectListener listener3;

	public ColorPropertyPanel(TrafficModel context) {

		this.context = context;
	}

	/**
	 * Stale segments are pruned before the count is read, so the label counts only the segments
	 * that remain after removeStaleSegments.
	 */
	public void bindModel(TrainSignal signal) {
		super.setItem(signal);

		signal.removeStaleSegments(this.context);
		colorPicker.getSelection().setSelectedById(signal.getColor().getId(), true);

		this.setConnectedCount(signal.getTrainSegments().size());
		topSizeSlider.setValue(signal.getSize());
		mirrorToggle.setChecked(signal.getFlip());
	}

	@Override
	public void setItem(TrafficElement item) {
		// The cast means a TrafficElement that is not a TrainSignal fails with a
		// ClassCastException.
		this.bindModel((TrainSignal)item);
	}

	@Override
	protected void initContent() {
		
		// colorHandler is handed to the color picker as its popup handler, which is why onUpdate
		// and onReady drive it.
		colorHandler = new PopupController(this);
	    // The picker spans the panel width minus a 10 px margin, and the last argument is half the
	    // panel width; with a 200 px panel these are 190 and 100.
	    colorPicker = ListPanel.createItemGroupWidth(
	            Strings.get("bp_color"), 
	            (int)getWidth() - 10, 
	            colorHandler, 
	            TrainSignal.PALETTE, 
	            (int)getWidth() / 2);
	    
        colorPicker.setChangeListener(new SelectionGroup.SelectionListener() {

			@Override
			public void onChanged(Object object, boolean arg1) {

				pick((IconItem) object, arg1);
			}

			public void pick(IconItem item, boolean added) {

				// Selection events can arrive while no signal is bound, so the color is written
				// only when an item exists.
				TrafficElement current = ColorPropertyPanel.this.item;
				if (current != null) {

					((TrainSignal) current).setColor(item.getItem());
				}
			}
		});
        
        topSizeSlider = new ValueSlider((int)getWidth()-10, new IntScale(1, 3, 1, Strings.get("top_size")));
        // The slider reports floats, and each one is rounded to the nearest int before it is
        // stored as the size, so 2.6 becomes 3 and 1.4 becomes 1.
        topSizeSlider.setListener(new ValueSlider.ValueListener() {
			
			@Override
			public void onValueChanged(float value) {

				((TrainSignal) item).setSize(Math.round(value));
			}
		});
        
        mirrorToggle = ListPanel.createIconButton(GameAssets.getInstance().mirrorIcon, Strings.get("mop_mirror"), false, true);
        mirrorToggle.setWidth(getWidth()/2);
        mirrorToggle.addListener(new ClickListener() {
        	
        	@Override
        	public void clicked(InputEvent event, float x, float y) {
        		
        		// The checked state is flipped by hand here, and the new state is then stored as
        		// the signal's flip.
        		mirrorToggle.setChecked(!mirrorToggle.isChecked());
        		((TrainSignal) item).setFlip(mirrorToggle.isChecked());
        		// Writes the signal's current size back to itself after the flip; the stored size
        		// value stays the same.
        		TrafficElement current = item;
        		((TrainSignal) current).setSize(((TrainSignal) current).getSize());
        	}
        });
        
        connectRow = new ConnectRow();

		// Rows from top to bottom: spacer, size slider, color picker and mirror toggle side by
		// side, spacer, connect row, spacer.
		this.addSpacer();
	    this.addActorRow(new PaddedActor(topSizeSlider, 5, 5, 5, 5));
	    this.addRow(colorPicker, mirrorToggle);
		this.addSpacer();
		this.addActorRow(connectRow);
	    this.addSpacer();
	}
	
	public LabelButton getConnectButton() {

		return connectRow.connectButton;
	}

	public void setListener(ConnectListener listener) {

		this.listener3 = listener;
	}

	public void setConnectedCount(int count) {
		
		// The localized "rcp_connected" template is filled with the count using the app locale, so
		// number formatting follows the language.
		connectRow.countLabel.setText(String.format(Strings.getLocale(), Strings.get("rcp_connected"), count));
	}

	@Override
	public void onUpdate(float delta, float x, float y) {

		super.onUpdate(delta, x, y);

		colorHandler.resize(delta, x, y);
	}

	@Override
	public void onReady() {
		super.onReady();

		// Closes any color popup left open when the panel becomes ready.
		colorHandler.close(null);
	}

	/**
	 * Lays out its children by absolute position with layout turned off: the connect button is
	 * centred at the bottom and the count label sits 5 px above it. With a 200 px panel the row is
	 * 190 px wide, and a 60 px button lands at x = 65.
	 */
	private class ConnectRow extends ReactiveTable {

		private final LabelButton connectButton;

		private final FittingLabel countLabel;

		public ConnectRow() {

			this.setLayoutEnabled(false);
			this.setWidth(ColorPropertyPanel.this.getWidth()-10);

		    connectButton = ListPanel.createIconButton(GameAssets.getInstance().connectIcon, Strings.get("sp_connect"), true, false);
		    
		    connectButton.addListener(new ClickListener() {

				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Connect clicks are dropped while no listener is set.
					if (listener3 != null) {
						listener3.onConnect();
					}
				}
			});
			connectButton.setPosition((this.getWidth()-connectButton.getWidth()) / 2, 0 );
			this.addActor(connectButton);

			countLabel = new FittingLabel(" ", GameAssets.getInstance().labelSmall);
			countLabel.setWidth(this.getWidth());
			GameMath.applyGlyphAlignment(countLabel.getGlyphLayout());
			countLabel.setAlignment(Align.center);
			countLabel.setTargetWidth(countLabel.getWidth());
			countLabel.setPosition(0, connectButton.getHeight() + 5);
			this.addActor(countLabel);

			// The row height reaches up to the top edge of the count label, so both children fit
			// inside it.
			this.setHeight(countLabel.getY() + countLabel.getHeight());
		}
	}
	
	/**
	 * Implemented by the owner to start the connect interaction when the button is clicked.
	 */
	public static interface ConnectListener {
		
		public void onConnect();
	}
}
