/*
 * Shows a centered list of game-mode buttons under a header. showModes takes a GameMode2, builds
 * or reuses one button per mode in it and puts them into the single flow row. Each button reports
 * its own mode to the optional listener when clicked.
 */
package se.nornevan.software.trafficbuilder.view.ingame;

import app.traffic.GameMode;
import app.traffic.GameMode2;
import app.ui.LabelButton;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import norverix.Strings;
import ui.panel.FlowRow;
import ui.panel.ListPanel;

import java.util.HashMap;
import java.util.Map;

public class GameModeDialog extends ListPanel {
    public static abstract class GameModeListener {
        public abstract void onModeSelected(GameMode mode);
    }

    /**
     * The row between the two spacers that showModes fills; its contents are replaced whole on
     * each call.
     */
    private final FlowRow list;

    private GameModeListener listener;
    /**
     * Maps a GameMode2 to the button array built for it, using the GameMode2's own equality as
     * HashMap applies it, so showing the same result again reuses the same buttons.
     */
    private final Map actorCache = new HashMap();

    private class GameModeButton extends LabelButton {
        private final GameMode mode;

        /**
         * The button label is the mode's name, and the click handler captures this button's mode.
         */
        public GameModeButton(GameMode mode) {
            super(mode.getName());
            this.mode = mode;
            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The listener field is read at click time, so a listener set after the
                    // buttons exist still receives clicks.
                    if (listener != null)
                        listener.onModeSelected(mode);
                }
            });

        }
    }

    private Actor[] actorsFor(GameMode2 listResult) {
        Actor[] actors = (Actor[]) actorCache.get(listResult);
        if (actors != null) return actors;

        final int length = listResult.getModes().length;
        actors = new Actor[length];

        for (int i=0; i < length; i++) {
            actors[i] = new GameModeButton(listResult.getModes()[i]);
            // Sizes are fixed when the array is first built: the panel width minus 10 by 60. A
            // cached array keeps those sizes even if the panel width changes later.
            actors[i].setSize(getWidth() - 10, 60);
        }

        actorCache.put(listResult, actors);
        return actors;
    }

    public void showModes(GameMode2 listResult) {
        Actor[] actors = actorsFor(listResult);
        list.replaceActors(actors);
    }

    public void setListener(GameModeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onUpdate(float frameWidth, float frameHeight, float delta) {
        centerInParent(frameWidth, frameHeight, delta);
    }

    public GameModeDialog() {
        // Layout: header, spacer, the mode row, spacer.
        addHeader(Strings.get("gm_selectgamemode"));

        addSpacer();
        list = addRow();
       addSpacer();

        refresh2();
    }
}
