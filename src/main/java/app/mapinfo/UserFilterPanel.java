/*
 * Builds a stacked filter form of four rows, each followed by a spacer: a category selector, a
 * game-type list, a status list and a search field. Each list selection first closes the shared
 * popup controller and then reports to one FilterListener. The category selector reports either a
 * GameMode2 or, for its last entry, the string key "mm_users". The search field opens a platform
 * text-input dialog and reports the confirmed text. The type, status and search rows are enabled
 * or disabled together with their trailing spacers, and onUpdate resizes the content and the popup
 * controller and re-inserts each control into its row.
 */
package app.mapinfo;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.assets.GameAssets;
import app.core.ErrorReporter;
import app.filter.GameTypeFilter;
import app.filter.StatusFilter;
import app.traffic.GameMode2;
import norverix.Strings;
import app.ui.selection.PopupController;
import app.ui.input.OptionList;
import ui.panel.FlowRow;
import ui.panel.ListPanel;
import ui.panel.SpacerSection;
import ui.panel.TextInputField;

public class UserFilterPanel extends ListPanel {

    private FilterListener listener;

    /**
     * One popup controller serves as hover handler for all three lists, so closing it affects
     * every list.
     */
    private final PopupController selectionHandler = new PopupController(this);

    /**
     * Shows each item's label, and shows "NA" when the item is null.
     */
    private final OptionList userList = new OptionList<FilterItem>(40) {
        @Override
        public String getOptionText(FilterItem value) {
            return value == null ? "NA" : value.getLabel();
        }
    };

    /**
     * The type and status lists start with no options until setTypeOptions and setStatusOptions
     * supply them.
     */
    private final OptionList typeList;
    private final OptionList statusList;
    private final TextInputField searchField;

    /**
     * Holds one entry per GameMode2 in declaration order followed by the users entry. For example,
     * three modes give a length of 4 with the users entry at index 3.
     */
    private final FilterItem[] items;
    private final FlowRow userRow;
    private final FlowRow typeRow;
    private final SpacerSection typeRowToggle;
    private final FlowRow statusRow;
    private final SpacerSection statusRowToggle;
    private final FlowRow searchRow;
    private final SpacerSection searchRowToggle;

    public UserFilterPanel() {
        super();

        final GameMode2[] modes = GameMode2.values();
        int count = 0;
        items = new FilterItem[modes.length + 1];
        for( GameMode2 mode : modes ) {
            items[count++] = new FilterItem(mode, mode.getDisplayName());
        }
        // The value is the untranslated key "mm_users", which is what onUserNameSelected receives,
        // and the label is its translated text.
        items[modes.length] = new FilterItem("mm_users", Strings.get("mm_users"));

        userList.setSize(290, 40);
        userList.setOptions(items);
        userList.setHoverHandler(selectionHandler);
        userList.setListener(new OptionList.Listener<FilterItem>() {
            @Override
            public void onSelected(FilterItem filterItem) {
                selectionHandler.close(null);
                if( listener != null ) {
                    // The event is chosen by the value's runtime type, and only GameMode2 and
                    // String values are ever created here.
                    if( FilterItem.getValue(filterItem) instanceof GameMode2) {
                        listener.onCategorySelected((GameMode2) FilterItem.getValue(filterItem));
                    } else if( FilterItem.getValue(filterItem) instanceof String) {
                        listener.onUserNameSelected((String) FilterItem.getValue(filterItem));
                    }
                }
            }
        });

        typeList = new OptionList<GameTypeFilter>(40);
        typeList.setSize(290, 40);
        typeList.setHoverHandler(selectionHandler);
        typeList.setListener(new OptionList.Listener<GameTypeFilter>() {
            @Override
            public void onSelected(GameTypeFilter value) {
                selectionHandler.close(null);
                if( listener != null ) {
                    listener.onTypeSelected(value);
                }
            }
        });

        statusList = new OptionList<StatusFilter>(40);
        statusList.setSize(290, 40);
        statusList.setHoverHandler(selectionHandler);
        statusList.setListener(new OptionList.Listener<StatusFilter>() {
            @Override
            public void onSelected(StatusFilter value) {
                selectionHandler.close(null);
                if( listener != null ) {
                    listener.onStatusSelected(value);
                }
            }
        });

        searchField = new TextInputField("", GameAssets.getInstance().textInputStyle);
        searchField.setSize(290, 40);
        searchField.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The dialog is titled with the translated search string, starts from the field's
                // current text and uses an empty hint.
                ErrorReporter.getInstance().getPlatform().showTextInput(new Input.TextInputListener() {
                    @Override
                    public void input (final String text) {
                        // The field and the listener are updated only on confirm, and cancelling
                        // leaves the current search unchanged.
                        searchField.setText(text);
                        if( listener != null ) {
                            listener.onSearchTextEntered(text);
                        }
                    }
                    @Override
                    public void canceled () {
                    }
                }, Strings.get("mm_search"), searchField.getText(), "", -1);
            }
        });

        // Each toggle spacer follows its row and is enabled or disabled with that row.
        this.addSpacer();
        userRow = this.addRow(userList);
        this.addSpacer();
        typeRow = this.addActorRow(typeList);
        typeRowToggle = addSpacer();
        statusRow = this.addRow(statusList);
        statusRowToggle = addSpacer();
        searchRow = this.addRow(searchField);
        searchRowToggle = addSpacer();

        refresh2();
        markReady();
    }

    public void setSelectedTypes(GameTypeFilter gameTypeFilter, StatusFilter statusFilter) {
        typeList.setSelected(gameTypeFilter);
        statusList.setSelected(statusFilter);
    }

    public void setTypeEnabled(boolean enabled) {
        typeRow.setEnabled(enabled);
        typeRowToggle.setEnabled(enabled);
    }

    public void setTypeOptions(GameTypeFilter... options) {
        typeList.setOptions(options);
    }

    /**
     * Matches by reference, which suits enum constants. If no entry matches, the selection stays
     * as it is.
     */
    public void selectUserCategory(GameMode2 filter) {
        for( FilterItem item : items ) {
            if( FilterItem.getValue(item) == filter ) {
                userList.setSelected(item);
                return;
            }
        }
    }

    public void setStatusEnabled(boolean enabled) {
        statusRow.setEnabled(enabled);
        statusRowToggle.setEnabled(enabled);
    }

    public void setStatusOptions(StatusFilter[] options) {
        statusList.setOptions(options);
    }

    public void setSearchEnabled(boolean enabled) {
        searchRow.setEnabled(enabled);
        searchRowToggle.setEnabled(enabled);
    }

    public void selectUsersItem() {
        // The last entry is always the users item built in the constructor.
        userList.setSelected(items[items.length - 1]);
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    @Override
    public void onUpdate(float width, float height, float delta) {
        super.onUpdate(width, height, delta);

        setContentSize(getWidth(), getHeight());

        // The popup controller gets the full update size, while the content takes the panel's own
        // size.
        selectionHandler.resize(width, height, delta);

        userRow.replaceActors(userList);
        typeRow.replaceActors(typeList);
        statusRow.replaceActors(statusList);
        searchRow.replaceActors(searchField);
    }

    @Override
    public void onReady() {
        super.onReady();

        // Closing the controller here means no selection popup is left open when the panel becomes
        // ready.
        selectionHandler.close(null);
    }

    /**
     * Pairs a selectable value with its display label, and the private constructor means only this
     * panel creates them.
     */
    public static class FilterItem {
        private Object value;
        private String label;

        private FilterItem(Object value, String label) {

            this.value = value;
            this.label = label;
        }

        /**
         * This is a static accessor, so passing a null item throws a NullPointerException.
         */
        static Object getValue(FilterItem filterItem) {
            return filterItem.value;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Gets the result of each selection in the form: the category or users key, search text, game
     * type and status.
     */
    public static interface FilterListener {
        void onCategorySelected(GameMode2 type);
        void onUserNameSelected(String username);
        void onSearchTextEntered(String text);
        void onTypeSelected(GameTypeFilter type);
        void onStatusSelected(StatusFilter status);
    }

}
