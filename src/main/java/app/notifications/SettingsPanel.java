/*
 * Builds the 420×110 strip that shows the user's display name beside a user icon, with an accounts
 * button and a notifications button along its top edge. A click on either button is passed to the
 * `SettingsListener`, if one is set. `NotificationsPanel` fills in the name through
 * `setAccountInfo`. `refresh` places the two buttons, and `draw` paints the icon over the panel on
 * every frame.
 */
package app.notifications;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.assets.GameAssets;

import app.ui.FittingLabel;

import norverix.Strings;

import se.nornevan.software.trafficbuilder.controlled.user.model.UserAccountInfo;

import ui.panel.ColoredPanel;
import ui.panel.LabelButton;
import ui.panel.ListPanel;

public class SettingsPanel extends ColoredPanel {

    private final TextureRegion background;
    private final FittingLabel userNameLabel;
    private final LabelButton notificationsButton;
    private final LabelButton accountsButton;
    private SettingsListener listener;

    public SettingsPanel() {
        super(GameAssets.blackTranslucent, GameAssets.charcoalTranslucent);
        this.background = GameAssets.getInstance().userIcon;
        this.setSize(420, 110);
        // Drawing is turned off for this panel from the start.
        this.setDrawEnabled(false);

        this.userNameLabel = new FittingLabel("NA", GameAssets.getInstance().labelSmall);
        this.userNameLabel.setPosition(50, (int) ((50 - userNameLabel.getHeight()) / 2) + 2);
        // The name starts at x 50, beside the icon. Its target width is 420 − 50 − 5 = 365.
        this.userNameLabel.setTargetWidth(this.getWidth() - this.userNameLabel.getX() - 5);
        this.add(this.userNameLabel);

        this.notificationsButton = ListPanel.createIconButton(GameAssets.getInstance().notificationsIcon, Strings.get("set_notifications"), true, true);
        this.notificationsButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onNotificationsClicked();
                }
            }
        });

        this.add(this.notificationsButton);

        this.accountsButton = ListPanel.createIconButton(GameAssets.getInstance().accountsIcon, Strings.get("set_accounts"), true, true);
        this.accountsButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {

                if (listener != null) {
                    listener.onAccountsClicked();
                }
            }
        });

        this.add(this.accountsButton);

        this.markReady();
        this.refresh();
    }

    public void setAccountInfo(UserAccountInfo userInfo) {
        // A null account shows "Offline" in place of a display name.
        this.userNameLabel.setText(userInfo != null ? userInfo.getDispName() : "Offline");
    }

    public void setListener(SettingsListener listener) {
        this.listener = listener;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // The colour is reset to white before drawing, so the icon is not tinted by whatever
        // colour the batch held before.
        batch.setColor(Color.WHITE);
        batch.draw(this.background, this.getX() + 5, this.getY() + 5, this.background.getRegionWidth(), this.background.getRegionHeight());
    }

    @Override
    public void refresh() {
        super.refresh();
        // The accounts button is placed first, 50 px from the left and flush with the top. The
        // notifications button then copies its y and sits 50 px from the right, so the two always
        // share a row.
        this.accountsButton.setPosition(50, getHeight() - this.accountsButton.getHeight());
        this.notificationsButton.setPosition(getWidth() - 50 - this.notificationsButton.getWidth(), this.accountsButton.getY());
    }

    public interface SettingsListener {

        void onAccountsClicked();

        void onNotificationsClicked();
    }
}
