/*
 * Builds a centered options menu of six icon buttons in three pairs, a title label row and a
 * trailing spacer, and forwards each click to an optional InGameMenuListener. The checked state of
 * the save and clone buttons works as a block: their clicks reach the listener only while
 * unchecked. Saving checks its own button, which blocks further saves until showMessage or onReady
 * clears it. showMessage also puts a localized text in the title row and shows that row and the
 * spacer, and onReady hides both again.
 */
package se.nornevan.software.trafficbuilder.view.ingame;

import app.assets.GameAssets;
import app.ui.FittingLabel;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import norverix.Strings;
import ui.panel.FlowRow;
import ui.panel.LabelButton;
import ui.panel.ListPanel;
import ui.panel.SpacerSection;

/**
 *    In-game menu
 */
public class InGameMenu extends ListPanel {
    public interface InGameMenuListener {
        public void onSettings();
        public void onExit();
        public void onContinue();
        public void onClone();
        public void onSave();
        public void onMapSettings();
    }

    private final LabelButton exitButton,
                              saveButton,
                              continueButton,
                              settingsButton,
                              mapSettingsButton,
                              cloneButton;

    private final FittingLabel titleLabel;
    private final FlowRow labelRow;
    private final SpacerSection buttonRow;
    private InGameMenuListener listener;

    /**
     * Clears the checked state of both buttons, which lets save and clone clicks through again.
     */
    private void disableSaveAndClone() {
        saveButton.setChecked(false);
        cloneButton.setChecked(false);
    }

    /**
     * The message is a key looked up in Strings, not literal text.
     */
    public void showMessage(String message) {
        disableSaveAndClone();
        titleLabel.setText(Strings.get(message));
        labelRow.setEnabled(true);
        buttonRow.setEnabled(true);
    }

    /**
     * Sets both buttons checked, which makes their click handlers ignore clicks; it does the
     * opposite of what its name suggests.
     */
    public void enableSaveAndClone() {
        saveButton.setChecked(true);
        cloneButton.setChecked(true);
    }

    public void setListener(InGameMenuListener listener) {
        this.listener = listener;
    }

    @Override
    public void onUpdate(float frameWidth, float frameHeight, float delta) {
        // Re-centered on every update, so the menu follows frame resizes.
        centerInParent(frameWidth, frameHeight, delta);
    }

    @Override
    public void onReady() {
        super.onReady();
        // Resetting save to unchecked lets saves through again each time the menu becomes ready;
        // clone's state is left as it was.
        saveButton.setChecked(false);
        labelRow.setEnabled(false);
        buttonRow.setEnabled(false);
    }

    public InGameMenu() {
        cloneButton = ListPanel.createIconButton(GameAssets.getInstance().cloneIcon, Strings.get("im_clone"), true, false);
        cloneButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Clone fires only while unchecked but does not check itself, so repeated clicks
                // each call onClone.
                if (listener != null && !cloneButton.isChecked())
                    listener.onClone();
            }
        });

        exitButton = ListPanel.createIconButton(GameAssets.getInstance().exitIcon, Strings.get("im_exit"), true, false);
        exitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null)
                    listener.onExit();
            }
        });

        saveButton = ListPanel.createIconButton(GameAssets.getInstance().saveIcon, Strings.get("im_save"), true, false);
        saveButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The button is checked before onSave runs, so a second click during the save is
                // ignored.
                if (listener != null && !saveButton.isChecked()) {
                    saveButton.setChecked(true);
                    listener.onSave();
                }
            }
        });

        continueButton = ListPanel.createIconButton(GameAssets.getInstance().playIcon, Strings.get("im_continue"), true, false);
        continueButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null)
                    listener.onContinue();
            }
        });

        settingsButton = ListPanel.createIconButton(GameAssets.getInstance().settingsIcon, Strings.get("mm_settings"), true, false);
        settingsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null)
                    listener.onSettings();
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

        // The label takes the panel width at construction; this constructor sets no width of its
        // own, so the label uses whatever width ListPanel starts with.
        titleLabel = new FittingLabel("NA", GameAssets.getInstance().labelNormal);
        titleLabel.setWidth(getWidth());
        titleLabel.setTargetWidth(getWidth());
        titleLabel.setAlignment(Align.center);

        addHeader(Strings.get("im_options"));
        // Rows pair settings with map settings, save with clone, and exit with continue.
        addRow(settingsButton, mapSettingsButton);
        addRow(saveButton, cloneButton);
        addRow(exitButton, continueButton);
        addSpacer();
        // The returned rows are kept so showMessage and onReady can show and hide the title label
        // and the spacer after it.
        labelRow = addActorRow(titleLabel);
        buttonRow = addSpacer();

        refresh2();
    }
}
