/*
 * Shows a single connect button for a traffic element and forwards each click to the ConnectAction
 * set by the owner; clicks do nothing while none is set. setItem only hands the item to the base
 * panel. inputHandler's popups are resized on every update and closed when the panel becomes
 * ready.
 */
package se.nornevan.software.trafficbuilder.view.ingame.prop;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.assets.GameAssets;
import ui.panel.LabelButton;
import ui.panel.ListPanel;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import app.ui.selection.PopupController;
import norverix.Strings;

public class ConnectPropertyPanel extends PropertyPanel {

	private LabelButton connectButton;
	private PopupController inputHandler;

	/**
	 * Receives connect clicks and may be null.
	 */
	private ConnectAction listener5;

	@Override
	public void setItem(TrafficElement item) {

		super.setItem(item);
	}

	@Override
	protected void initContent() {
		
		this.inputHandler = new PopupController(this);

		this.connectButton = ListPanel.createIconButton(GameAssets.getInstance().connectIcon, Strings.get("sp_connect"), true, false);
		this.connectButton.addListener(new ClickListener() {

	        @Override
	        public void clicked(InputEvent event, float x, float y) {
	            if (listener5 != null) {
	                listener5.onConnect();
	            }
	        }
	    });

	    // The button is centred horizontally, then added as a direct child and also passed to
	    // addActorRow between two spacers.
	    connectButton.setPosition((this.getWidth()-connectButton.getWidth()) / 2, 0);
	    this.addActor(connectButton);

		this.addSpacer();
		this.addActorRow(connectButton);
		this.addSpacer();
	}

	public LabelButton getConnectButton() {

		return connectButton;
	}

	public void setListener(ConnectAction listener) {

		this.listener5 = listener;
	}

	@Override
	public void onUpdate(float delta, float x, float y) {

		super.onUpdate(delta, x, y);

		inputHandler.resize(delta, x, y);
	}

	@Override
	public void onReady() {
		super.onReady();
		
		// Closes any popup still open when the panel becomes ready.
		this.inputHandler.close(null);
	}

	public static interface ConnectAction {

		public void onConnect();
	}
}
