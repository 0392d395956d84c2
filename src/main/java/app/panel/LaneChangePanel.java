/*
 * A popup selection group with two independent toggle items, each bound to a flag of a Lockable
 * lane. Toggling an item writes that flag on the lane, refreshes connections when the lane is a
 * RoadSegment, and resets the trigger icon. bind attaches the lane, preselects the items from the
 * lane's state and sets the icon, and it must run before updateIcon can work.
 */
package app.panel;

import app.assets.GameAssets;
import app.ui.selection.LabelItem;
import app.ui.selection.PopupController;
import app.ui.selection.SelectionGroup;
import app.ui.selection.SelectionManager;
import se.nornevan.software.trafficbuilder.model.pathing.base.Lockable;
import se.nornevan.software.trafficbuilder.model.pathing.base.RoadSegment;
import norverix.Strings;
import ui.panel.LabelButton;
import ui.panel.ListPanel;

public class LaneChangePanel extends SelectionGroup {

	/**
	 * Null until bind is called. The listener ignores changes while it is null.
	 */
	private Lockable lane;

	public LaneChangePanel() {
		super(ListPanel.createIconButton(GameAssets.getInstance().panelIcon, Strings.get("ssp_laneChange"), true, false), 300f);

		final LabelItem[] items = {
				new LabelItem(0, GameAssets.getInstance().laneRegionA, null),
				
				new LabelItem(1, GameAssets.getInstance().laneRegionB, null)
		};
		for (int i = 0; i < items.length; i++) {
			items[i].setSize(46,46);
		}
		this.setSelection(new SelectionManager(items, -1));
		// Multi-select, so both items can be on at once.
		this.getSelection().setSingleSelect(false);
		this.getSelection().setEnabled(false);
		this.setChangeListener(new SelectionListener() {
			@Override
			public void onChanged(final Object target, final boolean selected) {
				apply((LabelItem) target, selected);
			}

			public void apply(LabelItem item, final boolean selected) {
				if (lane != null) {

					// Item 0 drives the reserved flag and item 1 drives setOpen2.
					if (item.getId() == 0) {
						lane.setReserved(selected);
					} else if (item.getId() == 1) {
						lane.setOpen2(selected);
					}
					// Only RoadSegment lanes have their connections refreshed.
					if (lane instanceof RoadSegment) {
						((RoadSegment)lane).refreshConnections(true);
					}
					updateIcon();
				}
			}});
	}

	/**
	 * Picks one of four textures from the open × reserved state. lane must be non-null, which
	 * holds because it is called only from bind and from the guarded listener.
	 */
	private void updateIcon() {
		
		if (lane.isOpen()) {
			if (lane.isReserved()) {
				((LabelButton)this.getTrigger()).setTexture(GameAssets.getInstance().laneOpenReserved);
			} else {
				((LabelButton)this.getTrigger()).setTexture(GameAssets.getInstance().laneOpen);
			}
		} else {
			if (lane.isReserved()) {
				((LabelButton)this.getTrigger()).setTexture(GameAssets.getInstance().laneClosedReserved);
			} else {
				((LabelButton)this.getTrigger()).setTexture(GameAssets.getInstance().laneClosed);
			}
		}
	}

	public void bind(final PopupController controller, final Lockable lane) {
		this.setOpener(controller);
		this.lane = lane;

		// Item 0 is preselected from isOpen and item 1 from isReserved.
		this.getSelection().setSelectedById(0, lane.isOpen());
		this.getSelection().setSelectedById(1, lane.isReserved());
		
		this.updateIcon();
	}
}
