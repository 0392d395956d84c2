/*
 * A text field with an optional square submit button on its right, drawn over a translucent black
 * backing box. Pressing Enter in the field or clicking the button calls notifySubmit. refresh
 * sizes the button and field from the widget's current size.
 */
package ui.panel;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.assets.GameAssets;
import norverix.Strings;
import app.ui.ImageButton;
import app.ui.ReactiveTable;
import app.ui.SelectableButton;

public class TextInputField extends ReactiveTable {

    protected final TextField textField;
    protected final SelectableButton button;
    private final boolean showButton;

    /**
     * The submit button is shown, using the given icon.
     */
    public TextInputField(String invalid, TextureRegion icon) {
        this(invalid, true, icon);
    }

    static Callback2 notifySubmit(final TextInputField me) {
        return null;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The backing box matches the text field's size at the widget's position. It is drawn
        // before the children, so the text appears on top.
        batch.setColor(GameAssets.blackTranslucent);
        batch.draw(GameAssets.getInstance().knobRegion, getX(), getY(), textField.getWidth(), textField.getHeight());

        super.draw(batch, parentAlpha);
    }

    public String getText() {
        return textField.getText();
    }

    @Override
    public void refresh() {
        super.refresh();
        if (showButton) {
            // The button is a square whose side is the widget height, placed at the right edge.
            // For example, a 300x40 widget gets a 40x40 button at x=260 and a 260-wide field.
            button.setSize(getHeight(), getHeight());
            button.setPosition(getWidth() - button.getWidth(), 0);

            textField.setSize(getWidth() - button.getWidth(), getHeight());
        } else {
            textField.setSize(getWidth(), getHeight());
        }
    }

    public void setText(String text) {
        textField.setText(text);
    }

    public abstract static class Callback2 {
    }

    public TextInputField(String invalid, boolean showButton) {
        this(invalid, showButton, GameAssets.getInstance().submitIcon);
    }

    public TextInputField(final String invalid, boolean showButton, TextureRegion icon) {
        setTouchable(Touchable.enabled);
        setLayoutEnabled(false);

        // invalid becomes the field's initial text.
        textField = new TextField(invalid, GameAssets.getInstance().textFieldStyle);
        textField.addListener(new InputListener() {
            @Override
            public boolean keyUp(InputEvent event, int keycode) {
                // Only the Enter key submits. Returning false leaves the event unhandled.
                if (keycode == Input.Keys.ENTER) {
                    TextInputField.notifySubmit(TextInputField.this);
                }
                return false;
            }
        });
        // The field itself takes no touch input; the widget itself is touchable.
        textField.setTouchable(Touchable.disabled);
        // Text alignment follows the right-to-left setting.
        textField.setAlignment(Strings.isRightToLeft() ? Align.right : Align.left);

        addActor(textField);

        this.showButton = showButton;
        button = new ImageButton(icon, GameAssets.whiteFaint, GameAssets.orangeBright);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                TextInputField.notifySubmit(TextInputField.this);
            }
        });

        // The button is always created, but only added as a child when showButton is set.
        if (showButton) {
            addActor(button);
        }

        markReady();
    }


}
