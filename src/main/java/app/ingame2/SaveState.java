/*
 * Shows the in-game menu, where the map can be saved, cloned or exited, with a confirmation step
 * for leaving without saving. Save and clone switch the model's current map to the written entry
 * and set saved. Exit checks that flag. Otherwise it swaps the menu for the confirm dialog and
 * sets step to 1. canLeave, called by Back or by the dialog's No button, reverses that swap while
 * step is 1. Both flags are reset on every enter.
 */
package app.ingame2;

import app.compile.BaseScreen;
import app.dialog.ConfirmDialog2;
import app.map.LocalMapEntry;
import app.map.VehicleInstance;
import app.mapfile.MapStorage;
import app.screen2.DebugMenuScreen;
import app.traffic.TrafficModel;
import se.nornevan.software.trafficbuilder.view.ingame.DebugInfoPanel;
import se.nornevan.software.trafficbuilder.view.ingame.InGameMenu;

/**
 * Save/clone/exit dialog state.
 *
 * <p>Lifecycle:</p>
 * <ul>
 *   <li>{@link #onEnter(Object)} — lazy-obtains the in-game save panel and the confirm
 *       dialog, attaches the save panel, resets counters, and binds the save
 *       listener.</li>
 *   <li>{@link #onLeave()} — detaches both panels and clears both listeners.</li>
 *   <li>{@link #canLeave()} — when the exit-no-save dialog is showing, backs out of it
 *       instead of closing the state.</li>
 * </ul>
 */
public class SaveState extends BaseScreen {

    private final DebugInfoPanel      host;
    private InGameMenu          panel;
    private ConfirmDialog2      saver;
    /**
     * 0 while the menu is shown, and 1 while the exit confirmation replaces it.
     */
    private int                       step;
    /**
     * True only after a save or clone since the last onEnter.
     */
    private boolean                   saved;

    public SaveState(DebugInfoPanel host, TrafficModel owner) {
        super(owner);
        this.host = host;
    }

    private final InGameMenu.InGameMenuListener listener = new InGameMenu.InGameMenuListener() {

    	private LocalMapEntry createEntry() {
    		// Always a new entry. It is marked published when the current map is a VehicleInstance
    		// or an already published local entry.
    		LocalMapEntry entry = MapStorage.createMap();

            if (owner.getCurrentMap() instanceof VehicleInstance
                || (owner.getCurrentMap() instanceof LocalMapEntry && ((LocalMapEntry) owner.getCurrentMap()).isPublished())) {
                entry.markPublished();
            }

            return entry;
    	}
    	
    	private void saveEntry(LocalMapEntry entry, String indicator) {
            // The model switches to the entry before writing, so later saves target this entry.
            owner.setCurrentMap(entry);

            MapStorage.saveWithView(host, owner, entry, false);

            panel.showMessage(indicator);
            saved = true;
    	}
    	
        @Override
        public void onSettings() {
            open(DebugMenuScreen.class);
        }

        @Override
        public void onContinue() {
            requestBack();
        }

        @Override
        public void onSave() {
            panel.enableSaveAndClone();

            // A current local entry is saved in place. Any other map gets a newly created entry.
            saveEntry((owner.getCurrentMap() instanceof LocalMapEntry ? (LocalMapEntry) owner.getCurrentMap() : createEntry()), "im_saveindicator");
        }

        @Override
        public void onClone() {
        	LocalMapEntry entry = createEntry();
        	panel.enableSaveAndClone();
        	
        	saveEntry(entry, "im_cloneindicator");
        }

        @Override
        public void onExit() {
            // Exits at once if this visit saved anything. Otherwise the menu is hidden and the
            // confirmation is shown.
            if (saved) {
                fireEvent("stopplaying");
            }
            else {
                host.panel().hide(panel);
                step = 1;

                saver.showQuestion("ExitNoSave");
                host.panel().show(saver);
                saver.setListener(exitListener);
            }
        }

        @Override
        public void onMapSettings() {
            open(MenuState.class);
        }
    };

    private final ConfirmDialog2.ConfirmListener exitListener = new ConfirmDialog2.ConfirmListener() {

        @Override
        public void onYesClicked() {
            fireEvent("stopplaying");
        }

        @Override
        public void onNoClicked() {
            // With step at 1, this restores the menu instead of closing the state.
            canLeave();
        }
    };

    @Override
    public void onEnter(Object params) {
        if (panel == null) {
            panel = host.panel().obtain(InGameMenu.class);
        }

        if (saver == null) {
            saver = host.panel().obtain(ConfirmDialog2.class);
        }

        host.panel().show(panel);

        saved = false;
        step = 0;

        panel.setListener(listener);
    }

    @Override
    public void onLeave() {
        host.panel().hide(panel);
        // Hides the dialog as well, in case the state is left while the confirmation is showing.
        host.panel().hide(saver);

        saver.setListener(null);
        panel.setListener(null);
    }

    @Override
    public boolean canLeave() {
        // Back during the confirmation returns to the menu and keeps the state open.
        if (step == 1) {
            step = 0;

            host.panel().show(panel);
            host.panel().hide(saver);

            return false;
        }

        return super.canLeave();
    }
}
