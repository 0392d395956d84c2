/*
 * Tests the account session and ApiService's REST handlers against a local GameServer started for
 * each test. Requests report through a retrofit callback. run idles Robolectric's main looper
 * until that callback has run or ten seconds pass. call returns the result or throws the
 * RetrofitError, and fail asserts that there is an error and returns it. The tests cover a stored
 * account surviving a session release, a wrong password refused with HTTP 401, and a comment
 * notification together with its read mark.
 */
package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.auth.AuthHelper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;
import se.nornevan.software.trafficbuilder.controlled.rest.model.AccountInfo;
import se.nornevan.software.trafficbuilder.controlled.rest.model.CommentData;
import se.nornevan.software.trafficbuilder.controlled.rest.model.LoginData;
import se.nornevan.software.trafficbuilder.controlled.rest.model.Notification;
import se.nornevan.software.trafficbuilder.controlled.rest.model.NotificationUpdateMeta;
import se.nornevan.software.trafficbuilder.controlled.rest.model.UploadMapData;
import se.nornevan.software.trafficbuilder.controlled.rest.model.User;

import se.nornevan.software.trafficbuilder.GameSettings;
import server.GameServer;

/** The account session against the stand-in server, through ApiService's handlers. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	private GameServer server;
	private ApiService api;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Android file handling over Robolectric's application, so the session's local files are
		// read and written as on a device.
		Gdx.files = new DefaultAndroidFiles(app.getAssets(), app, false);
		// Each test starts without this local file; the first test relies on that when it asserts
		// a new install.
		Gdx.files.local("trafficlanes3accounts").delete();
		GameSettings.isDemoMode = true;
		server = new GameServer();
		server.start();
		api = ApiService.getInstance();
	}

	@After
	public void tearDown() {
		// release drops the session, so the next getInstance builds a new one, as the first test
		// also relies on in its middle.
		Session.getInstance().release();
		api.dispose();
		server.stop();
	}

	@Test
	public void newInstallRegistersAndLaterLogsInWithStoredAccount() {
		assertTrue(Session.getInstance().isNewInstall());
		User created = register();
		assertTrue(Session.getInstance().requiresWelcome());

		// Releasing and getting the instance again stands for a restart: the new session must find
		// the registered account, so it is no longer a new install, and logging in with
		// api.getAuthentication() returns the same object id.
		Session.getInstance().release();
		Session stored = Session.getInstance();
		assertFalse(stored.isNewInstall());
		User user = call(cb -> api.getUserHandler().loginUser(api.getAuthentication(), new LoginData(), cb));
		assertEquals(created.getObjectId(), user.getObjectId());
		// The login result reaches the session only through setLoggedInUser; the name check then
		// shows that the session took it.
		stored.setLoggedInUser(user);
		assertEquals(created.getName(), stored.getUserName());
	}

	@Test
	public void wrongPasswordIsRefusedAsAnHttpError() {
		User created = register();
		AccountInfo info = new AccountInfo();
		info.setPassword("secret");
		info.setEnable(true);
		// call throws on a refusal, so this line also asserts that the password was assigned.
		call(cb -> api.getUserHandler().assignPassword(api.getAuthentication(), info, cb));

		// fail rather than call, because the refusal arrives through failure as an HTTP-kind
		// RetrofitError carrying the response. The correct password then logs in as the same
		// object id.
		RetrofitError error = fail(cb -> api.getUserHandler().loginUser(AuthHelper.buildAuth(created.getName(), "wrong"), new LoginData(), cb));
		assertEquals(RetrofitError.Kind.HTTP, error.getKind());
		assertEquals(401, error.getResponse().getStatus());
		User user = call(cb -> api.getUserHandler().loginUser(AuthHelper.buildAuth(created.getName(), "secret"), new LoginData(), cb));
		assertEquals(created.getObjectId(), user.getObjectId());
	}

	@Test
	public void notificationsListShowsWhatTheServerHolds() throws Exception {
		register();
		UploadMapData upload = new UploadMapData();
		upload.setName("Ring road");
		// The id addMap returns is needed both for the file upload and for the comment.
		Long mapId = call(cb -> api.getMapHandler().addMap(api.getAuthentication(), upload, cb));
		File file = File.createTempFile("map", ".gz");
		Files.write(file.toPath(), "map".getBytes(StandardCharsets.UTF_8));
		call(cb -> api.getMapHandler().uploadFile(api.getAuthentication(), mapId, "gz", new TypedFile("application/octet-stream", file), cb));

		User other = call(cb -> api.getUserHandler().registerUser(new User(), cb));
		CommentData comment = new CommentData();
		comment.setContent("Nice");
		// The comment is sent with the second user's own name and key, while
		// api.getAuthentication() still belongs to the owner, so the owner's notification names
		// the other user.
		call(cb -> api.getCommentHandler().addComment(AuthHelper.buildAuth(other.getName(), other.getKey()), mapId, comment, cb));

		List<Notification> list = call(cb -> api.getUserHandler().getNotifications(api.getAuthentication(), 12, 0, "en", cb));
		assertEquals(1, list.size());
		assertEquals(Notification.MESSAGE_TYPE_NEW_COMMENT, list.get(0).getMessageType());
		assertEquals(other.getName(), list.get(0).getOtherUserName());
		// A readAt of 0 here and a positive readAt after setReadNotifications with the same list
		// show that the server keeps the read mark.
		assertEquals(0, list.get(0).getReadAt());

		NotificationUpdateMeta read = new NotificationUpdateMeta();
		read.setNotifications(list);
		call(cb -> api.getUserHandler().setReadNotifications(api.getAuthentication(), read, cb));
		list = call(cb -> api.getUserHandler().getNotifications(api.getAuthentication(), 12, 0, "en", cb));
		assertTrue(list.get(0).getReadAt() > 0);
	}

	/** Registers a new user the way a new install does and stores it in the session. */
	private User register() {
		User user = new User();
		user.setRegisteredDevice("device");
		User created = call(cb -> api.getUserHandler().registerUser(user, cb));
		// The session keeps the newly registered user; the first test checks requiresWelcome right
		// after this.
		Session.getInstance().setRegisteredUser(created);
		return created;
	}

	@SuppressWarnings("unchecked")
	private <T> T call(Consumer<Callback> request) {
		// The slots hold the success value, the error and the raw response, in that order.
		Object[] result = run(request);
		if (result[1] != null) {
			throw (RetrofitError) result[1];
		}
		return (T) result[0];
	}

	private RetrofitError fail(Consumer<Callback> request) {
		Object[] result = run(request);
		assertTrue("request should fail", result[1] != null);
		return (RetrofitError) result[1];
	}

	/** Runs the request and the main looper (where retrofit delivers) until its callback ran. */
	@SuppressWarnings("unchecked")
	private Object[] run(Consumer<Callback> request) {
		// Success is detected by the response in slot 2 rather than the value, so a success whose
		// value is null still ends the wait.
		final Object[] result = new Object[3];
		request.accept(new Callback<Object>() {
			@Override
			public void success(Object t, Response response) {
				result[0] = t;
				result[2] = response;
			}

			@Override
			public void failure(RetrofitError error) {
				result[1] = error;
			}
		});
		// At most ten seconds; each pass idles the main looper, where retrofit delivers callbacks,
		// then yields.
		long end = System.currentTimeMillis() + 10000;
		while (result[1] == null && result[2] == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
		// A deadline with no callback fails the test here instead of returning empty slots.
		assertTrue("no answer", result[1] != null || result[2] != null);
		return result;
	}
}
