package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.compile.BaseScreen;
import app.dialog.ConfirmDialog2;
import app.login.StandInServerScreens;
import app.login.StartupScreen;
import app.mapdetails.EntryListPanel;
import app.mapdetails.MapBrowserPanel;
import app.mapdetails.MapDetailsPanel;
import app.mapfile.MapRepository;
import app.mapfile.MapStorage;
import app.mapinfo.CommentsPanel;
import app.mapinfo.HighScoreInfoPanel;
import app.mapinfo.MapInfoPanel;
import app.traffic.GameMode2;
import app.screen.MapBrowserScreen;
import app.screen.MapListScreen;
import app.screen.MapMenuScreen;
import app.session.Session;
import app.traffic.TrafficModel;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.nornevan.software.trafficbuilder.controlled.rest.model.Comment;
import se.nornevan.software.trafficbuilder.controlled.rest.model.User;
import se.nornevan.software.trafficbuilder.controlled.user.model.UserAccountInfo;

/**
 * A map saved in the editor is shared from the map list, found in the browser, rated, commented
 * and downloaded by a second account and deleted by its owner, all against the stand-in server.
 * The panels' buttons are stood in for by calling the listeners the screens set on them.
 */
@RunWith(RobolectricTestRunner.class)
public class MapSharingTest extends StandInServerScreens {

	@Test
	public void sharedMapIsFoundRatedDownloadedAndDeletedByItsOwner() throws Exception {
		StartupScreen startup = screen(new StartupScreen(null, ui, model));
		startup.onEnter(null);
		await(() -> opened != null);
		UserAccountInfo owner = Session.getInstance().getCurrentAccount();
		User ownerUser = Session.getInstance().getUser();

		// A map saved in the editor, with its thumbnail.
		TrafficModel editor = new TrafficModel();
		LocalMapEntry saved = MapStorage.createMap();
		MapStorage.loadMapFromLines(editor, saved, new String[] {"type:4;id:1", "type:0;id:2;stid:1;x:10.0;y:20.0",
				"type:0;id:3;stid:1;x:110.0;y:20.0", "type:2;id:4;stid:1;nc:2;n0:2;n1:3"});
		editor.getViewport().configureRegion(GameMode2.WORLD, "Harbour loop", "Two lanes by the docks");
		MapStorage.saveMap(editor, saved, false);
		PixmapIO.writePNG(saved.getImageFile(), new Pixmap(4, 4, Pixmap.Format.RGBA8888));

		// Share: pick it in the local list, share, confirm; the screen then shows the shared list.
		MapListScreen list = screen(new MapListScreen(ui, model));
		list.onEnter(null);
		// Active, as when the main menu opens it: the last upload step then shows the shared list.
		field(BaseScreen.class, list, "active").setBoolean(list, true);
		this.<EntryListPanel.EntryListener>get(panels.get(MapBrowserPanel.class).getEntryList(), "listener").onMapEntryClicked(null, saved);
		this.<MapDetailsPanel.PanelListener>get(panels.get(MapDetailsPanel.class), "listener").onShare();
		this.<ConfirmDialog2.ConfirmListener>get(panels.get(ConfirmDialog2.class), "listener").onYesClicked();
		List<Vehicle> shared = get(list, "pageMaps");
		await(() -> !shared.isEmpty() && shared.get(0) instanceof RemoteMapEntry);
		list.onLeave();

		// A second account finds it in the newest list and in a text search.
		User other = call(cb -> api.getUserHandler().registerUser(new User(), cb));
		UserAccountInfo otherInfo = new UserAccountInfo();
		otherInfo.setAuth(other.getName(), other.getKey());
		otherInfo.setUserId(other.getObjectId());
		otherInfo.setDispName(other.getName());
		Session.getInstance().addAccount(otherInfo);
		Session.getInstance().useAccount(otherInfo, other);
		MapBrowserScreen browser = screen(new MapBrowserScreen(null, ui, model));
		browser.onEnter(null);
		RemoteMapEntry found = onlyMap(browser);
		assertEquals("Harbour loop", found.getName());
		CommentsPanel.CommentsListener filters = get(panels.get(CommentsPanel.class), "listener");
		filters.onTypeSelected(get(browser, "searchTab"));
		loaded(browser);
		filters.onSearchTextEntered("docks");
		assertEquals(found.getObjectId(), onlyMap(browser).getObjectId());
		filters.onSearchTextEntered("airport");
		loaded(browser);
		assertTrue(this.<List<?>>get(browser, "mapList").isEmpty());

		// It votes, favourites, comments and downloads it.
		MapMenuScreen menu = screen(new MapMenuScreen(ui, model));
		menu.onEnter(found);
		MapInfoPanel.MapInfoListener info = get(panels.get(HighScoreInfoPanel.class), "listener");
		info.onArrow(false);
		await(() -> found.getVoteState() == 1);
		info.onToggle(true);
		await(() -> found.isFavorite());
		answers.add("Nice harbour");
		info.onWriteComment();
		List<Comment> comments = new ArrayList<>();
		await(() -> {
			comments.clear();
			comments.addAll(call(cb -> api.getCommentHandler().getComments(api.getAuthentication(), found.getObjectId(), 14, cb)));
			return !comments.isEmpty();
		});
		assertEquals("Nice harbour", comments.get(0).getComment());
		int before = MapRepository.getInstance().getUserMaps().size();
		info.onDownload();
		await(() -> events.contains("downloadedonlinemap"));
		List<LocalMapEntry> local = MapRepository.getInstance().getUserMaps();
		assertEquals(before + 1, local.size());
		LocalMapEntry copy = null;
		for (LocalMapEntry entry : local) {
			if (entry != saved && "Harbour loop".equals(entry.getName())) {
				copy = entry;
			}
		}
		assertTrue(copy.getRawFile().exists() && copy.getImageFile().exists());

		// The owner sees the vote and the favourite, then deletes the map.
		Session.getInstance().useAccount(owner, ownerUser);
		filters.onTypeSelected(get(browser, "newestTab"));
		RemoteMapEntry own = onlyMap(browser);
		assertEquals(1, own.getDisplayVotesUp());
		assertEquals(1, own.getDisplayFavorites());
		menu.onEnter(own);
		info = get(panels.get(HighScoreInfoPanel.class), "listener");
		info.onDelete();
		this.<ConfirmDialog2.ConfirmListener>get(panels.get(ConfirmDialog2.class), "listener").onYesClicked();
		await(() -> events.contains("mapdeleted"));
		filters.onTypeSelected(get(browser, "newestTab"));
		loaded(browser);
		assertTrue(this.<List<?>>get(browser, "mapList").isEmpty());
	}

	/** Waits for the browser's page and returns its one map. */
	private RemoteMapEntry onlyMap(MapBrowserScreen browser) throws Exception {
		loaded(browser);
		List<?> maps = get(browser, "mapList");
		assertEquals(1, maps.size());
		return (RemoteMapEntry) maps.get(0);
	}

	private void loaded(MapBrowserScreen browser) {
		await(() -> {
			try {
				return !field(MapBrowserScreen.class, browser, "loading").getBoolean(browser);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** A field the screens keep to themselves: a panel's listener, a screen's list or tab. */
	@SuppressWarnings("unchecked")
	private <T> T get(Object owner, String name) throws Exception {
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				return (T) field(type, owner, name).get(owner);
			} catch (NoSuchFieldException e) {
				// look further up
			}
		}
		throw new NoSuchFieldException(name);
	}

	private static Field field(Class<?> type, Object owner, String name) throws NoSuchFieldException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

}
