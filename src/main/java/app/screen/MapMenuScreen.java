/*
 * Shows one map, local or online, with its scores, votes, favorites and paged comments, and runs
 * the actions taken on it: voting, favoriting, commenting, reporting, deleting, downloading, and
 * replacing an online map with a local one. An integer state field records which panel is open.
 * The info panel, confirm dialog, report dialog and map list listeners change that state and swap
 * panels, and canLeave steps back one level at a time. Network calls use Retrofit callbacks, and
 * every panel change they cause is posted to the render thread with Gdx.app.postRunnable. onEnter
 * must run first; update then drives comment paging and thumbnail dispatch each frame.
 */
package app.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;

import app.core.ErrorReporter;
import app.dialog.ConfirmDialog2;
import app.dialog.MapItem;
import app.dialog.QuestionDialog;
import app.dialog.SignalBars;
import app.mapdetails.MapSelectPanel;
import app.mapfile.MapRepository;
import app.mapfile.MapStorage;
import app.map.LocalMapEntry;
import app.map.RemoteMapEntry;
import app.map.Vehicle;
import app.map.VehicleInstance;
import app.mapinfo.MapInfoPanel;
import app.traffic.GameMode;
import app.traffic.GameMode2;
import app.traffic.TrafficModel;
import app.screens.ErrorHandlingScreen;
import app.session.Session;
import app.util.NumberUtils;
import download.DownloadQueue;
import download.ImageDownloader;
import norverix.RsaEncryptor;
import norverix.Strings;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;
import se.nornevan.software.trafficbuilder.controlled.rest.model.Comment;
import se.nornevan.software.trafficbuilder.controlled.rest.model.CommentData;
import se.nornevan.software.trafficbuilder.controlled.rest.model.MapScoreInfo;
import se.nornevan.software.trafficbuilder.controlled.rest.model.ProgressTypedFile;
import se.nornevan.software.trafficbuilder.controlled.rest.model.ReportPayload;
import se.nornevan.software.trafficbuilder.controlled.rest.model.ServerHighscore;
import se.nornevan.software.trafficbuilder.controlled.rest.model.UploadMapData;

/**
 * Screen showing a single map with its scores, votes and comments, and the
 * actions that can be taken on it.
 */
public class MapMenuScreen extends ErrorHandlingScreen {
  // The currently selected item
  private Vehicle currentItem;

  // The map info panel
  private MapInfoPanel mapPanel;

  // The comment we selected for reply/report/removal
  private Comment selectedComment;

  // The local map selected to replace the online map
  private LocalMapEntry selectedMap;

  // Toolbar
  private SignalBars toolbar;

  // Confirmation dialog
  private ConfirmDialog2 actionMenu;

  // Report menu
  private QuestionDialog reportMenu;

  // What windows we have open
  private static final int PANEL_MAP_INFO = 1;
  /**
   * The state values are only compared for equality in the switches. onEnter sets PANEL_WAITING,
   * and applyMapScoreInfo later returns the screen to PANEL_MAP_INFO.
   */
  private int state = PANEL_MAP_INFO;
  private static final int PANEL_REMOVE = 7;
  private static final int PANEL_REMOVE_PROGRESS = 8;
  private static final int PANEL_REPLACE_MAPS = 9;
  private static final int PANEL_REPLACING = 10;
  private static final int PANEL_REPLACE_PROGRESS = 11;
  private static final int PANEL_REPORT = 12;
  private static final int PANEL_USER_MAPS_LOADING = 14;
  private static final int PANEL_WAITING = 15;
  private static final int PANEL_ASK_DELETE_COMMENT = 18;

  // Number of comments requested per page
  private static final int COMMENT_PAGE_SIZE = 14;

  // Maximum number of maps kept in the history
  private static final int MAX_HISTORY = 3;

  // Local maps that may replace the online map
  private final List foundMaps = new ArrayList();

  // Select map list
  private MapSelectPanel mapListMenu;

  // Map history
  private final Stack history2 = new Stack();

  // Panel map current image
  private Texture thumbnail;

  // We need a class that handles these events
  private final MapInfoPanel.MapInfoListener panelListener = new MapMenuActions(this);

  // Action management
  private final ConfirmDialog2.ConfirmListener actionMenuListener = new ConfirmDialog2.ConfirmListener() {

    @Override
    public void onYesClicked() {
      // Only three states start work on Yes; in any other state the click does nothing and the
      // dialog stays open.
      switch (state) {
        case PANEL_REMOVE:
          // Remove the current map
          state = PANEL_REMOVE_PROGRESS;
          // The dialog is swapped for the toolbar while the request runs. PANEL_REMOVE_PROGRESS
          // makes canLeave ignore back presses until the delete callback reopens the screen or
          // failOnRenderThread resets the state.
          cache.panel().hide(actionMenu);
          cache.panel().show(toolbar);
          // PANEL_REMOVE is only entered from the info panel's delete action, which acts on the
          // remote entry being shown.
          deleteMapOnServer((RemoteMapEntry) currentItem);
          break;
        case PANEL_REPLACING:
          state = PANEL_REPLACE_PROGRESS;
          cache.panel().hide(actionMenu);
          cache.panel().show(toolbar);
          // Starts the metadata, file and thumbnail chain, using the local map stored by
          // mapListListener.onReplace.
          updateMapMeta((RemoteMapEntry) currentItem, selectedMap);
          break;
        case PANEL_ASK_DELETE_COMMENT:
          // The delete request is sent without waiting. The comment is removed from the panel
          // right below, so the list changes whatever the server answers.
          ApiService.getInstance().getCommentHandler().deleteComment(ApiService.getInstance().getAuthentication(), selectedComment.getObjectId(), new Callback() {
            public void onDeleted(final Response obj, final Response response) {
            }

            @Override
            public void failure(final RetrofitError error) {
              // Failure is ignored
            }

            @Override
            public void success(Object o, Response response) {
              onDeleted((Response) o, response);
            }
          });

          // Remove from panel
          mapPanel.removeComment(selectedComment);
          // In PANEL_ASK_DELETE_COMMENT, canLeave hides the dialog, shows the map panel and
          // returns to PANEL_MAP_INFO.
          canLeave();

          break;
      }
    }

    // canLeave steps back from the current state. For example, PANEL_REPLACING returns to the map
    // list and PANEL_REMOVE returns to the info panel.
    @Override
    public void onNoClicked() {
      // Simply cancel
      canLeave();
    }
  };

  // Report menu actions
  private final QuestionDialog.ConfirmCallback reportMenuListener = new QuestionDialog.ConfirmCallback() {
    @Override
    public void onConfirm() {
      // Reached in PANEL_REPORT, where canLeave hides the report dialog and shows the info panel
      // again.
      canLeave();
    }
  };

  // Map list
  private final MapSelectPanel.MapSelectListener mapListListener = new MapSelectPanel.MapSelectListener() {

    @Override
    public void onBack() {
      // In PANEL_REPLACE_MAPS, canLeave hides the list and returns to the info panel.
      canLeave();
    }

    @Override
    public void onReplace(final LocalMapEntry map) {
      // Prompt user to overwrite the map
      String oldName = (currentItem.getName() != null && currentItem.getName().trim().length() != 0) ? currentItem.getName() : Strings.get("mm_noname");
      String newName = (map.getName() != null && map.getName().trim().length() != 0) ? map.getName() : Strings.get("mm_noname");

      // selectedMap is read by onYesClicked. PANEL_REPLACING makes Yes start the upload chain,
      // while No or back returns to the map list.
      selectedMap = map;
      state = PANEL_REPLACING;

      cache.panel().hide(mapListMenu);
      // The "qReplace" format gets the old name first and the new name second.
      actionMenu.show(Strings.get("qReplaceT"), String.format(Strings.get("qReplace"), oldName, newName));
      cache.panel().show(actionMenu);
    }
  };

  // Vote info listener
  private final Callback mapVoteCallback = new Callback() {

    // Post score to rendering thread
    private void postScore(final MapScoreInfo info) {
      // The callback may arrive off the render thread, so the panel is only touched inside the
      // posted runnable.
      Gdx.app.postRunnable(new Runnable() {
        @Override
        public void run() {
          applyMapScoreInfo(info);
        }
      });
    }

    // GameSettings.maybeDelay is called on the callback thread before the result is posted.
    public void handleVoteInfo(MapScoreInfo mapScoreInfo, Response response) {
      GameSettings.maybeDelay();
      postScore(mapScoreInfo);
    }

    // Posting null still lets applyMapScoreInfo restore the info panel and leave PANEL_WAITING.
    // Without this, closeChild would keep refusing to close.
    @Override
    public void failure(RetrofitError error) {
      // Request failed, continue without vote info
      postScore(null);
    }

    @Override
    public void success(Object o, Response response) {
      handleVoteInfo((MapScoreInfo) o, response);
    }
  };

  /**
   * Loads a pixmap from URL and sets the results when done
   */
  private final ImageDownloader.DownloadListener pixmapListener = new ImageDownloader.DownloadListener() {

    // The previous thumbnail is disposed before the new one is kept, so the field owns at most one
    // texture at a time.
    @Override
    public void onLoaded(final String url, final Texture proxyTexture, final Pixmap pixmap) {
      disposeThumbnail();
      thumbnail = proxyTexture;
      mapPanel.setPreviewTexture(proxyTexture);
    }

    // On failure the panel keeps whatever preview texture it already had.
    @Override
    public void onFailed(final String url) {
      // keep type image
    }
  };

  // Loader
  private final CommentLoader commentLoader = new CommentLoader();

  // Image thumbnail loader
  private final DownloadQueue pixmapLoader = new DownloadQueue(1, pixmapListener);

  // CTOR
  public MapMenuScreen(final MapItem panel,final TrafficModel l) {
    super(panel, l);
  }

  /**
   * Can be called when no thumbnail is held. Clearing the field afterwards keeps a later call from
   * disposing the same texture twice.
   */
  private void disposeThumbnail() {
    if (thumbnail != null) {
      thumbnail.dispose();
    }

    thumbnail = null;
  }

  /**
   * Performs a delete of given map on server
   *
   * @param item
   */
  private void deleteMapOnServer(final RemoteMapEntry item) {
    // On success, the runnable hides the toolbar, lowers the user's map count, fires "mapdeleted"
    // and calls open(null). On failure, failOnRenderThread leaves PANEL_REMOVE_PROGRESS and
    // reports the error.
    ApiService.getInstance().getMapHandler().deleteMap(ApiService.getInstance().getAuthentication(), item.getObjectId(), new Callback() {

      public void onDeleted(final Response t, final Response response) {
        Gdx.app.postRunnable(new Runnable() {
          @Override
          public void run() {
            // The count is lowered by one so the client's user record matches the server after the
            // deletion.
            cache.panel().hide(toolbar);

            // Sync in client
            Session.getInstance().getUser().setMaps(Session.getInstance().getUser().getMaps() - 1);
            fireEvent("mapdeleted");
            open(null);
          }
        });
      }

      @Override
      public void failure(RetrofitError error) {
        failOnRenderThread(error, "delete");
      }

      @Override
      public void success(Object o, Response response) {
        onDeleted((Response) o, response);
      }
    });
  }

  /**
   * Applies a map score to current item
   *
   * @param scoreInfo
   */
  private void applyMapScoreInfo(final MapScoreInfo scoreInfo) {
    // scoreInfo is null when offline, when the item is not remote, or when the vote request
    // failed. Vote, favorite and thumbnail steps are then skipped, but the panel and state are
    // still reset below.
    if (scoreInfo != null) {
      if (currentItem instanceof RemoteMapEntry) {
        final RemoteMapEntry remote = (RemoteMapEntry) currentItem;

        // Sync vote
        if (scoreInfo.getVote() != 0) {
          remote.castVote(scoreInfo.getVote() > 0);
        }

        // Sync favorite
        if (scoreInfo.isFav()) {
          // Adding a favorite here is driven by the server's flag; there is no path that removes
          // one.
          remote.addFavorite();
        }

        // Load map pixmap
        pixmapLoader.download(currentItem.getImageFileName());
      }
    }

    // Reset the map info panel
    mapPanel.setMapInfo(currentItem, Session.getInstance().getUser());

    // Back to the map info state
    state = PANEL_MAP_INFO;

    // Make panels visible
    cache.panel().show(mapPanel);
    cache.panel().hide(toolbar);

    // Start loading comments
    if (currentItem instanceof RemoteMapEntry) {
      final RemoteMapEntry remoteMap = (RemoteMapEntry) currentItem;
      // Comment paging starts only once the map info is applied. resetCursor records the map id,
      // and loadMore in update sends the requests. A local VehicleInstance uses getId as its id.
      commentLoader.resetCursor(remoteMap.getObjectId());
    } else if (currentItem instanceof VehicleInstance) {
      final VehicleInstance localItem = (VehicleInstance) currentItem;
      commentLoader.resetCursor(localItem.getId());
    }
  }

  /**
   * onEnter calls this first with an empty MapScoreInfo, then MapScoreCallback calls it again with
   * the server reply. The first entry of the top list is taken as the highest score; a null or
   * empty list leaves the slot unchanged.
   */
  private void applyScoreInfo(final MapScoreInfo scoreInfo) {
    // Honor players score
    if (scoreInfo.getMine() != null) {
      // The player's own server score is stored through setQueued.
      currentItem.setQueued(scoreInfo.getMine().getScore());
    }

    // What is the highest score we have?
    if (scoreInfo.getTop() != null && !scoreInfo.getTop().isEmpty()) {
      currentItem.setSlot(((ServerHighscore) scoreInfo.getTop().get(0)).getScore());
    }

    // Update panel scores
    mapPanel.setScoreInfo(scoreInfo);
  }

  /**
   * Retrofit reports failures off the render thread, so the panels are restored and the error is
   * reported there.
   */
  private void failOnRenderThread(final RetrofitError error, final String location) {
    // Resets the state before reporting, so the error appears over the restored info panel rather
    // than the toolbar.
    Gdx.app.postRunnable(new Runnable() {
      @Override
      public void run() {
        resetState();
        handleError(error, location);
      }
    });
  }

  /**
   * Ensure state gets restored when we no longer wait for server
   */
  private void resetState() {
    // Only the two progress states are reset. A failure that arrives after the user moved to
    // another state does not switch panels.
    if (state == PANEL_REPLACE_PROGRESS || state == PANEL_REMOVE_PROGRESS) {
      state = PANEL_MAP_INFO;
      cache.panel().hide(toolbar);
      cache.panel().show(mapPanel);
    }
  }

  // Map update procedure
  // 1. Update with information of map on the server
  // 2. If success upload map file data
  // 3. upload thumbnail
  // 4. reset view to map
  private void updateMapMeta(final RemoteMapEntry remoteMap, final LocalMapEntry localMap) {
    // The request body is built from the chosen local map.
    UploadMapData upload = new UploadMapData();
    upload.constructUploadMapData(localMap);
    ApiService.getInstance().getMapHandler().updateMap(ApiService.getInstance().getAuthentication(), remoteMap.getObjectId(), upload, new Callback() {

      public void onUpdated(final Object map, final Response response) {
        GameSettings.maybeDelay();
        // Each step starts the next one from inside its success callback, so the file is uploaded
        // only after the metadata update succeeds. A failure at any step stops the chain and
        // restores the info panel.
        uploadMapFile(localMap, remoteMap.getObjectId());
      }

      @Override
      public void failure(RetrofitError error) {
        failOnRenderThread(error, "update meta");
      }

      @Override
      public void success(Object o, Response response) {
        onUpdated((Object) o, response);
      }
    });
  }

  private void uploadMapFile(final Vehicle vehicle, final long id) {
    // The raw map file is sent as octet-stream, with its file extension passed as a separate
    // argument.
    ApiService.getInstance().getMapHandler().uploadFile(ApiService.getInstance().getAuthentication(), id, vehicle.getRawFile().extension(), new ProgressTypedFile("application/octet-stream", vehicle.getRawFile().file(), null), new Callback() {

      public void onUploaded(final Object map, final Response response) {
        GameSettings.maybeDelay();
        uploadThumbnail(vehicle, id);
      }

      @Override
      public void failure(RetrofitError error) {
        failOnRenderThread(error, "upload file");
      }

      @Override
      public void success(Object o, Response response) {
        onUploaded((Object) o, response);
      }
    });
  }

  private void uploadThumbnail(final Vehicle vehicle, final long id) {
    // The map image file is uploaded for the same server id as the metadata and file.
    ApiService.getInstance().getMapHandler().uploadThumb(ApiService.getInstance().getAuthentication(), id, new ProgressTypedFile("application/octet-stream", vehicle.getImageFile().file(), null), new Callback() {

      public void onThumbUploaded(final Object map, final Response response) {
        GameSettings.maybeDelay();

        // Check what screen we are now on
        if (isActive() && currentItem instanceof RemoteMapEntry) {
          // The screen refreshes only if it is still active and still shows the same map id.
          // Otherwise the upload finishes without changing the screen.
          if (((RemoteMapEntry) currentItem).getObjectId() == id) {
            Gdx.app.postRunnable(new Runnable() {
              @Override
              public void run() {
                cache.panel().hide(toolbar);
                fireEvent("mapupdated");
                open(null);
              }
            });
          }
        }
      }

      @Override
      public void failure(RetrofitError error) {
        failOnRenderThread(error, "upload thumb");
      }

      @Override
      public void success(Object o, Response response) {
        onThumbUploaded((Object) o, response);
      }
    });
  }

  /**
   * Lifecycle
   *
   * @param payload
   */
  @Override
  public void onEnter(final Object payload) {
    // Wait state until the map info is applied
    state = PANEL_WAITING;

    // A payload that is not a Vehicle, such as null, leaves currentItem from the previous visit in
    // place.
    if (payload instanceof Vehicle) {
      currentItem = (Vehicle) payload;
    }

    // And the panel is responsible for drawing up the game mode
    mapPanel = (MapInfoPanel) cache.panel().findOrCreate(currentItem.getType().getPlayState());
    // The info panel class depends on the map type's play state, so its listener is attached again
    // on each enter.
    mapPanel.setListener(panelListener);

    // The action menu
    if (actionMenu == null) {
      // Panels are looked up once and kept in fields. Their listeners are attached on every enter
      // because onLeave clears them.
      actionMenu = (ConfirmDialog2) cache.panel().findOrCreate(ConfirmDialog2.class);
    }
    actionMenu.setListener(actionMenuListener);

    // Report menu
    if (reportMenu == null) {
      reportMenu = (QuestionDialog) cache.panel().findOrCreate(QuestionDialog.class);
    }
    reportMenu.setCallback(reportMenuListener);

    // The map select panel
    if (mapListMenu == null) {
      mapListMenu = (MapSelectPanel) cache.panel().findOrCreate(MapSelectPanel.class);
    }
    mapListMenu.setListener(mapListListener);

    // Toolbar
    if (toolbar == null) {
      toolbar = (SignalBars) cache.panel().findOrCreate(SignalBars.class);
    }
    // The toolbar stays visible during PANEL_WAITING, and applyMapScoreInfo hides it.
    cache.panel().show(toolbar);

    // Refresh map user score, this will need to be done asynchronously for
    // most maps, so we disable user controls for now
    if (ApiService.getInstance().isInternetAvailable() && currentItem.getType() == GameMode2.WORLD && (currentItem instanceof RemoteMapEntry || currentItem instanceof VehicleInstance)) {
      // An empty MapScoreInfo fills the panel's score area at once, before the server answers.
      applyScoreInfo(new MapScoreInfo());

      // The request id comes from getObjectId for remote entries and from getId for local
      // instances.
      long oid = -1;
      if (currentItem instanceof RemoteMapEntry) {
        oid = ((RemoteMapEntry) currentItem).getObjectId();
      } else {
        oid = ((VehicleInstance) currentItem).getId();
      }
      // MapScoreCallback keeps the item it was created for, so a late reply for another map is
      // dropped.
      ApiService.getInstance().getMapHandler().getMapScoreInfo(ApiService.getInstance().getAuthentication(), currentItem.getType().getApiType(), oid, new MapScoreCallback(currentItem));
    }

    // Get the votes
    if (ApiService.getInstance().isInternetAvailable() && currentItem instanceof RemoteMapEntry) {
      final long id = ((RemoteMapEntry) currentItem).getObjectId();
      // The vote reply leads to applyMapScoreInfo, which ends PANEL_WAITING. Offline or local maps
      // call it directly with null, so the waiting state always ends.
      ApiService.getInstance().getMapHandler().getMapVoting(ApiService.getInstance().getAuthentication(), id, mapVoteCallback);
    } else {
      applyMapScoreInfo(null);
    }
  }

  @Override
  public void onLeave() {
    // Clearing the listeners keeps cached panels that other screens reuse from calling back into
    // this screen.
    mapPanel.setListener(null);
    cache.panel().hide(mapPanel);

    reportMenu.setCallback(null);
    actionMenu.setListener(null);
    mapListMenu.setListener(null);

    // Stop loading comments
    commentLoader.resetCursor(-1);
  }

  @Override
  public void update(final float delta) {
    // Runs each frame. The comment loader decides on its own whether to request another page, and
    // pending thumbnail downloads are dispatched here.
    super.update(delta);

    // Keep loading comments?
    commentLoader.loadMore();

    // Ensure we load any pending assets
    pixmapLoader.dispatchPending();
  }

  /**
   * Removes the latest history element
   */
  public void popHistory() {
    // The history holds maps visited before jumping to an author page, newest on top.
    history2.pop();
  }

  /**
   * Returns the latest history element
   */
  public Vehicle peekHistory() {
    // Returns null when the history is empty instead of throwing.
    return history2.isEmpty() ? null : (Vehicle) history2.peek();
  }

  /**
   * Blocks closing while waiting for the map info
   *
   * @return
   */
  @Override
  public boolean closeChild(final TransitionCallback callback) {
    // Closing is refused while PANEL_WAITING. The short-circuit means super.closeChild is not
    // called in that state.
    return state != PANEL_WAITING && super.closeChild(callback);
  }

  @Override
  public boolean canLeave() {
    // Acts as the back action. In the info panel it delegates to the parent; nested states step
    // back one level and return false so the screen stays open. Cases that break fall through to
    // the final return false.
    switch (state) {
      case PANEL_MAP_INFO:
        return super.canLeave();
      case PANEL_ASK_DELETE_COMMENT:
        // Revert to map panel
        state = PANEL_MAP_INFO;
        cache.panel().hide(actionMenu);
        cache.panel().show(mapPanel);
        break;
      // Back is ignored while a delete or replace request is in flight, so the toolbar stays until
      // the callback resolves.
      case PANEL_REPLACE_PROGRESS:
      case PANEL_REMOVE_PROGRESS:
        // Ignore
        break;
      case PANEL_REMOVE:
        // Return to map info panel
        state = PANEL_MAP_INFO;
        cache.panel().show(mapPanel);
        cache.panel().hide(actionMenu);
        break;
      case PANEL_REPORT:
        // Close
        state = PANEL_MAP_INFO;
        cache.panel().show(mapPanel);
        cache.panel().hide(reportMenu);
        return false;
      // Declining the overwrite returns to the map list rather than the info panel, so another map
      // can be picked.
      case PANEL_REPLACING:
        state = PANEL_REPLACE_MAPS;
        cache.panel().show(mapListMenu);
        cache.panel().hide(actionMenu);
        return false;
      case PANEL_REPLACE_MAPS:
        state = PANEL_MAP_INFO;
        cache.panel().show(mapPanel);
        cache.panel().hide(mapListMenu);
        return false;
      // Loading states ignore back until their callbacks restore the info panel.
      case PANEL_WAITING:
      case PANEL_USER_MAPS_LOADING:
        // Ignore
        return false;
      default:
        return super.canLeave();
    }

    return false;
  }

  /**
   * Loads comments
   */
  private final class CommentLoader {
    /**
     * nextCursor is the id of the last comment received, with -1 for the first page. cursorId is
     * the map id, with -1 meaning none. requestCursor is the map id of the request in flight,
     * checked when the reply arrives.
     */
    private long nextCursor;
    private long cursorId = -1;
    private boolean endReached;
    private boolean loading = false;
    private long requestCursor;

    // Fires when comments arrive
    private final Callback commentsCallback = new Callback() {
      public void handleComments(final List list, final Response response) {
        GameSettings.maybeDelay();

        // Pass em on
        Gdx.app.postRunnable(new Runnable() {
          @Override
          public void run() {
            // Make sure we still in the realm of comment loading (application might have drifted away from this listing)
            if (requestCursor == cursorId) {
              // The scroll offset is read before setComments and restored after it, so replacing
              // the list does not move the view.
              final float offset = mapPanel.getScrollOffset();
              mapPanel.setComments(list, Session.getInstance().getUser());
              mapPanel.scrollTo(offset);

              // Check whether all comments are loaded
              endReached = list.isEmpty() || list.size() < COMMENT_PAGE_SIZE;
              // A full page of 14 does not count as the end. If no comments remain, the next
              // request returns an empty list, which sets endReached. For example, 9 comments ends
              // loading, while 14 sets nextCursor and waits for another page.
              if (endReached) {
                mapPanel.setContentEnabled(false);// stop further loading
                mapPanel.scrollTo(offset);// rewind panel
              } else {
                // The next page starts after the id of the last comment in this page.
                nextCursor = ((Comment) list.get(list.size() - 1)).getObjectId();
              }
            }

            // loading is cleared even for a stale reply, so loadMore can request pages for the map
            // now shown.
            loading = false;
          }
        });
      }

      @Override
      public void failure(RetrofitError error) {
        // Failure only clears loading. endReached is unchanged, so loadMore tries again on a later
        // frame.
        System.out.println(">>>> Comment loader failure " + error.getLocalizedMessage());
        loading = false;
      }

      @Override
      public void success(Object o, Response response) {
        handleComments((List) o, response);
      }
    };

    /**
     * Resets the loader to the given map id, -1 stops loading
     *
     * @param cursor
     */
    public void resetCursor(final long cursor) {
      // A cursor of -1 also sets endReached, which stops loadMore. Any other id restarts paging
      // from the first page.
      this.cursorId = cursor;
      this.endReached = cursor == -1;
      nextCursor = -1;
    }

    /**
     * Loads more comments
     */
    public void loadMore() {
      // At most one request is in flight, and only for a map id above 0, only before the end is
      // reached, and only while getMaxScroll is below getContentHeight2.
      if (!loading && !endReached && cursorId > 0 && mapPanel.getMaxScroll() < mapPanel.getContentHeight2()) {
        loading = true;
        requestCursor = cursorId;
        ApiService.getInstance().getCommentHandler().getComments(ApiService.getInstance().getAuthentication(), cursorId, nextCursor, COMMENT_PAGE_SIZE, commentsCallback);
      }
    }
  }

  /**
   * Listens to map scores request by map even if the player has since drifted
   * to other levels
   */
  private class MapScoreCallback implements Callback {
    private final Vehicle item;

    public MapScoreCallback(final Vehicle item) {
      this.item = item;
    }

    public void handleScoreInfo(final MapScoreInfo scoreInfo, final Response response) {
      // Checked once on the network thread to skip posting, and again on the render thread because
      // the item may change before the runnable runs.
      if (item == currentItem) {
        Gdx.app.postRunnable(new Runnable() {
          @Override
          public void run() {
            if (item == currentItem) {
              applyScoreInfo(scoreInfo);
            }
          }
        });
      }
    }

    @Override
    public void failure(RetrofitError error) {
      // ignore
    }

    @Override
    public void success(Object o, Response response) {
      handleScoreInfo((MapScoreInfo) o, response);
    }
  }

  /**
   * Manages panel interaction
   */
  private class MapMenuActions implements MapInfoPanel.MapInfoListener {
    final MapMenuScreen screen;
    private final Input.TextInputListener commentInputListener;
    private boolean busy;

    /**
     * Ctor
     *
     * @param screen
     */
    MapMenuActions(MapMenuScreen screen) {
      // busy is shared by all comment submissions through this listener.
      this.screen = screen;
      busy = false;

      // Listener on comments
      commentInputListener = new Input.TextInputListener() {
        @Override
        public void canceled() {
        }

        @Override
        public void input(final String text) {
          // Keep the panel scroll position
          final float offset = screen.mapPanel.getScrollOffset();
          screen.mapPanel.scrollTo(offset);

          final RemoteMapEntry remoteMap = (RemoteMapEntry) screen.currentItem;
          // busy blocks a second send while one is pending; null or blank text is ignored.
          if (!busy && text != null && text.trim().length() > 0) {
            busy = true;

            // Send the comment
            final CommentData comment = new CommentData();
            // selectedComment is set by onReply and cleared by onWriteComment, so only replies
            // carry a reply target.
            if (screen.selectedComment != null) {
              comment.setReplyToUserId(screen.selectedComment.getUser());
            }
            comment.setContent(text);
            // The RTL flag is taken from the current string locale.
            comment.setRtl(Strings.isRtl());
            ApiService.getInstance().getCommentHandler().addComment(ApiService.getInstance().getAuthentication(), remoteMap.getObjectId(), comment, new Callback() {

              public void onCommentAdded(final Comment comment, final Response response) {
                Gdx.app.postRunnable(new Runnable() {
                  @Override
                  public void run() {
                    final float offset = screen.mapPanel.getScrollOffset();
                    screen.mapPanel.setDescription(null);
                    // The comment returned by the server is appended, and the earlier scroll
                    // offset is restored.
                    screen.mapPanel.addComment(comment);
                    screen.mapPanel.scrollTo(offset);
                    busy = false;
                  }
                });
              }

              @Override
              public void failure(final RetrofitError error) {
                // Clearing busy on failure lets the user send again.
                busy = false;
              }

              @Override
              public void success(Object o, Response response) {
                onCommentAdded((Comment) o, response);
              }
            });
          }
        }
      };
    }

    /**
     * Used after a download finishes, whether or not the image was saved.
     */
    private void postRefresh() {
      Gdx.app.postRunnable(new Runnable() {
        @Override
        public void run() {
          // Reset state
          state = PANEL_MAP_INFO;
          cache.panel().show(mapPanel);
          cache.panel().hide(toolbar);

          // Notify and close
          fireEvent("downloadedonlinemap");
          open(null);
        }
      });
    }

    @Override
    public void onArrow(final boolean decrement) {
      // The up arrow votes up.
      final boolean up = !decrement;
      final RemoteMapEntry remoteMap = (RemoteMapEntry) screen.currentItem;

      // The text to encrypt joins the user id, NumberUtils.digits of the map id plus user id, the
      // map id and the platform name. For user 12 and map 300, it starts with "12", then digits
      // derived from 312, then "300". The session signature of the platform name is prefixed with
      // "#" and "|" separators.
      final String system = ErrorReporter.getInstance().getPlatform().getPlatformName();
      final long userId = Session.getInstance().getUser().getObjectId();
      final String rem = userId + NumberUtils.digits((int) (remoteMap.getObjectId() + userId), 0, 2) + remoteMap.getObjectId() + system;
      final String signature = Session.getInstance().sign(system);

      String control;
      try {
        control = RsaEncryptor.encrypt(signature + "#" + system + "|" + rem);
      } catch (Exception e) {
        e.printStackTrace();
        // If encryption throws, the vote is still sent with an empty control string.
        control = "";
      }

      // Disable vote buttons
      screen.mapPanel.setVotesEditable(false);


      // The vote buttons stay disabled until the success or failure runnable enables them again on
      // the render thread.
      ApiService.getInstance().getMapHandler().voteOnMap(ApiService.getInstance().getAuthentication(), remoteMap.getObjectId(), up, system, control, Boolean.TRUE, new Callback() {
        public void applyVote(final Response obj, final Response response) {
          Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
              // Store vote in map
              remoteMap.restoreVote(up);
              // restoreVote updates the entry before the panel reads the displayed up and down
              // counts from it.
              screen.mapPanel.updateVersionStats(up, remoteMap.getDisplayVotesUp(), remoteMap.getDisplayVotesDown());

              // Restore vote buttons
              screen.mapPanel.setVotesEditable(true);
            }
          });
        }

        @Override
        public void failure(final RetrofitError error) {
          Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
              screen.handleError(error, "vote");

              // Restore vote buttons
              screen.mapPanel.setVotesEditable(true);
            }
          });
        }

        @Override
        public void success(Object o, Response response) {
          applyVote((Response) o, response);
        }
      });
    }

    @Override
    public void onDelete() {
      // Yes on this question runs deleteMapOnServer, and No or back returns through canLeave.
      state = PANEL_REMOVE;
      cache.panel().hide(mapPanel);
      actionMenu.showQuestion("Remove");
      cache.panel().show(actionMenu);
    }

    @Override
    public void onToggle(final boolean fav) {
      final RemoteMapEntry remoteMap = (RemoteMapEntry) screen.currentItem;
      // Stats are hidden while the request runs and shown again on both outcomes.
      screen.mapPanel.setStatsVisible(false);
      ApiService.getInstance().getMapHandler().favoriteMap(ApiService.getInstance().getAuthentication(), remoteMap.getObjectId(), fav, Boolean.TRUE, new Callback() {
        public void applyFavorite(final Response t, final Response response) {
          Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
              // Update map and panel
              remoteMap.setFavorite(fav);
              // The favorite flag is changed on the entry before the panel reads its displayed
              // count.
              screen.mapPanel.updateStats(fav, remoteMap.getDisplayFavorites());
              screen.mapPanel.setStatsVisible(true);
            }
          });
        }

        @Override
        public void failure(final RetrofitError error) {
          Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
              screen.handleError(error, "vote");
              screen.mapPanel.setStatsVisible(true);
            }
          });
        }

        @Override
        public void success(Object o, Response response) {
          applyFavorite((Response) o, response);
        }
      });
    }

    @Override
    public void onWriteComment() {
      // Clearing selectedComment makes the shared input listener post a plain comment. Input is
      // limited to 512 characters.
      selectedComment = null;
      ErrorReporter.getInstance().getPlatform().showTextInput(commentInputListener, Strings.get("mm_write_comment"), "", "", 512);
    }

    /**
     * The current item and the chosen mode are passed up in a "loadmap" event.
     */
    @Override
    public void onPlay(final GameMode mode) {
      // this is sent up
      dispatchEvent("loadmap", new Object[] {currentItem, mode});
    }

    @Override
    public void onUpdate() {
      // Cleared first, so the list reflects only the current scan.
      foundMaps.clear();

      // Collect candidate local maps
      final List maps = MapRepository.getInstance().getUserMaps();
      for (int i = 0; i < maps.size(); i++) {
        final LocalMapEntry map = (LocalMapEntry) maps.get(i);
        // A candidate is an unpublished local map whose getOwnScore equals the current build
        // number.
        if (map.getOwnScore() == GameSettings.getBuildNumber() && !map.isPublished()) {
          foundMaps.add(map);
        }
      }

      // Check if we have user maps
      if (foundMaps.isEmpty()) {
        // With no candidates, a "NoMaps" dialog is shown in PANEL_REPORT, and confirming it
        // returns to the info panel.
        state = PANEL_REPORT;
        cache.panel().hide(mapPanel);
        reportMenu.showQuestion("NoMaps");
        cache.panel().show(reportMenu);
      } else {
        // Show user maps panel
        state = PANEL_REPLACE_MAPS;
        cache.panel().hide(mapPanel);
        mapListMenu.setMaps(foundMaps);
        cache.panel().show(mapListMenu);
      }
    }

    @Override
    public void onReply(final Comment comment) {
      // The comment is kept so that commentInputListener sends the text as a reply to its author.
      selectedComment = comment;
      ErrorReporter.getInstance().getPlatform().showTextInput(commentInputListener, Strings.get("mm_reply"), "", "", 512);
    }

    @Override
    public void onReport(final Comment comment) {
      // Comment reports carry a reason of up to 300 characters. The outcome is only printed to the
      // console.
      selectedComment = comment;
      ErrorReporter.getInstance().getPlatform().showTextInput(new Input.TextInputListener() {
        @Override
        public void canceled() {
        }

        @Override
        public void input(final String input) {
          if (input != null && !input.trim().isEmpty()) {
            ReportPayload payload = new ReportPayload();
            payload.setReason(input);
            ApiService.getInstance().getCommentHandler().reportComment(ApiService.getInstance().getAuthentication(), selectedComment.getObjectId(), payload, new Callback() {


              public void logReportSent(Response listResponse, Response response) {
                System.out.println(">>>>>>>> JAPP");
              }

              @Override
              public void failure(RetrofitError error) {
                System.out.println(">>>>>>>> NOPE");
              }

              @Override
              public void success(Object o, Response response) {
                logReportSent((Response) o, response);
              }
            });
          }
        }
      }, Strings.get("mm_report"), "", Strings.get("qReport"), 300);
    }

    @Override
    public void onUserClicked(final long user) {
      // The history is capped at 3 by dropping the oldest entry at index 0. For example, A,B,C
      // followed by D becomes B,C,D, and peek returns D.
      if (history2.size() >= MAX_HISTORY) {
        history2.remove(0);
      }
      history2.add(currentItem);

      // Screen change
      dispatchEvent("seeauthor", user);
    }

    @Override
    public void onReport(final Vehicle item) {
      // Map reports use the object id of the given item rather than currentItem.
      final long id = ((RemoteMapEntry) item).getObjectId();
      ErrorReporter.getInstance().getPlatform().showTextInput(new Input.TextInputListener() {
        @Override
        public void canceled() {
        }

        @Override
        public void input(final String input) {
          if (input != null && !input.trim().isEmpty()) {
            ReportPayload payload = new ReportPayload();
            payload.setReason(input);
            ApiService.getInstance().getMapHandler().reportMap(ApiService.getInstance().getAuthentication(), id, payload, new Callback() {

              public void logMapReportSent(Response listResponse, Response response) {
                System.out.println(">>>>>>>> JAPP");
              }

              @Override
              public void failure(RetrofitError error) {
                System.out.println(">>>>>>>> NOPE");
              }

              @Override
              public void success(Object o, Response response) {
                logMapReportSent((Response) o, response);
              }
            });
          }
        }
      }, Strings.get("mm_report"), "", Strings.get("qReport"), 300);
    }

    @Override
    public void onDelete(final Comment comment) {
      // The action listener is attached again so that onYesClicked handles the deletion, which it
      // recognizes by PANEL_ASK_DELETE_COMMENT.
      selectedComment = comment;

      // Show dialog confirming comment deletion
      actionMenu.showQuestion("Remove");
      actionMenu.setListener(actionMenuListener);
      cache.panel().hide(mapPanel);
      cache.panel().show(actionMenu);

      // Remember state
      state = PANEL_ASK_DELETE_COMMENT;
    }

    @Override
    public void onDownload() {
      // PANEL_USER_MAPS_LOADING makes canLeave ignore back until the download finishes or fails.
      state = PANEL_USER_MAPS_LOADING;
      cache.panel().hide(mapPanel);
      cache.panel().show(toolbar);

      final RemoteMapEntry remoteMap = (RemoteMapEntry) currentItem;
      // The local map is created before the request, with the remote description and name and the
      // current time.
      final LocalMapEntry localMap = MapStorage.createMap();
      localMap.setDescription(remoteMap.getDescription());
      localMap.setCreated(System.currentTimeMillis());
      localMap.setMapName(remoteMap.getName());

      ApiService.getInstance().getMapHandler().getMap(remoteMap.getObjectId(), new Callback() {
        public void saveMapFile(final Response response, final Response response2) {
          // Save game file and image
          InputStream in = null;
          try {
            // Grab lines of map TB file
            in = response2.getBody().in();
            // The response body is read as gzip-compressed lines and written into the new local
            // map. Any exception restores the info panel and returns before the image step.
            final String[] lines = MapStorage.readGzipLines(in);

            // Write them into the local map
            MapStorage.writeLines(lines, localMap);

          } catch (Exception e) {
            System.out.println("Loading error : " + e.getMessage());
            Gdx.app.postRunnable(new Runnable() {
              @Override
              public void run() {
                state = PANEL_MAP_INFO;
                cache.panel().show(mapPanel);
                cache.panel().hide(toolbar);
              }
            });
            return;
          } finally {
            // The stream is closed on both paths, and close errors are ignored.
            if (in != null) {
              try {
                in.close();
              } catch (Exception ignore) {
              }
            }
          }


          // Now download the image separately
          final ImageDownloader imageDownloader = new ImageDownloader();
          // The image is fetched with a separate downloader, run directly on this callback thread.
          // On success it is saved as PNG under the local map's image name and the pixmap is
          // disposed. Both outcomes call postRefresh, so a missing image does not stop the
          // download from completing.
          imageDownloader.prepare(remoteMap.getImageFileName(), new ImageDownloader.DownloadListener() {
            @Override
            public void onLoaded(String url, Texture proxyTexture, Pixmap pixmap) {
              // Finish up
              PixmapIO.writePNG(Gdx.files.local(localMap.getImageFileName()), pixmap);
              pixmap.dispose();
              postRefresh();
            }

            @Override
            public void onFailed(String url) {
              postRefresh();
            }
          });

          imageDownloader.run();
        }

        @Override
        public void failure(RetrofitError error) {
          // A failed map request only restores the info panel; no error dialog is shown.
          System.out.println("Loading error : " + error.getLocalizedMessage());
          Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
              state = PANEL_MAP_INFO;
              cache.panel().show(mapPanel);
              cache.panel().hide(toolbar);
            }
          });
        }

        @Override
        public void success(Object o, Response response) {
          saveMapFile((Response) o, response);
        }
      });
    }
  }
}
