/*
 * A popup of vehicle-type toggles for a PathElement. Toggling an item enables or disables that
 * type on the target and refreshes its connections. One SelectionManager is built per target model
 * from its lane types and cached. bind swaps the cached group in and then sets each item from the
 * target's isEnabledFor state.
 */
package app.panel;

import java.util.HashMap;
import java.util.Map;

import app.assets.GameAssets;
import app.ui.selection.LabelItem;
import app.ui.selection.PopupController;
import app.ui.selection.SelectionGroup;
import app.ui.selection.SelectionManager;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner.VehicleType;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import norverix.Strings;
import ui.panel.ListPanel;

public class RestrictPanel extends SelectionGroup {

	/**
	 * Keyed by the target's model. Elements that share a model share one group, and bind
	 * overwrites its selection each time.
	 */
	private final Map regionCache = new HashMap();
	/**
	 * bind must run before any change event reaches the listener, which dereferences this without
	 * a check.
	 */
	private PathElement target;

	public RestrictPanel() {
		super(ListPanel.createIconButton(GameAssets.getInstance().restrictIcon, 
				Strings.get("ssp_restrict"), true, false), 300f);

		this.setChangeListener(new SelectionListener() {
			@Override
			public void onChanged(final Object target, final boolean selected) {
				apply((LabelItem) target, selected);
			}

			public void apply(LabelItem item, final boolean selected) {
				RestrictPanel.this.target.setLaneEnabledById(item.getId(), selected);
				
				RestrictPanel.this.target.refreshConnections(true);
			}});
	}

	private SelectionManager getOrBuildGroup(final PathElement target) {
		SelectionManager group = (SelectionManager) this.regionCache.get(target.getModel());
		if (group != null) {
			return group;
		}

		final VehicleType[] types = target.getLaneTypes();
		int c = types.length;
		// Service vehicles, when listed last, get no button
		if (types[c-1] == VehicleType.SERVICE_VEHICLES) {
			// For example, three types ending in SERVICE_VEHICLES give two items.
			--c;
		}
		LabelItem[] items = new LabelItem[c];
		for (int i = 0; i < items.length; i++) {
			final VehicleType entry = types[i];

			final LabelItem item = new LabelItem(entry.getId(), entry.getIcon(), entry.getDisplayName());
			// Sizes are set only when buses are visible. Two-line display names get a taller 84
			// item.
			if (GameSettings.isBusesVisible) {
				item.setSize(70f, entry.getDisplayName().contains("\n") ? 84f : 70f);
			}

			items[i] = item;
		}

		group = new SelectionManager(items, -1);
		group.setSingleSelect(false);
		group.setEnabled(false);

		// Later binds for the same model reuse this group, with its items and size.
		this.regionCache.put(target.getModel(), group);

		return group;
	}

	public void bind(final PopupController controller, final PathElement target) {
		this.setOpener(controller);
		this.target = target;

		this.setSelection(this.getOrBuildGroup(target));

		// Walks every lane type of the target, including a trailing service-vehicle type, and sets
		// the item with the matching id from its enabled state.
		for (int i = 0; i < target.getLaneTypes().length; i++) {
			VehicleType type = target.getLaneTypes()[i];
			
			boolean enabled = target.isEnabledFor(type);
			
			this.getSelection().setSelectedById(type.getId(), enabled);
		}
	}
}
