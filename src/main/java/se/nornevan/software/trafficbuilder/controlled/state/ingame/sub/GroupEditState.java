/*
 * Adds a connect mode to property editing of a TrainSignal for picking which road segments belong
 * to it. In mode 0, taps and touches go to PropertyEditState. The panel's connect button flips to
 * mode 1, where tapping a road toggles it both in the signal's segment list and in the selected
 * paths. applyMode keeps the button, the default render layer and the selection in step with the
 * mode, and onEnter and onLeave both return to mode 0.
 */
package se.nornevan.software.trafficbuilder.controlled.state.ingame.sub;

import com.badlogic.gdx.scenes.scene2d.InputEvent;

import app.traffic.TrafficModel;
import se.nornevan.software.trafficbuilder.model.extra.impl.TrainSignal;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.view.ingame.DebugInfoPanel;
import se.nornevan.software.trafficbuilder.view.ingame.prop.ColorPropertyPanel;
import se.nornevan.software.trafficbuilder.view.ingame.prop.PropertyPanel;

public class GroupEditState extends PropertyEditState {

	private int mode = 0;
	private ColorPropertyPanel groupPanel;
	private TrainSignal group;

	/**
	 * Each press flips between mode 0 and mode 1.
	 */
	private final ColorPropertyPanel.ConnectListener groupListener = new ColorPropertyPanel.ConnectListener() {
		@Override
		public void onConnect() {
			applyMode(mode == 1 ? 0 : 1);
		}
	};

	public GroupEditState(DebugInfoPanel hostView, TrafficModel engine) {
		super(hostView, engine);
	}

	private void applyMode(int mode) {
		this.mode = mode;
		// Leaving connect mode unchecks the button, sets layer -5 and deselects every segment of
		// the group, undoing what mode 1 selected.
		if (mode != 1) {
			groupPanel.getConnectButton().setChecked(false);
			view.getMap().getRenderState().setDefaultLayer(-5);
			for (int loop = 0; group != null && loop < group.getTrainSegments().size(); loop++) {
				owner.getSelectedPaths().remove(group.getTrainSegments().get(loop));
			}
		} else {
			groupPanel.getConnectButton().setChecked(true);
			view.getMap().getRenderState().setDefaultLayer(0);
			for (int loop = 0; loop < group.getTrainSegments().size(); loop++) {
				owner.addSelection((PathElement) group.getTrainSegments().get(loop));
			}
		}
	}

	@Override
	public void onEnter(Object params) {
		super.onEnter(params);
		if(groupPanel == null)
			groupPanel = view.panel().findOrCreate(ColorPropertyPanel.class);

		group = (TrainSignal) editedItem;
		groupPanel.setListener(groupListener);
		// Every entry starts outside connect mode.
		applyMode(0);

		if(group != null) {
			group.setRenderConnections(true);
		}
	}

	@Override
	public void onLeave() {
		super.onLeave();
		groupPanel.setListener((ColorPropertyPanel.ConnectListener) null);
		// Both setListener overloads are cleared, one per listener type; the casts choose the
		// overload.
		groupPanel.setListener((PropertyPanel.PropertyListener) null);
		if(mode != 0) applyMode(0);

		if(group != null) {
			group.setRenderConnections(false);
		}
	}

	@Override
	public boolean canTap(float x, float y) {
		if(mode != 1) return super.canTap(x, y);

		// Example: a signal with 3 segments, tapped on one of them within 50 units, drops it to 2,
		// deselects it and the panel count reads 2. A miss falls back to the base tap.
		PathElement seg = (PathElement) findNearestRoad(view.getProjection().toLocalXFlipped(x, y), view.getProjection().toLocalYFlipped(x, y), owner.getRoads(), 50);
		if(seg != null) {
			if(group.getTrainSegments().contains(seg)) {
				group.getTrainSegments().remove(seg);
				owner.getSelectedPaths().remove(seg);
			} else {
				group.getTrainSegments().add(seg);
				owner.getSelectedPaths().add(seg);
			}
			groupPanel.setConnectedCount(group.getTrainSegments().size());
			return true;
		} else {
			return super.canTap(x, y);
		}
	}

	@Override
	public boolean onTouchStart(InputEvent event, float x, float y, int pointer, int button) {
		// While connecting, touch starts are not forwarded to the base handler.
		if(mode != 1) return super.onTouchStart(event, x, y, pointer, button);
		return false;
	}

}
