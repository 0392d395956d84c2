/*
 * Shows the signed-in account as a 300×50 strip: a user icon, a display name, and an orange
 * notification counter whose centre sits on the strip's bottom-right corner. The constructor
 * builds every child once, and `update` is the only entry point that changes them afterwards.
 * `update` decides the name text and the count and passes the count to `setBadgeCount`, which
 * shows or hides the counter. `draw` paints the icon over the panel background on every frame.
 */
package app.notifications;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import app.assets.GameAssets;

import app.ui.FittingLabel;

import se.nornevan.software.trafficbuilder.controlled.rest.model.User;
import se.nornevan.software.trafficbuilder.controlled.user.model.UserAccountInfo;

import ui.panel.ColoredPanel;

public class AccountBadge extends ColoredPanel {

    private final TextureRegion badgeRegion;
    private final FittingLabel nameLabel;
    private final Group badgeGroup;
    private final Label countLabel;

    public AccountBadge() {
        super(GameAssets.blackTranslucent, GameAssets.charcoalTranslucent);
        this.badgeRegion = GameAssets.getInstance().userIcon;
        this.setSize(300, 50);

        this.nameLabel = new FittingLabel("NA", GameAssets.getInstance().labelSmall);
        // The label starts 50 px from the left, clear of the icon, and is centred in the 50 px
        // height, with a 2 px offset; a 20 px label gives y = 15 + 2 = 17. Its target width is 300
        // − 50 − 5 = 245.
        this.nameLabel.setPosition(50, (int) ((50 - nameLabel.getHeight()) / 2) + 2);
        this.nameLabel.setTargetWidth(this.getWidth() - nameLabel.getX() - 5);
        this.add(this.nameLabel);

        this.badgeGroup = new Group();
        // The group's origin is the panel's right edge at y 0, and both children are offset by
        // half their size, so the counter straddles the corner.
        this.badgeGroup.setPosition(getWidth(), 0);
        this.addActor(this.badgeGroup);

        Image badge = new Image(GameAssets.getInstance().indicatorRegion);
        badge.setSize(30, 30);
        badge.setColor(GameAssets.orangeAccent);
        badge.setPosition(-badge.getWidth() / 2, -badge.getHeight() / 2);
        this.badgeGroup.addActor(badge);

        this.countLabel = new Label("00", GameAssets.getInstance().labelStyleLarge);
        this.countLabel.setSize(30, 30);
        this.countLabel.setPosition(-this.countLabel.getWidth() / 2, -this.countLabel.getHeight() / 2 + 4);
        this.countLabel.setAlignment(Align.center);
        this.badgeGroup.addActor(this.countLabel);

        this.markReady();
        this.refresh();
    }

    /**
     * Hides the counter for any count of zero or below and leaves the old text in place. Counts
     * above 99 show as "99+", so 150 displays as "99+" and 42 as "42".
     */
    private void setBadgeCount(int badgeCount) {
        this.badgeGroup.setVisible(badgeCount > 0);

        if (badgeCount > 0) {
            this.countLabel.setText(badgeCount > 99 ? String.valueOf(99) + "+" : String.valueOf(badgeCount));
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Sets the batch colour to white so the icon is drawn without a tint left over from
        // earlier drawing. The icon is drawn at its native region size, 5 px in from the
        // bottom-left corner.
        batch.setColor(Color.WHITE);
        batch.draw(this.badgeRegion, this.getX() + 5, this.getY() + 5, this.badgeRegion.getRegionWidth(), this.badgeRegion.getRegionHeight());
    }

    public void update(User user, UserAccountInfo userInfo, boolean onlineMode) {
        // The panel is drawn only when both the user and the account info are present.
        this.setDrawEnabled(user != null && userInfo != null);

        int badgeCount = 0;

        if (user != null) {
            this.nameLabel.setText(userInfo.getDispName());
            // When not in online mode the count is forced to 0, which hides the counter.
            badgeCount = onlineMode ? user.getNotifications() : 0;
        } else {
            this.nameLabel.setText("Offline");
        }

        this.setBadgeCount(badgeCount);
    }
}
