/*
 * Shows ConfirmDialog2 with an update question: Yes opens the platform's store page and then goes
 * back through the same path as No, which only calls requestBack.
 */
package app.screen;

import app.core.ErrorReporter;
import app.dialog.ConfirmDialog2;
import app.dialog.MapItem;
import app.screens.ErrorHandlingScreen;
import app.traffic.TrafficModel;

// Presents the user with an option to attempt an update
public class UpdateScreen extends ErrorHandlingScreen {
	private ConfirmDialog2 view;
	
	public UpdateScreen(MapItem cache, TrafficModel model) {
		super(cache, model);
	}
	
	@Override
	public boolean isStackable() {
		return false;
	}
	
	@Override
	public void onEnter(Object arg) {
		if (view == null) {
			view = (ConfirmDialog2) cache.panel().findOrCreate(ConfirmDialog2.class);
		}
		
		view.setListener(listener);
		view.showQuestion("Update");
		cache.panel().show(view);
	}
	
	@Override
	public void onLeave() {
		cache.panel().hide(view);
		view.setListener(null);
	}
	
	private final ConfirmDialog2.ConfirmListener listener = new ConfirmDialog2.ConfirmListener() {
		@Override
		public void onYesClicked() {
			ErrorReporter.getInstance().getPlatform().openStorePage();
			// Delegating to onNoClicked gives Yes the same requestBack exit as No.
			onNoClicked();
		}

		@Override
		public void onNoClicked() {
			requestBack();
		}
	};

}
