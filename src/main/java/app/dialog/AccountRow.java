/*
 * Shows one account as a clickable 50-high row: a tinted background, the account's display name,
 * an optional device caption above it and an optional remove button at the right end. An invisible
 * image stretched over the row reports onSelect, and the remove button reports onRemove, both with
 * the account last given to setAccount. refresh lays the parts out from the current size, and the
 * selection callbacks switch the background tint.
 */
package app.dialog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.assets.GameAssets;
import app.game.GameMath;
import app.ui.FittingLabel;
import app.ui.SelectableButton;
import norverix.Strings;
import se.nornevan.software.trafficbuilder.controlled.user.model.UserAccountInfo;
import app.ui.ImageButton;

public class AccountRow extends SelectableButton {

    /**
     * Callback pair; clicks made while no listener is set are dropped.
     */
    public abstract static class AccountRowListener {
        public abstract void onSelect(UserAccountInfo account);
        public abstract void onRemove(UserAccountInfo account);
    }

    private final Actor background;
    private final FittingLabel nameLabel;
    private final FittingLabel deviceLabel;
    /**
     * Empty image used only as the row-wide click target for selection.
     */
    private final Actor selectIcon;
    private final ImageButton removeButton;

    private UserAccountInfo account;
    private AccountRowListener listener;

    // ================================================================================================================

    public AccountRow(float width, boolean top, boolean isEditable) {

        this.background = new Image(GameAssets.getInstance().knobRegion);
        background.setColor(GameAssets.whiteSubtle);
        addActor(background);

        // A top row carries an extra caption naming the device account; other rows leave
        // deviceLabel null, which refresh checks.
        if(top) {
            this.deviceLabel = new FittingLabel("NA", GameAssets.getInstance().labelStyleLarge);
            GameMath.alignLayoutLabel(deviceLabel);
            deviceLabel.setText("(" + Strings.get("set_deviceAcc") + ")");
            addActor(deviceLabel);
        } else {
            this.deviceLabel = null;
        }

        this.nameLabel = new FittingLabel("NA", GameAssets.getInstance().labelSmall);
        GameMath.alignLayoutLabel(nameLabel);
        addActor(nameLabel);

        this.selectIcon = new Image();
        selectIcon.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if(listener != null) {
                    listener.onSelect(account);
                }
            }
        });
        addActor(selectIcon);

        // Only editable rows get a remove button; otherwise removeButton stays null and refresh
        // lets the name run almost to the right edge.
        if(isEditable) {

            removeButton = new ImageButton(GameAssets.getInstance().removeIcon, GameAssets.transparent, GameAssets.whiteSoft);
            removeButton.setSize(50, 50);
            removeButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if(listener != null) {
                        listener.onRemove(account);
                    }
                }
            });
            // Added after the select icon, so it lies above it in child order.
            addActor(removeButton);
        } else {
            removeButton = null;
        }

        markReady();

        setSize(width - 10, 50);
    }

    public void setListener(AccountRowListener listener) {
        this.listener = listener;
    }

    @Override
    public void refresh() {
        super.refresh();

        selectIcon.setSize(getWidth(), getHeight());
        background.setSize(getWidth(), getHeight());

        // Without a caption the name sits 5 above the vertical center; with one it drops 2 below
        // center and the caption goes 5 above the name.
        if(deviceLabel == null) {
            nameLabel.setPosition(5, (getHeight() - nameLabel.getHeight()) / 2 + 5);
        } else {
            nameLabel.setPosition(5, (getHeight() - nameLabel.getHeight()) / 2 - 2);
            deviceLabel.setPosition(nameLabel.getX(), nameLabel.getY() + nameLabel.getHeight() + 5);
        }

        float mw1;
        float mw2;

        // Without a remove button the text spans from 5 to width − 5, so a 390 row gives 380; with
        // one it spans from the name's x to the button's left edge, so (390 − 50) − 5 = 335.
        if(removeButton == null) {
            mw1 = 5;
            mw2 = getWidth() - nameLabel.getX();
        } else {
            removeButton.setPosition(getWidth() - removeButton.getWidth(), 0);
            mw1 = nameLabel.getX();
            mw2 = removeButton.getX();
        }

        float w = mw2 - mw1;

        nameLabel.setWidth(w);

        if(deviceLabel != null) {
            deviceLabel.setWidth(nameLabel.getWidth());
        }

        // The fitting target is taken from the width just computed, so the name is fitted to the
        // space left for it.
        nameLabel.setTargetWidth(nameLabel.getWidth());
    }

    // ================================================================================================================

    @Override
    protected void onSelect() {
        background.setColor(GameAssets.whiteSoft);
    }

    @Override
    protected void onDeselect() {
        background.setColor(GameAssets.whiteSubtle);
    }

    public void setAccount(UserAccountInfo account) {
        this.account = account;

        // The account must be non-null because its name is read at once; the click callbacks later
        // pass this same object.
        nameLabel.setText(account.getDispName());
    }

}
