/*
 * Browses maps shared online, one page at a time. A category tab and a status option pick a
 * StatusFilter whose fetch sends the request. The reply arrives through a Retrofit callback that
 * hops to the render thread with Gdx.app.postRunnable, fills the list panel and queues thumbnail
 * downloads. A user id switches the same panel to one author's profile and maps, and a non-null
 * tagFilter switches it to a user search. The loading flag set by loadPage and cleared by the
 * callbacks keeps one request in flight and blocks tab, page and back input meanwhile. Opening a
 * map or a user first copies the view into a pooled ViewState on a stack of at most three, which
 * back input pops and restores.
 */
package app.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

import app.filter.GameTypeFilter;
import app.filter.StatusFilter;
import app.browse.UserSource;
import app.compile.BaseScreen;
import app.collect2.SwapRemoveList;
import app.core.ErrorReporter;
import app.dialog.ConfirmDialog2;
import app.dialog.MapItem;
import download.DownloadQueue;
import download.ImageDownloader;
import app.ingame.GameStage;
import app.map.RemoteMapEntry;
import app.map.Vehicle;
import app.mapdetails.EntryListPanel;
import app.mapdetails.MapListItem;
import app.mapdetails.UserRow;
import app.mapinfo.CommentsPanel;
import app.mapinfo.UserProfile;
import app.screens.ErrorHandlingScreen;
import app.session.Session;
import app.traffic.GameMode2;
import app.traffic.TrafficModel;
import norverix.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;
import se.nornevan.software.trafficbuilder.controlled.rest.model.BrowseMapData;
import se.nornevan.software.trafficbuilder.controlled.rest.model.OtherUser;
import se.nornevan.software.trafficbuilder.controlled.rest.model.ReportPayload;

public class MapBrowserScreen extends ErrorHandlingScreen {

    /**
     * Number of entries requested per page; a reply with exactly this many entries enables the
     * Next button, fewer disables it.
     */
    private static final int PAGE_SIZE = 12;
    /**
     * Maximum number of snapshots kept on stateStack; the constructor seeds statePool with three
     * ViewState objects, so stack and pool together circulate those three and pushState never
     * allocates.
     */
    private static final int MAX_STATE_HISTORY = 3;

    /**
     * Dialog state: 0 when none is open, 1 while the question from onMapClicked is shown, 2 while
     * the mute confirmation is shown; only closeDialogOrGoBack resets it to 0 outside onEnter.
     */
    private int state;
    /**
     * Index of the page shown or being requested; loadPage sets it before each request, and every
     * source's fetch reads it at that moment, so it must be updated first.
     */
    private int pageOffset;

    /**
     * Textures delivered by textureListener for the current list; clearTextures disposes each of
     * them and empties the list.
     */
    private final List textureList = new ArrayList();
    /**
     * Map entries of the current page; user search results are not stored here, so refreshList
     * queues no thumbnails for them.
     */
    private final List mapList = new ArrayList();

    private final GameStage progress;
    private final DownloadQueue imageLoader;

    private GameTypeFilter currentCategory;
    private GameMode2 mode;
    /**
     * Entry last opened through onMapEntryClicked and passed to MapMenuScreen as its parameter.
     */
    private RemoteMapEntry selectedMap;
    private StatusFilter currentSource;
    /**
     * Row that was clicked to open MapMenuScreen; transitionTo refreshes its labels when control
     * returns to this screen.
     */
    private MapListItem mapDialog;

    private final ConfirmDialog2.ConfirmListener menuListener;
    private final Callback mapCallback;
    private final Callback searchCallback;
    /**
     * User the mute confirmation applies to; set together with muteFlag before the dialog opens
     * and read by muteListener when Yes is pressed.
     */
    private OtherUser selectedUser;

    // Category sources
    private final StatusFilter[] todaySources;
    private final StatusFilter[] topRatedSources;
    private final StatusFilter[] newestSources;
    private final StatusFilter[] randomSources;
    private final StatusFilter[] searchSources;
    private final StatusFilter[] favoriteSources;
    private final UserSource[] userSources;

    // Category instances
    private final GameTypeFilter topNewTab = new GameTypeFilter("mm_top_new");
    private final GameTypeFilter trendingTab = new GameTypeFilter("mm_trending");
    private final GameTypeFilter newestTab = new GameTypeFilter("mm_newest");
    private final GameTypeFilter searchTab = new GameTypeFilter("mm_search");
    private final GameTypeFilter favoritesTab = new GameTypeFilter("mm_favorites");
    private final GameTypeFilter randomTab = new GameTypeFilter("mm_random");

    private ConfirmDialog2 menuView;
    private CommentsPanel mapScreen;
    /**
     * Mute value sent by muteListener; only the confirming path in onMuteToggled sets it, and
     * there it is true.
     */
    private boolean muteFlag;
    /**
     * Profile currently shown instead of the category view; restoreState treats null here as the
     * category view.
     */
    private OtherUser viewedUser;
    /**
     * Author whose maps are listed; when non-null, loadPage requests that user's maps instead of
     * using any source, and the panel is shown with showPanel(false).
     */
    private Long userId;
    /**
     * True from the start of loadPage until a reply or failure is handled on the render thread;
     * while set, loadPage returns at once, the filter and paging handlers do nothing and canLeave
     * refuses.
     */
    private boolean loading;
    /**
     * Scroll value passed to the list panel with each reply: loadPage resets it to 1.0 for fresh
     * loads, while restoreState puts back the scroll percent saved by pushState.
     */
    private float zoom;

    private final Callback userMapsCallback;
    private final Callback userInfoCallback;
    private final ConfirmDialog2.ConfirmListener muteListener;
    private final CommentsPanel.CommentsListener actionListener;
    private final UserProfile.UserActionListener userActionListener;
    private final EntryListPanel.EntryListener screenListener;

    /**
     * Fallback snapshot used when back returns from a child screen with no history; it is never
     * put in the pool, and restoreState fills its user fields with the signed-in user's profile.
     */
    private final ViewState rootState;
    /**
     * Free ViewState objects; pushState takes from here, and handleBackInput and restoreStack
     * return objects to it.
     */
    private final List statePool;
    /**
     * Non-null while user search is active; it switches loadPage to userSources and applyCategory
     * to the search-only filter layout, and is saved as ViewState.search.
     */
    private String tagFilter;
    /**
     * History of views, with the oldest at index 0 and the newest on top; pushState drops the
     * oldest into statePool when MAX_STATE_HISTORY entries are already stacked.
     */
    private final Stack stateStack;
    private String searchText;
    /**
     * When set, the next onEnter applies the category and reloads page 0 instead of only
     * downloading the thumbnails again; set by the constructor, the first panel lookup, a mode
     * change and handleBackInput without restore.
     */
    private boolean needsReload;
    /**
     * Seed for the random tab, -1 meaning none has been received for the current list; see
     * mapCallback.
     */
    private int randomSeed;
    private final ImageDownloader.DownloadListener textureListener;
    /**
     * True when the current view was reached through onUserClicked, so back pops the saved view
     * even with no child screen open; saved and restored as ViewState.randomFlag.
     */
    private boolean pendingRefresh;

    /**
     * A Long parameter shows that user's profile and maps, and a GameMode2 browses maps in that
     * mode. The panel is looked up once, and its listeners are attached again on every entry
     * because onLeave detaches them. If nothing forces a reload, only the thumbnails are
     * downloaded again, since onLeave disposed them.
     */
    @Override
    public void onEnter(Object param) {
        state = 0;

        if (param instanceof Long) {
            tagFilter = null;
            userId = (Long) param;
            progress.showOverlay();
            // The profile is requested first; userInfoCallback then loads this user's first page
            // of maps.
            ApiService.getInstance().getUserHandler().getUserInfo(
                    ApiService.getInstance().getAuthentication(),
                    userId,
                    userInfoCallback);

        } else if (param instanceof GameMode2) {
            GameMode2 newMode = (GameMode2) param;

            // A different mode, or leaving a user or search view, resets to the newest tab and its
            // only source; restoreStack returns every snapshot to the pool, so back cannot reach a
            // view from before the reset.
            if (newMode != mode || userId != null || tagFilter != null) {
                userId = null;
                tagFilter = null;
                restoreStack();
                currentSource = newestSources[0];
                currentCategory = newestTab;
                needsReload = true;
            }
            mode = newMode;
        }

        if (mapScreen == null) {
            needsReload = true;
            // The first lookup sets needsReload so the list is filled on first entry even if the
            // mode matched; status and search start disabled until applyCategory enables what the
            // tab needs.
            mapScreen = (CommentsPanel) cache.panel().get(CommentsPanel.class);
            mapScreen.getFilterPanel().setStatusOptions(topRatedSources);
            mapScreen.getFilterPanel().setTypeOptions(newestTab, topNewTab, trendingTab, randomTab, searchTab, favoritesTab);
            mapScreen.getFilterPanel().setStatusEnabled(false);
            mapScreen.getFilterPanel().setSearchEnabled(false);
        }

        mapScreen.getCommentListPanel().setListener(screenListener);
        mapScreen.setListener(actionListener);
        mapScreen.getSidePanel().setListener(userActionListener);

        if (menuView == null) {
            menuView = (ConfirmDialog2) cache.panel().get(ConfirmDialog2.class);
        }

        cache.panel().show(mapScreen);

        // Only show panel if no active child screen
        if (getActiveChild() == null) {
            mapScreen.showPanel(userId == null);
        }

        // Covers an entry with no earlier selection, such as a first entry with a Long; newest is
        // the default tab.
        if (currentSource == null) {
            currentSource = newestSources[0];
            currentCategory = newestTab;
        }

        // The reload starts at page 0 with zoom reset; otherwise the existing mapList is kept and
        // only its thumbnails are requested again.
        if (needsReload) {
            applyCategory(currentCategory, currentSource);
            loadPage(0, true);
            needsReload = false;
        } else {
            refreshList();
        }
    }

    /**
     * Undoes onEnter: hides the keyboard, detaches every listener so panel events no longer reach
     * this screen, hides the dialog and panel, and disposes the thumbnails that onEnter will
     * download again.
     */
    @Override
    public void onLeave() {
        ErrorReporter.getInstance().getPlatform().hideKeyboard();

        mapScreen.getCommentListPanel().setListener(null);
        mapScreen.setListener(null);
        mapScreen.getSidePanel().setListener(null);
        mapScreen.hidePanel();
        menuView.setListener(null);

        cache.panel().hide(menuView);
        cache.panel().hide(mapScreen);

        clearTextures();
    }

    /**
     * Gives the image queue a chance each frame, after the base update, to dispatch its pending
     * work.
     */
    @Override
    public void update(float delta) {
        super.update(delta);

        imageLoader.dispatchPending();
    }

    /**
     * A non-null next screen means a child is opening over this one, so the panel is hidden; null
     * means returning here, so the clicked row updates its labels and the panel is shown again for
     * the current userId.
     */
    @Override
    protected BaseScreen transitionTo(BaseScreen next, Object param, boolean forward) {
        if (next != null) {
            mapScreen.hidePanel();
        } else {
            MapListItem dialog = mapDialog;

            if (dialog != null) {
                dialog.updateLabels();
                dialog.refresh();
            }

            mapScreen.showPanel(userId == null);
        }

        return super.transitionTo(next, param, forward);
    }

    /**
     * Back is refused while a page loads. Otherwise an open dialog is closed first, then a child
     * screen, the user-click history or MapMenuScreen history is unwound, and true is returned
     * only when none of these applied.
     */
    @Override
    public boolean canLeave() {
        if (loading) {
            return false;
        }

        return closeDialogOrGoBack(true);
    }

    /**
     * Map changes reported from elsewhere reload the current page without resetting scroll;
     * "seeauthor" carries the author's id as a Long, closes any dialog or child screen, then
     * fetches that author's profile.
     */
    @Override
    protected void onEvent(String id, Object param) {
        if (id.equals("mapdeleted") || id.equals("mapupdated")) {
            loadPage(pageOffset, false);

        } else if (id.equals("seeauthor")) {
            userId = (Long) param;
            progress.showOverlay();
            // restore is false here, so handleBackInput marks needsReload instead of popping a
            // snapshot; userId was already set above, so the author view replaces the previous
            // one.
            closeDialogOrGoBack(false);

            ApiService.getInstance().getUserHandler().getUserInfo(
                    ApiService.getInstance().getAuthentication(),
                    userId,
                    userInfoCallback);
        } else {
            super.onEvent(id, param);
        }
    }

    /**
     * Starts in WORLD mode with an empty search, zoom 1.0, randomSeed -1 and needsReload set, so
     * the first onEnter loads page 0. All callbacks, listeners and sources are inner objects that
     * read this screen's fields when invoked, not when built. The pool gets its three ViewStates,
     * and MapMenuScreen is registered as the child that map entries open.
     */
    public MapBrowserScreen(GameStage progress, MapItem callback, TrafficModel model) {
        super(callback, model);
        mode = GameMode2.WORLD;
        searchText = "";
        zoom = 1.0f;
        needsReload = true;
        randomSeed = -1;

        rootState = new ViewState();
        statePool = new SwapRemoveList();
        stateStack = new Stack();

        // Callbacks
        mapCallback = new Callback() {
            public void handleMaps(final List maps, Response response) {
                GameSettings.maybeDelay();

                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // The first random page is requested with seed -1. The seed carried by its
                        // first entry is kept, so later pages of the same random list send it.
                        // onTypeSelected resets it to -1 for a new list, and an empty response
                        // leaves it at -1.
                        if (MapBrowserScreen.this.randomSeed == -1 && MapBrowserScreen.this.currentCategory == MapBrowserScreen.this.randomTab && !maps.isEmpty()) {
                            MapBrowserScreen.this.randomSeed = ((RemoteMapEntry) maps.get(0)).getRandomSeed();
                            System.out.println("New random seed: " + MapBrowserScreen.this.randomSeed);
                        }

                        // The page replaces the previous entries rather than appending to them,
                        // and the panel receives this same list object.
                        MapBrowserScreen.this.mapList.clear();
                        MapBrowserScreen.this.mapList.addAll(maps);

                        MapBrowserScreen.this.mapScreen.getCommentListPanel().setMaps(MapBrowserScreen.this.mapList, MapBrowserScreen.this.zoom);

                        // refreshList disposes the old thumbnails and queues one download per new
                        // entry.
                        refreshList();

                        // Example: page index 2 with 12 entries enables both buttons; page index 0
                        // with 7 entries disables both. A final page of exactly 12 entries keeps
                        // Next enabled, since only the count is checked.
                        boolean hasPreviousPage = pageOffset > 0;
                        boolean hasNextPage = MapBrowserScreen.this.mapList.size() == PAGE_SIZE;

                        MapBrowserScreen.this.mapScreen.setNavigationEnabled(hasPreviousPage, hasNextPage);

                        // Cleared only here and in failure, which re-enables every input guarded
                        // by loading.
                        MapBrowserScreen.this.loading = false;
                    }
                });
            }

            @Override
            public void failure(final RetrofitError retrofitError) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // The placeholder shown by loadPage is removed and loading is cleared
                        // before the error is reported, so the screen accepts input again.
                        MapBrowserScreen.this.mapScreen.getCommentListPanel().hidePlaceholder();
                        MapBrowserScreen.this.loading = false;
                        MapBrowserScreen.this.handleError(retrofitError, "map loader");
                    }
                });
            }

            @Override
            public void success(Object data, Response response) {
                handleMaps((List) data, response);
            }
        };

        // Handles user search replies: mapList is emptied so refreshList only disposes textures,
        // the user rows go to the panel, and the page buttons follow the same count rule as
        // mapCallback; failures reuse mapCallback's handling.
        searchCallback = new Callback() {
            public void handleMaps(final List users, Response response) {
                GameSettings.maybeDelay();
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        mapList.clear();
                        mapScreen.getCommentListPanel().setUsers(users, MapBrowserScreen.this.zoom);

                        refreshList();

                        boolean hasPreviousPage = pageOffset > 0;
                        boolean hasNextPage = users.size() == PAGE_SIZE;

                        mapScreen.setNavigationEnabled(hasPreviousPage, hasNextPage);
                        loading = false;
                    }
                });
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                mapCallback.failure(retrofitError);
            }

            @Override
            public void success(Object data, Response response) {
                handleMaps((List) data, response);
            }
        };

        // Reacts to rows in the list panel; opening a map entry or a user first saves the current
        // view with pushState so back can return to it.
        screenListener = new EntryListPanel.EntryListener() {
            // Reuses pooled objects. Example: with three snapshots stacked and the pool empty, the
            // oldest at index 0 moves to the pool and is taken again at once for the new snapshot,
            // so the stack stays at three.
            private void pushState() {
                if (stateStack.size() >= MAX_STATE_HISTORY) {
                    statePool.add(stateStack.remove(0));
                }

                ViewState vs = (ViewState) statePool.remove(0);
                vs.userId = MapBrowserScreen.this.userId;
                vs.filter = MapBrowserScreen.this.currentSource;
                vs.category = MapBrowserScreen.this.currentCategory;
                vs.mode = MapBrowserScreen.this.mode;
                vs.pageIndex = MapBrowserScreen.this.pageOffset;
                vs.searchText = MapBrowserScreen.this.searchText;
                vs.user = MapBrowserScreen.this.viewedUser;
                // The panel's scroll percent is stored in the zoom slot, which restoreState puts
                // back into the zoom field passed to setMaps.
                vs.zoom = MapBrowserScreen.this.mapScreen.getCommentListPanel().getScrollPercent();
                vs.search = MapBrowserScreen.this.tagFilter;
                // Callers set pendingRefresh before this call, so a snapshot taken on a user click
                // records true and one taken on a map entry click records false.
                vs.randomFlag = MapBrowserScreen.this.pendingRefresh;
                stateStack.add(vs);
            }

            @Override
            public void onMapClicked(Vehicle map) {
                MapBrowserScreen.this.state = 1;
                MapBrowserScreen.this.mapScreen.hidePanel();
                MapBrowserScreen.this.menuView.setListener(MapBrowserScreen.this.menuListener);
                MapBrowserScreen.this.menuView.showQuestion("NewerMap");
                cache.panel().show(MapBrowserScreen.this.menuView);
            }

            @Override
            public void onUserClicked(UserRow source, OtherUser clickedUser) {
                MapBrowserScreen.this.pendingRefresh = true;
                pushState();
                ErrorReporter.getInstance().getPlatform().hideKeyboard();
                MapBrowserScreen.this.tagFilter = null;
                MapBrowserScreen.this.userId = clickedUser.getObjectId();
                MapBrowserScreen.this.progress.showOverlay();
                MapBrowserScreen.this.mapScreen.hidePanel();
                MapBrowserScreen.this.mapScreen.showPanel(MapBrowserScreen.this.userId == null);

                ApiService.getInstance().getUserHandler().getUserInfo(
                        ApiService.getInstance().getAuthentication(),
                        MapBrowserScreen.this.userId,
                        MapBrowserScreen.this.userInfoCallback);
            }

            @Override
            public void onMapEntryClicked(MapListItem item, Vehicle map) {
                MapBrowserScreen.this.pendingRefresh = false;
                MapBrowserScreen.this.selectedMap = (RemoteMapEntry) map;
                MapBrowserScreen.this.mapDialog = item;
                pushState();
                MapBrowserScreen.this.navigateTo(MapMenuScreen.class, MapBrowserScreen.this.selectedMap, false);
                ErrorReporter.getInstance().getPlatform().hideKeyboard();
            }
        };

        // Both answers end by calling canLeave, which closes the dialog because state is 1; Yes
        // opens the store page first.
        menuListener = new ConfirmDialog2.ConfirmListener() {
            @Override
            public void onYesClicked() {
                ErrorReporter.getInstance().getPlatform().openStorePage();
                MapBrowserScreen.this.canLeave();
            }

            @Override
            public void onNoClicked() {
                MapBrowserScreen.this.canLeave();
            }
        };

        // Yes hides the dialog, disables the mute control during the request and sends the mute.
        // The callback changes the local user only on success, re-enables the control either way
        // and calls canLeave, which sees state 2 and finishes closing the dialog; No only closes
        // it.
        muteListener = new ConfirmDialog2.ConfirmListener() {
            @Override
            public void onYesClicked() {
                MapBrowserScreen.this.cache.panel().hide(MapBrowserScreen.this.menuView);
                MapBrowserScreen.this.mapScreen.getSidePanel().setMuteEnabled(false);

                ApiService.getInstance().getUserHandler().muteUser(
                        ApiService.getInstance().getAuthentication(),
                        MapBrowserScreen.this.selectedUser.getObjectId(),
                        MapBrowserScreen.this.muteFlag,
                        Boolean.valueOf(true),
                        new Callback() {
                            public void handleMute(Response response, Response ignored) {
                                MapBrowserScreen.this.selectedUser.setMuted(MapBrowserScreen.this.muteFlag);
                                MapBrowserScreen.this.mapScreen.getSidePanel().setMuteEnabled(true);
                                MapBrowserScreen.this.mapScreen.getSidePanel().updateMuteState();
                                MapBrowserScreen.this.canLeave();
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                                MapBrowserScreen.this.handleError(retrofitError, "mute");
                                MapBrowserScreen.this.mapScreen.getSidePanel().setMuteEnabled(true);
                                MapBrowserScreen.this.canLeave();
                            }

                            @Override
                            public void success(Object data, Response response) {
                                handleMute((Response) data, response);
                            }
                        });
            }

            @Override
            public void onNoClicked() {
                MapBrowserScreen.this.canLeave();
            }
        };

        // Filter and paging controls; each handler does nothing while loading is set, and most
        // also skip an unchanged choice, so repeated taps send no new request.
        actionListener = new CommentsPanel.CommentsListener() {

            @Override
            public void onCategorySelected(GameMode2 newMode) {
                if (!MapBrowserScreen.this.loading) {
                    // A mode change, or leaving user search, reapplies the currently selected tab
                    // and source at page 0.
                    if (MapBrowserScreen.this.mode != newMode || MapBrowserScreen.this.tagFilter != null) {
                        MapBrowserScreen.this.mode = newMode;
                        MapBrowserScreen.this.tagFilter = null;
                        applyCategory(MapBrowserScreen.this.currentCategory, MapBrowserScreen.this.currentSource);
                        loadPage(0, true);
                    }
                }
            }

            @Override
            public void onUserNameSelected(String query) {
                // User search can only be entered from the category view, so a second query while
                // searching is ignored here; the query is stored in tagFilter, while userSources
                // sends searchText.
                if (!MapBrowserScreen.this.loading && MapBrowserScreen.this.tagFilter == null) {
                    MapBrowserScreen.this.tagFilter = query;
                    resetCategory();
                    loadPage(0, true);
                }
            }

            @Override
            public void onPrevPage() {
                if (!MapBrowserScreen.this.loading) {
                    // Relies on the reply handlers disabling the previous button on page 0.
                    loadPage(MapBrowserScreen.this.pageOffset - 1, true);
                }
            }

            @Override
            public void onSearchTextEntered(String tag) {
                // An unchanged text sends no request; the new text is stored before loadPage
                // because the search sources read searchText when they fetch.
                if (!MapBrowserScreen.this.loading && !MapBrowserScreen.this.searchText.equals(tag)) {
                    ErrorReporter.getInstance().getPlatform().hideKeyboard();
                    MapBrowserScreen.this.searchText = tag;
                    loadPage(0, true);
                }
            }

            @Override
            public void onTypeSelected(GameTypeFilter category) {
                if (!MapBrowserScreen.this.loading) {
                    // A new tab clears the random seed so the random tab fetches a fresh list, and
                    // setCategory picks the tab's first status option.
                    MapBrowserScreen.this.currentCategory = category;
                    MapBrowserScreen.this.randomSeed = -1;
                    setCategory(category);
                    loadPage(0, true);
                }
            }

            @Override
            public void onNextPage() {
                if (!MapBrowserScreen.this.loading) {
                    loadPage(MapBrowserScreen.this.pageOffset + 1, true);
                }
            }

            @Override
            public void onStatusSelected(StatusFilter source) {
                // Compared by identity, which works because the sources are fixed instances
                // created in the constructor.
                if (!MapBrowserScreen.this.loading && MapBrowserScreen.this.currentSource != source) {
                    MapBrowserScreen.this.currentSource = source;
                    loadPage(0, true);
                }
            }
        };

        // Each delivered texture is recorded for later disposal and attached to the row whose
        // image file name matches; a failed download leaves that row without a picture.
        textureListener = new ImageDownloader.DownloadListener() {
            @Override
            public void onLoaded(String filename, Texture texture, Pixmap pixmap) {
                MapBrowserScreen.this.textureList.add(texture);
                MapBrowserScreen.this.mapScreen.getCommentListPanel().setMapTextureByName(filename, texture);
            }

            @Override
            public void onFailed(String filename) {
            }
        };

        // Status options for the top tab, backed by the day, week and month requests with 0 and 0
        // as the two leading integers. Like every source below, fetch reads mode and pageOffset
        // when it runs.
        todaySources = new StatusFilter[]{
            new StatusFilter("mm_top_today") {
                @Override
                public void fetch(Callback callback) {
                    ApiService.getInstance().getMapHandler().getTopRatedDay(
                            ApiService.getInstance().getAuthentication(),
                            0,
                            0,
                            GameSettings.getInstance().getEffectiveBuildNumber(),
                            MapBrowserScreen.this.mode.getCode(),
                            PAGE_SIZE,
                            MapBrowserScreen.this.pageOffset,
                            callback);
                }
            },
            new StatusFilter("mm_top_week") {
                @Override
                public void fetch(Callback callback) {
                    ApiService.getInstance().getMapHandler().getTopRatedWeek(
                            ApiService.getInstance().getAuthentication(),
                            0,
                            0,
                            GameSettings.getInstance().getEffectiveBuildNumber(),
                            MapBrowserScreen.this.mode.getCode(),
                            PAGE_SIZE,
                            MapBrowserScreen.this.pageOffset,
                            callback);
                }
            },
            new StatusFilter("mm_top_month") {
                @Override
                public void fetch(Callback callback) {
                    ApiService.getInstance().getMapHandler().getTopRatedMonth(
                            ApiService.getInstance().getAuthentication(),
                            0,
                            0,
                            GameSettings.getInstance().getEffectiveBuildNumber(),
                            MapBrowserScreen.this.mode.getCode(),
                            PAGE_SIZE,
                            MapBrowserScreen.this.pageOffset,
                            callback);
                }
            }
        };

        // Status options for the trending tab, also installed on first entry; they pass 1 as the
        // first integer and 0 or -1 as the second, so each request appears in two options.
        topRatedSources = new StatusFilter[]{
            new StatusFilter("mm_top_today") {
                @Override
                public void fetch(Callback callback) {
                    ApiService.getInstance().getMapHandler().getTopRatedDay(
                            ApiService.getInstance().getAuthentication(),
                            1,
                            0,
                            GameSettings.getInstance().getEffectiveBuildNumber(),
                            MapBrowserScreen.this.mode.getCode(),
                            PAGE_SIZE,
                            MapBrowserScreen.this.pageOffset,
                            callback);
                }
            },
            new StatusFilter("mm_top_yesterday") {
                @Override
                public void fetch(Callback callback) {
                    ApiService.getInstance().getMapHandler().getTopRatedDay(
                            ApiService.getInstance().getAuthentication(),
                            1,
                            -1,
                            GameSettings.getInstance().getEffectiveBuildNumber(),
                            MapBrowserScreen.this.mode.getCode(),
                            PAGE_SIZE,
                            MapBrowserScreen.this.pageOffset,
                            callback);
                }
            },
            new StatusFilter("mm_top_week") {
                @Override
                public void fetch(Callback callback) {
                    ApiService.getInstance().getMapHandler().getTopRatedWeek(
                            ApiService.getInstance().getAuthentication(),
                            1,
                            0,
                            GameSettings.getInstance().getEffectiveBuildNumber(),
                            MapBrowserScreen.this.mode.getCode(),
                            PAGE_SIZE,
                            MapBrowserScreen.this.pageOffset,
                            callback);
                }
            },
            new StatusFilter("mm_top_last_week") {
                @Override
                public void fetch(Callback callback) {
                    ApiService.getInstance().getMapHandler().getTopRatedWeek(
                            ApiService.getInstance().getAuthentication(),
                            1,
                            -1,
                            GameSettings.getInstance().getEffectiveBuildNumber(),
                            MapBrowserScreen.this.mode.getCode(),
                            PAGE_SIZE,
                            MapBrowserScreen.this.pageOffset,
                            callback);
                }
            },
            new StatusFilter("mm_top_month") {
                @Override
                public void fetch(Callback callback) {
                    ApiService.getInstance().getMapHandler().getTopRatedMonth(
                            ApiService.getInstance().getAuthentication(),
                            1,
                            0,
                            GameSettings.getInstance().getEffectiveBuildNumber(),
                            MapBrowserScreen.this.mode.getCode(),
                            PAGE_SIZE,
                            MapBrowserScreen.this.pageOffset,
                            callback);
                }
            },
            new StatusFilter("mm_top_last_month") {
                @Override
                public void fetch(Callback callback) {
                    ApiService.getInstance().getMapHandler().getTopRatedMonth(
                            ApiService.getInstance().getAuthentication(),
                            1,
                            -1,
                            GameSettings.getInstance().getEffectiveBuildNumber(),
                            MapBrowserScreen.this.mode.getCode(),
                            PAGE_SIZE,
                            MapBrowserScreen.this.pageOffset,
                            callback);
                }
            }
        };

        // Only option of the newest tab, which is the default when entering or when the mode
        // changes.
        newestSources = new StatusFilter[]{
            new StatusFilter("mm_newest") {
                @Override
                public void fetch(Callback callback) {
                    ApiService.getInstance().getMapHandler().getNewMaps(
                            ApiService.getInstance().getAuthentication(),
                            GameSettings.getInstance().getEffectiveBuildNumber(),
                            MapBrowserScreen.this.mode.getCode(),
                            PAGE_SIZE,
                            MapBrowserScreen.this.pageOffset,
                            callback);
                }
            }
        };

        // Sends randomSeed: -1 for the first page of a new list, then the seed stored by
        // mapCallback, so later pages belong to the same random list.
        randomSources = new StatusFilter[]{
            new StatusFilter("mm_random") {
                @Override
                public void fetch(Callback callback) {
                    ApiService.getInstance().getMapHandler().getRandomMaps(
                            ApiService.getInstance().getAuthentication(),
                            GameSettings.getInstance().getEffectiveBuildNumber(),
                            MapBrowserScreen.this.mode.getCode(),
                            PAGE_SIZE,
                            MapBrowserScreen.this.pageOffset,
                            MapBrowserScreen.this.randomSeed,
                            callback);
                }
            }
        };

        // Map search by searchText; applyCategory enables the search field only for this tab and
        // for user search.
        searchSources = new StatusFilter[]{
            new StatusFilter("mm_search") {
                @Override
                public void fetch(Callback callback) {
                    ApiService.getInstance().getMapHandler().getSearch(
                            ApiService.getInstance().getAuthentication(),
                            MapBrowserScreen.this.searchText,
                            GameSettings.getInstance().getEffectiveBuildNumber(),
                            MapBrowserScreen.this.mode.getCode(),
                            PAGE_SIZE,
                            MapBrowserScreen.this.pageOffset,
                            callback);
                }
            }
        };

        // Lowers each raw favorite count by one before the base transform, then marks every
        // resulting entry as a favorite, since this list holds only entries returned by the
        // favorites request.
        favoriteSources = new StatusFilter[]{
            new StatusFilter("mm_favorites") {
                @Override
                protected List transform(List maps) {
                    for (int i = 0; i < maps.size(); i++) {
                        ((BrowseMapData) maps.get(i)).setFavorites(((BrowseMapData) maps.get(i)).getFavorites() - 1);
                    }

                    List result = super.transform(maps);

                    for (int i = 0; i < result.size(); i++) {
                        ((RemoteMapEntry) result.get(i)).setFavorite(true);
                    }

                    return result;
                }

                @Override
                public void fetch(Callback callback) {
                    ApiService.getInstance().getMapHandler().getFavorites(
                            ApiService.getInstance().getAuthentication(),
                            GameSettings.getInstance().getEffectiveBuildNumber(),
                            MapBrowserScreen.this.mode.getCode(),
                            PAGE_SIZE,
                            MapBrowserScreen.this.pageOffset,
                            callback);
                }
            }
        };

        // Used only while tagFilter is set; it searches users by searchText, and loadPage sends
        // its replies to searchCallback.
        userSources = new UserSource[]{
            new UserSource("mm_users") {
                @Override
                public void fetch(Callback callback) {
                    ApiService.getInstance().getUserHandler().getSearch(
                            ApiService.getInstance().getAuthentication(),
                            MapBrowserScreen.this.searchText,
                            PAGE_SIZE,
                            MapBrowserScreen.this.pageOffset,
                            callback);
                }
            }
        };

        // Wraps each raw BrowseMapData of a user's maps in a RemoteMapEntry and hands the list to
        // mapCallback, so user pages share the display, paging and error path of category pages.
        userMapsCallback = new Callback() {
            public void handleMapList(List maps, Response response) {
                List result = new ArrayList();

                for (int i = 0; i < maps.size(); i++) {
                    BrowseMapData data = (BrowseMapData) maps.get(i);
                    result.add(new RemoteMapEntry(data));
                }

                MapBrowserScreen.this.mapCallback.success(result, response);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                MapBrowserScreen.this.mapCallback.failure(retrofitError);
            }

            @Override
            public void success(Object data, Response response) {
                handleMapList((List) data, response);
            }
        };

        // Stores the profile at once, then on the render thread shows it and loads the first page;
        // loadPage takes the getUserMaps branch because the caller set userId before the request.
        // Failure removes the overlay and reports through mapCallback.
        userInfoCallback = new Callback() {
            public void handleUser(final OtherUser user, Response response) {
                GameSettings.maybeDelay();
                MapBrowserScreen.this.viewedUser = user;
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        MapBrowserScreen.this.progress.hideOverlayIfAllowed();
                        MapBrowserScreen.this.mapScreen.setCurrentUser(user);
                        MapBrowserScreen.this.loadPage(0, true);
                    }
                });
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                MapBrowserScreen.this.progress.hideOverlayIfAllowed();
                MapBrowserScreen.this.mapCallback.failure(retrofitError);
            }

            @Override
            public void success(Object data, Response response) {
                handleUser((OtherUser) data, response);
            }
        };

        // Profile buttons; each request disables its control until the reply arrives, and the
        // local user object changes only on success.
        userActionListener = new UserProfile.UserActionListener() {
            @Override
            public void onMuteToggled(final OtherUser user, final boolean muted) {
                // Muting asks for confirmation first, as state 2 handled by muteListener; unmuting
                // is sent at once.
                if (muted) {
                    MapBrowserScreen.this.selectedUser = user;
                    MapBrowserScreen.this.muteFlag = muted;
                    MapBrowserScreen.this.state = 2;
                    MapBrowserScreen.this.mapScreen.hidePanel();
                    MapBrowserScreen.this.menuView.setListener(MapBrowserScreen.this.muteListener);
                    MapBrowserScreen.this.menuView.showQuestion("HideUser");
                    cache.panel().show(MapBrowserScreen.this.menuView);
                    return;
                }

                MapBrowserScreen.this.mapScreen.getSidePanel().setMuteEnabled(false);
                ApiService.getInstance().getUserHandler().muteUser(
                        ApiService.getInstance().getAuthentication(),
                        user.getObjectId(),
                        muted,
                        Boolean.valueOf(true),
                        new Callback() {
                            public void handleMute(Response response, Response r1) {
                                user.setMuted(muted);
                                MapBrowserScreen.this.mapScreen.getSidePanel().setMuteEnabled(true);
                                MapBrowserScreen.this.mapScreen.getSidePanel().updateMuteState();
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                                MapBrowserScreen.this.handleError(retrofitError, "mute");
                                MapBrowserScreen.this.mapScreen.getSidePanel().setMuteEnabled(true);
                            }

                            @Override
                            public void success(Object data, Response response) {
                                handleMute((Response) data, response);
                            }
                        });
            }

            @Override
            public void onFollowToggled(final OtherUser user, final boolean followed) {
                MapBrowserScreen.this.mapScreen.getSidePanel().setFollowEnabled(false);

                ApiService.getInstance().getUserHandler().followAuthor(
                        ApiService.getInstance().getAuthentication(),
                        user.getObjectId(),
                        followed,
                        Boolean.valueOf(true),
                        new Callback() {
                            public void handleFollow(Response response, Response r1) {
                                user.setFollowing(followed);
                                MapBrowserScreen.this.mapScreen.getSidePanel().updateFollowerCount();
                                MapBrowserScreen.this.mapScreen.getSidePanel().setFollowEnabled(true);
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                                MapBrowserScreen.this.handleError(retrofitError, "follow");
                                MapBrowserScreen.this.mapScreen.getSidePanel().setFollowEnabled(true);
                            }

                            @Override
                            public void success(Object data, Response response) {
                                handleFollow((Response) data, response);
                            }
                        });
            }

            // Asks for a reason in a text dialog; a null, empty or whitespace-only reason sends
            // nothing. The account id is copied into a final local so the anonymous listener can
            // capture it.
            @Override
            public void onReport(OtherUser user) {
                final long accountId = user.getObjectId();

                ErrorReporter.getInstance().getPlatform().showTextInput(
                        new Input.TextInputListener() {
                            @Override
                            public void input(String reason) {
                                if (reason != null && !reason.trim().isEmpty()) {
                                    ReportPayload payload = new ReportPayload();
                                    payload.setReason(reason);

                                    ApiService.getInstance().getUserHandler().reportUser(
                                            ApiService.getInstance().getAuthentication(),
                                            accountId,
                                            payload,
                                            new Callback() {
                                                public void handleReport(Response response, Response r1) {
                                                    System.out.println(">>>>>>>> JAPP");
                                                }

                                                @Override
                                                public void failure(RetrofitError retrofitError) {
                                                    MapBrowserScreen.this.handleError(retrofitError, "report");
                                                }

                                                @Override
                                                public void success(Object data, Response response) {
                                                    handleReport((Response) data, response);
                                                }
                                            });
                                }
                            }

                            @Override
                            public void canceled() {
                            }
                        },
                        Strings.getString("mm_report"),
                        "",
                        Strings.getString("qReport"),
                        300);
            }
        };

        this.progress = progress;
        imageLoader = new DownloadQueue(3, textureListener);

        // Seeds the pool with as many ViewState objects as MAX_STATE_HISTORY allows on the stack,
        // so pushState can always take one.
        for (int i = 0; i < 3; i++) {
            statePool.add(new ViewState());
        }

        register(MapMenuScreen.class);
    }

    /**
     * Steps back one level and returns false if it did, true if nothing was left. The order is:
     * close an open child screen, then pop a snapshot saved by a user click, then reopen the entry
     * remembered by MapMenuScreen's history.
     */
    private boolean handleBackInput(boolean restore) {
        if (getActiveChild() != null) {
            // If the base check refuses, nothing changes here and false is still returned, so the
            // back press is consumed.
            if (super.canLeave()) {
                transitionTo(null, null, false);

                if (restore) {
                    ViewState vs;

                    // With history, the newest snapshot returns to the pool and is restored; the
                    // panel is hidden first, and restoreState shows it again for the restored
                    // userId. With no history, rootState brings back the signed-in user's own
                    // maps.
                    if (!stateStack.isEmpty()) {
                        mapScreen.hidePanel();
                        vs = (ViewState) stateStack.pop();
                        statePool.add(vs);
                    } else {
                        vs = rootState;
                    }

                    restoreState(vs);
                } else {
                    // Without restore, as for "seeauthor", the caller sets the next view itself,
                    // and needsReload makes the next onEnter reload.
                    needsReload = true;
                }
            }

            return false;
        }

        // Only a view reached by onUserClicked pops here, and only while a user is shown;
        // pendingRefresh is cleared after restoreState has copied the snapshot's flag. Example:
        // from the category view, clicking user A saves a snapshot with the flag true, and back
        // restores the category view with pendingRefresh false.
        if (!stateStack.isEmpty() && restore && pendingRefresh && userId != null) {
            mapScreen.hidePanel();
            ViewState vs = (ViewState) stateStack.pop();
            statePool.add(vs);
            restoreState(vs);
            pendingRefresh = false;
            return false;
        }

        // Last, if MapMenuScreen holds a remembered entry, it is reopened there and removed from
        // that history.
        MapMenuScreen mapMenuScreen = (MapMenuScreen) findOrCreate(MapMenuScreen.class);

        if (mapMenuScreen.peekHistory() != null) {
            navigateTo(MapMenuScreen.class, mapMenuScreen.peekHistory(), false);
            mapMenuScreen.popHistory();
            return false;
        }

        return true;
    }

    /**
     * Clears pending downloads and disposes the old textures, then queues one download per entry
     * of mapList; an empty mapList only clears.
     */
    private void refreshList() {
        clearTextures();

        for (int i = 0; i < mapList.size(); i++) {
            RemoteMapEntry entry = (RemoteMapEntry) mapList.get(i);
            imageLoader.download(entry.getImageFileName());
        }
    }

    /**
     * Pending downloads are dropped first, then each texture delivered for the old list is
     * disposed to free its GPU memory, and the list is emptied so nothing is disposed twice.
     */
    private void clearTextures() {
        imageLoader.clearPending();

        for (int i = 0; i < textureList.size(); i++) {
            ((Texture) textureList.get(i)).dispose();
        }

        textureList.clear();
    }

    /**
     * Called only after tagFilter is set, so applyCategory takes its user search branch and the
     * null category and source are never used.
     */
    private void resetCategory() {
        applyCategory(null, null);
    }

    /**
     * Empties the history by returning every snapshot to the pool, which keeps all three objects
     * in circulation.
     */
    private void restoreStack() {
        statePool.addAll(stateStack);
        stateStack.clear();
    }

    // States 1 and 2 mean a confirmation dialog is open; back closes it first
    private boolean closeDialogOrGoBack(boolean restore) {
        // Example: with the mute dialog open (state 2), back sets state to 0, refreshes the panel,
        // hides the dialog and consumes the press by returning false.
        int currentState = state;

        if (currentState != 1 && currentState != 2) {
            return handleBackInput(restore);
        }

        state = 0;
        mapScreen.refresh3();
        cache.panel().hide(menuView);
        return false;
    }

    /**
     * Sets up the filter panel for a tab and picks currentSource: the given source if non-null,
     * else the tab's first option, with tagFilter overriding the tab. Example:
     * setCategory(trendingTab) yields topRatedSources[0], while restoreState passes the saved
     * source, which is kept. A category matching no tab leaves currentSource unchanged.
     */
    private void applyCategory(GameTypeFilter category, StatusFilter source) {
        if (tagFilter != null) {
            mapScreen.getFilterPanel().setTypeEnabled(false);
            mapScreen.getFilterPanel().setStatusEnabled(false);
            mapScreen.getFilterPanel().setSearchEnabled(true);
        } else if (category == topNewTab) {
            currentSource = (source != null) ? source : todaySources[0];
            mapScreen.getFilterPanel().setTypeEnabled(true);
            mapScreen.getFilterPanel().setStatusOptions(todaySources);
            mapScreen.getFilterPanel().setStatusEnabled(true);
            mapScreen.getFilterPanel().setSearchEnabled(false);
        } else if (category == newestTab) {
            currentSource = (source != null) ? source : newestSources[0];
            mapScreen.getFilterPanel().setTypeEnabled(true);
            mapScreen.getFilterPanel().setStatusEnabled(false);
            mapScreen.getFilterPanel().setSearchEnabled(false);
        } else if (category == trendingTab) {
            currentSource = (source != null) ? source : topRatedSources[0];
            mapScreen.getFilterPanel().setTypeEnabled(true);
            mapScreen.getFilterPanel().setStatusOptions(topRatedSources);
            mapScreen.getFilterPanel().setStatusEnabled(true);
            mapScreen.getFilterPanel().setSearchEnabled(false);
        } else if (category == randomTab) {
            currentSource = (source != null) ? source : randomSources[0];
            mapScreen.getFilterPanel().setTypeEnabled(true);
            mapScreen.getFilterPanel().setStatusEnabled(false);
            mapScreen.getFilterPanel().setSearchEnabled(false);
        } else if (category == searchTab) {
            currentSource = (source != null) ? source : searchSources[0];
            mapScreen.getFilterPanel().setTypeEnabled(true);
            mapScreen.getFilterPanel().setStatusEnabled(false);
            mapScreen.getFilterPanel().setSearchEnabled(true);
        } else if (category == favoritesTab) {
            currentSource = (source != null) ? source : favoriteSources[0];
            mapScreen.getFilterPanel().setTypeEnabled(true);
            mapScreen.getFilterPanel().setStatusEnabled(false);
            mapScreen.getFilterPanel().setSearchEnabled(false);
        }

        // The selection shown comes from the currentCategory field, not the parameter, so callers
        // set that field first, as onTypeSelected does.
        mapScreen.getFilterPanel().setSelectedTypes(currentCategory, currentSource);
        mapScreen.onUpdate(mapScreen.getWidth(), mapScreen.getHeight(), 1.0f);
    }

    private void setCategory(GameTypeFilter category) {
        applyCategory(category, null);
    }

    /**
     * Starts the single request for pageIndex and returns at once if one is in flight; the reply
     * handlers clear loading. showProgress true resets the scroll value, while false keeps it for
     * restores and for reloads after edits.
     */
    private void loadPage(int pageIndex, boolean showProgress) {
        if (loading) {
            return;
        }

        loading = true;

        if (showProgress) {
            zoom = 1.0f;
        }

        mapScreen.setNavigationEnabled(false, false);

        // User search resets the panel's filter display; otherwise the category matching mode is
        // selected.
        if (tagFilter != null) {
            mapScreen.resetFilter();
        } else {
            mapScreen.selectCategory(mode);
        }

        mapScreen.getCommentListPanel().showPlaceholder();
        clearTextures();
        // Set before the request because the sources read pageOffset when they fetch. Example:
        // onNextPage on page 2 sets 3 here, and the request carries 3 with a page size of 12.
        pageOffset = pageIndex;

        // A shown user takes priority over user search, which takes priority over the selected
        // source.
        if (userId != null) {
            ApiService.getInstance().getMapHandler().getUserMaps(
                    userId,
                    GameSettings.getBuildNumber(),
                    PAGE_SIZE,
                    pageOffset,
                    userMapsCallback);
        } else if (tagFilter != null) {
            userSources[0].load(searchCallback);
        } else {
            currentSource.load(mapCallback);
        }
    }

    /**
     * Copies a snapshot back into the fields and reloads its page with the saved scroll. rootState
     * first needs the signed-in user's profile: if it is missing or belongs to another account,
     * the profile is fetched, stored in rootState and restoreState runs again, now passing the
     * check. If that fetch fails, the main menu opens instead.
     */
    private void restoreState(ViewState vs) {
        if (vs == rootState) {
            final long myId = Session.getInstance().getUserId();
            Long rootUserId = rootState.userId;

            // The root view shows the signed-in user's own maps; fetch that user first if needed
            if (rootUserId == null || myId != rootUserId.longValue()) {
                progress.showOverlay();

                ApiService.getInstance().getUserHandler().getUserInfo(
                        ApiService.getInstance().getAuthentication(),
                        myId,
                        new Callback() {
                            public void handleUserInfo(final OtherUser user, Response response) {
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Storing the fetched id here is what lets the repeated
                                        // restoreState call skip the fetch.
                                        MapBrowserScreen.this.rootState.userId = user.getObjectId();
                                        MapBrowserScreen.this.rootState.user = user;
                                        MapBrowserScreen.this.progress.hideOverlayIfAllowed();
                                        MapBrowserScreen.this.restoreState(MapBrowserScreen.this.rootState);
                                    }
                                });
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        MapBrowserScreen.this.progress.hideOverlayIfAllowed();
                                        MapBrowserScreen.this.openFlag(MainMenuScreen.class, null, false);
                                    }
                                });
                            }

                            @Override
                            public void success(Object data, Response response) {
                                handleUserInfo((OtherUser) data, response);
                            }
                        });
                return;
            }
        }

        // For rootState only userId and user are filled, so it restores mode WORLD, page 0, an
        // empty search, zoom 0 and a null category and source.
        userId = vs.userId;
        currentSource = vs.filter;
        currentCategory = vs.category;
        mode = vs.mode;
        pageOffset = vs.pageIndex;
        searchText = vs.searchText;
        viewedUser = vs.user;
        zoom = vs.zoom;
        tagFilter = vs.search;
        pendingRefresh = vs.randomFlag;

        mapScreen.showPanel(userId == null);

        // A null viewedUser means the category view, so the filters are set up; a shown profile is
        // attached again unless user search was active.
        if (viewedUser == null) {
            applyCategory(currentCategory, currentSource);
        } else if (tagFilter == null) {
            mapScreen.setCurrentUser(viewedUser);
        }

        loadPage(pageOffset, false);
    }

    /**
     * Snapshot of the browser's view, restored when navigating back.
     */
    public class ViewState {
        /**
         * Each field mirrors one screen field: userId to userId, filter to currentSource, category
         * to currentCategory, pageIndex to pageOffset, user to viewedUser, zoom to the saved
         * scroll percent, search to tagFilter and randomFlag to pendingRefresh; the defaults are
         * what rootState restores.
         */
        Long userId;
        StatusFilter filter;
        GameTypeFilter category;
        GameMode2 mode = GameMode2.WORLD;
        int pageIndex;
        String searchText = "";
        OtherUser user;
        float zoom;
        String search;
        boolean randomFlag;
    }
}
