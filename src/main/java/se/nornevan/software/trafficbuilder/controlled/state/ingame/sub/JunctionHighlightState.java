/*
 * Highlight mode that opens a PriorityOptionsPanel for a junction candidate the user taps. onEnter
 * saves the node selection, the render layer and the visibility flag, then builds two candidate
 * sets. Linked TrafficLight roads go into junctionCandidates. Qualifying road start points go into
 * the selected-node list, which then serves as the node candidate list. canTap hides the panel,
 * tries nodes before lights, and shows the panel for the hit. onLeave puts back everything onEnter
 * changed.
 */
package se.nornevan.software.trafficbuilder.controlled.state.ingame.sub;

import java.util.ArrayList;
import java.util.List;

import app.trafficlight.MapEntity;
import ingame.input.IngameInputHandler;
import agents.TrafficLight;
import app.traffic.TrafficModel;
import app.ui.SelectableButton;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
import se.nornevan.software.trafficbuilder.model.pathing.base.RoadSegment;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;
import se.nornevan.software.trafficbuilder.view.ingame.BoardActor;
import se.nornevan.software.trafficbuilder.view.ingame.prop.PriorityOptionsPanel;

public class JunctionHighlightState extends IngameInputHandler {

	/**
	 * Holds the value returned by resolveLayer; onLeave writes it back with setDefaultLayer.
	 */
	private int savedSpeed;
	private SelectableButton currentHighlight;
	private PriorityOptionsPanel highlightPanel;
	private boolean panelShown = false;
	/**
	 * Raw lists: junctionCandidates holds linked TrafficLight roads, and savedSelection holds the
	 * nodes selected before entry.
	 */
	private List junctionCandidates = new ArrayList<>();
	private boolean savedFlag = true;
	private final List savedSelection = new ArrayList();

	public JunctionHighlightState(AbstractMapView view, TrafficModel eng) {
		super(view, eng);
	}

	@Override @SuppressWarnings("unchecked")
	public void onEnter(Object params) {
		BoardActor brd = view.getMap();

		brd.setSelectionMode(false);

		if(highlightPanel == null) {
			highlightPanel = view.panel().findOrCreate(PriorityOptionsPanel.class);
		}

		// A button passed as params becomes the highlighted one; any other params keeps the button
		// from an earlier entry.
		if(params instanceof SelectableButton) {
			currentHighlight = (SelectableButton) params;
		}
		if(currentHighlight != null) currentHighlight.setChecked(true);

		// Build the lists of candidates to set priority on
		junctionCandidates.clear();

		savedSelection.clear();
		// The user's node selection is copied out before the list is reused for start-point
		// candidates.
		savedSelection.addAll(owner.getSelectedNodes());
		owner.getSelectedNodes().clear();

		savedSpeed = brd.getRenderState().resolveLayer();
		brd.getRenderState().setDefaultLayer(1);

		savedFlag = brd.getRenderState().isVisible2();
		brd.getRenderState().setVisible(false);

		// included:
		//  - Traffic lights:                              IF LINKED
		//  - First points of the roads they belong to:    IF THEY HAVE INCOMING CONNECTIONS

		for (int loop = 0; loop < owner.getRoads().size(); loop++) {
			RoadSegment segment = (RoadSegment) owner.getRoads().get(loop);
			if(segment instanceof TrafficLight) {
				if(!segment.isLinked()) continue;
				junctionCandidates.add(segment);
				continue;
			}

			// Each start point is added once, from the segment it resolves to, and only if at
			// least one connection leads into it.
			if(segment.getFirstPoint().resolveSegment() == segment) {
				if(segment.getFirstPoint().countIncoming() > 0) {
					owner.getSelectedNodes().add(segment.getFirstPoint());
				}
			}
		}
	}

	@Override
	protected void leave(Object exitParams) {
		clearHistory();
	}

	@Override
	public void onLeave() {
		// Restore exited UI state
		view.getMap().setSelectionMode(true);
		if (currentHighlight != null) currentHighlight.setChecked(false);
		if(panelShown) {
			view.panel().hide(highlightPanel);
			panelShown = false;
		}

		junctionCandidates.clear();
		owner.clearSelection();

		// The candidate nodes are cleared before the saved selection is copied back, so none of
		// them stay selected after exit.
		owner.getSelectedNodes().clear();
		owner.getSelectedNodes().addAll(savedSelection);
		savedSelection.clear();

		view.getMap().getRenderState().setDefaultLayer(savedSpeed);
		view.getMap().getRenderState().setVisible(savedFlag);
	}

	@Override @SuppressWarnings("unchecked")
	public boolean canTap(float x, float y) {

		// Check for a candidate hit nearby ...
		owner.clearSelection();
		// Every tap first drops the previous pick and hides the panel, so a miss leaves nothing
		// open.
		view.panel().hide(highlightPanel);
		panelShown = false;

		float wx = view.getProjection().toLocalXFlipped(x, y);
		float wy = view.getProjection().toLocalYFlipped(x, y);
		// Nodes win: the node candidates are searched within 50 units using the render state, and
		// junctionCandidates are searched only when no PathNode is found.
		MapEntity obj = findNearestObject(wx, wy, owner.getSelectedNodes(), 50, view.getMap().getRenderState());
		if(obj != null && obj instanceof PathNode) {
			owner.select(obj);
			highlightPanel.setNode((PathNode) obj);
		} else {
			TrafficLight light = (TrafficLight) findNearestRoad(wx, wy, junctionCandidates, 50);
			if(light == null) {
				// A miss returns false, with the panel already hidden.
				return false;
			}

			owner.addSelection(light);
			highlightPanel.setJunction(light);
		}

		// ... and launch the options menu
		view.panel().show(highlightPanel);
		panelShown = true;
		return true;
	}

}
