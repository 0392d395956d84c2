/*
 * Placement tool built on the decoration option panel, with the toolbar's decoration button as its
 * capture toggle; the toolbar is obtained from the panel registry during construction.
 */
package se.nornevan.software.trafficbuilder.controlled.state.ingame.sub;

import app.traffic.TrafficModel;
import se.nornevan.software.trafficbuilder.view.ingame.DebugInfoPanel;
import se.nornevan.software.trafficbuilder.view.ingame.LaneToolbar;
import se.nornevan.software.trafficbuilder.view.ingame.option.DecorationOption;

public class TrafficLightPlacementState extends PlacementState {
    public TrafficLightPlacementState(DebugInfoPanel debugInfoPanel, TrafficModel trafficModel) {
        super(debugInfoPanel, trafficModel, DecorationOption.class, ((LaneToolbar) debugInfoPanel.panel().obtain(LaneToolbar.class)).getDecorationButton());
    }
}
