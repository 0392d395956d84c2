/*
 * A first-run panel where the player confirms a language and types a username before pressing OK.
 * Language choice, username entry and the OK press are all reported through the WelcomeListener;
 * the dialog itself only keeps the typed name in its username widget. The owner seeds current
 * values with setSelectedLanguage and setUsername. onUpdate keeps the panel centred and the popup
 * controller sized to the parent.
 */
package app.dialog;

import app.assets.GameAssets;
import app.core.ErrorReporter;
import app.game.GameMath;
import app.ui.selection.PopupController;
import app.ui.input.OptionList;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import norverix.Strings;
import norverix.Strings.Language;
import ui.panel.LabelButton;
import ui.panel.LabelSection;
import ui.panel.ListPanel;

/**
 * Used to verify/change language and input username.
 */
public class WelcomeDialog extends ListPanel {

    private WelcomeListener listener;

    private final PopupController inputHandler = new PopupController(this);

    /**
     * Built in a field initializer, which runs before the constructor body, so the button already
     * exists when its click listener is attached below.
     */
    private final LabelButton okButton = createIconButton(GameAssets.getInstance().okIcon, Strings.get("mm_welcomeOk"), true, true);

    private final Language[] languages;
    private final OptionList languageSelector;
    private final StatusIcon usernameField;

    public WelcomeDialog() {

        okButton.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onOkClicked();
                }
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

        usernameField = new StatusIcon("NA");
        usernameField.setSize(290, 50);
        usernameField.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {

                // Opens the platform text prompt, passing the set_username text, the current field
                // text and an empty string, so an earlier entry is offered for editing.
                ErrorReporter.getInstance().
                        getPlatform().
                        getTextInput(new Input.TextInputListener() {

                            @Override public void input(String s) {
                                // The field is updated before the listener runs, so a listener
                                // that reads getUsernameWidget already sees the new name.
                                // Cancelling leaves both the field and the listener untouched.
                                usernameField.setText(s);
                                if (listener != null) listener.onUsernameEntered(s);
                            }
                            @Override public void canceled() { }
                        }, Strings.get("set_username"), usernameField.getText(), "", 40);
            }
        });

        addHeader(Strings.get("mm_welcome"));
        addSpacer();

        // Each label is passed through alignLabel to GameMath.alignMultiLabel. The 10-unit spacers
        // pair each caption with the control beneath it.
        alignLabel(addLabel(Strings.get("mm_welcomeMsg"), GameAssets.getInstance().labelSmall));
        addSpacerOf(10);
        alignLabel(addLabel(Strings.capitalize(Strings.get("set_language")), GameAssets.getInstance().labelStyleLarge));
        addRow(languageSelector);
        addSpacerOf(10);
        alignLabel(addLabel(Strings.capitalize(Strings.get("set_username")), GameAssets.getInstance().labelStyleLarge));
        addRow(usernameField);
        addSpacer();

        addRow(okButton);

        refresh2();
    }

    private void alignLabel(LabelSection section) {
        GameMath.alignMultiLabel(section.getLabel());
    }

    public void setSelectedLanguage(Strings.Language language) {
        languageSelector.setSelected(language);
    }

    public void setUsername(String username) {
        usernameField.setText(username);
    }

    /**
     * Returns the widget itself, so the owner can change it in ways beyond setUsername.
     */
    public StatusIcon getUsernameWidget() {
        return usernameField;
    }

    public void setListener(WelcomeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onUpdate(float parentWidth, float parentHeight, float delta) {
        super.onUpdate(parentWidth, parentHeight, delta);
        centerInParent(parentWidth, parentHeight, delta);
        inputHandler.resize(parentWidth, parentHeight, delta);
    }

    @Override
    public void onReady() {
        super.onReady();
        // Any open language popup is closed each time the dialog becomes ready.
        inputHandler.close(null);
    }

    /**
     * Callbacks fire only while a listener is set. With none, a typed username still appears in
     * the field.
     */
    public interface WelcomeListener {
        void onLanguageSelected(Language language);
        void onUsernameEntered(String username);
        void onOkClicked();
    }
}
