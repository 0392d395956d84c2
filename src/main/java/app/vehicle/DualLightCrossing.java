/*
 * A display vehicle on vehicleSprite80 made of three segments: TrailerEnd(39), a DisplaySegment on
 * vehicleSprite81, and a TrailerEnd built from that sprite's index. It starts at speed 0. The
 * middle segment and the body each carry a TurnSignalActor with the same five segments. A
 * four-anchor PathOverlay is drawn after every event and supplies the nodes from updatePaths, and
 * isAllowed accepts every combination.
 */
package app.vehicle;

import app.assets.GameAssets;
import app.paths.PathOverlay;
import app.traffic.DrawContext;
import app.ui.anim.Binding;
import render.actors.TurnSignalActor;
import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner.VehicleType;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

public class DualLightCrossing extends DisplayVehicle {

	private final PathOverlay signalBank;

	public DualLightCrossing(VehicleType type, WeatherEffect weather, Binding bindTo) {
		super(type, GameAssets.getInstance().vehicleSprite80, weather, bindTo);

		Trailer[] segmentArr = new Trailer[3];

		TrailerEnd frontPiece = new TrailerEnd(39);
		
		segmentArr[0] = frontPiece;

		segmentArr[1] = new DisplaySegment(GameAssets.getInstance().vehicleSprite81, weather);
		
		TrailerEnd backPiece = new TrailerEnd(GameAssets.getInstance().vehicleSprite81.getIndex());
		
		segmentArr[2] = backPiece;
		
		setSegments(segmentArr);
		
		speed = 0;

		TurnSignalActor label = new TurnSignalActor(definition.getWidth());
		
		label.addSegment(-9, 6, false);
		label.addSegment(28, 6, false);
		label.addSegment(28, 6, true);
		label.addSegment(64, 6, false);
		label.addSegment(64, 6, true);
		
		((DisplaySegment)segmentArr[1]).setLabel(label);
		
		// Anchors 0 and 1 sit at 54 and 18 on the middle segment, and anchors 2 and 3 sit at the
		// same offsets on the body, so each part gets a matching pair.
		signalBank = new PathOverlay(4);
		
		Trailer tr = segmentArr[1];
		signalBank.addAnchor(0, 54, 6, tr, tr.getAnchor());
		signalBank.addAnchor(1, 18, 6, tr, tr.getAnchor());
		
		signalBank.addAnchor(2, 54, 6, this, getAnchor());
		signalBank.addAnchor(3, 18, 6, this, getAnchor());

		// A separate actor with identical segments is built for the body, because the first one
		// was handed to the middle segment.
		label = new TurnSignalActor(definition.getWidth());
		
		label.addSegment(-9, 6, false);
		label.addSegment(28, 6, false);
		label.addSegment(28, 6, true);
		label.addSegment(64, 6, false);
		label.addSegment(64, 6, true);
		setLabel(label);
	}

	@Override
	public void handleEvent(int event, DrawContext context) {
		super.handleEvent(event, context);

		// The overlay paths are drawn after the superclass has handled the event.
		signalBank.drawPaths(context.getBatch(), 1.0f, context);
	}

	@Override
	public boolean isAllowed(boolean left, boolean right) {
		// Returns true for any left/right combination.
		return true;
	}

	@Override
	public PathNode[] updatePaths(boolean enable) {

		return signalBank.updatePaths(enable);
	}

}
