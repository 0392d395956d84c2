/*
 * Builds a reusable 300-wide confirmation dialog with a title, a multi-line message and one
 * confirm button. All three texts start as "NA" and are replaced through setTexts, or through
 * showQuestion, which looks them up by a key prefix. A confirm click calls the current
 * ConfirmCallback if one is set; the click handler does nothing else.
 */
package app.dialog;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.assets.GameAssets;
import app.game.GameMath;
import norverix.Strings;
import ui.panel.HeaderSection;
import ui.panel.LabelButton;
import ui.panel.LabelSection;
import ui.panel.ListPanel;

public class QuestionDialog extends ListPanel {

    private final LabelButton confirmButton;
    private final HeaderSection titleLabel;
    private final LabelSection messageLabel;
    /**
     * Null until setCallback is called; confirm clicks are ignored until then.
     */
    private ConfirmCallback callback;

    public QuestionDialog() {
        super();
        setWidth(300f);

        confirmButton = createIconButton(GameAssets.getInstance().checkIcon, "NA", true, false);
        confirmButton.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });

        // The sections returned by addHeader and addLabel are kept so setTexts can change them
        // later.
        titleLabel = addHeader("NA");
        addSpacer();
        messageLabel = addLabel("NA", GameAssets.getInstance().messageLabelStyle);
        addSpacer();
        addRow(confirmButton);
        refresh2();
    }

    /**
     * Builds three keys from the prefix: with "Del" they are "qDelT" for the title and "qDel" for
     * the message, and every question uses "qOk" for the button.
     */
    public void showQuestion (String prefix) {
        setTexts(Strings.get("q" + prefix + "T"), Strings.get("q" + prefix), Strings.get("qOk"));
    }

    public void setCallback (ConfirmCallback callback) {
        this.callback = callback;
    }

    public void setTexts(String titleText, String messageText, String confirmText) {
        GameMath.alignMultiLabel(messageLabel.getLabel());
        titleLabel.setTitle(titleText);
        messageLabel.setText(messageText);
        confirmButton.setText(confirmText);
    }

    @Override
    public void onUpdate(float parentWidth, float parentHeight, float delta) {
        // Centres the dialog, e.g. a parent 800x600 and a dialog 300 wide put x at 250.
        setPosition((parentWidth - getWidth()) / 2f, (parentHeight - getHeight()) / 2f);
    }

    /**
     * An abstract class rather than an interface, so callers supply it as a subclass.
     */
    public static abstract class ConfirmCallback {

        public abstract void onConfirm();
    }
}
