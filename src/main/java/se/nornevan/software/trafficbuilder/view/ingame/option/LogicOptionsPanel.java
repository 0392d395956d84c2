/*
 * Builds a BlueprintOptionPanel from the shared ExtraContext instance, the Strings entry for
 * "im_logic" and the given model.
 */
package se.nornevan.software.trafficbuilder.view.ingame.option;

import app.traffic.TrafficModel;

import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;

import norverix.Strings;

public class LogicOptionsPanel extends BlueprintOptionPanel {

	public LogicOptionsPanel(TrafficModel model) {
		super(ExtraContext.getInstance(), Strings.get("im_logic"), model);
	}
}
