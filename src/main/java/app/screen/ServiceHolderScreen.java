/*
 * Screen that shows the AboutScreen panel while it is active. onEnter fetches the panel from the
 * cache on first use and shows it, and onLeave hides it again.
 */
package app.screen;

import app.dialog.AboutScreen;
import app.dialog.MapItem;
import app.screens.ErrorHandlingScreen;
import app.traffic.TrafficModel;

public class ServiceHolderScreen extends ErrorHandlingScreen {
	private AboutScreen service;

	public ServiceHolderScreen( MapItem cache, TrafficModel model ) {
		super( cache, model );
	}

	@Override public void onEnter( Object model ) {
		if( service == null ) {
			service = (AboutScreen) cache.panel().get( AboutScreen.class );
		}

		cache.panel().show( service );
	}

	@Override public void onLeave() {
		cache.panel().hide( service );
	}
}
