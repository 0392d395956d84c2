/*
 * Imitates the game's back end as one HTTPS server on the loopback address, keeping accounts,
 * maps, votes, favourites, follows, mutes, comments, notifications and high scores in memory for
 * as long as it runs. Each request under the root path is matched against the routes added in
 * addRoutes, in the order they were added, and the first method and whole-path regex that matches
 * answers it. A path with no match gets 404, and a RuntimeException thrown while answering becomes
 * a 400 text reply. The handler reads the body and query outside the lock, then runs the chosen
 * route inside the object's monitor, so routes share all maps and the single nextId counter
 * without further locking. That counter numbers accounts, maps, comments and notifications alike.
 * start must run before any request is served; stop clears the server under the lock but stops it
 * outside the lock.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import se.nornevan.software.trafficbuilder.controlled.rest.model.AccountInfo;
import se.nornevan.software.trafficbuilder.controlled.rest.model.BrowseMapData;
import se.nornevan.software.trafficbuilder.controlled.rest.model.Capacity;
import se.nornevan.software.trafficbuilder.controlled.rest.model.ClientCode;
import se.nornevan.software.trafficbuilder.controlled.rest.model.Comment;
import se.nornevan.software.trafficbuilder.controlled.rest.model.CommentData;
import se.nornevan.software.trafficbuilder.controlled.rest.model.DeviceBlock;
import se.nornevan.software.trafficbuilder.controlled.rest.model.DiagnosticMsg;
import se.nornevan.software.trafficbuilder.controlled.rest.model.HighscoreUploadData;
import se.nornevan.software.trafficbuilder.controlled.rest.model.LoginData;
import se.nornevan.software.trafficbuilder.controlled.rest.model.MapScoreInfo;
import se.nornevan.software.trafficbuilder.controlled.rest.model.Notification;
import se.nornevan.software.trafficbuilder.controlled.rest.model.NotificationUpdateMeta;
import se.nornevan.software.trafficbuilder.controlled.rest.model.OtherUser;
import se.nornevan.software.trafficbuilder.controlled.rest.model.ReportPayload;
import se.nornevan.software.trafficbuilder.controlled.rest.model.ServerHighscore;
import se.nornevan.software.trafficbuilder.controlled.rest.model.User;

/**
 * Stand-in for the game's server: its REST back end (ApiService.REST_LOCATION: /map, /user,
 * /comment, /highscore, /capacity) and its web host (ApiService.WEB_LOCATION: /tr3data.php,
 * /tr3blocked.php, /tr3serverdiagnos.php, /tr3user.php, /clientcode.php), both answered by one
 * HTTPS server on localhost:8443 under /BackEnd/rest, the address GameSettings.isDemoMode selects.
 * Its certificate (class path server/serverkey.p12) is the one servercert.p12 trusts.
 *
 * Everything is kept in memory for the life of the server: accounts, maps (meta, file, thumbnail),
 * votes, favourites, follows, mutes, comments, reports, notifications and high scores. The
 * Authorization header is "name:secret" (app.auth.AuthHelper); the secret is the key handed out at
 * registration, or the password set through /user/account together with the account's name (a
 * former name still counts). A wrong or missing one is answered 401, which the client takes as a
 * failed login.
 */
public class GameServer {

	public static final int PORT = 8443;
	public static final String ROOT = "/BackEnd/rest";

	private static final char[] KEY_PASSWORD = "uaflajkg".toCharArray();
	private static final int MAX_MAPS = 10;
	private static final int TOP_COUNT = 10;
	private static final long DAY = 24L * 60 * 60 * 1000;

	private static final class Account {
		long id;
		String name;
		final List<String> formerNames = new ArrayList<>();
		String key;
		String password;
		boolean passwordable;
		String device;
		int gameVersion;
		long registered;
		final Set<Long> following = new HashSet<>();
		final Set<Long> muted = new HashSet<>();
		final List<Notification> notifications = new ArrayList<>();
		String token;
		String language;
	}

	private static final class MapRecord {
		BrowseMapData meta;
		byte[] file;
		byte[] thumb;
		final Map<Long, Integer> votes = new HashMap<>();
		final Set<Long> favorites = new HashSet<>();
		final Map<Long, ServerHighscore> scores = new HashMap<>();
		final List<Comment> comments = new ArrayList<>();
	}

	/** Answer of one request: an HTTP status and a body (JSON, bytes or none). */
	private static final class Reply {
		final int status;
		final byte[] body;
		final String type;

		Reply(int status, byte[] body, String type) {
			this.status = status;
			this.body = body;
			this.type = type;
		}
	}

	private interface Route {
		Reply answer(HttpExchange ex, Matcher path, Map<String, String> query, byte[] body) throws IOException;
	}

	private final Gson gson = new Gson();
	private final Map<String, Route> routes = new LinkedHashMap<>();
	private final Map<Long, Account> accounts = new LinkedHashMap<>();
	private final Map<Long, MapRecord> maps = new LinkedHashMap<>();
	private final List<String> reports = new ArrayList<>();
	private final List<ClientCode> clientCodes = new ArrayList<>();
	private long nextId = 1;
	/** The game version the server-data answer reports: the newest build in the store. */
	private int gameVersion;
	private final int port;
	private HttpsServer server;

	public GameServer() {
		this(PORT);
	}

	public GameServer(int port) {
		this.port = port;
		addRoutes();
	}

	public static void main(String[] args) throws Exception {
		new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : PORT).start();
		System.out.println("Server stand-in listening on https://localhost:" + (args.length > 0 ? args[0] : PORT) + ROOT);
	}

	public synchronized void start() throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = GameServer.class.getClassLoader().getResourceAsStream("server/serverkey.p12")) {
			keyStore.load(in, KEY_PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, KEY_PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext(ROOT, this::handle);
		server.start();
	}

	/** Not synchronized: stop waits for the dispatcher, which may be waiting to enter handle. */
	public void stop() {
		HttpsServer running;
		synchronized (this) {
			running = server;
			server = null;
		}
		if (running != null) {
			running.stop(0);
		}
	}

	/** The game version the server-data answer (/tr3data.php) reports from now on. */
	public synchronized void setGameVersion(int gameVersion) {
		this.gameVersion = gameVersion;
	}

	/**
	 * Another person's account, made as their phone makes it: registered (/user/register) from
	 * their device, then renamed (PUT /user) and given a password (PUT /user/account), so that it can
	 * be signed in to by name and password.
	 */
	public synchronized long addPlayer(String name, String password, int gameVersion) {
		if (name.trim().isEmpty() || name.contains(":") || findByName(name) != null) throw new IllegalArgumentException("Name taken or invalid: " + name);
		if (password.isEmpty()) throw new IllegalArgumentException("Empty password");
		Account a = register(UUID.randomUUID().toString().replace("-", "").substring(0, 16), gameVersion);
		a.formerNames.add(a.name);
		a.name = name;
		a.passwordable = true;
		a.password = password;
		return a.id;
	}

	// ---------------------------------------------------------------------------------------------
	// Dispatch

	private void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			byte[] body = readAll(ex.getRequestBody());
			String path = ex.getRequestURI().getRawPath().substring(ROOT.length());
			Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
			reply = null;
			synchronized (this) {
				for (Map.Entry<String, Route> route : routes.entrySet()) {
					String[] key = route.getKey().split(" ", 2);
					Matcher m = Pattern.compile(key[1]).matcher(path);
					if (key[0].equals(ex.getRequestMethod()) && m.matches()) {
						reply = route.getValue().answer(ex, m, query, body);
						break;
					}
				}
			}
			if (reply == null) {
				reply = text(404, "No such endpoint");
			}
		} catch (RuntimeException e) {
			reply = text(400, "Bad request: " + e);
		}
		if (reply.type != null) {
			ex.getResponseHeaders().set("Content-Type", reply.type);
		}
		if (reply.body == null || reply.body.length == 0) {
			ex.sendResponseHeaders(reply.status, -1);
		} else {
			ex.sendResponseHeaders(reply.status, reply.body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(reply.body);
			}
		}
		ex.close();
	}

	private void on(String method, String pattern, Route route) {
		routes.put(method + " " + pattern, route);
	}

	private void addRoutes() {
		// Web host
		on("GET", "/tr3blocked\\.php", (ex, p, q, b) -> {
			// No device is blocked: an id other than the asking device's clears its block.
			DeviceBlock block = new DeviceBlock();
			block.setDeviceid("");
			block.setMsg("");
			return json(block);
		});
		on("GET", "/tr3data\\.php", (ex, p, q, b) -> json(serverData()));
		on("GET", "/tr3serverdiagnos\\.php", (ex, p, q, b) -> {
			DiagnosticMsg msg = new DiagnosticMsg();
			msg.setDown(false);
			msg.setMsg("No known server problem");
			return json(msg);
		});
		on("POST", "/tr3user\\.php", (ex, p, q, b) -> json(register(null, 0).id));
		on("POST", "/clientcode\\.php", (ex, p, q, b) -> {
			clientCodes.add(gson.fromJson(str(b), ClientCode.class));
			return json("ok");
		});

		// Capacity
		on("GET", "/capacity", (ex, p, q, b) -> {
			Capacity capacity = new Capacity();
			capacity.setMaxMaps(MAX_MAPS);
			return json(capacity);
		});

		// Users
		on("POST", "/user/register", (ex, p, q, b) -> {
			User sent = gson.fromJson(str(b), User.class);
			Account a = register(sent.getRegisteredDevice(), sent.getGameVersion());
			return json(toUser(a, true));
		});
		on("PUT", "/user/login", (ex, p, q, b) -> {
			Account a = auth(ex);
			if (a == null) return unauthorized();
			LoginData data = gson.fromJson(str(b), LoginData.class);
			if (data != null) {
				a.device = data.getRegisteredDevice();
				a.gameVersion = data.getGameVersion();
			}
			return json(toUser(a, false));
		});
		on("PUT", "/user", (ex, p, q, b) -> {
			Account a = auth(ex);
			if (a == null) return unauthorized();
			User sent = gson.fromJson(str(b), User.class);
			if (sent.getObjectId() != a.id) return text(403, "Not your account");
			String name = sent.getName() == null ? "" : sent.getName().trim();
			if (name.isEmpty() || name.contains(":")) return text(400, "Invalid name");
			Account holder = findByName(name);
			if (holder != null && holder != a) return text(409, "Name taken");
			if (!name.equals(a.name)) {
				a.formerNames.add(a.name);
				a.name = name;
			}
			return ok();
		});
		on("PUT", "/user/account", (ex, p, q, b) -> {
			Account a = auth(ex);
			if (a == null) return unauthorized();
			AccountInfo info = gson.fromJson(str(b), AccountInfo.class);
			if (info.isEnable() && (info.getPassword() == null || info.getPassword().isEmpty())) return text(400, "Empty password");
			a.passwordable = info.isEnable();
			a.password = info.isEnable() ? info.getPassword() : null;
			return ok();
		});
		on("PUT", "/user/notifications", (ex, p, q, b) -> {
			Account a = auth(ex);
			if (a == null) return unauthorized();
			JsonObject msg = gson.fromJson(str(b), JsonObject.class);
			a.token = msg.has("token") ? msg.get("token").getAsString() : null;
			a.language = msg.has("language") ? msg.get("language").getAsString() : null;
			return ok();
		});
		on("GET", "/user/notifications", (ex, p, q, b) -> {
			Account a = auth(ex);
			if (a == null) return unauthorized();
			List<Notification> list = new ArrayList<>(a.notifications);
			Collections.reverse(list);
			return json(page(list, q));
		});
		on("POST", "/user/notifications/read", (ex, p, q, b) -> {
			Account a = auth(ex);
			if (a == null) return unauthorized();
			NotificationUpdateMeta meta = gson.fromJson(str(b), NotificationUpdateMeta.class);
			if (meta.getNotifications() != null) {
				for (Notification read : meta.getNotifications()) {
					for (Notification n : a.notifications) {
						if (n.getObjectId() == read.getObjectId() && n.getReadAt() == 0) {
							n.setReadAt(System.currentTimeMillis());
						}
					}
				}
			}
			return ok();
		});
		on("GET", "/user/info/(\\d+)", (ex, p, q, b) -> {
			Account a = auth(ex);
			if (a == null) return unauthorized();
			Account other = accounts.get(Long.parseLong(p.group(1)));
			if (other == null) return text(404, "No such user");
			return json(toOtherUser(a, other));
		});
		on("GET", "/user/search/?", (ex, p, q, b) -> {
			Account a = auth(ex);
			if (a == null) return unauthorized();
			String query = q.getOrDefault("query", "").toLowerCase();
			List<OtherUser> found = new ArrayList<>();
			for (Account other : accounts.values()) {
				if (other.name.toLowerCase().contains(query)) found.add(toOtherUser(a, other));
			}
			return json(page(found, q));
		});
		on("PUT", "/user/follow/(\\d+)/(true|false)", (ex, p, q, b) -> {
			Account a = auth(ex);
			if (a == null) return unauthorized();
			return toggle(a, "follows", a.following, p);
		});
		on("PUT", "/user/mute/(\\d+)/(true|false)", (ex, p, q, b) -> {
			Account a = auth(ex);
			if (a == null) return unauthorized();
			return toggle(a, "mutes", a.muted, p);
		});
		on("POST", "/user/report/(\\d+)", (ex, p, q, b) -> report(ex, "user", p, b));

		// Maps, public
		on("GET", "/map/public/(\\d+)", (ex, p, q, b) -> {
			MapRecord m = maps.get(Long.parseLong(p.group(1)));
			if (m == null || m.file == null) return text(404, "No such map");
			return new Reply(200, m.file, "application/octet-stream");
		});
		on("GET", "/map/public/(\\d+)/thumb", (ex, p, q, b) -> {
			MapRecord m = maps.get(Long.parseLong(p.group(1)));
			if (m == null || m.thumb == null) return text(404, "No thumbnail");
			return new Reply(200, m.thumb, "image/png");
		});
		on("GET", "/map/public/(\\d+)/meta", (ex, p, q, b) -> {
			MapRecord m = maps.get(Long.parseLong(p.group(1)));
			if (m == null) return text(404, "No such map");
			return json(meta(m));
		});
		on("GET", "/map/public/user/(\\d+)", (ex, p, q, b) -> {
			long author = Long.parseLong(p.group(1));
			List<BrowseMapData> list = new ArrayList<>();
			for (MapRecord m : newestFirst()) {
				if (m.meta.getAuthor() == author && fits(m, q, null)) list.add(meta(m));
			}
			return json(page(list, q));
		});

		// Maps, private
		on("GET", "/map/private/top/(-?\\d+)/(day|week|month|alltime)", (ex, p, q, b) -> {
			if (auth(ex) == null) return unauthorized();
			int group = Integer.parseInt(p.group(1));
			String span = p.group(2);
			long length = span.equals("day") ? DAY : span.equals("week") ? 7 * DAY : span.equals("month") ? 30 * DAY : 0;
			long end = System.currentTimeMillis() + Integer.parseInt(q.getOrDefault("offset", "0")) * length;
			List<MapRecord> list = new ArrayList<>();
			for (MapRecord m : newestFirst()) {
				if (fits(m, q, group) && (length == 0 || (m.meta.getCreated() > end - length && m.meta.getCreated() <= end))) list.add(m);
			}
			list.sort(Comparator.comparingInt((MapRecord m) -> votes(m, 1) - votes(m, -1)).reversed());
			return json(page(metas(list), q));
		});
		on("GET", "/map/private/top/(-?\\d+)/search", (ex, p, q, b) -> {
			if (auth(ex) == null) return unauthorized();
			String query = q.getOrDefault("query", "").toLowerCase();
			List<MapRecord> list = new ArrayList<>();
			for (MapRecord m : newestFirst()) {
				String text = (m.meta.getName() + " " + m.meta.getDesc() + " " + authorName(m)).toLowerCase();
				if (fits(m, q, Integer.parseInt(p.group(1))) && text.contains(query)) list.add(m);
			}
			return json(page(metas(list), q));
		});
		on("GET", "/map/private/random/(-?\\d+)", (ex, p, q, b) -> {
			if (auth(ex) == null) return unauthorized();
			List<MapRecord> list = new ArrayList<>();
			for (MapRecord m : maps.values()) {
				if (fits(m, q, Integer.parseInt(p.group(1)))) list.add(m);
			}
			Collections.shuffle(list, new Random(Long.parseLong(q.getOrDefault("seed", "0"))));
			return json(page(metas(list), q));
		});
		on("GET", "/map/private/favorites/(-?\\d+)", (ex, p, q, b) -> {
			Account a = auth(ex);
			if (a == null) return unauthorized();
			List<MapRecord> list = new ArrayList<>();
			for (MapRecord m : newestFirst()) {
				if (m.favorites.contains(a.id) && fits(m, q, Integer.parseInt(p.group(1)))) list.add(m);
			}
			return json(page(metas(list), q));
		});
		on("GET", "/map/private/new/(-?\\d+)", (ex, p, q, b) -> {
			if (auth(ex) == null) return unauthorized();
			List<MapRecord> list = new ArrayList<>();
			for (MapRecord m : newestFirst()) {
				if (fits(m, q, Integer.parseInt(p.group(1)))) list.add(m);
			}
			return json(page(metas(list), q));
		});
		on("GET", "/map/private/(-?\\d+)/(-?\\d+)/information", (ex, p, q, b) -> {
			Account a = auth(ex);
			if (a == null) return unauthorized();
			MapRecord m = maps.get(Long.parseLong(p.group(1)));
			if (m == null) return text(404, "No such map");
			return json(scoreInfo(m, a, !p.group(2).equals("-1")));
		});
		on("PUT", "/map/private/(\\d+)/favorite/(true|false)", (ex, p, q, b) -> {
			Account a = auth(ex);
			if (a == null) return unauthorized();
			MapRecord m = maps.get(Long.parseLong(p.group(1)));
			if (m == null) return text(404, "No such map");
			if (Boolean.parseBoolean(p.group(2))) m.favorites.add(a.id); else m.favorites.remove(a.id);
			return ok();
		});
		on("PUT", "/map/private/(\\d+)/vote/(true|false)", (ex, p, q, b) -> {
			Account a = auth(ex);
			if (a == null) return unauthorized();
			MapRecord m = maps.get(Long.parseLong(p.group(1)));
			if (m == null) return text(404, "No such map");
			m.votes.put(a.id, Boolean.parseBoolean(p.group(2)) ? 1 : -1);
			return ok();
		});
		on("POST", "/map/private/report/(\\d+)", (ex, p, q, b) -> report(ex, "map", p, b));
		on("POST", "/map/private/new/meta", (ex, p, q, b) -> {
			Account a = auth(ex);
			if (a == null) return unauthorized();
			if (countMaps(a) >= MAX_MAPS) return text(403, "Map limit reached");
			MapRecord m = new MapRecord();
			m.meta = new BrowseMapData();
			m.meta.setObjectId(nextId++);
			m.meta.setAuthor(a.id);
			m.meta.setCreated(System.currentTimeMillis());
			m.meta.setUpdated(m.meta.getCreated());
			m.meta.setRandomSeed(new Random().nextInt(Integer.MAX_VALUE));
			copyUpload(m, b);
			maps.put(m.meta.getObjectId(), m);
			return json(m.meta.getObjectId());
		});
		on("PUT", "/map/private/(\\d+)/meta", (ex, p, q, b) -> {
			Account a = auth(ex);
			if (a == null) return unauthorized();
			MapRecord m = maps.get(Long.parseLong(p.group(1)));
			if (m == null) return text(404, "No such map");
			if (m.meta.getAuthor() != a.id) return text(403, "Not your map");
			copyUpload(m, b);
			return ok();
		});
		on("PUT", "/map/private/(\\d+)/file/(\\w+)", (ex, p, q, b) -> {
			Account a = auth(ex);
			if (a == null) return unauthorized();
			MapRecord m = maps.get(Long.parseLong(p.group(1)));
			if (m == null) return text(404, "No such map");
			if (m.meta.getAuthor() != a.id) return text(403, "Not your map");
			boolean first = m.file == null;
			m.file = b;
			m.meta.setMapVersion(m.meta.getMapVersion() + 1);
			m.meta.setUpdated(System.currentTimeMillis());
			if (first) {
				for (Account follower : accounts.values()) {
					if (follower.following.contains(a.id)) notify(follower, a, m, Notification.MESSAGE_TYPE_FOLLOWING_AUTHOR_NEW_MAP);
				}
			} else {
				for (long fan : m.favorites) {
					notify(accounts.get(fan), a, m, Notification.MESSAGE_TYPE_FAVORITE_MAP_UPDATED);
				}
			}
			return ok();
		});
		on("PUT", "/map/private/(\\d+)/thumb", (ex, p, q, b) -> {
			Account a = auth(ex);
			if (a == null) return unauthorized();
			MapRecord m = maps.get(Long.parseLong(p.group(1)));
			if (m == null) return text(404, "No such map");
			if (m.meta.getAuthor() != a.id) return text(403, "Not your map");
			m.thumb = b;
			return ok();
		});
		on("DELETE", "/map/private/(\\d+)", (ex, p, q, b) -> {
			Account a = auth(ex);
			if (a == null) return unauthorized();
			MapRecord m = maps.get(Long.parseLong(p.group(1)));
			if (m == null) return text(404, "No such map");
			if (m.meta.getAuthor() != a.id) return text(403, "Not your map");
			maps.remove(m.meta.getObjectId());
			return ok();
		});

		// Comments
		on("GET", "/comment/private/(\\d+)", (ex, p, q, b) -> {
			if (auth(ex) == null) return unauthorized();
			MapRecord m = maps.get(Long.parseLong(p.group(1)));
			if (m == null) return text(404, "No such map");
			// No "before", or -1, asks for the newest page.
			long before = Long.parseLong(q.getOrDefault("before", "-1"));
			if (before <= 0) before = Long.MAX_VALUE;
			int limit = Integer.parseInt(q.getOrDefault("limit", "20"));
			List<Comment> list = new ArrayList<>();
			for (int i = m.comments.size() - 1; i >= 0 && list.size() < limit; i--) {
				if (m.comments.get(i).getObjectId() < before) list.add(m.comments.get(i));
			}
			return json(list);
		});
		on("POST", "/comment/private/(\\d+)", (ex, p, q, b) -> {
			Account a = auth(ex);
			if (a == null) return unauthorized();
			MapRecord m = maps.get(Long.parseLong(p.group(1)));
			if (m == null) return text(404, "No such map");
			CommentData data = gson.fromJson(str(b), CommentData.class);
			if (data.getContent() == null || data.getContent().trim().isEmpty()) return text(400, "Empty comment");
			Comment c = new Comment();
			c.setObjectId(nextId++);
			c.setDatePosted(System.currentTimeMillis());
			c.setUser(a.id);
			c.setUsername(a.name);
			c.setMap(m.meta.getObjectId());
			c.setComment(data.getContent());
			c.setRtl(data.isRtl());
			Account replyTo = data.getReplyToUserId() == null ? null : accounts.get(data.getReplyToUserId());
			if (replyTo != null) {
				c.setReplyToUserId(replyTo.id);
				c.setReplyUsername(replyTo.name);
			}
			m.comments.add(c);
			notify(accounts.get(m.meta.getAuthor()), a, m, Notification.MESSAGE_TYPE_NEW_COMMENT);
			if (replyTo != null && replyTo.id != m.meta.getAuthor()) {
				notify(replyTo, a, m, Notification.MESSAGE_TYPE_COMMENT_REPLY);
			}
			return json(c);
		});
		on("DELETE", "/comment/private/(\\d+)", (ex, p, q, b) -> {
			Account a = auth(ex);
			if (a == null) return unauthorized();
			long id = Long.parseLong(p.group(1));
			for (MapRecord m : maps.values()) {
				for (Comment c : m.comments) {
					if (c.getObjectId() == id) {
						if (c.getUser() != a.id && m.meta.getAuthor() != a.id) return text(403, "Not your comment");
						m.comments.remove(c);
						return ok();
					}
				}
			}
			return text(404, "No such comment");
		});
		on("POST", "/comment/private/report/(\\d+)", (ex, p, q, b) -> report(ex, "comment", p, b));

		// High scores
		on("GET", "/highscore/public/(-?\\d+)", (ex, p, q, b) -> {
			MapRecord m = maps.get(Long.parseLong(p.group(1)));
			if (m == null) return text(404, "No such map");
			return json(top(m, Integer.parseInt(q.getOrDefault("count", String.valueOf(TOP_COUNT)))));
		});
		on("GET", "/highscore/public/(-?\\d+)/(\\d+)", (ex, p, q, b) -> {
			MapRecord m = maps.get(Long.parseLong(p.group(1)));
			ServerHighscore score = m == null ? null : ranked(m).get(Long.parseLong(p.group(2)));
			if (score == null) return text(404, "No score");
			return json(score);
		});
		on("PUT", "/highscore/private/(-?\\d+)", (ex, p, q, b) -> {
			Account a = auth(ex);
			if (a == null) return unauthorized();
			MapRecord m = maps.get(Long.parseLong(p.group(1)));
			if (m == null) {
				// Scores of the built-in maps are kept under their id as well.
				m = new MapRecord();
				m.meta = new BrowseMapData();
				m.meta.setObjectId(Long.parseLong(p.group(1)));
				maps.put(m.meta.getObjectId(), m);
			}
			HighscoreUploadData data = gson.fromJson(str(b), HighscoreUploadData.class);
			ServerHighscore old = m.scores.get(a.id);
			if (old == null || data.getScore() > old.getScore()) {
				ServerHighscore score = new ServerHighscore();
				score.setMapId(m.meta.getObjectId());
				score.setUserId(a.id);
				score.setUsername(a.name);
				score.setScore(data.getScore());
				score.setMapVersion(data.getMapVersion());
				score.setDataMade(System.currentTimeMillis());
				m.scores.put(a.id, score);
			}
			return json(scoreInfo(m, a, true));
		});
	}

	// ---------------------------------------------------------------------------------------------
	// Accounts

	private Account register(String device, int gameVersion) {
		Account a = new Account();
		a.id = nextId++;
		a.name = "Player" + a.id;
		a.key = UUID.randomUUID().toString().replace("-", "");
		a.device = device;
		a.gameVersion = gameVersion;
		a.registered = System.currentTimeMillis();
		accounts.put(a.id, a);
		return a;
	}

	/** The account named by the Authorization header, or null when it is missing or wrong. */
	private Account auth(HttpExchange ex) {
		String header = ex.getRequestHeaders().getFirst("Authorization");
		if (header == null) {
			return null;
		}
		int at = header.lastIndexOf(':');
		String name = header.substring(0, Math.max(at, 0));
		String secret = header.substring(at + 1);
		for (Account a : accounts.values()) {
			if (secret.equals(a.key)) {
				return a;
			}
			if (a.passwordable && secret.equals(a.password) && (name.equals(a.name) || a.formerNames.contains(name))) {
				return a;
			}
		}
		return null;
	}

	private Account findByName(String name) {
		for (Account a : accounts.values()) {
			if (a.name.equalsIgnoreCase(name)) {
				return a;
			}
		}
		return null;
	}

	private User toUser(Account a, boolean withKey) {
		User u = new User();
		u.setObjectId(a.id);
		u.setName(a.name);
		u.setPasswordable(a.passwordable);
		u.setGameVersion(a.gameVersion);
		u.setRegistered(a.registered);
		u.setRegisteredDevice(a.device);
		u.setKey(withKey ? a.key : null);
		u.setMaps(countMaps(a));
		u.setNotifications(unread(a));
		return u;
	}

	private OtherUser toOtherUser(Account asking, Account other) {
		OtherUser u = new OtherUser();
		u.setObjectId(other.id);
		u.setName(other.name);
		u.setNotifications(asking == other ? unread(other) : 0);
		int followers = 0;
		for (Account a : accounts.values()) {
			if (a.following.contains(other.id)) followers++;
		}
		u.setFollowers(followers);
		u.setFollowing(asking.following.contains(other.id));
		u.setMuted(asking.muted.contains(other.id));
		return u;
	}

	private int unread(Account a) {
		int count = 0;
		for (Notification n : a.notifications) {
			if (n.getReadAt() == 0) count++;
		}
		return count;
	}

	private int countMaps(Account a) {
		int count = 0;
		for (MapRecord m : maps.values()) {
			if (m.meta.getAuthor() == a.id) count++;
		}
		return count;
	}

	/** Follow or mute (what) of another user by a; the server's log line tells of it. */
	private Reply toggle(Account a, String what, Set<Long> set, Matcher p) {
		long id = Long.parseLong(p.group(1));
		if (!accounts.containsKey(id)) return text(404, "No such user");
		if (Boolean.parseBoolean(p.group(2))) set.add(id); else set.remove(id);
		System.out.println("server: " + a.name + (Boolean.parseBoolean(p.group(2)) ? " " : " no longer ") + what + " " + accounts.get(id).name);
		return ok();
	}

	private Reply report(HttpExchange ex, String what, Matcher p, byte[] body) {
		Account a = auth(ex);
		if (a == null) return unauthorized();
		ReportPayload payload = gson.fromJson(str(body), ReportPayload.class);
		reports.add(what + " " + p.group(1) + " by " + a.id + ": " + payload.getReason());
		System.out.println("server: report of " + reports.get(reports.size() - 1));
		return ok();
	}

	/** Adds a notification for to about from's action on map, unless to is from or has muted from. */
	private void notify(Account to, Account from, MapRecord m, int type) {
		if (to == null || to == from || to.muted.contains(from.id)) {
			return;
		}
		Notification n = new Notification(nextId++);
		n.setCreatedAt(System.currentTimeMillis());
		n.setMessageType(type);
		n.setOtherUserId(from.id);
		n.setOtherUserName(from.name);
		n.setMapId(m.meta.getObjectId());
		n.setMapName(m.meta.getName());
		switch (type) {
			case Notification.MESSAGE_TYPE_NEW_COMMENT:
				n.setResolvedTitle("New comment");
				n.setResolvedBody(from.name + " commented on your map " + m.meta.getName());
				break;
			case Notification.MESSAGE_TYPE_COMMENT_REPLY:
				n.setResolvedTitle("New reply");
				n.setResolvedBody(from.name + " replied to you on " + m.meta.getName());
				break;
			case Notification.MESSAGE_TYPE_FAVORITE_MAP_UPDATED:
				n.setResolvedTitle("Map updated");
				n.setResolvedBody(from.name + " updated your favourite map " + m.meta.getName());
				break;
			default:
				n.setResolvedTitle("New map");
				n.setResolvedBody(from.name + " published a new map: " + m.meta.getName());
				break;
		}
		to.notifications.add(n);
	}

	// ---------------------------------------------------------------------------------------------
	// Maps and scores

	private void copyUpload(MapRecord m, byte[] body) {
		// The upload's fields (name, desc, gameVersion, gameModeGroup, targetScore) carry the same
		// names in BrowseMapData.
		BrowseMapData sent = gson.fromJson(str(body), BrowseMapData.class);
		m.meta.setName(sent.getName());
		m.meta.setDesc(sent.getDesc());
		m.meta.setGameVersion(sent.getGameVersion());
		m.meta.setGameModeGroup(sent.getGameModeGroup());
		m.meta.setTargetScore(sent.getTargetScore());
	}

	private List<MapRecord> newestFirst() {
		List<MapRecord> list = new ArrayList<>(maps.values());
		Collections.reverse(list);
		return list;
	}

	/** A published map (one with a file) of the group, if given, and no newer than maxversion. */
	private boolean fits(MapRecord m, Map<String, String> q, Integer group) {
		if (m.file == null || (group != null && m.meta.getGameModeGroup() != group)) {
			return false;
		}
		return !q.containsKey("maxversion") || m.meta.getGameVersion() <= Integer.parseInt(q.get("maxversion"));
	}

	private int votes(MapRecord m, int which) {
		int count = 0;
		for (int vote : m.votes.values()) {
			if (vote == which) count++;
		}
		return count;
	}

	private String authorName(MapRecord m) {
		Account author = accounts.get(m.meta.getAuthor());
		return author == null ? null : author.name;
	}

	private BrowseMapData meta(MapRecord m) {
		m.meta.setAuthorName(authorName(m));
		m.meta.setVotesUp(votes(m, 1));
		m.meta.setVotesDown(votes(m, -1));
		m.meta.setFavorites(m.favorites.size());
		List<ServerHighscore> best = top(m, 1);
		m.meta.setHighScore(best.isEmpty() ? 0 : best.get(0).getScore());
		m.meta.setHighScoreUser(best.isEmpty() ? 0 : best.get(0).getUserId());
		return m.meta;
	}

	private List<BrowseMapData> metas(List<MapRecord> list) {
		List<BrowseMapData> out = new ArrayList<>();
		for (MapRecord m : list) out.add(meta(m));
		return out;
	}

	/** Scores by user, each with its rank (row, from 1) and its holder's current name. */
	private Map<Long, ServerHighscore> ranked(MapRecord m) {
		List<ServerHighscore> list = new ArrayList<>(m.scores.values());
		list.sort(Comparator.comparingInt(ServerHighscore::getScore).reversed().thenComparingLong(ServerHighscore::getDataMade));
		Map<Long, ServerHighscore> out = new LinkedHashMap<>();
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setRow(i + 1);
			Account holder = accounts.get(list.get(i).getUserId());
			if (holder != null) list.get(i).setUsername(holder.name);
			out.put(list.get(i).getUserId(), list.get(i));
		}
		return out;
	}

	private List<ServerHighscore> top(MapRecord m, int count) {
		List<ServerHighscore> list = new ArrayList<>(ranked(m).values());
		return new ArrayList<>(list.subList(0, Math.min(count, list.size())));
	}

	private MapScoreInfo scoreInfo(MapRecord m, Account a, boolean withScores) {
		MapScoreInfo info = new MapScoreInfo();
		if (withScores) {
			info.setTop(top(m, TOP_COUNT));
			info.setMine(ranked(m).get(a.id));
		}
		info.setVote(m.votes.getOrDefault(a.id, 0));
		info.setFav(m.favorites.contains(a.id));
		return info;
	}

	private JsonObject serverData() {
		// Field names of rest/model/ServerData; that class has no setters for most of them.
		JsonObject data = new JsonObject();
		data.addProperty("adUnit1", "ca-app-pub-0000000000000000/0000000000");
		data.addProperty("fallbackAdUnit1", "ca-app-pub-0000000000000000/0000000000");
		data.addProperty("interUnit1V101", "ca-app-pub-0000000000000000/0000000000");
		data.addProperty("platform0chance", 1f);
		data.addProperty("maxAdFailures", 10);
		data.addProperty("interInitialTime", 120000L);
		data.addProperty("interTime", 180000L);
		data.addProperty("disclaimerVersion", 0);
		data.addProperty("gameVersion", gameVersion);
		data.addProperty("serverDown", false);
		return data;
	}

	// ---------------------------------------------------------------------------------------------
	// Plumbing

	/** The page'th block of result items (the client's "result" and "page" query values). */
	private <T> List<T> page(List<T> list, Map<String, String> q) {
		int size = Integer.parseInt(q.getOrDefault("result", "20"));
		int from = Math.min(list.size(), size * Integer.parseInt(q.getOrDefault("page", "0")));
		return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
	}

	private Reply json(Object value) {
		return new Reply(200, gson.toJson(value).getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
	}

	private Reply ok() {
		return new Reply(200, null, null);
	}

	private Reply unauthorized() {
		return text(401, "Unauthorized");
	}

	private Reply text(int status, String message) {
		return new Reply(status, message.getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
	}

	private static String str(byte[] body) {
		return new String(body, StandardCharsets.UTF_8);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> query = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return query;
	}
}
