/*
 * Shows up to twelve map entries or twelve user rows in a vertically scrolling container, or a
 * ring placeholder while nothing is loaded. All rows are created once in the constructor and then
 * reused. setMaps and setUsers clear the scroll content, refill the first rows from the list,
 * stack them from y=5 with 5px gaps, and restore a scroll position the caller passes in. Row
 * clicks arrive through the two inner listeners and are forwarded to the single EntryListener when
 * one is set. Thumbnails are attached afterwards, either per map or cut by slot index from one
 * packed texture.
 */
package app.mapdetails;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;

import java.util.List;

import app.assets.GameAssets;
import app.map.Vehicle;
import app.ui.ConcentricRings;
import app.ui.ReactiveTable;
import se.nornevan.software.trafficbuilder.controlled.rest.model.OtherUser;
import ui.panel.FlowRow;
import ui.panel.ListPanel;

public class EntryListPanel extends ListPanel {

	/**
	 * Fixed pool of twelve rows. Its length is the capacity that getCapacity reports, and it also
	 * bounds the loop in setUsers.
	 */
	private final MapListItem[] mapEntries = new MapListItem[12];
	private final UserRow[] userEntries = new UserRow[12];
	private final FlowRow containerSlot;
	private final ConcentricRings placeholder;
	private final EntryScrollContainer container;
	private EntryListener listener;
	
	/**
	 * Starts true, so the first refresh lays the panel out.
	 */
	private boolean skipNextLayout = true;
	
	private final MapListItem.SelectionListener entryListener = new MapListItem.SelectionListener() {
		@Override
		public void onSelect(Vehicle vehicle) {
			if (EntryListPanel.this.listener != null) {
				EntryListPanel.this.listener.onMapClicked(vehicle);
			}
		}

		@Override
		public void onOpen(MapListItem sender, Vehicle map) {
			if (EntryListPanel.this.listener != null) {
				EntryListPanel.this.listener.onMapEntryClicked(sender, map);
			}
		}
	};
	
	private final UserRow.UserRowListener userListener = new UserRow.UserRowListener() {
		@Override
		public void onUserClicked(UserRow sender, OtherUser user) {
			if (EntryListPanel.this.listener != null) {
				EntryListPanel.this.listener.onUserClicked(sender, user);
			}
		}};

	
	public EntryListPanel() {
		super();
		
		// Both pools are filled in the same loop, which relies on the two arrays having the same
		// length.
		for (int i = 0; i < this.mapEntries.length; i++) {
			this.mapEntries[i] = new MapListItem();
			this.mapEntries[i].setListener(this.entryListener);
			
			this.userEntries[i] = new UserRow();
			this.userEntries[i].setListener(this.userListener);
		}
		
		this.container = new EntryScrollContainer();
		// Provisional size only; refresh resizes the container to the whole panel.
		this.container.setSize(1, 20);
		this.containerSlot = this.addRow(this.container);
		
		this.refresh2();
		
		this.placeholder = new ConcentricRings();
		
		this.markReady();
	}
	
	public void showPlaceholder() {
		this.container.content.clear();
		this.addActor(this.placeholder);
	}
	
	public void setMaps(List<Vehicle> maps, float percent) {
		this.hidePlaceholder();
		
		this.container.content.clear();
		
		// Entries past the twelfth are dropped; for example, 15 maps show only the first 12.
		int count = Math.min(maps.size(), this.mapEntries.length);
		int cy = 5;
		for (int i = 0; i < this.mapEntries.length; i++) {
			if (i < count) {
				this.mapEntries[i].setMap(maps.get(i));
				this.mapEntries[i].setWidth(this.container.getWidth() - 10);
				this.mapEntries[i].setPosition(5, cy);
				this.container.content.addActor(this.mapEntries[i]);
				// Rows stack from y=5 with 5px gaps, so two rows of height h end with cy = 5 +
				// 2(h+5), which becomes the content height. scene2d y grows upward, so entry 0
				// sits lowest in the content.
				cy += this.mapEntries[i].getHeight() + 5;
			} else {
				// Cleared slots hold no map, so setMapTextureByName skips them.
				this.mapEntries[i].setMap(null);
			}
		}
		
		this.container.content.setSize(this.getWidth(), cy);
		this.container.refresh();
		// Runs after the container's refresh has laid out the scroll pane for the new content
		// height.
		this.setScrollPercent(percent);
	}
	
	public void setMapTexture(Vehicle vehicle, Texture texture) {
		for (int i = 0; i < this.mapEntries.length; i++) {
			// Matches by reference and stops at the first match.
			if (this.mapEntries[i].getMap() == vehicle) {
				this.mapEntries[i].setThumbnail(texture);
				break;
			}
		}
	}
	public void setMapTextureByName(String imageFileName, Texture texture) {
		for (int i = 0; i < this.mapEntries.length; i++) {
			// The null check skips cleared slots, and only the first slot with an equal image file
			// name is updated.
			if ((this.mapEntries[i].getMap() != null) &&
				this.mapEntries[i].getMap().getImageFileName().equals(imageFileName)) {
				this.mapEntries[i].setThumbnail(texture);
				break;
			}
		}
	}
	
	public void setTextureGrid(Texture texture) {
		// Thumbnails are packed four per row in 128px cells with a 1px border
		for (int i = 0; i < this.mapEntries.length; i++) {
			// Slot i reads column i%4 and row i/4. Slot 5 gives x=129, y=129, and slot 11 gives
			// x=385, y=257, so the twelve slots span 511 by 383 pixels of the texture.
			TextureRegion region = GameAssets.createRegion(
					texture, 
					i%4*128 + 1, 
					i/4*128 + 1, 
					126, 
					126);

			this.mapEntries[i].setThumbnailRegion(region);
		}
	}
	
	public void setUsers(List<OtherUser> users, float percent) {
		this.hidePlaceholder();
		
		this.container.content.clear();
		
		int count = Math.min(users.size(), this.mapEntries.length);
		int cy = 5;
		for (int i = 0; i < this.mapEntries.length; i++) {
			if (i < count) {
				this.userEntries[i].setUser(users.get(i));
				this.userEntries[i].setWidth(this.container.getWidth() - 10);
				this.userEntries[i].setPosition(5, cy);
				this.container.content.addActor(this.userEntries[i]);
				cy += this.userEntries[i].getHeight() + 5;
			} else {
				this.userEntries[i].setUser(null);
			}
		}
		
		this.container.content.setSize(this.getWidth(), cy);
		this.container.refresh();
		this.setScrollPercent(percent);
	}
	
	public int getCapacity() {
		return this.mapEntries.length;
	}
	
	public float getScrollPercent() {
		// Callers can read this before refilling and pass it back to setMaps or setUsers to keep
		// the position.
		return this.container.scroll.getScrollPercentY();
	}
	
	public void hidePlaceholder() {
		this.removeActor(this.placeholder);
	}
	
	public void setListener(EntryListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void refresh() {
		super.refresh();
		
		// Lay out only on every other refresh
		if (this.skipNextLayout) {
			this.skipNextLayout = false;
			
			// Content and scroll container both take the full panel size, then the slot is
			// refilled with the resized container.
			this.setContentSize(this.getWidth(), this.getHeight());
			this.container.setSize(this.getWidth(), this.getHeight());
			this.containerSlot.replaceActors(this.container);
			
			// Centres the rings; for example, a 100x100 placeholder in a 420x600 panel lands at
			// (160, 250).
			this.placeholder.setPosition(
					(this.getWidth() - this.placeholder.getWidth()) / 2,
					(this.getHeight() - this.placeholder.getHeight()) / 2);
			
		} else {
			this.skipNextLayout = true;
		}
	}
	
	public void setScrollPercent(float percent) {
		this.container.scroll.setScrollPercentY(percent);
		// updateVisualScroll jumps straight to the new position instead of easing toward it.
		this.container.scroll.updateVisualScroll();
	}
	
	/**
	 * Wraps the scroll pane. Its own layout is disabled, so refresh sizes the pane by hand.
	 */
	private class EntryScrollContainer extends ReactiveTable {
		
		private final Group content;
		private final ScrollPane scroll;
		
		public EntryScrollContainer() {
			super();
			
			this.setLayoutEnabled(false);
			
			this.content = new Group();
			this.scroll = new ScrollPane(this.content);
			// Horizontal scrolling is off and vertical scrolling is on; fading is off, so the bar
			// stays visible.
			this.scroll.setScrollingDisabled(true, false);
			this.scroll.setFadeScrollBars(false);
			this.addActor(this.scroll);
			
			this.markReady();
		}
		
		@Override
		public void refresh() {
			super.refresh();
			
			this.scroll.setSize(this.getWidth(), this.getHeight());
			this.scroll.layout();
		}
	}
	
	public interface EntryListener {
		
		public void onMapClicked(Vehicle vehicle);
		public void onMapEntryClicked(MapListItem sender, Vehicle vehicle);
		public void onUserClicked(UserRow sender, OtherUser user);
	}
}
