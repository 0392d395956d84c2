/*
 * Shows ModePanel for a game mode and loads that mode's preview image in the background. onEnter
 * records the mode, shows the panel and queues the image in its own AssetManager; update polls the
 * manager each frame until the texture can be handed to the panel, and onLeave hides the panel and
 * clears the manager. Picking an enabled map group opens MapBrowserScreen with the mode, and any
 * other group opens MapPreviewScreen with the group itself.
 */
package app.screen;

import app.dialog.MapItem;
import app.mapfile.MapGroup;
import app.screens.ErrorHandlingScreen;
import app.traffic.GameMode2;
import app.traffic.TrafficModel;
import app.widgets.ModePanel;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;

import java.util.HashMap;
import java.util.Map;

// Shows the mode panel together with a preview image of the selected game mode
public class PreviewScreen extends ErrorHandlingScreen {
	private GameMode2 screenId;
	private ModePanel view;
	
	private final Map previewPaths;
	private final AssetManager assets;
	private boolean loading;
	
	public PreviewScreen(MapItem cache, TrafficModel model) {
		super(cache, model);
		
		previewPaths = new HashMap();
		assets = new AssetManager();
		loading = false;
		
		previewPaths.put(GameMode2.SIMULATOR, "images/preview0b.png");
		previewPaths.put(GameMode2.WORLD, "images/preview0.png");
	}

	@Override
	public void onEnter(Object arg) {
		// Any other argument keeps the mode from the previous entry. Only SIMULATOR and WORLD have
		// preview paths; for other modes previewPaths returns null.
		if (arg instanceof GameMode2) {
			this.screenId = (GameMode2) arg;
		}
		
		if (view == null) {
			view = (ModePanel) cache.panel().findOrCreate(ModePanel.class);
		}
		
		view.setMode(screenId);
		view.setLevelPanel(loadListener);
		cache.panel().show(view);
		
		assets.load((String) previewPaths.get(screenId), Texture.class);
		loading = true;
	}

	@Override
	public void onLeave() {
		view.setLevelPanel(null);
		cache.panel().hide(view);
		// clear() unloads every asset of this manager, so each entry loads the preview again;
		// resetting loading keeps update from polling for it.
		assets.clear();
		loading = false;
	}

	@Override
	public void update(float delta) {
		super.update(delta);
		
		if (loading) {
			assets.update();
			
			final String path = (String) previewPaths.get(screenId);
			
			if (assets.isLoaded(path)) {
				final Texture tex = assets.get(path, Texture.class);
				view.setTexture(tex);
				loading = false;
			}
		}
	}
	
	private final ModePanel.SelectHandler loadListener = new ModePanel.SelectHandler() {
		@Override
		public void onSelect(MapGroup mapGroup) {
			if (mapGroup.isEnabled()) {
				openFlag(MapBrowserScreen.class, screenId, true);
			} else {
				openFlag(MapPreviewScreen.class, mapGroup, true);
			}
		}
	};

}
