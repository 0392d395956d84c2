/*
 * Wraps one TrafficLightGroup in a ConnectionsPropertyPanel. onEnter snapshots undo, binds the
 * group to the model, prunes its lights and shows the panel; onLeave snapshots again, hides the
 * panel and clears its listener. A tap near a map item toggles that light and refreshes the panel
 * counts; a miss defers to the base handler or exits. Panel callbacks can open
 * ConnectorSelectState or remove the group outright.
 */
package se.nornevan.software.trafficbuilder.controlled.state.ingame.sub;

import app.dialog.ColorPickerPanel;
import app.trafficlight.MapEntity;
import app.trafficlight.TrafficLightPoint;
import ingame.input.IngameInputHandler;
import app.roads.util.RoadUtils;
import app.traffic.TrafficModel;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.extra.impl.TrafficLightGroup;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;
import se.nornevan.software.trafficbuilder.view.ingame.prop.ConnectionsPropertyPanel;
import se.nornevan.software.trafficbuilder.view.ingame.prop.PropertyPanel;

/**
 * Edits one selected TrafficLightGroup. Tapping a map item toggles it as one of the extra's linked
 * lights.
 */
public class ExtraEditState extends IngameInputHandler {

	private boolean ignoreBounds;
	private TrafficLightGroup extraModel;
	private ConnectionsPropertyPanel extraPanel;

	/**
	 * Only apply and onEdit act; onMove, onCopy and onDelete are empty. onEdit is the callback
	 * that announces the element as deletedEffect, removes it from the model and leaves the state.
	 */
	private final PropertyPanel.PropertyListener extraListener = new PropertyPanel.PropertyListener() {
		@Override
		public void onMove(TrafficElement e) {
		}

		@Override
		public void onCopy(TrafficElement e) {
		}

		@Override
		public void apply(ColorPickerPanel.ColorListener callback) {
			openWith(ConnectorSelectState.class, callback);
		}

		@Override
		public void onEdit(TrafficElement e) {
			dispatchEvent("deletedEffect", e);
			RoadUtils.removeExtraItem(owner, e);
			openFlag(null,null, false);
		}

		@Override
		public void onDelete(TrafficElement e) {
		}
	};

	public ExtraEditState(AbstractMapView view, TrafficModel eng) {
		super(view, eng);
	}

	@SuppressWarnings("SameParameterValue")
	public void setIgnoreBounds(boolean ignoreBounds) {
		this.ignoreBounds = ignoreBounds;
	}

	@Override
	public void onEnter(Object params) {
		// The snapshot is pushed before the empty-selection exit, so every entry records an undo
		// point.
		owner.getUndoStack().pushSnapshot();

		if(owner.getSelectedItems().isEmpty()) {
			openFlag(null,null, false);
			return;
		}

		if(extraPanel == null)
			extraPanel = view.panel().findOrCreate(ConnectionsPropertyPanel.class);

		// The listener is attached before the size check, so it stays set even when several items
		// are selected and no group is bound.
		extraPanel.setListener(extraListener);

		if(owner.getSelectedItems().size() == 1) {
			extraModel = (TrafficLightGroup) owner.getSelectedItems().get(0);
			extraModel.setModel(owner);
			extraModel.pruneLights();

			extraPanel.setModel(extraModel);
			view.panel().show(extraPanel);
		} else {
			extraModel = null;
		}
	}

	@Override
	public void onLeave() {
		owner.getUndoStack().pushSnapshot();
		view.panel().hide(extraPanel);
		extraPanel.setListener(null);
	}

	@Override
	public boolean canTap(float x, float y) {
		// Looks among all items within 50 units of the tap, passing the render state only when the
		// map uses a stencil.
		MapEntity entity = findNearestObject(view.getProjection().toLocalXFlipped(x, y), view.getProjection().toLocalYFlipped(x, y), owner.getAllItems(), 50,
				view.getMap().isUseStencil() ? view.getMap().getRenderState() : null);

		if(entity == null) {
			// && binds tighter than ||, so ignoreBounds picks canTap or handleTapAt as the single
			// base check. Failure leaves the state and returns true; success returns false.
			if(ignoreBounds && !super.canTap(x, y) || !ignoreBounds && !super.handleTapAt(x, y, 1)) {
				openFlag(null,null, false);
			} else {
				return false;
			}
		} else {
			extraModel.toggleLight((TrafficLightPoint) entity);
			// Keeps the panel's counts in step with the light set that was just toggled.
			extraPanel.refreshCounts();
		}

		return true;
	}

	@Override
	public boolean isBlocked() {
		return true;
	}
}
