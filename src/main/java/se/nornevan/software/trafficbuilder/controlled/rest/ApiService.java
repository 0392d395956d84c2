/*
 * Lazily builds one shared holder of Retrofit service proxies for two back ends: a website
 * endpoint bound to WebServer, and a REST endpoint bound to the user, map, comment, highscore and
 * capacity handlers. The constructor sets up the website side first and then the REST side. Each
 * side goes through createOkClient, which makes an OkHttp client that orders IPv4 addresses first
 * and, when given a class-path PKCS12 file, takes its trust managers from that store. getHandler
 * then binds each handler interface to its base URL. The singleton also carries app-wide state
 * that outside code sets: server capacity, server data, ad config and an internet-available flag.
 */
package se.nornevan.software.trafficbuilder.controlled.rest;

import com.squareup.okhttp.Dns;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.OkClient;

import app.core.AdConfig;

import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.controlled.rest.model.Capacity;
import se.nornevan.software.trafficbuilder.controlled.rest.model.ServerData;

import app.session.Session;

public class ApiService {

	/**
	 * Both URLs are fixed once, when the class initialises, from the value of
	 * GameSettings.isDemoMode at that moment; in demo mode the website and REST endpoints are the
	 * same local address.
	 */
	public static final String WEB_LOCATION = GameSettings.isDemoMode ? "https://localhost:8443/BackEnd/rest" : "https://service.example";
	public static final String REST_LOCATION = GameSettings.isDemoMode ?
			"https://localhost:8443/BackEnd/rest"
			: "https://tl3.service.example:443/TL3BackEnd/rest";

	/**
	 * Created on the first getInstance call and cleared by dispose.
	 */
	private static ApiService sInstance;

	private OkHttpClient httpClient;
	private WebServer mWebServer;
	private UserHandler mUserHandler;
	private CapacityHandler mCapacityHandler;
	private MapHandler mMapHandler;
	private HighscoreHandler mHighscoreHandler;
	private CommentHandler mCommentHandler;
	private Capacity mServerCapacity;
	private ServerData mServerData;
	/**
	 * Starts false and changes only through setInternetAvailable; RestHelp reads it before sending
	 * the notification token.
	 */
	private boolean mInternetAvailable = false;
	private AdConfig mAdsData;

	public AdConfig getAdsData() {
		return mAdsData;
	}

	public void setAdsData(AdConfig mAdsData) {
		this.mAdsData = mAdsData;
	}

	private ApiService() {
		initWebsiteConnection(WEB_LOCATION);
		initRestConnection(REST_LOCATION);
	}

	/**
	 * Callers pass a class-path resource name or null. Any exception from loading the store or
	 * setting up TLS propagates, and both callers then fall back to a default client.
	 */
	private OkHttpClient createOkClient(String certFile) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
		OkHttpClient client = new OkHttpClient();
		// Prefer IPv4 addresses over other addresses
		client.setDns(new Dns() {
			@Override
			public List<InetAddress> lookup(String hostname) throws UnknownHostException {
				List<InetAddress> addresses = Dns.SYSTEM.lookup(hostname);
				// Each IPv4 address is inserted at the front and every other address is appended.
				// A lookup of [v6, v4a, v4b] becomes [v4b, v4a, v6], so the IPv4 entries come
				// first in reverse order and the rest keep their order.
				List<InetAddress> addresses1 = new ArrayList<>();
				for(InetAddress a : addresses) {
					if(a instanceof Inet4Address) {
						addresses1.add(0,a);
					} else {
						addresses1.add(a);
					}
				}
				return addresses1;
			}
		});

		TrustManager[] trustManagers = null;
		if (certFile != null) {
			// Host names are not checked for the bundled server certificate
			client.setHostnameVerifier(new HostnameVerifier() {
				@Override
				public boolean verify(String hostname, SSLSession session) {
					return true;
				}
			});
			// Set up what certificate(s) to trust
			TrustManagerFactory trustModFactory = TrustManagerFactory.getInstance(
					TrustManagerFactory.getDefaultAlgorithm());
			// Import your self-signed cert into a keyStore.
			KeyStore myKeyStore = loadTrustStore(certFile);
			// The factory's trust managers accept server chains anchored in the certificates held
			// by this store.
			trustModFactory.init(myKeyStore);
			trustManagers = trustModFactory.getTrustManagers();
		}
		// Without a certificate file the system's default trust managers are used

		SSLContext sslContext = SSLContext.getInstance("TLS");
		// Passing null key managers and a null SecureRandom leaves those to the JSSE defaults.
		sslContext.init(null, trustManagers, null);
		SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
		client.setSslSocketFactory(sslSocketFactory);
		return client;
	}

	/**
	 * Builds a Retrofit 1 RestAdapter for url and returns a proxy that implements handlerType. A
	 * null clientType keeps Retrofit's default client, but every caller here passes one.
	 */
	private <T> T getHandler(Client clientType, Class<T> handlerType, String url) {
		RestAdapter.Builder builder = new RestAdapter.Builder()
				.setEndpoint(url);
		if (clientType != null) {
			builder.setClient(clientType);
		}
		return builder.build().create(handlerType);
	}

	/**
	 * Creating the instance runs both init methods, so the first call builds every client. After
	 * dispose, the next call builds a fresh instance with new clients.
	 */
	public static ApiService getInstance() {
		if (sInstance == null) {
			sInstance = new ApiService();
		}
		return sInstance;
	}

	/**
	 * Makes two separate OkHttp clients from the same certificate file: one is wrapped in OkClient
	 * for the five REST handlers, and httpClient is returned by getHttpClient. Each falls back to
	 * a default client on its own, so the two can end up with different TLS setups.
	 */
	private void initRestConnection(String url) {
		System.out.println("Connecting to "+url);
		OkClient okClient;
		try {
			okClient = new OkClient(createOkClient("servercert.p12"));
		} catch(Exception e) {
			e.printStackTrace();
			okClient = new OkClient();
		}

		try {
			httpClient = createOkClient("servercert.p12");
		} catch(Exception e) {
			e.printStackTrace();
			httpClient = new OkHttpClient();
		}
		// All five handlers share one OkClient and the same base URL.
		mCapacityHandler = getHandler(okClient, CapacityHandler.class, url);
		mMapHandler = getHandler(okClient, MapHandler.class, url);
		mUserHandler = getHandler(okClient, UserHandler.class, url);
		mCommentHandler = getHandler(okClient, CommentHandler.class, url);
		mHighscoreHandler = getHandler(okClient, HighscoreHandler.class, url);
	}

	private void initWebsiteConnection(String url) {
		OkClient okClient;
		try {
			// Outside demo mode no certificate file is passed, so the website client keeps
			// OkHttp's default trust and hostname checks. In demo mode it uses the same bundled
			// file as the REST side.
			okClient = new OkClient(createOkClient(GameSettings.isDemoMode ? "servercert.p12" : null));
		} catch(Exception e) {
			e.printStackTrace();
			okClient = new OkClient();
		}
		mWebServer = getHandler(okClient, WebServer.class, url);
	}

	/**
	 * The stream is closed by try-with-resources. If the resource is missing the stream is null,
	 * and KeyStore.load treats a null stream as a request for an empty store.
	 */
	private KeyStore loadTrustStore(final String filename) throws IOException, KeyStoreException, NoSuchAlgorithmException, java.security.cert.CertificateException {
		// Load the bundled trust store from the class path
		try (InputStream keyStoreStream = this.getClass().getClassLoader().getResourceAsStream(filename)) {

			KeyStore keyStore = KeyStore.getInstance("pkcs12");
			final char[] pass = "uaflajkg".toCharArray();
			keyStore.load(keyStoreStream, pass);
			return keyStore;
		}
	}

	/**
	 * Only drops the static reference: the old instance and its clients stay usable by anyone
	 * still holding them, and the next getInstance rebuilds everything.
	 */
	public void dispose() {
		sInstance = null;
	}

	/**
	 * Expects the session to have a current account; RestHelp sends this value as the
	 * Authorization header.
	 */
	public String getAuthentication() {
		return Session.getInstance().getCurrentAccount().getAuth();
	}

	public CapacityHandler getCapacityHandler() {
		return mCapacityHandler;
	}

	public CommentHandler getCommentHandler() {
		return mCommentHandler;
	}

	public WebServer getDataServer() {
		return mWebServer;
	}

	public HighscoreHandler getHighscoreHandler() {
		return mHighscoreHandler;
	}

	public OkHttpClient getHttpClient() {
		return httpClient;
	}

	public MapHandler getMapHandler() {
		return mMapHandler;
	}

	public Capacity getServerCapacity() {
		return mServerCapacity;
	}

	public ServerData getServerData() {
		return mServerData;
	}

	public UserHandler getUserHandler() {
		return mUserHandler;
	}

	public boolean isInternetAvailable() {
		return mInternetAvailable;
	}

	public void setInternetAvailable(boolean mInternetAvailable) {
		this.mInternetAvailable = mInternetAvailable;
	}

	public void setServerCapacity(Capacity mServerCapacity) {
		this.mServerCapacity = mServerCapacity;
	}

	/**
	 * Sets the value that getServerData returns.
	 */
	public void setServerInfo(ServerData mServerData) {
		this.mServerData = mServerData;
	}
}
