/*
 * Builds the settings panel: sound, music, map-filter and tutorial toggles, a UI-scale slider, a
 * language list, and buttons that lead to further screens. Some controls write straight to
 * SoundManager or GameSettings, while others only report through the SettingsListener and leave
 * the caller to act. onReady pulls the stored sound, music, map-filter and tutorial states into
 * the toggles. onUpdate re-centres the panel, resizes the popup controllers and re-syncs the
 * slider with the stored UI scale. Left-handed mode and language are not read back here; the owner
 * sets them through setLeftHanded and selectLanguage.
 */
package app.dialog;

import app.assets.GameAssets;
import app.audio.SoundManager;
import app.core.ErrorReporter;
import app.ui.IconLabelButton;
import app.ui.input.OptionList;
import app.ui.selection.PopupController;
import app.widget.PercentScale;
import app.widget.Slider;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import se.nornevan.software.trafficbuilder.GameSettings;
import norverix.Strings;
import norverix.Strings.Language;
import ui.panel.FlowRow;
import ui.panel.LabelButton;
import ui.panel.ListPanel;

public class SettingsDialog extends ListPanel {

    /**
     * Every site that uses it checks for null first. Without a listener, only the settings applied
     * directly still take effect.
     */
    private SettingsListener listener;

    /**
     * inputHandler is the hover handler of the language list. Both controllers are closed in
     * onReady and resized in onUpdate.
     */
    private final PopupController inputHandler = new PopupController(this);
    private final PopupController gestureHandler = new PopupController(this);

    /**
     * The overrides make each getMin and getMax call read GameSettings, so the limits follow the
     * stored default and maximum UI scale rather than the 0.1 and 5.0 given to the constructor.
     */
    private final PercentScale uiScaleSlider = new PercentScale(0.1f, 5.0f, 0.1f, Strings.get("set_uisize")) {

        @Override public float getMax() {
            return GameSettings.getInstance().getMaxUiScale();
        }

        @Override public float getMin() {
            return GameSettings.getInstance().getDefaultUiScale();
        }
    };

    /**
     * This field must stay declared after uiScaleSlider, because field initializers run in order
     * and this one wraps it.
     */
    private final Slider uiScaleBar = new Slider(50, 50, 190, uiScaleSlider);

    private final Language[] languages;
    private final OptionList languageSelector;

    private final LabelButton leftHandedToggle;
    private final LabelButton soundToggle;
    private final LabelButton musicToggle;
    private final IconLabelButton accountsButton;
    private final IconLabelButton gameplayButton;
    private final IconLabelButton notificationsButton;
    private final IconLabelButton adConsentButton;
    private final IconLabelButton commandButton;
    private final LabelButton onlySupportedToggle;
    private final LabelButton tutorialsToggle;
    private final LabelButton resetTutorialsButton;

    private final FlowRow toggleRowB;
    private final FlowRow languageRow;
    private final FlowRow accountsRow;

    public SettingsDialog() {
        super(true);

        // A value change is forwarded straight to the listener; nothing is written to GameSettings
        // here.
        uiScaleBar.setListener(new Slider.ValueListener() {
            @Override public void onChanged(float value) {
                if (listener != null) listener.onUiScaleChanged(value);
            }
        });

        languages = Strings.getLanguages();

        languageSelector = new OptionList(50);
        languageSelector.setSize(290, 50);
        languageSelector.setOptions(languages);
        languageSelector.setHoverHandler(inputHandler);
        languageSelector.setListener(new OptionList.Listener() {
            @Override public void onSelected(Object option) {
                // The cast holds because the only options supplied are the Language values from
                // Strings.getLanguages().
                dispatch((Strings.Language) option);
            }

            public void dispatch(Language language) {
                if (listener != null) listener.onLanguageSelected(language);
            }
        });

        leftHandedToggle = ListPanel.createIconButton(GameAssets.getInstance().actionIcon, Strings.get("set_lefthanded"), true, false);
        // The width set here is replaced a few lines below by half the panel width, so only the
        // height of 70 remains.
        leftHandedToggle.setSize(90, 70);
        leftHandedToggle.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                // The state is flipped by hand before it is read, so the listener receives the new
                // value: clicking an unchecked toggle sends true.
                leftHandedToggle.setChecked(!leftHandedToggle.isChecked());
                if (listener != null) listener.onLeftHandedChanged(leftHandedToggle.isChecked());
            }
        });
        // getWidth() is the panel width as it stands after super(true). Each half-width control is
        // sized once, at construction.
        leftHandedToggle.setWidth(getWidth()/2f);

        soundToggle = ListPanel.createIconButton(GameAssets.getInstance().soundIcon, Strings.get("im_sound"), true, false);
        soundToggle.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                soundToggle.setChecked(!soundToggle.isChecked());
                // Applied to SoundManager immediately rather than through the listener;
                // musicToggle does the same for music.
                SoundManager.getInstance().setSfxEnabled(soundToggle.isChecked());
            }
        });
        soundToggle.setWidth(getWidth()/2f);

        musicToggle = ListPanel.createIconButton(GameAssets.getInstance().musicIcon, Strings.get("im_music"), true, false);
        musicToggle.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                musicToggle.setChecked(!musicToggle.isChecked());
                SoundManager.getInstance().setMusicEnabled(musicToggle.isChecked());
            }
        });
        musicToggle.setWidth(getWidth()/2f);

        accountsButton = new IconLabelButton(GameAssets.getInstance().accountsIcon, Strings.get("set_accounts"));
        // Full-row buttons are 10 units narrower than the panel and 50 high.
        accountsButton.setSize(getWidth() - 10, 50);
        accountsButton.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onAccountsClicked();
                }
            }
        });

        gameplayButton = new IconLabelButton(GameAssets.getInstance().gameplayIcon, Strings.get("set_gameplay"));
        gameplayButton.setSize(getWidth() - 10, 50);
        gameplayButton.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onGameplayClicked();
                }
            }
        });

        notificationsButton = new IconLabelButton(GameAssets.getInstance().notificationsIcon, Strings.get("set_notifications"));
        notificationsButton.setSize(getWidth() - 10, 50);
        notificationsButton.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onNotificationsClicked();
                }
            }
        });

        adConsentButton = new IconLabelButton(GameAssets.getInstance().adConsentIcon, Strings.get("set_ad_consent"));
        adConsentButton.setSize(getWidth() - 10, 50);
        adConsentButton.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                // Calls the platform's refresh directly; no listener callback is involved.
                ErrorReporter.getInstance().
                        getPlatform().
                        refresh();
            }
        });

        commandButton = new IconLabelButton(GameAssets.getInstance().commandIcon, Strings.get("set_command"));
        commandButton.setSize(getWidth() - 10, 50);
        commandButton.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onCommandClicked();
                }
            }
        });

        onlySupportedToggle = ListPanel.createIconButton(GameAssets.getInstance().actionIcon, Strings.get("set_only_supported"), true, false);
        onlySupportedToggle.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                onlySupportedToggle.setChecked(!onlySupportedToggle.isChecked());
                // Written to GameSettings immediately. onReady reads it back the next time the
                // dialog becomes ready.
                GameSettings.getInstance().setHideUnsupportedMaps(onlySupportedToggle.isChecked());
            }
        });
        onlySupportedToggle.setWidth(getWidth()/2f);

        tutorialsToggle = ListPanel.createIconButton(GameAssets.getInstance().actionIcon, Strings.get("set_enable_tuts"), true, false);
        tutorialsToggle.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                tutorialsToggle.setChecked(!tutorialsToggle.isChecked());
                GameSettings.getInstance().setTutsEnabled(tutorialsToggle.isChecked());
            }
        });
        tutorialsToggle.setWidth(getWidth()/2f);

        resetTutorialsButton = ListPanel.createIconButton(GameAssets.getInstance().actionIcon, Strings.get("set_reset_tuts"), true, false);
        resetTutorialsButton.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                // Resets only while the button is unchecked, then checks it. The first click
                // resets the tutorials, and later clicks do nothing until onReady clears the check
                // again.
                if (!resetTutorialsButton.isChecked()) {
                    GameSettings.getInstance().resetTutorials();
                }

                resetTutorialsButton.setChecked(true);
            }
        });
        resetTutorialsButton.setWidth(getWidth()/2f);

        addHeader(Strings.get("mm_settings"));

        addRow(soundToggle, musicToggle);
        // This row, languageRow and accountsRow are kept so setRowsEnabled can switch them as
        // whole rows. Only the accounts button can also be switched on its own, through
        // setAccountsEnabled.
        toggleRowB = addRow(leftHandedToggle, onlySupportedToggle);
        addRow(tutorialsToggle, resetTutorialsButton);

        addSpacer();

        addRow(uiScaleBar);

        addSpacer();

        languageRow = addRow(languageSelector);

        addSpacer();

        accountsRow = addRow(accountsButton);
        addRow(gameplayButton);
        addRow(notificationsButton);

        // Network availability is checked once, here. The ad-consent row is therefore present or
        // absent for the life of this dialog.
        if (ErrorReporter.getInstance().
                getPlatform().
               isNetworkAvailable()) {

            addRow(adConsentButton);
        }

        addRow(commandButton);

        addSpacer();

        refresh2();
    }

    /**
     * Uses the no-callback setter, unlike user input, which reaches onUiScaleChanged through the
     * ValueListener.
     */
    private void applyUiScale(float scale) {
        uiScaleBar.setValueNoCallback(scale);
    }

    /**
     * Only sets the checked state; no listener is notified, so the caller owns the stored value.
     */
    public void setLeftHanded(boolean leftHanded) {
        leftHandedToggle.setChecked(leftHanded);
    }

    public void selectLanguage(Strings.Language language) {
        languageSelector.setSelected(language);
    }

    /**
     * Disables the accounts, language and left-handed rows when true.
     */
    public void setRowsEnabled(boolean enabled) {
        accountsRow.setEnabled(!enabled);
        languageRow.setEnabled(!enabled);
        toggleRowB.setEnabled(!enabled);
    }

    /**
     * Enables or disables only the accounts button.
     */
    public void setAccountsEnabled(boolean enabled) {
        accountsButton.setEnabled(enabled);
    }

    @Override
    public void onUpdate(float parentWidth, float parentHeight, float delta) {
        super.onUpdate(parentWidth, parentHeight, delta);
        centerInParent(parentWidth, parentHeight, delta);
        inputHandler.resize(parentWidth, parentHeight, delta);
        gestureHandler.resize(parentWidth, parentHeight, delta);

        // This runs on every update, so the bar is set back to GameSettings.getUiScale() each
        // time.
        applyUiScale(GameSettings.getInstance().
                getUiScale());
    }

    public void setListener(SettingsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReady() {
        super.onReady();
        // Both popup controllers are closed before the toggles are refreshed from stored state.
        inputHandler.close(null);
        gestureHandler.close(null);

        soundToggle.setChecked(SoundManager.getInstance().isSfxEnabled());
        musicToggle.setChecked(SoundManager.getInstance().isMusicEnabled());
        onlySupportedToggle.setChecked(GameSettings.getInstance().getHideUnsupportedMaps());
        tutorialsToggle.setChecked(GameSettings.getInstance().getTutsEnabled());
        // Clearing the check re-arms the reset-tutorials button for exactly one more reset.
        resetTutorialsButton.setChecked(false);
    }

    /**
     * Called from the click, slider and list handlers above. The sound, music, map-filter,
     * tutorial and ad-consent controls never call it.
     */
    public interface SettingsListener {
        void onLanguageSelected(Language language);
        void onUiScaleChanged(float value);
        void onAccountsClicked();
        void onGameplayClicked();
        void onCommandClicked();
        void onNotificationsClicked();
        void onLeftHandedChanged(boolean leftHanded);
    }
}
