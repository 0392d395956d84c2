/*
 * Shows a fixed-width yes/no confirmation panel with a title and a message, and centres it in its
 * parent on every update. Callers install a ConfirmListener, then fill in the text through
 * showQuestion, show or setContent. Button clicks go to that listener and are ignored while none
 * is set.
 */
package app.dialog;

import app.assets.GameAssets;
import app.game.GameMath;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import norverix.Strings;
import ui.panel.HeaderSection;
import ui.panel.LabelButton;
import ui.panel.LabelSection;
import ui.panel.ListPanel;

public class ConfirmDialog2 extends ListPanel {

    private ConfirmListener listener;

    private final LabelButton yesButton;
    private final LabelButton noButton;

    private final HeaderSection titleLabel;
    private final LabelSection messageLabel;

    public ConfirmDialog2() {
        setWidth(300);

        yesButton = ListPanel.createIconButton(GameAssets.getInstance().actionIcon, "NA", true, false);
        yesButton.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onYesClicked();
                }
            }
        });

        noButton = ListPanel.createIconButton(GameAssets.getInstance().cancelIcon, "NA", true, false);
        noButton.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onNoClicked();
                }
            }
        });

        titleLabel = addHeader("NA");

        addSpacer();
        messageLabel = addLabel("NA", GameAssets.getInstance().labelSmall);
        addSpacer();

        addRow(yesButton, noButton);

        refresh2();
    }

    /**
     * Both texts come from the string table by wrapping the key: for the key "Quit", the title is
     * read from "qQuitT" and the message from "qQuit".
     */
    public void showQuestion(String key) {
        show(Strings.get("q" + key + "T"), Strings.get("q" + key));
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public void show(String title, String message) {
        setContent(title, message, Strings.get("qYes"), Strings.get("qNo"));
    }

    /**
     * The message label goes through GameMath.alignMultiLabel before its text is replaced. The
     * title and both button captions change together on each call.
     */
    public void setContent(String title, String message, String yesText, String noText) {
        GameMath.alignMultiLabel(messageLabel.getLabel());

        titleLabel.setTitle(title);
        messageLabel.setText(message);
        yesButton.setText(yesText);
        noButton.setText(noText);
    }

    @Override
    public void onUpdate(float parentWidth, float parentHeight, float delta) {
        // Centres the panel on both axes. For example, in an 800 by 600 parent the 300-wide panel
        // gets x = (800 - 300) / 2 = 250.
        setPosition(
                (parentWidth- getWidth())/2f,
                (parentHeight- getHeight())/2f
        );
    }

    /**
     * Both callbacks are abstract, so every listener must handle yes and no. The instance is held
     * until setListener replaces it.
     */
    public static abstract class ConfirmListener {

        public abstract void onYesClicked();
        public abstract void onNoClicked();
    }
}
