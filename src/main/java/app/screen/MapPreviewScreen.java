/*
 * Shows the preview of one shipped map group, loading its preview image through its own
 * AssetManager while the panel is visible. Choosing a map in the panel opens MapMenuScreen with
 * that map.
 */
package app.screen;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;

import app.dialog.MapItem;
import app.screens.ErrorHandlingScreen;
import app.traffic.TrafficModel;
import app.widgets.LevelPanel;
import app.mapfile.MapGroup;
import app.map.Vehicle;

public class MapPreviewScreen extends ErrorHandlingScreen
{
   public MapPreviewScreen( MapItem itemHolder, TrafficModel model )
   {
      super( itemHolder, model );

      this.assets = new AssetManager();
   }

   @Override
   public void onEnter( Object arg )
   {
      /* Create views if needed */
      if ( this.mapPreviewView == null )
      {
         this.mapPreviewView = this.cache.panel().findOrCreate( LevelPanel.class );
      }

      // Any other argument keeps the group from the previous visit, so re-entering from a child
      // screen shows the same preview.
      if ( arg instanceof MapGroup )
      {
         this.currentMap = (MapGroup) arg;
         this.mapPreviewView.setLevel( (MapGroup) arg );
      }
      this.mapPreviewView.reset();

      this.mapPreviewView.setCallback( selectListener );

      this.cache.panel().show( this.mapPreviewView );

      if ( this.currentMap != null )
      {
         this.assets.load( this.currentMap.getPreviewPath(), Texture.class );
         // Marks a preview load in flight so update polls the manager.
         this.loaded = true;
      }
   }

   @Override
   public void onLeave()
   {
      this.mapPreviewView.setCallback( null );
      this.cache.panel().hide( this.mapPreviewView );

      // Waits for any running load to finish before unloading, so a half-loaded preview is not
      // left in the manager when the screen is left.
      if ( this.currentMap != null )
      {
         this.assets.finishLoading();
         if (this.assets.isLoaded( this.currentMap.getPreviewPath() ) )
         {
            this.assets.unload( this.currentMap.getPreviewPath() );
         }
         this.assets.finishLoading();
         this.assets.clear();
         this.loaded = false;
      }
   }

   @Override
   public void update ( float dt )
   {
      super.update( dt );

      // Advances loading one step per frame; loaded stays set, so once the texture is ready it is
      // passed to the panel on every update.
      if ( this.loaded && this.currentMap != null )
      {
         this.assets.update();

         if ( this.assets.isLoaded( this.currentMap.getPreviewPath() ) )
         {
            this.mapPreviewView.setTexture( this.currentMap.getPreviewPath(), this.assets.get( this.currentMap.getPreviewPath(), Texture.class ) );
            this.loaded = true;
         }
      }
   }

   private LevelPanel mapPreviewView;
   private MapGroup currentMap;

   private final AssetManager assets;
   private boolean loaded = false;

   private final LevelPanel.Callback2 selectListener = new LevelPanel.Callback2() {
      @Override
      public void onSelect( Vehicle map )
      {
         // Opens MapMenuScreen with the map chosen in the panel.
         MapPreviewScreen.this.openWith( MapMenuScreen.class, map );
      }
   };
}
