/*
 * Lists the player's maps in one of three sources (local files, groups of shipped maps, and maps
 * fetched from the online service) and lets a local map be renamed, described, deleted, built or
 * shared. changePage is the single entry point for filling a page: it dispatches on mode, fills
 * pageMaps, sets the paging buttons, then calls refreshTextures to queue thumbnails, which update
 * drains each frame. The state field drives a small back-navigation stack in canLeave, from a
 * dialog to the action menu to the list. Sharing runs three chained server calls (metadata, then
 * the map file, then the thumbnail), each started from the previous one's success callback.
 */
package app.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

import app.compile.BaseScreen;
import app.core.ErrorReporter;
import app.dialog.ConfirmDialog2;
import app.dialog.MapItem;
import app.dialog.QuestionDialog;
import app.dialog.SignalBars;
import app.mapdetails.EntryListPanel;
import app.mapdetails.MapBrowserPanel;
import app.mapdetails.MapDetailsPanel;
import app.mapdetails.MapListItem;
import app.mapdetails.UserRow;
import app.map.LocalMapEntry;
import app.map.RemoteMapEntry;
import app.map.Vehicle;
import app.map.VehicleInstance;
import app.mapfile.MapGroup;
import app.mapfile.MapRepository;
import app.mapfile.MapStorage;
import ui.panel.ListPanel;
import app.screens.ErrorHandlingScreen;
import app.session.Session;
import app.traffic.TrafficModel;
import download.DownloadQueue;
import download.ImageDownloader;
import se.nornevan.software.trafficbuilder.GameSettings;
import norverix.Strings;

import java.util.ArrayList;
import java.util.List;

import app.ui.TableLayer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;
import se.nornevan.software.trafficbuilder.controlled.rest.model.BrowseMapData;
import se.nornevan.software.trafficbuilder.controlled.rest.model.OtherUser;
import se.nornevan.software.trafficbuilder.controlled.rest.model.ProgressTypedFile;
import se.nornevan.software.trafficbuilder.controlled.rest.model.UploadMapData;

public class MapListScreen extends ErrorHandlingScreen
{
   /**
    * Dialog states for the back stack that canLeave walks; only equality is tested, never order.
    */
   private static final int STATE_BASE = 0;
   private static final int STATE_ACTION = 1;
   private static final int STATE_DELETE = 2;
   private static final int STATE_SHARE = 3;
   private static final int STATE_UPLOAD = 4;
   private static final int STATE_VERSIONSHARE = 5;
   private static final int STATE_LIMITSHARE = 13;

   /**
    * Page sources; MODE_NONE only exists until the first onEnter switches it to MODE_LOCAL.
    */
   private static final int MODE_NONE = 0;
   private static final int MODE_LOCAL = 1;
   private static final int MODE_SHIPPED = 2;
   private static final int MODE_ONLINE = 3;

   public MapListScreen(MapItem itemHolder, TrafficModel model)
   {
      super( itemHolder, model );

      this.register( MapMenuScreen.class );

      // Local thumbnails are read from the writable local storage, unlike internalAssets, which
      // uses the default internal resolver for shipped previews.
      localAssets = new AssetManager(new FileHandleResolver()
      {
         @Override
         public FileHandle resolve( String fileName )
         {
            return Gdx.files.local( fileName );
         }
      });
      localAssets.setErrorListener( new AssetErrorListener()
      {
         @Override
         public void error (AssetDescriptor asset, Throwable throwable)
         {
            // A failed load drops the last pending entry, which is the oldest queued one because
            // refreshTextures inserts at the front; otherwise update would wait forever on a path
            // that never loads.
            pendingLoads.remove(pendingLoads.size() - 1);
         }
      });
      internalAssets = new AssetManager();

      // Online thumbnails go through a download queue; its listener stores each texture so
      // clearAssets can dispose it.
      thumbnailBatch = new DownloadQueue( 3, assetListener );
   }

   @Override
   public void onEnter( Object arg )
   {
      // Every entry starts from the list view, whatever dialog was open when the screen was left.
      this.state = STATE_BASE;

      /* Create views if needed */
      if ( this.listView == null )
      {
         this.listView = this.cache.panel().findOrCreate( MapBrowserPanel.class );
      }
      if ( this.actionMenu == null )
      {
         this.actionMenu = this.cache.panel().findOrCreate( MapDetailsPanel.class );
      }
      if ( this.actionDialog == null )
      {
         this.actionDialog = this.cache.panel().findOrCreate( ConfirmDialog2.class );
      }
      if ( this.uploadProgressView == null )
      {
         this.uploadProgressView = this.cache.panel().findOrCreate( SignalBars.class );
      }
      if ( this.messageDialog == null )
      {
         this.messageDialog = this.cache.panel().findOrCreate( QuestionDialog.class );
      }

      /* Set listener */
      this.actionMenu.setListener( actionMenuListener );
      this.actionDialog.setListener( actionDialogListener );
      this.messageDialog.setCallback( messageDialogListener );

      /* Set listener */
      this.listView.getEntryList().setListener( mapGridListener );
      // Listeners are attached on each entry and detached in onLeave, so panel callbacks only
      // reach this screen while it is active.
      this.listView.setListener( this.listListener );

      this.cache.panel().show( this.listView );
      this.listView.setSharedEnabled( ApiService.getInstance().isInternetAvailable() );

      // While a child screen is still open the list stays hidden behind it.
      if ( this.getActiveChild() == null )
      {
         this.listView.show();
      }
      this.listView.setSharedEnabled( ApiService.getInstance().isInternetAvailable() );

      // Keeps the last mode and page across visits and reloads that page, which also requeues the
      // thumbnails that onLeave cleared.
      if ( this.mode == MODE_NONE )
      {
         this.mode = MODE_LOCAL;
      }
      this.changePage( this.pageIndex );
   }

   @Override
   public void onLeave()
   {
      this.actionMenu.setListener( null );
      this.actionDialog.setListener( null );
      this.messageDialog.setCallback( null );
      this.listView.getEntryList().setListener( null );
      this.listView.setListener( null );

      this.listView.hide();
      this.cache.panel().hide( this.listView );
      this.cache.panel().hide( this.actionMenu );

      // Releases queued loads and disposes downloaded textures so nothing stays in memory after
      // leaving.
      this.clearAssets();
   }

   @Override
   public void update( float dt )
   {
      super.update(dt);

      // pendingLoads holds local entries awaiting their texture, or a single null marker in
      // shipped mode.
      if (!this.pendingLoads.isEmpty())
      {
         if (this.mode == MODE_LOCAL)
         {
            // Each update call lets the AssetManager advance its queue a step without blocking the
            // frame.
            this.localAssets.update();

            // Checks from the end of the list, the oldest request, and stops at the first one not
            // ready, so textures are handed out in request order; several finished in one frame
            // are all consumed.
            while (!this.pendingLoads.isEmpty())
            {
               Vehicle entry = this.pendingLoads.get( this.pendingLoads.size() - 1  );
               String path = entry.getImageFile().path();
               if (this.localAssets.isLoaded( path ))
               {
                  this.listView.getEntryList().setMapTexture( entry, this.localAssets.get( path, Texture.class ) );
                  this.pendingLoads.remove( this.pendingLoads.size() - 1 );
               }
               else
               {
                  break;
               }
            }
         }
         else if (this.mode == MODE_SHIPPED)
         {
            this.internalAssets.update();

            // Shipped mode needs one group preview for the whole grid; once it is ready the null
            // marker is cleared to stop polling.
            if (this.internalAssets.isLoaded( this.pendingTexturePath ) )
            {
               this.listView.getEntryList().setTextureGrid( this.internalAssets.get( this.pendingTexturePath, Texture.class ) );
               this.pendingLoads.clear();
            }
         }
      }

      // Lets finished online downloads reach the assetListener on this thread.
      thumbnailBatch.dispatchPending();
   }

   @Override
   protected BaseScreen transitionTo( BaseScreen next, Object arg, boolean back )
   {
      if ( next != null )
      {
         this.listView.hide();
      }
      else
      {
         this.listView.show();
      }
      BaseScreen result = super.transitionTo( next, arg, back );

      // After a child closes, the dialog listeners are attached again so confirm and message
      // callbacks come back here.
      if ( next == null )
      {
         this.actionDialog.setListener( this.actionDialogListener );
         this.messageDialog.setCallback( this.messageDialogListener );
      }

      return result;
   }

   @Override
   public boolean canLeave()
   {
      switch ( this.state )
      {
         case STATE_BASE:
            // With a child screen open, back closes the child if it agrees and keeps this screen.
            if ( this.getActiveChild() != null )
            {
               if ( super.canLeave() )
               {
                  this.transitionTo( null, null, false );
               }
               return false;
            }
            else
            {
               return true;
            }

         case STATE_ACTION:
            // From the action menu, returns to the list and refreshes the selected item's labels
            // after a possible rename or description change.
            this.state = STATE_BASE;
            this.cache.panel().show( this.listView );
            this.listView.setSharedEnabled( ApiService.getInstance().isInternetAvailable() );
            this.selectedItem.updateLabels();
            this.listView.show();
            this.cache.panel().hide( this.actionMenu );
            return false;

         // A delete or share confirmation returns to the action menu.
         case STATE_DELETE:
         case STATE_SHARE:
            this.state = STATE_ACTION;
            this.cache.panel().show( this.actionMenu );
            this.cache.panel().hide( this.actionDialog );
            return false;

         case STATE_VERSIONSHARE:
         case STATE_LIMITSHARE:
            this.state = STATE_ACTION;
            this.cache.panel().show( this.actionMenu );
            this.cache.panel().hide( this.messageDialog );
            return false;

         // Back is ignored while an upload is running; restoreState or the thumbnail success
         // handler leaves this state.
         case STATE_UPLOAD:
            return false;

         default:
            return true;
      }
   }

   @Override
   protected void onEvent( String event, Object arg )
   {
      if ( event.equals( "downloadedonlinemap" ) )
      {
         this.mode = MODE_LOCAL;
      }
      else if ( event.equals( "mapdeleted") )
      {
         this.changePage( pageIndex );
         return;
      }
      else if ( event.equals( "mapupdated") )
      {
         this.mode = MODE_ONLINE;
      }
      else
      {
         super.onEvent( event, arg );
         return;
      }
      this.changePage( 0 );
   }

   /**
    * Shows one shipped group per page, so index is a group index and paging moves between groups.
    */
   private void showCategory( int index )
   {
      List<MapGroup> mapGroups = MapRepository.getInstance().getGroupList();

      MapGroup category = mapGroups.get(index);
      VehicleInstance[] maps = category.getMaps();

      this.pageMaps.clear();
      for (int i = 0; i < maps.length; i++)
      {
         this.pageMaps.add( maps[i] );
      }
      listView.getEntryList().setMaps( this.pageMaps, 1.0f );

      // With three groups, index 0 gives prev off and next on, and index 2 gives prev on and next
      // off.
      boolean canPrev = index > 0;
      boolean canNext = index < mapGroups.size() - 1;
      this.listView.setPageButtonsEnabled( canPrev, canNext );
      this.listView.setMapButtonsEnabled(this.mode == MODE_LOCAL, this.mode == MODE_SHIPPED, this.mode == MODE_ONLINE);

      this.refreshTextures();
   }

   private void changePage( int index )
   {
      // While a server fetch is running, page changes are dropped so a late reply cannot fill the
      // grid for the wrong page.
      if (this.busy) return;

      listView.getEntryList().hidePlaceholder();
      this.pageIndex = index;

      if ( this.mode == MODE_LOCAL )
      {
         this.showLocalPage( index );
      }
      else if ( this.mode == MODE_SHIPPED )
      {
         this.showCategory( index );
      }
      else if ( this.mode == MODE_ONLINE )
      {
         this.fetchUserMaps( index );
      }
   }

   /**
    * Requests one page of the current user's shared maps and disables paging until the reply
    * arrives; pageIndex already equals index because changePage set it first.
    */
   private void fetchUserMaps( int index )
   {
      this.busy = true;
      listView.getEntryList().showPlaceholder();
      this.listView.setPageButtonsEnabled( false, false );
      this.listView.setMapButtonsEnabled(this.mode == MODE_LOCAL, this.mode == MODE_SHIPPED, this.mode == MODE_ONLINE );

      ApiService.getInstance().getMapHandler().getUserMaps(Session.getInstance().getUserId(), listView.getEntryList().getCapacity(), this.pageIndex, new Callback<List<BrowseMapData>>()
      {
         @Override
         public void success(final List<BrowseMapData> maps, Response response)
         {
            // The reply arrives off the render thread, so the grid is filled inside postRunnable.
            GameSettings.maybeDelay();

            Gdx.app.postRunnable(new Runnable()
            {
               @Override
               public void run()
               {
                  pageMaps.clear();
                  for (int i = 0; i < maps.size(); i++)
                  {
                     pageMaps.add( new RemoteMapEntry( maps.get(i) ) );
                  }
                  listView.getEntryList().setMaps( pageMaps, 1.0f );

                  refreshTextures();

                  boolean moreBefore = pageIndex > 0;
                  // Next stays enabled when the page came back full: with capacity 12, twelve
                  // results allow another request, which may return an empty page.
                  boolean moreAfter = pageMaps.size() == listView.getEntryList().getCapacity();
                  listView.setPageButtonsEnabled(moreBefore, moreAfter);

                  busy = false;
               }
            });

         }

         @Override
         public void failure (RetrofitError error)
         {
            handleError( error, "shared maps" );
            listView.getEntryList().hidePlaceholder();
            busy = false;
         }

      });
   }

   /**
    * Slices the local map list by grid capacity: with capacity 12, page 1 and 30 maps, it copies
    * indices 12 to 23 and next stays enabled because 24 is less than 30; on page 2 it copies 24 to
    * 29 and next turns off because 36 is not less than 30.
    */
   private void showLocalPage( int index )
   {
      List<LocalMapEntry> maps = MapRepository.getInstance().getUserMaps();

      this.pageMaps.clear();

      int from = MapListScreen.this.listView.getEntryList().getCapacity() * index;
      int to = Math.min(MapListScreen.this.listView.getEntryList().getCapacity() * (index + 1), maps.size());
      for (int i = from; i < to; i++)
      {
         pageMaps.add(maps.get(i));
      }
      this.listView.getEntryList().setMaps( this.pageMaps, 1.0f );

      boolean moreBefore = index > 0;
      boolean moreAfter = (index + 1) * this.listView.getEntryList().getCapacity() < maps.size();
      this.listView.setPageButtonsEnabled( moreBefore, moreAfter );
      this.listView.setMapButtonsEnabled(this.mode == MODE_LOCAL, this.mode == MODE_SHIPPED, this.mode == MODE_ONLINE );

      this.refreshTextures();
   }

   /**
    * Drops every previous texture request, then queues the ones for the current page according to
    * mode.
    */
   private void refreshTextures()
   {
      this.clearAssets();

      if (this.mode == MODE_LOCAL)
      {
         // local textures
         for (int i = 0; i < this.pageMaps.size(); i++)
         {
            Vehicle map = pageMaps.get(i);
            // Maps without a saved image file are skipped and keep the grid's default look.
            if ( map.getImageFile() != null && map.getImageFile().exists() )
            {
               // Inserting at the front keeps the oldest request at the end, where update and the
               // error listener take entries.
               this.pendingLoads.add(0, map);
               this.localAssets.load( map.getImageFile().path(), Texture.class );
            }
         }
      }
      else if (this.mode == MODE_SHIPPED)
      {
         // A null entry only marks that a load is pending so update starts polling; it is never
         // read as a map.
         this.pendingLoads.add( null );
         this.pendingTexturePath = ((MapGroup) MapRepository.getInstance().getGroupList().get( this.pageIndex )).getPreviewPath();
         this.internalAssets.load( this.pendingTexturePath, Texture.class );
      }
      else if (this.mode == MODE_ONLINE)
      {
         // online textures
         for (int i = 0; i < this.pageMaps.size(); i++)
         {
            // Online thumbnails are requested by image file name and matched back to their grid
            // cells by that name in assetListener.
            this.thumbnailBatch.download(this.pageMaps.get(i).getImageFileName());
         }
      }
   }

   /**
    * Cancels queued downloads, empties both asset managers and disposes downloaded textures, which
    * no AssetManager owns.
    */
   private void clearAssets()
   {
      /* Clear textures, scrap load queue */
      this.thumbnailBatch.clearPending();
      this.localAssets.clear();
      this.internalAssets.clear();
      this.pendingLoads.clear();
      for (int i = 0; i < this.loadedTextures.size(); i++)
      {
         this.loadedTextures.get(i).dispose();
      }
      this.loadedTextures.clear();
   }

   /**
    * Called from upload failure handlers to leave the upload view; in any other state it does
    * nothing.
    */
   private void restoreState()
   {
      if ( this.state == STATE_UPLOAD )
      {
         this.state = STATE_ACTION;
         this.cache.panel().hide( this.uploadProgressView );
         this.cache.panel().show( this.actionMenu );
      }
   }

   private MapBrowserPanel listView;

   private MapDetailsPanel actionMenu;

   private ConfirmDialog2 actionDialog;
   private QuestionDialog messageDialog;

   private SignalBars uploadProgressView;

   private int state;
   private int mode = MODE_NONE;
   private int pageIndex;

   /**
    * Maps shown on the current page, in grid order.
    */
   private final List<Vehicle> pageMaps = new ArrayList<Vehicle>();
   private final List<Vehicle> pendingLoads = new ArrayList<Vehicle>();

   /**
    * Textures from the download queue; they are disposed here because no AssetManager tracks them.
    */
   private final List<Texture> loadedTextures = new ArrayList<Texture>();
   private final AssetManager localAssets;
   private final AssetManager internalAssets;
   /**
    * Preview path of the shipped group being loaded, checked by update.
    */
   private String pendingTexturePath;

   /**
    * Set while a shared-map request is in flight; blocks page and source changes.
    */
   private boolean busy = false;

   private Vehicle selectedMap;
   /**
    * Grid cell of the selected map, whose labels are refreshed when backing out of the action
    * menu.
    */
   private MapListItem selectedItem;
   private final DownloadQueue thumbnailBatch;

   private final MapBrowserPanel.MapBrowserListener listListener = new MapBrowserPanel.MapBrowserListener()
   {
      @Override
      public void onUserMaps()
      {
         // Each source button is ignored while busy or when that source is already shown, and
         // otherwise reloads from page 0.
         if ( MapListScreen.this.busy || MapListScreen.this.mode == MODE_LOCAL ) return;
         MapListScreen.this.mode = MODE_LOCAL;
         MapListScreen.this.changePage( 0 );
      }

      @Override
      public void onDefinedMaps()
      {
         if ( MapListScreen.this.busy || MapListScreen.this.mode == MODE_SHIPPED ) return;
         MapListScreen.this.mode = MODE_SHIPPED;
         MapListScreen.this.changePage( 0 );
      }

      @Override
      public void onNewMap()
      {
         // Starts building a fresh map created by MapStorage.
         MapListScreen.this.dispatchEvent( "loadmap", MapStorage.createMap() );
      }

      @Override
      public void onNextPage()
      {
         // Button enabling keeps the page in range; this guard only blocks paging while a fetch is
         // running.
         if ( MapListScreen.this.busy ) return;
         MapListScreen.this.changePage( MapListScreen.this.pageIndex + 1 );
      }

      @Override
      public void onPrevPage()
      {
         if ( MapListScreen.this.busy ) return;
         MapListScreen.this.changePage( MapListScreen.this.pageIndex - 1 );
      }

      @Override
      public void onSharedMaps()
      {
         if ( MapListScreen.this.busy || MapListScreen.this.mode == MODE_ONLINE ) return;
         MapListScreen.this.mode = MODE_ONLINE;
         MapListScreen.this.changePage( 0 );
      }
   };

   private final EntryListPanel.EntryListener mapGridListener = new EntryListPanel.EntryListener()
   {
      @Override
      public void onMapClicked( Vehicle map )
      {
      }

      @Override
      public void onMapEntryClicked( MapListItem item, Vehicle map )
      {
         // Local maps open the action menu, shared maps open MapMenuScreen, and shipped maps load
         // straight for play.
         if ( MapListScreen.this.mode == MODE_LOCAL )
         {
            MapListScreen.this.selectedMap = map;
            MapListScreen.this.selectedItem = item;
            MapListScreen.this.state = STATE_ACTION;

            MapListScreen.this.cache.panel().hide( MapListScreen.this.listView );
            MapListScreen.this.listView.hide();
            MapListScreen.this.actionMenu.showMap( map );
            MapListScreen.this.cache.panel().show( MapListScreen.this.actionMenu );

            // Check if this map is already published or if internet is unavailable
            boolean isPublished = map instanceof LocalMapEntry && ((LocalMapEntry) map).isPublished();
            // Sharing is offered only for a local map that is not yet published and only while the
            // service is reachable.
            MapListScreen.this.actionMenu.setShareEnabled(!isPublished && ApiService.getInstance().isInternetAvailable());
         }
         else if (MapListScreen.this.mode == MapListScreen.MODE_ONLINE)
         {
            MapListScreen.this.navigateTo( MapMenuScreen.class, map, false );
         }
         else
         {
            MapListScreen.this.dispatchEvent( "loadmap", map );
         }
      }

      @Override
      public void onUserClicked( UserRow row, OtherUser user )
      {
         // nothing
      }
   };

   private final MapDetailsPanel.PanelListener actionMenuListener = new MapDetailsPanel.PanelListener()
   {
      @Override
      public void onDelete()
      {
         MapListScreen.this.state = STATE_DELETE;
         MapListScreen.this.cache.panel().hide( MapListScreen.this.actionMenu );
         MapListScreen.this.listView.hide();
         MapListScreen.this.actionDialog.showQuestion( "Remove" );
         MapListScreen.this.cache.panel().show( MapListScreen.this.actionDialog );
      }

      @Override
      public void onRename()
      {
         // The returned name is applied in nameInputListener.
         ErrorReporter.getInstance().getPlatform().getTextInput( MapListScreen.this.nameInputListener, Strings.get("im_mapname"), MapListScreen.this.selectedMap.getName(), "", 40);
      }

      @Override
      public void onBuild()
      {
         MapListScreen.this.dispatchEvent( "loadmap", MapListScreen.this.selectedMap );
      }

      @Override
      public void onShare()
      {
         TableLayer overlay = null;
         ListPanel subOverlay = null;

         if (Session.getInstance().getUserInfo().getMaps() >= ApiService.getInstance().getServerCapacity().getMaxMaps())
         {
            MapListScreen.this.state = STATE_LIMITSHARE;
            // The limit message is formatted with the server's maximum map count.
            MapListScreen.this.messageDialog.setTexts( Strings.get("qUploadLimitT"), String.format(Strings.get("qUploadLimit"), ApiService.getInstance().getServerCapacity().getMaxMaps()), Strings.get("qOk") );
            MapListScreen.this.cache.panel().hide( MapListScreen.this.actionMenu );
            overlay = MapListScreen.this.cache.panel();
            subOverlay = MapListScreen.this.messageDialog;
         }
         else if (((LocalMapEntry) MapListScreen.this.selectedMap).getOwnScore() != GameSettings.getInstance().getBuildNumber())
         {
            MapListScreen.this.state = STATE_VERSIONSHARE;
            MapListScreen.this.messageDialog.showQuestion( "ShareVersion" );
            MapListScreen.this.cache.panel().hide( MapListScreen.this.actionMenu );
            overlay = MapListScreen.this.cache.panel();
            subOverlay = MapListScreen.this.messageDialog;
         }
         else
         {
            MapListScreen.this.state = STATE_SHARE;
            MapListScreen.this.cache.panel().hide( MapListScreen.this.actionMenu );
            MapListScreen.this.actionDialog.showQuestion( "Share" );
            overlay = MapListScreen.this.cache.panel();
            subOverlay = MapListScreen.this.actionDialog;
         }

         overlay.show(subOverlay);
      }

      @Override
      public void onDescribe()
      {
         ErrorReporter.getInstance().getPlatform().showTextInput( MapListScreen.this.descInputListener, Strings.get("im_mapdesc"), MapListScreen.this.selectedMap.getDescription(), "", 1024);
      }
   };

   private final Input.TextInputListener nameInputListener = new Input.TextInputListener()
   {
      public void input( String text )
      {
         // Only local maps are edited; the detail panel is refreshed and the change saved at once.
         if ( MapListScreen.this.selectedMap instanceof LocalMapEntry )
         {
            LocalMapEntry map = (LocalMapEntry)MapListScreen.this.selectedMap;
            map.setMapName( text );
            MapListScreen.this.actionMenu.showMap( map );
            MapRepository.getInstance().saveAfterChange( map );
         }
      }

      public void canceled()
      {
      }
   };

   private final Input.TextInputListener descInputListener = new Input.TextInputListener()
   {
      public void input( String text )
      {
         if ( MapListScreen.this.selectedMap instanceof LocalMapEntry )
         {
            LocalMapEntry map = (LocalMapEntry)MapListScreen.this.selectedMap;
            map.setDescription( text );
            MapListScreen.this.actionMenu.showMap( map );
            MapRepository.getInstance().saveAfterChange( map );
         }
      }

      public void canceled()
      {
      }
   };

   private final ConfirmDialog2.ConfirmListener actionDialogListener = new ConfirmDialog2.ConfirmListener()
   {
      @Override
      public void onYesClicked()
      {
         // Yes means delete or share depending on which dialog set the state; other states are
         // ignored.
         switch ( MapListScreen.this.state )
         {
            case STATE_DELETE:
               // Deletes the files and reloads the same page, which may now have fewer entries.
               MapStorage.deleteMapFiles(MapListScreen.this.selectedMap);
               MapListScreen.this.changePage( MapListScreen.this.pageIndex );
               MapListScreen.this.selectedMap = null;
               // The two back steps go from the delete dialog to the action menu and then to the
               // list, since the deleted map's menu cannot stay open.
               MapListScreen.this.canLeave();
               MapListScreen.this.canLeave();
               break;

            case STATE_SHARE:
               // Switches to the upload view before the first request so back is ignored during
               // the upload.
               MapListScreen.this.state = STATE_UPLOAD;
               MapListScreen.this.cache.panel().hide( MapListScreen.this.actionDialog );
               MapListScreen.this.cache.panel().show( MapListScreen.this.uploadProgressView );
               MapListScreen.this.uploadMapMeta( MapListScreen.this.selectedMap );
               break;
         }
      }

      @Override
      public void onNoClicked()
      {
         // No backs out one level, the same as the back key.
         MapListScreen.this.canLeave();
      }
   };

   private final QuestionDialog.ConfirmCallback messageDialogListener = new QuestionDialog.ConfirmCallback()
   {
      @Override
      public void onConfirm()
      {
         // Confirming a notice returns to the action menu, as canLeave does from the limit and
         // version states.
         MapListScreen.this.canLeave();
      }
   };

   private final ProgressTypedFile.ProgressListener uploadProgressListener = new ProgressTypedFile.ProgressListener()
   {
      @Override
      public void progress( double percent )
      {
      }
   };

   private final ImageDownloader.DownloadListener assetListener = new ImageDownloader.DownloadListener()
   {
      @Override
      public void onLoaded( String path, Texture texture, Pixmap pixmap )
      {
         // Each texture is kept for disposal in clearAssets, then attached to the grid cell whose
         // map uses that image file name.
         MapListScreen.this.loadedTextures.add( texture );
         MapListScreen.this.listView.getEntryList().setMapTextureByName( path, texture );
      }

      @Override
      public void onFailed( String path )
      {
      }
   };

   /**
    * Second upload step: sends the raw map file under the id returned by uploadMapMeta and, on
    * success, starts the thumbnail upload.
    */
   private void uploadMapFile( final Vehicle map, final long id )
   {
      ApiService.getInstance().getMapHandler().uploadFile( ApiService.getInstance().getAuthentication( ), id, map.getRawFile().extension(), new ProgressTypedFile( "application/octet-stream", map.getRawFile().file(), uploadProgressListener), new Callback<Response>()
      {
         @Override
         public void success( Response envelope, Response response )
         {
            GameSettings.maybeDelay();
            uploadMapThumb( map, id );
         }

         @Override
         public void failure( RetrofitError error )
         {
            restoreState();
            handleError( error, "upload file" );
         }
      });
   }

   /**
    * First upload step: registers the map's metadata and receives its server id.
    */
   private void uploadMapMeta( final Vehicle map )
   {
      UploadMapData data = new UploadMapData();
      data.constructUploadMapData((LocalMapEntry) this.selectedMap);
      ApiService.getInstance().getMapHandler().addMap( ApiService.getInstance().getAuthentication( ), data, new Callback<Long>()
      {
         @Override
         public void success( final Long id, Response response )
         {
            GameSettings.maybeDelay();
            // Counts the new map on the session right away, so a later onShare checks the upload
            // limit with it included.
            Session.getInstance().getUserInfo().setMaps(Session.getInstance().getUserInfo().getMaps() + 1);
            uploadMapFile( map, id );
         }

         @Override
         public void failure( RetrofitError error )
         {
            restoreState();
            handleError( error, "meta" );
         }
      });
   }

   /**
    * Last upload step: sends the map's image file, then on the render thread switches to the
    * shared maps at page 0 so the new upload appears.
    */
   private void uploadMapThumb( final Vehicle map, final long id )
   {
      ApiService.getInstance().getMapHandler().uploadThumb( ApiService.getInstance().getAuthentication( ), id, new ProgressTypedFile( "application/octet-stream", map.getImageFile().file(), uploadProgressListener), new Callback<Response>()
      {
         @Override
         public void success( Response envelope, Response response )
         {
            GameSettings.maybeDelay();
            Gdx.app.postRunnable(new Runnable()
            {
               @Override
               public void run()
               {
                  // If the user left the screen meanwhile, the view is not rebuilt.
                  if ( MapListScreen.this.isActive() )
                  {
                     MapListScreen.this.state = STATE_BASE;
                     MapListScreen.this.mode = MODE_ONLINE;
                     MapListScreen.this.changePage( 0 );
                     MapListScreen.this.cache.panel().show( MapListScreen.this.listView );
                     MapListScreen.this.listView.setSharedEnabled( ApiService.getInstance().isInternetAvailable() );
                     MapListScreen.this.cache.panel().hide( MapListScreen.this.uploadProgressView );
                     MapListScreen.this.listView.show();
                  }
               }
            });
         }

         @Override
         public void failure( RetrofitError error )
         {
            restoreState();
            handleError( error, "upload thumb" );
         }
      });
   }
}
