package app.ui.input;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.ui.selection.PopupController;
import app.ui.selection.SelectionGroup;
import ui.panel.LabelButton;

/**
 * A drop-down list: a button showing the selected option's text that, when touched, opens the
 * list of all options through its popup controller. Touching an option selects it, closes the
 * list and tells the listener.
 */
public class OptionList<T> extends SelectionGroup {

    /**
     * Told when the player picks an option.
     */
    public interface Listener<T> {
        void onSelected(T option);
    }

    private final LabelButton button;
    private final int rowHeight;
    /**
     * Options per column of the open list; more options continue in a further column.
     */
    private int rowCount = 6;
    private T[] options;
    private T selected;
    private Listener<T> listener;
    private PopupController popup;

    public OptionList(int rowHeight) {
        this(new LabelButton((TextureRegion) null, "NA"), rowHeight);
    }

    private OptionList(LabelButton button, int rowHeight) {
        super(button, 0);
        this.button = button;
        this.rowHeight = rowHeight;
    }

    /**
     * The text shown for an option; null shows "NA".
     */
    public String getOptionText(T option) {
        return option == null ? "NA" : option.toString();
    }

    public void setHoverHandler(PopupController popup) {
        this.popup = popup;
        setOpener(popup);
    }

    public void setListener(Listener<T> listener) {
        this.listener = listener;
    }

    public void setOptions(T[] options) {
        this.options = options;
        rebuild();
    }

    public T[] getOptions() {
        return options;
    }

    public void setSelected(T option) {
        this.selected = option;
        button.setText(getOptionText(option));
    }

    public T getSelected() {
        return selected;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
        rebuild();
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        if (button != null) {
            button.setSize(width, height);
            rebuild();
        }
    }

    /**
     * Lays the options out top to bottom in columns of rowCount, each as wide as the list.
     */
    private void rebuild() {
        getContent().clear();
        if (options == null || options.length == 0) {
            getContent().setSize(0, 0);
            return;
        }
        float width = getWidth();
        int rows = Math.min(rowCount, options.length);
        int columns = (options.length + rowCount - 1) / rowCount;
        for (int i = 0; i < options.length; i++) {
            final T option = options[i];
            LabelButton item = new LabelButton((TextureRegion) null, getOptionText(option));
            item.setSize(width, rowHeight);
            item.setPosition((i / rowCount) * width, (rows - 1 - i % rowCount) * rowHeight);
            item.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    choose(option);
                }
            });
            getContent().addActor(item);
        }
        getContent().setSize(columns * width, rows * rowHeight);
    }

    private void choose(T option) {
        setSelected(option);
        if (popup != null) {
            popup.close(null);
        }
        if (listener != null) {
            listener.onSelected(option);
        }
    }
}
