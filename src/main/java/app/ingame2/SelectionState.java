/*
 * Settles the game mode before play starts. If the viewport's region offers exactly one mode, it
 * is applied at once; otherwise a GameModeDialog lists the region's modes and the picked mode
 * arrives through its listener. Applying a mode stores it on the model and raises a pending flag,
 * and the next update then opens AsyncRunState, so the transition runs on the update tick rather
 * than inside the dialog callback.
 */
package app.ingame2;

import app.traffic.GameMode;
import app.traffic.TrafficModel;
import app.compile.BaseScreen;
import se.nornevan.software.trafficbuilder.view.ingame.DebugInfoPanel;
import se.nornevan.software.trafficbuilder.view.ingame.GameModeDialog;

/**
 * This preliminary state asks the user to select a game mode.
 */
public class SelectionState extends BaseScreen {

    private final DebugInfoPanel context;
    private GameModeDialog dialog;
    /**
     * Raised once a mode is stored and cleared on each entry, so a pick from an earlier visit
     * cannot trigger a transition.
     */
    private boolean pending = false;

    private final GameModeDialog.GameModeListener pickListener = new GameModeDialog.GameModeListener() {
        @Override public void onModeSelected(GameMode mode) {
            applySelection(mode);
        }
    };

    public SelectionState(DebugInfoPanel context, TrafficModel owner) {
        super(owner);

        this.context = context;
    }

    private void applySelection(GameMode mode) {
        owner.setGameMode(mode);
        pending = true;
    }

    @Override
    public void onEnter(Object extra) {
        pending = false;

        // A single-mode region skips the dialog entirely, which is why dialog can still be null
        // later.
        if (owner.getViewport().getRegion().getModes().length == 1) {
            applySelection(owner.getViewport().getRegion().getModes()[0]);
        } else {
            if (dialog == null) {
                dialog = (GameModeDialog) context.panel().getWidget(GameModeDialog.class);
            }

            dialog.showModes(owner.getViewport().getRegion());
            dialog.setListener(pickListener);

            context.panel().show(dialog);
        }
    }

    @Override
    public void onLeave() {
        // The dialog is null when every entry so far took the single-mode path.
        if (dialog != null) {
            dialog.setListener(null);
            context.panel().hide(dialog);
        }
    }

    @Override
    public void update(float delta) {
        if (pending) {
            openWith(AsyncRunState.class, true);
        }
    }
}
