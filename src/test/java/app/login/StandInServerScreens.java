package app.login;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.compile.BaseScreen;
import app.core.ErrorReporter;
import app.core.Platform;
import app.dialog.MapItem;
import app.mapfile.HeadlessGdx;
import app.registry.IngameRegistry;
import app.session.Session;
import app.traffic.TrafficModel;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;

import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;

import host.BlankGpu;
import server.GameServer;

/**
 * Set-up shared by the tests that run the program's screens against the stand-in server: the
 * device answers the text and password prompts from a queue, and the screens report the events
 * they send and the screens they open here instead of to a parent.
 */
public abstract class StandInServerScreens {

	protected GameServer server;
	protected ApiService api;
	protected TrafficModel model;
	protected IngameRegistry panels;
	protected MapItem ui;
	protected final Deque<String> answers = new ArrayDeque<>();
	protected final List<String> events = new ArrayList<>();
	protected Class<?> opened;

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

	/** The screen reports the events it sends and the screens it opens here instead of to a parent. */
	protected <T extends BaseScreen> T screen(T screen) {
		screen.setNavigator(new BaseScreen.ScreenNavigator() {
			public void dispatch(String event, Object arg) {
				events.add(event);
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
	protected Platform device() {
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
	protected static <T> T silent(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
				(proxy, method, args) -> method.getReturnType().isInterface() ? silent(method.getReturnType()) : zero(method.getReturnType())));
	}

	protected static Object zero(Class<?> type) {
		return type == int.class ? (Object) 0 : type == float.class ? (Object) 0f : type == long.class ? (Object) 0L
				: type == boolean.class ? (Object) false : null;
	}

	/** Runs the main looper, where retrofit answers, until the condition holds. */
	protected static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	@SuppressWarnings("unchecked")
	protected static <T> T call(Consumer<Callback> request) {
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
