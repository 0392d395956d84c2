/*
 * Lays out an accounts panel: a header, the current account's name, a fixed top row for the
 * default account, a flow row of linked accounts and an add-account button. showAccounts fills the
 * name, the top row and the flow row from the given data. Clicks from every row go through one
 * shared row listener and, like the add button, are forwarded to the AccountsListener when one is
 * set; onUpdate keeps the panel centered in its parent.
 */
package app.dialog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.List;

import app.assets.GameAssets;
import app.game.GameMath;
import app.ui.FittingLabel;
import app.ui.IconLabelButton;
import norverix.Strings;
import se.nornevan.software.trafficbuilder.controlled.user.model.UserAccountInfo;
import ui.panel.FlowRow;
import ui.panel.ListPanel;

public class AccountsScreen extends ListPanel {

    private final FittingLabel currentAccountLabel;
    private final AccountRow currentAccountRow;
    private final IconLabelButton addAccountButton;
    private final FlowRow accountList;
    private AccountsListener listener;

    /**
     * Shared by the top row and every linked-account row, so all row clicks reach whichever screen
     * listener is set at click time, without rewiring rows.
     */
    private final AccountRow.AccountRowListener rowListener = new AccountRow.AccountRowListener() {
        @Override
        public void onSelect(UserAccountInfo account) {
            if(listener != null) {
                listener.onSelect(account);
            }
        }

        @Override
        public void onRemove(UserAccountInfo account) {
            if(listener != null) {
                listener.onRemove(account);
            }
        }
    };

    public AccountsScreen() {
        super(true);

        Label label = new Label("NA", GameAssets.getInstance().labelStyleLarge);
        GameMath.alignLabel(label);
        label.setText(Strings.get("set_current_acc") + ":");
        label.setWidth(getWidth() - 10);

        currentAccountLabel = new FittingLabel("NA", GameAssets.getInstance().labelStyleLarge);
        currentAccountLabel.setWidth(getWidth() - 10);
        currentAccountLabel.setTargetWidth(currentAccountLabel.getWidth());
        GameMath.alignLayoutLabel(currentAccountLabel);

        // Top, non-editable row: it shows the device caption and has no remove button.
        currentAccountRow = new AccountRow(getWidth(), true, false);
        currentAccountRow.setListener(rowListener);

        addAccountButton = new IconLabelButton(GameAssets.getInstance().addIcon, Strings.get("set_add_acc"));
        addAccountButton.setSize(getWidth() - 10, 50);
        addAccountButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if(listener != null) {
                    listener.onAddAccount();
                }
            }
        });


        addHeader(Strings.get("set_accounts"));
        addSpacerOf(10);
        addActorRow(label);
        addSpacer();
        addActorRow(currentAccountLabel);
        addSpacer();
        addActorRow(currentAccountRow);
        addSpacer();

        // Empty placeholder row whose contents showAccounts fills.
        accountList = addRow();

        addSpacer();
        addActorRow(addAccountButton);
        addSpacer();

        refresh2();
    }

    public void showAccounts(UserAccountInfo defaultAccount, List<UserAccountInfo> linkedAccounts, UserAccountInfo currentAccount) {
        currentAccountRow.setAccount(defaultAccount);

        // Rows with 5-high spacers between them need 2n − 1 slots: 3 accounts give row, spacer,
        // row, spacer, row, which is 5 actors.
        Actor[] actors = new Actor[linkedAccounts == null  || linkedAccounts.size() == 0 ? 0: (linkedAccounts.size() * 2) - 1];

        int ptr = 0;
        for(int a = 0; a < linkedAccounts.size(); a++) {
            if(a > 0) {
                // Spacer
                Actor spacer = new Actor();
                spacer.setSize(getWidth(), 5);
                actors[ptr] = spacer;
                ptr++;
            }

            // A row is editable, and so removable, only when its user id differs from the current
            // account's, so the active account gets no remove button here.
            AccountRow row = new AccountRow(getWidth(), false, currentAccount.getUserId() != linkedAccounts.get(a).getUserId());
            row.setAccount(linkedAccounts.get(a));
            row.setListener(rowListener);
            actors[ptr] = row;
            ptr++;
        }

        currentAccountLabel.setText(currentAccount.getDispName());

        accountList.replaceActors(actors);
    }

    public void setListener(AccountsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onUpdate(float delta, float parentAlpha, float parentColor) {
        super.onUpdate(delta, parentAlpha, parentColor);

        centerInParent(delta, parentAlpha, parentColor);
    }

    /**
     * Receiver for the add, select and remove actions; select and remove get the account object
     * attached to the clicked row.
     */
    public abstract static class AccountsListener {
        public abstract void onAddAccount();
        public abstract void onSelect(UserAccountInfo account);
        public abstract void onRemove(UserAccountInfo account);
    }
}
