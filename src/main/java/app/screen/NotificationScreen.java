/*
 * Lists the user's notifications in pages of 12, reports viewed ones as read, and opens the map a
 * notification points to. loadPage fetches one page; on the render thread it shows the page with
 * previous and next flags and arms the read sync if any item is unread. update calls
 * syncReadNotifications every frame; every 0.8 seconds it collects unread items whose fade time
 * has reached GameSettings.spawnRateMax and sends them to the server. Clicking a notification
 * hides the list and fetches the map metadata, then opens MapMenuScreen or shows the newer-version
 * prompt or the error overlay. The page field tells canLeave whether a metadata load is pending
 * (2), a dialog is showing (3) or the screen may close.
 */
package app.screen;

import com.badlogic.gdx.Gdx;

import app.core.ErrorReporter;
import app.dialog.ConfirmDialog2;
import app.dialog.MapItem;
import app.dialog.QuestionDialog;
import app.ingame.GameStage;
import app.map.RemoteMapEntry;
import app.notifications.NotificationsPanel;
import app.screens.ErrorHandlingScreen;
import app.traffic.TrafficModel;
import norverix.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;
import se.nornevan.software.trafficbuilder.controlled.rest.model.BrowseMapData;
import se.nornevan.software.trafficbuilder.controlled.rest.model.Notification;
import se.nornevan.software.trafficbuilder.controlled.rest.model.NotificationUpdateMeta;

public class NotificationScreen extends ErrorHandlingScreen {
	private final GameStage router;
	private NotificationsPanel notificationList;
	private QuestionDialog overlay;
	private ConfirmDialog2 prompt;
	private int page = 1;

	/**
	 * Time gathered toward the next 0.8 second sync check; it grows only while the sync is armed
	 * and idle.
	 */
	private float elapsed = 0;
	/**
	 * syncing blocks a new read report while one is out, syncEnabled arms the sync when the last
	 * loaded page had unread items, and loading drops page requests that overlap.
	 */
	private boolean syncing = false, syncEnabled = false, loading = false;
	/**
	 * Index of the last page that loaded; prev and next step from it, and it starts at 0 to match
	 * loadPage(0).
	 */
	private int selectedIndex = 0;

	private final NotificationsPanel.NotificationsListener notificationListener = new NotificationsPanel.NotificationsListener() {
		@Override public void onAccountsClicked() {
			openFlag( LoginScreen.class, null, true );
		}

		@Override public void onNotificationsClicked() {
			openFlag( app.screen2.NotificationScreen.class, null, true );
		}

		@Override public void onPrevPage() {
			// Paging is relative to the last page that loaded, e.g. after page 2 loads, next
			// requests page 3. While a request is out, the click is ignored.
			loadPage( selectedIndex - 1 );
		}

		@Override public void onNextPage() {
			loadPage( selectedIndex + 1 );
		}

		@Override public void onNotificationClicked( Notification notification ) {
			// Page 2 makes canLeave refuse until the metadata reply sets page 1 or 3.
			page = 2;

			cache.panel().hide( notificationList );

			// Mark the selected map notification as read
			if( notification.getReadAt() == 0 ) {
				NotificationUpdateMeta meta = new NotificationUpdateMeta();
				meta.setNotifications( Arrays.asList( new Notification( notification.getObjectId() ) ) );

				ApiService.getInstance().getUserHandler().setReadNotifications(
					ApiService.getInstance().getAuthentication(),
					meta,
					new retrofit.Callback<Response>() {
						@Override public void success( Response response, Response response2 ) {

						}

						@Override public void failure( RetrofitError error ) {
							System.out.println( ">> " + error.getMessage() );
						}
					}
				);
			}

			ApiService.getInstance();

			// Load the map information in preparation of going into the menu
			ApiService.getInstance().getMapHandler().getMetaData(
				notification.getMapId(),
				new retrofit.Callback<BrowseMapData>() {
					@Override public void success( final BrowseMapData data, Response response ) {
						GameSettings.maybeDelay();

						Gdx.app.postRunnable( new Runnable() {
							@Override public void run() {
								// A map built with a newer game version than this build gets the
								// prompt; Yes in promptListener exits the app.
								if( data.getGameVersion() > GameSettings.getBuildNumber() ) {
									// The map was made with a newer game version
									prompt.setListener( promptListener );
									prompt.showQuestion( "NewerMap" );
									cache.panel().show( prompt );

									page = 3;
								}
								else {
									RemoteMapEntry entry = new RemoteMapEntry( data );
									openFlag( MapMenuScreen.class, entry, true );
									// Resetting page to 1 lets a later canLeave on this screen
									// behave normally.
									page = 1;
								}
							}
						} );
					}

					@Override public void failure( RetrofitError error ) {
						// The map could not be loaded, show an error
						Gdx.app.postRunnable( new Runnable() {
							@Override public void run() {
								overlay.setTexts( Strings.get( "err_error" ), Strings.get( "err_map_deleted" ), Strings.get( "qOk" ) );
								overlay.setCallback( overlayListener );
								cache.panel().show( overlay );

								// Page 3 makes the next canLeave close the overlay and show the
								// list again.
								page = 3;
							}
						} );
					}
				}
			);
		}
	};

	private final QuestionDialog.ConfirmCallback overlayListener = new QuestionDialog.ConfirmCallback() {
		@Override public void onConfirm() {
			// Confirming goes through canLeave's page 3 branch, which hides the dialog.
			canLeave();
		}
	};

	private final ConfirmDialog2.ConfirmListener promptListener = new ConfirmDialog2.ConfirmListener() {
		@Override public void onYesClicked() {
			ErrorReporter.getInstance().getPlatform().exitApp();
			canLeave();
		}

		@Override public void onNoClicked() {
			canLeave();
		}
	};

	public NotificationScreen( GameStage router, MapItem cache, TrafficModel model ) {
		super( cache, model );
		this.router = router;
	}

	private void loadPage( int index ) {
		// Only one page request runs at a time; a call made while waiting is dropped, not queued.
		if( loading ) {
			return;
		}

		loading = true;

		// The list shows its empty state until the reply arrives.
		notificationList.showEmptyState();

		// Requests 12 items for the page index in the bundle's locale; the first page is index 0.
		ApiService.getInstance().getUserHandler().getNotifications(
			ApiService.getInstance().getAuthentication(),
			12,
			index,
			Strings.getBundle().getLocale().getCode(),
			new retrofit.Callback<List<Notification>>() {
				@Override public void success( final List listResponse, Response response ) {
					GameSettings.maybeDelay();

					Gdx.app.postRunnable( new Runnable() {
						@Override public void run() {
							// Update the current view
							syncEnabled = false;

							// The sync is armed only if at least one item on the page is unread.
							for( int i = 0; i < listResponse.size(); i++ ) {
								Notification notification = (Notification) listResponse.get( i );

								if( notification.getReadAt() == 0 ) {
									syncEnabled = true;
								}
							}

							// selectedIndex changes only on success, so after a failure prev and
							// next still step from the last page that loaded.
							selectedIndex = index;
							loading = false;

							// Update the current notification view
							notificationList.showNotifications(
								listResponse,
								index > 0,
								listResponse.size() == 12
							);
						}
					} );
				}

				@Override public void failure( RetrofitError error ) {
					// Clearing loading lets paging be tried again; the list keeps its empty state.
					loading = false;
					System.out.println( ">> Aj aj" + error.getMessage() );
				}
			}
		);
	}

	private void syncReadNotifications( float delta ) {
		// Handle read notifications for this most recent page load
		if( !syncing && syncEnabled ) {
			elapsed += delta;

			// With frames of 0.1 s the batch is built on the eighth frame, when elapsed reaches
			// 0.8.
			if( elapsed >= 0.8f ) {
				elapsed = 0;

				List<Notification> read = new ArrayList<Notification>();

				for( int i = 0; i < notificationList.getItems().size(); i++ ) {
					NotificationsPanel.NotificationItem item = (NotificationsPanel.NotificationItem) notificationList.getItems().get( i );

					// An item counts once it is unread and its fade time has reached spawnRateMax.
					// Setting readAt to a nonzero value locally stops later passes from sending it
					// again.
					if( item.getNotification().getReadAt() == 0 && item.getFadeTime() >= GameSettings.spawnRateMax ) {
						read.add( item.getNotification() );
						item.getNotification().setReadAt( 10 );

						System.out.println( "Notification " + item.getNotification().getObjectId() + " can now be considered read" );
					}
				}

				// With nothing to report no request is made and the sync stays armed, so the check
				// repeats every 0.8 s.
				if( !read.isEmpty() ) {
					NotificationUpdateMeta meta = new NotificationUpdateMeta();
					meta.setNotifications( read );

					syncing = true;

					ApiService.getInstance().getUserHandler().setReadNotifications(
						ApiService.getInstance().getAuthentication(),
						meta,
						new retrofit.Callback<Response>() {
							@Override public void success( Response response, Response response2 ) {
								syncing = false;
							}

							@Override public void failure( RetrofitError error ) {
								System.out.println( ">>> " + error.getMessage() );
								Gdx.app.postRunnable( new Runnable() {
									@Override public void run() {
										// Setting readAt back to 0 lets these items qualify again
										// on a later pass, and the reset runs on the render thread
										// with update.
										for( Notification notification : read ) {
											notification.setReadAt( 0 );
										}
										syncing = false;
									}
								} );
							}
						}
					);
				}
			}
		}
	}

	@Override public void onEnter( Object model ) {
		if( notificationList == null ) {
			notificationList = (NotificationsPanel) cache.panel().get( NotificationsPanel.class );
		}

		if( overlay == null ) {
			overlay = (QuestionDialog) cache.panel().get( QuestionDialog.class );
		}

		if( prompt == null ) {
			prompt = (ConfirmDialog2) cache.panel().get( ConfirmDialog2.class );
		}

		notificationList.setListener( notificationListener );
		cache.panel().show( notificationList );

		// A page loads only when the model is the Boolean.TRUE instance; any other model keeps the
		// list as it was.
		if( model == Boolean.TRUE ) {
			loadPage( 0 );
		}
	}

	@Override public void onLeave() {
		cache.panel().hide( notificationList );

		// Detaching the listeners keeps dialog and list events from reaching this screen while it
		// is inactive.
		prompt.setListener( null );
		overlay.setCallback( null );
		notificationList.setListener( null );
	}

	@Override public void update( float delta ) {
		super.update( delta );

		// The read sync advances by the same frame delta after the base update.
		syncReadNotifications( delta );
	}

	@Override public boolean canLeave() {
		switch( page ) {
			case 2: {
				// Currently loading metadata for a map
				return false;
			}
			case 3: {
				// Either dialog may be the one showing, so both are hidden before the list comes
				// back.
				page = 1;

				cache.panel().hide( overlay );
				cache.panel().hide( prompt );
				cache.panel().show( notificationList );

				return false;
			}
			default: {
				return super.canLeave();
			}
		}
	}
}
