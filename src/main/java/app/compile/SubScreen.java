package app.compile;

import com.badlogic.gdx.Gdx;

import app.ingame.ArrowPopup;
import app.ingame.ArrowPopup.PopupListener;
import app.traffic.TrafficModel;
import app.ui.TableLayer;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.GameSettings.TutorialFlag;

/**
 * A screen that shows a popup while its flag is not yet shown, then moves on to the next screen.
 */
public abstract class SubScreen extends BaseScreen implements PopupListener {
	protected final TableLayer tableLayer;
    protected final ArrowPopup popup;
	private final TutorialFlag tutorialFlag;
	protected AbstractMapView mapView;
	
	/**
	 * For tips over the map view: the popup comes from the view's panel layer.
	 */
	public SubScreen(TutorialFlag tutorialFlag, TrafficModel owner, AbstractMapView mapView) {
		this(tutorialFlag, owner, mapView.panel());
		this.mapView = mapView;
	}

	public SubScreen(TutorialFlag tutorialFlag, TrafficModel owner, TableLayer tableLayer) {
		super(owner);

        this.tutorialFlag = tutorialFlag;
		this.tableLayer = tableLayer;
		// One popup instance from the table layer is shown and hidden by this screen.
		this.popup = (ArrowPopup) tableLayer.findOrCreate(ArrowPopup.class);
	}
	
	public abstract Class nextScreenClass();

	@Override
	public void onEnter(Object o) {
		// The popup shows only while tutorials are enabled and the flag is unset. Otherwise the
		// screen moves on to the next one, and so closes, on the next frame: the parent is still
		// entering it here and would keep it open over a close made now.
		if (shouldExit()) {
			tableLayer.show(popup);
		} else {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					onDismiss();
				}
			});
		}
	}

	@Override
	public void onLeave() {
		popup.hide();
        tableLayer.hide(popup);

        // Marks the flag as shown and saves it, so this popup is not shown again.
        if (shouldExit()) {
			if (tutorialFlag != null) {
				tutorialFlag.setShown(true);
				GameSettings.getInstance().save();
			}
		}
	}

    public boolean canContinue() {
		// tutorialFlag must be non-null here, although onLeave allows null.
		return GameSettings.getInstance().getTutsEnabled() && !tutorialFlag.isShown();
	}

	public void navigateOrCreate(Class clazz) {
		SubScreen screen = (SubScreen) findScreen(clazz);
		
		if (screen != null) {
			// A next screen whose popup would not show is skipped through its own onDismiss, which
			// chains on to the screen after it.
			if (screen.shouldExit()) {
				open(clazz);
			} else {
				screen.onDismiss();
			}
		} else {
			exitFlow();
		}
	}
	
	public void exitFlow() {
		popup.hide();
		openFlag(null, null, false);
	}
	
	public boolean shouldExit() {
		return canContinue();
	}
	
	@Override
	public void onDismiss() {
		Class nextScreen = nextScreenClass();
		
		if (nextScreen != null) {
			navigateOrCreate(nextScreen);
		} else {
			exitFlow();
		}
	}
	
	@Override
	public boolean canLeave() {
		return false;
	}
}
