/*
 * Hosts the libGDX traffic game inside an Android activity and gives it a Platform implementation
 * that reaches Android services: dialogs, toasts, browser and mail intents, a Firebase messaging
 * token, and Mobile Ads banners and interstitials. Startup begins an asynchronous UMP consent
 * check. Only after storeConsent sets consentDone can startAdsInit move adState from NO through
 * UNDER_PROCESS to YES. After that, tryLoadAds places a banner at the bottom right of rootLayout
 * whenever gameActive is false. Failed loads and layout changes are retried through
 * postDelayedOnMain, which parks callbacks in pendingActions while the activity is paused so
 * onResume can replay them. Interstitials are preloaded into interstitialAd and shown from
 * setupAds no earlier than nextAdTime.
 */
package se.nornevan.software.trafficbuilder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import locale.LocaleWrapper;

import app.core.AdCompletion;
import app.core.AdConfig;
import app.core.ErrorReporter;
import app.core.Platform;

import app.game.TrafficGame;

import browse.MapEntry;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.utils.Base64Coder;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.internal.util.v_2;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.messaging.FirebaseMessaging;

import eagle.simple.sdks.bridge.flcj.Main;

import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.session.Session;

import norverix.Strings;

public class AndroidLauncher extends AndroidApplication {

	/**
	 * View returned by initializeForView; it is the first child of rootLayout, so the banner is
	 * drawn over it.
	 */
	private View gameView;
	private TrafficGame gameCore;
	private RelativeLayout rootLayout;
	private AdView bannerView;
	private AdConfig adConfig;
	/**
	 * Created while the activity is constructed, so it is bound to the main looper; every UI and
	 * ad step that may start on another thread is posted here.
	 */
	private Handler handler = new Handler();
	/**
	 * Epoch milliseconds before which setupAds skips the interstitial; stays null until scheduleAd
	 * first runs.
	 */
	private Long nextAdTime;
	/**
	 * Banner platform index. tryLoadAds only loads a banner for 0, and getBannerHeight knows
	 * heights for 0 and 2.
	 */
	private int adPlatform = 0;
	/**
	 * setupAds accepts only 0 here and otherwise just completes.
	 */
	private int interstitialPlatform = 0;
	/**
	 * Chooses which request field stores the freshly built banner request; both branches build the
	 * request the same way.
	 */
	private boolean useFirstBannerSlot = false;
	/**
	 * Banner load failures counted since the last platform switch; reset to 0 once it reaches the
	 * configured maximum.
	 */
	private int failedAttempts = 0;
	/**
	 * True between hideBanner and showBanner; while true no banner is loaded and getReservedHeight
	 * reports 0.
	 */
	private boolean gameActive = false;
	private AdRequest bannerRequest, fallbackRequest;
	/**
	 * Set on the main thread by storeConsent; startAdsInit does nothing until it is true.
	 */
	private boolean consentDone = false;
	private AdState adState = AdState.NO;
	/**
	 * Mirrors onPause/onResume and decides whether delayed actions run now or wait in
	 * pendingActions.
	 */
	private boolean paused = false;
	private long adTimestamp = -1L;
	/**
	 * Runnables deferred while paused. Each access is synchronized on the list itself.
	 */
	private final List pendingActions = new ArrayList<>();
	private ConsentInformation consentInformation;
	private ErrorReporter platformHost;
	/**
	 * Map request taken from the launch intent; getAdSdk hands it out once and then clears it.
	 */
	private MapEntry pendingRequest;
	private InterstitialAd interstitialAd;
	/**
	 * Completion for the interstitial currently on screen; it runs once when the ad is dismissed
	 * or fails to show, and is then cleared.
	 */
	private AdCompletion interstitialCallback;
	/**
	 * Set after a configuration change and cleared by removeBannerAd; checkLayoutAndLoad keeps
	 * polling only while this is true.
	 */
	private boolean layoutPending = false;
	private static final String LOG_TAG = "TrafficBuilder";

	/**
	 * Goes through postDelayedOnMain, so if the activity is paused the 2 second check waits until
	 * resume.
	 */
	private void scheduleLayoutCheck() {
		postDelayedOnMain(this::checkLayoutAndLoad, 2000);
	}

	/**
	 * When the stored consent flag is false, the AdMob extras carry "npa"="1", which requests
	 * non-personalized ads. Each call builds a new request from the current flag.
	 */
	private AdRequest buildAdRequest() {
		Bundle extras = new Bundle();
		if (!GameSettings.getInstance().getAdConsent()) {
			extras.putString("npa", "1");
		}

		return (new com.google.android.gms.ads.AdRequest.Builder())
				.addNetworkExtrasBundle(AdMobAdapter.class, extras)
				.build();
	}

	/**
	 * Pixel height the game must keep free for a banner. Platform 0 uses the adaptive size,
	 * platform 2 uses a resource dimension, and any other value reserves nothing.
	 */
	private int getBannerHeight(int platform) {
		if (platform == 0) return getBannerSize().getHeightInPixels(getContext());
		if (platform == 2) return getResources().getDimensionPixelSize(R.dimen.banner_height);
		return 0;
	}

	/**
	 * Below Android 11 this returns SMART_BANNER. Otherwise the width comes from rootLayout, or
	 * from the window bounds before the first layout, and is converted to dp. For example, 1080 px
	 * at density 2.75 gives 392 dp for the anchored adaptive size.
	 */
	private AdSize getBannerSize() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return AdSize.SMART_BANNER;

		WindowMetrics metrics = getWindowManager().getCurrentWindowMetrics();
		Rect bounds = metrics.getBounds();
		float adWidthPixels = this.rootLayout.getWidth();
		if (adWidthPixels == 0f) adWidthPixels = bounds.width();
		float density = getResources().getDisplayMetrics().density;
		int adWidth = (int) (adWidthPixels / density);
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}

	/**
	 * Runs at most once per NO state and only after consent. adState becomes UNDER_PROCESS before
	 * posting, so calls arriving in between return at once.
	 */
	private void startAdsInit() {
		if (this.adState != AdState.NO) return;
		if (!consentDone) return;

		this.adState = AdState.UNDER_PROCESS;
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// When GameSettings.isAdFree is set, the hashed device id is registered as a
					// test device before initialization.
					if (GameSettings.isAdFree) {
						RequestConfiguration config = (new RequestConfiguration.Builder())
								.setTestDeviceIds(Arrays.asList(getHashedDeviceId()))
								.build();

						MobileAds.setRequestConfiguration(config);
					}

					MobileAds.initialize(AndroidLauncher.this,
						new OnInitializationCompleteListener() {
							@Override
							public void onInitializationComplete(InitializationStatus initializationStatus) {
								// Preloads an interstitial, marks ads ready, and then retries the
								// banner that loadBannerAd skipped while initialization was
								// pending.
								loadInterstitialAd();
								adState = AdState.YES;
								tryLoadAds();
							}
						});
				} catch (Throwable ex) {}
			}
		});
	}

	/**
	 * Waits until rootLayout has finished relayout, so getBannerSize reads the new width before a
	 * banner and interstitial are requested again.
	 */
	private void checkLayoutAndLoad() {
		if (!layoutPending) return;

		if (!this.rootLayout.isLayoutRequested() && !this.rootLayout.isInLayout()) {
			tryLoadAds();
			reloadInterstitialAd();
		} else {
			scheduleLayoutCheck();
		}
	}

	/**
	 * Reads the string extras "type" and "mapId", plus an optional "notificationId" that defaults
	 * to -1. A missing or non-numeric type or mapId makes the parse throw NumberFormatException.
	 */
	private MapEntry parseLaunchRequest(Bundle extras) {
		int type = Integer.parseInt(extras.getString("type"));
		long mapId = Long.parseLong(extras.getString("mapId"));
		long notId = Long.parseLong(extras.getString("notificationId", "-1"));
		MapEntry entry = new MapEntry(type, mapId, notId);

		return entry;
	}

	/**
	 * With or without an error, consent is marked done without writing a choice (storeIt false),
	 * so ads use the consent flag already stored.
	 */
	private void onConsentFormDone(FormError formError) {
		if (formError != null) {
			System.out.println("Consent error update: " + formError.getErrorCode() + ", " + formError.getMessage());
		}

		storeConsent(false, false);
	}

	/**
	 * UMP shows the form only when it is required; the callback fires in both cases, and that is
	 * what unblocks ad initialization.
	 */
	private void showConsentForm() {
		UserMessagingPlatform.loadAndShowConsentFormIfRequired(this,
				formError -> {
					onConsentFormDone(formError);
				});
	}

	/**
	 * A failed consent update still unblocks ads, so a network failure here does not stop banners.
	 */
	private void onConsentUpdateFailed(FormError formError) {
		System.out.println("Consent error update: " + formError.getErrorCode() + ", " + formError.getMessage());

		storeConsent(false, false);
	}

	/**
	 * Does nothing while an ad is held or no interstitial unit is configured. A new load starts
	 * after each dismissal, and a retry follows 30 s after a load or show failure.
	 */
	private void loadInterstitialAd() {
		if (interstitialAd != null) return;
		AdRequest adRequest = buildAdRequest();
		if (adConfig == null || adConfig.getInterUnit() == null || adConfig.getInterUnit().trim().length() <= 0) return;

		logIfDebug("Starting to load Interstitial ad");
		InterstitialAd.load(this, adConfig.getInterUnit(), adRequest, new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(InterstitialAd ad) {
				logIfDebug("Interstitial ad waiting to be shown");
				interstitialAd = ad;

				// Once shown, the field is cleared so setupAds cannot show the same ad twice.
				// Dismissal runs the pending completion and loads the next ad; a show failure runs
				// the completion and retries later.
				interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
					public void onAdDismissedFullScreenContent() {
						if (interstitialCallback != null) {
							interstitialCallback.onComplete();
							interstitialCallback = null;
						}

						loadInterstitialAd();
					}

					@Override
					public void onAdFailedToShowFullScreenContent(AdError adError) {
						logIfDebug("Load interstitial ad failed: " + adError.getCode() + ", " + adError.getMessage());
						if (interstitialCallback != null) {
							interstitialCallback.onComplete();
							interstitialCallback = null;
						}
						armInterstitialTimeout();
					}

					@Override
					public void onAdShowedFullScreenContent() {
						interstitialAd = null;
					}
				});
			}

			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				logIfDebug("Failed to load inter ad " + loadAdError.getCode() + " - " + loadAdError.getMessage());
				armInterstitialTimeout();
			}
		});
	}

	/**
	 * The privacy options form is posted to the main handler, and any form error it returns is
	 * ignored.
	 */
	private void openPrivacyOptionsForm() {
		try {
			new URL("http://games.example/tr3policy.html");
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}

		this.handler.post(new Runnable() {
			@Override
			public void run() {
				UserMessagingPlatform.showPrivacyOptionsForm(AndroidLauncher.this, formError -> {});
			}
		});
	}

	/**
	 * Clears the held ad, then retries the load after 30 s; the retry is deferred if the activity
	 * is paused then.
	 */
	private void armInterstitialTimeout() {
		interstitialAd = null;

		postDelayedOnMain(new Runnable() {
			@Override
			public void run() {
				loadInterstitialAd();
			}
		}, 30000);
	}

	/**
	 * Drops any preloaded ad so the next one is requested for the current configuration.
	 */
	private void reloadInterstitialAd() {
		interstitialAd = null;
		loadInterstitialAd();
	}

	/**
	 * Returns the upper-case MD5 hex of Settings.Secure.ANDROID_ID, the format used when
	 * registering test devices for ads and consent debugging.
	 */
	public final String getHashedDeviceId() {
		String serial = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		String androidId = md5Hex(serial).toUpperCase();
		if (GameSettings.isAdFree) androidId = "B3EEABB8EE11C2BE770B684D95219ECB"; //fixed test device id
		return androidId;
	}

	/**
	 * Masks each digest byte to 0..255 and left-pads it to two hex digits, so byte 0x0A becomes
	 * "0a" and byte -1 becomes "ff", giving 32 characters. The text is encoded with the platform
	 * default charset. Returns "" if MD5 is unavailable.
	 */
	public static final String md5Hex(String message) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(message.getBytes());
			byte[] digest = md.digest();
			StringBuffer result = new StringBuffer();

			for (int i = 0; i < digest.length; i++) {
				String hex = Integer.toHexString(0xFF & digest[i]);

				while (hex.length() < 2) {
					hex = "0" + hex;
				}

				result.append(hex);
			}

			return result.toString();
		} catch (NoSuchAlgorithmException nsae) {
			nsae.printStackTrace();
			return "";
		}
	}

	/**
	 * When the delay expires on the main handler, the action runs at once if the activity is
	 * active; otherwise it is queued for onResume to post.
	 */
	private void postDelayedOnMain(Runnable action, long delay) {
		handler.postDelayed(new Runnable() {
			public void run() {
				if (paused) {
					synchronized (pendingActions) {
						pendingActions.add(action);
					}
				} else {
					action.run();
				}
			}
		}, delay);
	}

	/**
	 * Clearing layoutPending first also ends any checkLayoutAndLoad polling. Once the banner is
	 * gone, further calls change nothing else.
	 */
	private void removeBannerAd() {
		layoutPending = false;

		if (this.bannerView != null && this.rootLayout != null) {
			this.rootLayout.removeView(this.bannerView);
			this.bannerView.destroy();
			this.bannerView = null;
		}
	}

	@Override protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		LocaleWrapper.wrap(this);
	}

	/**
	 * Ad diagnostics are shown as toasts only when GameSettings.isAdFree is set.
	 */
	private void logIfDebug(String message) {
		if (!GameSettings.isAdFree) return;
		postToast(message);
	}

	private void postToast(String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				System.out.println("Showing toast: " + message);
				Toast.makeText(AndroidLauncher.this, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * The consent value is written only when storeIt is true; both callers here pass false. The
	 * cached requests are cleared so the next banner is built with the current consent flag.
	 */
	private void storeConsent(boolean hasConsent, boolean storeIt) {
		if (GameSettings.isAdFree) postToast("Storing consent: has consent?=" + hasConsent + ", store it?=" + storeIt);

		handler.post(new Runnable() {
			@Override
			public void run() {
				consentDone = true;
				if (storeIt) GameSettings.getInstance().setAdConsent(hasConsent);
				bannerRequest = null;
				fallbackRequest = null;
				tryLoadAds();
			}
		});
	}

	/**
	 * lastBackPressTime starts at 0, so the first press always reaches gameCore.postStageAction.
	 */
	@Override public void onBackPressed() {
		//ignore presses within 250 ms of the previous one
		long time = System.currentTimeMillis();
		if ((time - lastBackPressTime) > 250) {
			lastBackPressTime = time;
			gameCore.postStageAction();
		}
	}
	private long lastBackPressTime = 0L;

	/**
	 * The adaptive banner size depends on the current width, so the banner is removed and rebuilt
	 * only after the new layout settles.
	 */
	@Override public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		removeBannerAd();
		layoutPending = true;
		this.rootLayout.requestLayout();
		scheduleLayoutCheck();
	}

	/**
	 * setContentView(activity_main) is later replaced by rootLayout at the end of this method. The
	 * consent request runs asynchronously while the game view is being built.
	 */
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		Main.doLoad(this);
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			v_2.a(getWindow().getAttributes(), 2);
		}

		setContentView(R.layout.activity_main);

		try {
			ProviderInstaller.installIfNeeded(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Every consent request is tagged as under the age of consent.
		ConsentRequestParameters.Builder builder = new ConsentRequestParameters.Builder();
		builder.setTagForUnderAgeOfConsent(true);

		// When isAdFree is set, the EEA debug geography is forced and stored consent is reset on
		// each launch, so the form appears every time.
		if (GameSettings.isAdFree) {
			ConsentDebugSettings debugSettings = (new ConsentDebugSettings.Builder(this))
				.addTestDeviceHashedId(getHashedDeviceId())
				.setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
				.build();

			builder.setConsentDebugSettings(debugSettings);
		}

		consentInformation = UserMessagingPlatform.getConsentInformation(this);

		if (GameSettings.isAdFree) consentInformation.reset();

		consentInformation.requestConsentInfoUpdate(this, builder.build(),
			() -> showConsentForm(),
			formError -> onConsentUpdateFailed(formError)
		);

		// Requests 4-bit red, green and blue channels, no alpha, minimal depth and stencil
		// buffers, and no multisampling, with motion sensors off and up to 8 simultaneous sounds.
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useAccelerometer = false;
		config.useCompass = false;
		config.numSamples = 0;
		config.maxSimultaneousSounds = 8;
		config.r = 4;
		config.g = 4;
		config.b = 4;
		config.a = 0;
		config.depth = 1;
		config.stencil = 1;

		// A launch intent carrying a "type" extra becomes the one-shot pendingRequest that the
		// game later fetches through getAdSdk.
		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("type")) {
			pendingRequest = parseLaunchRequest(getIntent().getExtras());
		}

		Platform platform = new Platform() {
			// Returns the pending launch request and clears it, so only the first call sees it.
			public MapEntry getAdSdk() {
				MapEntry request = pendingRequest;
				pendingRequest = null;
				return request;
			}

			// gameActive is set immediately so any tryLoadAds call returns; the view removal
			// itself is posted to the main thread.
			@Override public void hideBanner() {
				gameActive = true;
				handler.post(new Runnable() {
					public void run() {
						removeBannerAd();
					}
				});
				if (gameCore != null) gameCore.flushStage();
			}

			@Override public void showTextInput(
					final Input.TextInputListener listener,
					final String title, final String text,
					final String hint, final int maxLength) {
				showInputDialog(listener, title, text, hint, maxLength, true, false);
			}

			@Override public void showMessage(String message) {
				AndroidLauncher.this.postToast(message);
			}

			@Override public void hideKeyboard() {
				View view = getCurrentFocus();
				if (view != null) {  
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}

			// Clearing gameActive before posting tryLoadAds lets the banner load again.
			@Override public void showBanner() {
				gameActive = false;
				handler.post(new Runnable() {
					public void run() {
						tryLoadAds();
					}
				});
				if (gameCore != null) gameCore.flushStage();
			}

			public String getPlatformName() {
				return getDeviceIdSafe();
			}

			// The completion always runs exactly once: right away when the timer has not expired,
			// from the full-screen callback when an ad is shown, and otherwise at the end.
			// nextAdTime moves forward only when an ad is actually shown, for example to now plus
			// 120000 ms if getInterTime is 120000.
			@Override public void setupAds(final AdConfig config, final AdCompletion completion) {
				if (nextAdTime != null && nextAdTime > System.currentTimeMillis()) {
					logIfDebug("Interstitial not ready for about " + ((nextAdTime - System.currentTimeMillis()) / 1000) + " seconds");
					completion.onComplete();
					return;
				}

				logIfDebug("Time to show interstitial");
				if (interstitialPlatform == 0) {
					if (config.getInterUnit() == null || config.getInterUnit().trim().length() == 0) {
						logIfDebug("No interstitial due to no unit code");
					} else {
						if (adState == AdState.NO) {
							logIfDebug("Admob no initialized");
							startAdsInit();
						} else if (adState != AdState.YES || interstitialAd == null) {
							logIfDebug("Interstitial not ready");
						} else {
							nextAdTime = System.currentTimeMillis() + config.getInterTime();
							interstitialCallback = completion;
							// The ad is captured in a local variable because
							// onAdShowedFullScreenContent clears the field.
							final InterstitialAd adToShow = interstitialAd;

							handler.post(new Runnable() {
								public void run() {
									adToShow.show(AndroidLauncher.this);
								}
							});
							return;
						}
					}
				} else {
					logIfDebug("Invalid ad platform " + interstitialPlatform);
				}

				completion.onComplete();
			}

			@Override public void openStore(String url) {
				try {
					Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(launchBrowser);
				} catch (Exception ex) {
					AndroidLauncher.this.postToast("Cannot find any web browser on your device!");
				}
			}

			// Delivers the FCM registration token, or null if the task failed.
			public void applyConfig(final Callback2 callback) {
				FirebaseMessaging.getInstance().getToken()
					.addOnCompleteListener(new OnCompleteListener() {
						public void onComplete(Task task) {
							if (!task.isSuccessful()) {
								callback.onCalled(null);
								return;
							}

							String token = (String) task.getResult();
							callback.onCalled(token);
						}
					});
			}

			// True only when UMP reports that a privacy options entry point is REQUIRED.
			@Override public boolean isNetworkAvailable() {
				return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
			}

			// Reports no reserved height while the game hides the banner, even if a banner has not
			// been removed yet.
			@Override public int getReservedHeight() {
				return gameActive ? 0 : getBannerHeight(adPlatform);
			}

			// The label is Base64 of the device id, the session id and the sum of their hash
			// codes; the sum wraps on int overflow. Newlines become <br>, and Html.fromHtml turns
			// the body back into plain text. Any exception, such as no app handling the mailto
			// intent, makes this return false.
			public boolean isInstalled(String message) {
				try {
					String id = getDeviceIdSafe();
					String sessionId = String.valueOf(Session.getInstance().getId());
					int uniqueCode = id.hashCode() + sessionId.hashCode();
					String label = Base64Coder.encodeString(id + ", " + sessionId + ", " + uniqueCode);
					String subject = "Intersection Controller - " + GameSettings.getBuildName() + " - Bug";
					message = "Id: " + label + "<br>" + message.replace("\n", "<br>");
					String htmlAsString = Html.fromHtml(message).toString();

					Intent intent = new Intent(Intent.ACTION_SENDTO);
					intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"bugs@games.example"});
					intent.putExtra(Intent.EXTRA_SUBJECT, subject);
					intent.putExtra(Intent.EXTRA_TEXT, htmlAsString);
					intent.setData(Uri.parse("mailto:")); // only email apps should handle this
					startActivity(intent);
					return true;
				} catch (Exception e) {
					return false;
				}
			}

			//GDPR
			public void refresh() {
				openPrivacyOptionsForm();
			}

			// Builds the dialog on the UI thread. Both submit and cancel results are posted to the
			// libGDX thread through Gdx.app.postRunnable, so the listener runs with the game.
			public void showInputDialog(
					final Input.TextInputListener listener,
					final String title, final String text,
					final String hint, final int maxLength,
					final boolean allowMultiline, final boolean isPassword) {

				runOnUiThread(new Runnable() {
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(AndroidLauncher.this);
						builder.setTitle(title);
						final EditText input = new EditText(AndroidLauncher.this);
						final Runnable dialogLogic = new Runnable() {
							public void run() {
								String value = input.getText().toString();
								// Truncates again to maxLength after the LengthFilter, then passes
								// the value through Strings.encrypt when Strings.isEncrypted is
								// true.
								if (value != null && maxLength > 0 && value.length() > maxLength) value = value.substring(0, maxLength);
								value = Strings.isEncrypted() ? Strings.encrypt(value) : value;
								listener.input(value);
							}
						};

						int inputType = InputType.TYPE_CLASS_TEXT;
						// Multiline dialogs add MULTI_LINE and LONG_MESSAGE; password dialogs use
						// VARIATION_PASSWORD instead of sentence capitalization.
						inputType |= allowMultiline ? InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE : 0;
						inputType |= isPassword ? InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
						input.setInputType(inputType);

						if (allowMultiline) {
							input.setMinLines(5);
							input.setMaxLines(5);
						} else {
							input.setMaxLines(1);
							input.setImeOptions(EditorInfo.IME_ACTION_DONE);
						}

						input.setText(text);
						// Preselects any existing text so typing replaces it.
						if (text != null && text.length() > 0)
							input.setSelection(0, text.length());

						input.setHint(hint);

						if (maxLength > 0) {
							InputFilter.LengthFilter filter1 = new InputFilter.LengthFilter(maxLength);
							InputFilter[] filters = new InputFilter[] {filter1};
							input.setFilters(filters);
						}

						if (isPassword) input.setTransformationMethod(PasswordTransformationMethod.getInstance());

						builder.setView(input);
						builder.setPositiveButton(Strings.getString("mm_ok"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Gdx.app.postRunnable(dialogLogic);
							}
						});

						// Cancelling triggers the OnCancelListener below, so Cancel and the back
						// key both report listener.canceled.
						builder.setNegativeButton(Strings.getString("mm_cancel"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});

						builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								Gdx.app.postRunnable(new Runnable() {
									@Override
									public void run() {
										listener.canceled();
									}
								});
							}
						});

						final AlertDialog dialog = builder.create();

						// In a single-line dialog, IME Done dismisses and submits. dismiss does
						// not trigger the cancel listener, so only the input is reported.
						if (!allowMultiline) {
							input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
								@Override
								public boolean onEditorAction(TextView v, int actionId, KeyEvent e) {
									if (actionId == EditorInfo.IME_ACTION_DONE) {
										dialog.dismiss();
										Gdx.app.postRunnable(dialogLogic);
										return true;
									}

									return false;
								}
							});
						}

						// Forces the soft keyboard to show as soon as the field gains focus.
						input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
							@Override public void onFocusChange(View view, boolean bool) {
								if (bool) dialog.getWindow().setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
								);
							}
						});

						dialog.show();
						input.requestFocus();
					}
				});
			}

			@Override
			public void openStorePage() {
				openStore(Strings.getString(GameSettings.storeSource.getDownloadUrlKey()));
			}

			@Override
			public void requestPasswordInput(Input.TextInputListener listener, String title, String text, String hint, int maxLength) {
				showInputDialog(listener, title, text, hint, maxLength, false, true);
			}

			@Override
			public void getTextInput(Input.TextInputListener listener, String title, String text, String hint, int maxLength) {
				showInputDialog(listener, title, text, hint, maxLength, false, false);
			}

			// Each call restarts the interstitial delay at now plus getInterInitialTime. Only the
			// first call, when adConfig was still null, starts an interstitial preload.
			@Override
			public void scheduleAd(int adPlatform, AdConfig config) {
				boolean firstLaunch = (adConfig == null);
				nextAdTime = System.currentTimeMillis() + config.getInterInitialTime();
				adConfig = config;
				AndroidLauncher.this.adPlatform = adPlatform;
				tryLoadAds();	
				if (firstLaunch) loadInterstitialAd();
			}

			@Override public void log(String message) {
				Log.i(LOG_TAG, message);
			}

			@Override public void logError(String message) {
				Log.e(LOG_TAG, message);
			}

			@Override public void report(String message) {
				Log.e(LOG_TAG, "Server error: " + message);
			}

			@Override public void exitApp() {
				AndroidLauncher.this.exit();
			}

			// The menu has asked once; the next back press exits.
			@Override public void showExitConfirm(String message) {
				AndroidLauncher.this.postToast(message);
			}
		};

		// The platform is registered with ErrorReporter after the game view exists. rootLayout
		// wraps gameView so the banner can be added on top later.
		gameCore = new TrafficGame(platform);
		gameView = initializeForView(gameCore, config);
		platformHost = ErrorReporter.getInstance();
		platformHost.setPlatform(platform);
		rootLayout = new RelativeLayout(this);
		rootLayout.addView(gameView);
		setContentView(rootLayout);		
	}

	/**
	 * In the NO state this starts initialization instead, and the init completion calls tryLoadAds
	 * again. During UNDER_PROCESS it waits. Otherwise any existing banner is replaced.
	 */
	private void loadBannerAd() {
		if (adState == AdState.NO) {
			startAdsInit();
			return;
		}

		if (adState == AdState.UNDER_PROCESS) return;

		removeBannerAd();

		AdRequest request;

		if (useFirstBannerSlot) {
			request = buildAdRequest();
			bannerRequest = request;
		} else {
			request = buildAdRequest();
			fallbackRequest = request;
		}

		// No banner is built until scheduleAd has supplied adConfig.
		if (request == null || this.adConfig == null) return;

		bannerView = new AdView(this);
		bannerView.setAdSize(getBannerSize());
		bannerView.setAdUnitId(this.adConfig.getAdUnit());
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT
		);

		// Anchors the banner to the bottom-right corner over the game view.
		adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rootLayout.addView(bannerView, adParams);

		bannerView.loadAd(request);

		bannerView.setAdListener(new AdListener() {
			// Each failure is counted on the main thread. When the count reaches getMaxAdFailures,
			// for example the third failure with a maximum of 3, the banner is removed, a platform
			// switch is attempted and the count resets. A retry is scheduled 30 s later either
			// way.
			@Override public void onAdFailedToLoad(LoadAdError error) {
				if (GameSettings.isAdFree) AndroidLauncher.this.postToast("Failed to load ad due to: " + error.getCode() + ", " + error.getMessage());
				handler.post(new Runnable() {
					public void run() {
						failedAttempts++;
						if (failedAttempts >= adConfig.getMaxAdFailures()) {
							if (GameSettings.isAdFree) AndroidLauncher.this.postToast("Switching ad network");
							removeBannerAd();
							chooseAdPlatform(adConfig.getPlatformFrom0());
							failedAttempts = 0;
						}

						scheduleAdRetryDelayed();
					}
				});
			}  

			// Setting the visibility to GONE and back to VISIBLE forces the banner to redraw.
			@Override public void onAdLoaded() {
				//toggle visibility to force a redraw
				bannerView.setVisibility(View.GONE);
				bannerView.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * The candidate is accepted only if its banner is no taller than the current one. For example,
	 * with the current platform at 150 px and a candidate at 0 px, the switch happens, and
	 * tryLoadAds then loads nothing because the platform is no longer 0.
	 */
	private void chooseAdPlatform(int platform) {
		if (getBannerHeight(adPlatform) >= getBannerHeight(platform))
			adPlatform = platform;
	}

	/**
	 * Turns any exception from reading the id into a readable "No id" text.
	 */
	private String getDeviceIdSafe() {
		try {
			return getHashedDeviceId();
		} catch (Exception ex) {
			return "No id = " + ex.getMessage();
		}
	}

	/**
	 * Does nothing while the game hides banners; only platform 0 leads to an actual load.
	 */
	private void tryLoadAds() {
		if (gameActive) return;

		if (GameSettings.isAdFree) postToast("Trying to load ads with platform " + adPlatform);

		if (adPlatform == 0) {
			loadBannerAd();
		}
	}

	/**
	 * Goes through postDelayedOnMain, so a retry that fires while paused waits for resume.
	 */
	private void scheduleAdRetryDelayed() {
		postDelayedOnMain(new Runnable() {
			public void run() {
				tryLoadAds();
			}
		}, 30000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;

		if (this.gameCore != null)
			this.gameCore.resume();

		if (this.bannerView != null)
			this.bannerView.resume();

		// Queued actions are posted, not run inline, so they execute after onResume returns; the
		// list is cleared under the same lock.
		synchronized (pendingActions) {
			for (int cnt = 0; cnt < pendingActions.size(); cnt++) {
				handler.post((Runnable)pendingActions.get(cnt));
			}

			pendingActions.clear();
		}
	}

	@Override
	protected void onPause() {
		// paused is set first, so delayed actions firing from now on are queued instead of run.
		paused = true;
		if (this.gameCore != null)
			this.gameCore.pause();

		if (this.bannerView != null)
			this.bannerView.pause();

		super.onPause();
	}

	/**
	 * Because the game is already running, the request goes to gameCore.setExitCallback instead of
	 * pendingRequest.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getExtras() != null && intent.getExtras().containsKey("type")) {
			MapEntry exitEntry = parseLaunchRequest(intent.getExtras());
			gameCore.setExitCallback(exitEntry);
		}
	}

	@Override
	protected void onDestroy() {
		// gameCore is cleared before dispose, so hideBanner and showBanner skip flushStage during
		// teardown.
		if (gameCore != null) {
			TrafficGame game = gameCore;
			gameCore = null;
			game.dispose();
		}

		removeBannerAd();
		super.onDestroy();
	}

	/**
	 * Mobile Ads initialization state: NO means not started, UNDER_PROCESS means started and
	 * waiting for completion, YES means initialized.
	 */
	private enum AdState {
		NO, UNDER_PROCESS, YES
	}
}
