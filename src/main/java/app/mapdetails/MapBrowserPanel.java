/*
 * Lays out the map browser screen. The shared EntryListPanel is centred with fixed 100px margins
 * above and below, and a toolbar covering the whole panel places its buttons in those margins. The
 * entry list is fetched from the host TableLayer and is shown or hidden through it. Toolbar clicks
 * go to one MapBrowserListener. The paging clicks are also gated by flags set in
 * setPageButtonsEnabled, and the shared-maps click by that button's enabled state. The toolbar's
 * refresh reads the list's bounds, so onUpdate places the list before it re-adds the toolbar.
 */
package app.mapdetails;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.assets.GameAssets;
import app.ui.ReactiveTable;
import app.ui.TableLayer;
import norverix.Strings;
import ui.panel.FlowRow;
import ui.panel.LabelButton;
import ui.panel.ListPanel;

public class MapBrowserPanel extends ListPanel {
	
	private final EntryListPanel entryList;
	private final MapBrowserToolbar toolBar;
	private final FlowRow toolBarSlot;
	private final TableLayer host;
	private MapBrowserListener listener;
	/**
	 * Stored as well as pushed to the buttons, because the paging click handlers check these
	 * flags.
	 */
	private boolean prevEnabled = true;
	private boolean nextEnabled = true;

	public MapBrowserPanel(TableLayer host) {
		this.setContentVisible(false);

		this.host = host;
		// The list comes from the host rather than being built here, so show and hide go through
		// the host too.
		this.entryList = host.findOrCreate(EntryListPanel.class);
		
		this.toolBar = new MapBrowserToolbar();
		this.toolBarSlot = this.addRow(this.toolBar);
		
		this.refresh2();
	}
	
	/**
	 * Sets the checked state of each category button, marking which list is active. It does not
	 * change whether the buttons accept clicks.
	 */
	public void setMapButtonsEnabled(boolean userEnabled, boolean definedEnabled, boolean sharedEnabled) {
		this.toolBar.definedMapsButton.setChecked(definedEnabled);
		this.toolBar.userMapsButton.setChecked(userEnabled);
		this.toolBar.sharedMapsButton.setChecked(sharedEnabled);
	}
	
	public void setPageButtonsEnabled(boolean prevEnabled, boolean nextEnabled) {
		this.prevEnabled = prevEnabled;
		this.nextEnabled = nextEnabled;
		
		this.toolBar.prevPageButton.setEnabled(prevEnabled);
		this.toolBar.nextPageButton.setEnabled(nextEnabled);
	}
	
	public void show() {
		this.host.show(this.entryList);
		this.toolBar.setVisible(true);
	}
	
	public EntryListPanel getEntryList() {
		return this.entryList;
	}
	
	public void hide() {
		this.host.hide(this.entryList);
		this.toolBar.setVisible(false);
	}
	
	public void setListener(MapBrowserListener listener) {
		this.listener = listener;
	}
	
	/**
	 * The shared-maps button is the only one whose click handler checks isEnabled before
	 * notifying.
	 */
	public void setSharedEnabled(boolean enabled) {
		this.toolBar.sharedMapsButton.setEnabled(enabled);
	}

	@Override
	public void onUpdate(float width, float height, float deltaTime) {
		super.onUpdate(width, height, deltaTime);
		
		final float padding = 100;
		
		this.setSize(width, height);
		// List width is fixed at 420, and height loses 100px at top and bottom. For example, a
		// 1280x720 screen gives a 420x520 list at (430, 100).
		this.entryList.setSize(420, this.getHeight() - padding - padding);
		this.entryList.setPosition(
				(this.getWidth() - this.entryList.getWidth()) / 2f,
				padding);
		
		// The toolbar covers the whole panel so its buttons can sit in either margin;
		// replaceActors refills the slot after the resize.
		this.toolBar.setSize(this.getWidth(), this.getHeight());
		this.toolBarSlot.replaceActors(this.toolBar);
	}
	
	private class MapBrowserToolbar extends ReactiveTable {

		private final LabelButton userMapsButton;
		private final LabelButton definedMapsButton;
		private final LabelButton sharedMapsButton;
		private final LabelButton prevPageButton;
		private final LabelButton nextPageButton;
		private final LabelButton newMapButton;
		
		public MapBrowserToolbar() {
			super();
			
			// Layout is off, so refresh places every button by absolute position.
			this.setLayoutEnabled(false);
			
			this.userMapsButton = ListPanel.createIconButton(
					GameAssets.getInstance().iconMapCategory, 
					Strings.get("mm_usermaps"),
					true, 
					false);
			this.userMapsButton.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent e, float x, float y) {
					if (MapBrowserPanel.this.listener != null) {
						MapBrowserPanel.this.listener.onUserMaps();
					}
				}});
			// Only the three category buttons get a fixed 125px width; the paging and new-map
			// buttons keep the width from createIconButton.
			this.userMapsButton.setWidth(125);
			this.addActor(this.userMapsButton);
			
			this.definedMapsButton = ListPanel.createIconButton(
					GameAssets.getInstance().iconMapCategory, 
					Strings.get("mm_definedmaps"),
					true, 
					false);
			this.definedMapsButton.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent e, float x, float y) {
					if (MapBrowserPanel.this.listener != null) {
						MapBrowserPanel.this.listener.onDefinedMaps();
					}
				}});
			this.definedMapsButton.setWidth(125);
			this.addActor(this.definedMapsButton);
			
			this.sharedMapsButton = ListPanel.createIconButton(
					GameAssets.getInstance().iconMapCategory, 
					Strings.get("mm_sharedmaps"),
					true, 
					false);
			this.sharedMapsButton.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent e, float x, float y) {
					if (MapBrowserPanel.this.listener != null &&
						MapBrowserToolbar.this.sharedMapsButton.isEnabled()) {
						MapBrowserPanel.this.listener.onSharedMaps();
					}
				}});
			this.sharedMapsButton.setWidth(125);
			this.addActor(this.sharedMapsButton);
			
			this.prevPageButton = ListPanel.createIconButton(
					GameAssets.getInstance().iconBack, 
					Strings.get("mm_prevpage"),
					true, 
					false);
			this.prevPageButton.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent e, float x, float y) {
					if (MapBrowserPanel.this.listener != null &&
						MapBrowserPanel.this.prevEnabled) {
						MapBrowserPanel.this.listener.onPrevPage();
					}
				}});
			this.addActor(this.prevPageButton);
			
			this.nextPageButton = ListPanel.createIconButton(
					GameAssets.getInstance().iconForward, 
					Strings.get("mm_nextpage"),
					true, 
					false);
			this.nextPageButton.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent e, float x, float y) {
					if (MapBrowserPanel.this.listener != null &&
						MapBrowserPanel.this.nextEnabled) {
						MapBrowserPanel.this.listener.onNextPage();
					}
				}});
			this.addActor(this.nextPageButton);
			
			this.newMapButton = ListPanel.createIconButton(
					GameAssets.getInstance().iconNewMap, 
					Strings.get("mm_newmap"),
					true, 
					false);
			this.newMapButton.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent e, float x, float y) {
					if (MapBrowserPanel.this.listener != null) {
						MapBrowserPanel.this.listener.onNewMap();
					}
				}});
			this.addActor(this.newMapButton);
			
			this.markReady();
		}
		
		@Override
		public void refresh() {
			super.refresh();
			
			// Category buttons sit in the bottom margin, paging buttons in the top margin
			this.userMapsButton.setPosition(
					MapBrowserPanel.this.getEntryList().getX(), 
					(100 - this.userMapsButton.getHeight()) / 2);
			
			this.definedMapsButton.setPosition(
					(this.getWidth() - this.definedMapsButton.getWidth()) / 2f, 
					this.userMapsButton.getY());
			
			this.sharedMapsButton.setPosition(
					MapBrowserPanel.this.getEntryList().getX() +
					MapBrowserPanel.this.getEntryList().getWidth() -
					this.sharedMapsButton.getWidth(), 
					this.userMapsButton.getY());
			
			this.prevPageButton.setPosition(
					MapBrowserPanel.this.getEntryList().getX(), 
					MapBrowserPanel.this.getEntryList().getY() +
					MapBrowserPanel.this.getEntryList().getHeight() +
					(100 - this.prevPageButton.getHeight()) / 2f);
			
			this.nextPageButton.setPosition(
					MapBrowserPanel.this.getEntryList().getX() +
					MapBrowserPanel.this.getEntryList().getWidth() -
					this.nextPageButton.getWidth(), 
					this.prevPageButton.getY());
			
			this.newMapButton.setPosition(
					(this.getWidth() - this.newMapButton.getWidth()) / 2f, 
					this.prevPageButton.getY());
		}
	}
	
	/**
	 * Abstract, so any listener must implement all six callbacks.
	 */
	public static abstract class MapBrowserListener {

		public abstract void onUserMaps();
		public abstract void onDefinedMaps();
		public abstract void onSharedMaps();
		public abstract void onPrevPage();
		public abstract void onNextPage();
		public abstract void onNewMap();
	}
}
