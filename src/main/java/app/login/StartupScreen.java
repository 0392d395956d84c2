/*
 * Runs startup as a chain of asynchronous requests in which each callback starts the next step.
 * The chain relies on the status panel and confirm dialog fields, which onEnter must set before
 * any reply arrives. Server data is cached in GameSettings so a later start whose fetch fails can
 * reuse it. The device-block check runs beside the chain, not inside it. Login hands off to
 * LoginRunnable, while registration opens BackgroundMapScreen itself.
 */
package app.login;

import app.core.AdConfig;
import app.core.ErrorReporter;
import app.dialog.ConfirmDialog;
import app.dialog.MapItem;
import app.ingame.GameStage;
import app.screens.ErrorHandlingScreen;
import app.session.Session;
import app.status.StatusPanel;
import app.traffic.TrafficModel;
import com.badlogic.gdx.Gdx;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;
import se.nornevan.software.trafficbuilder.controlled.rest.model.Capacity;
import se.nornevan.software.trafficbuilder.controlled.rest.model.ClientCode;
import se.nornevan.software.trafficbuilder.controlled.rest.model.DeviceBlock;
import se.nornevan.software.trafficbuilder.controlled.rest.model.DiagnosticMsg;
import se.nornevan.software.trafficbuilder.controlled.rest.model.LoginData;
import se.nornevan.software.trafficbuilder.controlled.rest.model.ServerData;
import se.nornevan.software.trafficbuilder.controlled.rest.model.User;
import norverix.Strings;

/**
 * Startup flow: load server data, then show the server-down reason, the disclaimer or the capacity
 * load, then register or log in, then open BackgroundMapScreen. Every failed request ends at
 * fetchServerDownReason or showNetworkError, which show a retry.
 */
public class StartupScreen extends ErrorHandlingScreen {

	// Internal
	private final GameStage stage;
	private final MapItem game;
	/**
	 * Found lazily in onEnter and kept across re-entries. Every status update below assumes it is
	 * already set.
	 */
	private StatusPanel statusPanel;
	/**
	 * A confirm dialog reused to show the disclaimer text. Its listener is attached in onEnter and
	 * cleared in onLeave.
	 */
	private ConfirmDialog messageLabel;

	private final StatusPanel.StatusPanelListener statusListener = new StatusPanel.StatusPanelListener() {
		@Override
		public void onContinue() {
			// Continue on the status panel opens BackgroundMapScreen whichever step left the retry
			// message showing.
			open(BackgroundMapScreen.class);
		}
	};
	private final ConfirmDialog.ConfirmListener messageListener = new ConfirmDialog.ConfirmListener() {
		@Override
		public void onYes() {
			// Saving the server's version means onServerDataLoaded skips the disclaimer next time,
			// because it shows the disclaimer only when the server version is greater than the
			// stored one.
			GameSettings.getInstance().setDisclaimerVersion(ApiService.getInstance().getServerData().getDisclaimerVersion());
			game.panel().removeActor(messageLabel);
			loadCapacity();
		}

		@Override
		public void onNo() {
			game.panel().removeActor(messageLabel);
			// Declining ends the chain: no capacity, login or register request follows. The
			// internet is marked unavailable and the retry control stays visible.
			ApiService.getInstance().setInternetAvailable(false);
			statusPanel.setMessage(Strings.get("mm_disclaimer_resp"));
			statusPanel.setRetryVisible(true);
			statusPanel.setProgressVisible(false);
		}
	};

	/** Constructor */
	public StartupScreen(GameStage stage, MapItem game, TrafficModel trafficModel) {
		super(game, trafficModel);

		this.stage = stage;
		this.game = game;
	}

	/**
	 * The blocked flag is saved before the views are hidden. On the next start checkDeviceBlock
	 * therefore takes its stored-state branch and asks the server again.
	 */
	private void blockDevice(final String reason) {
	    // Set last known state
	    GameSettings.getInstance().getStore().putBoolean("blockeddevice", true);
	    GameSettings.getInstance().save();

		ErrorReporter.getInstance().getPlatform().showMessage("Blocked due to: "+ reason);
		this.stage.getSecondaryView().setVisible(false);
		this.stage.getIngameView().setVisible(false);
		this.stage.disableAutoHide();

	}

	private void checkDeviceBlock() {
		// Only when isTrucksVisible is set does this send the language code, platform name and
		// user id. The empty callback and the catch mean this report cannot change the block check
		// below.
		if (GameSettings.isTrucksVisible) {
			try {
				System.out.println("Client uses language " + Strings.getInstance().getLanguage().getCode());
				final ClientCode lang = new ClientCode();
				lang.setCode("lang" + Strings.getInstance().getLanguage().getCode());
				lang.setDeviceid(ErrorReporter.getInstance().getPlatform().getPlatformName());
				lang.setClientid(String.valueOf(Session.getInstance().getUserId()));
				ApiService.getInstance().getDataServer().sendCode(lang, new Callback<String>() {
					@Override
					public void success(String s, Response response) { }

					@Override
					public void failure(RetrofitError retrofitError) { }
				});
			} catch (Exception e) {
			}
		}



        final String deviceId = ErrorReporter.getInstance().getPlatform().getPlatformName();
        // Check if this device is in our previous-state which means it is blocked
        boolean blockedState = GameSettings.getInstance().getStore().getBoolean("blockeddevice", false);
        if (blockedState) {
            // Check with server if we are still blocked
            DeviceBlock deviceBlock = ApiService.getInstance().getDataServer().getIsBlockedDevice(deviceId);
            final String reason;
            if (deviceBlock == null) {
                reason = "Connection error";
            } else {
                // If block is no longer valid, delete block state
                if (!deviceBlock.getDeviceid().equals(deviceId)) {
                    unblockDevice();
                    return;
                }
                reason = deviceBlock.getMsg();
            }
            blockDevice(reason);
        } else {
            // With no stored block, the device is blocked only when the returned device id equals
            // this device's. Any other id, or a failed request, clears the stored flag.
            ApiService.getInstance().getDataServer().getIsBlockedDevice(deviceId, new Callback<DeviceBlock>() {
                @Override
                public void success(DeviceBlock blockedDevice, Response response) {
                    if (blockedDevice.getDeviceid().equals(deviceId)) {
                        blockDevice(blockedDevice.getMsg());
                    } else {
                        unblockDevice();
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    unblockDevice();
                }
            });
		}
	}

	/**
	 * The common end of a failed step. Success formats the server's message into the localized
	 * response text and shows retry; failure moves on to showNetworkError. It is package-private
	 * so MapMetaCallback can call it.
	 */
	void fetchServerDownReason() {
		ApiService.getInstance().getDataServer().getServerDownReason(new Callback<DiagnosticMsg>() {
			@Override
			public void success(DiagnosticMsg diagnosticMsg, Response response) {
				GameSettings.maybeDelay();
				statusPanel.setProgressVisible(false);
				statusPanel.setMessage(String.format(Strings.get("mm_network_resp"), diagnosticMsg.getMsg()));
				statusPanel.setRetryVisible(true);
			}

			@Override
			public void failure(RetrofitError retrofitError) {
			    // getResponse() is null when no HTTP reply arrived, so the status line can throw.
			    // The catch keeps a logging exception from skipping showNetworkError.
			    try {
                    System.out.println(">> " + "diagnosNetworkError" + " error msg: " + retrofitError.getLocalizedMessage());
                    System.out.println(">> " + "diagnosNetworkError" + " error status: " + retrofitError.getResponse().getStatus());
                } catch (Exception e) {}
				showNetworkError(retrofitError);
			}
		});
	}

	/**
	 * Only displays the text. The chain resumes from messageListener, whose onYes saves the
	 * version and loads capacity and whose onNo stops.
	 */
	private void showDisclaimer(final int disclaimerVersion, final String disclaimer) {
        messageLabel.setText(disclaimer);
        game.panel().addActor(messageLabel);
    }

	private void loginOrRegister() {
		// A new install registers and opens BackgroundMapScreen from that callback. Every other
		// install logs in and continues through LoginRunnable.
		if (Session.getInstance().isNewInstall()) {
			registerUser2();
		} else {
			loginUser2();
		}
	}

	/** Load the current capacity from server */
	private void loadCapacity() {
		// Capacity must load before login or registration starts. A failure here goes to
		// fetchServerDownReason without making either request.
		ApiService.getInstance().getCapacityHandler().getCapacity(new Callback<Capacity>() {
			@Override
			public void success(Capacity capacity, Response response) {
				GameSettings.maybeDelay();
				System.out.println("Capacity: " + capacity.getMaxMaps());
				ApiService.getInstance().setServerCapacity(capacity);
				loginOrRegister();
			}

			@Override
			public void failure(RetrofitError retrofitError) {
                try {
                    System.out.println(">> " + "getServerCapacity" + " error msg: " + retrofitError.getLocalizedMessage());
                    System.out.println(">> " + "getServerCapacity" + " error status: " + retrofitError.getResponse().getStatus());
                } catch (Exception e) {}

				fetchServerDownReason();
			}
		});
	}

	/** Load ad handling info from server */
	private void loadServerData() {
		ApiService.getInstance().getDataServer().getServerData(new Callback<ServerData>() {
			@Override
			public void success(ServerData serverData, Response response) {
				// The catch keeps an exception from onServerDataLoaded or the fallback path inside
				// this callback. It is only printed, so the panel keeps showing progress.
				try {
					GameSettings.maybeDelay();
                    // A null body is treated like a network failure and takes the same
                    // cached-or-default path.
                    if (serverData == null) {
                        useCachedOrDefault();
                    } else {
                        onServerDataLoaded(serverData);
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void failure(RetrofitError retrofitError) {
			    try {
                    System.out.println(">> " + "getServerInfo" + " error msg: " + retrofitError.getLocalizedMessage());
                    System.out.println(">> " + "getServerInfo" + " error status: " + retrofitError.getResponse().getStatus());
                } catch (Exception e) {}

                useCachedOrDefault();

			}

            // Cached data counts only if its first ad unit is non-blank. For example, "  " trims
            // to length 0 and sends the flow to fetchServerDownReason. onServerDataLoaded writes
            // this cache.
            private void useCachedOrDefault() {
                final ServerData cachedServerData = GameSettings.getInstance().getServerData();
                // Check if we have cached data that we can use
                if (
                        cachedServerData != null &&
                        cachedServerData.getAdUnit1() != null &&
                        cachedServerData.getAdUnit1().trim().length() > 0
                ) {
                    System.out.println("Trying to login using cached server data");
                    onServerDataLoaded(GameSettings.getInstance().getServerData());
                } else {
                    fetchServerDownReason();
					// With no usable server data, an ad is still scheduled on platform 0. It uses
					// the stored fallback unit if one was saved, otherwise the literal unit, each
					// with 10 as the AdConfig's second argument.
					if (GameSettings.getInstance().getFallbackAd().length() > 0) {
						ErrorReporter.getInstance().getPlatform().scheduleAd(0, new AdConfig(GameSettings.getInstance().getFallbackAd(), 10));
					} else {
						ErrorReporter.getInstance().getPlatform().scheduleAd(0, new AdConfig("ca-app-pub-0000000000000000/0000000000", 10));
					}
                }
            }
        });
	}

	private void onServerDataLoaded(ServerData serverData) {
		// Randomly choose ad platform
		double randomNumber = Math.random();
		int adPlatform = 0;
		// The chances are summed in order, and a draw not below the total leaves platform 0. With
		// chances 0.5, 0.3 and 0.2, a draw of 0.65 passes 0.5 but is below 0.8, giving platform 1.
		// With chances summing to 0.6, a draw of 0.9 stays 0.
		if (randomNumber < serverData.getPlatform0chance()) {
			adPlatform = 0;
		} else if (randomNumber < serverData.getPlatform0chance() + serverData.getPlatform1chance()) {
			adPlatform = 1;
		} else if (randomNumber < serverData.getPlatform0chance() + serverData.getPlatform1chance() + serverData.getPlatform2chance()) {
			adPlatform = 2;
		}

		System.out.println(
			"Default " + serverData.getAdUnit1() +
			" .. Version " + serverData.getGameVersion() +
			" .. Fallback " + serverData.getFallbackAdUnit1() +
			" .. MaxFail " + serverData.getMaxAdFailures() +
			" .. Applovin " + serverData.getApplovingUnit1()
		);

		// Set server info for ads
		AdConfig adConfig = new AdConfig(serverData);
		ApiService.getInstance().setServerInfo(serverData);
		ApiService.getInstance().setAdsData(adConfig);
		ErrorReporter.getInstance().getPlatform().scheduleAd(adPlatform, adConfig);

        // Caching the server data here is what lets useCachedOrDefault continue on a later start
        // when the server cannot be reached.
        GameSettings.getInstance().setFallbackAd(serverData.getFallbackAdUnit1());
        GameSettings.getInstance().setServerData(serverData);
        GameSettings.getInstance().save();

        // Check if disclaimer needs to be shown also
        if (serverData.isServerDown()) {
            fetchServerDownReason();
        } else if (serverData.getDisclaimerVersion() > GameSettings.getInstance().getDisclaimerVersion()) {
            showDisclaimer(serverData.getDisclaimerVersion(), serverData.getDisclaimer());
        } else {
            loadCapacity();
        }
	}

	/** If we are already registered we login the user */
	private void loginUser2() {
		// The same LoginData is reused for the retry in failure.
		final LoginData loginData = new LoginData();
		loginData.setRegisteredDevice(ErrorReporter.getInstance().getPlatform().getPlatformName());
		loginData.setGameVersion(GameSettings.getBuildNumber());

		// The first attempt uses ApiService's authentication. Only its failure triggers the retry,
		// and only the retry's failure reaches fetchServerDownReason.
		ApiService.getInstance().getUserHandler().loginUser(ApiService.getInstance().getAuthentication(), loginData, new Callback<User>() {
			@Override
			public void success(User user, Response response) {
				onLoginSuccess(user);
			}

			@Override
			public void failure(RetrofitError retrofitError) {
			    try {
                    System.out.println(">> " + "login" + " error msg: " + retrofitError.getLocalizedMessage());
                    System.out.println(">> " + "login" + " error status: " + retrofitError.getResponse().getStatus());
                } catch (Exception e) {}
				// Retry with the auth of the install's own account
				ApiService.getInstance().getUserHandler().loginUser(Session.getInstance().getDeviceAccount().getAuth(), loginData, new Callback<User>() {
					@Override
					public void success(User user, Response response) {
						onLoginSuccess(user);
					}

					@Override
					public void failure(RetrofitError retrofitError) {
					    System.out.println(">>>>>> Login failure :: " + retrofitError.getLocalizedMessage());
						fetchServerDownReason();
					}
				});
			}
		});
	}

	private void onLoginSuccess(User user) {
		// LoginRunnable runs on libGDX's render thread via postRunnable, and the rest of login
		// finishes there.
		Gdx.app.postRunnable(new LoginRunnable(this, user));
	}

	/**
	 * Besides the retry message, this marks the internet unavailable. error is null when onEnter
	 * calls it for the paywall, and then nothing is logged.
	 */
	private void showNetworkError(RetrofitError error) {
		statusPanel.setProgressVisible(false);
		statusPanel.setMessage(Strings.get("mm_network_start_err"));
		statusPanel.setRetryVisible(true);
		ApiService.getInstance().setInternetAvailable(false);
		if (error != null) {
			System.out.println(">>>>>>>> LOGIN NETWORK ERROR ::: " + error.getLocalizedMessage());
		}
		
	}

	/** If we need to register, set default parameters for user, register and store session */
	private void registerUser2() {
		User user = new User();

		user.setRegisteredDevice(ErrorReporter.getInstance().getPlatform().getPlatformName());
		user.setGameVersion(GameSettings.getBuildNumber());

		// Unlike login, success opens BackgroundMapScreen directly from this callback and skips
		// LoginRunnable's notification and map-entry steps.
		ApiService.getInstance().getUserHandler().registerUser(user, new Callback<User>() {
			@Override
			public void success(final User user, Response response) {
				GameSettings.maybeDelay();
				System.out.println("New user: " + user.getObjectId());
				Session.getInstance().setRegisteredUser(user);
				ApiService.getInstance().setInternetAvailable(true);
				open(BackgroundMapScreen.class);
			}

			@Override
			public void failure(RetrofitError retrofitError) {
			    try {
                    System.out.println(">> " + "registerUser" + " error msg: " + retrofitError.getLocalizedMessage());
                    System.out.println(">> " + "registerUser" + " error status: " + retrofitError.getResponse().getStatus());
                } catch (Exception e) {}
				fetchServerDownReason();
			}
		});
	}

	/**
	 * Clears and saves the stored flag, so the next start takes the asynchronous branch of
	 * checkDeviceBlock.
	 */
	private void unblockDevice() {
        GameSettings.getInstance().getStore().putBoolean("blockeddevice", false);
        GameSettings.getInstance().save();
    }

    @Override
    public boolean isStackable() {
		return false;
	}

	@Override
	public void onEnter(Object args) {
		// The panel and dialog are found once and cached. Their listeners are reattached on every
		// entry because onLeave clears them.
		if (statusPanel == null)
			statusPanel = (StatusPanel) game.panel().find(StatusPanel.class);

		game.panel().addActor(statusPanel);
		statusPanel.setListener(statusListener);

		if (messageLabel == null)
			messageLabel = (ConfirmDialog) game.panel().find(ConfirmDialog.class);
		messageLabel.setListener(messageListener);

		statusPanel.setProgressVisible(true);

		// Do not login or make any requests if paywall is visible!
		if (GameSettings.isPaywallShown) {
			showNetworkError(null);
		} else {
			// The device-block check starts right after the server-data request is sent and does
			// not wait for its reply.
			loadServerData();
			checkDeviceBlock();
		}
	}

	@Override
	public void onLeave() {
		// Only the status panel is removed here. The disclaimer dialog is removed by
		// messageListener when the user answers.
		game.panel().removeActor(statusPanel);
		statusPanel.setListener(null);
		messageLabel.setListener(null);
	}

	@Override
	public boolean closeChild(TransitionCallback callback) {
		return false;
	}

	@Override
	public boolean canLeave() {
		return false;
	}

}
