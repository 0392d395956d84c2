package app.dialog;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.assets.GameAssets;
import app.core.ErrorReporter;
import app.ui.IconLabelButton;
import norverix.Strings;
import ui.panel.LabelButton;
import ui.panel.ListPanel;
import se.nornevan.software.trafficbuilder.controlled.rest.model.User;
import se.nornevan.software.trafficbuilder.controlled.user.model.UserAccountInfo;

/**
 * Account related options.
 */
public class AccountPanel extends ListPanel {
	private final StatusIcon nameButton;
	private final LabelButton useAccountButton;
	private final IconLabelButton connectButton;
	private final IconLabelButton deleteButton;

	private UserAccountInfo accountInfo;
	private User user;
	private AccountListener listener;

	public AccountPanel() {
		nameButton = new StatusIcon("NA");
		nameButton.setSize(290, 50);
		nameButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				ErrorReporter.getInstance().getPlatform().showTextInput(new Input.TextInputListener() {
					@Override
					public void input(String text) {
						// The label shows the entered text as given, and the listener gets the
						// same string.
						nameButton.setText(text);
						if (listener != null) {
							listener.onUsernameChanged(text);
						}
					}

					@Override
					public void canceled() {
					}
				}, Strings.n("set_username"), nameButton.getText(), "", 40);
			}
		});

		useAccountButton = ListPanel.createIconButton(GameAssets.getInstance().acceptIcon, Strings.n("set_use_acc"), true,false);
		useAccountButton.setWidth(getWidth());
		useAccountButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Clicks never deactivate this button. With no listener it just turns active.
				// Otherwise the listener is told only on the switch from inactive, and delete is
				// disabled because this account is now the selected one.
				if (useAccountButton.isChecked() || listener == null) {
					useAccountButton.setChecked(true); // Do not allow de-activation
					return;
				}

				useAccountButton.setChecked(true);
				deleteButton.setEnabled(false);
				listener.onUseAccount(accountInfo, user);
			}
		});

		connectButton = new IconLabelButton(GameAssets.getInstance().passwordIcon, Strings.n("set_connect_psw"));
		connectButton.setSize(getWidth() - 10, 50);
		connectButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (listener != null) {
					listener.onConnect();
				}
			}
		});

		deleteButton = new IconLabelButton(GameAssets.getInstance().deleteIcon, Strings.n("mm_delete"));
		deleteButton.setSize(getWidth() - 10, 50);
		deleteButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (listener != null) {
					listener.onDelete();
				}
			}
		});

		addHeader(Strings.n("set_account"));
		addActorRow(useAccountButton);
		addSpacer();
		addRow(nameButton);
		addSpacer();
		addRow(connectButton, deleteButton);
		addSpacer();

		refresh2();
	}

	/**
	 * Set the account info in this panel
	 *
	 * @param accountInfo The account info
	 * @param user The user info
	 */
	public void setAccount(UserAccountInfo accountInfo, User user, UserAccountInfo selected, UserAccountInfo current) {
		// All four arguments are dereferenced, so none may be null.
		this.user = user;
		this.accountInfo = accountInfo;

		nameButton.setText(user.getName());

		// Active exactly when this account is the selected one, compared by user id.
		useAccountButton.setChecked(accountInfo.getUserId() == selected.getUserId());
		nameButton.showNormal();

		// An account counts as controlled when it is the current or the selected one.
		boolean isControlled = accountInfo.getUserId() == current.getUserId() ||
				accountInfo.getUserId() == selected.getUserId();

		// If this is our acting account or our own, do not encourage to delete
		deleteButton.setEnabled(!isControlled);
	}

	public StatusIcon getNameButton() {
		return nameButton;
	}

	@Override
	public void onUpdate(float layoutWidth, float layoutHeight, float delta) {
		super.onUpdate(layoutWidth, layoutHeight, delta);
		// Centring runs after the base layout update.
		centerInParent(layoutWidth, layoutHeight, delta);
	}

	public void setListener(AccountListener listener) {
		this.listener = listener;
	}

	public static abstract class AccountListener {

		/**
		 * The user requested the ability to set/reset credentials.
		 */
		public abstract void onConnect();

		/**
		 * Request to delete account from the system.
		 */
		public abstract void onDelete();

		/**
		 * The user requested to use the account for this game.
		 *
		 * @param accountInfo The account information
		 * @param user The user in the backend
		 */
		public abstract void onUseAccount(UserAccountInfo accountInfo, User user);

		/**
		 * The user changed the username and accepted it.
		 *
		 * @param text The new username
		 */
		public abstract void onUsernameChanged(String text);
	}
}
