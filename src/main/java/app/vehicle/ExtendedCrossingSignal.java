/*
 * Builds the same body, slot, labels and three-anchor PathOverlay as the plain crossing signal,
 * and adds a TurningVehicleActor attached to the slot. Each overridden lifecycle step (route
 * start, move, velocity and range updates, steering, route finish) runs the inherited step first
 * and then updates that actor. The actor therefore acts on state the vehicle has already updated.
 * Steering copies the new speed instead of forwarding the call, and drawing renders the overlay
 * and then the actor after the inherited handler.
 */
package app.vehicle;

import app.assets.GameAssets;
import app.paths.PathOverlay;
import app.traffic.DrawContext;
import app.traffic.spawn.PathSequence;
import app.ui.anim.Binding;
import render.actors.TurnSignalActor;
import render.actors.TurningVehicleActor;
import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner.VehicleType;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

/**
 * Crossing signal variant with an additional actor on its slot.
 */
public class ExtendedCrossingSignal extends DisplayVehicle {

	private final PathOverlay signalGroup;
	/**
	 * Built from slots[0], so it belongs to the single slot segment rather than to the body.
	 */
	private final TurningVehicleActor pedestrianButton;

	/**
	 * Creates an extended crossing signal.
	 *
	 * @param vehicleType spawner vehicle type
	 * @param weather active weather effect
	 * @param layerStrategy layer allocation strategy
	 */
	public ExtendedCrossingSignal(VehicleType vehicleType, WeatherEffect weather, Binding layerStrategy) {
		super(vehicleType, GameAssets.getInstance().vehicleSprite77, weather, layerStrategy);

		DisplaySegment[] slots = new DisplaySegment[] {
			new DisplaySegment(GameAssets.getInstance().vehicleSprite78, weather)
		};
		initSegments(slots, false);

		TurnSignalActor signal = new TurnSignalActor(definition.getWidth());
		signal.addSegment(23, 6, true);
		signal.addSegment(23, 6, false);
		slots[0].setLabel(signal);

		signalGroup = new PathOverlay(3);
		DisplaySegment secondarySlot = slots[0];
		signalGroup.addAnchor(0, 18, 6, secondarySlot, secondarySlot.getPosition());
		signalGroup.addAnchor(1, 50, 6, this, getPosition());
		signalGroup.addAnchor(2, 9, 6, this, getPosition());

		// Created only after the overlay anchors have read the slot position, and before the body
		// label is set.
		pedestrianButton = new TurningVehicleActor(slots[0], weather);

		signal = new TurnSignalActor(definition.getWidth());
		signal.addSegment(30, 6, true);
		signal.addSegment(30, 6, false);
		signal.addSegment(74, 6, true);
		setLabel(signal);
	}

	@Override
	public void move(float deltaSeconds) {
		super.move(deltaSeconds);
		// Once isFinished reports true, the actor is no longer advanced, although the body's own
		// move still runs.
		if (!isFinished()) {
			pedestrianButton.move(deltaSeconds);
		}
	}

	@Override
	public void handleEvent(int layerIndex, DrawContext renderer) {
		super.handleEvent(layerIndex, renderer);
		signalGroup.drawPaths(renderer.getBatch(), 1.0F, renderer);
		// Drawn last, after both the body and the overlay, using the same layer index.
		pedestrianButton.handleEvent(layerIndex, renderer);
	}

	@Override
	public void startRoute(PathSequence routeData) {
		super.startRoute(routeData);
		pedestrianButton.startRoute(routeData);
	}

	@Override
	public void refreshRange() {
		super.refreshRange();
		pedestrianButton.refreshRange();
	}

	@Override
	public boolean isAllowed(boolean turnLeft, boolean turnRight) {
		// Same rule as the plain crossing signal: allowed only when both turn flags are equal.
		return turnLeft == turnRight;
	}

	@Override
	public PathNode[] updatePaths(boolean forward) {
		// Path nodes come only from the overlay; the actor plays no part in them.
		return signalGroup.updatePaths(forward);
	}

	@Override
	public void updateVelocity() {
		super.updateVelocity();
		pedestrianButton.updateVelocity();
	}

	@Override
	public void steer(float delta) {
		super.steer(delta);
		// The actor follows the speed that results from steering.
		pedestrianButton.setSpeed(getSpeed());
	}

	@Override
	public void finishRoute() {
		super.finishRoute();
		pedestrianButton.finishRoute();
	}

}
