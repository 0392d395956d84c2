/*
 * A display vehicle on vehicleSprite82 with five segments: display segments at 0, 2 and 3, each
 * with a two-part TurnSignalActor, a plain trailer at 1, and a closing TrailerEnd(0). It starts at
 * speed 0 and carries its own label too. A four-anchor PathOverlay across segments 3, 2, 0 and the
 * body is drawn after every event and feeds updatePaths, and isAllowed accepts any combination.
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

public class TriLightCrossing extends DisplayVehicle {

	private final PathOverlay signalBank;

	public TriLightCrossing(VehicleType type, WeatherEffect weather, Binding bindTo) {
		super(type, GameAssets.getInstance().vehicleSprite82, weather, bindTo);

		Trailer[] segmentArr = new Trailer[5];

		segmentArr[0] = new DisplaySegment(GameAssets.getInstance().vehicleSprite83, weather);

		// Each label uses arrowRegion and bodyRegion and one offset added twice, once with false
		// and once with true. The offsets are 24, 23 and 11 for the segments and 15 for the body.
		TurnSignalActor label = new TurnSignalActor(definition.getWidth(), GameAssets.getInstance().arrowRegion,
				GameAssets.getInstance().bodyRegion);
		label.addSegment(24, 6, false);
		label.addSegment(24, 6, true);

		((DisplaySegment) segmentArr[0]).setLabel(label);

		segmentArr[1] = new Trailer(GameAssets.getInstance().vehicleSprite84, weather);

		segmentArr[2] = new DisplaySegment(GameAssets.getInstance().vehicleSprite85, weather);

		label = new TurnSignalActor(definition.getWidth(), GameAssets.getInstance().arrowRegion,
				GameAssets.getInstance().bodyRegion);
		label.addSegment(23, 6, false);
		label.addSegment(23, 6, true);

		((DisplaySegment) segmentArr[2]).setLabel(label);

		segmentArr[3] = new DisplaySegment(GameAssets.getInstance().vehicleSprite86, weather);

		label = new TurnSignalActor(definition.getWidth(), GameAssets.getInstance().arrowRegion,
				GameAssets.getInstance().bodyRegion);
		label.addSegment(11, 6, false);
		label.addSegment(11, 6, true);

		((DisplaySegment) segmentArr[3]).setLabel(label);

		// TrailerEnd(0) closes the chain as the last entry.
		segmentArr[4] = new TrailerEnd(0);

		setSegments(segmentArr);

		speed = 0;

		// Anchor indices run against segment order: 0 on segment 3, 1 on segment 2, 2 on segment
		// 0, and 3 on the body.
		signalBank = new PathOverlay(4);

		Trailer tr;
		tr = segmentArr[3];
		signalBank.addAnchor(0, 15, 6, tr, tr.getAnchor());

		tr = segmentArr[2];
		signalBank.addAnchor(1, 25, 6, tr, tr.getAnchor());

		tr = segmentArr[0];
		signalBank.addAnchor(2, 25, 6, tr, tr.getAnchor());

		signalBank.addAnchor(3, 18, 6, this, getAnchor());

		label = new TurnSignalActor(definition.getWidth(), GameAssets.getInstance().arrowRegion,
				GameAssets.getInstance().bodyRegion);

		label.addSegment(15, 6, false);
		label.addSegment(15, 6, true);
		setLabel(label);
	}

	@Override
	public void handleEvent(int event, DrawContext context) {
		super.handleEvent(event, context);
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
