/*
 * Builds a display vehicle from a body and one attached slot segment, each carrying its own
 * TurnSignalActor label, plus a three-anchor PathOverlay linking the slot to the body. The same
 * overlay is drawn after the inherited event handling and also supplies the nodes returned by
 * updatePaths, so drawing and pathing share one set of anchors.
 */
package app.vehicle;

import com.badlogic.gdx.math.Vector2;

import app.assets.GameAssets;
import app.paths.PathOverlay;
import app.traffic.DrawContext;
import app.ui.anim.Binding;
import render.actors.TurnSignalActor;
import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner.VehicleType;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

/**
 * Crossing signal with one attached slot and a three-anchor path overlay.
 */
public class CrossingSignal extends DisplayVehicle {
	private final PathOverlay signalGroup;

	public CrossingSignal(VehicleType sourceNode, WeatherEffect skin, Binding toolbar) {
		super(sourceNode, GameAssets.getInstance().vehicleSprite75, skin, toolbar);
		DisplaySegment[] slots = new DisplaySegment[] {new DisplaySegment(GameAssets.getInstance().vehicleSprite76, skin)};
		this.initSegments(slots, false);
		TurnSignalActor signal = new TurnSignalActor(this.definition.getWidth());
		signal.addSegment(23, 6, true);
		signal.addSegment(23, 6, false);
		slots[0].setLabel(signal);
		this.signalGroup = new PathOverlay(3);
		DisplaySegment firstSlot = slots[0];
		Vector2 slotAnchor = firstSlot.getPosition();
		this.signalGroup.addAnchor(0, 18, 6, firstSlot, slotAnchor);
		// Anchors 1 and 2 both follow the body position and differ only in their first offset, 50
		// versus 9.
		this.signalGroup.addAnchor(1, 50, 6, this, this.getPosition());
		this.signalGroup.addAnchor(2, 9, 6, this, this.getPosition());
		signal = new TurnSignalActor(this.definition.getWidth());
		signal.addSegment(30, 6, true);
		signal.addSegment(30, 6, false);
		signal.addSegment(74, 6, true);
		this.setLabel(signal);
	}

	@Override
	public void handleEvent(int index, DrawContext drawContext) {
		super.handleEvent(index, drawContext);
		// Runs after super, so the overlay is drawn over whatever the inherited handler drew for
		// this layer.
		this.signalGroup.drawPaths(drawContext.getBatch(), 1.0F, drawContext);
	}

	@Override
	public boolean isAllowed(boolean vertex, boolean selectedVertex) {
		// Passes only when both flags match: (true, true) and (false, false) pass, (true, false)
		// fails.
		return vertex == selectedVertex;
	}

	@Override
	public PathNode[] updatePaths(boolean indexed) {
		return this.signalGroup.updatePaths(indexed);
	}
}
