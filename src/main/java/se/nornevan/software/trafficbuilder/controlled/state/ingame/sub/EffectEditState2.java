/*
 * Edits one selected PhaseSignal through a ConnectionPropView panel. onEnter pushes an undo
 * snapshot, binds the signal to the model, prunes its missing links and shows the panel; onLeave
 * pushes another snapshot and detaches the panel. Choosing a phase in the panel makes it the
 * anchor, and later taps on map items toggle links on that phase.
 */
package se.nornevan.software.trafficbuilder.controlled.state.ingame.sub;

import app.trafficlight.MapEntity;
import app.trafficlight.TrafficLightPoint;
import ingame.input.IngameInputHandler;
import app.roads.util.RoadUtils;
import app.traffic.TrafficModel;
import se.nornevan.software.trafficbuilder.model.extra.impl.PhaseSignal;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;
import se.nornevan.software.trafficbuilder.view.ingame.prop.ConnectionPropView;

public class EffectEditState2 extends IngameInputHandler {

	private ConnectionPropView effectPanel;
	private boolean ignoreBounds;
	private PhaseSignal effect;
	private PhaseSignal.Phase effectAnchor;

	/**
	 * Panel callbacks: onChanged is where the signal is announced as deletedEffect, removed from
	 * the model, and the state is left.
	 */
	private final ConnectionPropView.SelectionListener panelListener = new ConnectionPropView.SelectionListener() {
		@Override
		public void onSelected(PhaseSignal.Phase phase) {
			effectAnchor = phase;
			effect.setRenderConnections(effectAnchor);
		}

		@Override
		public void onChanged(PhaseSignal e) {
			dispatchEvent("deletedEffect", e);
			RoadUtils.removeExtraItem(owner, e);
			openFlag(null,null, false);
		}
	};

	public EffectEditState2(AbstractMapView view, TrafficModel eng) {
		super(view, eng);
	}

	@SuppressWarnings("SameParameterValue")
	public void setIgnoreBounds(boolean ignoreBounds) {
		this.ignoreBounds = ignoreBounds;
	}

	@Override
	public void onEnter(Object params) {
		// The snapshot comes before the selection check, so even an immediate exit records an undo
		// point.
		owner.getUndoStack().pushSnapshot();

		if(owner.getSelectedItems().isEmpty()) {
			openFlag(null, null, false);
			return;
		}

		if(effectPanel == null)
			effectPanel = view.panel().findOrCreate(ConnectionPropView.class);

		if(owner.getSelectedItems().size() == 1) {
			effect = (PhaseSignal) owner.getSelectedItems().get(0);
			effect.setModel(owner);
			effect.pruneMissingLinks();

			effectPanel.setListener(panelListener);
			effectPanel.setItem(effect);
			view.panel().show(effectPanel);
		} else {
			// With several items selected, no signal is bound and the panel is not shown.
			effect = null;
		}
	}

	@Override
	public void onLeave() {
		owner.getUndoStack().pushSnapshot();
		view.panel().hide(effectPanel);
		// The cast fixes which setListener signature receives the null.
		effectPanel.setListener((ConnectionPropView.SelectionListener) null);
		if(effect != null) effect.setRenderConnections(null);
	}

	@Override
	public boolean canTap(float x, float y) {
		// Searches every item within 50 units of the tap in map coordinates, passing the render
		// state only when the map draws with a stencil.
		MapEntity entity = findNearestObject(view.getProjection().toLocalXFlipped(x, y), view.getProjection().toLocalYFlipped(x, y), owner.getAllItems(), 50,
				view.getMap().isUseStencil() ? view.getMap().getRenderState() : null);

		if(entity == null) {
			// && binds tighter than ||, so only one base check runs: canTap when ignoreBounds is
			// set, handleTapAt otherwise. A failed check leaves the state and counts the tap as
			// handled; a passed check returns false.
			if(ignoreBounds && !super.canTap(x, y) || !ignoreBounds && !super.handleTapAt(x, y, 1)) {
				openFlag(null,null, false);
			} else {
				return false;
			}
		} else {
			effectAnchor.toggleLink((TrafficLightPoint) entity);
			effectPanel.updateLabels();
		}

		return true;
	}

	@Override
	public boolean isBlocked() {
		return true;
	}
}
