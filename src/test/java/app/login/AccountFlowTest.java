package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.auth.AuthHelper;
import app.compile.BaseScreen;
import app.core.ErrorReporter;
import app.core.Platform;
import app.dialog.AccountPanel;
import app.dialog.AccountsScreen;
import app.dialog.MapItem;
import app.dialog.QuestionDialog;
import app.mapfile.HeadlessGdx;
import app.notifications.NotificationsPanel;
import app.registry.IngameRegistry;
import app.screen.AccountScreen;
import app.screen.LoginScreen;
import app.screen.NotificationScreen;
import app.session.Session;
import app.traffic.TrafficModel;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import norverix.Strings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;
import se.nornevan.software.trafficbuilder.controlled.rest.model.AccountInfo;
import se.nornevan.software.trafficbuilder.controlled.rest.model.CommentData;
import se.nornevan.software.trafficbuilder.controlled.rest.model.UploadMapData;
import se.nornevan.software.trafficbuilder.controlled.rest.model.User;

import host.BlankGpu;

import se.nornevan.software.trafficbuilder.GameSettings;
import server.GameServer;

/**
 * The login and account screens against the stand-in server: the device answers the text and
 * password prompts from a queue, and the screens' panels are clicked by their shown texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {

	private GameServer server;
	private ApiService api;
	private TrafficModel model;
	private IngameRegistry panels;
	private MapItem ui;
	private final Deque<String> answers = new ArrayDeque<>();
	private Class<?> opened;

	@Before
	public void setUp() throws Exception {
		HeadlessGdx.start();
		Gdx.gl = Gdx.gl20 = BlankGpu.gl20();
		// The render thread runs posted work at once; the screen is 800x600.
		Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[] {Application.class},
				(proxy, method, args) -> {
					if (method.getName().equals("postRunnable")) {
						((Runnable) args[0]).run();
					}
					return zero(method.getReturnType());
				});
		Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class<?>[] {Graphics.class},
				(proxy, method, args) -> method.getName().equals("getWidth") ? 800
						: method.getName().equals("getHeight") ? 600 : zero(method.getReturnType()));
		Gdx.audio = silent(Audio.class);
		ErrorReporter.getInstance().setPlatform(device());
		GameSettings.isDemoMode = true;
		server = new GameServer();
		server.start();
		api = ApiService.getInstance();
		model = new TrafficModel();
		panels = new IngameRegistry(null, model);
		panels.initialize();
		ui = new MapItem(model, panels);
		ui.setSize(800, 600);
	}

	@After
	public void tearDown() {
		Session.getInstance().release();
		api.dispose();
		server.stop();
	}

	@Test
	public void newInstallRegistersAndLaterStartLogsInWithStoredAccount() {
		start();
		assertSame(BackgroundMapScreen.class, opened);
		User created = Session.getInstance().getUser();
		assertNotNull(created);
		assertTrue(Session.getInstance().requiresWelcome());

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
		answers.add(other.getName());
		answers.add("secret");
		click(panels.get(AccountsScreen.class), Strings.get("set_add_acc"));
		await(() -> Session.getInstance().getAccounts().size() == 2);

		AccountScreen account = screen(new AccountScreen(ui, model));
		account.onEnter(Session.getInstance().findAccount(other.getName()));
		await(() -> panels.get(AccountPanel.class).getParent() != null);
		click(panels.get(AccountPanel.class), Strings.n("set_use_acc"));
		assertEquals(other.getObjectId(), Session.getInstance().getCurrentAccount().getUserId());
		assertTrue(api.getAuthentication().startsWith(other.getName() + ":"));

		// The list keeps the install's own account on the top row, under the device caption.
		login.onEnter(null);
		Label device = find(panels.get(AccountsScreen.class), "(" + Strings.get("set_deviceAcc") + ")");
		assertNotNull(find(device.getParent(), own.getName()));
	}

	@Test
	public void wrongPasswordIsRefusedWithTheLoginFailedMessage() {
		start();
		User other = passwordUser("secret");
		LoginScreen login = screen(new LoginScreen(ui, model));
		login.onEnter(null);
		answers.add(other.getName());
		answers.add("wrong");
		click(panels.get(AccountsScreen.class), Strings.get("set_add_acc"));
		QuestionDialog overlay = panels.get(QuestionDialog.class);
		await(() -> overlay.getParent() != null);
		assertNotNull(find(overlay, Strings.get("qAuthFailure")));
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
		await(() -> opened != null);
	}

	/** A user made elsewhere who set a password, to be added here by name and password. */
	private User passwordUser(String password) {
		User other = call(cb -> api.getUserHandler().registerUser(new User(), cb));
		AccountInfo info = new AccountInfo();
		info.setPassword(password);
		info.setEnable(true);
		call(cb -> api.getUserHandler().assignPassword(AuthHelper.buildAuth(other.getName(), other.getKey()), info, cb));
		return other;
	}

	/** The screen reports the screens it opens here instead of to a parent. */
	private <T extends BaseScreen> T screen(T screen) {
		screen.setNavigator(new BaseScreen.ScreenNavigator() {
			public void dispatch(String event, Object arg) {
			}

			public void back() {
			}

			public BaseScreen open(Class clazz, Object arg, boolean push) {
				opened = clazz;
				return null;
			}

			public BaseScreen find(Class clazz) {
				return null;
			}
		});
		return screen;
	}

	/** The device: prompts are answered from the queue, the push token is "token". */
	private Platform device() {
		return (Platform) Proxy.newProxyInstance(Platform.class.getClassLoader(), new Class<?>[] {Platform.class},
				(proxy, method, args) -> {
					switch (method.getName()) {
						case "getPlatformName":
							return "device-1";
						case "getTextInput":
						case "requestPasswordInput":
						case "showTextInput":
							((Input.TextInputListener) args[0]).input(answers.poll());
							return null;
						case "applyConfig":
							((Platform.Callback2) args[0]).onCalled("token");
							return null;
						default:
							return zero(method.getReturnType());
					}
				});
	}

	/** A stand-in whose calls do nothing; what it hands out (sounds, music) is silent as well. */
	private static <T> T silent(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
				(proxy, method, args) -> method.getReturnType().isInterface() ? silent(method.getReturnType()) : zero(method.getReturnType())));
	}

	private static Object zero(Class<?> type) {
		return type == int.class ? (Object) 0 : type == float.class ? (Object) 0f : type == long.class ? (Object) 0L
				: type == boolean.class ? (Object) false : null;
	}

	/** Clicks the control that shows this text. */
	private static void click(Group root, String text) {
		Actor actor = find(root, text);
		assertNotNull("no control shows " + text, actor);
		for (boolean clicked = false; actor != null && !clicked; actor = actor.getParent()) {
			for (EventListener listener : actor.getListeners()) {
				if (listener instanceof ClickListener) {
					((ClickListener) listener).clicked(new InputEvent(), 0, 0);
					clicked = true;
				}
			}
		}
	}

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

	/** Runs the main looper, where retrofit answers, until the condition holds. */
	private static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	@SuppressWarnings("unchecked")
	private static <T> T call(Consumer<Callback> request) {
		final Object[] result = new Object[2];
		request.accept(new Callback<Object>() {
			@Override
			public void success(Object t, Response response) {
				result[0] = t == null ? response : t;
			}

			@Override
			public void failure(RetrofitError error) {
				result[1] = error;
			}
		});
		await(() -> result[0] != null || result[1] != null);
		if (result[1] != null) {
			throw (RetrofitError) result[1];
		}
		return (T) result[0];
	}
}
