/*
 * Placement tool built on the logic options panel, with the toolbar's logic button as its capture
 * toggle; the toolbar is obtained from the panel registry during construction.
 */
package se.nornevan.software.trafficbuilder.controlled.state.ingame.sub;

import app.traffic.TrafficModel;
import se.nornevan.software.trafficbuilder.view.ingame.DebugInfoPanel;
import se.nornevan.software.trafficbuilder.view.ingame.LaneToolbar;
import se.nornevan.software.trafficbuilder.view.ingame.option.LogicOptionsPanel;

public class RoadPlacementState extends PlacementState {
    public RoadPlacementState(DebugInfoPanel debugInfoPanel, TrafficModel trafficModel) {
        super(debugInfoPanel, trafficModel, LogicOptionsPanel.class, ((LaneToolbar) debugInfoPanel.panel().obtain(LaneToolbar.class)).getLogicButton());
    }
}
