/*
 * A 300px-wide centred dialog for picking one local map from a drop-down option list, then
 * confirming or going back. The choice is held in selectedMap, which setMaps presets to the first
 * map and each selection replaces. The replace button hands the choice to the MapSelectListener. A
 * PopupController attached to the panel drives the list's popup: it is resized with the screen,
 * closed after each pick and closed when the panel becomes ready.
 */
package app.mapdetails;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.List;

import app.assets.GameAssets;
import app.map.LocalMapEntry;
import app.ui.selection.PopupController;
import app.ui.input.OptionList;
import norverix.Strings;
import ui.panel.LabelButton;
import ui.panel.ListPanel;

public class MapSelectPanel extends ListPanel {
	
	private final OptionList<LocalMapEntry> mapSelector;
	private final PopupController selectorHelper;
	private final LabelButton replaceButton;
	private final LabelButton backButton;
	
	private LocalMapEntry selectedMap;
	private MapSelectListener listener;

	public MapSelectPanel() {
		super();
		
		this.setWidth(300);
		
		this.selectorHelper = new PopupController(this);
		
		this.replaceButton = ListPanel.createIconButton(
				GameAssets.getInstance().iconConfirm, 
				Strings.get("qReplaceSelectY"), 
				true, 
				false);
		this.replaceButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent e, float x, float y) {
				if (MapSelectPanel.this.listener != null) {
					// Passes null if setMaps was never called and nothing was picked.
					MapSelectPanel.this.listener.onReplace(MapSelectPanel.this.selectedMap);
				}
			}});
		
		this.backButton = ListPanel.createIconButton(
				GameAssets.getInstance().iconBack, 
				Strings.get("mm_back"), 
				true, 
				false);
		this.backButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent e, float x, float y) {
				if (MapSelectPanel.this.listener != null) {
					MapSelectPanel.this.listener.onBack();
				}
			}});
		
		this.mapSelector = new OptionList<LocalMapEntry>(50) {
			@Override
			public String getOptionText(LocalMapEntry option) {
				// A null option shows "NA". A name that is null or only whitespace (for example, "
				// " trims to length 0) shows the localised no-name text. Any other name is shown
				// as is.
				if (option == null) {
					return "NA";
				} else {
					if ((option.getName() == null) 
							|| (option.getName().trim().length() == 0)) {
						
						return Strings.get("mm_noname");
					} else {
						return option.getName();
					}
				}
			}
		};
		this.mapSelector.setSize(290, 50);
		this.mapSelector.setHoverHandler(this.selectorHelper);
		this.mapSelector.setListener(new OptionList.Listener<LocalMapEntry>() {
			@Override
			public void onSelected(LocalMapEntry option) {
				// Closes the popup, then records the pick that the replace button will send.
				MapSelectPanel.this.selectorHelper.close(null);
				MapSelectPanel.this.selectedMap = option;
			}});
		
		this.addHeader(Strings.get("qReplaceT"));
		this.addSpacer();
		this.addLabel(Strings.get("qReplaceSelect"), GameAssets.getInstance().labelSmall);
		this.addSpacer();
		this.addRow(this.mapSelector);
		this.addSpacer();
		this.addRow(this.backButton, this.replaceButton);
		
		this.refresh2();
	}
	
	public void setMaps(List<LocalMapEntry> maps) {
		// Needs at least one map, since List.get(0) throws on an empty list. The first map is
		// preselected, so Replace works without opening the list.
		this.selectedMap = maps.get(0);
		this.mapSelector.setOptions(maps.toArray(new LocalMapEntry[maps.size()]));
	}
	
	public void setListener(MapSelectListener listener) {
		this.listener = listener;
	}

	@Override
	public void onUpdate(float width, float height, float deltaTime) {
		this.setPosition(
				(width - this.getWidth()) / 2f,
				(height - this.getHeight()) / 2f);
		
		// Keeps the popup controller in step with the screen size.
		this.selectorHelper.resize(width, height, deltaTime);
	}

	@Override
	public void onReady() {
		super.onReady();
		
		// The panel starts with the option popup closed.
		this.selectorHelper.close(null);
	}
	
	public static abstract class MapSelectListener {
		
		public abstract void onBack();
		public abstract void onReplace(LocalMapEntry selected);
	}
}
