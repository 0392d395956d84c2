/*
 * Builds a 420-wide panel for a user's profile: a name title, an id line with a report bubble, a
 * separator, and follow and mute buttons, with the follow button also carrying the follower count.
 * bind fills everything from the signed-in user and the viewed user and must run before the update
 * methods, which read otherUser. Clicks go to UserActionListener, but the panel never changes
 * otherUser itself, so the caller updates it and then calls updateFollowerCount or updateMuteState
 * to refresh the display. On the signed-in user's own profile, follow and mute are disabled and
 * report is hidden.
 */
package app.mapinfo;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.assets.GameAssets;
import app.ui.FittingLabel;
import app.ui.SelectableButton;
import app.ui.TextBubble;
import norverix.Strings;
import ui.panel.LabelButton;
import ui.panel.ListPanel;

import se.nornevan.software.trafficbuilder.controlled.rest.model.OtherUser;
import se.nornevan.software.trafficbuilder.controlled.rest.model.User;

public class UserProfile extends ListPanel {

    private OtherUser otherUser;

    private boolean isSelf;
    /**
     * Holds the following state at bind time, the baseline updateFollowerCount uses to adjust the
     * server's follower count.
     */
    private boolean wasFollowing;

    private final LabelButton followButton, muteButton;
    private final SelectableButton reportButton;

    private final FittingLabel nameLabel;
    private final Label idLabel;
    private final Label followersLabel;

    private UserActionListener listener;

    /* Constructor */
    public UserProfile() {
        this.setWidth(420.0f);

        this.nameLabel = new FittingLabel("NA", GameAssets.getInstance().labelStyleTitle);
        this.nameLabel.setHeight(50.0f);
        this.nameLabel.setWidth(this.getWidth() - 20.0f);
        this.nameLabel.setTargetWidth(this.nameLabel.getWidth());
        this.nameLabel.setAlignment(Align.center);

        this.idLabel = new Label("#0", GameAssets.getInstance().labelStyleLarge);
        this.idLabel.setAlignment(Align.center);

        this.followersLabel = new Label("NA", GameAssets.getInstance().labelStyleLarge);
        this.followButton = createIconButton(GameAssets.getInstance().iconButton, Strings.get("mm_follow"), true, true);
        // The follower count label is a child of the follow button, at offset (70, 30) inside it.
        this.followButton.addActor(this.followersLabel);

        this.followersLabel.setPosition(70.0f, 30.0f);

        this.followButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (UserProfile.this.listener == null) return;
                if (!UserProfile.this.followButton.isEnabled()) return;
                if (UserProfile.this.otherUser == null) return;

                // Follow flips its checked state at once and reports the new state.
                UserProfile.this.followButton.setChecked(!UserProfile.this.followButton.isChecked());
                UserProfile.this.listener.onFollowToggled(UserProfile.this.otherUser, UserProfile.this.followButton.isChecked());
            }
        });

        this.muteButton = createIconButton(GameAssets.getInstance().iconButton, Strings.get("mm_hide_user"), true, true);
        this.muteButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (UserProfile.this.listener == null) return;
                if (!UserProfile.this.muteButton.isEnabled()) return;
                if (UserProfile.this.otherUser == null) return;

                // This handler does not change the mute button's checked state; updateMuteState
                // sets it from otherUser.isMuted().
                UserProfile.this.listener.onMuteToggled(UserProfile.this.otherUser, !UserProfile.this.muteButton.isChecked());
            }
        });

        this.reportButton = new TextBubble(Strings.get("mm_report"));
        this.reportButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (UserProfile.this.listener == null) return;

                UserProfile.this.listener.onReport(UserProfile.this.otherUser);
            }
        });

        final Group idLayout = new Group();
        // The id label spans the full 420 width so its centered text is centered in the panel; the
        // group is 15 high.
        this.idLabel.setWidth(420.0f);
        idLayout.addActor(this.idLabel);
        idLayout.setSize(this.idLabel.getWidth(), 15.0f);

        // The report bubble is right-aligned with a 15-unit margin, and its y of -13 puts it below
        // the group's origin.
        this.reportButton.setPosition(idLayout.getWidth() - this.reportButton.getWidth() - 15.0f, -13.0f);
        idLayout.addActor(this.reportButton);

        this.addActorRow(this.nameLabel);
        this.addActorRow(idLayout);
        this.createSeparator();
        this.addRow(this.followButton, this.muteButton);

        this.refresh2();
        this.markReady();
    }

    /************************************************************************************
     * Public API
     ************************************************************************************/

    public void bind(User self, OtherUser otherUser) {
        this.wasFollowing = otherUser.isFollowing();
        this.otherUser = otherUser;
        // Self is decided by matching object ids. It disables follow and mute here and keeps them
        // disabled in setFollowEnabled and setMuteEnabled.
        this.isSelf = self.getObjectId() == otherUser.getObjectId();

        this.nameLabel.setText(otherUser.getName());
        this.idLabel.setText("(#" + otherUser.getObjectId() + ")");
        this.followButton.setChecked(otherUser.isFollowing());
        this.followButton.setEnabled(!this.isSelf);
        this.muteButton.setChecked(otherUser.isMuted());
        this.muteButton.setEnabled(!this.isSelf);

        this.reportButton.setVisible(self.getObjectId() != otherUser.getObjectId());

        this.updateFollowerCount();
        this.updateMuteState();
    }

    public void setFollowEnabled(boolean enabled) {
        // Follow cannot be enabled on the signed-in user's own profile, whatever value is passed.
        this.followButton.setEnabled(enabled && !this.isSelf);
    }

    public void setListener(UserActionListener listener) {
        this.listener = listener;
    }

    public void setMuteEnabled(boolean enabled) {
        this.muteButton.setEnabled(enabled && !this.isSelf);
    }

    public void updateFollowerCount() {
        // The count uses otherUser.isFollowing(), not the button state. Example: a server count of
        // 12 shows 13 if not following at bind but following now, 11 for the reverse, and 12 if
        // unchanged.
        int followers = this.otherUser.getFollowers();

        if (this.otherUser.isFollowing() && !this.wasFollowing) {
            followers += 1;
        } else if (!this.otherUser.isFollowing() && this.wasFollowing) {
            followers -= 1;
        }

        this.followersLabel.setText(String.valueOf(followers));
    }

    public void updateMuteState() {
        this.muteButton.setChecked(this.otherUser.isMuted());
    }

    /************************************************************************************
     * Overridden methods
     ************************************************************************************/

    @Override
    public void onUpdate(float delta, float screenY, float screenYTop) {
        super.onUpdate(delta, screenY, screenYTop);

        // The content size is set to the panel's size on every update.
        this.setContentSize(this.getWidth(), this.getHeight());
    }

    /**
     * Receives the mute, follow and report actions of this panel.
     */
    public interface UserActionListener {

        /**
         * toMuted is the negation of the mute button's checked state at the moment of the click.
         */
        void onMuteToggled(OtherUser otherUser, boolean toMuted);

        /**
         * toFollowing is the follow button's checked state after the click has flipped it.
         */
        void onFollowToggled(OtherUser otherUser, boolean toFollowing);

        void onReport(OtherUser otherUser);

    }
}
