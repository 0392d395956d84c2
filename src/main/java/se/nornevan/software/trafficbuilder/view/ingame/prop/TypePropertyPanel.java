/*
 * Lets the player edit a TrainIndicator with a type button and a connect row. The type button
 * opens a single-select list of surface icons taken from Catalog. bindModel, which setItem also
 * reaches, prunes stale segments against the shared TrafficModel, shows the segment count, selects
 * the indicator's icon id and copies the selected item's texture onto the button. Picking an icon
 * writes its id to the indicator and its texture to the button. Clicking connect forwards to the
 * TypeConnectListener, and inputHandler's popups are resized on each update and closed on ready.
 */
package se.nornevan.software.trafficbuilder.view.ingame.prop;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.assets.GameAssets;
import ui.panel.LabelButton;
import ui.panel.ListPanel;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.extra.impl.TrainIndicator;
import app.ui.selection.LabelItem;
import app.ui.selection.PopupController;
import app.ui.selection.SelectionGroup;
import app.ui.selection.SelectionManager;
import norverix.Strings;
import app.traffic.TrafficModel;
import app.game.Catalog;
import app.ui.FittingLabel;
import app.ui.ReactiveTable;

public class TypePropertyPanel extends PropertyPanel {

	private final TrafficModel context;

	private TypeConnectRow connectRow;

	private SelectionGroup typeList;
	private LabelButton typeButton;

	private PopupController inputHandler;
	/**
	 * Receives connect clicks; while it is null, clicking the connect button does nothing.
	 */
	private TypeConnectListener listener4;

	public TypePropertyPanel(TrafficModel context) {
		super(false, false);

		this.context = context;
	}

	public void bindModel(TrainIndicator indicator) {
		super.setItem(indicator);

		// Stale segments are removed before the count is read, so the label counts only the
		// segments that remain.
		indicator.removeStaleSegments(this.context);

		this.setConnectedCount(indicator.getTrainSegments().size());
		typeList.getSelection().setSelectedById(indicator.getIconId(), true);
        // The texture is read from the selection after it has been set by id, so the button shows
        // the icon that matches the indicator.
        typeButton.setTexture(((LabelItem)typeList.getSelection().getSelectedItem()).getTexture());
	}

	@Override
	public void setItem(TrafficElement item) {
		// A TrafficElement that is not a TrainIndicator fails with a ClassCastException here.
		this.bindModel((TrainIndicator)item);
	}

	@Override
	protected void initContent() {
		
	    this.inputHandler = new PopupController(this);
	    
	    this.connectRow = new TypeConnectRow();

	    this.typeButton = ListPanel.createIconButton(GameAssets.getInstance().typeIcon, Strings.get("blop_type"), true, false);
        // typeButton opens the list through inputHandler, which is why onUpdate and onReady drive
        // that controller.
        this.typeList = new SelectionGroup(typeButton, 200);
        typeList.setOpener(inputHandler);
        var icons = Catalog.getInstance().surfaces;
        // One item for each catalog surface, carrying that surface's id and region and sized 46 by
        // 46 px.
        var items = new LabelItem[icons.length];
        for (int i = 0; i < items.length; i++) {
            
            items[i] = new LabelItem(icons[i].getId(), icons[i].getRegion(), null);
            items[i].setSize(46, 46);
        }
        typeList.setSelection(new SelectionManager(items, 0));
        // Single-select mode keeps one chosen icon at a time, matching the single icon id stored
        // on the indicator.
        typeList.getSelection().setSingleSelect(true);
        typeList.getSelection().setEnabled(true);
        typeList.setChangeListener(new SelectionGroup.SelectionListener() {

            @Override
            public void onChanged(Object object, boolean arg1) {

                pick((LabelItem) object, arg1);
            }

            // The pick casts the bound item to TrainIndicator and keeps the indicator's icon id
            // and the button's texture in step.
            public void pick(LabelItem item, boolean added) {

                ((TrainIndicator) TypePropertyPanel.this.item).setIconType(item.getId());
                typeButton.setTexture(item.getTexture());
            }
        });
        // Rows from top to bottom: type selector, connect row, spacer.
        this.addActorRow(this.typeList);

		this.addActorRow(connectRow);
		this.addSpacer();
	}
	
	public LabelButton getConnectButton() {

		return connectRow.connectButton;
	}

	public void setListener(TypeConnectListener listener) {

		this.listener4 = listener;
	}

	public void setConnectedCount(int count) {

		// The localized "rcp_connected" template is filled with the count in the app locale.
		connectRow.countLabel.setText(String.format(Strings.getLocale(), Strings.get("rcp_connected"), count));
	}

	@Override
	public void onUpdate(float delta, float x, float y) {

		super.onUpdate(delta, x, y);

		inputHandler.resize(delta, x, y);
	}

	@Override
	public void onReady() {
		super.onReady();
		
		// Closes the type list popup if it is still open when the panel becomes ready.
		this.inputHandler.close(null);
	}

	/**
	 * Uses absolute layout: the connect button is centred at the bottom and the count label, as
	 * wide as the row, sits 5 px above it. The row's height reaches the top of the label.
	 */
	private class TypeConnectRow extends ReactiveTable {

		private final LabelButton connectButton;

		private final FittingLabel countLabel;

		public TypeConnectRow() {

			this.setLayoutEnabled(false);
			this.setWidth(TypePropertyPanel.this.getWidth()-10);

		    connectButton = ListPanel.createIconButton(GameAssets.getInstance().connectIcon, Strings.get("sp_connect"), true, false);
		    
		    connectButton.addListener(new ClickListener() {

				@Override
				public void clicked(InputEvent event, float x, float y) {
					if (listener4 != null) {
						listener4.onConnect();
					}
				}
			});
			connectButton.setPosition((this.getWidth()-connectButton.getWidth()) / 2, 0 );
			this.addActor(connectButton);

			countLabel = new FittingLabel(" ", GameAssets.getInstance().labelSmall);
	        countLabel.setWidth(this.getWidth());
			countLabel.setAlignment(Align.center);
			countLabel.setTargetWidth(countLabel.getWidth());
			countLabel.setPosition(0, connectButton.getHeight() + 5);
			this.addActor(countLabel);

			this.setHeight(countLabel.getY() + countLabel.getHeight());
		}
	}

	/**
	 * Implemented by the owner to start connecting this indicator when the button is clicked.
	 */
	public static interface TypeConnectListener {

		public void onConnect();
	}
}
