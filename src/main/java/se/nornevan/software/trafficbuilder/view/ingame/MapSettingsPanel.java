/*
 * A list panel of five buttons for map settings. The first two open the platform's text input
 * dialog, prefilled from the current TrafficSettings, and the text entered is written back through
 * the two TextInputListener fields. The other three only forward the click to the
 * MapSettingsListener, if one is set, which decides what happens next. setGame has to be called
 * before either text button is clicked, because the click handlers and the input callbacks use
 * game without a null check.
 */
package se.nornevan.software.trafficbuilder.view.ingame;

import app.core.ErrorReporter;
import app.map.TrafficSettings;
import app.ui.LabelButton;
import norverix.Strings;
import ui.panel.ListPanel;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class MapSettingsPanel extends ListPanel {

    /**
     * Accepted text is stored with setRegionLabel; cancelling leaves the settings unchanged.
     */
    private final Input.TextInputListener mapNameInput = new Input.TextInputListener() {

        @Override
        public void input(String text) {
            game.setRegionLabel(text);
        }

        @Override
        public void canceled() {
        }
    };

    /**
     * Accepted text is stored with setRegionName; cancelling leaves the settings unchanged.
     */
    private final Input.TextInputListener mapDescInput = new Input.TextInputListener() {

        @Override
        public void input(String text) {
            game.setRegionName(text);
        }

        @Override
        public void canceled() {
        }
    };

    /**
     * Built in the field initializer, unlike the other buttons, so it already exists when the
     * constructor body sizes it.
     */
    private final LabelButton mapNameButton = new LabelButton( Strings.get("im_mapname") );
    private final LabelButton mapDescButton;
    private final LabelButton vehicleButton;
    private final LabelButton generalButton;
    private final LabelButton gameModeButton;
    private TrafficSettings game;
    /**
     * Optional; while it is null the vehicle, general and game mode buttons do nothing.
     */
    private MapSettingsListener listener;

    public void setGame(TrafficSettings game) {
        this.game = game;
    }

    public void setListener(MapSettingsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onUpdate(float tx, float ty, float touchableWidth) {
        // Only centers the panel; unlike GameSettingsPanel it does not call super.onUpdate.
        centerInParent(tx, ty, touchableWidth);
    }

    public MapSettingsPanel() {
        // Every button is 50 narrower than the panel and 50 high, using the panel width at
        // construction.
        this.mapNameButton.setSize(getWidth() - 50, 50);
        this.mapNameButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Prefilled with getRegionName, and the result goes to mapDescInput, which stores
                // it with setRegionName.
                ErrorReporter.getInstance().getPlatform().getTextInput(
                        mapDescInput,
                        Strings.get("im_mapname"),
                        game.getRegionName(),
                        "",
                        40
                );
            }
        });
        this.mapDescButton = new LabelButton(Strings.get("im_mapdesc"));
        this.mapDescButton.setSize(getWidth() - 50, 50);
        this.mapDescButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Prefilled with getRegionLabel, and the result goes to mapNameInput, which stores
                // it with setRegionLabel.
                ErrorReporter.getInstance().getPlatform().showTextInput(
                        mapNameInput,
                        Strings.get("im_mapdesc"),
                        game.getRegionLabel(),
                        "",
                        1024
                );
            }
        });
        this.vehicleButton = new LabelButton(Strings.get("im_vehicle"));
        this.vehicleButton.setSize(getWidth() - 50, 50);
        this.vehicleButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if( listener != null ) {
                    listener.onVehicleSelected();
                }
            }
        });
        this.generalButton = new LabelButton(Strings.get("im_general"));
        this.generalButton.setSize(getWidth() - 50, 50);
        this.generalButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if( listener != null ) {
                    listener.onGeneralSelected();
                }
            }
        });
        this.gameModeButton = new LabelButton(Strings.get("gm_selectgamemode"));
        this.gameModeButton.setSize(getWidth() - 50, 50);
        this.gameModeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if( listener != null ) {
                    listener.onGameModeSelected();
                }
            }
        });

        // A header, then each button in its own row followed by a spacer; refresh2 lays the rows
        // out after all of them are added.
        addHeader( Strings.get("im_mapsettings") );
        addSpacer();
        addActorRow( this.mapNameButton );
        addSpacer();
        addActorRow( this.mapDescButton );
        addSpacer();
        addActorRow( this.vehicleButton );
        addSpacer();
        addActorRow( this.generalButton );
        addSpacer();
        addActorRow( this.gameModeButton );
        addSpacer();
        refresh2();
    }

    /**
     * Abstract, so a listener must implement all three callbacks; each is called once per click on
     * its button, and only when a listener is set.
     */
    public abstract static class MapSettingsListener {
        public abstract void onGeneralSelected();

        public abstract void onGameModeSelected();

        public abstract void onVehicleSelected();
    }
}
