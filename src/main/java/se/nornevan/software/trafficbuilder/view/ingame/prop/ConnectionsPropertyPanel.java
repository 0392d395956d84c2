/*
 * Shows how many lights a TrafficLightGroup links and mirrors those links in the model's overlay.
 * setModel, which setItem also reaches, stores the group and calls refreshCounts. refreshCounts
 * rewrites the label and rebuilds the overlay pairs from scratch. It needs both a bound group and
 * the label created by initContent.
 */
package se.nornevan.software.trafficbuilder.view.ingame.prop;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import app.assets.GameAssets;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.extra.impl.TrafficLightGroup;
import norverix.Strings;
import app.traffic.TrafficModel;
import app.trafficlight.TrafficLight;
import app.trafficlight.TrafficLightPoint;

public class ConnectionsPropertyPanel extends PropertyPanel {

	private final TrafficModel context;
	/**
	 * Group currently shown; it stays null until setModel is called.
	 */
	private TrafficLightGroup connections;

	private Label countLabel;
	
	public ConnectionsPropertyPanel(TrafficModel context) {
		super(true, false);

		this.context = context;
	}

	public void setModel(TrafficLightGroup model) {
		super.setItem(model);

		this.connections = model;
		this.refreshCounts();
	}

	@Override
	public void setItem(TrafficElement item) {

		setModel((TrafficLightGroup)item);
	}

	@Override
	protected void initContent() {

		this.countLabel = new Label("NA", GameAssets.getInstance().labelSmall);
		countLabel.setWidth(this.getWidth());
		countLabel.setAlignment(Align.center);
		
		this.addSpacer();
	    this.addActorRow(countLabel);
		this.addSpacer();
	}

	/**
	 * The label shows TrafficLight.countLights of the group's lights. The overlay then gets one
	 * pair for each stop point and one for each exit point that is present, so two lights, one
	 * with both points and one with only a stop point, give three pairs.
	 */
	public void refreshCounts() {

	    countLabel.setText(String.format(Strings.getLocale(), Strings.get("lcp_conns"), TrafficLight.countLights(this.connections.getLights())));

		// Cleared first so that pairs belonging to a previously shown group do not remain.
		context.getOverlay().clearPairs();

		for (int i=0; i<connections.getLights().size(); i++) {

			// Each entry of the light list is cast to TrafficLightPoint, so an entry of any other
			// type throws.
			var point = (TrafficLightPoint) connections.getLights().get(i);

			if (point.getTrafficLight().getStopPoint() != null) {

				context.getOverlay().addPair(connections, point.getTrafficLight().getStopPoint());
			}

			if (point.getTrafficLight().getExitPoint() != null) {

				context.getOverlay().addPair(connections, point.getTrafficLight().getExitPoint());
			}
		}
	}
}
