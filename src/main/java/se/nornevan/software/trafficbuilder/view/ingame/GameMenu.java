/*
 * Builds an 80-wide menu held at the left edge with four icon buttons for menu, play, recenter and
 * map settings. Each button forwards its click to one method of an optional GameMenuListener. The
 * listener field is read at click time, so it can be set or replaced after construction, and
 * clicks before that are ignored.
 */
package se.nornevan.software.trafficbuilder.view.ingame;

import app.assets.GameAssets;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import norverix.Strings;
import ui.panel.LabelButton;
import ui.panel.ListPanel;

/**
    Game menu to the Left

 */
public class GameMenu extends ListPanel {
    /**
     * One callback per button; the buttons call them only when a listener is set.
     */
    public interface GameMenuListener {
        public void onRecenter();
        public void onMenu();
        public void onPlay();
        public void onMapSettings();
    }

    /**
     * May be null; every click handler checks it before calling.
     */
    private GameMenuListener listener;

    public void setListener(GameMenuListener listener) {
        this.listener = listener;
    }

    private final LabelButton recenterButton,
                              menuButton,
                              playButton,
                              mapSettingsButton;

    @Override
    public void onUpdate(float frameWidth, float frameHeight, float delta) {
        // Position is recomputed on every update, so the menu stays aligned after frame resizes.
        alignLeft(frameWidth, frameHeight, delta);
    }

    public GameMenu() {
        // The width is set before the buttons are created and the rows added, so they are built
        // against 80.
        setWidth(80);

        recenterButton = ListPanel.createIconButton(GameAssets.getInstance().recenterIcon, Strings.get("im_recenter"), true, false);
        recenterButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null)
                    listener.onRecenter();
            }
        });

        menuButton = ListPanel.createIconButton(GameAssets.getInstance().menuIcon, Strings.get("im_menu"), true, false);
        menuButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null)
                    listener.onMenu();
            }
        });


        playButton = ListPanel.createIconButton(GameAssets.getInstance().playIcon, Strings.get("im_play"), true, false);
        playButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null)
                    listener.onPlay();
            }
        });

        mapSettingsButton = ListPanel.createIconButton(GameAssets.getInstance().mapSettingsIcon, Strings.get("im_mapsettings"), true, false);
        mapSettingsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null)
                    listener.onMapSettings();
            }
        });

        // Rows are listed in this order, not the order the buttons were created: menu, play,
        // recenter, map settings.
        addActorRow(menuButton);
        addActorRow(playButton);
        addActorRow(recenterButton);
        addActorRow(mapSettingsButton);

        // Called after all four rows are added.
        refresh2();
    }
}
