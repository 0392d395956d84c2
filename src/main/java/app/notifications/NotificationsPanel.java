/*
 * Builds the notifications screen, a fixed-width column stacked from bottom to top. The settings
 * strip sits at the bottom, a scrolling list of notification cards sits above it, and the
 * previous/next page buttons sit in a 100 px strip above the column. The owner fills the screen by
 * calling `showNotifications` or `showEmptyState`, which toggle the pager buttons, rebuild the
 * list and remove or add the centred placeholder. Clicks reach a single `NotificationsListener`,
 * which also receives the settings strip's events, and each handler does nothing while no listener
 * is set. Every card tracks how long it has been mostly on screen, and its unread marker fades out
 * over that time.
 */
package app.notifications;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.MultiLinedLabel;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.assets.GameAssets;

import app.ui.ConcentricRings;
import app.ui.FittingLabel;
import app.ui.ReactiveTable;
import app.ui.TableLayer;

import norverix.Strings;

import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;
import se.nornevan.software.trafficbuilder.controlled.rest.model.Notification;

import app.session.Session;

import ui.panel.LabelButton;
import ui.panel.ColoredPanel;
import ui.panel.ListPanel;

public class NotificationsPanel extends ListPanel {

    /**
     * The padding used around the cards and between them. It also sets the left and right inset of
     * each card's width.
     */
    private static final int PAD = 5;

    private NotificationsListener listener;
    private final SettingsPanel settingsPanel;
    private final NotificationPager pager;
    private final NotificationList itemList;
    private final ConcentricRings emptyPlaceholder;

    public NotificationsPanel(TableLayer tableLayer) {
        this.setWidth(420);
        this.settingsPanel = new SettingsPanel();
        this.settingsPanel.setListener(new SettingsPanel.SettingsListener() {
            @Override
            public void onAccountsClicked() {
                if (listener != null) {
                    listener.onAccountsClicked();
                }
            }

            @Override
            public void onNotificationsClicked() {
                if (listener != null) {
                    listener.onNotificationsClicked();
                }
            }
        });

        this.pager = new NotificationPager();
        this.addActor(this.pager);

        this.itemList = new NotificationList();
        this.addActor(this.itemList);

        this.emptyPlaceholder = new ConcentricRings();

        this.addActorRow(this.settingsPanel);
        // Called after the settings panel has been added as a row.
        this.refresh2();
    }

    public void showEmptyState() {
        this.pager.prevButton.setEnabled(false);
        this.pager.nextButton.setEnabled(false);
        this.itemList.setItems(Collections.<Notification>emptyList());
        // Adding the placeholder again while it is already attached only re-parents it, so
        // repeated calls do not stack copies.
        this.addActor(this.emptyPlaceholder);
    }

    public void showNotifications(List<Notification> notifications, boolean prevEnabled, boolean nextEnabled) {
        this.pager.prevButton.setEnabled(prevEnabled);
        this.pager.nextButton.setEnabled(nextEnabled);
        this.itemList.setItems(notifications);
        this.removeActor(this.emptyPlaceholder);
    }

    public List<Actor> getItems() {
        // Returns the list's own backing list, so it changes whenever `setItems` rebuilds the
        // list.
        return itemList.items;
    }

    public void setListener(NotificationsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onUpdate(float Width, float Height, float parentAlpha) {
        // Centres the panel horizontally at y 20 and takes 120 px off the height: 20 px below and
        // 100 px above for the pager strip. The pager is refreshed after the height is set because
        // its buttons are placed from that height.
        this.setPosition((Width - this.getWidth()) / 2, 20);
        this.setHeight(Height - 20 - 100);
        this.pager.refresh();
        // The list starts 5 px above the settings panel and fills the rest of the height.
        this.itemList.setPosition(0, settingsPanel.getY() + settingsPanel.getHeight() + 5);
        this.itemList.setSize(getWidth(), getHeight() - itemList.getY());
        this.emptyPlaceholder.setPosition((getWidth() - emptyPlaceholder.getWidth()) / 2, (getHeight() - emptyPlaceholder.getHeight()) / 2);
    }

    @Override
    public void onReady() {
        super.onReady();

        // With no internet connection the strip gets null and shows "Offline".
        this.settingsPanel.setAccountInfo(ApiService.getInstance().isInternetAvailable() ? Session.getInstance().getAccountInfo() : null);
    }

    public interface NotificationsListener extends SettingsPanel.SettingsListener {

        void onPrevPage();

        void onNextPage();

        void onNotificationClicked(Notification notification);
    }

    private class NotificationPager extends ReactiveTable {

        private final LabelButton prevButton;
        private final LabelButton nextButton;

        public NotificationPager() {
            // With layout off, the buttons keep the positions set in `refresh`. Those positions
            // lie above the panel, outside its own bounds.
            this.setLayoutEnabled(false);

            this.prevButton = ListPanel.createIconButton(GameAssets.getInstance().prevPageIcon, Strings.get("mm_prevpage"), true, false);
            this.prevButton.addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {

                    // A click on a disabled button is ignored, so paging happens only when the
                    // last `showNotifications` call allowed it.
                    if (listener != null && prevButton.isEnabled()) {
                        listener.onPrevPage();
                    }
                }
            });
            this.addActor(this.prevButton);

            this.nextButton = ListPanel.createIconButton(GameAssets.getInstance().nextPageIcon, Strings.get("mm_nextpage"), true, false);
            this.nextButton.addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {

                    if (listener != null && nextButton.isEnabled()) {
                        listener.onNextPage();
                    }
                }
            });
            this.addActor(this.nextButton);

            this.markReady();
        }

        @Override
        public void refresh() {
            super.refresh();
            // Buttons sit in the 100px strip above the panel
            this.prevButton.setPosition(0, NotificationsPanel.this.getHeight() + (100 - this.prevButton.getHeight()) / 2);
            this.nextButton.setPosition(NotificationsPanel.this.getWidth() - this.nextButton.getWidth(), this.prevButton.getY());
        }
    }

    public class NotificationItem extends ColoredPanel {

        private float fadeTime = 0;
        private final Notification notification;
        private final FittingLabel timeLabel;
        private final FittingLabel titleLabel;
        private final MultiLinedLabel bodyLabel;
        private final Image unreadIcon;

        public NotificationItem(Notification notification) {
            super();
            this.setLayoutEnabled(false);
            // Each card spans the panel width minus `PAD` on each side: 420 gives 410.
            this.setWidth(NotificationsPanel.this.getWidth() - PAD - PAD);
            this.setX(PAD);

            this.notification = notification;

            this.timeLabel = new FittingLabel(Strings.formatDate(notification.getCreatedAt()), GameAssets.getInstance().labelStyleLarge);
            this.timeLabel.setWidth(this.getWidth() - 2 * PAD);
            this.timeLabel.setPosition(PAD, 12);
            this.addActor(this.timeLabel);

            this.titleLabel = new FittingLabel(notification.getResolvedTitle(), GameAssets.getInstance().labelSmall);
            this.titleLabel.setWidth(this.getWidth() - 2 * PAD);
            this.titleLabel.setTargetWidth(this.getWidth() - 2 * PAD);
            this.titleLabel.setPosition(PAD, 36);
            this.addActor(this.titleLabel);

            this.bodyLabel = new MultiLinedLabel(notification.getResolvedBody(), GameAssets.getInstance().labelStyleLarge);
            this.bodyLabel.setWidth(this.getWidth() - 2 * PAD);
            this.bodyLabel.setPosition(PAD, 60);
            this.bodyLabel.setWrap(true);
            this.bodyLabel.layout();
            // The body is laid out first so that its preferred height reflects the wrapped text,
            // and 2 × `PAD` is added. The card height at 305 is body y (60) plus that height plus
            // `PAD`.
            this.bodyLabel.setHeight(this.bodyLabel.getPrefHeight() + 2 * PAD);

            this.addActor(this.bodyLabel);

            // A `readAt` of 0 marks the notification as unread, and only unread cards get the
            // marker.
            if (notification.getReadAt() == 0) {
                this.unreadIcon = new Image(GameAssets.getInstance().indicatorRegion);
                this.unreadIcon.setSize(16, 16);
                this.unreadIcon.setColor(GameAssets.orangeAccent);
                // Placed at the card's right edge, overhanging it by 4 px to the right and below.
                this.unreadIcon.setPosition(getWidth() - this.unreadIcon.getWidth() + 4, -4);
                this.addActor(this.unreadIcon);
            } else {
                this.unreadIcon = null;
            }

            this.markReady();
            this.setHeight(this.bodyLabel.getY() + this.bodyLabel.getHeight() + PAD);
            // Cards of message type 5 are not drawn. The click handler also skips them when
            // notifying the listener.
            this.setDrawEnabled(notification.getMessageType() != 5);
        }

        public Notification getNotification() {
            return notification;
        }

        public float getFadeTime() {
            return fadeTime;
        }

        @Override
        public void act(float delta) {
            super.act(delta);

            // The unread marker fades out while the item is shown
            if (this.unreadIcon != null && this.unreadIcon.isVisible()) {
                // Alpha falls linearly from 1 to 0 as `fadeTime` reaches
                // `GameSettings.spawnRateMax`; with a divisor of 4 and `fadeTime` 1, alpha is
                // 0.75. Once alpha drops below 0 the marker is hidden, and it is not checked
                // again.
                float alpha = 1f - this.fadeTime / GameSettings.spawnRateMax;

                if (alpha < 0) {
                    this.unreadIcon.setVisible(false);
                } else {
                    this.unreadIcon.getColor().a = alpha;
                }
            }
        }
    }

    private class NotificationList extends ListPanel {

        private final List<Actor> items = new ArrayList<Actor>();
        private final Group content;
        private final ScrollPane scrollPane;
        private final ClickListener itemClickListener;

        public NotificationList() {
            this.setLayoutEnabled(false);

            this.content = new Group();
            this.scrollPane = new ScrollPane(this.content);
            // Scrolling is vertical only.
            this.scrollPane.setScrollingDisabled(true, false);
            this.scrollPane.setFadeScrollBars(false);
            this.addActor(this.scrollPane);

            this.itemClickListener = new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {

                    if (listener != null) {
                        // The cast holds because `setItems` attaches this listener only to
                        // `NotificationItem` actors.
                        NotificationItem item = (NotificationItem) event.getListenerActor();
                        // Pushes `fadeTime` past the fade length, so the next `act` computes a
                        // negative alpha and hides the unread marker at once.
                        item.fadeTime = GameSettings.spawnRateMax + 1;

                        if (item.isDrawEnabled()) {
                            listener.onNotificationClicked(item.getNotification());
                        }
                    }
                }
            };

            this.markReady();
        }

        // True when less than 20% of the item lies outside the visible area
        private boolean isMostlyVisible(NotificationItem item) {
            // Content coordinates grow upward, so the bottom of the visible window is content
            // height minus scroll offset minus viewport height. With content 1000, scroll 0 and
            // viewport 400, the window spans 600–1000. An item at y 950 with height 100 overflows
            // the top by 50, which is 50 %, so it does not count as visible.
            float viewY = this.content.getHeight() - this.scrollPane.getScrollY() - this.scrollPane.getHeight();
            float viewH = this.scrollPane.getHeight();

            float viewTop = viewY + viewH;
            float itemTop = item.getY() + item.getHeight();

            float overflowTop = Math.max(itemTop - viewTop, 0);
            float overflowBottom = Math.max(viewY - item.getY(), 0);
            // A card of zero height would divide by zero here.
            float overFlowPct = (overflowTop + overflowBottom) / item.getHeight();

            return overFlowPct < 0.2f;
        }

        public void setItems(List<Notification> notifications) {
            this.content.clear();
            this.items.clear();

            // Cards are stacked upward from y = `PAD`, so the first notification sits lowest in
            // the content. Heights 100 and 80 put the cards at 5 and 110 and give a content height
            // of 195.
            int h = PAD;

            for (int i = 0; i < notifications.size(); i++) {
                Actor actor = new NotificationItem(notifications.get(i));
                this.content.addActor(actor);
                this.items.add(actor);
                actor.addListener(this.itemClickListener);
                actor.setY(h);
                h = (int)  (h + (actor.getHeight() + PAD));
            }

            this.content.setHeight(h);

            // The pane is laid out before scrolling so that the new content height is used.
            // Scrolling to 100 % then moves to the content's bottom end, where the first card
            // sits.
            this.scrollPane.layout();
            this.scrollToTop();
        }

        public void scrollToTop() {
            this.scrollPane.setScrollPercentY(1f);
            // Applies the scroll position right away instead of animating towards it.
            this.scrollPane.updateVisualScroll();
        }

        @Override
        public void act(float delta) {
            super.act(delta);

            for (int i = 0; i < items.size(); i++) {
                NotificationItem item = (NotificationItem) items.get(i);

                if (this.isMostlyVisible(item)) {
                    // `fadeTime` grows only while a card is mostly visible, so markers fade only
                    // on cards the user can see.
                    item.fadeTime += delta;
                }
            }
        }

        @Override
        public void refresh() {
            // Called when the list is resized, and it keeps the scroll pane the same size as the
            // list.
            this.setContentSize(getWidth(), getHeight());
            this.scrollPane.setSize(getWidth(), getHeight());
            this.scrollPane.layout();
        }
    }
}
