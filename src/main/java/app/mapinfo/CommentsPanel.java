/*
 * Lays out a comments page from panels shared through a TableLayer: a 420-wide comment list
 * centered horizontally, one header panel (the user filter or a user profile) in the band before
 * it, and a page bar whose previous and next buttons sit in an 80-unit band past the list's far
 * edge. showPanel chooses the header and records the choice in showUsers, and hidePanel hides
 * whichever header that flag names. Filter events and page-button clicks both reach a single
 * CommentsListener. Every onUpdate adopts the new size and recomputes the whole layout.
 */
package app.mapinfo;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.assets.GameAssets;
import app.filter.GameTypeFilter;
import app.filter.StatusFilter;
import app.mapdetails.EntryListPanel;
import app.session.Session;
import app.traffic.GameMode2;
import app.ui.ReactiveTable;
import app.ui.TableLayer;
import norverix.Strings;
import ui.panel.FlowRow;
import ui.panel.LabelButton;
import ui.panel.ListPanel;

import se.nornevan.software.trafficbuilder.controlled.rest.model.OtherUser;

public class CommentsPanel extends ListPanel {

    private CommentsListener listener;
    /**
     * These flags gate the page-button clicks themselves, on top of the buttons' enabled state.
     */
    private boolean prevEnabled = true;
    private boolean nextEnabled = true;
    /**
     * This selects the header panel, and hidePanel relies on it still naming the panel that
     * showPanel showed.
     */
    private boolean showUsers = true;

    /**
     * Owns the shared list, filter and profile panels and controls whether they are visible.
     */
    private final TableLayer context;

    private final CommentListPanel commentList;
    private final UserFilterPanel filterPanel;
    private final UserProfile sidePanel;
    private final PageBar pageBar;
    private final FlowRow pageBarRow;

    // Forwards filter panel events to this panel's listener
    private final UserFilterPanel.FilterListener forwardingListener = new UserFilterPanel.FilterListener() {
        @Override
        public void onCategorySelected(GameMode2 type) {
            if( listener != null ) {
                listener.onCategorySelected(type);
            }
        }

        @Override
        public void onUserNameSelected(String username) {
            if( listener != null ) {
                listener.onUserNameSelected(username);
            }
        }

        @Override
        public void onSearchTextEntered(String text) {
            if( listener != null ) {
                listener.onSearchTextEntered(text);
            }
        }

        @Override
        public void onTypeSelected(GameTypeFilter type) {
            if( listener != null ) {
                listener.onTypeSelected(type);
            }
        }

        @Override
        public void onStatusSelected(StatusFilter status) {
            if( listener != null ) {
                listener.onStatusSelected(status);
            }
        }
    };

    public CommentsPanel(TableLayer context) {
        super();

        this.setAutoLayout(false);
        this.context = context;

        commentList = (CommentListPanel) context.findOrCreate(CommentListPanel.class);
        filterPanel = (UserFilterPanel) context.findOrCreate(UserFilterPanel.class);
        sidePanel = (UserProfile) context.findOrCreate(UserProfile.class);

        pageBar = new PageBar();
        // The page bar is added as a row here, and layoutChildren re-inserts it into this row
        // after each resize.
        pageBarRow = addRow(pageBar);

        refresh2();
    }

    private void layoutChildren() {
        // This is where the header band ends. For example, a 300-high filter panel gives
        // availableTop = 310.
        final float availableTop = 10 + (showUsers ? filterPanel.getHeight() : sidePanel.getHeight());

        // In an 800-high panel with availableTop 310, the list is 800 - 310 - 80 = 410 high and
        // spans y 310 to 720, which leaves the last 80 units for the page buttons.
        commentList.setSize(420, getHeight() - availableTop - 80);
        commentList.setPosition((getWidth() - commentList.getWidth()) / 2 , availableTop );

        // The page bar covers the whole panel, and its refresh places the buttons from
        // commentList's coordinates.
        pageBar.setSize(getWidth(), getHeight());
        pageBarRow.replaceActors(pageBar);

        filterPanel.setWidth( commentList.getWidth() );
        // Each header is centered within the band below availableTop: a 300-high filter and
        // availableTop 310 give y = 5. Both headers are placed on every pass, whichever one is
        // showing.
        filterPanel.setPosition(
                (getWidth() - filterPanel.getWidth()) / 2,
                (availableTop - filterPanel.getHeight()) / 2
        );

        sidePanel.setWidth( commentList.getWidth() );
        sidePanel.setPosition(
                (getWidth() - sidePanel.getWidth()) / 2,
                (availableTop - sidePanel.getHeight()) / 2
        );
    }

    public void setCurrentUser(OtherUser user) {
        // The profile is bound to both the session's signed-in user and the user being viewed.
        sidePanel.bind(Session.getInstance().getCurrentUser(), user);
    }

    public void selectCategory(GameMode2 filter) {
        filterPanel.selectUserCategory(filter);
    }

    public void setNavigationEnabled(boolean prevEnabled, boolean nextEnabled) {
        this.prevEnabled = prevEnabled;
        this.nextEnabled = nextEnabled;

        pageBar.prevButton.setEnabled(this.prevEnabled);
        pageBar.nextButton.setEnabled(this.nextEnabled);
    }

    public void refresh3() {
        showPanel(showUsers);
    }

    /**
     * The layout runs before the panels are shown so they appear at their new sizes. The
     * forwarding listener is attached here and removed in hidePanel, so filter events reach
     * CommentsPanel's listener only while the page is shown.
     */
    public void showPanel(boolean showUsers) {
        this.showUsers = showUsers;

        layoutChildren();

        context.show(commentList);
        filterPanel.setListener(forwardingListener);
        context.show(showUsers ? filterPanel : sidePanel);
        pageBar.setVisible(true);
    }

    public void resetFilter() {
        filterPanel.selectUsersItem();
    }

    public UserProfile getSidePanel() {
        return sidePanel;
    }

    public UserFilterPanel getFilterPanel() {
        return filterPanel;
    }

    public EntryListPanel getCommentListPanel() {
        return commentList;
    }

    public void hidePanel() {
        context.hide(commentList);
        // This has to pick the same header that showPanel showed; otherwise the shown one stays
        // visible.
        context.hide(showUsers ? filterPanel : sidePanel);
        filterPanel.setListener(null);
        pageBar.setVisible(false);
    }

    public void setListener(CommentsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onUpdate(float width, float height, float delta) {
        super.onUpdate(width, height, delta);

        // The panel takes the size it is given by the update and then lays out its children from
        // it.
        setSize(width, height);

        layoutChildren();
    }

    private class PageBar extends ReactiveTable {

        private final LabelButton prevButton;
        private final LabelButton nextButton;

        public PageBar() {
            super();

            // Table layout is off, so the buttons stay where refresh positions them.
            setLayoutEnabled(false);

            prevButton = ListPanel.createIconButton(GameAssets.getInstance().prevPageIcon, Strings.get("mm_prevpage"), true, false);
            prevButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // A click does nothing unless a listener is set and navigation in that
                    // direction is enabled.
                    if( listener != null && prevEnabled ) {
                        listener.onPrevPage();
                    }
                }
            });
            addActor(prevButton);

            nextButton = ListPanel.createIconButton(GameAssets.getInstance().nextPageIcon, Strings.get("mm_nextpage"), true, false);
            nextButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if( listener != null && nextEnabled ) {
                        listener.onNextPage();
                    }
                }
            });
            addActor(nextButton);

            markReady();
        }

        @Override
        public void refresh() {
            super.refresh();

            // The previous button is left-aligned with the list and centered in the 80-unit band
            // past it. A list at y 310 that is 410 high, with a 40-high button, puts the button at
            // y 720 + 20 = 740.
            prevButton.setPosition(
                commentList.getX(),
                commentList.getY() + commentList.getHeight() + (80 - prevButton.getHeight()) / 2
            );

            // The next button is right-aligned with the list at the same y. A list at x 290 that
            // is 420 wide, with a 60-wide button, puts it at x 650.
            nextButton.setPosition(commentList.getX() + commentList.getWidth() - nextButton.getWidth(), prevButton.getY());
        }
    }

    /**
     * Receives the forwarded filter events together with the page navigation clicks.
     */
    public static interface CommentsListener {
        void onCategorySelected(GameMode2 type);
        void onUserNameSelected(String username);
        void onPrevPage();
        void onSearchTextEntered(String text);
        void onTypeSelected(GameTypeFilter type);
        void onNextPage();
        void onStatusSelected(StatusFilter status);
    }
}
