/*
 * Drives the start-up, login, account and notification screens against the server API held by the
 * base class, then checks the session after each flow. A first start registers a user and asks for
 * a welcome; a later start reuses the stored account without one. Accounts are added by typing a
 * name and password into queued prompts. An added account can become the current one, the device's
 * own account keeps its place after it is renamed, and a wrong password is refused. Controls are
 * found and clicked by the text they show, and each asynchronous step is awaited through a polled
 * condition.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.auth.AuthHelper;
import app.dialog.AccountPanel;
import app.dialog.AccountsScreen;
import app.dialog.QuestionDialog;
import app.notifications.NotificationsPanel;
import app.screen.AccountScreen;
import app.screen.LoginScreen;
import app.screen.NotificationScreen;
import app.session.Session;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import norverix.Strings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.nornevan.software.trafficbuilder.controlled.rest.model.AccountInfo;
import se.nornevan.software.trafficbuilder.controlled.rest.model.CommentData;
import se.nornevan.software.trafficbuilder.controlled.rest.model.UploadMapData;
import se.nornevan.software.trafficbuilder.controlled.rest.model.User;

/**
 * The login and account screens against the stand-in server: the device answers the text and
 * password prompts from a queue, and the screens' panels are clicked by their shown texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest extends StandInServerScreens {

	@Test
	public void newInstallRegistersAndLaterStartLogsInWithStoredAccount() {
		start();
		assertSame(BackgroundMapScreen.class, opened);
		User created = Session.getInstance().getUser();
		assertNotNull(created);
		assertTrue(Session.getInstance().requiresWelcome());

		// release drops the in-memory session, so the next start must rebuild it from what was
		// stored. opened is cleared so that await waits for the new start to open a screen.
		Session.getInstance().release();
		opened = null;
		start();
		assertSame(BackgroundMapScreen.class, opened);
		assertEquals(created.getObjectId(), Session.getInstance().getUser().getObjectId());
		assertFalse(Session.getInstance().requiresWelcome());
	}

	@Test
	public void secondAccountIsAddedAndSwitchedTo() {
		start();
		User own = Session.getInstance().getUser();
		User other = passwordUser("secret");
		LoginScreen login = screen(new LoginScreen(ui, model));
		login.onEnter(null);
		addAccount(other.getName(), "secret");
		// Adding an account completes asynchronously, so the test waits until the session lists
		// both accounts.
		await(() -> Session.getInstance().getAccounts().size() == 2);

		AccountScreen account = screen(new AccountScreen(ui, model));
		account.onEnter(Session.getInstance().findAccount(other.getName()));
		await(() -> panels.get(AccountPanel.class).getParent() != null);
		// The switch button is found by its label. Afterwards, both the session's current account
		// and the API's authentication string must belong to the other user; the string starts
		// with that user's name and a ':'.
		click(panels.get(AccountPanel.class), Strings.n("set_use_acc"));
		assertEquals(other.getObjectId(), Session.getInstance().getCurrentAccount().getUserId());
		assertTrue(api.getAuthentication().startsWith(other.getName() + ":"));

		// The list keeps the install's own account on the top row, under the device caption.
		login.onEnter(null);
		Label device = find(panels.get(AccountsScreen.class), "(" + Strings.get("set_deviceAcc") + ")");
		assertNotNull(find(device.getParent(), own.getName()));
	}

	@Test
	public void deviceAccountAddedAgainStaysTheDevicesOwn() {
		start();
		User own = Session.getInstance().getUser();
		AccountInfo info = new AccountInfo();
		info.setPassword("mine");
		info.setEnable(true);
		call(cb -> api.getUserHandler().assignPassword(api.getAuthentication(), info, cb));
		User renamed = new User();
		renamed.setObjectId(own.getObjectId());
		renamed.setName("Dora");
		call(cb -> api.getUserHandler().updateUser(api.getAuthentication(), renamed, cb));
		// The own user gets a password and is renamed both on the server and in the local device
		// account.
		Session.getInstance().getDeviceAccount().setDispName("Dora");
		User other = passwordUser("secret");
		LoginScreen login = screen(new LoginScreen(ui, model));
		login.onEnter(null);
		addAccount(other.getName(), "secret");
		await(() -> Session.getInstance().getAccounts().size() == 2);
		// The account is added again under the name the user had at start. It must update the
		// device account, now named Dora, so that its credentials end in ':mine', instead of
		// creating a third entry.
		addAccount(own.getName(), "mine");
		await(() -> Session.getInstance().findAccount("Dora").getAuth().endsWith(":mine"));

		login.onEnter(null);
		Label device = find(panels.get(AccountsScreen.class), "(" + Strings.get("set_deviceAcc") + ")");
		assertNotNull(find(device.getParent(), "Dora"));
		// The device row must show the new name and must not show the other account.
		assertNull(find(device.getParent(), other.getName()));
	}

	@Test
	public void wrongPasswordIsRefusedWithTheLoginFailedMessage() {
		start();
		User other = passwordUser("secret");
		LoginScreen login = screen(new LoginScreen(ui, model));
		login.onEnter(null);
		addAccount(other.getName(), "wrong");
		QuestionDialog overlay = panels.get(QuestionDialog.class);
		await(() -> overlay.getParent() != null);
		assertNotNull(find(overlay, Strings.get("qAuthFailure")));
		// A refused login leaves only the device's own account in the session.
		assertEquals(1, Session.getInstance().getAccounts().size());
	}

	@Test
	public void notificationsListShowsWhatTheServerHolds() {
		start();
		UploadMapData upload = new UploadMapData();
		upload.setName("Ring road");
		Long mapId = call(cb -> api.getMapHandler().addMap(api.getAuthentication(), upload, cb));
		User other = call(cb -> api.getUserHandler().registerUser(new User(), cb));
		CommentData comment = new CommentData();
		comment.setContent("Nice");
		// The current user uploads a map and a second user comments on it with their own
		// credentials; the list must then hold exactly one item naming that commenter, with a read
		// time of 0.
		call(cb -> api.getCommentHandler().addComment(AuthHelper.buildAuth(other.getName(), other.getKey()), mapId, comment, cb));

		NotificationScreen screen = screen(new NotificationScreen(null, ui, model));
		screen.onEnter(Boolean.TRUE);
		NotificationsPanel list = panels.get(NotificationsPanel.class);
		await(() -> list.getItems().size() == 1);
		NotificationsPanel.NotificationItem item = (NotificationsPanel.NotificationItem) list.getItems().get(0);
		assertEquals(other.getName(), item.getNotification().getOtherUserName());
		assertEquals(0, item.getNotification().getReadAt());
	}

	/** A start of the game: the start-up screen runs until it opens the menu backdrop. */
	private void start() {
		StartupScreen startup = screen(new StartupScreen(null, ui, model));
		startup.onEnter(null);
		// Callers that start a second time clear opened first, because this wait ends as soon as
		// opened is non-null.
		await(() -> opened != null);
	}

	/** A user made elsewhere who set a password, to be added here by name and password. */
	private User passwordUser(String password) {
		// The user is registered with an empty User; the name and key it comes back with
		// authenticate the password assignment that follows.
		User other = call(cb -> api.getUserHandler().registerUser(new User(), cb));
		AccountInfo info = new AccountInfo();
		info.setPassword(password);
		info.setEnable(true);
		call(cb -> api.getUserHandler().assignPassword(AuthHelper.buildAuth(other.getName(), other.getKey()), info, cb));
		return other;
	}

	/** Adds an account in the accounts list: "Add account", then its name and password typed. */
	private void addAccount(String name, String password) {
		// The two answers are consumed in order: the text prompt takes the name and the password
		// prompt takes the password.
		answers.add(name);
		answers.add(password);
		click(panels.get(AccountsScreen.class), Strings.get("set_add_acc"));
	}

	/** Clicks the control that shows this text. */
	private static void click(Group root, String text) {
		Actor actor = find(root, text);
		assertNotNull("no control shows " + text, actor);
		// Click listeners may sit on a parent of the matched label, such as a button around it, so
		// the search climbs up the tree from the label. Every ClickListener on the first level
		// that has one is fired, and then the loop stops. If no level up to the root has one,
		// nothing is clicked.
		for (boolean clicked = false; actor != null && !clicked; actor = actor.getParent()) {
			for (EventListener listener : actor.getListeners()) {
				if (listener instanceof ClickListener) {
					((ClickListener) listener).clicked(new InputEvent(), 0, 0);
					clicked = true;
				}
			}
		}
	}

	/**
	 * Searches depth-first in child order, and the first label whose text matches character for
	 * character wins; null means no label under root shows the text.
	 */
	private static Label find(Group root, String text) {
		for (Actor child : root.getChildren()) {
			if (child instanceof Label && text.contentEquals(((Label) child).getText())) {
				return (Label) child;
			}
			if (child instanceof Group) {
				Label found = find((Group) child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

}
