/*
 * A popup single-select list of the catalog's junction badges, attached to a RoadPathActor.
 * Selecting an item sets that badge on the actor, deselecting sets none, and the actor then
 * updates its active badge. The trigger shows the chosen badge's image or the none icon. bind
 * attaches the actor and syncs the selection with its current badge.
 */
package app.panel;

import app.assets.GameAssets;
import app.game.Catalog;
import app.game.GameMath;
import app.ui.selection.LabelItem;
import app.ui.selection.PopupController;
import app.ui.selection.SelectionGroup;
import app.ui.selection.SelectionManager;
import norverix.Strings;
import ui.panel.LabelButton;
import ui.panel.ListPanel;
import app.vehicle.RoadPathActor;
import app.vehicle.RoadPathActor.Badge;

public class RailingPanel extends SelectionGroup {

	/**
	 * Null until bind is called. The listener does nothing while it is null.
	 */
	private RoadPathActor lane;

	public RailingPanel() {
		super(ListPanel.createIconButton(GameAssets.getInstance().panelIcon, Strings.get("ssp_railing"), true, true), 240f);

		// The trigger is widened to 100, and the group is sized to match it.
		this.getTrigger().setWidth(100f);
		this.setSize(this.getTrigger().getWidth(), this.getTrigger().getHeight());

		// Items are built once, at construction, from the catalog's junction array.
		final int c = Catalog.getInstance().junctions.length;
		LabelItem[] items = new LabelItem[c];
		for (int i = 0; i < c; i++) {
			final Badge badge =  Catalog.getInstance().junctions[i];

			// Each item's id is the badge id, so selection ids can be looked up directly with
			// findByIdArray.
			items[i] = new LabelItem(badge.getId(), badge.getImage(), null);
			items[i].setSize(46f, 46f);
		}

		this.setSelection(new SelectionManager(items, -1));
		this.getSelection().setSingleSelect(true);
		this.getSelection().setEnabled(false);
		this.setChangeListener(new SelectionListener() {
			@Override
			public void onChanged(final Object target, final boolean selected) {
				apply((LabelItem) target, selected);
			}

			public void apply(LabelItem item, final boolean selected) {
				if (lane != null) {
					
					// A deselect clears the badge instead of looking one up.
					Badge badge = selected ? (Badge) GameMath.findByIdArray(Catalog.getInstance().junctions, item.getId()) : null;
					lane.setBadge(badge);
					lane.updateActiveBadge();

					updateIcon();
				}
			}});
	}

	private void updateIcon() {
		// -1 is treated as no selection.
		int selected = this.getSelection().getSelectedId();

		if (selected == -1) {
			((LabelButton)this.getTrigger()).setTexture(GameAssets.getInstance().noneIcon);
		} else {
			((LabelButton)this.getTrigger()).setImage(((Badge) GameMath.findByIdArray(Catalog.getInstance().junctions, selected)).getImage());
		}
	}

	public void bind(final PopupController controller, final RoadPathActor target) {
		this.setOpener(controller);
		this.lane = target;

		// With no badge on the target, everything is deselected, so the icon falls back to
		// noneIcon.
		if (target.getBadge() != null) {
			this.getSelection().setSelectedById(target.getBadge().getId(), true);
		} else {
			this.getSelection().deselectAll();
		}

		this.updateIcon();
	}
}
